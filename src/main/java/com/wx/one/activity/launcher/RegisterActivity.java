/*
 * Registers an account in two steps. First an SMS check code is requested through SMGetter, whose
 * outcome reaches httpResp; then the phone number, MD5 password and check code are submitted as a
 * "RegUser" request. Asking for a code disables its button behind the same countdown used for
 * password retrieval: scheduled executor, static handler, myself.expireReGetCheckCode. On a result
 * of 1 the credentials are saved and a baby-info settings screen opens, then both this screen and
 * the login screen are finished.
 */
package com.wx.one.activity.launcher;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.activity.CommonActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.CommonBean;
import com.wx.one.data.IResponse;
import com.wx.one.data.SMGetter;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
			IResponse
{

	private EditText et_username;
	private EditText et_password;
	private EditText et_yzm;

	private ImageView title_back;
	private TextView title_name;

	private TextView tv_register;
	private TextView tv_getyzm;
	
	private ProgressDialog pd;
	private CheckBox cb;
	
	private ImageView iv_del;
	
	/**
	 * Same eleven-digit pattern as PswdRetrieveActivity: a 1, one of 3 to 8, and nine more digits,
	 * with the whole text required to match.
	 */
	private final String PHONE_REG = "1[345678]\\d{9}";
	
	/**
	 * Request type passed to NetUtils.loadData with the URL and form map.
	 */
	private final String REQ_TYPE = "RegUser";
	
	/**
	 * username, pswdMd5str and checkcode are filled during validation and read by
	 * sendRequestToServer and regSuccess. They hold values from the latest regUser call, even a
	 * call that failed a later check.
	 */
	private String username;
	private String pswdMd5str;
	private String checkcode;
	
	private SMGetter smGetter;
	
	/**
	 * Set in onCreate; the static handler reaches the activity only through this field.
	 */
	private static RegisterActivity myself;
	private static Handler handlerChange = new Handler() {
	  @Override
	  public void handleMessage(Message msg) {
		myself.expireReGetCheckCode();
	  }
	};
	
	
	private ScheduledExecutorService executor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initView();
		
		myself = this;
	}

	private void initView()
	{
		initTitle();

		et_username = (EditText) findViewById(R.id.register_et_phone);
		et_password = (EditText) findViewById(R.id.register_et_pwd);
		et_yzm = (EditText) findViewById(R.id.register_et_yzm);

		tv_register = (TextView) findViewById(R.id.register_tv_register);
		tv_getyzm = (TextView) findViewById(R.id.register_tv_getyzm);

		cb = (CheckBox) findViewById(R.id.register_cb);
		iv_del = (ImageView) findViewById(R.id.register_iv_del);
		
		Intent intent = getIntent();
        et_username.setText(intent.getStringExtra("phonenum"));
		
		pd = UIUtils.getProgressDialog(this, "正在提交，请稍后");
		setListener();
	}


	private void setListener()
	{
		title_back.setOnClickListener(this);
		iv_del.setOnClickListener(this);

		tv_register.setOnClickListener(this);
		tv_getyzm.setOnClickListener(this);
	}

	protected void initTitle()
	{
		title_back = (ImageView) findViewById(R.id.title_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(R.string.register_text5);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.register_iv_del:
				et_username.setText("");
				break;
			
			case R.id.register_tv_getyzm:
				getCheckCode();
			    break;

			case R.id.register_tv_register:
			    regUser();
				break;

			case R.id.title_back:
				finish();
				overridePendingTransition(R.anim.tran_pre_in,
						R.anim.tran_pre_out);
				break;
			default:
				break;
		}
	}
	
	private void getCheckCode(){
		if (checkPhonenum()) {
			  // A new SMGetter is made for every request, with this activity given for both
			  // constructor arguments.
			  smGetter = new SMGetter(this, this); 
			  smGetter.getFromServer(username);
			  
            // Disabled at once and re-enabled either by httpResp on a non-1 result or by the
            // countdown reaching zero.
            tv_getyzm.setEnabled(false);
            // 停止上一次的倒计时，避免多个计时器同时运行
            if (executor != null) {
                executor.shutdown();
            }
            executor = Executors.newSingleThreadScheduledExecutor();
            // 时间间隔1秒,用于刷新time显示
            executor.scheduleAtFixedRate(new QueryMsgTask(), 1, 1, TimeUnit.SECONDS);
        }
	}
	
	/**
	 * Starts at 0 and is raised to 60 only by httpResp. A tick that runs before the reply arrives
	 * finds 0 and re-enables the button.
	 */
	private int expireSeconds = 0;
	private void expireReGetCheckCode(){
	  // At 60 the label reads "60秒后重发" and the field becomes 59. The call that shows 1 also
	  // restores register_text14 and enables the button. Later ticks go negative and repeat that
	  // restore.
	  tv_getyzm.setText((expireSeconds--)+"秒后重发");
	  if(expireSeconds<=0){
		  tv_getyzm.setText(R.string.register_text14);
		  tv_getyzm.setEnabled(true);
	  }
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks once the screen is destroyed.
		if (executor != null) {
			executor.shutdown();
		}
	}

	private boolean checkPhonenum(){
		boolean ret = false;
		// Also stores the trimmed-free raw text in username, which the later request and
		// regSuccess use.
		username = et_username.getText() + "";
		if(TextUtils.isEmpty(username)){
			CommonUtils.showT(R.string.register_text9);
		}else if(!username.matches(PHONE_REG)){
			CommonUtils.showT(R.string.register_text10);
		}else{
			ret = true;
		}
		return ret;
	}
	
	private void regUser()
	{
		username = et_username.getText() + "";
		String password = et_password.getText() + "";
		checkcode = et_yzm.getText() + "";

		if (checkPhonenum()) {
			// Checks run in order: phone pattern, password of at least six characters, check code
			// not empty, agreement checkbox ticked; the first failure shows its message and stops.
			if(password.length() < 6){
				CommonUtils.showT(R.string.register_text11);
			}else{
			    // The hash is computed before the check-code and checkbox tests, so pswdMd5str
			    // changes even when those tests then fail.
			    pswdMd5str = CommonUtils.toMD5(password);
                if (TextUtils.isEmpty(checkcode)) {
					CommonUtils.showT(R.string.register_text15);
				} else if (!cb.isChecked()) {
					CommonUtils.showT(R.string.register_text12);
				} else {
					sendRequestToServer();
				}
			}
		}

	}
	
	private void sendRequestToServer() {
		if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
			CommonUtils.showT(R.string.common_network);
		} else {
			pd.show();
			// Two fixed entries, "alias" and "outerid", travel with the phone number, hashed
			// password and check code.
			HashMap<String, Object> data = new HashMap<String, Object> ();
			data.put("alias", "admin");
			data.put("outerid","-1");
			data.put("phonenum", username);
			data.put("password",pswdMd5str);
			data.put("checkcode", checkcode);
			
			String url = ConstantValue.BaseUserURL + "userAPI.ASPX";

			TaskEngine.getInstance().submit(new AsyncRegisterTask(url, data));
		}
	}

	private class AsyncRegisterTask extends UITask
	{

		/**
		 * Stays null when onFailure runs or the body cannot be read; runInUIThread then shows
		 * nothing.
		 */
		private String result;
		private final String mUrl;
		private final HashMap<String, Object> data;

		public AsyncRegisterTask(String url, HashMap<String, Object> data)
		{
			mUrl = url;
			this.data = data;
		}

		@Override
		public void runInBackground()
		{
			NetUtils.loadData(REQ_TYPE, mUrl, data,
					new NetCallBack()
					{

						@Override
						public void onSuccess(HttpResponse response)
						{
							try
							{
								result = EntityUtils.toString(response
										.getEntity());
								Logger.i(TAG, "registerResult:" + result);
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String msg)
						{
							CommonUtils.showT(msg);
						}

					});
		}

		@Override
		public void runInUIThread()
		{

			pd.dismiss();

			if (!TextUtils.isEmpty(result))
			{
				CommonBean commonBean = GsonUtils.json2bean(result,
						CommonBean.class);
				if (commonBean == null)
				{
					CommonUtils.showT(R.string.common_nullorerror);
				} else
				{
					// Only a result of exactly 1 counts as success; otherwise the server's message
					// is shown and the form stays open.
					if (commonBean.getResult() == 1)
					{
						regSuccess();
					} else
					{
						CommonUtils.showT(commonBean.getMessage());
					}
				}
			}

		}

	}
	
	private void regSuccess(){
		
		  CommonUtils.showT(R.string.register_text8);
		  SPUtils.saveString("phonenum", username);
		  // Stores the same MD5 value under "pwd" that LoginActivity stores when logging in.
		  SPUtils.saveString("pwd", pswdMd5str);
		  // The next screen is started before finishing, so it is already on the stack when this
		  // one closes.
		  addBaby();
		  finish();
		  // Closes the login screen through its static reference, so Back from the new screen does
		  // not return to it.
		  LoginActivity.loginActivity.finish();
	}
	
	private void addBaby() {
		Intent intent = new Intent(RegisterActivity.this, CommonActivity.class);
		// The fragment name, babyid -1 and returnToMainActivity true are extras that
		// CommonActivity reads.
		intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.BbInfoSettingFragment_);
		intent.putExtra("babyid", -1);
		intent.putExtra("returnToMainActivity", true);
		startActivity(intent);
	}
	

	/**
	 *  user prepared processor for the http return. 
	 *  
	 * */
	@Override
	public void httpResp(String type,JSONObject info) {
		// optInt returns 0 when "Result" is missing or not numeric, which takes the failure branch
		// and frees the button.
		int rslt = info.optInt("Result");
		if(rslt == 1){
			expireSeconds = 60;
		}else{
			expireSeconds = 0;
			tv_getyzm.setEnabled(true);
		}
	}
	
	/**
	 * 倒计时60秒，时间到后再次回到可用状态
	 * */
	class QueryMsgTask implements Runnable {
	  @Override
	  public void run() {
		// Runs on the executor thread and only posts to handlerChange, so the countdown step
		// itself happens in handleMessage.
		handlerChange.obtainMessage().sendToTarget();
	  }
	}
}
