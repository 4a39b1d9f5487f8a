/*
 * Shows the static about page inflated from activity_about under the shared title bar, and reports
 * resume and pause to MobclickAgent so the analytics library can time each visit to the screen.
 */
package com.wx.one.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;

public class AboutActivity extends BaseActivity {
	private View aboutView;

	@Override
	public void onResume() {
		super.onResume();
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
		aboutView = View.inflate(this, R.layout.activity_about, null);
		setContentView(aboutView);
		initTitle();
		title_name.setText(R.string.mine_text8);
	}
}
