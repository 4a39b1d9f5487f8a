/*
 * Edits the profile of one baby, either adding a new one (babyid -1) or changing an existing one
 * (babyid above 0), and sends the result to the server. onCreate reads the id. initData then fills
 * the form from local preferences and, when editing, refreshes it from the server through
 * BbinfoGetter, which calls back into listChange. The dialog and activity callbacks (echo, rsp,
 * sexSelectResponse, onActivityResult) record choices in fields and set needSave. The title's
 * right button saves only while needSave is true; a successful save merges the sent fields into
 * the locally stored baby info, then either asks for a photo or finishes.
 */
package com.wx.one.fragment.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.base.FileUtil;
import com.wx.base.HttpCache;
import com.wx.base.HttpCache.APITYPE;
import com.wx.base.JsonUtil;
import com.wx.one.MainActivity;
import com.wx.one.R;
import com.wx.one.activity.FindDoctorActivity;
import com.wx.one.activity.SelectPicActivity;
import com.wx.one.activity.baby.VipJoinActivity;
import com.wx.one.base.BaseOtherFragment;
import com.wx.one.data.BbinfoGetter;
import com.wx.one.data.IDataChange;
import com.wx.one.data.RequestJson;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.BitmapUtils;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DateSelectDialogUtil;
import com.wx.one.util.DateUtil;
import com.wx.one.util.JieZhongDianDialogUtil;
import com.wx.one.util.JieZhongDianDialogUtil.JieZhongDianResult;
import com.wx.one.util.LocSelectDialogUtil;
import com.wx.one.util.LocSelectDialogUtil.LocResult;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.PicUploader;
import com.wx.one.util.PicUploader.PicUploadResult;
import com.wx.one.util.SPCfgs;
import com.wx.one.util.SPUtils;
import com.wx.one.util.SafeSubStr;
import com.wx.one.util.SexSelectDiaogUtil;
import com.wx.one.util.SexSelectDiaogUtil.SexResult;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置或编辑宝宝信息
 */
public class BbInfoSettingFragment extends BaseOtherFragment implements
		OnClickListener, IDataChange, LocResult, JieZhongDianResult,
		SexResult, PicUploadResult {
	private TextView bbinfo_name;
	private TextView bbinfo_nickname;
	private TextView bbinfo_sex;
	private TextView bbinfo_addr;
	private ImageView bbinfo_loc_del;
	private ImageView bbinfo_loc_arrow;
	private TextView bbinfo_birthday;
	private TextView bbinfo_jiezhongd;
	private TextView bbinfo_doctor;
	private TextView bbinfo_vip_from_to_date;
	private ImageView bbinfo_header;
	private ImageView right_arrow;
	private TextView tv_btn_vip;

	/**
	 * Created on each server refresh, with this fragment as its listener, so its results arrive in
	 * listChange.
	 */
	private BbinfoGetter bbinfoGetter;

	/**
	 * -1 means add mode and 0 is rejected in onCreate. A positive value is an existing baby, and
	 * listChange or a successful save may replace it.
	 */
	private int babyid = -1;
	private String babyname = "";
	/**
	 * Membership type copied from local info in initBaby. 1 marks a member. It stays -1 when
	 * nothing has loaded it, as in add mode.
	 */
	private int baby_ntype = -1;
	private boolean returnToMainActivity = false;
	/**
	 * The location, hospital and doctor fields start at 0 or "" and are filled by listChange, the
	 * dialog callbacks or the doctor result. The location and hospital values are what a save
	 * sends.
	 */
	private int provinceid = 0;
	private String provincename = "";
	private int cityid = 0;
	private String cityname = "";
	private int districtid = 0;
	private String districtname = "";
	private int hospitalid = 0;
	private String hospitalname = "";
	private int doctorid = 0;
	private String doctorname = "";
	/**
	 * Dirty flag set by every edit path; saveIfNeedThenFinish does nothing while it is false.
	 */
	private boolean needSave = false;

	/**
	 * Keeps the last request sent, so procSaveResultJsonString can copy its "Data" fields into
	 * local storage once the server accepts it.
	 */
	private JSONObject cur_baby_json_info;

	/**
	 * Request codes that tell onActivityResult which launched activity returned; they must stay
	 * distinct.
	 */
	private static final int REQ_CODE_BBINFO_HEADER = 1;
	private static final int REQ_CODE_VIP_JOIN = 2;
	private static final int REQ_CODE_SELECT_DOCTOR = 3;

	private View view;
	private ImageView title_back;
	private TextView title_name;
	private TextView title_right_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = mContext.getIntent();

		// A missing extra gives 0, which is treated as an error; add mode needs the caller to pass
		// -1 explicitly.
		babyid = intent.getIntExtra("babyid", 0);
		returnToMainActivity = intent.getBooleanExtra("returnToMainActivity",
				false);
		if (babyid == 0) {
			CommonUtils.showT("babyid error ==" + babyid);
			mContext.finish();
		} else if (babyid > 0) {
			// Only a real id becomes the current baby; add mode leaves the stored current id
			// untouched.
			SPCfgs.setCurBabyID(babyid);
		}

		Logger.i(TAG, "onCreate babyid=" + babyid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.viewf_bbinfosetting, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initView() {
		title_back = (ImageView) getView(view, R.id.title_back);
		// Hides back when the caller asked to go back to MainActivity, so leaving goes through
		// save or the explicit path in onClick.
		if (returnToMainActivity) {
			title_back.setVisibility(View.GONE);
		}
		title_name = (TextView) getView(view, R.id.title_name);
		title_right_tv = (TextView) getView(view, R.id.title_right_tv);
		title_name.setText(R.string.bbinfo_text2);
		// Reads babyid and returnToMainActivity, so it depends on onCreate having run first.
		if (babyid == -1) {
			title_name.setText("添加新宝宝");
		}
		title_right_tv.setText(R.string.bbinfo_text11);
		title_right_tv.setVisibility(View.VISIBLE);

		bbinfo_header = (ImageView) getView(view, R.id.bbinfo_header);
		right_arrow = (ImageView) getView(view, R.id.right_arrow);

		bbinfo_name = (TextView) getView(view, R.id.bbinfo_name);
		bbinfo_nickname = (TextView) getView(view, R.id.bbinfo_nickname);

		bbinfo_sex = (TextView) getView(view, R.id.bbinfo_sex);
		bbinfo_addr = (TextView) getView(view, R.id.bbinfo_addr);
		bbinfo_loc_del = (ImageView) getView(view, R.id.bbinfo_loc_del);
		bbinfo_loc_arrow = (ImageView) getView(view, R.id.bbinfo_loc_arrow);
		bbinfo_birthday = (TextView) getView(view, R.id.bbinfo_birthday);

		bbinfo_jiezhongd = (TextView) getView(view, R.id.bbinfo_jiezhongd);
		bbinfo_doctor = (TextView) getView(view, R.id.bbinfo_doctor);
		bbinfo_vip_from_to_date = (TextView) getView(view,
				R.id.bbinfo_vip_from_to_date);
		tv_btn_vip = (TextView) getView(view, R.id.tv_btn_vip);

		// A baby that has not been saved yet has no id to upgrade, so the VIP button is hidden in
		// add mode.
		if (babyid == -1) {
			tv_btn_vip.setVisibility(View.GONE);
		}

		// 设置监听
		bbinfo_header.setOnClickListener(this);
		right_arrow.setOnClickListener(this);
		title_back.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		bbinfo_name.setOnClickListener(this);
		bbinfo_nickname.setOnClickListener(this);
		bbinfo_sex.setOnClickListener(this);
		bbinfo_addr.setOnClickListener(this);
		bbinfo_birthday.setOnClickListener(this);
		bbinfo_jiezhongd.setOnClickListener(this);
		bbinfo_doctor.setOnClickListener(this);
		bbinfo_vip_from_to_date.setOnClickListener(this);
		tv_btn_vip.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (babyid == -1) {
			// 初始化只填写了地址信息的本地宝宝信息
			initForRegBaby();
		} else if (babyid == 0) {
			CommonUtils.showT("babyid error ==" + babyid);
		} else {
			// 初始化已经保存好了的宝宝信息
			initBaby();
			// 从服务端获取宝宝信息
			getBabyInfoFromServer();
		}
	}

	// 本地获取
	private void initBaby() {
		// Fills only the visible views from local storage. The location and hospital id fields
		// stay at their defaults until listChange runs, so a save before the server answers sends
		// 0 for them.
		JSONObject info = SPCfgs.getBabyInfo(babyid);
		Logger.i(TAG, info.toString());

		bbinfo_name.setText(info.optString("name"));
		bbinfo_nickname.setText(info.optString("alias"));
		bbinfo_sex.setText(info.optString("sex"));
		bbinfo_addr.setText(info.optString("provincename") + " - "
				+ info.optString("cityname"));
		// Shows at most the first ten characters of the stored birthday.
		bbinfo_birthday.setText(SafeSubStr.substr(info.optString("birthday"),
				0, 10));
		bbinfo_jiezhongd.setText(info.optString("hospitalname"));

		bbinfo_doctor.setText(info.optString("doctorname"));

		baby_ntype = info.optInt("ntype");
		// Members see their join-to-end span and no VIP button; everyone else gets an empty span.
		if (baby_ntype == 1) {
			String joindate = SafeSubStr.substr(info.optString("joindate"), 0,
					10);
			String enddate = SafeSubStr.substr(info.optString("enddate"), 0, 10);
			bbinfo_vip_from_to_date.setText(joindate + " - " + enddate);
			tv_btn_vip.setVisibility(View.GONE);
		} else {
			bbinfo_vip_from_to_date.setText("");
		}
		String picFilePath = SPCfgs.getBabyPhoto(babyid);
		// The header image is drawn only when the stored photo path points at an existing file.
		if (FileUtil.exists(picFilePath)) {
			BitmapUtils.showRoundImage(bbinfo_header, picFilePath);
		}
	}

	// 本地获取
	private void initForRegBaby() {
		bbinfo_name.setText("点击修改");
		bbinfo_nickname.setText("点击修改");
		bbinfo_sex.setText("点击修改");
		JSONObject info = SPCfgs.getLocation();
		// Each name is taken from the stored location only while still empty, so a choice already
		// made in the location dialog is not overwritten. The matching ids stay 0.
		if (TextUtils.isEmpty(provincename)) {
			provincename = info.optString("province");
		}
		if (TextUtils.isEmpty(cityname)) {
			cityname = info.optString("city");
		}
		if (TextUtils.isEmpty(districtname)) {
			districtname = info.optString("district");
		}
		bbinfo_addr.setText(provincename + " - " + cityname + " - "
				+ districtname);
		// Defaults the birthday to today, since it is sent as shown without placeholder filtering.
		bbinfo_birthday.setText(DateUtil.getTodayYMD());
		bbinfo_jiezhongd.setText("点击修改");
		bbinfo_doctor.setText("升级为会员后关联医生");
		bbinfo_vip_from_to_date.setText("待升级为会员");
		// The photo controls stay hidden until the first save returns an id;
		// procSaveResultJsonString makes them visible again.
		bbinfo_header.setVisibility(View.GONE);
		right_arrow.setVisibility(View.GONE);
	}

	// 从Server获取
	private void getBabyInfoFromServer() {
		bbinfoGetter = new BbinfoGetter(mContext, this);
		bbinfoGetter.getFromServer(babyid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bbinfo_header:
			setBbinfoHeader();
			break;
		case R.id.bbinfo_name:
			showNameDiaog(bbinfo_name.getText().toString());
			break;
		case R.id.bbinfo_nickname:
			showEditDiaog("修改宝宝昵称", bbinfo_nickname);
			break;
		case R.id.title_back:
			// When returning to MainActivity, that activity is started before this one finishes,
			// with RESULT_OK set for the caller.
			if (returnToMainActivity) {
				mContext.setResult(Activity.RESULT_OK);
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
			}
			mContext.finish();
			mContext.overridePendingTransition(R.anim.tran_pre_in,
					R.anim.tran_pre_out);
			break;
		case R.id.title_right_tv:
			saveIfNeedThenFinish();
			break;
		case R.id.right_arrow:
			setBbinfoHeader();
			break;
		case R.id.bbinfo_sex:
			SexSelectDiaogUtil dlg = new SexSelectDiaogUtil(mContext, this);
			dlg.showSexSelectDiaog("修改性别", bbinfo_sex);
			break;
		case R.id.bbinfo_addr:
			LocSelectDialogUtil dialog = new LocSelectDialogUtil(mContext, this);
			dialog.show(bbinfo_addr);
			break;
		// The picker writes its choice into bbinfo_birthday. needSave is set as soon as the picker
		// opens, whatever is chosen.
		case R.id.bbinfo_birthday:
			String ymd = bbinfo_birthday.getText().toString();
			String date = SafeSubStr.ymdToNYR(ymd);
			DateSelectDialogUtil dateTimePicKDialog = new DateSelectDialogUtil(
					mContext, date);
			dateTimePicKDialog.dateTimePicKDialog(bbinfo_birthday);
			needSave = true;
			break;
		case R.id.bbinfo_jiezhongd:
			selectJieZhongDian();
			break;
		case R.id.bbinfo_doctor:
			selectDoctor();
			break;
		case R.id.tv_btn_vip:
			vipJoin();
			break;
		default:
			break;
		}
	}

	/**
	 * Blocks without a network connection. Otherwise VipJoinActivity is opened for this babyid,
	 * and its RESULT_OK is handled under REQ_CODE_VIP_JOIN.
	 */
	private void vipJoin() {
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			CommonUtils.showT(R.string.common_network);
			return;
		}
		Intent intent = new Intent(mContext, VipJoinActivity.class);
		intent.putExtra("catalog", "vip");
		intent.putExtra("babyId", babyid);
		startActivityForResult(intent, REQ_CODE_VIP_JOIN);
	}

	/**
	 * A photo needs a server id, so in add mode this only shows a toast until the first save
	 * succeeds.
	 */
	private void setBbinfoHeader() {
		if (babyid <= 0) {
			CommonUtils.showT("请先填写宝宝信息  babyid=" + babyid);
			return;
		}
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			CommonUtils.showT(R.string.common_network);
			return;
		}
		Intent intent = new Intent(mContext, SelectPicActivity.class);
		intent.putExtra("catalog", "selectpic");
		intent.putExtra("babyid", babyid);
		intent.putExtra("returnAfterSelectPic", true);
		startActivityForResult(intent, REQ_CODE_BBINFO_HEADER);
	}

	/**
	 * Guards run in order: network, hospital chosen (the hospital name is the search key), baby
	 * saved, member (ntype 1 from local info), no doctor linked yet. Only when all pass is
	 * FindDoctorActivity opened.
	 */
	private void selectDoctor() {
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			CommonUtils.showT(R.string.common_network);
		} else if (TextUtils.isEmpty(hospitalname)) {
			CommonUtils.showT("请先选择接种点");
			return;
		} else if (babyid <= 0) {
			CommonUtils.showT("请先点击“完成”保存宝宝信息。");
			return;
		} else {
			// 选择医生的之前，如果不是VIP会员，那么就提示先升级为会员
			JSONObject info = SPCfgs.getBabyInfo(babyid);
			int ntype = info.optInt("ntype");
			if (ntype != 1) {
				CommonUtils.showT("请先升级为会员，然后才能关联医生。");
				return;
			} else if (!doctorname.isEmpty() && doctorid > 0) {
				CommonUtils.showT("已经关联医生，不允许重新选择医生");
				return;
			} else {
				Intent intent = new Intent(mContext, FindDoctorActivity.class);
				intent.putExtra("catalog", "finddoctor");
				intent.putExtra("keyToSearch", hospitalname);
				intent.putExtra("returnAfterJoin", true);
				Logger.i(TAG, "keyToSearch:" + hospitalname);
				startActivityForResult(intent, REQ_CODE_SELECT_DOCTOR);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		// Each branch acts only on RESULT_OK and reads extras from data. A cancelled activity
		// leaves the state unchanged.
		if (REQ_CODE_SELECT_DOCTOR == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				doctorid = data.getIntExtra("doctorid", 0);
				doctorname = data.getStringExtra("doctorname");
				bbinfo_doctor.setText(doctorname);
				needSave = true;
			}
		} else if (REQ_CODE_BBINFO_HEADER == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				String picFilePath = data.getStringExtra("picFilePath");
				Logger.i(TAG, picFilePath);
				// The upload result comes back through OnPicUploadResult, which stores the path
				// and redraws the header.
				PicUploader.getInstance().uploadPic(picFilePath, this, babyid);

				// Only a loaded non-member (ntype 0) gets the VIP button back.
				if (baby_ntype == 0) {
					tv_btn_vip.setVisibility(View.VISIBLE);
				}
				needSave = true;
			}
		} else if (REQ_CODE_VIP_JOIN == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// Reloads from the server so the new membership span shows, then puts a prompt in
				// the doctor field.
				getBabyInfoFromServer();
				String txt = "会员升级成功，请关联医生";
				CommonUtils.showT(txt);
				bbinfo_doctor.setText(txt);
				needSave = true;
			}
		}
	}

	private void selectJieZhongDian() {
		// The current province, city and district names are handed to the dialog, so the location
		// choice should come first. The picked hospital comes back through rsp.
		JieZhongDianDialogUtil dialog = new JieZhongDianDialogUtil(mContext,
				this, provincename, cityname, districtname);
		dialog.show(bbinfo_jiezhongd);
	}

	/**
	 * Edits the name with the whole current text selected, so typing replaces it. Empty input
	 * shows a toast and keeps the dialog open.
	 */
	private void showNameDiaog(String text) {

		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);

		View dialogView = View.inflate(mContext, R.layout.view_wirte_dialog,
				null);
		TextView tv_title = (TextView) getView(dialogView, R.id.dialog_title);
		final EditText et_name = (EditText) getView(dialogView, R.id.et_text);
		Button bt_cancel = (Button) getView(dialogView, R.id.btn_cancel);
		Button bt_ok = (Button) getView(dialogView, R.id.btn_ok);

		if (!TextUtils.isEmpty(text)) {
			et_name.setText(text);
			et_name.setSelection(0, text.length());
		}
		tv_title.setText(R.string.bbinfo_text13);
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String bbName = et_name.getText().toString();
				if (TextUtils.isEmpty(bbName)) {
					CommonUtils.showT(R.string.bbinfo_text12);
					return;
				} else {
					bbinfo_name.setText(bbName);
					needSave = true;
					dialog.dismiss();
				}
			}
		});

		dialog.setContentView(dialogView);
		dialog.show();
	}

	/**
	 * Generic single-field editor that writes the accepted non-empty text straight into rsltTarget
	 * and marks the form dirty.
	 */
	private void showEditDiaog(final String dialogTitle, final TextView rsltTarget) {
		final String text = rsltTarget.getText().toString();
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);

		View dialogView = View.inflate(mContext, R.layout.view_wirte_dialog,
				null);
		TextView tv_title = (TextView) getView(dialogView, R.id.dialog_title);
		final EditText et_text = (EditText) getView(dialogView, R.id.et_text);
		Button bt_cancel = (Button) getView(dialogView, R.id.btn_cancel);
		Button bt_ok = (Button) getView(dialogView, R.id.btn_ok);

		if (!TextUtils.isEmpty(text)) {
			et_text.setText(text);
			et_text.setSelection(0, text.length());
		}
		tv_title.setText(dialogTitle);
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = et_text.getText().toString();
				if (TextUtils.isEmpty(nickname)) {
					CommonUtils.showT("不能为空");
					return;
				} else {
					rsltTarget.setText(nickname);
					needSave = true;
					dialog.dismiss();
				}
			}
		});

		dialog.setContentView(dialogView);
		dialog.show();
	}

	/**
	 * With no pending change this does nothing; the screen is closed from procSaveResultJsonString
	 * after a successful save.
	 */
	private void saveIfNeedThenFinish() {
		if (needSave) {
			saveBabyInfoToServer();
		}
	}

	/**
	 * The save reads name, alias, sex and birthday from the visible TextViews rather than from
	 * fields, so whatever those views show is what gets sent, except the add-mode placeholder
	 * "点击修改", which is sent as empty. Location and hospital come from the fields set by echo()
	 * and rsp().
	 */
	private void saveBabyInfoToServer() {

		if (!CommonUtils.isNetworkAvailable(mContext)) {
			CommonUtils.showT(R.string.common_network);
		} else {
			// The account name comes from shared preferences and is sent as the owner of the baby
			// record.
			String usrname = SPUtils.getString("name", "");
			String name = filledText(bbinfo_name);
			String alias = filledText(bbinfo_nickname);
			String sex = filledText(bbinfo_sex);
			// The birthday is sent exactly as displayed.
			String birthday = bbinfo_birthday.getText().toString();

			RequestJson reqJsonBuilder = new RequestJson();

			cur_baby_json_info = reqJsonBuilder.buildRegOrEditBabyReq(usrname,
					babyid, name, alias, sex, birthday, provinceid,
					provincename, cityid, cityname, hospitalid, hospitalname);
			String url = HttpCache.getUrl(APITYPE.BabyApi);
			// The request runs on TaskEngine; the reply is handled in AsyncSaveTask.runInUIThread.
			TaskEngine.getInstance().submit(
					new AsyncSaveTask(url, cur_baby_json_info.toString()));
		}
	}

	/** 新宝宝没填的项显示提示“点击修改”，它不是内容 */
	private static String filledText(TextView view) {
		String text = view.getText().toString();
		return "点击修改".equals(text) ? "" : text;
	}

	/**
	 * Posts the JSON body to the URL given. result holds the response body text and stays null on
	 * failure or when reading the body throws.
	 */
	private class AsyncSaveTask extends UITask {
		private final String jsonParams;
		private final String mUrl;
		private String result;

		public AsyncSaveTask(String url, String jsonParams) {
			mUrl = url;
			this.jsonParams = jsonParams;
		}

		@Override
		public void runInBackground() {
			NetUtils.loadHttpData(mUrl, jsonParams, new NetCallBack() {

				public void onSuccess(HttpResponse response) {
					try {
						result = EntityUtils.toString(response.getEntity());
						Logger.i(TAG, "Result:" + result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A failure only shows the message; result stays null, so nothing is processed
				// afterwards.
				public void onFailure(String msg) {
					CommonUtils.showT(msg);
				}
			});
		}

		@Override
		public void runInUIThread() {
			// A null or empty body skips processing, so the screen stays open with no further
			// message.
			if (!TextUtils.isEmpty(result)) {
				procSaveResultJsonString(result);
			}
		}
	}

	/**
	 * Result 1 means success, and "Code" carries the baby's id, which is new when adding. For
	 * example, adding with babyid -1 and Code 57 stores 57 as current, merges the sent fields into
	 * baby 57's local info, then opens photo selection. With an existing id the screen finishes
	 * instead.
	 */
	private void procSaveResultJsonString(String jsonString) {
		JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
		if (jobj == null) {
			Logger.i(TAG, "json格式错误");
			CommonUtils.showT("服务器返回数据格式错误1");
		} else {
			int rslt = jobj.optInt("Result");
			if (rslt == 1) {
				CommonUtils.showT("保存成功");

				// The old id decides, after babyid has been overwritten, whether this was an add
				// or an edit.
				int oldBabyId = babyid;
				babyid = jobj.optInt("Code");
				Logger.i(TAG, "procSaveResultJsonString babyid==" + babyid);

				SPCfgs.setCurBabyID(babyid);
				// 保存的内容记入本地宝宝信息，编辑时其余字段（会员、医生等）保留
				JSONObject info = SPCfgs.getBabyInfo(babyid);
				JSONObject sent = cur_baby_json_info.optJSONObject("Data");
				try {
					for (Iterator<String> keys = sent.keys(); keys.hasNext();) {
						String key = keys.next();
						info.put(key, sent.get(key));
					}
				} catch (JSONException e) {
				}
				SPCfgs.setBabyInfo(babyid, info);

				// 若不是编辑已有宝宝，那么就是新增宝宝
				if (oldBabyId <= 0) {
					CommonUtils.showT("请设置宝宝头像");
					bbinfo_header.setVisibility(View.VISIBLE);
					right_arrow.setVisibility(View.VISIBLE);
					// 跳转到设置头像页面
					setBbinfoHeader();
				} else {
					if (returnToMainActivity) {
						Intent intent = new Intent(mContext, MainActivity.class);
						startActivity(intent);
					}
					mContext.setResult(Activity.RESULT_OK);
					mContext.finish();
				}
			} else {
				// On rejection, the server's message is shown and all state stays the same, so the
				// user can edit and save again.
				CommonUtils.showT(jobj.optString("Message"));
			}
		}
	}

	/**
	 * Server refresh from BbinfoGetter. Only the first item is used; a null or empty list changes
	 * nothing. Every id and name field is overwritten, and a missing value becomes 0 or "".
	 */
	@Override
	public void listChange(ArrayList<JSONObject> dataList) {

		JSONObject jobj;

		if (dataList != null && !dataList.isEmpty()) {
			jobj = dataList.get(0);
			// A record without "id" sets babyid to 0.
			babyid = jobj.optInt("id", 0);
			provinceid = jobj.optInt("provinceid", 0);
			cityid = jobj.optInt("cityid", 0);
			districtid = jobj.optInt("districtid", 0);
			hospitalid = jobj.optInt("hospitalid", 0);
			doctorid = jobj.optInt("doctorid", 0);
			babyname = jobj.optString("name");
			provincename = jobj.optString("provincename");
			cityname = jobj.optString("cityname");
			districtname = jobj.optString("districtname");
			hospitalname = jobj.optString("hospitalname");
			doctorname = jobj.optString("doctorname");

			bbinfo_name.setText(jobj.optString("name"));
			bbinfo_nickname.setText(jobj.optString("alias"));
			bbinfo_sex.setText(jobj.optString("sex"));
			bbinfo_addr.setText(provincename + " - " + cityname + " - "
					+ districtname);
			bbinfo_birthday.setText(SafeSubStr.dateToYMD(jobj
					.optString("birthday")));
			bbinfo_jiezhongd.setText(jobj.optString("hospitalname"));

			bbinfo_doctor.setText(jobj.optString("doctorname"));

			// SafeSubStr.getFromTo builds the membership span from the record; it is cleared below
			// for non-members.
			String from_to = SafeSubStr.getFromTo(jobj);
			bbinfo_vip_from_to_date.setText(from_to);

			Logger.i(TAG, "listChange babyid=" + babyid);

			if (jobj.optInt("ntype") == 1) {
				tv_btn_vip.setVisibility(View.GONE);
			} else {
				// The VIP button is not shown here for non-members; it keeps whatever visibility
				// it already had.
				bbinfo_vip_from_to_date.setText("");
			}
		}
	}

	/**
	 * Location dialog callback. The dialog was given bbinfo_addr to display, and this keeps the
	 * ids and names for saving and for the hospital dialog.
	 */
	@Override
	public void echo(JSONObject info) {
		Logger.i(TAG, "echo: " + info.toString());
		provinceid = info.optInt("provinceid", 0);
		cityid = info.optInt("cityid", 0);
		districtid = info.optInt("districtid", 0);
		provincename = info.optString("provincename");
		cityname = info.optString("cityname");
		districtname = info.optString("districtname");
		needSave = true;

	}

	/**
	 * Hospital dialog callback. hospitalname also enables selectDoctor.
	 */
	@Override
	public void rsp(JSONObject info) {
		Logger.i(TAG, "rsp: " + info.toString());
		hospitalid = info.optInt("hospitalid", 0);
		hospitalname = info.optString("hospitalname");
		needSave = true;

	}

	/**
	 * Only marks the form dirty; the sex value is read from bbinfo_sex when saving.
	 */
	@Override
	public void sexSelectResponse(JSONObject info) {
		needSave = true;
	}

	/**
	 * rslt 1 means the upload succeeded. Only then is the path stored for this babyid and shown;
	 * any other value leaves the old photo.
	 */
	@Override
	public void OnPicUploadResult(int rslt, String picFilePath) {
		if (rslt == 1) {
			SPCfgs.setBabyPhoto(babyid, picFilePath);
			BitmapUtils.showRoundImage(bbinfo_header, picFilePath);
		}
	}

}
