/*
 * Lets the user write a consultation question, attach photos, and submit it. The photos come from
 * an album screen or from the camera. Photo paths are kept in photoList, which is reloaded from
 * DataModel's current photo list on each resume. With photos, a submit first fetches an upload
 * token. TokenCallback, uploadPhotos, uploadFile and UploadCompleteHandler then upload the files
 * one at a time and collect their keys in picUrl. After the last upload, submitConsult posts the
 * text and keys, and SubmitCallback clears the shared list and opens the new consultation.
 */
package com.wx.one.activity.servicefragment;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.wx.one.R;
import com.wx.one.activity.chooseimg.ImgFolderListUI;
import com.wx.one.adapter.PhotoAdapter;
import com.wx.one.base.BaseActivity;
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

/**
 * 编写咨询内容页面
 */
public class OnlineAdvisoryEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 调用系统图片
     */
    private static final int REQUEST_PICK = 99;
    /**
     * 调用相机
     */
    private static final int REQUEST_CAPTURE = 100;

    /**
     * 图片list
     */
    ArrayList<String> photoList = new ArrayList<>();

    /**
     * 正文输入框
     */
    private EditText et_content;

    /**
     * 当前正文的长度
     */
    TextView tv_contentLength;

    /**
     * 图片GridView
     */
    private GridView gv_photo;

    /**
     * 选择图片的dialog
     */
    Dialog photoDialog;

    /**
     * 调用系统图片的按钮
     */
    private Button bt_photo;

    /**
     * 调用相机的按钮
     */
    private Button bt_takePhoto;

    /**
     * 取消的按钮
     */
    private Button bt_cancel;

    /**
     * 相机回调保存图片的文件
     */
    private File photoFile;

    /**
     * 图片列表的适配器
     */
    private PhotoAdapter photoAdapter;

    /**
     * 图片上传的路径（文件名-》路径对应关系的键值对）
     */
    HashMap<String, String> uploadPaths;

    /**
     * 当前正在上传的是第几张图片
     */
    int uploadIndex;

    /**
     * 加载对话框
     */
    private Dialog loadDg;

    /**
     * 七牛上传Manager
     */
    protected UploadManager uploadManager = new UploadManager();

    /**
     * 图片url
     */
    ArrayList<String> picUrl = new ArrayList<>();

    /**
     * 提交按钮
     */
    private TextView aoa_tv_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_advisory_edit);
        // initViews needs the content view to be set first, because it looks up every widget by
        // id.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);  //umeng后台统计页面
        DataModel.getInstance().setCurrentActivity(OnlineAdvisoryEditActivity.class);   //记录当前Activity的类
        // The list is reloaded on every resume, so the grid shows whatever DataModel's current
        // list holds when this screen comes back to the front.
        loadPhotoList();
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * 将当前数据模型的图片list指向本界面的list
     */
    private void loadPhotoList() {
        // photoList is replaced by whatever DataModel returns. From here on, the grid, the submit
        // check and the uploads all read it through this field.
        photoList = DataModel.getInstance().getmCurrentPhotoList();
        refreshPhotoGrid();
    }

    /**
     * 刷新图片区域
     */
    private void refreshPhotoGrid() {
        // The adapter is built once, on the first call, around the list held at that moment; later
        // calls only ask it to redraw. Showing the add cell gives the extra position after the
        // photos that PhotoItemClickListener treats as "add".
        if (photoAdapter == null) {
            photoAdapter = new PhotoAdapter(this, photoList);
            photoAdapter.setShowAdd(true);
            photoAdapter.setEditable(true);
            gv_photo.setAdapter(photoAdapter);
        } else {
            photoAdapter.notifyDataSetChanged();
            photoAdapter.setEditable(true);
            photoAdapter.setShowAdd(true);
        }
    }

    /**
     * initialize views
     */
    private void initViews() {
        initTitle();
        title_name.setText(R.string.online_consultation_text100);

        et_content = (EditText) getView(R.id.aae_et_content);
        tv_contentLength = (TextView) getView(R.id.aae_tv_length);

        gv_photo = (GridView) getView(R.id.aoa_gv_add_content_gridView);

        aoa_tv_submit = (TextView) getView(R.id.aoa_tv_submit);

        // Created once and reused. It is shown while the token is fetched and dismissed on a token
        // or upload failure.
        loadDg = DialogUtil.createLoadingDialog(this);

        // onClick serves the submit view here and two of the picker dialog's buttons, which are
        // bound in initPhotoDialog; the cancel button gets its own listener.
        bindListeners();
        initPhotoDialog();
    }

    /**
     * bind listeners
     */
    private void bindListeners() {
        gv_photo.setOnItemClickListener(new PhotoItemClickListener(this));
        et_content.addTextChangedListener(new ContentTextWatcher(this));
        aoa_tv_submit.setOnClickListener(this);
    }

    /**
     * 显示图库折叠栏
     */
    final void showPhotoDialog() {
        photoDialog.show();
    }

    /**
     * 初始化图库选择的Dialog
     */
    private void initPhotoDialog() {
        photoDialog = new Dialog(this, R.style.bubble_dialog_theme);
        RelativeLayout root = (RelativeLayout) View.inflate(this, R.layout.view_userpic_dialog, null);
        bt_photo = (Button) root.findViewById(R.id.view_userpic_bt_photo);
        bt_takePhoto = (Button) root.findViewById(R.id.view_userpic_bt_takephoto);
        bt_cancel = (Button) root.findViewById(R.id.view_userpic_bt_cancel);
        bt_photo.setOnClickListener(this);
        bt_takePhoto.setOnClickListener(this);
        bt_cancel.setOnClickListener(new CancelClickListener(this));    //绑定取消点击事件
        photoDialog.setContentView(root);

        //设置dialog
        Window dialogWindow = photoDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        // Full screen width plus bottom gravity makes the dialog sit as a sheet along the lower
        // edge.
        lp.width = outSize.x; // 宽度充满全屏
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_anin);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aoa_tv_submit:
                //判断编辑的内容是否为空
                String strContent = "" + et_content.getText();
                if (TextUtils.isEmpty(strContent)) {    //判断是否为空
                    CommonUtils.showToast(R.string.common_not_null);
                } else {
                    // With photos, the submit goes through the token and upload chain, and
                    // submitConsult runs only after the last upload finishes. Without photos, the
                    // question is posted at once.
                    if (CommonUtils.isNotEmpty(photoList)) { //判断图片列表是否为空
                        //需要提交图片,发起请求token的请求
                        requestUploadToken();
                    } else {
                        //提交内容
                        submitConsult();
                    }
                }
                break;
            case R.id.view_userpic_bt_photo:
                photoDialog.dismiss();
                // The album screen is started with startActivity, not for a result, so nothing
                // comes back through onActivityResult; the grid is refreshed from DataModel in
                // onResume.
                openImageFolder();
                break;
            case R.id.view_userpic_bt_takephoto:
                photoDialog.dismiss();
                //判断照片文件数量是否已达上传上限
                if (photoList.size() > FixedValue.PIC_SUM) {
                    CommonUtils.showToast(getString(R.string.growth_record_text13)
                            + "4" + getString(R.string.growth_record_text14));
                } else {
                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //判断文件夹是否存在
                    File file = new File(FileKeyUtils.IMAGE_DIR); //保存图片的文件夹
                    // mkdirs also creates any missing parent folders.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // photoFile is kept in a field because the camera reports back only through
                    // onActivityResult, which reads the same file.
                    photoFile = new File(FileKeyUtils.IMAGE_DIR, createPhotoFileName());
                    // With EXTRA_OUTPUT, the camera writes the full image to this file instead of
                    // returning a small bitmap in the result.
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(captureIntent, REQUEST_CAPTURE);
                }
                break;
        }
    }

    /**
     * 提交咨询内容
     */
    final void submitConsult() {
        //发起请求
        String content = "" + et_content.getText(); //咨询内容
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("question", content);
        //图片
        if (picUrl != null && picUrl.size() > 0) {
            // Each key is followed by a comma, so the keys a.jpg and b.png give "a.jpg,b.png,"
            // with a trailing comma.
            StringBuilder bufferUrl = new StringBuilder();
            for (int i = 0; i < picUrl.size(); i++) {
                bufferUrl.append(picUrl.get(i) + ",");
            }
            params.put("pictures", bufferUrl.toString());
        }
        // The loading dialog is handed to HttpUtil together with the request, and SubmitCallback
        // handles the reply.
        HttpUtil.request(ApiUrls.CONSULT_BASE_URL + "newConsult", params, createConsultCallback(), loadDg);
    }

    /**
     * 新建咨询的回调
     */
    private HttpCallback createConsultCallback() {
        return new SubmitCallback(this);
    }

    /**
     * 打开图片文件夹
     */
    private void openImageFolder() {
        Intent in = new Intent(this, ImgFolderListUI.class);
        startActivity(in);
        overridePendingTransition(R.anim.tran_in, R.anim.tran_out); //启动Activity切换效果
    }

    /**
     * 保存拍照的图片
     */
    private void saveCapturedBitmap(Intent in) {
        // The "data" bitmap extra is written as a JPEG at quality 100 into photoFile. Without
        // extras nothing is written, and the caller's exists check decides whether a path is
        // added.
        Bundle extras = in.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            try {
                FileOutputStream out = new FileOutputStream(photoFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 生成图片名称
     */
    private String createPhotoFileName() {
        // The quoted 'IMG' is literal text. A name is IMG_, an eight-digit date, an underscore, a
        // six-digit time, then .jpg, so two captures within one second get the same name.
        String format = "'IMG'_yyyyMMdd_HHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date) + ".jpg";
    }

    /**
     * 请求上传图片的token
     */
    private void requestUploadToken() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("babyid", AccountUtils.getBabyId());
        params.put("Phonenum", AccountUtils.getPhoneNum());
        String apiUrl = ApiUrls.TOKEN_BASE_URL + "GetQLUPToken";
        // The dialog is shown here because this request is sent to HttpUtil without it;
        // TokenCallback and UploadCompleteHandler dismiss it on failure.
        loadDg.show();
        HttpUtil.request(apiUrl, params, createTokenCallback());
    }

    /**
     * 生成token的请求的回调
     */
    private HttpCallback createTokenCallback() {
        return new TokenCallback(this);
    }

    /**
     * 使用七牛SDK上传图片文件
     */
    protected void uploadPhotos(String token) {
        // The map and index are new on each call, so a repeated submit restarts from the first
        // photo. The map goes from the generated upload key to the local path.
        uploadPaths = new HashMap<String, String>();
        uploadIndex = 0;
        for (int i = 0; i < photoList.size(); i++) {
            String path = photoList.get(i);
            String filename = buildUploadKey(path);
            uploadPaths.put(filename, path);
        }

        if (uploadPaths.size() > 0) {
            // HashMap keys have no set order, but the order stays the same while the map is
            // unchanged. So this first key matches index 0, which UploadCompleteHandler counts
            // from, and uploadPaths must not change during the chain.
            String key = uploadPaths.keySet().iterator().next();
            uploadFile(token, uploadPaths.get(key), key);
        }
    }

    /**
     * 生成上传fileKey
     */
    private String buildUploadKey(String path) {
        // The suffix is everything from the last dot: "/img/a.png" gives ".png", and a path with
        // no dot gets ".jpg".
        int dot = path.lastIndexOf(".");
        String suffix = dot >= 0 ? path.substring(dot) : "";
        suffix = TextUtils.isEmpty(suffix) ? ".jpg" : suffix;
        return FileKeyUtils.createKey() + suffix;
    }

    /**
     * upload a photo file
     */
    protected void uploadFile(String token, String path, String filename) {
        // Without a network, only a toast is shown and no upload starts, so the chain stops here.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToast(R.string.other_uploadpic_text1);
        } else {
            // The options carry only the progress handler. UploadCompleteHandler receives the
            // token so it can start the next upload with it.
            UploadOptions opt = new UploadOptions(null, null, false, new UploadProgressHandler(this), null);
            uploadManager.put(path, filename, token, new UploadCompleteHandler(this, token), opt);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent in) {
        super.onActivityResult(requestCode, resultCode, in);
        // Results other than RESULT_OK, such as a cancelled camera, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK:

                    if (in != null) {
                        // This branch writes the returned bitmap into photoFile and adds its path
                        // only if that file exists afterwards.
                        saveCapturedBitmap(in);
                        if (photoList == null) {
                            photoList = DataModel.getInstance().getmCurrentPhotoList();
                        }
                        if (photoFile.isFile() && photoFile.exists()) {
                            photoList.add(photoFile.getAbsolutePath());
                        }
                        refreshPhotoGrid();
                    } else {
                        Log.i(TAG, "picture not found!");
                    }

                    break;

                case REQUEST_CAPTURE:
                    try {
                        // The camera's file is decoded and written back over itself as a JPEG at
                        // quality 100. If decoding yields null, compress throws, the catch below
                        // prints it, and the photo is not added.
                        Bitmap oldbmp = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                        FileOutputStream out = new FileOutputStream(photoFile);
                        oldbmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        oldbmp.recycle();

                        if (photoList == null) {
                            photoList = DataModel.getInstance().getmCurrentPhotoList();
                        }
                        if (photoFile.isFile() && photoFile.exists()) {
                            photoList.add(photoFile.getAbsolutePath());
                            try {
                                // The photo is also registered in the system image store, and a
                                // media scan of the file is requested so that other apps can see
                                // it.
                                MediaStore.Images.Media.insertImage(getContentResolver(), photoFile.getAbsolutePath(), createPhotoFileName(), null);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoFile)));
                        }
                        refreshPhotoGrid();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    /** A photo cell opens its preview; the last ("add") cell offers the album or the camera. */
    static class PhotoItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        private final OnlineAdvisoryEditActivity activity;

        PhotoItemClickListener(OnlineAdvisoryEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            // Positions below the photo count are photos, and the one after them is the add cell.
            // The list and the tapped index are passed through DataModel because ShowImgActivity
            // is started without extras.
            if (position < activity.photoList.size()) {
                DataModel.getInstance().setCurrentPicPos(position);
                DataModel.getInstance().setCurrentPhotoList(activity.photoList);
                activity.startActivity(new Intent(activity, com.wx.one.activity.appointment.ShowImgActivity.class));
            } else {
                activity.showPhotoDialog();
            }
        }
    }

    /** Shows how many characters the question has. */
    static class ContentTextWatcher implements android.text.TextWatcher {
        private final OnlineAdvisoryEditActivity activity;

        ContentTextWatcher(OnlineAdvisoryEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            // The count is rewritten after every edit, so the label follows typing, pasting and
            // deleting alike.
            activity.tv_contentLength.setText(String.valueOf(s.length()));
        }
    }

    static class CancelClickListener implements View.OnClickListener {
        private final OnlineAdvisoryEditActivity activity;

        CancelClickListener(OnlineAdvisoryEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Closes the picker sheet without starting the album or the camera.
            activity.photoDialog.dismiss();
        }
    }

    /** With the upload token, the photos are uploaded one after the other. */
    static class TokenCallback extends HttpCallback {
        private final OnlineAdvisoryEditActivity activity;

        TokenCallback(OnlineAdvisoryEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // A null result becomes an empty token. Like a failed call, it dismisses the loading
            // dialog and stops before any upload.
            String token = object == null ? "" : String.valueOf(object);
            if (!result || TextUtils.isEmpty(token)) {
                activity.loadDg.dismiss();
                CommonUtils.showToast(R.string.upload_token_failed);
                return;
            }
            // picUrl is cleared so that keys from an earlier, failed attempt are not sent again.
            activity.picUrl.clear();
            activity.uploadPhotos(token);
        }
    }

    /**
     * Receives upload progress but does nothing with it.
     */
    static class UploadProgressHandler implements com.qiniu.android.storage.UpProgressHandler {
        UploadProgressHandler(OnlineAdvisoryEditActivity activity) {
        }

        @Override
        public void progress(String key, double percent) {
        }
    }

    /** Each uploaded photo's key is kept; after the last one the question is sent with them. */
    static class UploadCompleteHandler implements com.qiniu.android.storage.UpCompletionHandler {
        private final OnlineAdvisoryEditActivity activity;
        private final String token;

        UploadCompleteHandler(OnlineAdvisoryEditActivity activity, String token) {
            this.activity = activity;
            this.token = token;
        }

        @Override
        public void complete(String key, com.qiniu.android.http.ResponseInfo info, org.json.JSONObject response) {
            // A failed upload ends the chain: the dialog closes, and the keys gathered so far stay
            // in picUrl until the next token clears them.
            if (!info.isOK()) {
                activity.loadDg.dismiss();
                CommonUtils.showToast(R.string.upload_failed);
                return;
            }
            activity.picUrl.add(key);
            // uploadIndex is the position of the upload that just finished. With three photos,
            // completions at index 0 and 1 start the next upload, and the one at 2 calls
            // submitConsult.
            if (activity.uploadIndex < activity.uploadPaths.size() - 1) {
                activity.uploadIndex++;
                // The key set is copied to a list so it can be indexed. Its order matches the one
                // uploadPhotos used because the map has not changed since.
                String next = new ArrayList<>(activity.uploadPaths.keySet()).get(activity.uploadIndex);
                activity.uploadFile(token, activity.uploadPaths.get(next), next);
            } else {
                activity.submitConsult();
            }
        }
    }

    /** The question is asked: its thread opens. */
    static class SubmitCallback extends HttpCallback {
        private final OnlineAdvisoryEditActivity activity;

        SubmitCallback(OnlineAdvisoryEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (!result) {
                // onFailure is inherited from HttpCallback and receives the server message.
                onFailure(msg);
                return;
            }
            CommonUtils.showToast(R.string.service_text3);
            // The shared DataModel list is emptied so the next question starts without these
            // photos.
            DataModel.getInstance().getmCurrentPhotoList().clear();
            if (object instanceof org.json.JSONObject) {
                Intent intent = new Intent(activity, OnlineAdvisoryDetailActivity.class);
                // optInt gives 0 when the reply has no id field.
                intent.putExtra("OnlineAdvisoryId", ((org.json.JSONObject) object).optInt("id"));
                activity.startActivity(intent);
            }
            // The edit screen closes even when the reply is not a JSON object and no detail screen
            // opens.
            activity.finish();
        }
    }
}
