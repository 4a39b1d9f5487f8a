/*
 * Title-bar screen for consulting one doctor. It reads babyid, doctorid and doctorname from the
 * starting intent and shows the name plus a fixed suffix as the title. One onClick handles both
 * the back button and the right-hand button. The right button opens DoctorInfoActivity for a
 * result with the same ids, and the returned result is only logged.
 */
package com.wx.one.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.util.Logger;

public class ChatWithDoctorActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "ChatWithDoctorActivity";
	private final int Req_Code_Doctor_Info = 1;

	private int babyid = 0;
	private int doctorid = 0;	
	private String doctorname = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat_with_doctor);
		
		TextView title_name = (TextView) this.findViewById(R.id.title_name);
		ImageView title_back = (ImageView) this.findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setText(R.string.zhaoyisheng_doctor_info);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setOnClickListener(this);
		
		Intent intent = getIntent();
		// Missing int extras default to 0. A missing name becomes an empty string, so the title
		// never shows "null".
		this.babyid = intent.getIntExtra("babyid", 0); 
		this.doctorid = intent.getIntExtra("doctorid", 0);
		this.doctorname = intent.getStringExtra("doctorname");
		if (doctorname==null){ doctorname = ""; }
		title_name.setText(doctorname+"在线咨询");
		Logger.i(TAG, "babyid:"+ babyid + "  doctorid:" + doctorid +"  doctorname:" + doctorname );
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.title_right_tv:
				showDoctorInfo();
				break;
			default:
				break;
		}
	}

	private void showDoctorInfo() {
		Intent intent = new Intent(this, DoctorInfoActivity.class);
		intent.putExtra("catalog", "doctorinfo");
		// The doctor screen also gets catalog "doctorinfo" and gltype 0. Request code 1 marks its
		// reply in onActivityResult.
		intent.putExtra("gltype", 0);
		intent.putExtra("babyid", this.babyid);
		intent.putExtra("doctorid", this.doctorid);
		startActivityForResult(intent, Req_Code_Doctor_Info);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i(TAG, "requestCode:"+requestCode+"resultCode:"+resultCode);
	}

}
