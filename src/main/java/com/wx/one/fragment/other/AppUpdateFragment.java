/*
 * Shows the installed app version beside the newest version the server reports, and opens the
 * server's download address when the user taps the update button. initData sends a version request
 * through TaskEngine. The AsyncHttpTask reads the response body in the background, then on the UI
 * thread procJsonString takes the first entry of the Data array and passes it to showVerInfo. That
 * entry is kept in newVersionInfo, which appUpdate reads, so a tap before a usable reply arrives
 * does nothing.
 */
package com.wx.one.fragment.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.base.HttpCache;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.base.BaseOtherFragment;
import com.wx.one.data.RequestJson;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.SPCfgs;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateFragment extends BaseOtherFragment{
	
	private static final String TAG="AppUpdateFragment";
	
	private View view;
	private JSONObject newVersionInfo=null;
	/**
	 * Kept as a field so showVerInfo can relabel and disable it once the reply shows the versions
	 * match.
	 */
	private TextView tv_btn_app_update;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_app_update, null);
		return view;
	}

	@Override
	protected void initView(){
		ImageView title_back=(ImageView) getView(view, R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		TextView title_name=(TextView) getView(view, R.id.title_name);
		title_name.setText("应用升级");
		TextView tv_cur_version=(TextView) getView(view, R.id.tv_cur_version);
		TextView tv_new_version=(TextView) getView(view, R.id.tv_new_version);
		tv_cur_version.setText("当前版本："+SPCfgs.getAppVersion());
		// Left blank until the server reply fills in the newest version.
		tv_new_version.setText("");
		tv_btn_app_update=(TextView) getView(view, R.id.tv_btn_app_update);
		tv_btn_app_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appUpdate();
			}
		});
	}
	
	@Override
	protected void initData() {
		sendRequestToServer();
	}
	
	private void appUpdate(){
		 //检测应用是否有新版本发布
		if(newVersionInfo!=null){
			// Compares against the raw ver value, so it matches only when ver is a JSON string
			// equal to the stored version text.
			if(SPCfgs.getAppVersion().equals(newVersionInfo.opt("ver"))){
				CommonUtils.showT("当前版本已经是最新版本");
			}else{
				// The upaddress text becomes a VIEW intent, so whichever installed app handles
				// that URI opens it.
				String url=newVersionInfo.optString("upaddress");
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
	}
	
	private class AsyncHttpTask extends UITask {
		/**
		 * Set by the background callback and read in runInUIThread; it stays null when the request
		 * fails or the body cannot be read, and then nothing is shown.
		 */
		private String result;
		private final String mUrl;		
		private final String jsonParams;

		public AsyncHttpTask(String url,String jsonParams) {
			mUrl = url;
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
				public void onFailure(String msg) {
					CommonUtils.showT(msg);
				}
			});
		}

		@Override
		public void runInUIThread() {
			if (!TextUtils.isEmpty(result)) {
					procJsonString(result,true);
			}
		}
	}
	
	private void sendRequestToServer() {
		if(!CommonUtils.isNetworkAvailable(mContext)){
			CommonUtils.showT(R.string.common_network);
			return;
		}
		RequestJson reqJsonBuilder=new RequestJson();
		JSONObject req=reqJsonBuilder.buildAppUpdateReq();
		String url=HttpCache.getUrl(HttpCache.APITYPE.SysUPApi);
		TaskEngine.getInstance().submit(new AsyncHttpTask(url,req.toString()));		
	}
	
	/**
	 * Each check stops at the first problem: unparsable JSON, a missing Data array, or an empty
	 * list, in which case the server's Message text is shown instead.
	 */
	private void procJsonString(String jsonString,boolean writeCache){
		JSONObject jobj=JsonUtil.parseJSONObject(jsonString);
		if(jobj==null){
			Logger.i(TAG, "json格式错误");
			CommonUtils.showT("服务器返回数据格式错误1");
			return ;
		}
		JSONArray arr=jobj.optJSONArray("Data");
		if(arr==null){
			CommonUtils.showT("服务器返回数据格式错误2");
			return;
		}
		List<JSONObject> serverList=JsonUtil.toList(arr);
		if(serverList==null||serverList.size()<=0){
			CommonUtils.showT(jobj.optString("Message"));
			return;
		}
		// Only the first entry is treated as the newest version.
		showVerInfo(serverList.get(0));
	}
	
	private void showVerInfo(JSONObject info){
		newVersionInfo = info;
		TextView tv_new_version=(TextView) getView(view, R.id.tv_new_version);
		tv_new_version.setText("最新版本："+info.optString("ver"));
		// The button is disabled only on an exact match; otherwise it stays tappable and appUpdate
		// opens the download address.
		if(SPCfgs.getAppVersion().equals(newVersionInfo.opt("ver"))){
			tv_btn_app_update.setText("当前版本已经是最新版本");
			tv_btn_app_update.setEnabled(false);
		}
	}
}
