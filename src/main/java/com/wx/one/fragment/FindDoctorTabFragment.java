/*
 * Shows one row for each baby that has a linked doctor. The rows are built from the baby list that
 * BbinfoGetter delivers to listChange. Each row then gets the doctor's title, hospital and picture
 * from a separate detail request run through TaskEngine. A pull to refresh, or a return from the
 * search result or doctor page, reloads the babies and rebuilds every row. Searching goes through
 * SearchActivity, then FindDoctorActivity. A scanned code must hold a numeric doctor id, which is
 * offered for linking to the current baby. The request codes tell onActivityResult which screen
 * has returned.
 */
package com.wx.one.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.base.FileUtil;
import com.wx.base.HttpCache;
import com.wx.base.ImgViewUtil;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.activity.DoctorInfoActivity;
import com.wx.one.activity.FindDoctorActivity;
import com.wx.one.activity.SearchActivity;
import com.wx.one.base.BaseFragment;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.data.BbinfoGetter;
import com.wx.one.data.IDataChange;
import com.wx.one.data.IWebImgChange;
import com.wx.one.data.RequestJson;
import com.wx.one.data.WebImgCenter;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.NumUtil;
import com.wx.one.util.SPCfgs;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;
import com.wx.one.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找医生：列出宝宝们关联的医生（点击可查看、取消关联），搜索医生、扫一扫医生二维码
 */
public class FindDoctorTabFragment extends BaseFragment implements IDataChange,
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/** 扫一扫 */
	public static final int REQ_CODE_QR = 1;
	/** 输入搜索关键字 */
	public static final int REQ_CODE_SEARCH = 2;
	/** 查找医生结果页 */
	public static final int REQ_CODE_FIND = 3;
	/** 医生信息（关联/取消关联） */
	public static final int REQ_CODE_DOCTOR = 4;

	private View view;
	private XListView xListView;
	/** 每个关联了医生的宝宝一行：babyid, alias, doctorid, doctorname，医生详情到达后补上 title, hospitalname, picpath */
	private final ArrayList<JSONObject> mDoctorList = new ArrayList<JSONObject>();
	private DoctorAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_finddoctor, null);
		return view;
	}

	@Override
	protected void initView() {
		getView(view, R.id.finddoctor_sousuo).setOnClickListener(this);
		getView(view, R.id.finddoctor_saoyisao).setOnClickListener(this);
		xListView = (XListView) getView(view, R.id.frag_find_xlist);
		// Only pull-to-refresh is enabled: the list holds every linked doctor at once, so there is
		// no further page to load.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		mAdapter = new DoctorAdapter(mContext, mDoctorList);
		xListView.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		// The babies arrive later through listChange, which also ends a running pull-to-refresh.
		new BbinfoGetter(mContext, this).getFromServer(0);
	}

	/** 宝宝列表到达：每个关联了医生的宝宝一行，再逐个取医生详情 */
	@Override
	public void listChange(ArrayList<JSONObject> babies) {
		xListView.stopRefresh();
		// The rows are rebuilt from scratch on every delivery, so a doctor unlinked from a baby
		// disappears on reload.
		mDoctorList.clear();
		for (JSONObject baby : babies) {
			// optInt gives 0 when the key is missing, so the > 0 test skips babies with no doctor.
			int doctorid = baby.optInt("doctorid");
			if (doctorid > 0) {
				JSONObject row = new JSONObject();
				try {
					row.put("babyid", baby.optInt("id"));
					// Falls back to the baby's name when alias is empty, e.g. no alias and name
					// Tom labels the row as Tom's doctor.
					row.put("alias", TextUtils.isEmpty(baby.optString("alias")) ? baby.optString("name") : baby.optString("alias"));
					row.put("doctorid", doctorid);
					row.put("doctorname", baby.optString("doctorname"));
				} catch (JSONException e) {
				}
				mDoctorList.add(row);
				// One detail request per row. Two babies with the same doctor each send one, and
				// procDoctorInfo fills every row with that id.
				requestDoctorInfo(doctorid);
			}
		}
		mAdapter.notifyDataSetChanged();
		// The hint appears only when no baby has a doctor, after the emptied list has already been
		// redrawn.
		if (mDoctorList.isEmpty()) {
			CommonUtils.showT("宝宝还没有关联医生，请搜索医生或扫一扫医生二维码");
		}
	}

	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finddoctor_sousuo:
			Intent intent = new Intent(mContext, SearchActivity.class);
			intent.putExtra("catalog", "finddoctor");
			startActivityForResult(intent, REQ_CODE_SEARCH);
			break;
		case R.id.finddoctor_saoyisao:
			intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			intent.putExtra("SAVE_HISTORY", false);
			try {
				startActivityForResult(intent, REQ_CODE_QR);
			} catch (ActivityNotFoundException e) {
				CommonUtils.showT("请先安装二维码扫描程序");
			}
			break;
		}
	}

	/** 点击关联的医生：查看医生信息，可取消关联 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Subtracts the list's header views so the position becomes an index into mDoctorList.
		// Taps on a header or footer fall outside that range and are ignored.
		int at = position - xListView.getHeaderViewsCount();
		if (at < 0 || at >= mDoctorList.size()) {
			return;
		}
		JSONObject row = mDoctorList.get(at);
		// A listed row is an existing link, so the doctor page opens in unlink mode (2).
		showDoctor(row.optInt("babyid"), row.optInt("doctorid"), 2);
	}

	/** gltype: 1=关联, 2=取消关联 */
	private void showDoctor(int babyid, int doctorid, int gltype) {
		Intent intent = new Intent(mContext, DoctorInfoActivity.class);
		intent.putExtra("catalog", "doctorinfo");
		intent.putExtra("gltype", gltype);
		intent.putExtra("babyid", babyid);
		intent.putExtra("doctorid", doctorid);
		// Whatever result code comes back, the return lands in onActivityResult's REQ_CODE_DOCTOR
		// branch, which reloads the list.
		startActivityForResult(intent, REQ_CODE_DOCTOR);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i(TAG, "requestCode=" + requestCode + "  resultCode=" + resultCode);
		if (requestCode == REQ_CODE_SEARCH) {
			// A cancelled search, or one that returns no data, does nothing.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Intent intent = new Intent(mContext, FindDoctorActivity.class);
				intent.putExtra("catalog", "finddoctor");
				intent.putExtra("keyToSearch", data.getStringExtra("keyToSearch"));
				// Started for a result so that a doctor linked on the result page shows up here
				// once the user comes back.
				startActivityForResult(intent, REQ_CODE_FIND);
			}
		} else if (requestCode == REQ_CODE_QR) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The scanned text is read as a number, and only a positive result is accepted,
				// e.g. "123" gives doctor 123. Anything that yields 0 or less is rejected below.
				int doctorid = NumUtil.parseInt(data.getStringExtra("SCAN_RESULT"));
				// The doctor is linked to the currently selected baby, so that baby is checked
				// before the doctor id.
				int babyid = SPCfgs.getCurBabyID();
				if (babyid <= 0) {
					CommonUtils.showT("请先录入宝宝信息。");
				} else if (doctorid <= 0) {
					CommonUtils.showT("不是医生的二维码");
				} else {
					// gltype 1 opens the doctor page in link mode for that baby.
					showDoctor(babyid, doctorid, 1);
				}
			}
		} else if (requestCode == REQ_CODE_FIND || requestCode == REQ_CODE_DOCTOR) {
			// 可能关联或取消关联了医生
			initData();
		}
	}

	/** 取医生详情（职称、医院、头像），补到该医生的各行 */
	private void requestDoctorInfo(int doctorid) {
		// When offline, the row keeps only the doctor's name from the baby list, and title,
		// hospital and picture stay blank until a later reload.
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			return;
		}
		JSONObject req = new RequestJson().buildDoctorDetailReq(doctorid);
		String url = HttpCache.getUrl(HttpCache.APITYPE.DoctorApi);
		// The HTTP call runs in runInBackground; runInUIThread then hands the text to
		// procDoctorInfo on the main thread.
		TaskEngine.getInstance().submit(new AsyncDoctorInfoTask(url, req.toString()));
	}

	private void procDoctorInfo(String jsonString) {
		// Any missing step ends quietly and leaves the rows unchanged: text that does not parse,
		// no Data array, or an empty array.
		JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
		JSONArray arr = jobj == null ? null : jobj.optJSONArray("Data");
		List<JSONObject> list = arr == null ? null : JsonUtil.toList(arr);
		if (list == null || list.isEmpty()) {
			return;
		}
		JSONObject info = list.get(0);
		// Reads the doctor id from id and falls back to doctorid, e.g. {"doctorid": 7} with no id
		// gives 7.
		int doctorid = info.optInt("id", info.optInt("doctorid"));
		// Every matching row is updated, since several babies can share one doctor.
		for (JSONObject row : mDoctorList) {
			if (row.optInt("doctorid") == doctorid) {
				try {
					row.put("title", info.optString("title"));
					row.put("hospitalname", info.optString("hospitalname"));
					row.put("picpath", info.optString("picpath"));
				} catch (JSONException e) {
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private class AsyncDoctorInfoTask extends UITask {
		private final String mUrl;
		private final String jsonParams;
		/**
		 * Written by the network callback in the background and read later on the UI thread. It
		 * stays null when the request fails or the body cannot be read.
		 */
		private String result;

		public AsyncDoctorInfoTask(String url, String jsonParams) {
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
						Logger.i(TAG, "DoctorInfo:" + result);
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
			// isAdded skips the update if the fragment was detached while the request ran, because
			// procDoctorInfo redraws through the adapter.
			if (!TextUtils.isEmpty(result) && isAdded()) {
				procDoctorInfo(result);
			}
		}
	}

	/** 关联医生列表：宝宝、医生、医院、头像 */
	private static class DoctorAdapter extends CommonBaseAdapter<JSONObject> implements IWebImgChange {

		DoctorAdapter(Context context, List<JSONObject> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Child views are looked up once per inflated row and cached in a ViewHolder tag;
				// recycled rows reuse them.
				convertView = View.inflate(mContext, R.layout.item_frag_finddoctor, null);
				holder = new ViewHolder();
				holder.iv_header = (ImageView) getViewById(convertView, R.id.item_frag_finddoctor_iv_header);
				holder.tv_bbys = (TextView) getViewById(convertView, R.id.item_frag_finddoctor_tv_bbys);
				holder.tv_ys = (TextView) getViewById(convertView, R.id.item_frag_finddoctor_tv_ys);
				holder.tv_hospital = (TextView) getViewById(convertView, R.id.item_frag_finddoctor_tv_hospital);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject row = mList.get(position);
			holder.tv_bbys.setText(row.optString("alias") + "的医生");
			// trim drops the trailing spaces while the title is not yet loaded, e.g. name Li with
			// no title shows just Li.
			holder.tv_ys.setText((row.optString("doctorname") + "  " + row.optString("title")).trim());
			holder.tv_hospital.setText(row.optString("hospitalname"));

			// 头像：已下载的直接显示，否则显示默认图并下载，下载完刷新列表
			holder.iv_header.setImageResource(R.drawable.yisheng_img);
			String picpath = row.optString("picpath");
			if (!TextUtils.isEmpty(picpath)) {
				// The two calls differ only in the boolean. The path from the true call is checked
				// on disk, and the false call is made only when no file is there yet.
				String fp = WebImgCenter.getInstance().getURLimage(picpath, this, true);
				if (FileUtil.exists(fp)) {
					ImgViewUtil.setImg(holder.iv_header, fp);
				} else {
					WebImgCenter.getInstance().getURLimage(picpath, this, false);
				}
			}
			return convertView;
		}

		@Override
		public void imgDownloaded(String url, String fp) {
			// Any finished image redraws the whole list, and getView then finds that file on disk.
			notifyDataSetChanged();
		}

		class ViewHolder {
			ImageView iv_header;
			TextView tv_bbys, tv_ys, tv_hospital;
		}
	}
}
