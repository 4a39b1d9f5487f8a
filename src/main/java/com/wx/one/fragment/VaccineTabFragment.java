/*
 * Shows the current baby's vaccination summary: profile details, growth figures, a countdown to
 * the next shot, and a short list of upcoming vaccines. The list is drawn first from a cached
 * server reply and then refreshed by a background request to the vaccine API, and both paths go
 * through procResult and showListView. The current baby ID is read from SPCfgs each time, so
 * switching babies, adding one or editing one only needs initBabyInfo and a reload. Child screens
 * are opened with request codes, and onActivityResult picks what to reload from the code it gets
 * back.
 */
package com.wx.one.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wx.base.FileUtil;
import com.wx.one.R;
import com.wx.one.activity.CommonActivity;
import com.wx.one.activity.SelectPicActivity;
import com.wx.one.activity.VaccineInfoActivity;
import com.wx.one.adapter.VaccineTableAdapter;
import com.wx.one.base.BaseFragment;
import com.wx.one.bean.VaccineEntity;
import com.wx.one.data.BbinfoGetter;
import com.wx.one.data.IDataChange;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.BitmapUtils;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.ConstantValue;
import com.wx.one.util.DateUtil;
import com.wx.one.util.GsonUtils;
import com.wx.one.util.JieZhongDianDialogUtil;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.PicUploader;
import com.wx.one.util.SPCfgs;
import com.wx.one.util.SPVacPlanList;
import com.wx.one.util.UIUtils;
import com.wx.one.util.YearoldUtil;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 疫苗接种表
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class VaccineTabFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PicUploader.PicUploadResult, IDataChange,
		JieZhongDianDialogUtil.JieZhongDianResult {

	// Request type name passed to NetUtils.loadData with the vaccine API URL.
	private final String REQ_TYPE = "GetBabyVacList";
	private View view;
	private ListView mListView;
	private ProgressDialog pd;
	private TextView tv_nickname, tv_yearold, tv_daynum, tv_height, tv_weight,
			tv_jz_date, tv_jz_addr;
	private ImageView iv_right_arrow, iv_header, iv_xinxiye, iv_yimiaobiao;
	// One list object for the whole lifetime of the fragment. The adapter keeps a reference to it,
	// so procResult clears and refills it in place and never replaces it.
	private ArrayList<VaccineEntity.VaccineInfo> mVaccineList = new ArrayList<VaccineEntity.VaccineInfo>();
	private VaccineTableAdapter mVaccineTableAdapter;
	private BbinfoGetter bbinfoGetter;
	// Days until the first listed vaccine. showListView sets it and groupUpProgress reads it.
	private int djsDayNum = 0;
	private ProgressBar hori_progressBar;
	/**
	 * 完善资料
	 */
	public static final int REQ_CODE_USER_INFO = 5;
	/** 上传头像结果 */
	public static final int REQ_CODE_SET_PHOTO = 1;
	/** 设置接种点 */
	public static final int REQ_CODE_SET_JZD = 2;
	/** 新增宝宝 */
	public static final int REQ_CODE_ADD_BABY = 3;
	/** 疫苗详情界面 */
	public static final int REQ_CODE_VAC_INFO = 4;
	/** 生长记录 */
	public static final int REQ_CODE_GROUP_RECORD = 6;
	/** 最近的疫苗数 */
	public static final int NEAR_VACCINE = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_vaccinetable, null);
		return view;
	}

	/* ********************************初始化view、data********************************* */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, getClass() + "-onActivityCreated");
	}

	// 获取各种xml里的控件
	protected void initView() {
		tv_height = (TextView) getView(view, R.id.fv_tv_height);
		tv_weight = (TextView) getView(view, R.id.fv_tv_weight);
		iv_header = (ImageView) getView(view, R.id.home_img_header);
		iv_right_arrow = (ImageView) getView(view, R.id.main_header_arrow);
		iv_yimiaobiao = (ImageView) getView(view, R.id.fv_iv_yimiaobiao);
		iv_xinxiye = (ImageView) getView(view, R.id.fv_iv_xinxiye);
		tv_nickname = (TextView) getView(view, R.id.tv_nickname);
		tv_yearold = (TextView) getView(view, R.id.tv_yearold);
		tv_daynum = (TextView) getView(view, R.id.tv_daynum);
		tv_jz_date = (TextView) getView(view, R.id.tv_jz_date);
		tv_jz_addr = (TextView) getView(view, R.id.tv_jz_addr);
		hori_progressBar = (ProgressBar) getView(view, R.id.frag_vaccine_pb);

		mListView = (ListView) getView(view, R.id.frag_vaccinetable_lv);
		mListView.setOnItemClickListener(this);
		pd = UIUtils.getProgressDialog(mContext, "");
		setListener();

		if (checkUserInfo()) {
			initBabyInfo();
		}
	}

	/** 判断有没有完善资料 */
	private boolean checkUserInfo() {
		JSONObject info = SPCfgs.getUserInfo();
		boolean retv = true;
		if (info.length() <= 0) {
			Intent intent = new Intent(mContext, CommonActivity.class);
			intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.MyInfoFragment_);
			startActivityForResult(intent, REQ_CODE_USER_INFO);
			retv = false;
		}
		return retv;
	}

	// With no current baby (ID 0 or below), it asks the server for the baby list and carries on in
	// listChange. Otherwise it fills the header from the stored baby info.
	public void initBabyInfo() {
		// 判断有没有新建过宝宝
		int babyid = SPCfgs.getCurBabyID();
		if (babyid <= 0) {
			getBabyListFromServer();
		} else {
			JSONObject info = SPCfgs.getBabyInfo(babyid);
			tv_nickname.setText(info.optString("alias"));
			tv_yearold.setText(YearoldUtil.getYearoldFromBirthday(info
					.optString("birthday")));

			int stageid = SPCfgs.getCurStageID(babyid);
			// A negative stage ID means no growth record yet, so placeholder text is shown in
			// place of height and weight.
			if (stageid >= 0) {
				Logger.i(TAG, "stageid=" + stageid + "  babyid=" + babyid);
				JSONObject czrec = SPCfgs.getGroupUpRec(babyid, stageid);
				tv_height.setText(czrec.optString("height") + "cm");
				tv_weight.setText(czrec.optString("weight") + "kg");
			} else {
				tv_height.setText("待添加");
				tv_weight.setText("待添加");
			}
			delayLoadPhoto();
		}
	}

	private void getBabyListFromServer() {
		bbinfoGetter = new BbinfoGetter(mContext, this);
		bbinfoGetter.getFromServer(0);
	}

	// Callback for the baby list. If the list is null or empty, the user is sent to add a baby.
	// Entries whose ID is 0 or below are skipped.
	@Override
	public void listChange(ArrayList<JSONObject> dataList) {
		if (dataList == null || dataList.isEmpty()) {
			addBaby();
			return;
		}
		int num = 0;
		String all_baby_ids = "";
		for (JSONObject info : dataList) {
			int babyid = info.optInt("id");
			if (babyid > 0) {
				// IDs are joined with a trailing comma. For example, IDs 7 and 9 give "7,9,".
				all_baby_ids += babyid + ",";
				SPCfgs.setBabyInfo(babyid, info);
				// Only the first valid baby becomes current and has its info and vaccine data
				// loaded. The rest are only stored.
				if (num == 0) {
					SPCfgs.setCurBabyID(babyid);
					initBabyInfo();
					initData();
				}
				num++;
			}
		}
		if (!all_baby_ids.isEmpty()) {
			SPCfgs.setAllBabyIDS(all_baby_ids);
		}
	}

	private void addBaby() {
		Intent intent = new Intent(mContext, CommonActivity.class);
		intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.BbInfoSettingFragment_);
		// A baby ID of -1 tells the settings screen to create a new baby rather than edit one.
		intent.putExtra("babyid", -1);
		startActivityForResult(intent, REQ_CODE_ADD_BABY);
	}

	/** 延迟加载头像 */
	private void delayLoadPhoto() {
		int babyid = SPCfgs.getCurBabyID();
		String picFilePath = SPCfgs.getBabyPhoto(babyid);
		// Only shows a photo file that exists, so the header keeps its current image when the file
		// is missing.
		if (FileUtil.exists(picFilePath)) {
			BitmapUtils.showRoundImage(iv_header, picFilePath);
		}
	}

	private void setListener() {
		iv_header.setOnClickListener(this);
		iv_right_arrow.setOnClickListener(this);
		iv_yimiaobiao.setOnClickListener(this);
		iv_xinxiye.setOnClickListener(this);
		tv_height.setOnClickListener(this);
		tv_weight.setOnClickListener(this);
		getView(view, R.id.tv_jz_addr_tips).setOnClickListener(this);
		tv_jz_addr.setOnClickListener(this);
	}

	/** 第1次访问网络 */
	protected void initData() {
		loadData(true);
	}

	public void refreshData() {
		loadData(true);
	}

	// Cached data is drawn first so the list shows at once. The network reply, if there is one,
	// redraws it later.
	private void loadData(boolean fromWeb) {
		loadFromCache();
		if (fromWeb) {
			sendRequestToServer();
		}
		// This runs before the async reply arrives, so the bar shows the countdown computed from
		// the cache. With 12 days left it shows 12 out of 100.
		groupUpProgress();
	}

	private void groupUpProgress() {
		hori_progressBar.setMax(100);
		hori_progressBar.setProgress(djsDayNum);
	}

	/** 先从缓存加载数据 */
	private void loadFromCache() {
		Logger.d(TAG, "Load from cache.");
		// Any parse failure is swallowed here. procResult is never reached, so the current list
		// stays as it was.
		try {
			String jsonString = SPVacPlanList.loadCacheFile(mContext);
			if (!TextUtils.isEmpty(jsonString)) {
				VaccineEntity mVaccineEntity = GsonUtils.json2bean(jsonString,
						VaccineEntity.class);
				procResult(mVaccineEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 调用网络接口 */
	private void sendRequestToServer() {
		// With no network, only a toast is shown and the cached list stays on screen. The progress
		// dialog is never opened in that case.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showT(R.string.common_network);
			return;
		}
		pd.show();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("babyid", SPCfgs.getCurBabyID());
		data.put("phonenum", SPCfgs.getUserPhone());
		String url = ConstantValue.BaseBabyURL + "VacApi.aspx";
		TaskEngine.getInstance().submit(new AsyncVaccineInfoTask(url, data));
	}

	// The background step only stores the raw reply text. Parsing and display happen in
	// runInUIThread, which also closes the dialog opened by sendRequestToServer.
	private class AsyncVaccineInfoTask extends UITask {
		private String result;
		private final String mUrl;
		private final HashMap<String, Object> data;

		public AsyncVaccineInfoTask(String url, HashMap<String, Object> data) {
			this.mUrl = url;
			this.data = data;
		}

		@Override
		public void runInBackground() {
			NetUtils.loadData(REQ_TYPE, mUrl, data, new NetCallBack() {

				@Override
				public void onSuccess(HttpResponse response) {
					try {
						// result is assigned only on success. After a failure it stays null.
						result = EntityUtils.toString(response.getEntity());
						Logger.i(TAG, "AsyncVaccineInfoTask:" + result);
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
			pd.dismiss();
			VaccineEntity mVaccineEntity = GsonUtils.json2bean(result,
					VaccineEntity.class);
			if (mVaccineEntity == null) {
				CommonUtils.showT(R.string.common_nullorerror);
				return;
			}
			// Only a result code of 1 is displayed and saved as the new cache, so a server error
			// message never overwrites good cached data.
			if (mVaccineEntity.getResult() == 1) { // 请求成功

				procResult(mVaccineEntity); // 显示列表
				SPVacPlanList.saveToCacheFile(mContext, result);
			} else {
				CommonUtils.showT(mVaccineEntity.getMessage());
			}
		}
	}

	// Keeps only vaccines with status 0 whose due date is today or later, in server order, up to
	// NEAR_VACCINE entries.
	private void procResult(VaccineEntity mVaccineEntity) {
		if (mVaccineEntity == null) {
			return;
		}
		mVaccineList.clear();
		// Today at midnight is the cutoff, so a vaccine due earlier today still counts as
		// upcoming.
		String today = DateUtil.getTodayYMD() + " 00:00:00";
		Date today_date = DateUtil.parseDate(today);

		List<VaccineEntity.VaccineInfo> serverList = mVaccineEntity.getData();
		if (serverList != null && serverList.size() > 0) {
			int added = 0;
			for (int i = 0; i < serverList.size(); i++) {
				VaccineEntity.VaccineInfo info = serverList.get(i);
				if (info.getNstatus() == 0) {
					String sEtd = info.getEtddate();
					Date dEtd = DateUtil.parseDate(sEtd);
					// Past-due entries are skipped before the count is checked, so they never use
					// up one of the five slots.
					if (dEtd.before(today_date)) {
						continue;
					}
					// After five entries are added, the loop stops, even if more upcoming entries
					// follow.
					if (added >= NEAR_VACCINE) {
						break;
					}
					mVaccineList.add(info);
					added++;
				}
			}
		}

		showListView(); // 显示列表
	}

	private void showListView() {
		// The adapter is created once with mVaccineList. Later calls only notify it, which works
		// because the same list object was refilled.
		if (mListView.getAdapter() == null) {
			mVaccineTableAdapter = new VaccineTableAdapter(mContext,
					mVaccineList);
			mListView.setAdapter(mVaccineTableAdapter);
		} else {
			// 通知ListView显示数据发生变化
			mVaccineTableAdapter.notifyDataSetChanged();
		}
		// The header countdown, date and place come from the first kept entry. When the list is
		// empty, the previous values stay on screen.
		if (!mVaccineList.isEmpty()) {
			VaccineEntity.VaccineInfo vac = mVaccineList.get(0);
			String etddate = vac.getEtddate();
			Logger.i(TAG, etddate);
			Calendar cldEtd = DateUtil.parseYMD(etddate);
			djsDayNum = DateUtil.getDaysToETD(etddate);
			tv_daynum.setText(djsDayNum + "");
			String ymd = cldEtd.get(Calendar.YEAR) + "-"
					+ (cldEtd.get(Calendar.MONTH) + 1) + "-"
					+ cldEtd.get(Calendar.DAY_OF_MONTH);
			tv_jz_date.setText(ymd
					+ " "
					+ cldEtd.getDisplayName(Calendar.DAY_OF_WEEK,
							Calendar.SHORT, Locale.CHINA));

			// The hospital name from the server is passed through SPCfgs.getHospital before it is
			// shown.
			tv_jz_addr.setText(SPCfgs.getHospital(vac.getHospitalname()));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mVaccineList directly, which works because the adapter is backed by
		// that same list.
		VaccineEntity.VaccineInfo vaccineInfo = mVaccineList.get(position);

		String etddate = vaccineInfo.getEtddate();
		Calendar cldEtd = DateUtil.parseYMD(etddate);
		String weekStr = cldEtd.getDisplayName(Calendar.DAY_OF_WEEK,
				Calendar.SHORT, Locale.CHINA);

		Intent intent = new Intent(mContext, VaccineInfoActivity.class);
		intent.putExtra("vaccineInfo", vaccineInfo);
		intent.putExtra("vacname", vaccineInfo.getVacname());
		intent.putExtra("freestr", vaccineInfo.getFreestr());
		intent.putExtra("electStr", vaccineInfo.getElectStr());
		intent.putExtra("etdTime", etddate);
		intent.putExtra("weekStr", weekStr);
		// Numeric fields are turned into strings before they are put in the intent.
		intent.putExtra("nstatus", vaccineInfo.getNstatus() + "");
		intent.putExtra("numstr", vaccineInfo.getNumstr() + "");
		intent.putExtra("vacid", vaccineInfo.getVacid() + "");
		intent.putExtra("ntype", vaccineInfo.getNtype() + "");
		startActivityForResult(intent, REQ_CODE_VAC_INFO);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_img_header:
			showUpdateUserPic();
			break;

		case R.id.main_header_arrow:
			changeToNextBaby();
			break;

		// Tapping height, weight or the vaccine-table icon all open the growth record list.
		case R.id.fv_tv_height:
		case R.id.fv_iv_yimiaobiao:
		case R.id.fv_tv_weight:
			Intent intent = new Intent(mContext, CommonActivity.class);
			intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.GroupUpListRecordFragment_);
			startActivityForResult(intent, REQ_CODE_GROUP_RECORD);
			break;
		case R.id.fv_iv_xinxiye:
		case R.id.tv_daynum:
			intent = new Intent(mContext, CommonActivity.class);
			intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.MyVaccinePlanFragment_);
			startActivity(intent);
			break;
		case R.id.tv_jz_addr_tips:
		case R.id.tv_jz_addr:
			setJiezhongdian();
			break;
		default:
			break;
		}
	}

	// Only opens the settings screen when a baby exists (ID above 0). Otherwise the tap does
	// nothing.
	private void setJiezhongdian() {
		int babyid = SPCfgs.getCurBabyID();
		if (babyid > 0) {
			Intent intent = new Intent(mContext, CommonActivity.class);
			intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.BbInfoSettingFragment_);
			intent.putExtra("babyid", babyid);
			startActivityForResult(intent, REQ_CODE_SET_JZD);
		}
	}

	/** 切换到下一个宝宝 */
	private void changeToNextBaby() {
		int babyid = SPCfgs.getCurBabyID();
		int next = SPCfgs.getNextBabyID(babyid);
		// The next ID being 0 or the same as the current one means there is no other baby to
		// switch to, so a hint is shown instead.
		if (babyid != next && next != 0) {
			SPCfgs.setCurBabyID(next);
			babyid = SPCfgs.getCurBabyID();
			initBabyInfo();
			initData();
		} else {
			CommonUtils.showT("添加多个宝宝信息后，可以点击这里切换到下一个宝宝");
		}
	}

	/** 更改用户头像 */
	private void showUpdateUserPic() {
		int babyid = SPCfgs.getCurBabyID();
		if (babyid <= 0) {
			CommonUtils.showT("请先填写宝宝信息  babyid=" + babyid);
			return;
		}
		Intent intent = new Intent(mContext, SelectPicActivity.class);
		intent.putExtra("babyid", SPCfgs.getCurBabyID());
		// Asks the picker to return the chosen path so this fragment can upload it in
		// onActivityResult.
		intent.putExtra("returnAfterSelectPic", true); // 选择照片后，返回该Activity
		startActivityForResult(intent, REQ_CODE_SET_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i(TAG, "requestCode=" + requestCode + "  resultCode="
				+ resultCode);
		// Only a photo request with RESULT_OK starts an upload. The other request codes reload
		// whatever the result code was.
		if (requestCode == REQ_CODE_SET_PHOTO && resultCode == Activity.RESULT_OK) {
			int babyid = SPCfgs.getCurBabyID();
			String picFilePath = data.getStringExtra("picFilePath");
			Logger.i(TAG, picFilePath);
			PicUploader.getInstance().uploadPic(picFilePath, this, babyid);
		}
		if (requestCode == REQ_CODE_SET_JZD) {
			initBabyInfo();
			refreshData();
		}
		if (requestCode == REQ_CODE_ADD_BABY) {
			initBabyInfo();
			refreshData();
		}
		if (requestCode == REQ_CODE_VAC_INFO) {
			// Returning from vaccine details redraws from the cache only, with no network request.
			loadData(false);
		}
		if (requestCode == REQ_CODE_USER_INFO) {
			initBabyInfo();
		}
		if (requestCode == REQ_CODE_GROUP_RECORD) {
			initBabyInfo();
		}
	}

	@Override
	public void OnPicUploadResult(int rslt, String picFilePath) {
		if (rslt == 1) {
			int babyid = SPCfgs.getCurBabyID();
			SPCfgs.setBabyPhoto(babyid, picFilePath);
			BitmapUtils.showRoundImage(iv_header, picFilePath);
		}
	}

	@Override
	public void rsp(JSONObject info) {
		Logger.i(TAG, "rsp: " + info.toString());
		String hospitalname = info.optString("hospitalname");
		tv_jz_addr.setText(hospitalname);
	}
}
