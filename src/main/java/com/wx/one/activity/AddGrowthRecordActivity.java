/*
 * Screen for writing a growth record with optional photos and sending it to the server. Each
 * onResume takes the current photo list from DataModel and shows it in a grid whose extra add cell
 * opens a bottom dialog for picking from the album or taking a picture. Publishing text alone
 * posts the record at once. With photos it first asks the server for an upload token, then uploads
 * the photos one at a time through UploadManager, each completion starting the next. Once no
 * uploads are pending, it posts the record with the remote file names.
 */
package com.wx.one.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.wx.one.R;
import com.wx.one.adapter.PhotoAdapter;
import com.wx.one.activity.chooseimg.ImgFolderListUI;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.DataModel;
import com.wx.one.bean.FixedValue;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.FileKeyUtils;
import com.wx.one.util.HttpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AddGrowthRecordActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request codes told apart in onActivityResult.
	 */
	private static final int REQUEST_CROP_PHOTO = 0x63;
	private static final int REQUEST_TAKE_PHOTO = 0x64;
	private GridView photoGridView;
	private EditText contentEdit;
	private TextView lengthText;
	/**
	 * Reassigned from DataModel on every onResume and read by the grid click, upload and progress
	 * code.
	 */
	ArrayList<String> photoList = new ArrayList<String>();
	private Handler handler = new Handler();
	Dialog pickPhotoDialog;
	private View rootView;
	private Button choosePhotoButton;
	private Button takePhotoButton;
	private Button cancelButton;
	/**
	 * Target file of the current capture; set before the camera starts and read back in
	 * onActivityResult.
	 */
	private File imageFile;
	private ProgressDialog progressDialog;
	private PhotoAdapter photoAdapter;
	protected UploadManager uploadManager = new UploadManager();
	private int stageId;
	/**
	 * Entries are removed as each upload succeeds, so an empty map means every photo is up.
	 */
	HashMap<String,String> uploadPathMap;//上传到服务器上的名称和本地路径关系
	int uploadIndex;
	/**
	 * Filled in completion order and joined into the "imgs" parameter of the record post.
	 */
	ArrayList<String> uploadedImages = new ArrayList<String>();//已经上传成功的文件名
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_add_growth_record, null);
		setContentView(rootView);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		DataModel.getInstance().setCurrentActivity(AddGrowthRecordActivity.class);
		// Done in onResume so the grid reflects the DataModel list whenever this screen comes back
		// to the front, for example after the album screen.
		refreshPhotos();
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	private void initViews() {
		// Falls back to -1 when the caller sent no "stageid", and that value is then posted as is.
		stageId = getIntent().getIntExtra("stageid", -1);
		initTitle();
		title_name.setText(R.string.growth_record_text8);
		title_right_tv.setText(R.string.growth_record_text9);
		title_right_tv.setVisibility(View.VISIBLE);
		photoGridView = (GridView) getView(rootView, R.id.aad_gv_add_content_gridView);
		contentEdit = (EditText) getView(rootView, R.id.aad_et_content);
		lengthText = (TextView) getView(rootView, R.id.aad_tv_length);
		// Not cancelable, so the user can't dismiss it while the token request, uploads and record
		// post run; the failure paths dismiss it explicitly.
		progressDialog = DialogUtil.createProgressDialog(this,getString(R.string.growth_record_text12) );
		progressDialog.setCancelable(false);
		bindListeners();
		initPhotoDialog();
	}

	private void bindListeners() {
		photoGridView.setOnItemClickListener(new PhotoItemClickListener(this));
		contentEdit.addTextChangedListener(new ContentTextWatcher(this));
		title_right_tv.setOnClickListener(this);
	}

	private void refreshPhotos() {
		photoList = DataModel.getInstance().getmCurrentPhotoList();
		updateAdapter();
	}

	/**
	 * Only the first call creates and attaches the adapter; later calls reuse it and just notify
	 * it of changes.
	 */
	private void updateAdapter() {
		if (photoAdapter == null) {
			photoAdapter = new PhotoAdapter(this, photoList);
			photoAdapter.setShowAddItem(true);
			photoAdapter.setEditable(true);
			photoGridView.setAdapter(photoAdapter);
		} else {
			photoAdapter.notifyDataSetChanged();
			photoAdapter.setEditable(true);
			photoAdapter.setShowAddItem(true);
		}
	}
	private void initPhotoDialog() {
		pickPhotoDialog = new Dialog(this, R.style.bubble_dialog_theme);
		RelativeLayout pview = (RelativeLayout) View.inflate(this, R.layout.view_userpic_dialog, null);
		choosePhotoButton = (Button) pview.findViewById(R.id.view_userpic_bt_photo);
		takePhotoButton = (Button) pview.findViewById(R.id.view_userpic_bt_takephoto);
		cancelButton = (Button) pview.findViewById(R.id.view_userpic_bt_cancel);
		
		choosePhotoButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		pickPhotoDialog.setContentView(pview);
		Window window = pickPhotoDialog.getWindow();
		// The dialog is stretched to the display width and anchored to the bottom edge with its
		// own animation.
		ViewGroup.LayoutParams lp = window.getAttributes();
		Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
		lp.width = outSize.x; // 设置宽度
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.dialog_anin);
	}

	final void showPhotoDialog() {
		pickPhotoDialog.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Empty text is rejected with a toast; otherwise photos send the flow through the token
		// request, and no photos post the record directly.
		case R.id.title_right_tv:
			if(TextUtils.isEmpty(contentEdit.getText()+"")){
				CommonUtils.showToast(R.string.common_not_null);
				break;
			}
			if(CommonUtils.isNotEmpty(photoList)){
				requestUploadToken();
			}else{
				submitRecord();
			}
			
			break;
		case R.id.view_userpic_bt_photo://选择相册图片
			pickPhotoDialog.dismiss();
			openImageFolder();
	        break;
		case R.id.view_userpic_bt_takephoto://直接拍照按钮
			pickPhotoDialog.dismiss();
			// Refuses when the list already holds more than FixedValue.PIC_SUM entries.
			if(photoList.size()>FixedValue.PIC_SUM){
				CommonUtils.showToast(getString(R.string.growth_record_text13)+4 + getString(R.string.growth_record_text14));
				return;
			}

			// The camera app writes the full-size picture straight into imageFile under IMAGE_DIR,
			// which is created first if missing.
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(FileKeyUtils.IMAGE_DIR);
	        if(!file.exists()){
	        	file.mkdirs();
	        }
			imageFile = new File(FileKeyUtils.IMAGE_DIR, createImageFileName());
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
	        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);

	        break;
		default:
			break;
		}
	}
	/**
	 * Posts the record with babyrecid -1 and hands the progress dialog to HttpUtil.post.
	 */
	final void submitRecord(){
		String content = contentEdit.getText()+"";
			HashMap<String,Object> paramsMap = new HashMap<String,Object>();
			paramsMap.put("babyid", AccountUtils.getBabyId());
			paramsMap.put("Phonenum", AccountUtils.getPhoneNum());
			paramsMap.put("stageid", stageId);
			paramsMap.put("des", content);
			paramsMap.put("babyrecid", -1);
			// Names are joined with a comma after each one, so ["a.jpg","b.png"] becomes
			// "a.jpg,b.png,"; with nothing uploaded the "imgs" key is left out.
			if(uploadedImages!=null&&uploadedImages.size()>0){
				StringBuilder sb = new StringBuilder();
				for(int i=0;i<uploadedImages.size();i++){
					sb.append(uploadedImages.get(i)+",");
				}
				paramsMap.put("imgs", sb.toString());
			}
			HttpUtil.post(ApiUrls.BASE_URL + "RegBabyRec",paramsMap,createSubmitCallback(),progressDialog);
	}
	private HttpCallback createSubmitCallback(){
		return new SubmitRecordCallback(this);
	}
	
	private void openImageFolder() {//进行选择图片的准备，从相册页面中回来
		startActivity(new Intent(this, ImgFolderListUI.class));
		this.overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
	}
	/**
	 * Writes the "data" bitmap from the result extras over imageFile as a quality-100 JPEG; does
	 * nothing when the intent carries no extras.
	 */
	private void saveCroppedBitmap(Intent intent) {
		Bundle extras = intent.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            try {
            	FileOutputStream fos = new FileOutputStream(imageFile);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			}
          
            
        } 
	}
	
	private String createImageFileName() {
		Date now = new Date(System.currentTimeMillis());
	    // The quotes make IMG literal, so the name is "IMG_" plus the date and time to the second,
	    // followed by ".jpg".
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
	    String timeStamp = simpleDateFormat.format(now);
	    return timeStamp + ".jpg";
	}
	/**
	 * The progress dialog appears here and stays up through the whole upload chain that
	 * UploadTokenCallback starts.
	 */
	private void requestUploadToken() {
		HashMap<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("babyid", AccountUtils.getBabyId());
		paramsMap.put("Phonenum", AccountUtils.getPhoneNum());
		paramsMap.put("stageid", stageId);
		String url = ApiUrls.BASE_URL + "GetQLUPToken";
		progressDialog.show();
		HttpUtil.post(url, paramsMap, createTokenCallback());
	}
	private HttpCallback createTokenCallback() {
		return new UploadTokenCallback(this);
	}
	/**
	 * Gives every local path a fresh remote key and starts only the first upload;
	 * UploadCompleteHandler picks each following one. Upload order follows HashMap iteration, not
	 * the order of the photo list.
	 */
	protected void uploadImages(String token) {
		uploadPathMap = new HashMap<String,String>();
		uploadIndex = 0;
		for(int i=0;i<photoList.size();i++){
			String path = photoList.get(i);
			String remoteName = buildUploadKey(path);
			uploadPathMap.put(remoteName, path);
		}
		if(uploadPathMap.size()>0){
			Iterator<String> it  = uploadPathMap.keySet().iterator();
			String remoteName = it.next();
			String path = uploadPathMap.get(remoteName);
			uploadFile(token,path,remoteName);
		}
	}
	private String buildUploadKey(String path) {
		// The suffix runs from the last dot, so "/x/IMG_1.png" yields a key of createFileKey()
		// plus ".png".
		String postfix = path.substring(path.lastIndexOf("."));
		if(TextUtils.isEmpty(postfix)){
			postfix = ".jpg";
		}
		return FileKeyUtils.createFileKey()+postfix;
	}
	protected void uploadFile(String token, String path, String remoteName) {
		// When CommonUtils.canUpload() refuses, only a toast is shown and no upload starts.
		if(!CommonUtils.canUpload()){
			CommonUtils.showToast(R.string.other_uploadpic_text1);
			return;
		}
		// Besides the progress handler, the options pass no extra params or MIME type and turn off
		// the CRC check.
		uploadManager.put(path,
				remoteName,
				token,
				new UploadCompleteHandler(this,token),
				new UploadOptions(null, null, false,
						new UploadProgressHandler(this), null));
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if(resultCode==RESULT_OK){//成功获取到图片文件
			switch (requestCode) {
			// Saves the cropped bitmap into imageFile and adds its path only if the file really
			// exists afterwards.
			case REQUEST_CROP_PHOTO:
				if (data != null) {
	            	saveCroppedBitmap(data);
					if(photoList==null){
						photoList = DataModel.getInstance().getmCurrentPhotoList();
					}
					if (imageFile.isFile() && imageFile.exists()) {
						photoList.add(imageFile.getAbsolutePath());
					}
					updateAdapter();
	            } else {
	            	Log.i(TAG,"picture not found!");
	            }
				break;
			case REQUEST_TAKE_PHOTO:
				// Decodes the captured file and recompresses it in place as a quality-100 JPEG. If
				// decoding yields null, the compress call throws, the catch swallows it and the
				// photo isn't added.
				Bitmap mBitmap = null;
				try {
					mBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
					FileOutputStream fos = new FileOutputStream(imageFile);
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					mBitmap.recycle();
					if(photoList==null){
						photoList = DataModel.getInstance().getmCurrentPhotoList();
					}
					if (imageFile.isFile() && imageFile.exists()) {
						photoList.add(imageFile.getAbsolutePath());
						try {
							// Also copies the picture into the system gallery under a new
							// timestamp title and asks the media scanner to index the file.
							MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), createImageFileName(), null);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ imageFile)));
					}
					updateAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		}
	}

	/** The add cell (after the photos) opens the photo source dialog. */
	class PhotoItemClickListener implements AdapterView.OnItemClickListener {
		PhotoItemClickListener(AddGrowthRecordActivity activity) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The add cell sits just past the photos: with 3 photos, positions 0–2 are pictures
			// and position 3 opens the dialog.
			if (position == photoList.size()) {
				showPhotoDialog();
			}
		}
	}

	/** Shows how many characters the entry has. */
	class ContentTextWatcher implements TextWatcher {
		ContentTextWatcher(AddGrowthRecordActivity activity) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Formats the current character count into the label, so "hello" shows 5.
			lengthText.setText(getString(R.string.growth_record_length, s.length()));
		}
	}

	class CancelClickListener implements View.OnClickListener {
		CancelClickListener(AddGrowthRecordActivity activity) {
		}

		@Override
		public void onClick(View v) {
			pickPhotoDialog.dismiss();
		}
	}

	/** The upload token (the reply's data) starts the photos' upload. */
	class UploadTokenCallback extends HttpCallback {
		UploadTokenCallback(AddGrowthRecordActivity activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(BaseBean baseBean) {
			// Cleared before a new round so names from an earlier failed attempt don't reach the
			// record; the reply's data is turned into a string and used as the token.
			uploadedImages.clear();
			uploadImages("" + baseBean.getData());
		}

		@Override
		public void onFailure(String error) {
			// Dismissed here because requestUploadToken showed it and no upload will follow.
			progressDialog.dismiss();
			super.onFailure(error);
		}
	}

	/** One photo is up: the next one follows, and after the last the entry is sent with their names. */
	class UploadCompleteHandler implements UpCompletionHandler {
		final String token;

		UploadCompleteHandler(AddGrowthRecordActivity activity, String token) {
			this.token = token;
		}

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			// A failed upload ends the chain: the dialog closes and collected names are dropped;
			// the map is rebuilt on the next attempt.
			if (!info.isOK()) {
				progressDialog.dismiss();
				uploadedImages.clear();
				CommonUtils.showToast(R.string.growth_record_upload_failed);
				return;
			}
			// The key is the remote name given to put, so removing it drops exactly that photo.
			// With 3 photos, the third success empties the map and posts the record with 3 names.
			uploadedImages.add(key);
			uploadPathMap.remove(key);
			if (uploadPathMap.isEmpty()) {
				submitRecord();
			} else {
				String next = uploadPathMap.keySet().iterator().next();
				uploadFile(token, uploadPathMap.get(next), next);
			}
		}
	}

	/** Shows which photo is being sent. */
	class UploadProgressHandler implements UpProgressHandler {
		UploadProgressHandler(AddGrowthRecordActivity activity) {
		}

		@Override
		public void progress(String key, double percent) {
			// Counts the photo in flight as the next one: after 1 of 3 finished, the message ends
			// in "2/3".
			progressDialog.setMessage(getString(R.string.growth_record_text12) + " " + (uploadedImages.size() + 1) + "/" + photoList.size());
		}
	}

	/** The entry is stored: the picked photos are done with, the screen closes. */
	class SubmitRecordCallback extends HttpCallback {
		SubmitRecordCallback(AddGrowthRecordActivity activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(BaseBean baseBean) {
			CommonUtils.showToast(baseBean.getMessage());
			// Clears the list held here and the uploaded names, then returns RESULT_OK to the
			// caller and closes.
			photoList.clear();
			uploadedImages.clear();
			setResult(RESULT_OK);
			finish();
		}
	}
}
