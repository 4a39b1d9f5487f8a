/*
 * Edits one baby, or registers a new one. A "babyInfo" extra fills the fields and selects edit
 * mode. Without it, babyId stays -1 and saving registers the baby. Each change sets dirty. Saving
 * with dirty set posts the fields to RegBaby or EditBaby. If a picture was picked, the save goes
 * on to request an upload token, upload the file to Qiniu under a generated key, link that key to
 * the baby with updateBabyPic, and finish with RESULT_OK. loadingDialog stays shown across that
 * chain, and each failing step dismisses it. Back or save without changes just finishes; back with
 * changes asks first.
 */
package com.wx.one.activity.baby;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.activity.QrcodeActivity;
import com.wx.one.activity.SelectPicActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.UserInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.BitmapUtil;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DatePickerHelper;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.FileKeyUtils;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.JsonParser;
import com.wx.one.util.LogUtil;
import com.wx.one.util.NumUtil;
import com.wx.one.util.UserInfoManager;

import java.util.HashMap;

import org.json.JSONObject;

public class BbInfoSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the picture picker; its result carries "picFilePath".
     */
    private static final int REQUEST_PICK_PIC = 1;
    private static final int REQUEST_VIP_JOIN = 2;
    private static final int REQUEST_CODE_3 = 3;
    /**
     * Request code for SetJZDActivity. Only result code 97 is taken as a chosen hospital.
     */
    private static final int REQUEST_HOSPITAL = 4;

    private View rootView;
    private ImageView headerImage;
    private TextView nameText;
    TextView sexText;
    private TextView birthdayText;
    private TextView addrText;
    private TextView hospitalText;
    private String hospitalName;
    private RelativeLayout headerLayout;
    private RelativeLayout codeLayout;
    private View contentLayout;
    private TextView allergyText;
    private TextView birthNoText;
    private TextView createDeptText;
    private TextView babyCodeText;
    private RelativeLayout babyCodeLayout;
    private BabyInfo babyInfo;
    /**
     * -1 marks a baby not yet registered. It selects RegBaby in saveBabyInfo, and SaveBabyCallback
     * replaces it with the id the server returns.
     */
    private int babyId = -1;
    private boolean justReg = false;
    /**
     * Sent as hospitalid on save. It comes from babyInfo in edit mode and from the hospital picker
     * otherwise, and stays 0 in add mode until a hospital is chosen.
     */
    private int hospitalId;

    /**
     * Set by the edit dialog, the sex picker, the birthday tap, a picked picture and a chosen
     * hospital. It decides whether save posts anything and whether back asks for confirmation.
     * SaveBabyCallback clears it.
     */
    boolean dirty = false;
    /**
     * Set when a picture is picked. A non-empty path makes a successful save go on to the upload.
     */
    String picFilePath;
    /**
     * Shown by saveBabyInfo. It is dismissed at whichever step ends the save chain: a failure, the
     * plain finish, or the final picture request through postWithDialog.
     */
    Dialog loadingDialog;
    protected UploadManager uploadManager = new UploadManager();

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.viewf_bbinfosetting, null);
        setContentView(rootView);
        initView();
        initData();
    }

    protected void initView() {
        initTitle();
        title_name.setText(R.string.bbinfo_text2);
        title_right_tv.setText(R.string.common_save);
        title_right_tv.setVisibility(View.VISIBLE);

        headerImage = (ImageView) getView(rootView, R.id.vb_iv_header);
        headerLayout = (RelativeLayout) getView(rootView, R.id.vb_rl_header);

        babyCodeLayout = (RelativeLayout) getView(rootView, R.id.rl_babycode);
        babyCodeText = (TextView) getView(rootView, R.id.tv_babycode);

        nameText = (TextView) getView(rootView, R.id.vb_tv_bbinfo_name);
        sexText = (TextView) getView(rootView, R.id.vb_tv_bbinfo_sex);
        babyCodeLayout = (RelativeLayout) getView(rootView, R.id.rl_babycode);
        babyCodeText = (TextView) getView(rootView, R.id.tv_babycode);

        birthdayText = (TextView) getView(rootView, R.id.vb_tv_bbinfo_birthday);
        hospitalText = (TextView) getView(rootView, R.id.vb_tv_bbinfo_hospital);
        addrText = (TextView) getView(rootView, R.id.vb_tv_bbinfo_addr);

        codeLayout = (RelativeLayout) getView(rootView, R.id.vb_rl_code);

        contentLayout = getView(rootView, R.id.ll_real_babycontent);
        allergyText = (TextView) getView(rootView, R.id.vb_tv_bbinfo_gm);
        birthNoText = (TextView) getView(rootView, R.id.vb_tv_bbinfo_cszh);
        createDeptText = (TextView) getView(rootView, R.id.vb_tv_bbinfo_jddw);

        loadingDialog = DialogUtil.createLoadingDialog(this);

        setOptions();

        bindClickListeners();
    }


    private void bindClickListeners() {
        title_back.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
        headerLayout.setOnClickListener(this);
        codeLayout.setOnClickListener(this);
    }

    /**
     * Name, sex, birthday and hospital become tappable only in add mode or for babies that are not
     * isFromSS. For isFromSS babies these fields stay read-only.
     */
    private void bindEditListeners() {
        nameText.setOnClickListener(this);
        sexText.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        hospitalText.setOnClickListener(this);
    }

    protected void initData() {
        Intent intent = getIntent();
        // A missing extra means add mode. In that mode fillBabyInfo and showDetails never run, so
        // the edit listeners are bound here.
        babyInfo = (BabyInfo) intent.getSerializableExtra("babyInfo");
        justReg = intent.getBooleanExtra("justReg", false);
        if (babyInfo == null) {
            title_name.setText(R.string.bbinfo_text51);
            babyId = -1;
            bindEditListeners();
        } else {
            // The existing hospital id is kept, so an edit saved without choosing a hospital sends
            // the same id back.
            hospitalId = babyInfo.getHospitalid();
            babyId = babyInfo.getBabyid();
            title_name.setText(R.string.bbinfo_text52);
            fillBabyInfo(babyInfo);
            showDetails();
        }
    }

    private void showDetails() {
        // isFromSS babies show the extra detail rows and the baby code, with no edit listeners.
        // Other babies are editable and have those rows hidden.
        if (babyInfo.isFromSS()) {
            contentLayout.setVisibility(View.VISIBLE);
            allergyText.setText(babyInfo.getAllergy());
            birthNoText.setText(babyInfo.getBirthno());
            createDeptText.setText(babyInfo.getCreatedept());
            addrText.setText(babyInfo.getDwelladdr());
            babyCodeLayout.setVisibility(View.VISIBLE);
            babyCodeText.setText(babyInfo.getChildno());
        } else {
            bindEditListeners();
            contentLayout.setVisibility(View.GONE);
            babyCodeLayout.setVisibility(View.GONE);
        }
    }

    private void fillBabyInfo(BabyInfo babyInfo) {
        nameText.setText(babyInfo.getName());
        hospitalName = babyInfo.getHospitalname();

        if (!TextUtils.isEmpty(babyInfo.getSex())) {
            sexText.setText(babyInfo.getSex());
        }
        // Only the text before the first space is shown, so a value with a time part after a space
        // is cut back to its date part.
        birthdayText.setText(babyInfo.getBirthday().split(" ")[0]);

        hospitalText.setText(hospitalName);
        loadImage(headerImage, babyInfo.getPicpath());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Unsaved changes ask before leaving; otherwise the screen closes at once.
                if (dirty) {
                    showExitDialog();
                } else {
                    finish();
                }
                break;
            case R.id.title_right_tv:
                onSaveClicked();
                break;
            case R.id.vb_rl_header:
                selectPicture();
                break;
            case R.id.vb_rl_code: {
                // A new baby (add mode) has no immunization number yet.
                String babyNo = babyInfo == null ? null : babyInfo.getImuno();
                // An empty or blank number only shows a toast. The QR screen receives the number
                // as "code".
                if (CommonUtils.isBlank(babyNo)) {
                    CommonUtils.showToast(R.string.bbinfo_text56);
                } else {
                    Intent intent = new Intent(this, QrcodeActivity.class);
                    intent.putExtra("code", babyNo);
                    startActivity(intent);
                }
                break;
            }
            case R.id.vb_tv_bbinfo_name:
                showEditDialog(getString(R.string.bbinfo_text3), nameText);
                break;
            case R.id.vb_tv_bbinfo_sex:
                showSexDialog();
                break;
            case R.id.vb_tv_bbinfo_birthday:
                // The picker opens on the current text. dirty is set as soon as it opens, even if
                // the date is left unchanged.
                String dateString = birthdayText.getText().toString();
                DatePickerHelper dph = new DatePickerHelper(this, dateString);
                dph.show(birthdayText);
                dirty = true;
                break;
            case R.id.vb_tv_bbinfo_hospital:
                Intent intent =new Intent(BbInfoSettingActivity.this,SetJZDActivity.class);
                // SetJZDActivity returns the choice with result code 97, handled in
                // onActivityResult.
                startActivityForResult(intent,REQUEST_HOSPITAL);
                break;
            default:
                break;
        }
    }


    private void showSexDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.bbinfo_text34);
        // The chosen label text itself is what fills sexText and is later sent as "sex".
        String[] sexList = new String[]{
                getString(R.string.sex_0),
                getString(R.string.sex_1)};
        builder.setItems(sexList, new SexPickerListener(this,sexList));
        builder.create().show();
    }

    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_toast);
        builder.setMessage(R.string.bbinfo_text42);
        builder.setPositiveButton(R.string.common_yes, new ExitConfirmListener(this));
        builder.setNegativeButton(R.string.common_no, new ExitCancelListener(this));
        builder.create().show();
    }

    /**
     * Needs network. It passes the current babyId, which is -1 for an unregistered baby.
     */
    private void startVipJoin() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToast(R.string.common_network);
            return;
        }

        Intent intent = new Intent(this, VipJoinActivity.class);
        intent.putExtra("babyId", babyId);
        startActivityForResult(intent, REQUEST_VIP_JOIN);
    }

    /**
     * Without network only a toast appears and the picker does not open.
     */
    private void selectPicture() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToast(R.string.common_network);
        } else {
            Intent intent = new Intent(this, SelectPicActivity.class);
            startActivityForResult(intent, REQUEST_PICK_PIC);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.info("requestCode:" + requestCode + " resultCode:" + resultCode);
        switch (requestCode) {
            case REQUEST_PICK_PIC:
                if (resultCode == RESULT_OK) {
                    dirty = true;
                    // The picked file is decoded and shown rounded right away. It is uploaded only
                    // after the save succeeds, through SaveBabyCallback.
                    picFilePath = data.getStringExtra("picFilePath");
                    Bitmap bm = BitmapFactory.decodeFile(picFilePath);
                    headerImage.setImageBitmap(BitmapUtil.toRoundBitmap(bm));
                }
                break;
            case REQUEST_HOSPITAL:
                // 97 is the result code SetJZDActivity returns with a chosen hospital
                if(resultCode == 97){
                    dirty = true;
                    hospitalName = data.getStringExtra("hospitalname");
                    // A missing "hospitalid" extra gives -1.
                    hospitalId = data.getIntExtra("hospitalid", -1);

                    hospitalText.setText(hospitalName);
                }
        }
    }

    private void showEditDialog(String title, TextView editText) {
        String text = editText.getText().toString();

        final Dialog dialog = new Dialog(this, R.style.dialog);
        // Touching outside does not close the dialog; only the two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.view_wirte_dialog1, null);
        TextView titleText = (TextView) getView(view, R.id.dialog_title);
        final EditText textEdit = (EditText) getView(view, R.id.et_text);
        TextView cancelButton = (TextView) getView(view, R.id.btn_cancel);
        TextView okButton = (TextView) getView(view, R.id.btn_ok);

        // The current text is preselected so that typing replaces it. An empty field opens an
        // empty editor.
        if (!TextUtils.isEmpty(text)) {
            textEdit.setText(text);
            textEdit.setSelection(0, text.length());
        }

        titleText.setText(title);
        cancelButton.setOnClickListener(new EditDialogCancelListener(this,dialog));
        okButton.setOnClickListener(new EditDialogOkListener(this,textEdit,editText,dialog));

        dialog.setContentView(view);
        dialog.show();
    }

    private void onSaveClicked() {

        // Without changes, save simply closes the screen and sends no request.
        if (dirty) {
            saveBabyInfo();
        } else {
            finish();
        }
    }

    private void saveBabyInfo() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToast(R.string.common_network);
            return;
        }

        UserInfo info = UserInfoManager.getUserInfo();
        String name = nameText.getText().toString();
        String sex = sexText.getText().toString();
        String birthday = birthdayText.getText().toString();

        // Fields are checked in the order name, sex, birthday. The first empty one shows its toast
        // and nothing is sent.
        if (TextUtils.isEmpty(name)) {
            CommonUtils.showToast(R.string.bbinfo_text33);
        } else if (TextUtils.isEmpty(sex)) {
            CommonUtils.showToast(R.string.bbinfo_text34);
        } else if (TextUtils.isEmpty(birthday)) {
            CommonUtils.showToast(R.string.bbinfo_text35);
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Phone number and user name are added only when user info exists. The phone number is
            // turned into a string by concatenation.
            if (info != null) {
                params.put("phonenum", info.getPhonenum() + "");
                params.put("usrname", info.getName());
            }
            params.put("babyid", babyId);
            params.put("name", name);
            params.put("sex", sex);
            params.put("birthday", birthday);
            // Region ids are always sent as -1 from this screen.
            params.put("provinceid", -1);
            params.put("cityid", -1);
            params.put("districtid", -1);
            params.put("hospitalid",hospitalId);
            // hospitalname is left out when empty, while hospitalid is always sent.
            if (!TextUtils.isEmpty(hospitalName)) {
                params.put("hospitalname", hospitalName);
            }

            // For example, babyId -1 posts to USER_API + "RegBaby", and babyId 12 posts to
            // USER_API + "EditBaby".
            String action = (babyId == -1) ? "RegBaby" : "EditBaby";
            String url = ApiUrls.USER_API + action;

            // HttpUtil.post takes no dialog, so the callbacks dismiss it themselves.
            loadingDialog.show();
            HttpUtil.post(url, params, createSaveCallback());
        }
    }

    private HttpCallback createSaveCallback() {
        return new SaveBabyCallback(this);
    }


    /**
     * Runs only after a successful save. Losing the network here closes the screen with the baby
     * data already stored and the picture not uploaded.
     */
    final void requestUploadToken() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToast(R.string.common_network);
            loadingDialog.dismiss();
            finish();
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Phonenum", AccountUtils.getPhoneNum());
            // The token request sends the account phone number under the key "Phonenum".
            HttpUtil.post(ApiUrls.TOKEN_API + "GetQLUPToken", params, createTokenCallback());
        }
    }

    private HttpCallback createTokenCallback() {
        return new UploadTokenCallback(this);
    }

    protected void uploadPicture(String token) {
        // A new key from FileKeyUtils names the uploaded file; the same key is later passed to
        // updateBabyPic.
        String key = FileKeyUtils.generateKey();
        doUpload(token, picFilePath, key);
    }

    protected void doUpload(String token, String filePath, String key) {
        // Qiniu reports each step to UploadProgressListener and the end of the upload to
        // UploadCompleteListener, which receives the key.
        uploadManager.put(filePath, key, token, new UploadCompleteListener(this), new UploadOptions(null, null, false, new UploadProgressListener(this), null));
    }

    /**
     * By this point a new baby already has the id given by the server, so babyId is never -1 here.
     */
    final void updateBabyPic(String picKey) {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToast(R.string.common_network);
            loadingDialog.dismiss();
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("picKey", picKey);
            params.put("babyId", babyId);

            // postWithDialog receives loadingDialog, which is the dialog the save chain has kept
            // open.
            HttpUtil.postWithDialog(ApiUrls.PICTURE_API + "updateBabyPic", params, createPicCallback(),loadingDialog);
        }
    }

    private HttpCallback createPicCallback() {
        return new UpdatePicCallback(this);
    }

    /**
     * One listener is shared by every loadImage call. It rounds the loaded bitmap before showing
     * it.
     */
    private final ImageLoadingListener loadingListener = new BitmapLoadListener();

    private static class BitmapLoadListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves whatever the view already shows.
            if (loadedImage != null) {
                ((ImageView) view).setImageBitmap(BitmapUtil.toRoundBitmap(loadedImage));
            }
        }
    }


    private void loadImage(ImageView view, String picpath) {
        // An empty or null path loads nothing and keeps the layout's default image.
        if (!TextUtils.isEmpty(picpath)) {
            ImageLoader.getInstance().displayImage(picpath, view, options, loadingListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // The back key follows the same rule as the title's back button: ask when dirty, otherwise
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dirty) {
                showExitDialog();
            } else {
                finish();
            }
        }

        return false;
    }


    static class SexPickerListener implements DialogInterface.OnClickListener {
        private final BbInfoSettingActivity activity;
        private final String[] items;

        SexPickerListener(BbInfoSettingActivity activity, String[] items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the index of the tapped row, so it selects the matching label from items.
            activity.sexText.setText(items[which]);
            activity.dirty = true;
            dialog.dismiss();
        }
    }

    /** Leaves without saving. */
    static class ExitConfirmListener implements DialogInterface.OnClickListener {
        private final BbInfoSettingActivity activity;

        ExitConfirmListener(BbInfoSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.finish();
        }
    }

    /**
     * Only closes the dialog, so the edits stay on screen.
     */
    static class ExitCancelListener implements DialogInterface.OnClickListener {
        ExitCancelListener(BbInfoSettingActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the editor and leaves the field unchanged.
     */
    static class EditDialogCancelListener implements View.OnClickListener {
        private final Dialog dialog;

        EditDialogCancelListener(BbInfoSettingActivity activity, Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /** Puts the typed text into the field; a change marks the baby as edited. */
    static class EditDialogOkListener implements View.OnClickListener {
        private final BbInfoSettingActivity activity;
        private final EditText input;
        private final TextView target;
        private final Dialog dialog;

        EditDialogOkListener(BbInfoSettingActivity activity, EditText input, TextView target, Dialog dialog) {
            this.activity = activity;
            this.input = input;
            this.target = target;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Text is trimmed before the comparison. Retyping the same value, or adding only
            // surrounding spaces, does not set dirty.
            String text = input.getText().toString().trim();
            if (!text.equals(target.getText().toString())) {
                target.setText(text);
                activity.dirty = true;
            }
            dialog.dismiss();
        }
    }

    /** Saved: a new baby takes the id the server gave (Code); a picked picture is uploaded next. */
    static class SaveBabyCallback extends HttpCallback {
        private final BbInfoSettingActivity activity;

        SaveBabyCallback(BbInfoSettingActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void onSuccess(String result) {
            if (activity.babyId == -1) {
                // Only a new baby reads Code; an edited baby keeps its id.
                activity.babyId = NumUtil.parseInt(JsonParser.getValue(result, "Code"));
            }
            // dirty is cleared before any upload, so leaving after a failed upload does not ask
            // again.
            activity.dirty = false;
            // With a picked picture the dialog stays open and the chain moves on to the token
            // request. Without one, the screen finishes now with the server's Message.
            if (!TextUtils.isEmpty(activity.picFilePath)) {
                activity.requestUploadToken();
            } else {
                activity.loadingDialog.dismiss();
                CommonUtils.showToast(JsonParser.getValue(result, "Message"));
                activity.setResult(RESULT_OK);
                activity.finish();
            }
        }

        @Override
        public void onFailure(String error) {
            // The dialog is dismissed before the shared failure handling in the base class runs.
            activity.loadingDialog.dismiss();
            super.onFailure(error);
        }
    }

    /** The upload token is the reply's data. */
    static class UploadTokenCallback extends HttpCallback {
        private final BbInfoSettingActivity activity;

        UploadTokenCallback(BbInfoSettingActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // The token is the data object turned into a string. Missing data counts as a failure.
            if (result && object != null) {
                activity.uploadPicture("" + object);
            } else {
                activity.loadingDialog.dismiss();
                onFailure(msg);
            }
        }
    }

    static class UploadCompleteListener implements UpCompletionHandler {
        private final BbInfoSettingActivity activity;

        UploadCompleteListener(BbInfoSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            LogUtil.info("upload " + key + " " + info);
            // Success goes on to link the key to the baby. A failed upload only dismisses the
            // dialog and shows a toast, leaving the screen open.
            if (info.isOK()) {
                activity.updateBabyPic(key);
            } else {
                activity.loadingDialog.dismiss();
                CommonUtils.showToast(R.string.pic_upload_failed);
            }
        }
    }

    static class UploadProgressListener implements UpProgressHandler {
        UploadProgressListener(BbInfoSettingActivity activity) {
        }

        @Override
        public void progress(String key, double percent) {
            // Progress is only logged.
            LogUtil.info("upload " + key + " " + percent);
        }
    }

    /** The picture is the baby's now: done. */
    static class UpdatePicCallback extends HttpCallback {
        private final BbInfoSettingActivity activity;

        UpdatePicCallback(BbInfoSettingActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (!result) {
                onFailure(msg);
                return;
            }
            // The server's message is shown, and RESULT_OK tells the caller to refresh.
            CommonUtils.showToast(msg);
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }
}
