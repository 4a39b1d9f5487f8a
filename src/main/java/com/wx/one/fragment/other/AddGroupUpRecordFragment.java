/*
 * Adds or edits one growth record, made of height and weight, for a baby and sends it to the
 * health API. initFromIntent reads the baby, record and stage ids plus the current values from the
 * launching intent and shows them. Tapping a row opens a dialog that writes the typed number into
 * that row's TextView and sets needSave. The title's right-hand text sends the save request only
 * when needSave is set. On a reply with Result 1 the values are stored through SPCfgs and returned
 * to the caller as the activity result before the activity finishes.
 */
package com.wx.one.fragment.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.wx.one.util.DateSelectDialogUtil;
import com.wx.one.util.DateUtil;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.SPCfgs;
import com.wx.one.util.SafeSubStr;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 添加成长记录
 */
public class AddGroupUpRecordFragment extends BaseOtherFragment implements View.OnClickListener {

    private View view;
    private TextView tv_height, tv_weight, tv_date;
    private RelativeLayout rl_height, rl_weight, rl_date;
    private ImageView title_back;
    private TextView title_name,title_right_tv;
	/**
	 * These -1 defaults are overwritten in initFromIntent, where a missing extra gives 0 instead.
	 */
	private int babyid = -1;
	private int recid = -1;
	private int stageid = -1;
	private String stagestr = "";
	private double height, weight, headlenth;
	/**
	 * Becomes true once the user changes a value; the save request is only sent when it is true.
	 */
	private boolean needSave = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.viewf_add_group_record, null);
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
        tv_date = (TextView) getView(view, R.id.add_group_tv_date);
        // The date row stays hidden, so its click case below cannot be reached from the screen.
        rl_date.setVisibility(View.GONE); // not show now
		// initTitle must run before setListener, which attaches listeners to the title views that
		// initTitle looks up.
		initTitle();
        setListener();

		// Runs after the views exist because it writes into tv_height and tv_weight.
		initFromIntent();
    }

	private void initTitle() {
		title_back = (ImageView) getView(view, R.id.title_back);
		title_name = (TextView) getView(view, R.id.title_name);
		title_right_tv=(TextView) getView(view, R.id.title_right_tv);
		title_name.setText(R.string.add_group_up_record_text99);
		title_right_tv.setText(R.string.add_group_up_record_text100);
		title_right_tv.setVisibility(View.VISIBLE);
	}

    private void setListener() {
        title_back.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
        rl_height.setOnClickListener(this);
        rl_weight.setOnClickListener(this);
        rl_date.setOnClickListener(this);
    }

	private void initFromIntent() {
		Intent intent = mContext.getIntent();
		babyid = intent.getIntExtra("babyid", 0);
		recid = intent.getIntExtra("recid", 0);
		stageid = intent.getIntExtra("stageid", 0);
		stagestr = intent.getStringExtra("stagestr");
		// A babyid of 0 or less, including a missing extra, shows a toast and asks the activity to
		// finish; the rest of this method still runs.
		if(babyid<=0){
			CommonUtils.showT("babyid error ==" + babyid);
			mContext.finish();
		}
		Logger.i(TAG, "initFromIntent babyid=" + babyid + "  recid=" + recid);

		height = intent.getDoubleExtra("height", 0);
		weight = intent.getDoubleExtra("weight", 0);
		// There is no head length input: the record's own head length is sent back as it is.
		headlenth = intent.getDoubleExtra("headlenth", 0);
		// A value of 0, including a missing extra, leaves the row's text as the layout set it; for
		// example height 0 shows nothing while 75.5 shows "75.5".
		if (height > 0) {
			tv_height.setText("" + height);
		}

		if (weight > 0) {
			tv_weight.setText("" + weight);
		}
	}

	@Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                mContext.finish();
                mContext.overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
                break;
			case R.id.title_right_tv:
				saveIfNeedThenFinish();
				break;
            case R.id.add_group_rl_height: {
				// The current text is passed in so the dialog opens pre-filled; the title is the
				// field's name string followed by a second string in brackets.
				String height = tv_height.getText() + "";
				Resources rsc = mContext.getResources();
				String title = rsc.getString(R.string.add_group_up_record_text1)
						+ "(" + rsc.getString(R.string.add_group_up_record_text4) + ")";
				showWriteDiaog(title, height, tv_height, InputType.TYPE_CLASS_NUMBER);
                break;
            }
            case R.id.add_group_rl_weight: {
				String weight = tv_weight.getText() + "";
				Resources rsc = mContext.getResources();
				String title = rsc.getString(R.string.add_group_up_record_text2)
						+ "(" + rsc.getString(R.string.add_group_up_record_text5) + ")";
				showWriteDiaog(title, weight, tv_weight, InputType.TYPE_CLASS_NUMBER);
                break;
            }
            case R.id.add_group_rl_date:
                // The picker starts at today's date, converted by SafeSubStr.ymdToNYR before it is
                // passed in.
                String ymd = DateUtil.getTodayYMD();
                ymd = SafeSubStr.ymdToNYR(ymd);
                DateSelectDialogUtil dateTimePicKDialog = new DateSelectDialogUtil(mContext, ymd);
                dateTimePicKDialog.dateTimePicKDialog(tv_date);
				// needSave is set as soon as the picker opens, whether or not a date is then
				// chosen.
				needSave = true;
                break;
        }
    }

	/**
	 * 弹出填写框
	 */
	private void showWriteDiaog(final String title, final String text, final TextView view, int type){
		// Touching outside does not close the dialog; only cancel or an OK with text does.
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		View dialogView = View.inflate(mContext, R.layout.view_wirte_dialog,
									   null);
		TextView tv_title = (TextView) getView(dialogView, R.id.dialog_title);
		final EditText et_name = (EditText) getView(dialogView, R.id.et_text);
		// -1 keeps the input type from the dialog layout; the callers here always pass
		// TYPE_CLASS_NUMBER.
		if (type != -1) {
			et_name.setInputType(type);
		}
		Button bt_cancel = (Button) getView(dialogView, R.id.btn_cancel);
		Button bt_ok = (Button) getView(dialogView, R.id.btn_ok);
		if(!TextUtils.isEmpty(text)){
			et_name.setText(text);
			// Cursor goes after the pre-filled text so typing continues from its end.
			et_name.setSelection(text.length());
		}
		tv_title.setText(title);
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = et_name.getText() + "";
				// Empty input shows a toast and keeps the dialog open. Otherwise the text goes
				// only into the row's TextView; the height and weight fields are read back from
				// the rows at save time.
				if (TextUtils.isEmpty(text)) {
					CommonUtils.showT(R.string.bbinfo_text12);
				} else {
					view.setText(text);
					dialog.dismiss();
					needSave = true;
				}
			}
		});
		dialog.setContentView(dialogView);
		dialog.show();
	}

	private void saveIfNeedThenFinish() {
		// When nothing has changed the click does nothing.
		if (needSave) {
			saveGroupRecToServer();
		}
	}


	private void saveGroupRecToServer() {
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			CommonUtils.showT(R.string.common_network);
		} else {
			// Both rows must hold a number, because an empty row makes Double.parseDouble throw
			// NumberFormatException. The parsed values are kept in the fields because
			// procSaveResultJsonString stores and returns them after the reply.
			height = Double.parseDouble(tv_height.getText().toString());
			weight = Double.parseDouble(tv_weight.getText().toString());
			RequestJson reqJsonBuilder = new RequestJson();
			JSONObject req = reqJsonBuilder.buildRegOrEditHealthRecReq(recid, stageid, stagestr, babyid,
					height, weight, headlenth);
			String url = HttpCache.getUrl(HttpCache.APITYPE.HealthApi);
			TaskEngine.getInstance().submit(new AsyncSaveTask(url, req.toString()));
		}
	}

	private void procSaveResultJsonString(String jsonString) {
		JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
		if (jobj == null) {
			Logger.i(TAG, "json格式错误");
			CommonUtils.showT("服务器返回数据格式错误1");
		} else {
			// optInt gives 0 for a missing or non-numeric Result, so only an explicit 1 counts as
			// success.
			if (jobj.optInt("Result") == 1) {
				CommonUtils.showT("保存成功");
				// The reply's Code is taken as the record id.
				recid = jobj.optInt("Code");
				Logger.i(TAG, "procSaveResultJsonString recid==" + recid);

				SPCfgs.setGroupUpRec(babyid, stageid, height, weight);

				// The caller gets babyid and the saved height, weight and headlenth back as extras
				// with RESULT_OK.
				Intent data = new Intent();
				data.putExtra("babyid", babyid);
				data.putExtra("height", height);
				data.putExtra("weight", weight);
				data.putExtra("headlenth", headlenth);

				mContext.setResult(Activity.RESULT_OK, data);
				mContext.finish();
			} else {
				CommonUtils.showT(jobj.optString("Message"));
			}
		}
	}

	private class AsyncSaveTask extends UITask {
		private final String mUrl;
		private final String jsonParams;
		/**
		 * Set by the background callback and read on the UI thread; it stays null when the request
		 * fails, and then no reply is processed.
		 */
		private String result;

		public AsyncSaveTask(String url, String jsonParams) {
			mUrl = url;
			this.jsonParams = jsonParams;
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
			if (!TextUtils.isEmpty(result)) {
				procSaveResultJsonString(result);
			}
		}
	}
}
