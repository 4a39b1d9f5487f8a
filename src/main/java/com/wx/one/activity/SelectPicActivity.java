/*
 * Lets the user pick a gallery image or take a photo, and returns a saved JPEG path under
 * picFilePath with RESULT_OK. Both paths first point tempFile at a new timestamped file in the
 * upload folder, and every later step writes to or reads from that file. Gallery images are
 * recompressed into tempFile and then either returned at once or sent to the crop screen. Camera
 * photos always go to crop, and the crop screen's returned bitmap is written into tempFile before
 * the path is returned.
 */
package com.wx.one.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.wx.one.R;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.FileHelper;
import com.wx.one.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 
 * 具体产品的XML定义，请查看 \res\layout\view_userpic.xml
 *
 */
public class SelectPicActivity extends Activity {
	private static final String TAG = "SelectPicActivity";

    private Button bt_photo, bt_takephoto, bt_cancel;
    
    /**
     * Request codes that route results in onActivityResult.
     */
    private static final int PHOTO_REQUEST_CUT = 1;// 结果
    private static final int PHOTO_REQUEST_TAKEPHOTO = 2;// 拍照
    private static final int LOCAL_DICK_IMAGE = 0;// 本地硬盘图片
    /**
     * Target file for the current flow. It is set before the camera or gallery is launched and
     * used again when that result arrives.
     */
    private File tempFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.view_userpic);
    	// Kept across a recreation while the camera or crop screen is in front.
    	tempFile = savedInstanceState == null ? null : (File) savedInstanceState.getSerializable("tempFile");
		bt_photo =(Button) findViewById(R.id.view_userpic_bt_photo);
		bt_takephoto =(Button) findViewById(R.id.view_userpic_bt_takephoto);
		bt_cancel =(Button) findViewById(R.id.view_userpic_bt_cancel);
		
		bt_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enterImageListUI();
			}
		});
		bt_takephoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openCapture();//拍照
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent=getIntent();
		String catalog=intent.getStringExtra("catalog");
		// catalog and babyid are only logged.
		int babyid=intent.getIntExtra("babyid", 0);
		
		Logger.i(TAG, catalog);
		Logger.i(TAG, babyid+"");
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("tempFile", tempFile);
	}

	/**
	 * 打开摄像头
	 */
	private void openCapture() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The folder is created if needed so that tempFile can be written inside it.
		File file = new File(FileHelper.IMG_UPLOAD_PICTRUE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		tempFile = new File(FileHelper.IMG_UPLOAD_PICTRUE_PATH, getPhotoFileName());
		// The camera writes the full photo straight into tempFile, so its result intent is not
		// read.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(cameraIntent,PHOTO_REQUEST_TAKEPHOTO);
	}
	private void enterImageListUI() {
		File file = new File(FileHelper.IMG_UPLOAD_PICTRUE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Chosen up front because selectZoom copies the picked image into this file.
		tempFile = new File(FileHelper.IMG_UPLOAD_PICTRUE_PATH, getPhotoFileName());

		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(i, LOCAL_DICK_IMAGE);
		overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
	}
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is a literal prefix. A picture taken at 14:05:09 gets a name ending in
		// _140509.jpg, so two picks in the same second share a name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
		return dateFormat.format(date) + ".jpg";
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results of any request are ignored, and the screen stays open.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// 本地硬盘
		case LOCAL_DICK_IMAGE:
			if (data != null) {
				String uri2Filepath = Uri2Filepath(data.getData());
				// A null path, such as a source whose query fails or lacks the DATA column, shows
				// a notice instead of continuing.
				if (TextUtils.isEmpty(uri2Filepath)) {
					CommonUtils.showT("此照片不可用,请选择本地存储的图片");
					return;
				}
				selectZoom(uri2Filepath);
			} else {
				Log.i(TAG, "picture not found!");
			}
			
			break;
		// 裁剪结果
		case PHOTO_REQUEST_CUT:
			if (data != null) {
				// Proceeds only when tempFile exists as a file. The crop bitmap then overwrites
				// it.
				if (tempFile.isFile() && tempFile.exists()) {
					savePicToDisk(data);
					
					Intent result = new Intent();
					result.putExtra("picFilePath", tempFile.getAbsolutePath());
					this.setResult(Activity.RESULT_OK, result);
					this.finish();
				}

			} else {
				Log.i(TAG, "picture not found!");
			}
			break;
		case PHOTO_REQUEST_TAKEPHOTO:
			// 照片剪切
			startPhotoZoom(Uri.fromFile(tempFile));
			break;
		default:
			break;
		}
	}
	private void savePicToDisk(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The small bitmap the crop screen returns, because it was asked for return-data.
			Bitmap bitmap = extras.getParcelable("data");
			FileOutputStream out;
			try {
				out = new FileOutputStream(tempFile);
				// Recompressed at JPEG quality 60.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	private void savePicToDisk(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			// Decodes the full source image and rewrites it into tempFile as JPEG quality 60. The
			// source file itself is only read.
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			FileOutputStream out;
			try {
				out = new FileOutputStream(tempFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Looks up the file path in the MediaStore DATA column. Any exception, including one from a
	 * null cursor, is caught, and null is returned.
	 */
	private String Uri2Filepath(Uri uri) {
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		try {
			Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
			int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			path = actualimagecursor.getString(actual_image_column_index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	/**
	 * 根据尺寸大小判断是否收缩
	 */
	private void selectZoom(String path) {
		savePicToDisk(path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds, only the size of the copy is read, not its pixels. An image of
		// 150 by 180 is returned as is, while 300 by 150 exceeds 200 in width and goes to crop.
		BitmapFactory.decodeFile(tempFile.getAbsolutePath(), opts);

		if (opts.outWidth <= 200 && opts.outHeight <= 200) {
			if (tempFile.isFile() && tempFile.exists()) {
				Intent data = new Intent();
				data.putExtra("picFilePath", tempFile.getAbsolutePath());
				this.setResult(Activity.RESULT_OK, data);
				this.finish();
			} else {
				CommonUtils.showT("找不到该图片");
			}
		} else {
			startPhotoZoom(Uri.fromFile(tempFile));
		}
	}
	
	
	/**
	 * 对图片进行裁剪
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 200 by 200, with the bitmap sent back in the result extras
		// for the PHOTO_REQUEST_CUT case to save.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
}
