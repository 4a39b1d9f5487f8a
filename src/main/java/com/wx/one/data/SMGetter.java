/*
 * Requests an SMS check code for a phone number and passes the server's reply to an IResponse
 * listener. getFromServer checks the network, builds an SMSCheck body through RequestJson and
 * submits an AsyncHttpTask. The task reads the body in the background, then on the UI thread
 * passes non-empty text to procJsonString. No cache is involved, so every call sends a request.
 */
package com.wx.one.data;

import android.content.Context;
import android.text.TextUtils;

import com.wx.base.HttpCache;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SMGetter {
    private static String TAG = "SMGetter";

    private Context mContext;
    private IResponse dataProc;

    public SMGetter(Context context, IResponse dataProc) {
        this.mContext = context;
        this.dataProc = dataProc;
    }

    /**
     * 向服务器获取验证码
     */
    public void getFromServer(String phone) {
        // Without a network the listener is never called; only a toast is shown.
        if (!CommonUtils.isNetworkAvailable(mContext)) {
            CommonUtils.showT(R.string.common_network);
        } else {
            RequestJson reqJsonBuilder = new RequestJson();
            JSONObject req = reqJsonBuilder.buildGetSMCheckCodeReq(phone);
            String url = HttpCache.getUrl(HttpCache.APITYPE.SMSCheckApi);
            TaskEngine.getInstance().submit(new AsyncHttpTask(url, req.toString()));
        }
    }

    /**
     * Every parsable reply, error or success, is shown as a toast of its Message field and
     * forwarded whole to httpResp, with TAG as the first argument. Only unparsable text stops at
     * the toast.
     */
    private void procJsonString(String json) {
        JSONObject jobj = JsonUtil.parseJSONObject(json);
        if (jobj == null) {
            Logger.i(TAG, "json格式错误");
            CommonUtils.showT("服务器返回数据格式错误1");
        } else {
            CommonUtils.showT(jobj.optString("Message"));
            dataProc.httpResp(TAG,jobj);
        }
    }

    private class AsyncHttpTask extends UITask {
        private final String jsonParams;
        private final String mUrl;
        /**
         * Only onSuccess sets this. If it stays empty, runInUIThread does nothing and the listener
         * is not called.
         */
        private String result;

        public AsyncHttpTask(String url, String jsonParams) {
            this.mUrl = url;
            this.jsonParams = jsonParams;
        }

        @Override
        public void runInBackground() {
            NetUtils.loadHttpData(mUrl, jsonParams, new NetCallBack() {
                @Override
                public void onSuccess(HttpResponse response) {
                    try {
                        result = EntityUtils.toString(response.getEntity());
                        Logger.i(TAG, "Result:" + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String fail) {
                    CommonUtils.showT(fail);
                }
            });
        }

        @Override
        public void runInUIThread() {
            if (!TextUtils.isEmpty(result)) {
                procJsonString(result);
            }
        }
    }

}
