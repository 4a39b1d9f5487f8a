/*
 * Shows the signed-in user's card: a QR code of the "WXYH_"-prefixed user id, the avatar loaded by
 * the image loader, a sex icon, the name and the district name. All values are read from
 * UserInfoManager once, in initViews, and are not refreshed later.
 */
package com.wx.one.activity.mine;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.UserInfo;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.UserInfoManager;

/**
 * 我的二维码
 */
public class QrcodeUserActivity extends BaseActivity {

    private ImageView qrCodeView;
    private ImageView avatarView;
    private ImageView sexView;
    private TextView nameView;
    private TextView hospitalView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_user);
        initViews();
    }

    private void initViews() {
        initTitle();
        // Prepares the options field that the avatar load below passes to the image loader, so it
        // must run before that call.
        setOptions(R.drawable.icon_avatar);
        title_name.setText(R.string.my_info_text7);
        qrCodeView = (ImageView) getView(R.id.qrCode);
        nameView = (TextView) getView(R.id.tv_name1);
        avatarView = (ImageView) getView(R.id.img_avatar1);
        sexView = (ImageView) getView(R.id.iv_sex);
        hospitalView = (TextView) getView(R.id.tv_hospital_name);
        UserInfo info = UserInfoManager.getUserInfo();
        // Converts 200dp to pixels so the square QR bitmap matches screen density, giving 400px at
        // density 2.
        int size = CommonUtils.dip2px(this, 200.0F);
        qrCodeView.setImageBitmap(CommonUtils.createQrCode("WXYH_" + info.getUserid(), size, size));
        ImageLoader.getInstance().displayImage(info.getPicpath(), avatarView, options);
        // Only the exact string "男" shows the male icon; any other value, including empty or none,
        // shows the female one.
        sexView.setImageResource("男".equals(info.getSex()) ? R.drawable.ic_male : R.drawable.ic_female);
        nameView.setText(info.getName());
        // The hospital view is filled with the district name from the profile.
        hospitalView.setText(info.getDistrictname());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
