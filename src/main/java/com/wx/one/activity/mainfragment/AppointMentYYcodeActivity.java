/*
 * Shows a booking's order number, received as the imuno extra, both as text and as a code image
 * drawn by BitmapUtil.
 */
package com.wx.one.activity.mainfragment;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.util.BitmapUtil;
import com.wx.one.util.CommonUtils;

/**
 * 显示预约码的界面
 * 
 */
public class AppointMentYYcodeActivity extends BaseActivity {
	
	private ImageView qrImageView;
	private TextView codeTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yycode);
		qrImageView = (ImageView) getView(R.id.ay_iv);
		codeTextView = (TextView) getView(R.id.ay_tv);
		
		showQrCode();
	}
	
	private void showQrCode(){
		String imuno = getIntent().getStringExtra("imuno");
		// The image is sized from CommonUtils.getScreenSize: two thirds of the value for 0 by one
		// third of the value for 1, so values of 1080 and 1920 give 720 by 640.
		qrImageView.setImageBitmap(BitmapUtil.createCodeBitmap(this, imuno, CommonUtils.getScreenSize(0) * 2 / 3, CommonUtils.getScreenSize(1) / 3, false));
		codeTextView.setText(imuno);
	}
}
