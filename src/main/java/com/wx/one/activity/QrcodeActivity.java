/*
 * Shows one code string, read from the "code" extra, in three forms: a QR image, a barcode image
 * and plain text. onCreate inflates the layout, looks up the views and then renders, so showCode
 * has to run after initViews has set the image and text fields. Brightness is forced to full in
 * onCreate and onResume and released in onStop, and each resume and pause is reported to the
 * analytics agent.
 */
package com.wx.one.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.util.BitmapUtil;

/**
 * 生成二维码 条形码的界面
 */

public class QrcodeActivity extends BaseActivity {

	private View contentView;
	private ImageView qrcodeImage;
	private ImageView barcodeImage;
	private TextView codeText;

	@Override
	public void onResume() {
		super.onResume();
		setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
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
		contentView = View.inflate(this, R.layout.activity_qrcode, null);
		setContentView(contentView);
		// Forces the window to full brightness (1.0) while the codes are on screen; onStop hands
		// brightness back to the system, and onResume forces it again when the screen comes back.
		setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
		initViews();
		showCode();
	}

	/**
	 * The level is written into the window's layout params, and setAttributes then applies them;
	 * changing the attributes object alone has no effect until it is set back on the window.
	 * BRIGHTNESS_OVERRIDE_NONE (-1) returns control to the system setting.
	 */
	private void setScreenBrightness(float brightness) {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		this.getWindow().setAttributes(lp);
	}

	@Override
	protected void onStop() {
		super.onStop();
		setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
	}

	/**
	 * One string feeds all three views, so the QR image, the barcode and the text show the same
	 * value. The two zeros and false are passed through to BitmapUtil.createBarcode as given.
	 */
	private void showCode() {
		String code = this.getIntent().getStringExtra("code");
		Bitmap qrcode = BitmapUtil.createQrCode(code);
		qrcodeImage.setImageBitmap(qrcode);
		Bitmap barcode = BitmapUtil.createBarcode(this, code, 0, 0, false);
		barcodeImage.setImageBitmap(barcode);
		codeText.setText(code);
	}

	private void initViews() {
		qrcodeImage = (ImageView) getView(contentView, R.id.aq_iv_qrcode);
		barcodeImage = (ImageView) getView(contentView, R.id.aq_iv_barcode);
		codeText = (TextView) getView(contentView, R.id.aq_tv_numcode);

		// initTitle runs before title_name is written, the same order the other screens here use.
		initTitle();
		title_name.setText(R.string.bbinfo_text44);
	}
}
