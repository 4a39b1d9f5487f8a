/*
 * Collects feedback text and contact info and posts them to the server. The submit button reads
 * both fields in submitContent, and sendRequestToServer checks the network, builds the request and
 * submits AsyncHttpTask. The reply body reaches procJsonString through runInUIThread, which closes
 * the screen when Result is 1 and otherwise shows the server's message. The back arrow only
 * finishes.
 */
package com.wx.one.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.base.HttpCache;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.data.RequestJson;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @Description: 意见反馈
 */
public class FeedbackActivity extends ParentActivity {
	private static final String TAG = "FeedbackActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);

		// 初始化控件事件--------------------------------------------------------------
		TextView title_name = (TextView) getView(R.id.title_name);
		title_name.setText(R.string.feedback_win_title);
		ImageView title_back = (ImageView) getView(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}});
		
		TextView tv_submit = (TextView) getView(R.id.tv_btn_submit1);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitContent();
			}});
	}



	/**
	 * Both fields are sent exactly as typed; empty text is not rejected at this point.
	 */
	private void submitContent() {
		TextView tv_content = (TextView) getView(R.id.editTextContent);
		TextView tv_contactinfo = (TextView) getView(R.id.editTextContactInfo);
		String content = tv_content.getText().toString();
		String contactinfo = tv_contactinfo.getText().toString();
		Logger.i(TAG, content);
		Logger.i(TAG, contactinfo);
		
		sendRequestToServer(content,contactinfo);
	}
	/**
	 * 发送请求到Server
	 */
	private void sendRequestToServer(String content,String contactinfo) {
		// 有无网络？
		if (!CommonUtils.isNetworkAvailable(this)) {
			CommonUtils.showT(R.string.common_network);
			return;
		}

		RequestJson reqJsonBuilder = new RequestJson();
		JSONObject req = reqJsonBuilder.buildFeedBackReq(content,contactinfo);
		// Feedback is posted to the SysInfoApi URL taken from HttpCache.
		String url = HttpCache.getUrl(HttpCache.APITYPE.SysInfoApi);
		// 提交给服务器
		TaskEngine.getInstance().submit(new AsyncHttpTask(url, req.toString()));
	}

	/**
	 * 处理提交结果
	 * 
	 * @param jsonString
	 *            服务器返回的JSON格式数据
	 */
	private void procJsonString(String jsonString) {
		JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
		if (jobj == null) {
			Logger.i(TAG, "json格式错误");
			CommonUtils.showT("服务器返回数据格式错误1");
			return;
		}
		
		// A missing Result reads as 0 and takes the failure branch, which toasts Message ("" if
		// absent).
		int result = jobj.optInt("Result");		
		if (result == 1) {
			CommonUtils.showT("提交成功。感谢您的参与！");
			// The screen closes only on success, so after a failure the typed text stays for
			// another try.
			finish();//直接退出
		}else {
			CommonUtils.showT(jobj.optString("Message"));
		}
		
	}

	/**
	 * 带线程池的AsyncTask
	 * 
	 */
	private class AsyncHttpTask extends UITask {

		private final String mUrl;
		private final String jsonParams;
		private String result;

		public AsyncHttpTask(String url, String jsonParams) {
			mUrl = url;
			this.jsonParams = jsonParams;
		}

		@Override
		public void runInBackground() {			
			// onSuccess stores the body in result. On failure, or when reading it throws, result
			// stays null.
			NetUtils.loadHttpData(mUrl, jsonParams, new NetCallBack() {

				@Override
				public void onSuccess(HttpResponse response) {
					try {
						result = EntityUtils.toString(response.getEntity());
						Logger.i(TAG, "SearchResult:" + result);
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
			// A null or empty result skips procJsonString, so a failed request leaves the screen
			// open with only the onFailure toast.
			if (!TextUtils.isEmpty(result)) {
				procJsonString(result);
			}
		}
	}
}
