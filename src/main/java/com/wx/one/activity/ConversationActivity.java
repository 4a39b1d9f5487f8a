/*
 * Hosts a RongIM chat screen for a consultation with one doctor, and takes the conversation target
 * from the launching intent's data URI. onCreate parses the doctor id out of the targetId segment
 * and reads the title parameter, then shows the title in a custom header. The header's right icon
 * and the doctor's portrait both lead to openDoctorDetail. When the "isquite" preference flag is
 * set, onCreate clears it and reopens the RongIM connection with the stored token. The activity
 * registers itself as RongIM's conversation behavior listener, so tapping an image message opens a
 * full-screen photo viewer.
 */
package com.wx.one.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.rong.PhotoActivity;
import com.wx.one.util.LogUtil;
import com.wx.one.util.PrefUtil;
import com.wx.one.util.UserInfoManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

/**
 * page：与医生聊天页面
 */
public class ConversationActivity extends FragmentActivity implements View.OnClickListener, RongIM.ConversationBehaviorListener {

    /**
     * Log tag, used only by the activity-result debug line.
     */
    private static final String TAG = "ChatWithDoctorActivity";
    private TextView titleName;
    private ImageView backButton;
    private ImageView rightIcon;
    private final int chatType = 1;
    /**
     * Text after the underscore in the target id. It stays null until onCreate parses a data URI,
     * and openDoctorDetail relies on that null check.
     */
    private String doctorId;
    private String title = "";

    /**
     * Main-thread handler that the connection callback uses to re-post a reconnect attempt.
     */
    Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the call in onPause so the analytics agent records how long this page is
        // visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the window title bar. Android only accepts this call before setContentView, so the
        // two lines cannot swap.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_with_doctor);

        initViews();

        Intent intent = getIntent();
        // Opened without a data URI, the doctor id and title stay unset, only the base header
        // text is shown and the doctor icon opens nothing.
        if (intent == null || intent.getData() == null)
            return;

        String topString = intent.getDataString();
        // Keeps the text between "targetId=" and the first "&". For example,
        // "...?targetId=WXYS_42&title=X" yields "WXYS_42".
        topString = topString.substring(topString.indexOf("targetId=") + "targetId=".length(), topString.indexOf("&"));

        String[] strings = topString.split("_");
        // "WXYS_42" splits into ["WXYS", "42"] and gives "42". A target with no underscore gives
        // "0".
        doctorId = strings.length > 1 ? strings[1] : "0";

        title = intent.getData().getQueryParameter("title");
        if (title == null) {
            title = "";
        }

        // The header is the title followed by a fixed suffix string, so a missing title shows only
        // the suffix.
        titleName.setText(title + getString(R.string.online_consultation_text100));

        // The flag is cleared before connecting, so later openings of this page skip the reconnect
        // unless the flag is set again.
        if (PrefUtil.getBoolean("isquite", false)) {// 连接融云
            PrefUtil.putBoolean("isquite", false);
            connectRongIM(PrefUtil.getString("RONGIM_TOKEN"));
        }

        // Registered through a static RongIM setter, so message and portrait clicks in the
        // conversation view reach this activity's callbacks.
        RongIM.setConversationBehaviorListener(this);

    }

    /**
     * 初始化组件
     */
    private void initViews() {
        titleName = (TextView) findViewById(R.id.title_name);

        backButton = (ImageView) findViewById(R.id.title_back);
        backButton.setOnClickListener(this);

        rightIcon = (ImageView) findViewById(R.id.title_right_iv);
        // The right title icon is made visible and given the doctor-information drawable. Its
        // click goes through onClick to openDoctorDetail.
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.drawable.t_doctor_information);
        rightIcon.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.title_right_iv:
                openDoctorDetail();
                break;

            default:
                break;

        }
    }

    /**
     * 打开医生详情
     */
    private void openDoctorDetail() {
        // doctorId is null only when no data URI was parsed. The fallback "0" passes this check
        // and opens the detail page with id 0.
        if (doctorId == null)
            return;
        Intent intent = new Intent(ConversationActivity.this, NewDoctorDetailActivity.class);
        // The detail page expects the id as an int under "DoctorId", so the text id is parsed
        // here.
        intent.putExtra("DoctorId", Integer.parseInt(doctorId));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.debug(TAG, "requestCode:" + requestCode + "resultCode:" + resultCode);
    }

    /**
     * 连接融云服务器
     */
    private void connectRongIM(String token) {
        // When the stored token is empty, the logged-in user's token is saved first, so the
        // connect call below always reads the token from the preference.
        if (TextUtils.isEmpty(PrefUtil.getString("RONGIM_TOKEN")))
            PrefUtil.putString("RONGIM_TOKEN", UserInfoManager.getUser().getToken());
        RongIM.connect(PrefUtil.getString("RONGIM_TOKEN"), new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(String arg0) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Only the user/password error triggers another attempt. Each such error posts
                // connectRongIM again through the handler; every other error is dropped.
                if (errorCode.getValue() == RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR.getValue()) {
                    handler.post(new Runnable() {
                        public void run() {
                            connectRongIM(PrefUtil.getString("RONGIM_TOKEN"));
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof ImageMessage) {
            ImageMessage mImageMessage = (ImageMessage) messageContent;
            if (mImageMessage != null) {
                Intent intent = new Intent(context, PhotoActivity.class);
                // Uses the local copy of the image when one exists and falls back to the remote
                // URI. The thumbnail is added only when present.
                intent.putExtra("photo", mImageMessage.getLocalUri() == null ? mImageMessage.getRemoteUri() : mImageMessage.getLocalUri());
                if (mImageMessage.getThumUri() != null)
                    intent.putExtra("thumbnail", mImageMessage.getThumUri());
                context.startActivity(intent);
            }
        }
        // Returning false lets RongIM continue with its own handling of the click.
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context arg0, String arg1) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context arg0, View arg1, Message arg2) {
        return false;
    }

    @Override
    public boolean onUserPortraitClick(Context arg0, Conversation.ConversationType arg1, UserInfo userInfo) {
        // Doctor user ids take the form "WXYS_" plus the id parsed in onCreate. Only that user's
        // portrait opens the detail page; any other portrait falls through to default handling.
        if (userInfo != null && userInfo.getUserId().equals("WXYS_" + doctorId)) {
            openDoctorDetail();
        }
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context arg0, Conversation.ConversationType arg1, UserInfo arg2) {
        return false;
    }

}
