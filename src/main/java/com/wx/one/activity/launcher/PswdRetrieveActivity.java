/*
 * Lets the user request a password reset for a phone number. The number must match an eleven-digit
 * pattern; a request body from RequestJson is then sent to the UserApi URL given by HttpCache, and
 * the button is disabled behind a countdown. A single-thread scheduled executor posts a message
 * each second to a static Handler. That handler reaches the current instance through the static
 * myself field and steps the countdown in expireReGetCheckCode. The response handler either sets
 * the count to 0 through reqFail, which re-enables the button at the next tick, or leaves it at
 * 60.
 */
package com.wx.one.activity.launcher;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.base.HttpCache;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.CommonBean;
import com.wx.one.data.RequestJson;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.GsonUtils;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.SPUtils;
import com.wx.one.util.UIUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PswdRetrieveActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText et_username;
	private ImageView title_back;
	private TextView title_name;
	private ImageView iv_del;
	
    private ProgressDialog pd;
	private TextView tv_btn_retrieve;
	
	private ScheduledExecutorService executor;
    
    /**
     * A 1, then one of 3 to 8, then nine digits. String.matches needs the whole text to match, so
     * "13812345678" passes while "12812345678" and "138123456789" fail.
     */
    private final String PHONE_REG = "1[345678]\\d{9}";  
	
    private String username;
    
    /**
     * Set in onCreate, after initView. The static handler can reach the activity only through this
     * field.
     */
    private static PswdRetrieveActivity myself;
    /**
     * Each message, whatever its content, causes exactly one countdown step.
     */
    private static Handler handlerChange = new Handler() {
  	  @Override
  	  public void handleMessage(Message msg) {
  		myself.expireReGetCheckCode();
  	  }
  	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pswd_retrieve);
        
        initView();
        
        myself = this;
    }

    private void initView() {
        
    	initTitle();
    	
        et_username = (EditText) findViewById(R.id.et_phone);
        tv_btn_retrieve = (TextView) findViewById(R.id.tv_btn_retrieve);
        iv_del = (ImageView) findViewById(R.id.iv_del);

        Intent intent = getIntent();
        // Pre-fills the number passed from the login screen. A missing extra gives null, which
        // TextView shows as empty text.
        et_username.setText(intent.getStringExtra("phonenum"));
        
        pd = UIUtils.getProgressDialog(this, "正在提交，请稍后");
        setListener();
    }
    
    private void setListener() {
    	title_back.setOnClickListener(this);
    	iv_del.setOnClickListener(this);
    	tv_btn_retrieve.setOnClickListener(this);
	}

	protected void initTitle(){
    	title_back = (ImageView) findViewById(R.id.title_back);
    	title_name = (TextView)findViewById(R.id.title_name);
    	// The title uses register_text16, the same text the button gets back when the countdown
    	// ends.
    	title_name.setText(R.string.register_text16);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_del:
                et_username.setText("");
                break;
            case R.id.tv_btn_retrieve:
                retrievePswd();
                break;
            case R.id.title_back:
            	finish();
            	overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
            	break;
            default:
                break;
        }
    }
    
    private boolean checkPhonenum(){
    	boolean ret = false;
    	// Also stores the text in username, which reqSuccess later saves.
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

    private void retrievePswd() {
        username = et_username.getText() + "";
        if (checkPhonenum()) {
            // The request is sent before the countdown starts. With no network, expireSeconds
            // keeps its old value; from the initial 0, the first tick shows "0秒后重发", drops the
            // count to -1 and at once restores the label and re-enables the button.
            sendRequestToServer(username);
            tv_btn_retrieve.setEnabled(false);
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
     * Seconds left before the button is usable again: 60 after a request is sent, 0 after reqFail.
     */
    private int expireSeconds = 0;
    private void expireReGetCheckCode(){
  	  // The post-decrement shows the current value and then lowers it. At 60 the label reads
  	  // "60秒后重发" and the field becomes 59; at 1 it shows 1, the field becomes 0, and the same call
  	  // restores the text and enables the button. Ticks keep arriving after that, so each later
  	  // tick goes below zero and restores the label again.
  	  tv_btn_retrieve.setText((expireSeconds--)+"秒后重发");
  	  if(expireSeconds<=0){
  		  tv_btn_retrieve.setText(R.string.register_text16);
  		  tv_btn_retrieve.setEnabled(true);
  	  }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further scheduled ticks once the screen is gone.
        if (executor != null) {
            executor.shutdown();
        }
    }

    private void sendRequestToServer(String phonenum) {
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            CommonUtils.showT(R.string.common_network);
        } else {
            pd.show();
            // 倒计时从发出请求时算起，请求失败时reqFail归零
            expireSeconds = 60;
            
            // The JSON body comes from buildResetUserPWDReq with only the phone number, and is
            // sent as a string.
            RequestJson reqJsonBuilder = new RequestJson();
            
            JSONObject req = reqJsonBuilder.buildResetUserPWDReq(phonenum);
            
            String url = HttpCache.getUrl(HttpCache.APITYPE.UserApi);

            TaskEngine.getInstance().submit(new AsyncRetrieveTask(url, req.toString()));
        }
    }

    private class AsyncRetrieveTask extends UITask {

        /**
         * Stays null when onFailure runs or reading the body throws; runInUIThread treats that as
         * a failed request.
         */
        private String result;
        private final String mUrl;
        private final String jsonParams;

        public AsyncRetrieveTask(String url, String jsonParams) {
            mUrl = url;
            this.jsonParams = jsonParams;
        }

        @Override
        public void runInBackground() {
            // Unlike the other screens, this call sends the JSON string body to the URL rather
            // than a request type.
            NetUtils.loadHttpData(mUrl, jsonParams, new NetCallBack() {

                @Override
                public void onSuccess(HttpResponse response) {
                    try {
                        result = EntityUtils.toString(response.getEntity());
                        Logger.i(TAG, "registerResult:" + result);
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

            // An empty result is reported and passed to reqFail, so the button becomes usable at
            // the next tick.
            if (TextUtils.isEmpty(result)) {
                CommonUtils.showT("请求失败");
                reqFail();
                return;
            } 
            CommonBean commonBean = GsonUtils.json2bean(result, CommonBean.class);
            // An unparseable body only shows a message; expireSeconds stays at 60, so the button
            // waits out the full countdown.
            if (commonBean == null) {
                CommonUtils.showT(R.string.common_nullorerror);
            } else {
                if (commonBean.getResult() == 1) {
                    reqSuccess();
                } else {
                    CommonUtils.showT(commonBean.getMessage());
                    // The server's message, the reset to 0 and the registration hint all happen
                    // together. The button is re-enabled at the next tick rather than at once.
                    reqFail();
                    CommonUtils.showT("可能是您还没有注册");
                }
            }

        }

    }
    
    /**
     * Zeroing the count rather than stopping the executor lets the next tick restore the label.
     * The button is also enabled here directly.
     */
    private void reqFail(){
    	expireSeconds = 0;
    	tv_btn_retrieve.setEnabled(true);
    }
    
    /**
     * Saves the validated number under the same "phonenum" key that LoginActivity writes. The
     * count is reset to 60 even though sendRequestToServer already set it.
     */
    private void reqSuccess(){
    	SPUtils.saveString("phonenum", username);
        expireSeconds = 60;
        CommonUtils.showT("密码将通过短信发送到您的手机");
    }
    
	/**
	 * 倒计时60秒，时间到后再次回到可用状态
	 * */
	class QueryMsgTask implements Runnable {
	  @Override
	  public void run() {
		// Runs on the executor thread and only posts to handlerChange. The label change therefore
		// happens in its handleMessage, not on this thread.
		handlerChange.obtainMessage().sendToTarget();
	  }
	}

}
