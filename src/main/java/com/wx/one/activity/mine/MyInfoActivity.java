/*
 * Shows and edits the signed-in user's profile: name, sex, region, id number, phone and avatar.
 * The cached profile is shown first, and the server's copy replaces it when UserInfoCallback
 * fires. Edits from the text dialogs, the sex list, the region wheel and the picture picker only
 * change the views and set infoChanged. Nothing is sent until the title's right button calls
 * saveUserInfo. Saving is a chain of callbacks: the profile is posted; only if a picture was
 * picked, an upload token is fetched, the file goes to Qiniu storage and the returned key is
 * posted. Each step starts the next, the screen closes at the end, and every step shares the
 * progress dialog shown at the save.
 */
package com.wx.one.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.wx.one.R;
import com.wx.one.activity.SelectPicActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.DataManager;
import com.wx.one.bean.FixedValue;
import com.wx.one.bean.UserInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.BitmapUtil;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.FileKeyUtils;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.JsonParser;
import com.wx.one.util.UserInfoManager;
import com.wx.one.widget.wheel.WheelActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个人信息
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * An empty name blocks saving, and on entry it keeps swipe-back off.
	 */
	private TextView nameText;
	/**
	 * Package-private so SexItemListener can write the chosen item into it.
	 */
	TextView sexText;
	private TextView cityText;
	private TextView idNumText;
	private TextView phoneText;
	private View qrCodeRow;
	private RelativeLayout headerRow;
	private ImageView headerImage;

	/**
	 * True once a name is known from the cache or from the server's reply; loadData reads it to
	 * decide on swipe-back.
	 */
	boolean infoLoaded;
	/**
	 * Package-private so the save, upload and token callbacks can dismiss it.
	 */
	Dialog progressDialog;
	/**
	 * These three names come from the profile or the region wheel. They are passed to
	 * WheelActivity as its start selection and sent with the save.
	 */
	private String provinceName;
	private String cityName;
	private String districtName;
	private View rootView;

	private final String userInfoMethod = "GetUserInfo";
	private final int picRequestCode = 1;
	private int provinceId = 0;
	private int cityId = 0;
	private int districtId = 0;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.view_my_info, null);
		setContentView(rootView);
		// initViews must run first: loadData writes into the text views, and loadHeaderImage uses
		// the image options set up by setOptions.
		initViews();
		loadData();
	}

	protected void initViews() {
		nameText = (TextView) getView(rootView, R.id.my_info_tv_name);
		sexText = (TextView) getView(rootView, R.id.my_info_tv_sex);
		cityText = (TextView) getView(rootView, R.id.my_info_tv_city);
		idNumText = (TextView) getView(rootView, R.id.my_info_tv_idnum);
		phoneText = (TextView) getView(rootView, R.id.my_info_tv_phone);
		qrCodeRow = getView(rootView, R.id.my_info_tr_qrcode);
		headerRow = (RelativeLayout) getView(rootView, R.id.vmi_rl_header);
		headerImage = (ImageView) getView(rootView, R.id.vmi_iv_header);

		progressDialog = DialogUtil.createProgressDialog(this);
		initTitle();
		title_name.setText(R.string.my_info_text99);
		title_right_tv.setText(R.string.my_info_text100);
		title_right_tv.setVisibility(View.VISIBLE);

		setOptions();
		bindClickListeners();
	}

	private void bindClickListeners() {
		title_back.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		nameText.setOnClickListener(this);
		sexText.setOnClickListener(this);
		cityText.setOnClickListener(this);
		idNumText.setOnClickListener(this);
		qrCodeRow.setOnClickListener(this);
		headerRow.setOnClickListener(this);
	}

	protected void loadData() {
		// The cache is read before the request so the screen has content at once, and so the name
		// check below can see a cached name.
		loadCachedUser();
		DataManager.getInstance().sendMyinfoRequestToServer(new UserInfoCallback(this));

		// 若第一次进入没有名字，不允许下滑
		if (TextUtils.isEmpty(nameText.getText().toString()) && !infoLoaded) {
			// Stays off until UserInfoCallback turns it on. The !infoLoaded test keeps swipe-back
			// on if that callback has already run.
			setSwipeEnabled(false);
		} else {
			// A cached name counts as loaded.
			infoLoaded = true;
		}
	}

	/** 加载本地用户信息 */
	private void loadCachedUser() {
		UserInfo info = UserInfoManager.getUserInfo();
		showUserInfo(info);
	}

	/** 显示用户信息 */
	private void showUserInfo(UserInfo info) {
		// A null profile leaves every view as it was.
		if (info != null) {
			provinceName = info.getProvincename();
			cityName = info.getCityname();
			districtName = info.getDistrictname();
			// The region is shown only when a province is present, joined with " - ", e.g. "A - B
			// - C".
			if (!TextUtils.isEmpty(provinceName)) {
				cityText.setText(provinceName + " - " + cityName + " - " + districtName);
			}

			// Null or empty fields become the empty string before they are shown.
			String name = TextUtils.isEmpty(info.getName()) ? "" : info.getName();
			String sex = TextUtils.isEmpty(info.getSex()) ? "" : info.getSex();
			String idNum = TextUtils.isEmpty(info.getIdnum()) ? "" : info.getIdnum();

			nameText.setText(name);
			sexText.setText(sex);
			idNumText.setText(idNum);
			phoneText.setText("" + info.getPhonenum());
			// An empty picture path skips loading and keeps the current image.
			loadHeaderImage(headerImage, info.getPicpath());
		}
	}

	private void loadHeaderImage(ImageView imageView, String url) {
		if (!TextUtils.isEmpty(url)) {
			// HeaderImageLoadingListener reshapes the loaded bitmap before it is shown.
			ImageLoader.getInstance().displayImage(url, imageView, options, imageLoadingListener);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same leave check as the title's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
		}
		return false;
	}

	/**
	 * With unsaved edits (infoChanged) the user is asked before leaving; otherwise the screen just
	 * closes.
	 */
	private void handleBack() {
		if (TextUtils.isEmpty(nameText.getText().toString())) {
			if (infoChanged) {
				showExitDialog();
			} else {
				finish();
			}
		} else {
			if (infoChanged) {
				showExitDialog();
			} else {
				finish();
			}
		}
	}

	/**
	 * "Yes" closes the screen without saving; "No" only dismisses the dialog and keeps the edits
	 * on screen.
	 */
	public void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.common_toast);
		builder.setMessage(R.string.bbinfo_text42);
		builder.setPositiveButton(R.string.common_yes, new ExitConfirmListener(this));
		builder.setNegativeButton(R.string.common_no, new ExitCancelListener(this));
		Dialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			handleBack();
			break;
		case R.id.title_right_tv:
			handleTitleRight();
			break;
		case R.id.vmi_rl_header:
			chooseHeaderImage();
			break;
		case R.id.my_info_tv_name:
			showEditDialog(getString(R.string.mine_text42), nameText);
			break;
		case R.id.my_info_tv_sex:
			showSexDialog();
			break;
		case R.id.my_info_tr_qrcode:
			Intent intent = new Intent(this, QrcodeUserActivity.class);
			startActivity(intent);
			break;

		case R.id.my_info_tv_city:
			Intent wheelIntent = new Intent(this, WheelActivity.class);
			wheelIntent.putExtra("ProviceName", provinceName);
			wheelIntent.putExtra("CityName", cityName);
			wheelIntent.putExtra("DistrictName", districtName);
			// Request code 99 is matched in onActivityResult, which reads back the same three
			// extra keys.
			startActivityForResult(wheelIntent, 99);
			break;
		case R.id.my_info_tv_idnum:
			// The id number uses the same edit dialog as the name, writing into idNumText.
			showEditDialog(getString(R.string.mine_text27), idNumText);
			break;

		default:
			break;
		}
	}

	private void showSexDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.bbinfo_text34);
		// The tapped index picks the text, e.g. which 0 writes the sex_0 string.
		final String[] items = { getString(R.string.sex_0), getString(R.string.sex_1) };
		builder.setItems(items, new SexItemListener(this, items));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/** 选择头像 */
	private void chooseHeaderImage() {
		// Without a network only a toast is shown, and the picker does not open.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToast(R.string.common_network);
		} else {
			startActivityForResult(new Intent(this, SelectPicActivity.class), picRequestCode);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
		}
	}

	/**
	 * Set only when a picture is picked. A non-empty value makes SaveInfoCallback go on to upload
	 * the avatar after the profile is saved.
	 */
	String picFilePath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 获取地址
		if (requestCode == 99 && resultCode == FixedValue.CODE_WheelResult) {
			provinceName = data.getStringExtra("ProviceName");
			cityName = data.getStringExtra("CityName");
			districtName = data.getStringExtra("DistrictName");

			// An empty province leaves both the region text and infoChanged untouched. Here the
			// parts are joined with "-", not " - ".
			if (!TextUtils.isEmpty(provinceName)) {
				cityText.setText(provinceName + "-" + cityName + "-" + districtName);
				infoChanged = true;
			}
		}

		// 获取上传图片的地址并显示
		if (requestCode == picRequestCode && resultCode == RESULT_OK) {
			infoChanged = true;
			picFilePath = data.getStringExtra("picFilePath");
			// The decoded bitmap serves only as a preview; the file at picFilePath is what is
			// uploaded on save.
			Bitmap bitmap = BitmapFactory.decodeFile(picFilePath);
			bitmap = BitmapUtil.createHeaderBitmap(bitmap);
			headerImage.setImageBitmap(bitmap);
		}
	}

	/**
	 * Set by any edit and cleared after a successful save. It decides whether back asks for
	 * confirmation and whether the right button saves or just closes.
	 */
	boolean infoChanged = false;

	private void showEditDialog(String text, TextView textView) {
		// Captured before the dialog opens. When non-empty, it is put in the box fully selected,
		// so typing replaces it.
		final String currentText = textView.getText().toString();
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);// 当点击屏幕时，使用本Dialog不会被关闭
		View dialogView = View.inflate(this, R.layout.view_wirte_dialog1, null);
		TextView titleText = (TextView) getView(dialogView, R.id.dialog_title);
		final EditText textEdit = (EditText) getView(dialogView, R.id.et_text);
		TextView cancelButton = (TextView) getView(dialogView, R.id.btn_cancel); // 取消按钮
		TextView okButton = (TextView) getView(dialogView, R.id.btn_ok); // 确定按钮

		if (!TextUtils.isEmpty(currentText)) {
			textEdit.setText(currentText);
			textEdit.setSelection(0, currentText.length());
		}
		titleText.setText(text);
		cancelButton.setOnClickListener(new EditCancelListener(this, dialog));

		// The listener writes back into whichever TextView was passed, so one dialog serves both
		// name and id number.
		okButton.setOnClickListener(new EditConfirmListener(this, textEdit, textView, dialog));
		dialog.setContentView(dialogView);
		dialog.show();

	}

	/**
	 * 提交修改
	 */
	private void handleTitleRight() {
		// Without changes, the right button only closes the screen.
		if (infoChanged) {
			saveUserInfo();
		} else {
			finish();
		}
	}

	private void saveUserInfo() {
		String name = nameText.getText().toString();
		// An empty name shows a toast and sends nothing.
		if (TextUtils.isEmpty(name)) {
			CommonUtils.showToast(R.string.mine_text14);
			return;
		}
		String sex = sexText.getText().toString();
		String idNum = idNumText.getText().toString();

		HashMap<String, Object> params = new HashMap<>();
		// The account phone number from AccountUtils identifies the user; phoneText is not read.
		params.put("phonenum", AccountUtils.getPhoneNum());

		params.put("username", name);
		params.put("sex", sex);
		params.put("idnum", idNum);

		params.put("birthday", "1990-10-10");
		params.put("provinceid", provinceId);
		params.put("provincename", provinceName);
		params.put("cityid", cityId);
		params.put("cityname", cityName);
		params.put("districtid", districtId);
		params.put("districtname", districtName);
		// The alias is sent as the same value as the name.
		params.put("alias", name);
		String url = ApiUrls.USER_INFO_URL + "EditUserInfo";

		// Shown here and left up; SaveInfoCallback either dismisses it or hands it on to the
		// upload steps.
		progressDialog.show();
		HttpUtil.request(url, params, createSaveCallback());
	}

	private HttpCallback createSaveCallback() {
		return new SaveInfoCallback(this);
	}

	/**
	 * Called only by SaveInfoCallback after the profile was saved. Without a network the profile
	 * stays saved, the avatar is not sent and the screen closes.
	 */
	final void requestUploadToken() {
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToast(R.string.common_network);
			progressDialog.dismiss();
			finish();
		} else {
			HashMap<String, Object> params = new HashMap<>();
			params.put("Phonenum", AccountUtils.getPhoneNum());
			String url = ApiUrls.UPLOAD_TOKEN_URL + "GetQLUPToken";
			HttpUtil.request(url, params, createTokenCallback());
		}
	}

	private HttpCallback createTokenCallback() {
		return new UploadTokenCallback(this);
	}

	/**
	 * The storage key comes from FileKeyUtils.createKey. picFilePath is non-empty here because
	 * SaveInfoCallback checked it.
	 */
	protected void uploadHeaderImage(String token) {
		String key = FileKeyUtils.createKey();
		uploadToQiniu(token, picFilePath, key);
	}

	/**
	 * One upload manager per screen, reused by every upload.
	 */
	protected UploadManager uploadManager = new UploadManager();

	protected void uploadToQiniu(final String token, final String filePath, final String key) {

		// UploadCompleteHandler receives the key back and forwards it to submitPicKey.
		uploadManager.put(filePath, key, token, new UploadCompleteHandler(this),
				new UploadOptions(null, null, false, new UploadProgressListener(this), null));

	}

	/**
	 * 提交头像图片
	 * 
	 * @param fileName
	 *            图片名
	 */
	final void submitPicKey(String fileName) {
		// Without a network only a toast is shown, and the key is not sent.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToast(R.string.common_network);
		} else {
			HashMap<String, Object> params = new HashMap<>();
			params.put("picKey", fileName);
			params.put("phonenum", AccountUtils.getPhoneNum());
			String url = ApiUrls.USER_SERVICE_URL + "updateUserPic";
			// requestWithDialog is handed the progress dialog that has been up since the save.
			HttpUtil.requestWithDialog(url, params, createUpdatePicCallback(), progressDialog);
		}

	}

	private HttpCallback createUpdatePicCallback() {
		return new UpdatePicCallback(this);
	}

	/**
	 * Static, so it holds no reference to the activity. A null bitmap leaves the view as the
	 * loader set it.
	 */
	private static class HeaderImageLoadingListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				Bitmap bitmap = BitmapUtil.createHeaderBitmap(loadedImage);
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	private final ImageLoadingListener imageLoadingListener = new HeaderImageLoadingListener();


	/** The server's copy of the user, shown once it arrives. */
	static class UserInfoCallback implements com.wx.one.callback.UserInfoCallback {
		private final MyInfoActivity activity;

		UserInfoCallback(MyInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onEvent(UserInfo userInfo) {
			// The reply replaces whatever is shown, then the screen is marked loaded and
			// swipe-back is turned on.
			activity.showUserInfo(userInfo);
			activity.infoLoaded = true;
			activity.setSwipeEnabled(true);
		}
	}

	/** Leaves without saving. */
	static class ExitConfirmListener implements DialogInterface.OnClickListener {
		private final MyInfoActivity activity;

		ExitConfirmListener(MyInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is dismissed before the activity finishes.
			dialog.dismiss();
			activity.finish();
		}
	}

	static class ExitCancelListener implements DialogInterface.OnClickListener {
		ExitCancelListener(MyInfoActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	static class SexItemListener implements DialogInterface.OnClickListener {
		private final MyInfoActivity activity;
		private final String[] items;

		SexItemListener(MyInfoActivity activity, String[] items) {
			this.activity = activity;
			this.items = items;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the index of the tapped item in the same array shown by showSexDialog.
			activity.sexText.setText(items[which]);
			activity.infoChanged = true;
			dialog.dismiss();
		}
	}

	static class EditCancelListener implements View.OnClickListener {
		private final Dialog dialog;

		EditCancelListener(MyInfoActivity activity, Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** Puts the typed text into the field; a change marks the profile as edited. */
	static class EditConfirmListener implements View.OnClickListener {
		private final MyInfoActivity activity;
		private final EditText input;
		private final TextView target;
		private final Dialog dialog;

		EditConfirmListener(MyInfoActivity activity, EditText input, TextView target, Dialog dialog) {
			this.activity = activity;
			this.input = input;
			this.target = target;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The text is trimmed before the compare, so "  Tom " against "Tom" counts as no
			// change and infoChanged stays as it was.
			String text = input.getText().toString().trim();
			if (!text.equals(target.getText().toString())) {
				target.setText(text);
				activity.infoChanged = true;
			}
			dialog.dismiss();
		}
	}

	/** Saved: the server's copy is kept; a picked avatar is uploaded next, else the screen closes. */
	static class SaveInfoCallback extends HttpCallback {
		private final MyInfoActivity activity;

		SaveInfoCallback(MyInfoActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			// On failure the dialog is dismissed first, then HttpCallback's onFailure handles msg.
			if (!result) {
				activity.progressDialog.dismiss();
				onFailure(msg);
				return;
			}
			if (object != null) {
				// The returned profile is stored through UserInfoManager, so the next
				// loadCachedUser shows it.
				UserInfoManager.setUserInfo(JsonParser.parseObject(object.toString(), UserInfo.class));
			}
			// Cleared before any upload, so back no longer prompts even while the avatar is still
			// being sent.
			activity.infoChanged = false;
			if (!TextUtils.isEmpty(activity.picFilePath)) {
				activity.requestUploadToken();
			} else {
				activity.progressDialog.dismiss();
				CommonUtils.showToast(msg);
				activity.finish();
			}
		}
	}

	/** The upload token is the reply's data. */
	static class UploadTokenCallback extends HttpCallback {
		private final MyInfoActivity activity;

		UploadTokenCallback(MyInfoActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			// The reply's data is turned into a string and used as the token; a failed or empty
			// reply dismisses the dialog.
			if (result && object != null) {
				activity.uploadHeaderImage("" + object);
			} else {
				activity.progressDialog.dismiss();
				onFailure(msg);
			}
		}
	}

	static class UploadCompleteHandler implements UpCompletionHandler {
		private final MyInfoActivity activity;

		UploadCompleteHandler(MyInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			// A failed upload dismisses the dialog and shows pic_upload_failed; the key is not
			// posted.
			if (info.isOK()) {
				activity.submitPicKey(key);
			} else {
				activity.progressDialog.dismiss();
				CommonUtils.showToast(R.string.pic_upload_failed);
			}
		}
	}

	static class UploadProgressListener implements UpProgressHandler {
		UploadProgressListener(MyInfoActivity activity) {
		}

		@Override
		public void progress(String key, double percent) {
		}
	}

	/** The avatar is the user's now: the server's copy is kept and the screen closes. */
	static class UpdatePicCallback extends HttpCallback {
		private final MyInfoActivity activity;

		UpdatePicCallback(MyInfoActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			// On failure onFailure(msg) runs and the screen stays open.
			if (!result) {
				onFailure(msg);
				return;
			}
			if (object != null) {
				// Stores the profile returned with the new picture, so the cache matches the
				// server.
				UserInfoManager.setUserInfo(JsonParser.parseObject(object.toString(), UserInfo.class));
			}
			CommonUtils.showToast(msg);
			activity.finish();
		}
	}
}
