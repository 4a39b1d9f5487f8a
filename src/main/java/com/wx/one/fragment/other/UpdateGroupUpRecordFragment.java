/*
 * Edits the height and weight of one baby's growth stage and returns the saved values to the
 * caller. initFromIntent fills babyid, stageid, recid and the opening values from extras, falling
 * back to settings. If no record id was given, initData asks the server for the stage's record and
 * may overwrite those fields. Saving parses the two text views, submits only real changes as JSON,
 * and on success updates the fields and settings, sets RESULT_OK and finishes. Both network calls
 * run as TaskEngine tasks that share one progress dialog.
 */
package com.wx.one.fragment.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.base.HttpCache;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.base.BaseOtherFragment;
import com.wx.one.data.RequestJson;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.ConstantValue;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.SPCfgs;
import com.wx.one.util.UIUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改成长记录：修改某个宝宝某个成长阶段的身高、体重。
 * extras 与添加页相同（babyid、recid、stageid、stagestr、height、weight、headlenth），都可省略：
 * 省略时取当前宝宝、上次查看的阶段，并从服务器读取该阶段已有的记录。
 * 保存成功后返回 RESULT_OK，data 中带 babyid、height、weight、headlenth。
 */
public class UpdateGroupUpRecordFragment extends BaseOtherFragment implements View.OnClickListener {

	private View view;
	private TextView tv_height, tv_weight;
	private RelativeLayout rl_height, rl_weight, rl_date;
	private ImageView title_back;
	private TextView title_name, title_right_tv;
	private ProgressDialog pd;

	/**
	 * Stays -1 until initFromIntent runs; a non-positive value closes the screen.
	 */
	private int babyid = -1;
	/** 记录id，-1 表示该阶段还没有记录 */
	private int recid = -1;
	/**
	 * The growth stage; initFromIntent replaces it from the extra or from settings, and a loaded
	 * record may replace it again.
	 */
	private int stageid = 0;
	/**
	 * Never null after initFromIntent, because a missing extra becomes "".
	 */
	private String stagestr = "";
	/** 打开页面时的值，保存时据此判断是否修改过 */
	private double height, weight;
	/** 记录原有的头围：没有它的输入，保存时原样提交 */
	private double headlenth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.viewf_update_group_record, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initView() {
		rl_height = (RelativeLayout) getView(view, R.id.add_group_rl_height);
		rl_weight = (RelativeLayout) getView(view, R.id.add_group_rl_weight);
		rl_date = (RelativeLayout) getView(view, R.id.add_group_rl_date);
		tv_height = (TextView) getView(view, R.id.add_group_tv_height);
		tv_weight = (TextView) getView(view, R.id.add_group_tv_weight);
		// 记录不带日期，日期行不显示
		if (rl_date != null) {
			// Only hidden when the layout has this row; the null check lets layouts without it
			// work.
			rl_date.setVisibility(View.GONE);
		}
		pd = UIUtils.getProgressDialog(mContext, "");

		title_back = (ImageView) getView(view, R.id.title_back);
		title_name = (TextView) getView(view, R.id.title_name);
		title_right_tv = (TextView) getView(view, R.id.title_right_tv);
		title_name.setText(R.string.update_group_up_record_text99);
		title_right_tv.setText(R.string.update_group_up_record_text100);
		title_right_tv.setVisibility(View.VISIBLE);

		title_back.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		rl_height.setOnClickListener(this);
		rl_weight.setOnClickListener(this);

		// Called last in initView, so the height and weight views it fills are already looked up.
		initFromIntent();
	}

	private void initFromIntent() {
		Intent intent = mContext.getIntent();
		// With no extra, the current baby from settings is used. Zero or below shows an error and
		// closes the screen.
		babyid = intent.getIntExtra("babyid", SPCfgs.getCurBabyID());
		if (babyid <= 0) {
			CommonUtils.showT("babyid error ==" + babyid);
			mContext.finish();
			// Returning here leaves babyid non-positive, so initData does not start a load for a
			// closing screen.
			return;
		}
		stageid = intent.getIntExtra("stageid", SPCfgs.getCurStageID(babyid));
		recid = intent.getIntExtra("recid", -1);
		stagestr = intent.getStringExtra("stagestr");
		if (stagestr == null) {
			stagestr = "";
		}
		// Settings supply the default height and weight for a missing extra, but headlenth falls
		// back to 0, not to a stored value.
		JSONObject saved = SPCfgs.getGroupUpRec(babyid, stageid);
		height = intent.getDoubleExtra("height", saved.optDouble("height", 0));
		weight = intent.getDoubleExtra("weight", saved.optDouble("weight", 0));
		headlenth = intent.getDoubleExtra("headlenth", 0);
		Logger.i(TAG, "initFromIntent babyid=" + babyid + "  stageid=" + stageid + "  recid=" + recid);
		showValues();
	}

	private void showValues() {
		if (height > 0) {
			// String concatenation prints a double, so 70 shows as "70.0". saveIfChanged parses
			// that back to 70.0, so an untouched field counts as unchanged. Zero or below leaves
			// the view as it was.
			tv_height.setText("" + height);
		}
		if (weight > 0) {
			tv_weight.setText("" + weight);
		}
	}

	@Override
	protected void initData() {
		// 没有给出记录时，从服务器读取该阶段的记录
		if (babyid > 0 && recid <= 0) {
			// Runs even when the intent already gave height and weight; a record found on the
			// server then replaces them, but only if both of its values are positive.
			loadRecordFromServer();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			mContext.finish();
			// Placed after finish() so the leaving animation replaces the default one.
			mContext.overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			break;
		case R.id.title_right_tv:
			saveIfChanged();
			break;
		case R.id.add_group_rl_height: {
			Resources rsc = mContext.getResources();
			String title = rsc.getString(R.string.add_group_up_record_text1)
					+ "(" + rsc.getString(R.string.add_group_up_record_text4) + ")";
			// tv_height supplies both the dialog's starting text and its target view, and
			// saveIfChanged later reads the value from that view.
			UIUtils.showWriteDiaog(mContext, title, tv_height.getText() + "", tv_height,
					InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		}
		case R.id.add_group_rl_weight: {
			Resources rsc = mContext.getResources();
			String title = rsc.getString(R.string.add_group_up_record_text2)
					+ "(" + rsc.getString(R.string.add_group_up_record_text5) + ")";
			UIUtils.showWriteDiaog(mContext, title, tv_weight.getText() + "", tv_weight,
					InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		}
		}
	}

	/**
	 * 身高、体重都要是正数；与打开时相同则不提交
	 */
	private void saveIfChanged() {
		double newHeight, newWeight;
		try {
			// An empty or non-numeric field throws here and shows the same message as a
			// non-positive value.
			newHeight = Double.parseDouble(tv_height.getText().toString().trim());
			newWeight = Double.parseDouble(tv_weight.getText().toString().trim());
		} catch (NumberFormatException e) {
			CommonUtils.showT("请填写正确的身高和体重");
			return;
		}
		if (newHeight <= 0 || newWeight <= 0) {
			CommonUtils.showT("请填写正确的身高和体重");
			return;
		}
		// Compares exactly against the opening values. If the page opened with 70.0 and the field
		// reads "70", the two match, nothing is sent and "没有修改" is shown.
		if (newHeight == height && newWeight == weight) {
			CommonUtils.showT("没有修改");
			return;
		}
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			CommonUtils.showT(R.string.common_network);
			return;
		}
		pd.show();
		RequestJson reqJsonBuilder = new RequestJson();
		// 头围没有单独的输入，提交记录原有的头围
		JSONObject req = reqJsonBuilder.buildRegOrEditHealthRecReq(recid, stageid, stagestr, babyid,
				newHeight, newWeight, headlenth);
		String url = HttpCache.getUrl(HttpCache.APITYPE.HealthApi);
		// The new values travel with the task, so height and weight change only after the server
		// confirms the save.
		TaskEngine.getInstance().submit(new AsyncSaveTask(url, req.toString(), newHeight, newWeight));
	}

	private void procSaveResultJsonString(String jsonString, double newHeight, double newWeight) {
		JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
		if (jobj == null) {
			Logger.i(TAG, "json格式错误");
			CommonUtils.showT("服务器返回数据格式错误1");
			return;
		}
		// Result 1 means success. Code then carries the record id, and the old recid is kept if
		// Code is absent.
		if (jobj.optInt("Result") == 1) {
			CommonUtils.showT("保存成功");
			recid = jobj.optInt("Code", recid);
			height = newHeight;
			weight = newWeight;
			// Storing the values in settings makes them the defaults the next time this stage is
			// opened without extras.
			SPCfgs.setGroupUpRec(babyid, stageid, height, weight);

			Intent data = new Intent();
			data.putExtra("babyid", babyid);
			data.putExtra("recid", recid);
			data.putExtra("height", height);
			data.putExtra("weight", weight);
			data.putExtra("headlenth", headlenth);
			// Besides the fields named in the class comment, the result also carries recid.
			mContext.setResult(Activity.RESULT_OK, data);
			mContext.finish();
		} else {
			CommonUtils.showT(jobj.optString("Message"));
		}
	}

	/**
	 * 读取 stageid 阶段的记录（GetBabyHealthRec），更新 recid、阶段和身高体重
	 */
	private void loadRecordFromServer() {
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			CommonUtils.showT(R.string.common_network);
			return;
		}
		pd.show();
		// The load uses a different endpoint and style from the save: a form map sent through
		// NetUtils.loadData with the method name, against ConstantValue.BaseBabyURL, rather than a
		// JSON body to an HttpCache URL.
		String url = ConstantValue.BaseBabyURL + "HealthApi.ASPX";
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("babyid", babyid);
		data.put("phonenum", SPCfgs.getUserPhone());
		data.put("stageid", stageid);
		TaskEngine.getInstance().submit(new AsyncLoadTask(url, data));
	}

	private void procLoadResultJsonString(String jsonString) {
		JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
		if (jobj == null) {
			CommonUtils.showT("服务器返回数据格式错误1");
			return;
		}
		if (jobj.optInt("Result") != 1) {
			CommonUtils.showT(jobj.optString("Message"));
			return;
		}
		JSONArray arr = jobj.optJSONArray("Data");
		// Only the first element is used. A missing or empty Data array returns here with every
		// field unchanged.
		JSONObject rec = arr == null ? null : arr.optJSONObject(0);
		if (rec == null) {
			return;
		}
		recid = rec.optInt("recid", -1);
		// Any non-positive id is normalised to -1, the value the recid field uses for no record.
		if (recid <= 0) {
			recid = -1;
		}
		// stageid, stagestr and headlenth take the record's values whenever the keys exist, even
		// if the height and weight below are rejected.
		stageid = rec.optInt("stageid", stageid);
		stagestr = rec.optString("stagestr", stagestr);
		headlenth = rec.optDouble("headlenth", headlenth);
		double h = rec.optDouble("height", 0);
		double w = rec.optDouble("weight", 0);
		// Both values must be positive; otherwise a partly filled record would blank what the
		// intent or settings supplied.
		if (h > 0 && w > 0) {
			height = h;
			weight = w;
			showValues();
		}
	}

	/**
	 * Carries the submitted height and weight so procSaveResultJsonString can store exactly what
	 * was sent.
	 */
	private class AsyncSaveTask extends UITask {
		private final String mUrl;
		private final String jsonParams;
		private final double newHeight, newWeight;
		private String result;

		public AsyncSaveTask(String url, String jsonParams, double newHeight, double newWeight) {
			mUrl = url;
			this.jsonParams = jsonParams;
			this.newHeight = newHeight;
			this.newWeight = newWeight;
		}

		@Override
		public void runInBackground() {
			NetUtils.loadHttpData(mUrl, jsonParams, new NetCallBack() {

				@Override
				public void onSuccess(HttpResponse response) {
					try {
						result = EntityUtils.toString(response.getEntity());
						Logger.i(TAG, "Result:" + result);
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
				procSaveResultJsonString(result, newHeight, newWeight);
			}
		}
	}

	/**
	 * Same shape as AsyncSaveTask, but the request is the form map and the reply goes to
	 * procLoadResultJsonString.
	 */
	private class AsyncLoadTask extends UITask {
		private final String mUrl;
		private final HashMap<String, Object> data;
		private String result;

		public AsyncLoadTask(String url, HashMap<String, Object> data) {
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
						Logger.i(TAG, "Record:" + result);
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
				procLoadResultJsonString(result);
			}
		}
	}
}
