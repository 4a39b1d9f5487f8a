/*
 * Shows a member's profile, taken from the launching intent under the key "menberinfo": the avatar
 * (through the Universal Image Loader singleton), remark name, user name, sex, id, area and phone.
 * onCreate looks up the views, fills them and then wires the alias row. onResume fills them again
 * by reading the same intent extra. Tapping the alias row opens the alias-edit screen.
 */
package com.wx.one.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.MenberInfo;
import com.wx.one.bean.UserInfo;
import com.wx.one.widget.RoundedImageView;

/**
 * 成员信息（电话、昵称等）
 */
public class MenberUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private View rootView;
    private RoundedImageView avatarImage;
    private TextView aliasText;
    private TextView nameText;
    private TextView sexText;
    private TextView wxNumText;
    private TextView locationText;
    private TextView telText;
    private RelativeLayout aliasLayout;
    // 接收传入的成员信息
    private MenberInfo menberInfo;
    //我的信息
    private UserInfo userInfo;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_menber__user_info, null);
        setContentView(rootView);
        initViews();
        // Android calls onResume right after onCreate on first start, so refreshData runs twice
        // when the screen opens. The second pass redraws the same values.
        refreshData();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    private void initViews() {
        initTitle();
        title_name.setText(R.string.mine_text77);
        avatarImage = (RoundedImageView) getView(rootView, R.id.menber_img_avatar);
        aliasText = (TextView) getView(rootView, R.id.tv_mine_name_alias);
        nameText = (TextView) getView(rootView, R.id.tv_menber_name);
        sexText = (TextView) getView(rootView, R.id.tv_mine_sex);
        wxNumText = (TextView) getView(rootView, R.id.tv_mine_wx_num);
        locationText = (TextView) getView(rootView, R.id.tv_mine_location);
        telText = (TextView) getView(rootView, R.id.tv_mine_telnum);
        aliasLayout = (RelativeLayout) getView(rootView, R.id.rl_mine_alias);
    }

    private void setListeners() {
        aliasLayout.setOnClickListener(this);
    }

    private void refreshData() {
        // Precondition: the launching intent must carry a MenberInfo under "menberinfo". Without
        // it this returns null, and the getAvatar call on the next line dereferences it.
        menberInfo = (MenberInfo) getIntent().getSerializableExtra("menberinfo");
        // 使用imageLoader显示头像
        imageLoader.displayImage(menberInfo.getAvatar(), avatarImage, options);
        aliasText.setText(menberInfo.getRemarkName());
        nameText.setText(menberInfo.getUserName());
        sexText.setText(menberInfo.getSex());
        // String.valueOf produces text whatever type the getter returns. It also avoids
        // setText(int), which would read a bare int as a string resource id.
        wxNumText.setText(String.valueOf(menberInfo.getId()));
        locationText.setText(menberInfo.getArea());
        telText.setText(String.valueOf(menberInfo.getPhonenum()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_mine_alias:
                // No extras are passed. The alias screen loads the logged-in user's alias from
                // UserInfoManager itself.
                startActivity(new Intent(this, ModifyUserAliasActivity.class));
                break;
            default:
                break;
        }
    }
}
