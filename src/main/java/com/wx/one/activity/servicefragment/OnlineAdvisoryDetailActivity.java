/*
 * Shows one consultation thread: the question with its author, time and up to three thumbnails as
 * a list header, a paged list of replies below, and a reply bar with emoji, picture, tip and score
 * actions. onCreate builds the views, then fires the detail request and the first reply page;
 * static nested callbacks hold the activity and write results back into its fields. A picture
 * reply runs onActivityResult, requestUploadToken, UploadTokenCallback, upload,
 * UploadCompleteHandler, sendNewReply and NewReplyCallback in that order. That chain shares
 * replyContent, picturePath and progressDialog, while pageIndex and loadMore decide whether a
 * reply page replaces or extends the list.
 */
package com.wx.one.activity.servicefragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.vanniktech.emoji.EmojiEditText;
import com.wx.one.R;
import com.wx.one.adapter.OnlineReplyAdapter;
import com.wx.one.activity.ScoreActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.OnlineAdvisoryDetail;
import com.wx.one.bean.OnlineReply;
import com.wx.one.bean.UserInfo;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DateUtil2;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.FileKeyUtils;
import com.wx.one.util.HttpUtil;
import com.wx.one.utils.PictureViewer;
import com.wx.one.util.UserInfoManager;
import com.wx.one.callback.HttpCallback;
import com.wx.one.widget.xlistview.XListView;
import com.wx.one.widget.xlistview.XListView.XListViewListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 我的咨询
 */
public class OnlineAdvisoryDetailActivity extends BaseActivity implements OnClickListener, XListViewListener {

	/**
	 * Root view the emoji popup is attached to in initEmoji.
	 */
	private ViewGroup rootView;
	/**
	 * Filled by showDetail from the consultDetail response and handed to ScoreActivity; it stays
	 * null until that response arrives.
	 */
	private OnlineAdvisoryDetail advisoryDetail;
	private ImageView headerImage, genderImage, moreImage, picImage1, picImage2, picImage3;
	ImageView browImage;
	private TextView nameText, timeText, questionText, replyCountText, sendText, picText, dashangText, qText;
	XListView listView;
	EmojiEditText replyEdit;
	LinearLayout bottomLayout, emptyLayout;
	private LinearLayout picLayout;
	private UserInfo userInfo;
	private OnlineReplyAdapter adapter;
	com.vanniktech.emoji.EmojiPopup emojiPopup;
	Dialog picDialog, dashangDialog, loadingDialog;
	private Button photoButton, takePhotoButton, cancelButton;
	/**
	 * File the camera writes into, chosen just before the camera or picker is launched and read
	 * back in onActivityResult.
	 */
	private File photoFile;
	/**
	 * Path of the picture waiting to be sent; while it is non-empty, sending goes through the
	 * upload chain, and NewReplyCallback clears it.
	 */
	String picturePath;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Consultation id from the intent, -1 when the extra is missing; it is still sent as
	 * consultId.
	 */
	private int advisoryId;
	/**
	 * Number of the next reply page to request; loadReplies post-increments it and refreshReplies
	 * resets it to 0.
	 */
	private int pageIndex = 0;
	private final int pageSize = 10;
	private static final int REQUEST_PICK_PHOTO = 100;
	private static final int REQUEST_CROP = 110;
	private static final int REQUEST_CAMERA = 120;
	private static final int REQUEST_SCORE = 11;
	private Handler handler = new Handler();
	private PictureViewer pictureViewer;
	/**
	 * Same list object the adapter was built with, so ReplyListCallback mutates it in place and
	 * then only notifies.
	 */
	ArrayList<OnlineReply> replies = new ArrayList<OnlineReply>();
	DisplayImageOptions pictureOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.onloading_bg)
			.showImageForEmptyUri(R.drawable.onloading_bg).showImageOnFail(R.drawable.onloading_bg)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	/**
	 * Set to 3 when the detail has a system id, otherwise left at or set to 2.
	 */
	private int sourceType = 2;// 2=医生，3=系统
	/**
	 * Both stay 0 until showDetail runs; the tip button refuses while sysOrDoctorId is 0 or less,
	 * and consultId is sent as docConsultId with a tip.
	 */
	private int sysOrDoctorId = 0, consultId = 0;
	/**
	 * Screen width used to size the header thumbnails in showDetail.
	 */
	int imageSize = CommonUtils.getScreenWidth(0);
	private List<String> pictures;
	/**
	 * False for page 0 and true for any later page; ReplyListCallback clears the list only when it
	 * is false.
	 */
	boolean loadMore = false;
	protected UploadManager uploadManager = new UploadManager();
	ProgressDialog progressDialog;
	/**
	 * Text captured when sending starts; sendNewReply reads it later, after any picture upload
	 * finishes.
	 */
	private String replyContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews runs before initData because the requests need loadingDialog and the list
		// views to exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_advisory_detail);
		initViews();
		initData();
	}

	private void initData() {
		// Falls back to -1 when the launching intent carries no id.
		advisoryId = getIntent().getIntExtra("OnlineAdvisoryId", -1);
		// Must be set before the detail response arrives, since showDetail reads the portrait path
		// from it.
		userInfo = UserInfoManager.getUserInfo();
		loadDetail();
		// The two requests run independently, so their responses may come back in either order.
		loadReplies();
	}

	private void initViews() {
		initTitle();
		title_name.setText(R.string.online_consultation_text100);
		title_right_tv.setText(R.string.service_text23);
		title_right_tv.setVisibility(View.VISIBLE);
		rootView = (ViewGroup) getView(R.id.aoa_rootview);
		emptyLayout = getView(R.id.aoad_ll_empty);
		listView = getView(R.id.aoad_listview);
		// Only pull-up paging is enabled; pull-to-refresh stays off, which is why onRefresh is
		// empty.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setFooterDividersEnabled(false);
		listView.setDivider(null);
		View topView = View.inflate(this, R.layout.view_online_detail_top, null);
		// The header is added before refreshAdapter sets the adapter, an order older ListView
		// versions require.
		listView.addHeaderView(topView);
		headerImage = getView(topView, R.id.vod_iv_header);
		nameText = getView(topView, R.id.vod_tv_name);
		genderImage = getView(topView, R.id.vod_iv_sex);
		timeText = getView(topView, R.id.vod_tv_time);
		questionText = getView(topView, R.id.vod_tv_question);
		replyCountText = getView(topView, R.id.vod_tv_reply);
		qText = getView(topView, R.id.vod_tv_q);
		picImage1 = getView(topView, R.id.vod_iv_1);
		picImage2 = getView(topView, R.id.vod_iv_2);
		picImage3 = getView(topView, R.id.vod_iv_3);
		picLayout = getView(topView, R.id.vod_ll_pic);

		moreImage = getView(R.id.aoad_iv_more);
		browImage = getView(R.id.aoad_iv_brow);
		replyEdit = getView(R.id.aoad_et_reply);
		sendText = getView(R.id.aoad_tv_send);
		bottomLayout = getView(R.id.aoad_ll_bottom);
		picText = getView(R.id.aoad_tv_pic);
		dashangText = getView(R.id.aoad_tv_dashang);

		// The loading dialog goes to the detail and tip requests; the progress dialog covers the
		// picture upload chain.
		loadingDialog = DialogUtil.createLoadingDialog(this);
		progressDialog = DialogUtil.createProgressDialog(this, getString(R.string.uploading_pic));

		setOptions(R.drawable.default_portrait);
		bindListeners();
		// The first call creates the adapter over the still empty replies list.
		refreshAdapter();
		initPhotoDialog();
		initEmoji();
	}

	final void refreshAdapter() {
		// Built once; later calls only notify, because the adapter already holds the shared
		// replies list.
		if (adapter == null) {
			adapter = new OnlineReplyAdapter(this, replies);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void refreshReplies() {
		// Page 0 makes loadReplies set loadMore to false, so the next response replaces the list
		// instead of appending.
		pageIndex = 0;
		loadReplies();
	}

	private void bindListeners() {
		moreImage.setOnClickListener(this);
		browImage.setOnClickListener(this);
		replyEdit.setOnClickListener(this);
		sendText.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);
		picText.setOnClickListener(this);
		dashangText.setOnClickListener(this);
		picLayout.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		// Touches on the list close the emoji popup and the bar below the input.
		listView.setOnTouchListener(new ListTouchListener(this));
	}

	private void showDetail(OnlineAdvisoryDetail detail) {
		this.advisoryDetail = detail;
		// A system id wins over a doctor id; when both are 0 or less, sourceType and sysOrDoctorId
		// keep their previous values.
		consultId = advisoryDetail.getId();
		if (advisoryDetail.getSysId() > 0) {
			sourceType = 3;
			sysOrDoctorId = advisoryDetail.getSysId();
		} else if (advisoryDetail.getDoctorId() > 0) {
			sourceType = 2;
			sysOrDoctorId = advisoryDetail.getDoctorId();
		}

		// The portrait comes from the logged-in user's info, not from the detail.
		imageLoader.displayImage(userInfo.getPicpath(), headerImage, options);
		nameText.setText(detail.getName());
		// Only an exact match with this fixed string picks ic_boy and blue; any other value, null
		// included, picks ic_girl and red.
		if ("\u7537".equals(detail.getSex())) {
			genderImage.setImageResource(R.drawable.ic_boy);
			qText.setTextColor(getResources().getColor(R.color.blue_1));
		} else {
			genderImage.setImageResource(R.drawable.ic_girl);
			qText.setTextColor(getResources().getColor(R.color.mred4));
		}
		// getTime is read as epoch milliseconds and shown as month-day hour:minute.
		timeText.setText(DateUtil2.format(new Date(detail.getTime()), "MM-dd HH:mm"));
		questionText.setText(detail.getQuestion());
		replyCountText.setText(String.format(getString(R.string.online_consultation_text24), detail.getReplyCount()));
		pictures = detail.getPictures();
		// A null or empty picture list hides the picture row.
		if (!CommonUtils.isNotEmpty(pictures)) {
			picLayout.setVisibility(View.GONE);
		} else {
			picLayout.setVisibility(View.VISIBLE);
			// Each URL gets a resize query whose width is the screen width minus 90dp; a 1080 px
			// screen at density 3 gives 1080 - 270 = 810.
			String param = "?imageView2/1/w/" + (imageSize - CommonUtils.dip2px(this, 90.0F));
			if (pictures.size() > 0) {
				imageLoader.displayImage(pictures.get(0) + param, picImage1, pictureOptions);
				// The viewer gets the full list, so pictures past the third can still be browsed
				// although only three get thumbnails.
				pictureViewer = new PictureViewer(this, pictures);
			}
			if (pictures.size() > 1) {
				imageLoader.displayImage(pictures.get(1) + param, picImage2, pictureOptions);
			}
			if (pictures.size() > 2) {
				imageLoader.displayImage(pictures.get(2) + param, picImage3, pictureOptions);
			}
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Requests the next page, and the delayed task stops the footer after two seconds even if
		// no response ever arrives.
		loadReplies();
		handler.postDelayed(new DelayedStopTask(this), 2000);
	}

	final void stopLoading() {
		// Both are stopped, since the same call serves the timed task and ReplyListCallback.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		// One listener serves the reply bar, the list header, the title action and the photo
		// dialog buttons.
		switch (v.getId()) {
		case R.id.aoad_iv_more:
			// Toggles the picture and tip bar.
			bottomLayout.setVisibility(bottomLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.aoad_iv_brow:
			emojiPopup.toggle();
			break;
		case R.id.aoad_tv_send:
			replyContent = replyEdit.getText() + "";
			// With neither text nor picture it only warns; with a picture the upload runs first
			// and the text rides along in replyContent; with text only it posts straight away with
			// an empty picture key.
			if (TextUtils.isEmpty(replyContent) && TextUtils.isEmpty(picturePath)) {
				CommonUtils.showToast(R.string.online_consultation_text25);
			} else if (!TextUtils.isEmpty(picturePath)) {
				requestUploadToken();
			} else {
				sendNewReply("");
			}
			break;
		case R.id.aoad_tv_pic:
			showPhotoDialog();
			break;
		case R.id.aoad_tv_dashang:
			// Tipping needs the detail response first, since it supplies the system or doctor id.
			if (sysOrDoctorId <= 0) {
				CommonUtils.showToast(R.string.vaccine_manage_text82);
			} else {
				showDashangDialog();
			}
			break;
		case R.id.title_right_tv:
			Intent scoreIntent = new Intent(this, ScoreActivity.class);
			scoreIntent.putExtra("OnlineAdvisory", advisoryDetail);
			// A successful score result hides the reply bar and this title action.
			startActivityForResult(scoreIntent, REQUEST_SCORE);
			break;
		case R.id.vod_ll_pic:
			if (pictureViewer != null) {
				pictureViewer.show();
			}
			break;
		case R.id.view_userpic_bt_photo:
			// The photo dialog is dismissed before the picker or camera is launched.
			picDialog.dismiss();
			pickPhoto();
			break;
		case R.id.view_userpic_bt_takephoto:
			picDialog.dismiss();
			takePhoto();
			break;
		default:
			break;
		}
	}

	private void showDashangDialog() {
		// Built lazily once and then reused; a tap while it is already showing does nothing.
		if (dashangDialog == null || !dashangDialog.isShowing()) {
			if (dashangDialog == null) {
				dashangDialog = new Dialog(this, R.style.common_dialog_style);
				dashangDialog.setContentView(R.layout.dialog_dashang);
				final EditText moneyEdit = (EditText) dashangDialog.findViewById(R.id.da_tv_money);
				dashangDialog.findViewById(R.id.da_cancel).setOnClickListener(new DashangCancelListener(this));
				dashangDialog.findViewById(R.id.da_tv_submit).setOnClickListener(
						new DashangSubmitListener(this, moneyEdit));
				Window dialogWindow = dashangDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				Point p = new Point();
				getWindowManager().getDefaultDisplay().getSize(p);
				// Sized to four fifths of the screen each way; a 1080x1920 screen gives 864x1536.
				lp.width = p.x * 4 / 5;
				lp.height = p.y * 4 / 5;
				dialogWindow.setGravity(Gravity.CENTER);
				dialogWindow.setWindowAnimations(R.style.dialog_anin);
			}
			dashangDialog.show();
		}
	}

	final void submitDoctorTip(String strmoney) {
		// The amount goes out as the trimmed text exactly as typed, tied to the consultation id
		// from the detail.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("tip", strmoney);
		param.put("docConsultId", consultId);
		HttpUtil.request(ApiUrls.CONSULT_URL + "doctorTip", param, createTipCallback(), loadingDialog);
	}

	private HttpCallback createTipCallback() {
		return new DoctorTipCallback(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled, so a cancelled picker or camera leaves picturePath
		// as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SCORE:
				bottomLayout.setVisibility(View.GONE);
				title_right_tv.setVisibility(View.GONE);
				break;
			case REQUEST_PICK_PHOTO:
				if (data != null) {
					// The content URI is resolved to a file path; a null or empty result means the
					// picture cannot be used.
					String path = getPathFromUri(data.getData());
					if (TextUtils.isEmpty(path)) {
						CommonUtils.showToast(R.string.cant_use_picture);
					} else {
						picturePath = path;
						// Picking a picture sends it at once, together with whatever text is
						// already in the input.
						sendReply();
					}
				} else {
					Log.i(TAG, "picture not found!");
				}
				break;
			case REQUEST_CROP:
				if (data != null) {
					// Writes the bitmap from the result extras into photoFile before using that
					// path.
					if (photoFile.isFile() && photoFile.exists()) {
						savePhotoFromIntent(data);
						picturePath = photoFile.getAbsolutePath();
						sendReply();
					}
				} else {
					Log.i(TAG, "picture not found!");
				}
				break;
			case REQUEST_CAMERA:
				// photoFile was chosen in takePhoto and passed to the camera as its output, so its
				// path is used directly.
				picturePath = photoFile.getAbsolutePath();
				sendReply();
				break;

			default:
				break;
			}
		}

	}

	private void sendReply() {
		// Unlike the send button, this never posts text alone; it only starts the upload when a
		// picture path is set.
		replyContent = replyEdit.getText() + "";
		if (TextUtils.isEmpty(replyContent) && TextUtils.isEmpty(picturePath)) {
			CommonUtils.showToast(R.string.online_consultation_text25);
		} else if (!TextUtils.isEmpty(picturePath)) {
			requestUploadToken();
		}
	}

	private void loadDetail() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("consultId", advisoryId);
		// Goes through the loading dialog; NewReplyCallback calls this again so the reply count
		// refreshes.
		HttpUtil.request(ApiUrls.CONSULT_URL + "consultDetail", param, createDetailCallback(), loadingDialog);
	}

	private HttpCallback createDetailCallback() {
		return new ConsultDetailCallback(this);
	}

	private void loadReplies() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("consultId", advisoryId);
		// Post-increment sends the current number: the first call sends 0 and leaves pageIndex at
		// 1, so loadMore is false; the next sends 1, leaves 2 and sets loadMore to true.
		param.put("pageIndex", pageIndex++);
		param.put("pageSize", pageSize);
		loadMore = pageIndex > 1;
		// No loading dialog here; the list footer shows progress instead.
		HttpUtil.request(ApiUrls.CONSULT_URL + "consultReplyList", param, createReplyListCallback());
	}

	private HttpCallback createReplyListCallback() {
		return new ReplyListCallback(this);
	}

	/**
	 * picture is the upload key of a sent picture, or an empty string for a text-only reply.
	 */
	final void sendNewReply(String picture) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("consultId", advisoryId);
		param.put("content", replyContent);
		param.put("picture", picture);
		HttpUtil.request(ApiUrls.CONSULT_URL + "newReply", param, createNewReplyCallback());
	}

	private HttpCallback createNewReplyCallback() {
		return new NewReplyCallback(this);
	}

	private void requestUploadToken() {
		// Without a network nothing is requested and picturePath stays set, so a later send tries
		// again.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToast(R.string.common_network);
			loadingDialog.dismiss();
		} else {
			// The progress dialog stays up until the token fails, the upload fails or
			// NewReplyCallback closes it.
			progressDialog.show();
			Map<String, Object> param = new HashMap<String, Object>();
			// The upload token is requested with the account's phone number.
			param.put("Phonenum", AccountUtils.getPhoneNum());
			HttpUtil.request(ApiUrls.COMMON_URL + "GetQLUPToken", param, createTokenCallback());
		}
	}

	private HttpCallback createTokenCallback() {
		return new UploadTokenCallback(this);
	}

	protected void uploadPicture(String token) {
		// A new key is made for each upload; on success that key becomes the reply's picture
		// value.
		String key = FileKeyUtils.createKey();
		upload(token, picturePath, key);
	}

	protected void upload(String token, String filePath, String key) {
		// The Qiniu options pass no extra params or MIME type, skip the CRC check, report
		// progress, and have no cancel signal.
		uploadManager.put(filePath, key, token, new UploadCompleteHandler(this), new UploadOptions(null, null, false,
				new UploadProgressListener(this), null));
	}

	private void updateUploadProgress(double percent) {
		// percent runs from 0 to 1 and is truncated to a whole number: 0.375 shows as 37%.
		progressDialog.setMessage(getString(R.string.uploading_pic) + (int) (percent * 100) + "%");
	}

	private void initEmoji() {
		// Needs rootView and replyEdit, so it runs after they are bound in initViews.
		emojiPopup = com.vanniktech.emoji.EmojiPopup.Builder.fromRootView(rootView).setOnEmojiPopupShownListener(new PopupShownListener(this))
				.setOnEmojiPopupDismissListener(new PopupDismissListener(this)).setOnSoftKeyboardOpenListener(new KeyboardOpenListener(this)).build(replyEdit);
	}

	private void showPhotoDialog() {
		picDialog.show();
	}

	private void initPhotoDialog() {
		picDialog = new Dialog(this, R.style.bubble_dialog_theme);
		RelativeLayout mainView = (RelativeLayout) View.inflate(this, R.layout.view_userpic_dialog, null);
		photoButton = (Button) mainView.findViewById(R.id.view_userpic_bt_photo);
		takePhotoButton = (Button) mainView.findViewById(R.id.view_userpic_bt_takephoto);
		cancelButton = (Button) mainView.findViewById(R.id.view_userpic_bt_cancel);
		photoButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		cancelButton.setOnClickListener(new DialogCancelListener(this));
		picDialog.setContentView(mainView);
		Window dialogWindow = picDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Point p = new Point();
		getWindowManager().getDefaultDisplay().getSize(p);
		// Full screen width, sliding in at the bottom.
		lp.width = p.x;
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialog_anin);
	}

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File appDir = new File(FileKeyUtils.PHOTO_DIR);
		// The photo directory is created on first use.
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		// photoFile is set before the camera starts, because the REQUEST_CAMERA branch reads its
		// path.
		photoFile = new File(FileKeyUtils.PHOTO_DIR, createPhotoFileName());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(intent, REQUEST_CAMERA);

	}

	/**
	 * 从手机相册里面获取图片
	 */
	private void pickPhoto() {
		File appDir = new File(FileKeyUtils.PHOTO_DIR);
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		// photoFile is also chosen here, though only the crop branch writes into it.
		photoFile = new File(FileKeyUtils.PHOTO_DIR, createPhotoFileName());
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_PICK_PHOTO);
		overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	private String createPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, so names look like IMG_ followed by date digits, an
		// underscore, time digits and .jpg; two shots in the same second share a name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 裁剪照片后，保存
	 */
	private void savePhotoFromIntent(Intent picdata) {
		// 1. 获取data
		Bundle extras = picdata.getExtras();
		// Without extras nothing is written, and the caller still uses photoFile's path.
		if (extras != null) {
			// 2. 得到图片
			Bitmap photo = extras.getParcelable("data");
			// 3. 将图片保存为本地文件
			try {
				FileOutputStream fos = new FileOutputStream(photoFile);
				photo.compress(CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void savePhotoFromPath(String picData) {
		// An empty path does nothing; otherwise the decoded image is re-encoded into photoFile as
		// JPEG at quality 100.
		if (!TextUtils.isEmpty(picData)) {
			Bitmap photo = BitmapFactory.decodeFile(picData);
			try {
				FileOutputStream outputStream = new FileOutputStream(photoFile);
				photo.compress(CompressFormat.JPEG, 100, outputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private String getPathFromUri(Uri uri) {
		// Reads the media DATA column for the URI; any exception along the way yields null, which
		// the caller reports as an unusable picture.
		try {
			String[] proj = { MediaStore.Images.Media.DATA };

			Cursor actualImageCursor = managedQuery(uri, proj, null, null, null);
			int actual_image_column_index = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualImageCursor.moveToFirst();

			return actualImageCursor.getString(actual_image_column_index);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A touch on the thread closes the emoji popup and the picture bar. */
	static class ListTouchListener implements View.OnTouchListener {
		private final OnlineAdvisoryDetailActivity activity;

		ListTouchListener(OnlineAdvisoryDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, android.view.MotionEvent event) {
			if (activity.emojiPopup != null && activity.emojiPopup.isShowing()) {
				activity.emojiPopup.dismiss();
			}
			activity.bottomLayout.setVisibility(View.GONE);
			// Returning false leaves the touch to the list, so it still scrolls.
			return false;
		}
	}

	/**
	 * Posted two seconds after a load-more request to stop the footer spinner.
	 */
	static class DelayedStopTask implements Runnable {
		private final OnlineAdvisoryDetailActivity activity;

		DelayedStopTask(OnlineAdvisoryDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.stopLoading();
		}
	}

	/**
	 * Closes the tip dialog without sending anything.
	 */
	static class DashangCancelListener implements View.OnClickListener {
		private final OnlineAdvisoryDetailActivity activity;

		DashangCancelListener(OnlineAdvisoryDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dashangDialog.dismiss();
		}
	}

	/** Sends the tip typed in the dialog (an amount is needed). */
	static class DashangSubmitListener implements View.OnClickListener {
		private final OnlineAdvisoryDetailActivity activity;
		private final EditText moneyEdit;

		DashangSubmitListener(OnlineAdvisoryDetailActivity activity, EditText moneyEdit) {
			this.activity = activity;
			this.moneyEdit = moneyEdit;
		}

		@Override
		public void onClick(View v) {
			String money = moneyEdit.getText().toString().trim();
			// Only emptiness is checked; any other text is sent as the amount.
			if (TextUtils.isEmpty(money)) {
				CommonUtils.showToast(R.string.tip_amount_needed);
				return;
			}
			activity.dashangDialog.dismiss();
			activity.submitDoctorTip(money);
		}
	}

	/**
	 * Shows a toast on success and passes failures to HttpCallback's onFailure.
	 */
	static class DoctorTipCallback extends HttpCallback {
		DoctorTipCallback(OnlineAdvisoryDetailActivity activity) {
			super(activity);
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			if (result) {
				CommonUtils.showToast(R.string.tip_done);
			} else {
				onFailure(msg);
			}
		}
	}

	/**
	 * Parses the response object with Gson and shows it; any non-JSON-object payload counts as a
	 * failure.
	 */
	static class ConsultDetailCallback extends HttpCallback {
		private final OnlineAdvisoryDetailActivity activity;

		ConsultDetailCallback(OnlineAdvisoryDetailActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			if (result && object instanceof org.json.JSONObject) {
				activity.showDetail(new com.google.gson.Gson().fromJson(object.toString(), OnlineAdvisoryDetail.class));
			} else {
				onFailure(msg);
			}
		}
	}

	/** A page of replies: the first page replaces the list, later ones add to it. */
	static class ReplyListCallback extends HttpCallback {
		private final OnlineAdvisoryDetailActivity activity;

		ReplyListCallback(OnlineAdvisoryDetailActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(com.wx.one.bean.BaseBean baseBean) {
			// loadMore was set when the page was requested, so page 0 replaces the list and later
			// pages append.
			if (!activity.loadMore) {
				activity.replies.clear();
			}
			activity.replies.addAll(baseBean.getArrayList(OnlineReply.class));
			activity.refreshAdapter();
			// The empty view shows only when no replies are held after the merge.
			activity.emptyLayout.setVisibility(activity.replies.isEmpty() ? View.VISIBLE : View.GONE);
			// Stops the footer as soon as data arrives, before the timed stop.
			activity.stopLoading();
		}
	}

	/** The reply is in the thread: the input is cleared and the thread read again. */
	static class NewReplyCallback extends HttpCallback {
		private final OnlineAdvisoryDetailActivity activity;

		NewReplyCallback(OnlineAdvisoryDetailActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			// Dismissed first, on success and failure alike.
			activity.progressDialog.dismiss();
			if (!result) {
				onFailure(msg);
				return;
			}
			activity.replyEdit.setText("");
			activity.picturePath = null;
			activity.bottomLayout.setVisibility(View.GONE);
			// Reloads the detail for the reply count, then reloads from page 0 so the new reply
			// appears.
			activity.loadDetail();
			activity.refreshReplies();
		}
	}

	static class UploadTokenCallback extends HttpCallback {
		private final OnlineAdvisoryDetailActivity activity;

		UploadTokenCallback(OnlineAdvisoryDetailActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			// The token is the string form of the response object; a null object gives an empty
			// token, which counts as a failure.
			String token = object == null ? "" : String.valueOf(object);
			if (!result || TextUtils.isEmpty(token)) {
				activity.progressDialog.dismiss();
				CommonUtils.showToast(R.string.upload_token_failed);
				return;
			}
			activity.uploadPicture(token);
		}
	}

	/** The picture is uploaded: it is sent as the reply's picture. */
	static class UploadCompleteHandler implements com.qiniu.android.storage.UpCompletionHandler {
		private final OnlineAdvisoryDetailActivity activity;

		UploadCompleteHandler(OnlineAdvisoryDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void complete(String key, com.qiniu.android.http.ResponseInfo info, org.json.JSONObject response) {
			// Only a successful upload posts the reply; a failure closes the progress dialog and
			// keeps picturePath.
			if (info.isOK()) {
				activity.sendNewReply(key);
			} else {
				activity.progressDialog.dismiss();
				CommonUtils.showToast(R.string.upload_failed);
			}
		}
	}

	static class UploadProgressListener implements com.qiniu.android.storage.UpProgressHandler {
		private final OnlineAdvisoryDetailActivity activity;

		UploadProgressListener(OnlineAdvisoryDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void progress(String key, double percent) {
			// Forwards the fraction, from 0 to 1, to the progress dialog text.
			activity.updateUploadProgress(percent);
		}
	}

	/** While the emoji popup shows, its button offers the keyboard back. */
	static class PopupShownListener implements com.vanniktech.emoji.listeners.OnEmojiPopupShownListener {
		private final OnlineAdvisoryDetailActivity activity;

		PopupShownListener(OnlineAdvisoryDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onEmojiPopupShown() {
			// Swaps the button icon to the keyboard while the popup shows.
			activity.browImage.setImageResource(R.drawable.ic_keyboard);
		}
	}

	static class PopupDismissListener implements com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener {
		private final OnlineAdvisoryDetailActivity activity;

		PopupDismissListener(OnlineAdvisoryDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onEmojiPopupDismiss() {
			// Restores the emoji icon once the popup closes.
			activity.browImage.setImageResource(R.drawable.ic_emoji);
		}
	}

	/** With the keyboard up the picture bar makes way. */
	static class KeyboardOpenListener implements com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener {
		private final OnlineAdvisoryDetailActivity activity;

		KeyboardOpenListener(OnlineAdvisoryDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onKeyboardOpen(int keyboardHeight) {
			// Hides the picture and tip bar when the keyboard opens.
			activity.bottomLayout.setVisibility(View.GONE);
		}
	}

	static class DialogCancelListener implements View.OnClickListener {
		private final OnlineAdvisoryDetailActivity activity;

		DialogCancelListener(OnlineAdvisoryDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Closes the photo dialog without picking anything.
			activity.picDialog.dismiss();
		}
	}
}
