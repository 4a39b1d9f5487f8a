/*
 * Hosts the four home tabs and ends the session on demand. onCreate fills a map from radio id to
 * fragment, sets the listener and then checks the first button, which swaps that tab into
 * layout_content. While the screen lives it is registered on the shared EventBus, where a
 * LoginEvent clears cached data, marks the user logged out and replaces this screen with
 * NewLoginActivity.
 */
package com.wx.one;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.Window;
import android.widget.RadioGroup;

import com.wx.one.activity.launcher.NewLoginActivity;
import com.wx.one.bean.DataManager;
import com.wx.one.bean.LoginEvent;
import com.wx.one.fragment.FindDoctorTabFragment;
import com.wx.one.fragment.KnowledgeTabFragment;
import com.wx.one.fragment.MineTabFragment;
import com.wx.one.fragment.VaccineTabFragment;
import com.wx.one.util.PrefUtil;

import io.rong.eventbus.EventBus;

/**
 * The home screen: four tabs in main_radio, each showing its fragment in layout_content.
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Maps each radio button id to its tab fragment; each fragment is created once in onCreate and
	 * reused on every switch.
	 */
	private final SparseArray<Fragment> tabs = new SparseArray<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature can't be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		tabs.put(R.id.rb_vaccinetable, new VaccineTabFragment());
		tabs.put(R.id.rb_finddoctor, new FindDoctorTabFragment());
		tabs.put(R.id.rb_knowledge, new KnowledgeTabFragment());
		tabs.put(R.id.rb_my, new MineTabFragment());

		RadioGroup mainRadio = (RadioGroup) findViewById(R.id.main_radio);
		mainRadio.setOnCheckedChangeListener(this);
		// Called after the listener is set, so this check runs onCheckedChanged and shows the
		// first tab at start.
		mainRadio.check(R.id.rb_vaccinetable);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		// Undoes the register in onCreate, so a destroyed screen no longer receives LoginEvent.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/** Logout or a login wall: forgets the account and opens the SMS login, which opens a new home screen. */
	public void onEventMainThread(LoginEvent event) {
		DataManager.getInstance().clearCacheData();
		PrefUtil.putBoolean("is_login", false);
		startActivity(new Intent(this, NewLoginActivity.class));
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment tab = tabs.get(checkedId);
		// Ids with no fragment in tabs change nothing.
		if (tab != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, tab).commit();
		}
	}
}
