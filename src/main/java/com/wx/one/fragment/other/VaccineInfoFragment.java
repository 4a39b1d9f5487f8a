/*
 * Shows one vaccine's details and lets the user change the vaccination date and place, then sends
 * the change to the vaccine API. The VaccineInfo comes in through the one-argument constructor;
 * initData copies its fields into the views, and onClick opens a date picker or a text dialog that
 * writes straight into tv_vaccine_time and tv_hospital. sendRequestToServer reads those edited
 * views back, adds the ids kept from the VaccineInfo, and submits AsyncRegisterTask. On a result
 * of 1, the full response body is written to the SPVacPlanList cache file that the plan list
 * screen loads, and the activity finishes with RESULT_OK.
 */
package com.wx.one.fragment.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseOtherFragment;
import com.wx.one.bean.VaccineEntity.VaccineInfo;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.ConstantValue;
import com.wx.one.util.DateSelectDialogUtil;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.SPCfgs;
import com.wx.one.util.SPVacPlanList;
import com.wx.one.util.SafeSubStr;
import com.wx.one.util.UIUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疫苗信息Fragment
 * 
 */
@SuppressLint("ValidFragment")
public class VaccineInfoFragment extends BaseOtherFragment implements
		OnClickListener {
	/** 网络请求参数 */
	private final String REQ_TYPE = "VacModify";
	/** 界面View */
	private View view;
	/** 返回按钮 */
	private ImageView title_back;
	/** 标题头控件定义 */
	private TextView title_name;
	/** 疫苗名称 */
	private TextView tv_vaccine_name;
	/** 疫苗类型 */
	private TextView tv_vaccine_type;
	/** 疫苗剂量 */
	private TextView tv_vaccine_jiliang;
	/** 是否自费 */
	private TextView tv_vaccine_free;
	/** 是否电子注册 */
	private TextView tv_vaccine_elect;
	// 星期暂时不使用
	/** 接种星期 */
	private TextView tv_week;
	/** 接种时间 */
	private TextView tv_vaccine_time;
	/** 接种地点 */
	private TextView tv_hospital;
	/** 确定按键 */
	private TextView tv_confirm;
	/** 进度框 */
	private ProgressDialog pd;
	/** 接种地点 */
	private RelativeLayout rl_hospital;
	/** 疫苗信息 */
	private VaccineInfo mVaccineInfo;

	/** 初始为空，无参构造，防止Fragment回收自动调用，导致空指针 */
	public VaccineInfoFragment() {
	}

	/**
	 * 有参构造 构造VaccineInfoFragment对象
	 * 
	 * @param vaccineInfo
	 *            疫苗信息
	 */
	public VaccineInfoFragment(VaccineInfo vaccineInfo) {
		// The vaccine is held only in this field, so the no-argument constructor leaves it null.
		mVaccineInfo = vaccineInfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.viewf_vaccineinfo, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initView() {
		tv_vaccine_name = (TextView) getView(view, R.id.tv_vaccine_name);
		tv_vaccine_type = (TextView) getView(view, R.id.tv_vaccine_type);
		tv_vaccine_jiliang = (TextView) getView(view, R.id.tv_vaccine_jiliang);
		tv_vaccine_free = (TextView) getView(view, R.id.tv_vaccine_free);
		tv_vaccine_elect = (TextView) getView(view, R.id.tv_vaccine_elect);
		tv_vaccine_time = (TextView) getView(view, R.id.tv_vaccine_time);
		tv_week = (TextView) getView(view, R.id.vaccine_info_tv_week);
		tv_hospital = (TextView) getView(view, R.id.vaccine_info_tv_hospital);
		tv_confirm = (TextView) getView(view, R.id.tv_confirm);
		rl_hospital = (RelativeLayout) getView(view,
				R.id.vaccine_info_rl_hospital);
		// The dialog has empty text and is dismissed when the network check fails or when the task
		// reaches runInUIThread.
		pd = UIUtils.getProgressDialog(mContext, "");
		initTitle();
		setListener();
	}

	@Override
	protected void initData() {
		// With no vaccine, the views keep their layout defaults and only an error is logged.
		if (mVaccineInfo == null) {
			Logger.e(TAG, "not found vaccine info");
		} else {
			tv_vaccine_name.setText(mVaccineInfo.getVacname());
			// An ntype of 1 shows the first-class label; every other value, including 0, shows the
			// second-class label.
			tv_vaccine_type
					.setText(mVaccineInfo.getNtype() == 1 ? "一类疫苗" : "二类疫苗");
			tv_vaccine_jiliang.setText(mVaccineInfo.getNumstr());
			tv_vaccine_free.setText(mVaccineInfo.getFreestr());
			tv_vaccine_elect.setText(mVaccineInfo.getElectStr());
			// The due date is cut to its first ten characters before display, and that same text
			// is later sent back as actdate.
			String etd = SafeSubStr.substr(mVaccineInfo.getEtddate(), 0, 10);
			tv_vaccine_time.setText(etd);
			// 星期暂时不填充
			tv_week.setText("");
			// The hospital name goes through SPCfgs.getHospital before display;
			// sendRequestToServer later sends whatever the view then shows.
			tv_hospital.setText(SPCfgs.getHospital(mVaccineInfo
					.getHospitalname()));
		}
	}

	private void setListener() {
		title_back.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		tv_vaccine_time.setOnClickListener(this);
		rl_hospital.setOnClickListener(this);
	}

	/**
	 * 标题头初始化
	 */
	private void initTitle() {
		title_back = (ImageView) getView(view, R.id.title_back);
		title_name = (TextView) getView(view, R.id.title_name);
		title_name.setText(R.string.yimiaoxinxi_text3);
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			mContext.finish();

			mContext.overridePendingTransition(R.anim.tran_pre_in,
					R.anim.tran_pre_out);
			break;
		case R.id.tv_confirm:
			sendRequestToServer();
			break;
		case R.id.tv_vaccine_time:
			// The picker writes the chosen date into tv_vaccine_time, so the request reads the new
			// value from that view.
			DateSelectDialogUtil dateTimePicKDialog = new DateSelectDialogUtil(
					mContext, "1990年10月1日");
			dateTimePicKDialog.dateTimePicKDialog(tv_vaccine_time);
			break;
		case R.id.vaccine_info_rl_hospital:
			// The dialog starts from the current hospital text and writes the edit back into
			// tv_hospital.
			UIUtils.showWriteDiaog(mContext, "地址", tv_hospital.getText() + "",
					tv_hospital, -1);
			break;
		}
	}

	/** 向服务器提交疫苗信息修改 */
	private void sendRequestToServer() {
		// With no network nothing is sent and the screen stays as it is.
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			CommonUtils.showT(R.string.common_network);
			pd.dismiss();
		} else {
			// 开启请求线程
			HashMap<String, Object> data = new HashMap<String, Object>();
			// actdate and hospitalname come from the views, so they hold the user's edits; the ids
			// and num come unchanged from mVaccineInfo.
			data.put("actdate", tv_vaccine_time.getText().toString());
			data.put("babyid", mVaccineInfo.getBabyid());
			data.put("hospitalid", mVaccineInfo.getHospitalid());
			data.put("hospitalname", tv_hospital.getText().toString());
			data.put("num", mVaccineInfo.getNum());
			data.put("phonenum", mVaccineInfo.getPhonenum());
			data.put("vacid", mVaccineInfo.getVacid());

			String url = ConstantValue.BaseBabyURL + "VacApi.aspx";
			// The request runs on TaskEngine, and all handling of the answer happens in
			// runInUIThread.
			TaskEngine.getInstance().submit(new AsyncRegisterTask(url, data));
		}
	}

	/** 异步疫苗信息修改请求任务类 */
	private class AsyncRegisterTask extends UITask {
		private final String mUrl;
		private final HashMap<String, Object> data;
		private String result;

		public AsyncRegisterTask(String url, HashMap<String, Object> data) {
			this.mUrl = url;
			this.data = data;
		}

		@Override
		public void runInBackground() {
			// Unlike the password request, this call uses the overload without the boolean
			// argument.
			NetUtils.loadData(REQ_TYPE, mUrl, data, new NetCallBack() {
				@Override
				public void onSuccess(HttpResponse response) {
					try {
						result = EntityUtils.toString(response.getEntity());
						Logger.i(TAG, "vaccineInfoResult:" + result);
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
			// Dismissed before parsing, so the dialog closes on success and on failure alike.
			pd.dismiss();
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optInt gives 0 when "Result" is missing or not a number, and that case takes
					// the failure branch.
					int re = jsonObject.optInt("Result");
					if (re == 1) {
						// 成功后把数据存到本地缓存文件
						SPVacPlanList.saveToCacheFile(mContext, result);
						// The whole response body replaces the cached plan list, so the plan list
						// screen shows the server's updated plan the next time it loads.
						CommonUtils.showT(R.string.yimiaoxinxi_text5);
						// 返回
						mContext.setResult(Activity.RESULT_OK);
						// RESULT_OK is set before finishing, so the calling activity can tell that
						// a change was saved.
						mContext.finish();
					} else {
						// getString throws when "Message" is missing; the exception is caught
						// below, so no toast appears and the screen stays open.
						String msg = jsonObject.getString("Message");
						CommonUtils.showT(msg);
					}
				} catch (JSONException e) {
					// Invalid JSON or a missing message is only printed.
					e.printStackTrace();
				}
			}
		}
	}
}
