/*
 * Shows a static explanation screen: it inflates one layout, makes it the content view and puts
 * the explanation title into the shared title bar.
 */
package com.wx.one.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;

/**
 * 积分说明
 */
public class IntegralExplainActivity extends BaseActivity {
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(this, R.layout.activity_integral_explain, null);
        setContentView(contentView);
        initTitle();
        title_name.setText(R.string.mine_text17);
    }
}
