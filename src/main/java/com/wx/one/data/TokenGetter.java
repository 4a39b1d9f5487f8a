/*
 * Requests a token for a baby id from the server and hands the first record of the reply to the
 * IResponse callback given at construction. getFromServer checks the network, builds the request
 * JSON and submits an AsyncHttpTask to TaskEngine. The task stores the response body in
 * runInBackground, then in runInUIThread passes it to procJsonString, which checks the JSON and
 * dispatches. Problems are reported to the user as short messages rather than through the
 * callback.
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

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TokenGetter{
	private static String TAG = "TokenGetter"; 
	private Context mContext;
	private IResponse dataProc;
	public TokenGetter(Context context, IResponse dataProc){
		mContext = context;
		this.dataProc = dataProc;
	}
	public void getFromServer(int babyid) {
		// When offline, only a message is shown, no request is sent and dataProc is never called.
		if(!CommonUtils.isNetworkAvailable(mContext))
		{
			CommonUtils.showT(R.string.common_network);
		}
		else
		{
			RequestJson reqJsonBuilder = new RequestJson();
			JSONObject req = reqJsonBuilder.buildGetBabyTokenReq(babyid);
			String url = HttpCache.getUrl(HttpCache.APITYPE.GetTokenApi);
			TaskEngine.getInstance().submit(new AsyncHttpTask(url,req.toString()));
		}
	}

	private void procJsonString(String jsonString) {
		JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
		if (jobj == null) {
			Logger.i(TAG, "json格式错误");
			CommonUtils.showT("服务器返回数据格式错误1");
			return;
		}
		JSONArray arr = jobj.optJSONArray("Data");
		if(arr == null){
			CommonUtils.showT("服务器返回数据格式错误2");
			return;
		}
		ArrayList<JSONObject> serverList = JsonUtil.toList(arr);
		if(serverList!=null && serverList.size() > 0){
			// Only the first element of "Data" is delivered, with an empty string as the first
			// argument; any further elements are ignored.
			dataProc.httpResp("",serverList.get(0));
		}else{
			CommonUtils.showT("没找到结果");
		}
	}

	/**
	 * 异步http请求任务
	 */
	private class AsyncHttpTask extends UITask {
		private final String mUrl;
		private String result;
		private final String jsonParams;
		public AsyncHttpTask(String url,String jsonParams) {
			mUrl = url;
			this.jsonParams = jsonParams;
		}
		@Override
		public void runInBackground() {
			NetUtils.loadHttpData(mUrl,jsonParams, new NetCallBack() {
				@Override
				public void onSuccess(HttpResponse response) {
					try {
						// result is read later in runInUIThread; if reading the entity throws,
						// result stays null.
						result = EntityUtils.toString(response.getEntity());
						Logger.i(TAG, "Result:" + result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(String msg) {
					CommonUtils.showT(msg);
					
				}
			});
		}
		@Override
		public void runInUIThread() {

			// If the request failed or the body was empty, nothing is parsed and the callback is
			// not invoked.
			if (!TextUtils.isEmpty(result)){
				procJsonString(result);
			}
		}
	}
	
}
