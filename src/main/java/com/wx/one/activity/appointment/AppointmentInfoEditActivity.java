/*
 * Collects a consultation or appointment request for one doctor: the user picks a baby, optionally
 * a date and time from the calendar screen, types a description and attaches photos from the
 * gallery screen or the camera. The photo list lives in the DataModel singleton, is read back on
 * every resume and cleared on destroy, so pictures chosen in other screens appear in this grid.
 * Submitting with photos runs a chain: an upload token request, then one Qiniu upload per photo in
 * turn, each finished upload starting the next, and only after the last one the form post carrying
 * the collected keys. Without photos the form is posted at once, and a successful post returns
 * RESULT_OK and closes the screen.
 */
package com.wx.one.activity.appointment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.adapter.PhotoAdapter;
import com.wx.one.activity.CalendarActivity;
import com.wx.one.activity.chooseimg.ImgFolderListUI;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.DataModel;
import com.wx.one.bean.DoctorServiceInfo;
import com.wx.one.bean.FixedValue;
import com.wx.one.bean.UserInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.BabyInfoManager;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.FileKeyUtils;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.UserInfoManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 预约挂号界面
 */
public class AppointmentInfoEditActivity extends BaseActivity implements OnClickListener {
    /**
     * 日历选择时间
     */
    private final int timeRequestCode = 1;

    private LinearLayout timeLayout;
    private TextView timeText;
    private GridView photoGrid;
    private TextView doctorNameText;
    TextView babyNameText;
    private TextView hintText;
    private EditText contentInput;
    TextView lengthText;

    /**
     * Doctor fields come from the launching intent; selectedDate and selectedTime stay null until
     * the calendar screen returns a result, and are posted as they are.
     */
    private String doctorName, selectedDate, selectedTime;
    List<BabyInfo> babies;
    /**
     * A fromFlag of 0, which is also the default when the extra is absent, hides the time row and
     * photo grid and submits as a consultation; any other value shows them and submits as an
     * appointment.
     */
    private int fromFlag, doctorId;
    /**
     * Local file paths of the attached photos, replaced on every resume by the list DataModel
     * returns.
     */
    ArrayList<String> photoPaths = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    private View rootView;
    Dialog photoDialog;

    private Button photoButton;
    private Button takePhotoButton;
    private Button cancelButton;
    /**
     * Both codes differ from timeRequestCode, so onActivityResult can tell the three results
     * apart.
     */
    private final static int REQUEST_PICK_PHOTO = 99;
    private final static int REQUEST_CAPTURE_PHOTO = 100;

    /**
     * Target file for the camera, set just before the capture intent starts and read back when its
     * result arrives.
     */
    private File photoFile;
    private UserInfo currentUser;
    BabyInfo currentBaby;
    Dialog loadingDialog;

    private Handler handler = new Handler();

    protected UploadManager uploadManager = new UploadManager();

    /**
     * Upload keys of photos that finished uploading, in completion order; these, not the local
     * paths, are posted as imgPath1, imgPath2 and so on.
     */
    ArrayList<String> imgPaths = new ArrayList<>();
    /**
     * Upload key mapped to local path; two photos whose generated keys coincided would share one
     * entry.
     */
    HashMap<String, String> uploadMap;
    /**
     * Position, in the map's key order, of the upload now in progress.
     */
    int uploadIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_appoint_edit, null);
        setContentView(rootView);
        initViews();
        // Runs after initViews because it writes into the views found there.
        loadIntentData();
    }

    private void initViews() {
        initTitle();
        title_right_tv.setText(R.string.common_submit);
        title_right_tv.setVisibility(View.VISIBLE);

        babyNameText = (TextView) getView(R.id.aae_tv_babyname);
        timeText = (TextView) getView(R.id.aae_tv_time);
        timeLayout = (LinearLayout) getView(R.id.aae_ll_time);
        contentInput = (EditText) getView(R.id.aae_et_content);
        lengthText = (TextView) getView(R.id.aae_tv_length);
        hintText = (TextView) getView(R.id.aae_tv_hint);
        doctorNameText = (TextView) getView(R.id.aae_tv_doctorname);
        photoGrid = (GridView) getView(R.id.aae_gv_add_content_gridView);

        initPhotoDialog();
        bindListeners();

        loadingDialog = DialogUtil.createLoadingDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        DataModel.getInstance().setCurrentActivity(AppointmentInfoEditActivity.class);
        // Picks up photos added or removed in the gallery or preview screens while this one was
        // paused, then redraws the grid.
        photoPaths = DataModel.getInstance().getmCurrentPhotoList();
        refreshPhotoGrid();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    private void bindListeners() {
        babyNameText.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
        timeText.setOnClickListener(this);
        photoGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The preview screen gets its position and list through the DataModel singleton
                // rather than intent extras.
                DataModel.getInstance().setCurrentPicPos(position);
                DataModel.getInstance().setCurrentPhotoList(photoPaths);
                // The last cell is treated as the add cell: any earlier position previews that
                // photo, the last one opens the photo source dialog unless the count already
                // equals the limit.
                if (position < photoAdapter.getCount() - 1) {
                    startActivity(new Intent(AppointmentInfoEditActivity.this, ShowImgActivity.class));
                    overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
                } else {
                    if (photoPaths.size() == FixedValue.PIC_SUM) {
                        CommonUtils.showToast(getString(R.string.appintment_infoedit2) + FixedValue.PIC_SUM + getString(R.string.appintment_infoedit4));
                        return;
                    } else {
                        showPhotoDialog();
                    }
                }
            }
        });
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.toString().length();
                // Shows the current character count of the description after every edit.
                lengthText.setText(String.valueOf(length));
            }
        });


    }

    private void loadIntentData() {
        Intent intent = getIntent();
        fromFlag = intent.getIntExtra("fromflag", 0);
        doctorId = intent.getIntExtra("DoctorId", 0);
        doctorName = intent.getStringExtra("DoctorName");

        // All locally stored babies back the selector dialog; the current baby is preselected and
        // supplies the id used by the calendar request and the form.
        babies = DataSupport.findAll(BabyInfo.class);
        currentBaby = BabyInfoManager.getCurrentBaby();
        currentUser = UserInfoManager.getCurrentUser();

        babyNameText.setText(currentBaby.getName());
        title_name.setText(getString(R.string.online_consultation_text11));
        doctorNameText.setText(doctorName);
        if (fromFlag == 0) {
            timeLayout.setVisibility(View.GONE);
            photoGrid.setVisibility(View.GONE);
            hintText.setText(R.string.appointment_text101);
        } else {
            timeLayout.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.VISIBLE);
            hintText.setText(R.string.appointment_text102);
        }
    }

    private void refreshPhotoGrid() {
        // The adapter is created on the first call only; later calls notify the existing one and
        // reapply its edit and add-cell flags.
        if (photoAdapter == null) {
            photoAdapter = new PhotoAdapter(this, photoPaths);
            photoAdapter.setShowAddItem(true);
            photoAdapter.setEditable(true);
            photoGrid.setAdapter(photoAdapter);
        } else {
            photoAdapter.notifyDataSetChanged();
            photoAdapter.setEditable(true);
            photoAdapter.setShowAddItem(true);
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.aae_tv_babyname://请选择孕妇
                showBabySelector();
                break;
            case R.id.aae_tv_time://请选择时间
                intent = new Intent(this, CalendarActivity.class);
                DoctorServiceInfo serviceInfo = new DoctorServiceInfo();
                serviceInfo.setDocid(doctorId);
                // Tells the calendar screen which doctor and service to offer; 4 matches the
                // service id the form posts for appointments.
                serviceInfo.setServiceid(4);
                serviceInfo.setServicename(getString(R.string.appintment_infoedit1));
                intent.putExtra("DoctorServiceInfo", serviceInfo);
                intent.putExtra("babyId", currentBaby.getBabyid());
                startActivityForResult(intent, timeRequestCode);

                break;
            case R.id.title_right_tv://提交
                // Appending "" turns the Editable into a String; an empty description stops
                // submission before any network call.
                if (TextUtils.isEmpty(contentInput.getText() + "")) {
                    CommonUtils.showToast(R.string.common_not_null);
                    return;
                }
                // With photos the form is posted from the last upload's callback, after the token
                // request and every upload; without photos it is posted directly.
                if (CommonUtils.isNotEmpty(photoPaths)) {
                    requestUploadToken();
                } else {
                    submitAppointment();
                }
                break;
            case R.id.view_userpic_bt_photo://从相册选取照片
                photoDialog.dismiss();
                openImageFolder();

                break;
            case R.id.view_userpic_bt_takephoto://通过拍照
                photoDialog.dismiss();

                if (photoPaths.size() > FixedValue.PIC_SUM) {
                    CommonUtils.showToast(getString(R.string.appintment_infoedit2) + FixedValue.PIC_SUM + getString(R.string.appintment_infoedit3));
                    return;
                }
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The image directory is created on demand so the camera app can write into it.
                File path = new File(FileKeyUtils.IMAGE_DIR);
                if (!path.exists())
                    path.mkdirs();

                photoFile = new File(FileKeyUtils.IMAGE_DIR, createPhotoFileName());
                // The camera writes the full-size picture into photoFile, and onActivityResult
                // reads it back from that same path.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
                break;
        }
    }

    private void openImageFolder() {
        Intent intent = new Intent(this, ImgFolderListUI.class);
        startActivity(intent);
        overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
    }

    private void savePickedBitmap(Intent intent) {
        // Writes the bitmap carried in the result's "data" extra into photoFile as a JPEG at
        // quality 100; nothing is written when the result has no extras, and write errors are only
        // logged.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            try {
                FileOutputStream fos = new FileOutputStream(photoFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String createPhotoFileName() {
        // Names are IMG_ followed by date, an underscore and time to the second, plus .jpg, so two
        // calls in the same second give the same name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    private void showBabySelector() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.service_text47);

        int count = babies.size();
        // items[i] is built from babies.get(i), so the tapped index picks the matching BabyInfo.
        final String items[] = new String[count];
        for (int i = 0; i < count; i++) {
            BabyInfo baby = babies.get(i);
            items[i] = baby.getName();
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                babyNameText.setText(items[which]);
                currentBaby = babies.get(which);
            }
        });
        builder.create().show();
    }

    private void initPhotoDialog() {
        // Built once in initViews; the album and camera buttons route to this activity's onClick,
        // while cancel only dismisses the sheet.
        photoDialog = new Dialog(this, R.style.bubble_dialog_theme);
        RelativeLayout mRelativeLayout = (RelativeLayout) View.inflate(this, R.layout.view_userpic_dialog, null);
        photoButton = (Button) mRelativeLayout.findViewById(R.id.view_userpic_bt_photo);
        takePhotoButton = (Button) mRelativeLayout.findViewById(R.id.view_userpic_bt_takephoto);
        cancelButton = (Button) mRelativeLayout.findViewById(R.id.view_userpic_bt_cancel);
        photoButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                photoDialog.dismiss();
            }
        });
        photoDialog.setContentView(mRelativeLayout);
        Window window = photoDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // Width is taken from the display size so the sheet spans the screen, anchored at the
        // bottom.
        params.width = size.x;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_anin);
    }

    final void showPhotoDialog() {
        photoDialog.show();
    }

    /**
     * 批量上传图片
     */
    protected void uploadPhotos(String token) {
        // A fresh map and index for every submit attempt, so a retry starts again from the first
        // key.
        uploadMap = new HashMap<>();
        uploadIndex = 0;
        for (int i = 0; i < photoPaths.size(); i++) {
            String path = photoPaths.get(i);
            String key = buildUploadKey(path);
            uploadMap.put(key, path);
        }
        // Starts with the map's first key; uploadFile's callback picks later keys by index from a
        // new copy of the key set, so uploads follow the map's iteration order rather than the
        // order photos were added.
        if (uploadMap.size() > 0) {
            String key = uploadMap.keySet().iterator().next();
            uploadFile(token, uploadMap.get(key), key);
        }
    }

    private String buildUploadKey(String path) {
        // Keeps the path's extension with its dot, so "/dir/a.png" gives a generated key plus
        // ".png".
        String suffix = path.substring(path.lastIndexOf("."));
        if (TextUtils.isEmpty(suffix)) {
            suffix = ".jpg";
        }

        return FileKeyUtils.generateFileKey() + suffix;
    }

    /**
     * 上传单个文件
     */
    protected void uploadFile(final String token, String path, String key) {
        // Checked before every file, so a connection lost mid-chain ends it; the loading dialog is
        // closed here because no completion callback will follow.
        if (!CommonUtils.isNetworkAvailable()) {
            loadingDialog.dismiss();
            CommonUtils.showToast(R.string.other_uploadpic_text1);
            return;
        }

        uploadManager.put(path, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // Each successful completion records its key. Once the last index is reached, the
                // form is submitted with all collected keys. A failed upload stops the chain.
                if (!info.isOK()) {
                    loadingDialog.dismiss();
                    CommonUtils.showToast(R.string.upload_failed);
                    return;
                }
                imgPaths.add(key);
                // With three photos: index 0 uploads the first key, its success sees 0 < 2 and
                // moves to 1, then 1 < 2 moves to 2, and 2 < 2 is false, so the form is posted
                // with three keys.
                if (uploadIndex < uploadMap.size() - 1) {//上传下一个图片
                    uploadIndex++;
                    String nextKey = new ArrayList<>(uploadMap.keySet()).get(uploadIndex);
                    uploadFile(token, uploadMap.get(nextKey), nextKey);
                } else {
                    submitAppointment();
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {

            @Override
            public void progress(String s, double v) {
            }
        }, null));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing on screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case timeRequestCode:
                    if (data != null) {
                        // The calendar screen returns date and time as separate extras; both are
                        // kept for the form and shown joined by a space.
                        selectedDate = data.getStringExtra("SelectServiceDate");
                        selectedTime = data.getStringExtra("SelectServiceTime");
                        timeText.setText(selectedDate + " " + selectedTime);
                    }
                    break;
                case REQUEST_PICK_PHOTO:
                    if (data != null) {
                        savePickedBitmap(data);

                        // Falls back to the shared DataModel list when the field holds no list.
                        if (photoPaths == null) {
                            photoPaths = DataModel.getInstance().getmCurrentPhotoList();
                        }
                        // Only a file that exists after the write is added to the grid.
                        if (photoFile.isFile() && photoFile.exists()) {
                            photoPaths.add(photoFile.getAbsolutePath());
                        }
                        refreshPhotoGrid();
                    }
                    else {
                        Log.i(TAG, "picture not found!");
                    }
                    break;

                case REQUEST_CAPTURE_PHOTO:
                    try {
                        // The camera's picture is decoded, written back over the same file as a
                        // JPEG at quality 100, and the bitmap is then freed.
                        Bitmap bm = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                        FileOutputStream outStream = new FileOutputStream(photoFile);
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        bm.recycle();

                        if (photoPaths == null) {
                            photoPaths = DataModel.getInstance().getmCurrentPhotoList();
                        }
                        if (photoFile.isFile() && photoFile.exists()) {
                            photoPaths.add(photoFile.getAbsolutePath());
                            try {
                                // Copies the picture into the system media store under a fresh
                                // timestamp name; a missing file is only logged.
                                MediaStore.Images.Media.insertImage(getContentResolver(),
                                        photoFile.getAbsolutePath(), createPhotoFileName(), null);//显示在相册中
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Asks the media scanner to index the file so gallery apps list it.
                            final Uri uri = Uri.parse("file://" + photoFile);
                            this.sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));//然后通知图库更新
                        }
                        refreshPhotoGrid();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    /**
     * 请求上传Token
     */
    private void requestUploadToken() {
        // The loading dialog opened here is closed on token failure below, when an upload can't
        // go or fails, or by the submit request once the form is sent.
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        // The token request identifies the account through AccountUtils, not through the baby
        // chosen on this screen.
        params.put("babyid", AccountUtils.getBabyId());
        params.put("Phonenum", AccountUtils.getPhoneNum());
        HttpUtil.post(ApiUrls.COMMON_API + "GetQLUPToken", params, createTokenCallback());
    }

    private HttpCallback createTokenCallback() {
        return new HttpCallback() {
            @Override
            public void callbackResult(Object object, boolean result, String msg, int responseCode) {
                if (result) {
                    // The result object becomes the token string; an empty one is handled like a
                    // failed request.
                    String uploadToken = "" + object;
                    if (TextUtils.isEmpty(uploadToken)) {
                        loadingDialog.dismiss();
                        CommonUtils.showToast("获取上传Token失败");
                        return;
                    }
                    // Keys from an earlier attempt that failed after some uploads are dropped, so
                    // the form never sends them twice.
                    if (imgPaths != null) {
                        imgPaths.clear();
                    } else {
                        imgPaths = new ArrayList<String>();
                    }
                    uploadPhotos(uploadToken);
                } else {
                    loadingDialog.dismiss();
                    CommonUtils.showToast("获取上传Token失败");
                }
            }
        };
    }

    final void submitAppointment() {
        String des = contentInput.getText() + "";

        HashMap<String, Object> param = new HashMap<>();
        // Baby id and name come from currentBaby, which the selector dialog can change.
        param.put("babyid", currentBaby.getBabyid());
        param.put("Phonenum", AccountUtils.getPhoneNum());
        param.put("username", currentUser.getName());
        param.put("des", des);
        // Location fields are always posted empty.
        param.put("provincename", "");
        param.put("cityname", "");
        param.put("districtname", "");
        param.put("babyname", currentBaby.getName());
        param.put("docid", doctorId);
        param.put("docname", doctorName);
        // These are null when no time was picked, as on the consultation path where the time row
        // is hidden.
        param.put("yydate", selectedDate);
        param.put("yytime", selectedTime);

        param.put("serviceid", fromFlag == 0 ? 0 : 4);//咨询默认值为0，挂号值为4
        param.put("servicename", fromFlag == 0 ? getString(R.string.label_service_message) : getString(R.string.appointment_text26));

        // Uploaded keys become imgPath1, imgPath2 and so on, numbered from 1 in completion order;
        // with no uploads no image field is sent.
        if (imgPaths != null && imgPaths.size() > 0) {
            for (int i = 0; i < imgPaths.size(); i++) {
                param.put("imgPath" + (i + 1), imgPaths.get(i));
            }
        }

        // The loading dialog goes along with the request and is also closed in the submit
        // callback.
        HttpUtil.post(ApiUrls.SERVICE_API + "SaveServiceWithImage", param, createSubmitCallback(), loadingDialog);
    }

    private HttpCallback createSubmitCallback() {
        return new HttpCallback() {
            @Override
            public void callbackResult(Object object, boolean result, String msg, int responseCode) {
                // Closed on either result, ending the spinner that requestUploadToken opened on
                // the photo path.
                loadingDialog.dismiss();
                if (result) {
                    CommonUtils.showToast(R.string.appintment_info_text2);
                    Intent intent = new Intent();
                    // RESULT_OK tells the launching screen the request was saved.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // On failure the screen stays open with the typed text, so the user can submit
                    // again.
                    CommonUtils.showToast(msg);
                }
            }
        };
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared photo list so the next screen that reads it starts empty.
        DataModel.getInstance().getmCurrentPhotoList().clear();
    }


}
