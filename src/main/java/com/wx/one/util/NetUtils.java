/*
 * Sends JSON request parameters to the server as a form POST and reports the outcome through a
 * NetCallBack. The loadData overloads build the parameter object with BeanUtils.getParams,
 * serialise it with Gson and pass the string to loadHttpData. loadHttpData makes the blocking HTTP
 * call on the calling thread and ends in onSuccess or onFailure.
 */
package com.wx.one.util;

import android.content.Context;

import com.google.gson.Gson;
import com.wx.one.MyApp;
import com.wx.one.R;
import com.wx.one.inter.NetCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class NetUtils {
    /**
     * Captured once when the class loads and used only to look up the failure message strings.
     */
    private static Context mContext = MyApp.getContext();

    public static void loadHttpData(String url, String jsonParams, NetCallBack netCallBack) {
        try {
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> requestParams = new ArrayList<>();
            // The whole JSON string travels as the single form field lk, encoded as UTF-8.
            requestParams.add(new BasicNameValuePair("lk", jsonParams));
            Logger.i("params:" + jsonParams);
            httpPost.setEntity(new UrlEncodedFormEntity(requestParams, HTTP.UTF_8));
            HttpClient mHttpClient = new DefaultHttpClient();
            // A new client is built for every request, with a connection timeout of 6000 ms.
            mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
            HttpResponse httpResponse = mHttpClient.execute(httpPost);
            // Any status other than 200 is reported with the time-out message. Thrown exceptions,
            // including any thrown from onSuccess, are reported with the abnormal message.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                netCallBack.onSuccess(httpResponse);
            } else {
                netCallBack.onFailure(mContext.getResources().getString(R.string.common_time_out));
            }
        } catch (Exception e) {
            e.printStackTrace();
            netCallBack.onFailure(mContext.getResources().getString(R.string.common_abnormal));
        }
    }

    /**
     * Passes rt and the data map to BeanUtils.getParams. The other overloads differ only by the
     * withContext flag or by sending no data.
     */
    public static void loadData(String rt, String url, HashMap<String, Object> data, NetCallBack netCallBack) {
        String jsonParams = new Gson().toJson(BeanUtils.getParams(rt, data));
        loadHttpData(url, jsonParams, netCallBack);
    }

    public static void loadData(String rt, String url, boolean withContext, HashMap<String, Object> data, NetCallBack netCallBack) {
        String jsonParams = new Gson().toJson(BeanUtils.getParams(rt, data, withContext));
        loadHttpData(url, jsonParams, netCallBack);
    }

    public static void loadData(String rt, String url, NetCallBack netCallBack) {
        String jsonParams = new Gson().toJson(BeanUtils.getParams(rt));
        loadHttpData(url, jsonParams, netCallBack);
    }
}
