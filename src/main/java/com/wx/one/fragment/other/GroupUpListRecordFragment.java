/*
 * Shows the current baby's growth record one stage at a time. initView reads the baby id, stage id
 * and name from SPCfgs, then sets the title and photo. initData then requests the current stage
 * from the server. The left and right arrows request stageid − 1 or stageid + 1 through
 * AsyncGetGroupUpListTask, which runs the HTTP call in runInBackground and handles the reply in
 * runInUIThread. stageid, recid and the measurements change only when a non-empty list reaches
 * showBottomContentView. The add button passes those fields to the add-record screen, and its
 * RESULT_OK refreshes the height and weight labels.
 */
package com.wx.one.fragment.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wx.base.FileUtil;
import com.wx.one.R;
import com.wx.one.activity.CommonActivity;
import com.wx.one.base.BaseOtherFragment;
import com.wx.one.bean.GroupUpInfo;
import com.wx.one.fragment.pager.GroupUpRocordPager;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.BitmapUtils;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.ConstantValue;
import com.wx.one.util.GsonUtils;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.SPCfgs;
import com.wx.one.util.UIUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * @desc 成长记录列表
 * 
 */
public class GroupUpListRecordFragment extends BaseOtherFragment implements View.OnClickListener {
	private View view;
	private ImageView title_back;
	private TextView title_name;
	private ImageView title_right_iv;
	private ImageView iv_header;
	private ImageView iv_right_arrow;
	private TextView tv_height, tv_weight, vfg_tv_age;
	private ImageView vfg_iv_left, vfg_iv_right;
	private LinearLayout vfg_ll_bottom_content;

	/**
	 * Created lazily on the first non-empty reply and reused for every stage; its root view is
	 * re-added to the bottom container each time.
	 */
	private GroupUpRocordPager groupUpRocordPager;

	/**
	 * Holds the latest non-empty server list; only its first element is displayed.
	 */
	private ArrayList<GroupUpInfo> mGroupUpRocordList;

	/**
	 * -1 means unknown. recid stays -1 when the displayed stage has no stored record, and the add
	 * screen receives that value.
	 */
	private int babyid = -1, stageid = -1, recid = -1;
	private String babyname = "", stagestr = "";
	/**
	 * Copied from the displayed record so the add screen can prefill them; zero means no
	 * measurement yet.
	 */
	private double height = 0, weight = 0, headlenth = 0;

	/**
	 * Read only when a reply list is empty, to pick the first-page or last-page toast; the initial
	 * load leaves it at -1, so neither toast appears.
	 */
	private int isLeft = -1;// 1代表跳到左边，0代表跳到右边

	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.viewf_group_record, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initView() {
		title_back = (ImageView) getView(view, R.id.title_back);
		title_name = (TextView) getView(view, R.id.title_name);
		title_right_iv = (ImageView) getView(view, R.id.title_right_iv);
		iv_header = (ImageView) getView(view, R.id.iv_header);
		iv_right_arrow = (ImageView) getView(view, R.id.iv_right_arrow);
		tv_height = (TextView) getView(view, R.id.vfg_tv_height);
		tv_weight = (TextView) getView(view, R.id.vfg_tv_weight);
		vfg_tv_age = (TextView) getView(view, R.id.vfg_tv_age);
		vfg_iv_left = (ImageView) getView(view, R.id.vfg_iv_left);
		vfg_iv_right = (ImageView) getView(view, R.id.vfg_iv_right);
		vfg_ll_bottom_content = (LinearLayout) getView(view, R.id.vfg_ll_bottom_content);

		title_right_iv.setImageResource(R.drawable.chengzhangjilu_tianjia);
		title_right_iv.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_right_iv.setOnClickListener(this);
		iv_header.setOnClickListener(this);
		iv_right_arrow.setOnClickListener(this);
		vfg_iv_left.setOnClickListener(this);
		vfg_iv_right.setOnClickListener(this);

		// Created once here and reused by every request: sendRequestToServer shows it and
		// runInUIThread dismisses it, so it must exist before initData runs.
		pd = UIUtils.getProgressDialog(mContext, "");

		//获取上次查看宝贝的ID
		babyid = SPCfgs.getCurBabyID();
		// The stage is stored per baby, so babyid must be read first.
		stageid = SPCfgs.getCurStageID(babyid);

		babyname = SPCfgs.getBabyInfo(babyid).optString("name");
		String title = getResources().getString(R.string.group_up_record_text100);
		title_name.setText(babyname + title);

		// The title is set before the photo; the photo is drawn only if the saved file exists,
		// otherwise the layout's default image stays.
		delayLoadPhoto();
	}

	@Override
	protected void initData() {
		// The list must exist before the request, because runInUIThread clears and refills it.
		mGroupUpRocordList = new ArrayList<GroupUpInfo>();

		sendRequestToServer(stageid);
	}

	/*
	 * 推迟显示头像，先显示标题
	 */
	private void delayLoadPhoto() {
		// Re-reads the current baby id instead of using the field; this local shadows it.
		int babyid = SPCfgs.getCurBabyID();
		String picFilePath = SPCfgs.getBabyPhoto(babyid);
		if (FileUtil.exists(picFilePath)) {
			BitmapUtils.showRoundImage(iv_header, picFilePath);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//关闭成长记录
		case R.id.title_back:
			UIUtils.finishActivity(getActivity());
			break;

		//添加健康记录
		case R.id.title_right_iv:
			addHealthRec();
			break;

		// 跳到左边
		case R.id.vfg_iv_left:
			// Set before the request so that an empty reply can be reported as the first page.
			isLeft = 1;

			// 跳到左面一页，收到该页的记录后才改 stageid
			sendRequestToServer(stageid - 1);
			break;

		// 跳到右边
		case R.id.vfg_iv_right:
			isLeft = 0;

			// 跳到右面一页
			sendRequestToServer(stageid + 1);
			break;

		default:
			break;
		}
	}

	/**
	 * 添加健康记录
	 */
	private void addHealthRec() {
		Intent intent = new Intent(mContext, CommonActivity.class);
		intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.AddGroupUpRecordFragment_);
		intent.putExtra("babyid", SPCfgs.getCurBabyID());
		// -1 when the displayed stage has no stored record, otherwise the server's record id.
		intent.putExtra("recid", recid);
		intent.putExtra("stageid", stageid);
		intent.putExtra("stagestr", stagestr);
		intent.putExtra("height", height);
		intent.putExtra("weight", weight);
		intent.putExtra("headlenth", headlenth);
		// onActivityResult does not check request code 1; any RESULT_OK result is handled.
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Only the labels are refreshed from the returned extras; the height and weight fields
			// and the pager keep the values from the last server load.
			tv_height.setText(data.getDoubleExtra("height", 0) + "cm");
			tv_weight.setText(data.getDoubleExtra("weight", 0) + "kg");
			// Moves the saved current stage forward only. For example, saved stage 3 while viewing
			// 5 becomes 5; viewing 2 leaves it at 3.
			if (stageid > SPCfgs.getCurStageID(babyid)) {
				SPCfgs.setCurStageID(babyid, stageid);
			}
		}
	}

	/**
	 * 发送请求到服务器，是否存在 reqStageid 阶段的成长记录
	 */
	private void sendRequestToServer(int reqStageid) {
		// 首先判断网络
		if (!CommonUtils.isNetworkAvailable()) {
			// The dialog is not shown on this path, so nothing needs dismissing.
			CommonUtils.showT(R.string.common_network);
		} else {
			pd.show();
			// 装参数
			String url = ConstantValue.BaseBabyURL + "HealthApi.ASPX";
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("babyid", SPCfgs.getCurBabyID());
			data.put("phonenum", SPCfgs.getUserPhone());
			data.put("stageid", reqStageid);
			TaskEngine.getInstance().submit(new AsyncGetGroupUpListTask(url, data));
		}
	}

	/**
	 * 发送请求成功后，根据成长记录列表，展示底下主要内容
	 */
	private void showBottomContentView() {
		if (groupUpRocordPager == null) {
			groupUpRocordPager = new GroupUpRocordPager(mContext);
		}

		// An empty list leaves the previous stage's view and fields unchanged.
		if (mGroupUpRocordList != null && mGroupUpRocordList.size() > 0) {
			GroupUpInfo groupUpInfo = mGroupUpRocordList.get(0);
			groupUpRocordPager.initData(groupUpInfo);
			vfg_ll_bottom_content.removeAllViews();
			vfg_ll_bottom_content.addView(groupUpRocordPager.getRootView());

			// 把上面相关的view也刷新一下
			recid = groupUpInfo.getRecid();
			// Normalises any non-positive id to -1, the same value used before anything loads.
			if (recid <= 0) {
				recid = -1;
			}
			// Takes the stage from the server record, which is what later arrow taps step from.
			stageid = groupUpInfo.getStageid();
			stagestr = groupUpInfo.getStagestr();
			vfg_tv_age.setText(stagestr);
			height = groupUpInfo.getHeight();
			weight = groupUpInfo.getWeight();
			headlenth = groupUpInfo.getHeadlenth();
			// A record counts only if both values are positive; it is then cached per baby and
			// stage, otherwise both labels show a placeholder.
			if (height > 0 && weight > 0) {
				tv_height.setText(height + "cm");
				tv_weight.setText(weight + "kg");
				SPCfgs.setGroupUpRec(babyid, stageid, height, weight);
			} else {
				tv_height.setText("待添加");
				tv_weight.setText("待添加");
			}
		}
	}

	/**
	 * @desc 是否存在成长记录
	 * 
	 */
	private class AsyncGetGroupUpListTask extends UITask {
		private final String mUrl;
		private final HashMap<String, Object> data;
		/**
		 * Written by the network callback during runInBackground and read in runInUIThread; stays
		 * null if the request or body read fails, so the UI step only dismisses the dialog.
		 */
		private String result;

		public AsyncGetGroupUpListTask(String url, HashMap<String, Object> data) {
			mUrl = url;
			this.data = data;
		}

		@Override
		public void runInBackground() {
			NetUtils.loadData("GetBabyHealthRec", mUrl, data, new NetCallBack() {

				@Override
				public void onSuccess(HttpResponse response) {
					try {
						result = EntityUtils.toString(response.getEntity());
						Logger.i(TAG, "registerResult:" + result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String msg) {
					CommonUtils.showT(msg);
				}

			});
		}

		@Override
		public void runInUIThread() {
			pd.dismiss();
			if (!TextUtils.isEmpty(result)) {
				try {
					// Result 1 means success, anything else shows the server's Message; any
					// parsing exception is only printed, leaving the screen unchanged.
					int Result = GsonUtils.getValue(result, "Result", int.class);
					if (Result == 1) {
						String data = GsonUtils.getJsonObjectString(result, "Data");
						Gson gson = new Gson();
						ArrayList<GroupUpInfo> mServerList = gson.fromJson(data, new TypeToken<List<GroupUpInfo>>() {
						}.getType());
						// A null or empty Data list means the requested stage has no record.
						if (mServerList != null && mServerList.size() > 0) {
							mGroupUpRocordList.clear();
							mGroupUpRocordList.addAll(mServerList);
							// 更新成长记录的情况
							showBottomContentView();
						} else {
							if (isLeft == 1) {
								CommonUtils.showT("已经到第一页了");
							} else if (isLeft == 0) {
								CommonUtils.showT("已经到最后一页了");
							}
						}
					} else {
						CommonUtils.showT(GsonUtils.getValue(result, "Message", String.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
