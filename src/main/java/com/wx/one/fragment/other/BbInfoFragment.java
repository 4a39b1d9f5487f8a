/*
 * Lists the user's babies, showing a cached copy of the last server reply first and then
 * refreshing from the server. initData reads the cache file, then AsyncHttpTask fetches the baby
 * list. procJsonString fills the shared mList; for fresh replies it also writes the raw JSON back
 * to the cache and stores each baby through SPCfgs. An empty reply clears the cache and opens the
 * add-baby screen. Tapping a row or the title icon opens the settings screen, and a RESULT_OK from
 * it triggers a new fetch.
 */
package com.wx.one.fragment.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.base.HttpCache;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.activity.CommonActivity;
import com.wx.one.adapter.BBinfoAdapter;
import com.wx.one.base.BaseOtherFragment;
import com.wx.one.data.RequestJson;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.FileHelper;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.Path;
import com.wx.one.util.SPCfgs;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;
import com.wx.one.widget.xlistview.XListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BbInfoFragment extends BaseOtherFragment implements
		View.OnClickListener, XListView.IXListViewListener,AdapterView.OnItemClickListener {
	
	private BBinfoAdapter mBBinfoAdapter;
	private TextView title_name, title_right_tv;
	private ImageView title_back, title_right_iv;
	/**
	 * Backing list handed to BBinfoAdapter; it is cleared and refilled in place so the adapter
	 * keeps seeing the same object.
	 */
	private List<JSONObject> mList;
	private View view;
	private XListView xListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList= new ArrayList<JSONObject>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.view_common_list, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initView() {
		initTitle();
		xListView= (XListView) getView(view, R.id.xlist);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setFooterDividersEnabled(false);
		// Must run after initTitle, which assigns the title views that receive these listeners.
		setListener();
	}
	
	private void setListener() {
		title_back.setOnClickListener(this);
		title_right_iv.setOnClickListener(this);
	}
	

	@Override
	protected void initData() {
		try {
			String fp=getCachePath();
			Logger.d(TAG, fp);
			// A cached reply is shown at once with writeCache false, so it is not written back or
			// copied to SPCfgs again; an empty cache file is deleted instead.
			String jsonString=FileHelper.loadFromFile(new File(fp));
			if(!TextUtils.isEmpty(jsonString)){	
				Logger.d(TAG, "Load from cache.");
				procJsonString(jsonString,false);
			}else{
				FileHelper.deleteFileOrDir(new File(fp));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The server request runs whether or not the cache loaded, and its reply replaces the
		// cached list.
		sendRequestToServer();
	}
	
	private void sendRequestToServer() {
		if(!CommonUtils.isNetworkAvailable(mContext)){
			CommonUtils.showT(R.string.common_network);
			return;
		}
		// The list request is always built with id 0.
		int babyid=0;		
		RequestJson reqJsonBuilder=new RequestJson();
		JSONObject req=reqJsonBuilder.buildBabyListReq(babyid);
		String url=HttpCache.getUrl(HttpCache.APITYPE.BabyApi);
		TaskEngine.getInstance().submit(new AsyncHttpTask(url,req.toString()));		
	}
	
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * writeCache separates a fresh server reply (true) from the cached copy (false), so only fresh
	 * data is saved to the cache file and SPCfgs.
	 */
	private void procJsonString(String jsonString,boolean writeCache){
		JSONObject jobj=JsonUtil.parseJSONObject(jsonString);
		if(jobj==null){
			Logger.i(TAG, "json格式错误");
			CommonUtils.showT("服务器返回数据格式错误1");
		}else{
			JSONArray arr=jobj.optJSONArray("Data");
			if(arr==null){
				CommonUtils.showT("服务器返回数据格式错误2");
			}else{
				List<JSONObject> serverList=JsonUtil.toList(arr);
				if(serverList!=null&&serverList.size()>0){
					mList.clear();
					mList.addAll(serverList);
					if(writeCache){
						String fp=getCachePath();
						Logger.d(TAG, fp);
						try {
							FileHelper.writeToFile(jsonString, fp);
						} catch (IOException e) {
							e.printStackTrace();
						}	
						writeToConfig(serverList);
					}
				}else{
					// An empty Data array means there are no babies: the cache file is deleted,
					// the list is emptied and the add screen opens at once.
					CommonUtils.showT("还没添加宝宝信息，请添加");
					String fp=getCachePath();
					FileHelper.deleteFileOrDir(new File(fp));
					mList.clear();
					addBaby();
				}
				// Runs for both the filled and the empty case so the adapter reflects the current
				// mList.
				showListView();
			}
		}
	}
	
	/**
	 * Builds a comma-terminated id string, e.g. ids 3 and 7 give "3,7,". Entries with a missing or
	 * non-positive id are skipped, and the stored id list is left unchanged if none qualify.
	 */
	private void writeToConfig(List<JSONObject> babyInfoList){
		String all_baby_ids="";
		for(JSONObject info:babyInfoList){
			int babyid=info.optInt("id");
			if(babyid>0){
				all_baby_ids+=babyid+",";
				SPCfgs.setBabyInfo(babyid, info);
			}
		}
		if(!all_baby_ids.isEmpty()){
			SPCfgs.setAllBabyIDS(all_baby_ids);
		}
	}
	
	private void showListView(){
		// The adapter is created on the first result; later calls only notify it because mList
		// stays the same object.
		if(mBBinfoAdapter==null){
			mBBinfoAdapter=new BBinfoAdapter(mContext,mList);
			xListView.setAdapter(mBBinfoAdapter);
		}else{
			mBBinfoAdapter.notifyDataSetChanged();
		}
	}
	
	private void initTitle() {
		title_back = (ImageView) getView(view, R.id.title_back);
		title_name = (TextView) getView(view, R.id.title_name);
		title_right_tv = (TextView) getView(view, R.id.title_right_tv);
		title_right_iv = (ImageView) getView(view, R.id.title_right_iv);
		title_name.setText(R.string.bbinfo_text2);
		title_right_tv.setVisibility(View.GONE);
		title_right_iv.setImageResource(R.drawable.babyxinxi_touxiang);
		title_right_iv.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Reports RESULT_OK to the calling activity before closing with a custom back
			// transition.
			mContext.setResult(Activity.RESULT_OK);
			mContext.finish();
			mContext.overridePendingTransition(R.anim.tran_pre_in,
					R.anim.tran_pre_out);
			break;
		case R.id.title_right_iv:
			addBaby();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Passes babyid -1 to the settings screen for a new entry, with request code 1; edits use code
	 * 2, though onActivityResult checks only the result code.
	 */
	private void addBaby() {
		Intent intent = new Intent(mContext, CommonActivity.class);
		intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.BbInfoSettingFragment_);
		intent.putExtra("babyid", -1);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i(TAG,
				"requestCode="+requestCode+"  resultCode="+resultCode);
		// Any RESULT_OK reloads the list from the server; any other result just redraws the
		// current list.
		if(resultCode==Activity.RESULT_OK){
			sendRequestToServer();
		}else{
			showListView();
		}		
	}
	
	/**
	 * Cache file shared by initData (read or delete) and procJsonString (write or delete).
	 */
	private String getCachePath(){
		return Path.getCachePath("bbinfo", "bbinfolist.tmp");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(!CommonUtils.isNetworkAvailable(mContext)){
			CommonUtils.showT(R.string.common_network);
			return;
		}
		// Uses the adapter row id, not the position, as the index into mList.
		JSONObject info=mList.get((int)id);
		Logger.i(TAG, "onItemClick info:"+info);
		int babyid=info.optInt("id");
		// Rows without a positive id do not open the settings screen.
		if(babyid>0){
			Intent intent = new Intent(mContext, CommonActivity.class);
			intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.BbInfoSettingFragment_);
			intent.putExtra("babyid", babyid);
			startActivityForResult(intent, 2);
		}
	}
	
	
	private class AsyncHttpTask extends UITask {
		/**
		 * Set by the background callback; left null on failure or an unreadable body, in which
		 * case runInUIThread does nothing.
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
}
