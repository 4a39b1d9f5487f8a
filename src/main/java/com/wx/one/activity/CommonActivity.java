/*
 * Single host activity that shows one of thirteen fragments, chosen by an int extra. Callers put
 * one of the underscore-suffixed constants under FRAGMENT_NAME. onCreate reads it, defaulting to
 * -1, and initFragment replaces the ll_content container with the matching new fragment, tagged
 * with its class name. Only the vaccine-info case needs more input: a serializable VaccineInfo
 * under "vaccineInfo", passed to the fragment's constructor.
 */
package com.wx.one.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.wx.one.R;
import com.wx.one.bean.VaccineEntity;
import com.wx.one.fragment.other.AboutFragment;
import com.wx.one.fragment.other.AddGroupUpRecordFragment;
import com.wx.one.fragment.other.AlertSettingFragment;
import com.wx.one.fragment.other.AppUpdateFragment;
import com.wx.one.fragment.other.BbInfoFragment;
import com.wx.one.fragment.other.BbInfoSettingFragment;
import com.wx.one.fragment.other.GroupUpListRecordFragment;
import com.wx.one.fragment.other.MyInfoFragment;
import com.wx.one.fragment.other.MyVaccinePlanFragment;
import com.wx.one.fragment.other.SearchKnowFragment;
import com.wx.one.fragment.other.UpdateGroupUpRecordFragment;
import com.wx.one.fragment.other.UpdatePswFragment;
import com.wx.one.fragment.other.VaccineInfoFragment;

public class CommonActivity extends FragmentActivity {

	/**
	 * The key keeps the spelling shown here, so callers should use this constant rather than
	 * retype the string.
	 */
	public static final String FRAGMENT_NAME = "fragentName";
	/**
	 * Codes 0 to 12 are the case labels in initFragment. Each must stay unique, and a new screen
	 * needs both a constant and a case.
	 */
	public static final int VaccineInfoFragent_ = 0;
	public static final int SearchKnowFragment_ = 1;
	public static final int BbInfoFragment_ = 2;
	public static final int BbInfoSettingFragment_ = 3;
	public static final int UpdatePswFragment_ = 4;
	public static final int AlertSettingFragment_ = 5;
	public static final int AddGroupUpRecordFragment_ = 6;
	public static final int MyInfoFragment_ = 7;
	public static final int UpdateGroupUpRecordFragment_ = 8;
	public static final int GroupUpListRecordFragment_ = 9;
	public static final int MyVaccinePlanFragment_ = 10;
	public static final int AboutFragment_ = 11;
	public static final int AppUpdateFragment_ = 12;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common);
		// -1 matches no case, so a missing extra leaves the container empty.
		int position = getIntent().getIntExtra(FRAGMENT_NAME, -1);
		initFragment(position);
	}

	private void initFragment(int position) {
		FragmentManager fm = getSupportFragmentManager();

		// Each case builds a fresh fragment, and replace swaps out whatever ll_content holds. A
		// code outside 0 to 12 commits nothing.
		switch (position) {
			case VaccineInfoFragent_:
				// getSerializableExtra yields null when the caller left out vaccineInfo, and that
				// null is passed to the fragment unchanged.
				VaccineEntity.VaccineInfo mVaccineInfo = (VaccineEntity.VaccineInfo) getIntent().getSerializableExtra("vaccineInfo");
				fm.beginTransaction().replace(R.id.ll_content, new VaccineInfoFragment(mVaccineInfo), "VaccineInfoFragment").commit();
				break;
			case SearchKnowFragment_:
				fm.beginTransaction().replace(R.id.ll_content, new SearchKnowFragment(), "SearchKnowFragment").commit();
				break;
			case BbInfoFragment_:
				fm.beginTransaction().replace(R.id.ll_content, new BbInfoFragment(), "BbInfoFragment").commit();
				break;
			case BbInfoSettingFragment_:
				fm.beginTransaction().replace(R.id.ll_content, new BbInfoSettingFragment(), "BbInfoSettingFragment").commit();
				break;
			case UpdatePswFragment_:
				fm.beginTransaction().replace(R.id.ll_content, new UpdatePswFragment(), "UpdatePswFragment").commit();
				break;
			case AlertSettingFragment_:
				fm.beginTransaction().replace(R.id.ll_content, new AlertSettingFragment(), "AlertSettingFragment").commit();
				break;
			case AddGroupUpRecordFragment_:
				fm.beginTransaction().replace(R.id.ll_content, new AddGroupUpRecordFragment(), "AddGroupUpRecordFragment").commit();
				break;
			case MyInfoFragment_:
				fm.beginTransaction().replace(R.id.ll_content, new MyInfoFragment(), "MyInfoFragment").commit();
				break;
			case UpdateGroupUpRecordFragment_:
				fm.beginTransaction().replace(R.id.ll_content, new UpdateGroupUpRecordFragment(), "UpdateGroupUpRecordFragment").commit();
				break;
			case GroupUpListRecordFragment_:
				fm.beginTransaction().replace(R.id.ll_content, new GroupUpListRecordFragment(), "GroupUpListRecordFragment").commit();
				break;
			case MyVaccinePlanFragment_:
				fm.beginTransaction().replace(R.id.ll_content, new MyVaccinePlanFragment(), "MyVaccinePlanFragment").commit();
				break;
			case AboutFragment_:
				fm.beginTransaction().replace(R.id.ll_content, new AboutFragment(), "AboutFragment").commit();
				break;
			// commit schedules the transaction to run on the main thread rather than right away.
			case AppUpdateFragment_:
				fm.beginTransaction().replace(R.id.ll_content, new AppUpdateFragment(), "AppUpdateFragment").commit();
				break;
		}
	}

}
