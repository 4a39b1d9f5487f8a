/*
 * Fetches a baby's records from the server and hands the Data array to an IDataChange receiver.
 * getFromServer checks the network, builds the request for the given baby id and submits an
 * AsyncHttpTask, whose background step reads the response body into a field and whose UI step
 * passes that text to procJsonString. procJsonString checks the JSON, delivers the list and, when
 * built with a cache path, writes the raw reply text to that file.
 */
package com.wx.one.data;

import android.content.Context;
import android.text.TextUtils;

import com.wx.base.HttpCache;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.FileHelper;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BbinfoGetter {

	private Context mContext;
	private IDataChange dataProc;
	private static String TAG = "BbinfoGetter";
	private String cacheFilePath;
	/**
	 * True only when the three-argument constructor supplied a cache path.
	 */
	private boolean writeCache = false;

	public BbinfoGetter(Context context, IDataChange dataProc) {
		mContext = context;
		this.dataProc = dataProc;
	}

	public BbinfoGetter(Context context, IDataChange dataProc,
			String cacheFilePath) {
		mContext = context;
		this.dataProc = dataProc;
		writeCache = true;
		this.cacheFilePath = cacheFilePath;
	}

	public void getFromServer(int babyid) {
		// 获取数据
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			// Without a network the user sees a message and no request is made, so the receiver is
			// never called.
			CommonUtils.showT(R.string.common_network);
			return;
		} else {
			RequestJson reqJsonBuilder = new RequestJson();
			JSONObject req = reqJsonBuilder.buildBabyListReq(babyid);
			HttpCache.APITYPE apitype = HttpCache.APITYPE.BabyApi;
			String url = HttpCache.getUrl(apitype);
			TaskEngine.getInstance().submit(
					new AsyncHttpTask(url, req.toString()));
		}
	}

	private class AsyncHttpTask extends UITask {
		private final String mUrl;
		private final String jsonParams;
		/**
		 * Stays null when the request fails or reading the body throws, and then runInUIThread
		 * delivers nothing.
		 */
		private String result;

		public AsyncHttpTask(String url, String jsonParams) {
			mUrl = url;
			this.jsonParams = jsonParams;
		}

		@Override
		public void runInBackground() {
			NetUtils.loadHttpData(mUrl, jsonParams, new NetCallBack() {
				@Override
				public void onSuccess(HttpResponse response) {
					try {
						HttpEntity entity = response.getEntity();
						result = EntityUtils.toString(entity);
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
			if (!TextUtils.isEmpty(result)) {
				procJsonString(result);
			}
		}
	}

	private void procJsonString(String output) {
		JSONObject jobj = JsonUtil.parseJSONObject(output);
		if (jobj == null) {
			Logger.i(TAG, "json格式错误");
			CommonUtils.showT("服务器返回数据格式错误1");
			return;
		}
		JSONArray arr = jobj.optJSONArray("Data");

		if (arr == null) {
			CommonUtils.showT("服务器返回数据格式错误2");
			return;
		}

		ArrayList<JSONObject> serverList;
		serverList = JsonUtil.toList(arr);
		// A non-empty list is delivered before the cache write, so a failed write, which is only
		// printed, still leaves the receiver updated.
		if (serverList != null && serverList.size() > 0) {
			dataProc.listChange(serverList);
			if (writeCache) {
				try {
					FileHelper.writeToFile(output, cacheFilePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// An empty or null list still reaches listChange, after the message.
			CommonUtils.showT("没找到结果");
			dataProc.listChange(serverList);
		}
	}
}
