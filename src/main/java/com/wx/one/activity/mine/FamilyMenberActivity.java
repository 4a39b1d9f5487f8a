/*
 * Shows the babies bound to the account and the other family members in two LinearListViews. Both
 * lists are fetched on creation by separate requests, whose callbacks refill the shared lists and
 * refresh their adapters. The add icon in the title and a tap on a baby row both start activities
 * with babyRequestCode, and any result for that code fetches the babies again. A member row opens
 * that member's info screen, and the members heading is hidden while there are none.
 */
package com.wx.one.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.activity.baby.BbInfoSettingActivity;
import com.wx.one.activity.mainfragment.SelectAddBabyActivity;
import com.wx.one.adapter.BabyListAdapter;
import com.wx.one.adapter.MemberListAdapter;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.DataManager;
import com.wx.one.bean.MenberInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.JsonParser;
import com.wx.one.util.LogUtil;
import com.wx.one.widget.linearlv.LinearListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * family menber setting
 *
 */
public class FamilyMenberActivity extends BaseActivity implements View.OnClickListener,LinearListView.LinearListViewListener {
	/**
	 * Shared with BabyListAdapter; the callback clears and refills this same object so the adapter
	 * sees the change.
	 */
	List<BabyInfo> babies;
	List<MenberInfo> members;
	private LinearListView babyListView,memberListView;
	private BabyListAdapter babyAdapter;
	private MemberListAdapter memberAdapter;
	/**
	 * Used both for adding a baby and for editing one, so returning from either screen reloads the
	 * baby list.
	 */
	private final int babyRequestCode = 2;
	TextView otherText;
	private Dialog loadingDialog ;// wait loading diaglog
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_family_menber, null);
		setContentView(rootView);
		initViews();
		loadData();
	}
	private View rootView;
	private void initViews() {
		// Lists are created before any request so the callbacks and the adapters work on the same
		// objects.
		babies = new ArrayList<BabyInfo>();
		members = new ArrayList<MenberInfo>();
		initTitle();
		title_name.setText(R.string.mine_text50);
		
		title_right_iv.setImageResource(R.drawable.icon_add);
		title_right_iv.setVisibility(View.VISIBLE);
		otherText = (TextView) getView(R.id.tv_menber_other);
		babyListView = (LinearListView) getView(R.id.family_baby_list_view);
		memberListView = (LinearListView) getView(R.id.family_menber_list_view);
		bindListeners();
	}
	/**
	 * bind button listeners
	 */
	private void bindListeners(){
		title_right_iv.setOnClickListener(this);
		// Baby rows go to this activity's onItemClick; member rows get their own listener.
		babyListView.setOnItemClickListener(this);
		memberListView.setOnItemClickListener(new MemberClickListener(this));
	}
	/**
	 * load data
	 */
	private void loadData() {
		// The two requests are independent, and their responses may arrive in either order.
		requestBabies();
		requestMembers();
	}
	/**
	 * request babies of users be bound to
	 */
	private void requestBabies() {
		HashMap<String, Object> params = new HashMap<>();
		HttpUtil.request(ApiUrls.BABY_BASE + "userAllBabies", params, babiesCallback(),loadingDialog);
	}

	private HttpCallback babiesCallback() {		
		return new BabiesCallback(this);
	}

	final void refreshBabyList() {
		if(babyAdapter == null){
			babyAdapter=new BabyListAdapter(this, babies);
			babyListView.setAdapter(babyAdapter);
		}else{
			babyAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * request members bound to babies
	 */
	private void requestMembers() {
		HashMap<String, Object> params = new HashMap<>();
		HttpUtil.request(ApiUrls.FAMILY_BASE + "familyMembers", params, membersCallback(),loadingDialog);
	}

	private HttpCallback membersCallback() {
		return new MembersCallback(this);
	}

	final void refreshMemberList() {
		if(memberAdapter == null){
			memberAdapter=new MemberListAdapter(this, members);
			memberListView.setAdapter(memberAdapter);
		}else{
			memberAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_right_iv:
					Intent intent=new Intent(this, SelectAddBabyActivity.class);
					startActivityForResult(intent, babyRequestCode);
				break;
			default:
				break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.debug(TAG, "requestCode="+requestCode+"  resultCode="+resultCode);
		if(requestCode==babyRequestCode){
			// Asks DataManager to fetch its baby list from the server as well, then reloads this
			// screen's own list.
			DataManager.getInstance().getBabyListServer();
			requestBabies();
		}else{
			// Results for any other request code only redraw the babies already held.
			refreshBabyList();
		}
	}
	@Override
	public void onItemClick(LinearListView parent, View view, int position, long id) {
		BabyInfo babyInfo=babies.get(position);
		Intent intent=new Intent(this, BbInfoSettingActivity.class);
		intent.putExtra("babyInfo", babyInfo);
		// The tapped baby's id is stored through AccountUtils.setBabyId before the settings screen
		// opens.
		AccountUtils.setBabyId(babyInfo.getBabyid());
		startActivityForResult(intent, babyRequestCode);
	}
	
	

	/** The account's babies. */
	static class BabiesCallback extends HttpCallback {
		private final FamilyMenberActivity activity;

		BabiesCallback(FamilyMenberActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			// The list is cleared before the result is checked, so a failed request leaves the
			// baby list empty.
			activity.babies.clear();
			if (result && object != null) {
				// The response object's toString() is parsed as a JSON array of BabyInfo.
				activity.babies.addAll(JsonParser.parseList(object.toString(), BabyInfo.class));
			}
			activity.refreshBabyList();
		}
	}

	/** The other family members; their heading shows only when there are some. */
	static class MembersCallback extends HttpCallback {
		private final FamilyMenberActivity activity;

		MembersCallback(FamilyMenberActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			activity.members.clear();
			if (result && object != null) {
				activity.members.addAll(JsonParser.parseList(object.toString(), MenberInfo.class));
			} else {
				// On failure the member list stays empty and the base class's onFailure receives
				// the message.
				onFailure(msg);
			}
			// Runs on success and on failure alike, so a failed request also hides the heading.
			activity.otherText.setVisibility(activity.members.isEmpty() ? View.GONE : View.VISIBLE);
			activity.refreshMemberList();
		}
	}

	/** A member row opens that member's info. */
	static class MemberClickListener implements LinearListView.OnItemClickListener {
		private final FamilyMenberActivity activity;

		MemberClickListener(FamilyMenberActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(LinearListView parent, View view, int position, long id) {
			Intent intent = new Intent(activity, MenberUserInfoActivity.class);
			// LinearListView has no header row, so position indexes members directly.
			intent.putExtra("menberinfo", activity.members.get(position));
			activity.startActivity(intent);
		}
	}
}
