/*
 * A menu of buttons, each opening CommonActivity with the name of the fragment it should host.
 * initView finds the nine buttons, and setListener registers this activity as their shared click
 * listener. onClick maps the clicked id to a FRAGMENT_NAME extra and starts the activity. Two
 * entries add arguments: baby settings passes babyid -1, and adding a growth record passes the
 * current baby id and that baby's current stage from SPCfgs.
 */
package com.wx.one.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wx.one.R;
import com.wx.one.util.SPCfgs;

public class ExampleActivity extends Activity implements View.OnClickListener{
	private Button bt_search;
	private Button bt_vaccine_info;
	private Button bt_bb_info;
	private Button bt_bbinfo_setting;
	private Button bt_update_psw;
	private Button bt_alert_setting;
	private Button bt_add_group_up_rocord;
	private Button bt_my_info;
	private Button bt_update_group_up_rocord;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_example);
		initView();

	}
	
	private void initView(){
		bt_search = (Button)findViewById(R.id.bt_search);
		bt_vaccine_info = (Button)findViewById(R.id.bt_vaccine_info);
		bt_bb_info= (Button)findViewById(R.id.bt_bb_info);
		bt_bbinfo_setting= (Button)findViewById(R.id.bt_bbinfo_setting);
		bt_update_psw= (Button)findViewById(R.id.bt_update_psw);
		bt_alert_setting= (Button)findViewById(R.id.bt_alert_setting);
		bt_add_group_up_rocord= (Button)findViewById(R.id.bt_add_group_up_rocord);
		bt_my_info= (Button)findViewById(R.id.bt_my_info);
		bt_update_group_up_rocord= (Button)findViewById(R.id.bt_update_group_up_rocord);
		// Must run after the lookups above, because it calls setOnClickListener on each button
		// field.
		setListener();
		
		
		
	}
	private void setListener() {
		bt_search.setOnClickListener(this);
		bt_vaccine_info.setOnClickListener(this);
		bt_bb_info.setOnClickListener(this);
		bt_bbinfo_setting.setOnClickListener(this);
		bt_update_psw.setOnClickListener(this);
		bt_alert_setting.setOnClickListener(this);
		bt_add_group_up_rocord.setOnClickListener(this);
		bt_my_info.setOnClickListener(this);
		bt_update_group_up_rocord.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		// One intent serves every case; each case only adds its extras before the single
		// startActivity below.
		Intent intent = new Intent(this, CommonActivity.class);
		switch (v.getId()) {
		case R.id.bt_search:
			intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.SearchKnowFragment_);
			break;
		case R.id.bt_vaccine_info:
			intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.VaccineInfoFragent_);
			break;
		case R.id.bt_bb_info:
			intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.BbInfoFragment_);
			break;
		case R.id.bt_bbinfo_setting:
			intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.BbInfoSettingFragment_);
			// Passes the fixed value -1 instead of a stored id, unlike the add-record case.
			intent.putExtra("babyid", -1);
			break;
		case R.id.bt_update_psw:
			intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.UpdatePswFragment_);
			break;
		case R.id.bt_alert_setting:
			intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.AlertSettingFragment_);
			break;
		case R.id.bt_add_group_up_rocord:
			intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.AddGroupUpRecordFragment_);
			intent.putExtra("babyid", SPCfgs.getCurBabyID());
			// The stage is looked up for the same current baby id that is sent just above.
			intent.putExtra("stageid", SPCfgs.getCurStageID(SPCfgs.getCurBabyID()));
			break;
		case R.id.bt_my_info:
			intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.MyInfoFragment_);
			break;
		case R.id.bt_update_group_up_rocord:
			intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.UpdateGroupUpRecordFragment_);
			break;
		}
		
		startActivity(intent);
		
	}

}
