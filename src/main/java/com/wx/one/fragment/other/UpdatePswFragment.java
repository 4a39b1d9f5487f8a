/*
 * Handles the change-password screen: it collects the current password and the new one entered
 * twice, checks them locally, and sends MD5 hashes of the old and new passwords to the user API.
 * sendDataToServer does the validation and submits an AsyncUpdatePswTask to TaskEngine. The task
 * stores the raw response in its result field during runInBackground, and runInUIThread parses it
 * into a CommonBean. On success, the locally saved password hash is replaced and the activity
 * finishes. The newPsw field carries the new password from the click handler to the task's success
 * branch.
 */
package com.wx.one.fragment.other;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseOtherFragment;
import com.wx.one.bean.CommonBean;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.ConstantValue;
import com.wx.one.util.GsonUtils;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.SPUtils;
import com.wx.one.util.UIUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 密码更换(修改)Fragment
 * 
 */
public class UpdatePswFragment extends BaseOtherFragment implements
		OnClickListener {
	/**
	 * Request type passed to NetUtils.loadData together with the URL.
	 */
	public static final String REQ_TYPE = "ModiUserPWD";
	/** 界面View */
	private View view;
	/** 返回按钮 */
	private ImageView title_back;
	/** 标题头控件定义 */
	private TextView title_name;
	/** Title 右边有消息提示控件 */
	private TextView title_right_tv;
	/** Title 右边有消息提示控件 */
	private ImageView title_right_iv;
	/** 当前密码 */
	private TextView et_currentpsw;
	/** 最新密码 */
	private TextView et_newpsw;
	/** 确认最新密码 */
	private TextView et_renewpsw;
	/** 确定 */
	private TextView tv_confirm;
	/** 新密码 */
	private String newPsw;
	/** 进度对话框 */
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.viewf_update_psw, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initView() {
		et_currentpsw = (TextView) getView(view, R.id.reset_et_currentpsw);
		et_newpsw = (TextView) getView(view, R.id.update_et_newpsw);
		et_renewpsw = (TextView) getView(view, R.id.update_et_renewpsw);
		tv_confirm = (TextView) getView(view, R.id.tv_confirm);
		// The progress dialog is built once here, then shown before each request and dismissed
		// when the task reaches runInUIThread.
		pd = UIUtils.getProgressDialog(mContext, mContext.getResources()
				.getString(R.string.update_psw_text12));
		// 初始化标题栏
		initTitle();
		setListener();
	}

	private void setListener() {
		title_back.setOnClickListener(this);
		title_right_iv.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	/**
	 * 标题头初始化
	 */
	private void initTitle() {
		title_back = (ImageView) getView(view, R.id.title_back);
		title_name = (TextView) getView(view, R.id.title_name);
		title_right_tv = (TextView) getView(view, R.id.title_right_tv);
		title_right_iv = (ImageView) getView(view, R.id.title_right_iv);

		title_name.setText(R.string.update_psw_text8);
		title_right_tv.setText(R.string.update_psw_text9);
		title_right_tv.setVisibility(View.VISIBLE);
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
		case R.id.title_right_iv:
			CommonUtils.showT("right");
			break;
		case R.id.tv_confirm:
			sendDataToServer();
			break;
		}
	}

	/**
	 * 发送新数据到服务器
	 */
	private void sendDataToServer() {
		// Appending an empty string turns each CharSequence into a String, so the length and
		// equals checks below work on plain text.
		final String currentPsw = et_currentpsw.getText() + "";
		newPsw = et_newpsw.getText() + "";
		final String reNewPsw = et_renewpsw.getText() + "";
		// All three fields need at least 6 characters; for example "abc12" is rejected and
		// "abc123" passes.
		if (newPsw.length() < 6 || currentPsw.length() < 6
				|| reNewPsw.length() < 6) {
			CommonUtils.showT(R.string.update_psw_text10);
		} else if (!newPsw.equals(reNewPsw)) {
			CommonUtils.showT(R.string.update_psw_text11);
		} else {
			// The confirmation field must match the new password exactly, and the network is
			// checked only after both local checks pass.
			if (!CommonUtils.isNetworkAvailable(mContext)) {
				CommonUtils.showT(R.string.common_network);
			} else {
				// The dialog stays up until runInUIThread dismisses it.
				pd.show();
				// 开启请求线程
				HashMap<String, Object> data = new HashMap<String, Object>();
				// The account is identified by the phone number saved in SPUtils, not by anything
				// typed on this screen.
				data.put("phonenum", SPUtils.getString("phonenum"));
				// Both passwords are sent only as MD5 hashes.
				data.put("oldpassword", CommonUtils.toMD5(currentPsw));
				data.put("newpassword", CommonUtils.toMD5(newPsw));
				String url = ConstantValue.BaseUserURL + "UserAPI.ASPX";
				TaskEngine.getInstance().submit(
						new AsyncUpdatePswTask(url, data));
			}
		}
	}

	/** 异步修改密码请求任务类 */
	private class AsyncUpdatePswTask extends UITask {
		/**
		 * The URL and form data are fixed when the task is built; result is filled only when the
		 * response body can be read.
		 */
		private final String mUrl;
		private final HashMap<String, Object> data;
		private String result;

		public AsyncUpdatePswTask(String url, HashMap<String, Object> data) {
			this.mUrl = url;
			this.data = data;
		}

		@Override
		public void runInBackground() {
			// The third argument is false here, while the vaccine request in this package calls
			// the overload without it.
			NetUtils.loadData(REQ_TYPE, mUrl, false, data, new NetCallBack() {
				@Override
				public void onSuccess(HttpResponse response) {
					try {
						// If reading the body throws, result stays null and runInUIThread only
						// closes the dialog.
						result = EntityUtils.toString(response.getEntity());
						Logger.i(TAG, "DoctorResult:" + result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String msg) {
					// Failure only shows the message; result stays null, so no success handling
					// follows.
					CommonUtils.showT(msg);
				}
			});
		}

		@Override
		public void runInUIThread() {
			// Dismissed first, so the dialog closes whatever the outcome.
			pd.dismiss();

			// An empty or null response gives no message beyond what onFailure may have shown.
			if (!TextUtils.isEmpty(result)) {
				CommonBean commonBean = GsonUtils.json2bean(result,
						CommonBean.class);
				if (commonBean == null) {
					CommonUtils.showT("未获取到数据或解析出错");
					return;
				}
				// A result of 1 means the change was accepted; any other value shows the server's
				// message and keeps the screen open.
				if (commonBean.getResult() == 1) {
					CommonUtils.showT(R.string.update_psw_text13);
					// 更新本地存储的密码信息（与登录时一样存 MD5）
					SPUtils.saveString("pwd", CommonUtils.toMD5(newPsw));
					// The "pwd" value is stored as the MD5 of the field newPsw, so the stored
					// value matches the hash sent in the request.
					mContext.finish();
				} else {
					// The screen stays open, so the user can correct the input and try again.
					CommonUtils.showT(commonBean.getMessage());
				}
			}
		}
	}
}
