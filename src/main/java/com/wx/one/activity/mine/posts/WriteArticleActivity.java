/*
 * Lets the user write a post with a title, a body and optional photos, then publishes it to a
 * community. The photos live in the DataModel photo list and show in a grid. The last cell of the
 * grid opens a bottom dialog that leads to the album screen or the camera. With photos, publishing
 * is a chain: fetch an upload token, upload the photos to Qiniu one at a time, collect each
 * returned key, then post the article with the keys joined. Without photos, the article is posted
 * at once. A successful post drops the shared photo list and closes the screen.
 */
package com.wx.one.activity.mine.posts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.wx.one.R;
import com.wx.one.activity.chooseimg.ImgFolderListUI;
import com.wx.one.adapter.PhotoGridAdapter;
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

import org.json.JSONObject;

/**
 * 发表动态
 * 
 */
public class WriteArticleActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult which flow returned; REQUEST_CAPTURE is passed when
	 * the camera is started.
	 */
	private static final int REQUEST_PICK_PHOTO = 99;
	private static final int REQUEST_CAPTURE = 100;
	
	// 相册
	private Button photoButton;
	// 拍照
	private Button takePhotoButton;
	// 取消
	private Button cancelButton;
	// 选择框
	Dialog pickDialog;
	/**
	 * Replaced in initViews by the "communityid" extra, which is null when the caller sent none;
	 * it is sent as the post's community id.
	 */
	private String communityId = "2";
	private EditText titleEdit, contentEdit;
	private GridView picGrid;       //图片表格
	ArrayList<String> photoPaths;	// 照片列表
	private PhotoGridAdapter photoAdapter;  //图片适配器
	/**
	 * Set just before the camera starts; the camera writes the shot into this file through
	 * EXTRA_OUTPUT, and onActivityResult reads it back from the same path.
	 */
	private File imageFile;         //拍照保存的照片地址
	private String articleTitle, articleContent;

	protected UploadManager uploadManager = new UploadManager();
	Dialog uploadDialog;
	int uploadCount;
	int uploadIndex;
	/**
	 * Maps each generated upload key to its local path; each successful upload removes its entry,
	 * so an empty map means every photo is up.
	 */
	HashMap<String, String> pathByKey;  //路径转换成key
	/**
	 * Keys of finished uploads in the order they finished; cleared when a new token arrives and
	 * joined by publishArticle.
	 */
	ArrayList<String> qiniuKeys = new ArrayList<String>();

	
	@Override
	public void onResume() {
		super.onResume();
		DataModel.getInstance().setCurrentActivity(WriteArticleActivity.class);
        // The list is reread on every resume, so changes made to the DataModel list while the
        // album screen was in front show in the grid on return.
        loadPhotoList();  //重新加载照片列表
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_article);
		
		initViews();
        loadPhotoList();  //加载照片列表
	}

	
	private void initViews() {
		initTitle();
		title_name.setText(R.string.fragment3_text16);
		
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText(R.string.fragment3_text15);
		
		titleEdit = (EditText) getView(R.id.awa_et_title);
		contentEdit = (EditText) getView(R.id.awa_et_content);
		picGrid = (GridView) getView(R.id.awa_gv_pic);
		
		// One loading dialog covers the whole publish chain, from the token request until the post
		// succeeds or a step fails; touches outside it do not close it.
		uploadDialog = DialogUtil.createLoadingDialog(this);
		uploadDialog.setCanceledOnTouchOutside(false);
		
		title_right_tv.setOnClickListener(this);
		picGrid.setOnItemClickListener(new GridItemClickListener(this));		
		
		communityId = getIntent().getStringExtra("communityid");
		
		initPickDialog();	
	}
	
	
	//刷新照片列表
    private void loadPhotoList() {
        photoPaths = DataModel.getInstance().getmCurrentPhotoList();
        refreshPhotoGrid();
    }
    
    
    // 刷新表格
    private void refreshPhotoGrid() {
        // The adapter is built once with the list reference of that moment; later refreshes only
        // notify it, and they set the add and delete buttons on again each time.
        if (photoAdapter == null) {
            photoAdapter = new PhotoGridAdapter(this, photoPaths);
            photoAdapter.setShowAddButton(true);
            photoAdapter.setShowDeleteButton(true);
            picGrid.setAdapter(photoAdapter);
        } else {
            photoAdapter.notifyDataSetChanged();
            photoAdapter.setShowDeleteButton(true);
            photoAdapter.setShowAddButton(true);
        }
    }
	
	
	private void initPickDialog() {
		pickDialog = new Dialog(this, R.style.common_dialog_style);
		RelativeLayout rootView = (RelativeLayout) View.inflate(this, R.layout.view_userpic, null);

		photoButton = (Button) rootView.findViewById(R.id.view_userpic_bt_photo);
		takePhotoButton = (Button) rootView.findViewById(R.id.view_userpic_bt_takephoto);
		cancelButton = (Button) rootView.findViewById(R.id.view_userpic_bt_cancel);

		photoButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		pickDialog.setContentView(rootView);

		// Stretches the dialog to the full display width and docks it at the bottom of the screen
		// with the dialog_anin window animation.
		Window dialogWindow = pickDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		lp.width = point.x;	// 宽度
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialog_anin); // 修改动画
	}

	
	final void showPickDialog() {
		pickDialog.show();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:  //发表按钮
			// Prefixing an empty string turns each Editable into a String before the checks.
			articleTitle = "" + titleEdit.getText();
			articleContent = "" + contentEdit.getText();
			if (TextUtils.isEmpty(articleTitle)) {
				CommonUtils.showToast(R.string.fragment3_text17);
			} else if (articleContent.length() < 10) {   
				CommonUtils.showToast(R.string.fragment3_text18);
			} else {
				if (CommonUtils.hasPhotos(photoPaths)) {   //提交照片
					// The token reply starts the upload chain, and that chain calls publishArticle
					// after the last photo.
					requestUploadToken();	
				} else {
					publishArticle();
				}
			}
			break;
		case R.id.view_userpic_bt_photo: // 从相册中选取
			pickDialog.dismiss();
			openAlbum();
			break;
		case R.id.view_userpic_bt_takephoto: // 拍照
			pickDialog.dismiss();
            // The check uses '>', so a list of exactly PIC_SUM photos still allows one more shot.
            if (photoPaths.size() > FixedValue.PIC_SUM) {
            	CommonUtils.showToast("最多选择4张图片哦~~");
                return;
            }
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Creates the image directory if needed, so that the output file can be created there.
			File dir = new File(FileKeyUtils.IMAGE_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file name has one-second resolution, so two shots in the same second share a
			// path and the second overwrites the first.
			imageFile = new File(FileKeyUtils.IMAGE_DIR, createImageFileName());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			startActivityForResult(intent, REQUEST_CAPTURE);
			break;
		}
	}

	
	// 点击发表，向服务器获取上传token
	private void requestUploadToken() {
		// The dialog shown here is closed by a callback when a step fails, or by
		// PublishNoteCallback at the end.
		uploadDialog.show();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Phonenum", AccountUtils.getPhoneNum());
        // The token is requested for the account's phone number, and UploadTokenCallback receives
        // the reply.
        HttpUtil.post(ApiUrls.QINIU_API + "GetQLUPToken", params, createTokenCallback());	
	}
	
	
	private HttpCallback createTokenCallback() {
		return new UploadTokenCallback(this);
	}


	//上传图片
	protected void uploadPhotos(String token) {
		// Starts a fresh key map for this run, so no entry from an earlier run is uploaded again.
		pathByKey = new HashMap<String, String>();
		uploadIndex = 0;
		uploadCount = 0;
		
		for (int i = 0; i < photoPaths.size(); i++) {
			String picPath = photoPaths.get(i);  
			String imageName = buildUploadKey(picPath);  //为照片生成上传用的key值
			pathByKey.put(imageName, picPath);
		}
		
		// Only the first entry is uploaded here; each completion starts the next, so uploads run
		// strictly one after another, in HashMap iteration order rather than the order of
		// photoPaths.
		if (pathByKey.size() > 0) {
			String key = pathByKey.keySet().iterator().next();
			uploadFile(token, pathByKey.get(key), key);
		}
    }


    private String buildUploadKey(String picpath) {
    	// Everything from the last dot of the path is the extension: "/x/a.png" gives the
    	// generated key plus ".png", and a path with no dot gets ".jpg".
    	int dotIndex = picpath.lastIndexOf(".");
    	String extension = dotIndex >= 0 ? picpath.substring(dotIndex) : "";
    	if (TextUtils.isEmpty(extension)) {
    		extension = ".jpg";
    	}
        return FileKeyUtils.generateFileKey() + extension;
    }
	
    
    // 上传照片
	protected void uploadFile(String token, String path, String key) {
		// Without a network nothing is sent and no completion handler runs, so the chain ends
		// here.
		if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToast(R.string.other_uploadpic_text1);
		} else {
			// The completion handler carries the token so that it can start the next upload with
			// it.
			uploadManager.put(path, key, token, new PhotoUploadCompleteHandler(this, token),
					new UploadOptions(null, null, false, new PhotoUploadProgressHandler(this), null));
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed returns leave the photo list unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_PICK_PHOTO:  //相册选取
			if (data != null) {
				// Writes the bitmap from the "data" extra into imageFile as JPEG, then adds that
				// file's path if the file exists.
				saveThumbnail(data);
				if (photoPaths == null) {
                    photoPaths = DataModel.getInstance().getmCurrentPhotoList();
                }
				if (imageFile.isFile() && imageFile.exists()) {
                    photoPaths.add(imageFile.getAbsolutePath());
                }
                refreshPhotoGrid();
			} else {
				Log.i(TAG, "picture not found!");
			}
			break;
		case REQUEST_CAPTURE:  //拍照
			try {
                // Decodes the camera's file and writes it back as JPEG at quality 100 into the
                // same file before the path is added.
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                FileOutputStream out = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                bitmap.recycle();

                if (photoPaths == null) {
                    photoPaths = DataModel.getInstance().getmCurrentPhotoList();
                }
                if (imageFile.isFile() && imageFile.exists()) {
                    // After the path is added, the photo is also inserted into the system gallery
                    // under a fresh time-based title, and a media-scan broadcast announces the
                    // file.
                    photoPaths.add(imageFile.getAbsolutePath());
                	try {
						MediaStore.Images.Media.insertImage(getContentResolver(),
								imageFile.getAbsolutePath(), createImageFileName(), null);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
                    sendBroadcast(new Intent(
                			Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                	        Uri.parse("file://" + imageFile)));
                }
                refreshPhotoGrid();
                
            } catch (Exception e) {
                e.printStackTrace();
            }
			break;
		}
	}


	//提交文章
	final void publishArticle() {
		// Runs both when there are no photos and after the last upload; a missing network ends the
		// chain here and closes the dialog.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToast(R.string.common_network);
			uploadDialog.dismiss();
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("communityid", communityId); // 社区id
			params.put("userid", AccountUtils.getUserId());
			params.put("name", articleTitle);
			params.put("content", articleContent);
			
			String qiniukeys = "";
			// Each key is followed by a comma, the last one included: keys a.jpg and b.png give
			// "a.jpg,b.png,"; with no keys an empty string is sent.
			if (qiniuKeys != null && qiniuKeys.size() > 0) {
				StringBuilder sbuilder = new StringBuilder();
				for (int i = 0; i < qiniuKeys.size(); i++) {
					sbuilder.append(qiniuKeys.get(i) + ",");
				}
				qiniukeys = sbuilder.toString();
			}
			params.put("qiniukeys", qiniukeys);
			HttpUtil.post(ApiUrls.NOTE_API + "publishNote", params, createPublishCallback());	
		}
	}
	
	
	private HttpCallback createPublishCallback() {
		return new PublishNoteCallback(this);
	}
	
	
	// 启动手机相册
	private void openAlbum() {
		// Started without a request code, so no result comes back here; the grid picks up list
		// changes through the reread in onResume.
		startActivity(new Intent(this, ImgFolderListUI.class));
		overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
	}
	
	
	// 保存缩放后的图片
	private void saveThumbnail(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			try {
				FileOutputStream fos = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	// 根据系统时间、前缀、后缀产生一个文件名
	private String createImageFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text: the name is IMG_, then year, month and day, an
		// underscore, then hours, minutes and seconds, then .jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	

	/** The "add" cell after the photos opens the album / camera choice. */
	static class GridItemClickListener implements AdapterView.OnItemClickListener {
		private final WriteArticleActivity activity;

		GridItemClickListener(WriteArticleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions 0 to size-1 are photos and only the cell right after them reacts; with 2
			// photos, position 2 opens the dialog.
			if (position == activity.photoPaths.size()) {
				activity.showPickDialog();
			}
		}
	}

	static class CancelClickListener implements View.OnClickListener {
		private final WriteArticleActivity activity;

		CancelClickListener(WriteArticleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.pickDialog.dismiss();
		}
	}

	/** The upload token (the reply's data): the photos are uploaded with it. */
	static class UploadTokenCallback extends HttpCallback {
		private final WriteArticleActivity activity;

		UploadTokenCallback(WriteArticleActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			if (result && object != null) {
				// Drops keys left over from an earlier failed run before the new run collects its
				// own.
				activity.qiniuKeys.clear();
				// Concatenating with an empty string turns the reply data into the token string.
				activity.uploadPhotos("" + object);
			} else {
				activity.uploadDialog.dismiss();
				onFailure(msg);
			}
		}
	}

	/** One photo is up: its key is kept, then the next photo goes, and after the last the post is published. */
	static class PhotoUploadCompleteHandler implements UpCompletionHandler {
		private final WriteArticleActivity activity;
		private final String token;

		PhotoUploadCompleteHandler(WriteArticleActivity activity, String token) {
			this.activity = activity;
			this.token = token;
		}

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			// A failed upload stops the chain, and the article is not published; the next Publish
			// tap starts over with a fresh token.
			if (!info.isOK()) {
				activity.uploadDialog.dismiss();
				CommonUtils.showToast(R.string.other_uploadpic_text2);
				return;
			}
			activity.qiniuKeys.add(key);
			// Removing the finished key is what moves the chain forward; once the map is empty,
			// every photo is up and the article is posted.
			activity.pathByKey.remove(key);
			activity.uploadCount++;
			if (activity.pathByKey.isEmpty()) {
				activity.publishArticle();
			} else {
				String next = activity.pathByKey.keySet().iterator().next();
				activity.uploadFile(token, activity.pathByKey.get(next), next);
			}
		}
	}

	/** The waiting dialog stays up while a photo goes up; its progress needs no other sign. */
	static class PhotoUploadProgressHandler implements UpProgressHandler {
		PhotoUploadProgressHandler(WriteArticleActivity activity) {
		}

		@Override
		public void progress(String key, double percent) {
		}
	}

	/** The post was published: the picked photos are let go and the screen closes. */
	static class PublishNoteCallback extends HttpCallback {
		private final WriteArticleActivity activity;

		PublishNoteCallback(WriteArticleActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			activity.uploadDialog.dismiss();
			if (result) {
				CommonUtils.showToast(msg);
				// Sets the shared DataModel photo list to null before the screen closes.
				DataModel.getInstance().setmCurrentPhotoList(null);
				activity.finish();
			} else {
				onFailure(msg);
			}
		}
	}
}
