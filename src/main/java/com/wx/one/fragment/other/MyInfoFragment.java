/*
 * Displays and edits the user's profile. initView binds the views and initData shows the progress
 * dialog. loadData fills the page from SPUtils, then fetches user info; the reply is written back
 * to SPUtils and redisplayed by setInfo. The text dialogs, the sex dialog and the location dialog
 * only change the labels or region fields and set needSave. Tapping the title's right text builds
 * an edit request from the labels and region fields and sends it through AsyncSaveTask. On Result
 * 1 the request JSON is stored via SPCfgs, RESULT_OK is set and the activity finishes.
 */
package com.wx.one.fragment.other;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.base.HttpCache;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.base.BaseOtherFragment;
import com.wx.one.bean.UserInfoEntity;
import com.wx.one.data.RequestJson;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.ConstantValue;
import com.wx.one.util.GsonUtils;
import com.wx.one.util.LocSelectDialogUtil;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.SPCfgs;
import com.wx.one.util.SPUtils;
import com.wx.one.util.SexSelectDiaogUtil;
import com.wx.one.util.UIUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 个人信息编辑功能
 * 
 */
public class MyInfoFragment extends BaseOtherFragment implements View.OnClickListener, LocSelectDialogUtil.LocResult, SexSelectDiaogUtil.SexResult {

	/**
	 * Request type handed to NetUtils.loadData for the fetch.
	 */
	private final String REQ_TYPE = "GetUserInfo";

	private View view;
	private ImageView title_back;
	private TextView title_name;
	private TextView title_right_tv;
	private TextView tv_nickname, tv_sex, tv_city, tv_idnum, tv_phone;
	/**
	 * Holds the last edit request built; after a successful save, procSaveResultJsonString stores
	 * this same object, so it is set in saveMyInfoToServer before AsyncSaveTask is submitted.
	 */
	private JSONObject user_info;

	/**
	 * The region fields are loaded by setInfo from SPUtils and replaced by echo when the user
	 * picks a region; the save request reads them, not tv_city.
	 */
	private int provinceid = 0;
	private String provincename = "";
	private int cityid = 0;
	private String cityname = "";
	private int districtid = 0;
	private String districtname = "";
	/**
	 * Set by any confirmed edit and never cleared; the save is sent only when it is true.
	 */
	private boolean needSave = false;
	

	private ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.viewf_my_info, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initView() {
		//获取布局文件id
		tv_nickname = (TextView) getView(view, R.id.my_info_tv_nickname);
		tv_sex = (TextView) getView(view, R.id.my_info_tv_sex);
		tv_city = (TextView) getView(view, R.id.my_info_tv_city);
		tv_idnum = (TextView) getView(view, R.id.my_info_tv_idnum);
		tv_phone = (TextView) getView(view, R.id.my_info_tv_phone);
		// pd must exist here because initData calls pd.show() right after initView.
		pd = UIUtils.getProgressDialog(mContext, "");

		// setListener must follow initTitle, which binds title_back and title_right_tv.
		initTitle();
		setListener();
	}
	/**
	 * 设置监听
	 */
	private void setListener() {
		title_back.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		tv_nickname.setOnClickListener(this);
		tv_sex.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_idnum.setOnClickListener(this);
	}
	@Override
	protected void initData() {
		// 获取内容
		pd.show();
		loadData();

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		title_back = (ImageView) getView(view,R.id.title_back);
		title_name = (TextView) getView(view , R.id.title_name);
		title_right_tv = (TextView) getView(view,R.id.title_right_tv);

		title_name.setText(R.string.my_info_text99);
		title_right_tv.setText(R.string.my_info_text100);
		title_right_tv.setVisibility(View.VISIBLE);
	}
	/**
	 * 先显示本地保存的信息，再到服务器获取
	 */
	private void loadData() {
		// Stored values appear immediately; the server reply overwrites them later through
		// setInfo.
		setInfo(); //更新信息
		sendRequestToServer();
	}

	/**
	 * 用用户信息填充页面
	 */
	private void setInfo() {
		
		//显示界面。
		provinceid = SPUtils.getInt("provinceid",0);
		cityid = SPUtils.getInt("cityid",0);
		districtid = SPUtils.getInt("districtid",0);
		provincename = SPUtils.getString("provincename");
		cityname = SPUtils.getString("cityname");
		districtname = SPUtils.getString("districtname");
		
		JSONObject info = SPCfgs.getLocation();
		// Each empty stored name falls back to the SPCfgs location field separately; for example,
		// with no saved city name the located city is shown.
		if(TextUtils.isEmpty(provincename)){
			provincename = info.optString("province");
		}
		if(TextUtils.isEmpty(cityname)){
			cityname = info.optString("city");
		}
		if(TextUtils.isEmpty(districtname)){
			districtname = info.optString("district");
		}
		tv_city.setText(provincename + " - " + cityname + " - " + districtname);
		
		tv_nickname.setText(SPUtils.getString("name"));
		tv_sex.setText(SPUtils.getString("sex"));
		tv_idnum.setText(SPUtils.getString("idnum"));
		tv_phone.setText(SPUtils.getString("phonenum"));
		
	}
	/**
	 * 获取用户信息
	 */
	private void sendRequestToServer() {		
		//首先判断网络
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			CommonUtils.showT(R.string.common_network);
			// Dismissed here because initData showed the dialog before this check.
			pd.dismiss();
		} else {	
			String url = ConstantValue.BaseUserURL + "UserInfoApi.aspx";
			TaskEngine.getInstance().submit(new AsyncGetUserInfoTask(url));
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_back:
			mContext.finish();
			// Closes without sending any edits.
			mContext.overridePendingTransition(R.anim.tran_pre_in,R.anim.tran_pre_out);
			break;
		case R.id.title_right_tv:
			saveIfNeedThenFinish();
			break;
		case R.id.my_info_tv_nickname:
			// The same edit dialog writes the confirmed text back into the label that was tapped.
			showEditDiaog("修改昵称", tv_nickname);
			break;

		case R.id.my_info_tv_sex:
			SexSelectDiaogUtil dlg = new SexSelectDiaogUtil(mContext,this);
			dlg.showSexSelectDiaog("修改性别", tv_sex);
			break;

		case R.id.my_info_tv_city:
			LocSelectDialogUtil dialog = new LocSelectDialogUtil(mContext,this);
			// This fragment is the LocResult listener, so the chosen region arrives through echo.
			dialog.show(tv_city);
			break;

		case R.id.my_info_tv_idnum:
			showEditDiaog("修改身份证号码", tv_idnum);
			break;

		}

	}
	/**
	 * 前拿定位的地区信息
	 */
	@Override
	public void echo(JSONObject info) {
		Logger.i(TAG, "echo: " + info.toString());
		
		// Missing ids become 0, and missing names become empty strings via optString.
		provinceid = info.optInt("provinceid",0);
		cityid = info.optInt("cityid",0);
		districtid = info.optInt("districtid",0);
		provincename = info.optString("provincename");
		cityname = info.optString("cityname");
		districtname = info.optString("districtname");
		
		needSave = true;
		
	}
	@Override
	public void sexSelectResponse(JSONObject info) {
		// Only flags a change; the sex sent on save is read from tv_sex.
		needSave = true;
	}
	/**
	 * 展示修改昵称、身份证号的对话框
	 */
	private void showEditDiaog(String dialogTitle, final TextView rsltTarget) {

		// The current text is prefilled and fully selected so that typing replaces it.
		String text = rsltTarget.getText().toString();

		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		// Only the two buttons close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		View dialogView = View.inflate(mContext, R.layout.view_wirte_dialog, null);
		TextView tv_title = (TextView) getView(dialogView, R.id.dialog_title);
		final EditText et_text = (EditText) getView(dialogView, R.id.et_text);
		Button bt_cancel = (Button) getView(dialogView, R.id.btn_cancel);
		Button bt_ok = (Button) getView(dialogView, R.id.btn_ok);
		if (!TextUtils.isEmpty(text)) {
			et_text.setText(text);
			et_text.setSelection(0, text.length());
		}

		tv_title.setText(dialogTitle);

		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nickname = et_text.getText().toString();
				// Empty input is rejected and the dialog stays open; whitespace-only input passes,
				// since isEmpty checks only length.
				if (TextUtils.isEmpty(nickname)) {
					CommonUtils.showT("不能为空");
				} else {
					rsltTarget.setText(nickname);
					needSave = true;
					dialog.dismiss();
				}
			}
		});

		dialog.setContentView(dialogView);
		dialog.show();
	}
	
	/**
	 * 看看有没有改变数据，再做决定是否存储到服务器
	 */
	private void saveIfNeedThenFinish() {

		if (needSave) {
			//存到服务器
			saveMyInfoToServer();
		}
	}

	/**
	 * 把修改过的用户数据更新到服务器
	 */
	private void saveMyInfoToServer() {

		// 首先判断网络
		if (!CommonUtils.isNetworkAvailable(mContext)) {

			CommonUtils.showT(R.string.common_network);
		} else {

			//更新服务器数据
			String alias = tv_nickname.getText().toString(); //昵称
			String sex = tv_sex.getText().toString(); //性别
			String birthday = null; //出生年月：页面上没有这项，null 不放进请求，服务器保留原值
			String idnum = tv_idnum.getText().toString(); //身份证号码

			String url;
			
			RequestJson reqJsonBuilder = new RequestJson();
			// The nickname fills the first two arguments; the region values come from the fields.
			user_info = reqJsonBuilder.buildEditUserInfoReq(alias, alias, sex, idnum, birthday, provinceid, provincename, cityid, cityname);
			
			// The save URL comes from HttpCache, unlike the fetch URL built from ConstantValue.
			url = HttpCache.getUrl(HttpCache.APITYPE.UserInfoApi);		
			TaskEngine.getInstance().submit(new AsyncSaveTask(url, user_info.toString()));
		}
	}

	/**
	 * 解析服务器返回的Json数据
	 * @param jsonString
	 */
	private void procSaveResultJsonString(String jsonString) {
		// A null result means the text is not a JSON object.
		JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
		if (jobj == null) {
			Logger.i(TAG, "json格式错误");
			CommonUtils.showT("服务器返回数据格式错误1");
			return;
		}

		final int UPDATE_OK = 1;
		if (jobj.optInt("Result") == UPDATE_OK) {
			//更新信息到sp
			CommonUtils.showT("保存成功");
			// Stores the request that was sent, not the server's reply.
			SPCfgs.setUserInfo(user_info);
			mContext.setResult(Activity.RESULT_OK);
			mContext.finish();
		} else {
			CommonUtils.showT(jobj.optString("Message"));
		}
	}
	
	private class AsyncGetUserInfoTask extends UITask {

		private final String mUrl;
		private String result;
		
		public AsyncGetUserInfoTask( String url) {
			
			mUrl = url;
		}

		@Override
		public void runInBackground() {

			NetUtils.loadData(REQ_TYPE, mUrl, new NetCallBack() {


				@Override
				public void onSuccess(HttpResponse response) {
						
					try {
						result = EntityUtils.toString(response.getEntity());
						
						Logger.i(TAG, "UserInfoResult:" + result);
						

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
			if (!TextUtils.isEmpty(result)) {

				// A null result covers both an empty body and a parse failure.
				UserInfoEntity mUserInfoEntity = GsonUtils.json2bean(result, UserInfoEntity.class);
				if (mUserInfoEntity == null) {
					CommonUtils.showT("未获取到数据或解析出错");
					return;
				}

				if (mUserInfoEntity.getResult() == 1) {
					List<UserInfoEntity.UserInfo> data = mUserInfoEntity.getData();
					// Only the first entry is used; an empty list leaves the page showing stored
					// values.
					if (data != null && data.size() > 0) {						
						
						UserInfoEntity.UserInfo userInfo = data.get(0);
					
						//更新用户信息到sp
						SPUtils.saveString("name", userInfo.getName());
						SPUtils.saveString("sex", userInfo.getSex());
						SPUtils.saveString("idnum", userInfo.getIdnum());
						// Concatenating with "" stores the phone number as a string whatever its
						// type.
						SPUtils.saveString("phonenum", userInfo.getPhonenum()+"");
					
						SPUtils.saveInt("provinceid", userInfo.getProvinceid());
						SPUtils.saveInt("cityid", userInfo.getCityid());
						SPUtils.saveString("provincename", userInfo.getProvincename());
						SPUtils.saveString("cityname", userInfo.getCityname());
						
						
						// District keys are not written here, so setInfo keeps the earlier stored
						// values or the location fallback for them.
						setInfo(); //界面信息显示
					}
				} else {
					CommonUtils.showT(mUserInfoEntity.getMessage());
				}
			}
		}

	}

	/**
	 * 保存更新用户信息到服务器同步
	 */
	private class AsyncSaveTask extends UITask {

		private final String mUrl;
		/**
		 * Stays null if the request or body read fails, and then runInUIThread does nothing.
		 */
		private String result;
		private final String jsonParams;
		
		public AsyncSaveTask( String url, String jsonParams) {
			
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
			
			// No progress dialog is shown or dismissed for the save.
			if (!TextUtils.isEmpty(result)) {
				procSaveResultJsonString(result);
			}
		}

	}

}
