/*
 * Shows the details of one vaccine, passed from the library list as the "VaccineLibraryInfo"
 * extra. initViews looks up the eight text views, and fillData fills them afterwards, so it has to
 * run second. Two of the labels also get a background chosen by the elect and free flags.
 */
package com.wx.one.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.VaccineLibraryInfo;
import com.wx.one.util.CommonUtils;

/**
 * 疫苗详情
 */
public class VaccineLibraryDetailActivity extends BaseActivity {

	private View contentView;

	private TextView nameText;
	private TextView freeText;
	private TextView electText;
	private TextView introText;
	private TextView preventText;
	private TextView tabooText;
	private TextView effectText;
	private TextView attentionText;

	private VaccineLibraryInfo vaccineInfo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = View.inflate(this, R.layout.activity_vaccine_library_detail, null);
		setContentView(contentView);
		setSwipeEnabled(false);
		initViews();
		fillData();
	}


	private void fillData() {
		// The extra must be present, since every line below dereferences it.
		vaccineInfo = (VaccineLibraryInfo) getIntent()
				.getSerializableExtra("VaccineLibraryInfo");

		nameText.setText(vaccineInfo.getName());
		freeText.setText(vaccineInfo.getFreestr());
		electText.setText(vaccineInfo.getElectStr());
		introText.setText(vaccineInfo.getIntro());
		preventText.setText(vaccineInfo.getPrevent());
		tabooText.setText(vaccineInfo.getTaboo());
		effectText.setText(vaccineInfo.getEffect());
		attentionText.setText(vaccineInfo.getAttention());

		// A value of 0 selects the vaccine_must or vaccine_free background, and any other value
		// selects the nomust or nofree one; the label text comes from getElectStr and getFreestr.
		// Example: elect 0 and free 1 give the must and nofree backgrounds.
		int electValue = vaccineInfo.getElect();
		int freeValue = vaccineInfo.getFree();

		electText.setBackgroundResource(electValue == 0 ? R.drawable.vaccine_must : R.drawable
				.vaccine_nomust);
		freeText.setBackgroundResource(freeValue == 0 ? R.drawable.vaccine_free : R.drawable
				.vaccine_nofree);
	}


	private void initViews() {
		initTitle();
		title_name.setText(R.string.vaccine_manage_text7);

		nameText = (TextView) CommonUtils.findView(contentView, R.id.avi_tv_vaccine_name);
		freeText = (TextView) CommonUtils.findView(contentView, R.id.avi_tv_free);
		electText = (TextView) CommonUtils.findView(contentView, R.id.avi_tv_elect);
		introText = (TextView) CommonUtils.findView(contentView, R.id.tv_intro);
		preventText = (TextView) CommonUtils.findView(contentView, R.id.tv_prevent);
		tabooText = (TextView) CommonUtils.findView(contentView, R.id.tv_taboo);
		effectText = (TextView) CommonUtils.findView(contentView, R.id.tv_effect);
		attentionText = (TextView) CommonUtils.findView(contentView, R.id.tv_attention);
	}
}
