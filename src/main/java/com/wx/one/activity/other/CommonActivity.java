/*
 * Hosts one of several fragments on a screen without a title bar, chosen by an int extra. Callers
 * put one of the PAGE_ constants under EXTRA_FRAGMENT_NAME. onCreate then replaces the ll_content
 * container with the matching fragment, tagged with its class name.
 */
package com.wx.one.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.wx.one.R;
import com.wx.one.fragment.other.AddGroupUpRecordFragment;
import com.wx.one.fragment.common.GrowthListRecordFragment;
import com.wx.one.fragment.common.ProtocolInfoFragment;
import com.wx.one.fragment.other.UpdateGroupUpRecordFragment;
import com.wx.one.fragment.other.UpdatePswFragment;

/**
 * 常用的Fragment页面
 * 
 */
public class CommonActivity extends FragmentActivity {
	public static final int PAGE_UPDATE_PSW = 4;  //修改密码
	public static final int PAGE_ADD_GROUP_UP_RECORD = 6;
	public static final int PAGE_UPDATE_GROUP_UP_RECORD = 8;
	public static final int PAGE_GROWTH_LIST_RECORD = 9;//生长记录列表
	public static final int PAGE_PROTOCOL_INFO = 13;//使用协议
	//fragment标识
	public static final String EXTRA_FRAGMENT_NAME = "fragentName";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common);
		
		Intent intent = getIntent();
		// A missing extra gives -1, which matches no case, so the container stays empty.
		int pageValue = intent.getIntExtra(EXTRA_FRAGMENT_NAME, -1);
		showFragment(pageValue);
		
	}

	private void showFragment(int which) {
		FragmentManager fm = getSupportFragmentManager();
		switch (which) {
		case PAGE_UPDATE_PSW:  //修改密码	
			// replace() removes whatever the container held, and the tag lets the fragment be
			// found later by that class name.
			fm.beginTransaction().replace(R.id.ll_content, new UpdatePswFragment(),"UpdatePswFragment").commit();		
			break;
		case PAGE_GROWTH_LIST_RECORD: //生长记录
			fm.beginTransaction().replace(R.id.ll_content, new GrowthListRecordFragment(),"GrowthListRecordFragment").commit();
			break;
		case PAGE_ADD_GROUP_UP_RECORD:
			fm.beginTransaction().replace(R.id.ll_content, new AddGroupUpRecordFragment(),"AddGroupUpRecordFragment").commit();
			break;			
		case PAGE_UPDATE_GROUP_UP_RECORD:
			fm.beginTransaction().replace(R.id.ll_content,new UpdateGroupUpRecordFragment(),"UpdateGroupUpRecordFragment").commit();
			break;		
		case PAGE_PROTOCOL_INFO: //使用协议
			fm.beginTransaction().replace(R.id.ll_content, new ProtocolInfoFragment(),"ProtocolInfoFragment").commit();
			break;
		default:
			break;
		}
	}
	
	
}
