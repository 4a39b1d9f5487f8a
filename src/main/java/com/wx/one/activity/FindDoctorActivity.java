/*
 * Shows doctors found by a keyword search or by a scanned QR code, and opens the chosen doctor's
 * info screen. Every query goes through sendRequestToServer, which posts an AsyncHttpTask; the
 * task's UI-thread step hands the response body to procJsonString, which refills mSoRsltList and
 * refreshes the list through showListView. The search, QR scan and doctor screens are all started
 * for a result, and onActivityResult tells them apart by their three request codes. When the
 * screen is started with returnAfterJoin, a successful join on the doctor screen is passed back to
 * the caller and this screen closes.
 */
package com.wx.one.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.base.HttpCache;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.adapter.FindDoctorResultAdapter;
import com.wx.one.data.RequestJson;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.NumUtil;
import com.wx.one.util.SPCfgs;
import com.wx.one.util.UIUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;
import com.wx.one.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FindDoctorActivity extends ParentActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private final static String TAG = "FindDoctorActivity";

	private XListView xListView;
	private FindDoctorResultAdapter findRsltAdapter;
	/**
	 * Backing list shared with the adapter. It is refilled in place and never replaced, so the
	 * adapter built once in showListView always sees the current data.
	 */
	private ArrayList<JSONObject> mSoRsltList;
	/**
	 * Read from the starting intent. When true, an OK result from the doctor screen finishes this
	 * screen and forwards that result.
	 */
	private boolean returnAfterJoin;
	/**
	 * Shown before each request and dismissed in AsyncHttpTask.runInUIThread, whether or not a
	 * body arrived.
	 */
	private ProgressDialog pd;

	/**
	 * Request codes that route results in onActivityResult, so each must stay distinct.
	 */
	private static final int req_code_qr = 1;
	private static final int req_code_search = 2;
	private static final int req_code_doctor = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_finddoctor);

		xListView = getView(R.id.frag_find_xlist);

		ImageView title_back = getView(R.id.title_back);
		TextView title_name = getView(R.id.title_name);
		TextView tv_complete = getView(R.id.title_right_tv);
		ImageView finddoctor_sousuo = getView(R.id.finddoctor_sousuo);
		ImageView finddoctor_saoyisao = getView(R.id.finddoctor_saoyisao);

		title_name.setText(R.string.zhaoyisheng_find);
		tv_complete.setVisibility(View.VISIBLE);
		tv_complete.setText(R.string.common_complete);

		tv_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindDoctorActivity.this.finish();
			}
		});
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindDoctorActivity.this.finish();
			}
		});
		finddoctor_sousuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startSearch();
			}
		});

		finddoctor_saoyisao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startQr();

			}
		});

		Intent intent = getIntent();
		String catalog = intent.getStringExtra("catalog");
		String keyToSearch = intent.getStringExtra("keyToSearch");
		// A missing extra becomes an empty key, so the first request always runs with a non-null
		// key and doctorid 0.
		if (keyToSearch == null) {
			keyToSearch = "";
		}
		returnAfterJoin = intent.getBooleanExtra("returnAfterJoin", false);

		Logger.i(TAG, "catalog==" + catalog + "  keyToSearch==" + keyToSearch);
		
		// Paging and pull-to-refresh are off because each request asks only for page 0, which is
		// why onRefresh and onLoadMore do nothing.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setFooterDividersEnabled(false);

		mSoRsltList = new ArrayList<JSONObject>();

		// The dialog must exist before sendRequestToServer runs, because that method calls show on
		// it.
		pd = UIUtils.getProgressDialog(this, "");
		sendRequestToServer(keyToSearch, 0);
	}

	private void startSearch() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			CommonUtils.showT(R.string.common_network);
		} else {
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("catalog", "finddoctor");
			startActivityForResult(intent, req_code_search);
		}
	}

	private void startQr() {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		intent.putExtra("SAVE_HISTORY", false);
		startActivityForResult(intent, req_code_qr);
	}

	/**
	 * Search results are handled whatever the resultCode. A search cancelled through finish
	 * carries no data and is only logged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		if (req_code_qr == requestCode) {
			procQrResult(resultCode, data);
		} else if (req_code_search == requestCode) {
			exSearch(data);
		} else if (req_code_doctor == requestCode) {
			// 在加入页面返回
			afterJoin(resultCode, data);
		}
	}

	/**
	 * Any other result, or returnAfterJoin being false, leaves this screen open on the current
	 * list.
	 */
	private void afterJoin(int resultCode, Intent data) {
		// 加入成功
		if (resultCode == Activity.RESULT_OK && returnAfterJoin) {
			setResult(Activity.RESULT_OK, data);
			this.finish();
		}
	}

	private void procQrResult(int resultCode, Intent data) {
		if (data == null) {
			Logger.i("data==null");
		} else if (resultCode == Activity.RESULT_OK) {
			String contents = data.getStringExtra("SCAN_RESULT");
			Logger.i("SCAN_RESULT=" + contents);
			int doctorid = NumUtil.parseInt(contents);
			sendRequestToServer("", doctorid);
		}
	}

	private void exSearch(Intent data) {
		if (data == null) {
			Logger.i("data==null");
		} else {
			String keyToSearch = data.getStringExtra("keyToSearch");
			Logger.d("keyToSearch:" + keyToSearch);
			sendRequestToServer(keyToSearch, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parents, View view, int position,
			long id) {
		Logger.i(TAG, "click:" + position + "  id:" + id);
		// The row is taken from mSoRsltList by the adapter id, not by position.
		JSONObject info = mSoRsltList.get((int) id);
		Logger.i(TAG, "info==" + info.toString());

		Intent intent = new Intent(FindDoctorActivity.this,
				DoctorInfoActivity.class); // 医生信息
		intent.putExtra("catalog", "doctorinfo");
		intent.putExtra("gltype", 1);
		int babyid = SPCfgs.getCurBabyID();
		// Without a current baby id, a notice is shown and the doctor screen is not opened.
		if (babyid <= 0) {
			CommonUtils.showT("请先录入宝宝信息。");
		} else {
			intent.putExtra("babyid", babyid);
			int doctorid = info.optInt("doctorid");
			intent.putExtra("doctorid", doctorid);
			startActivityForResult(intent, req_code_doctor);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Runs one request. runInBackground fills result through NetUtils, then runInUIThread parses
	 * it on the main thread. On failure, result stays null and only the message is shown.
	 */
	private class AsyncHttpTask extends UITask {

		private final String mUrl;
		private String result;

		private final String jsonParams;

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
						// Reads the whole response body as a string. If reading throws, result
						// stays null and runInUIThread skips parsing.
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
		public void runInUIThread() { // 更新UI
			pd.dismiss();
			// A null or empty body is skipped, which leaves the current list as it is.
			if (!TextUtils.isEmpty(result)) {
				procJsonString(result);
			}
		}

	}

	/**
	 * Without a network, only a notice is shown and the dialog is never opened, so nothing has to
	 * dismiss it.
	 */
	private void sendRequestToServer(String doctorkey, int doctorid) {
		if (CommonUtils.isNetworkAvailable(this)) {
			pd.show();
			// Always the first page, so the list holds a single page of results.
			int page = 0;

			RequestJson reqJsonBuilder = new RequestJson();
			JSONObject req = reqJsonBuilder.buildFindDoctorReq(page, doctorkey, doctorid);
			String url = HttpCache.getUrl(HttpCache.APITYPE.DoctorApi);

			TaskEngine.getInstance().submit(new AsyncHttpTask(url, req.toString()));
		} else {
			CommonUtils.showT(R.string.common_network);
		}
	}

	/**
	 * Expects an object whose Data array holds one object per doctor. A malformed object or a
	 * missing Data array shows a notice and returns before the list is touched. An empty Data
	 * array keeps the previous results and still refreshes the view.
	 */
	private void procJsonString(String jsonString) {
		JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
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

		List<JSONObject> serverList = JsonUtil.toList(arr);
		if (serverList == null || serverList.size() <= 0) {
			CommonUtils.showT("没找到结果");
		} else {
			mSoRsltList.clear();

			mSoRsltList.addAll(serverList);

		}
		showListView();
	}

	/**
	 * The first call builds the adapter on mSoRsltList. Later calls only notify, which relies on
	 * the list being updated in place.
	 */
	private void showListView() {
		if (findRsltAdapter == null) {
			findRsltAdapter = new FindDoctorResultAdapter(this, mSoRsltList);
			xListView.setAdapter(findRsltAdapter);
		} else {
			findRsltAdapter.notifyDataSetChanged();
		}
	}

}
