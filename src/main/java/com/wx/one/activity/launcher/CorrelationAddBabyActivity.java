/*
 * Links a child to the account through its immunization certificate number and birth date. The
 * number is typed or filled from a scan result and the date comes from a picker, then the next
 * button posts both to the register's lookup. BabyInfoCallback copies the returned record into
 * this activity's string fields and opens a reusable bottom dialog that shows them. The dialog's
 * confirm button dismisses it and posts the same number and date to create the baby.
 * AddBabyCallback then asks for the baby list again, returns RESULT_OK and closes the screen. The
 * callbacks and listeners are static nested classes that hold the activity and write its
 * package-private fields directly.
 */
package com.wx.one.activity.launcher;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.DataManager;
import com.wx.one.bean.FixedValue;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DatePickerHelper;
import com.wx.one.util.HttpUtil;
import com.wx.one.zxing.view.ScanActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 关联宝贝页面，直接新建宝贝
 */
public class CorrelationAddBabyActivity extends BaseActivity implements View.OnClickListener {
    private TextView positionView;
    private TextView dateView;
    private EditText barcodeInput;
    private TextView nextView;
    private ImageView scanIcon;
    private ProgressDialog progressDialog;
    private View rootView;


    /**
     * Created on the first showBabyInfoDialog call and reused after that; both dialog listeners
     * dismiss through this field, so it is never null by the time either can be tapped.
     */
    Dialog dialog;
    private TextView exchangeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_correlation_add_baby, null);
        setContentView(rootView);
        initViews();
    }


    private void initViews() {
        initTitle();
        title_name.setText(R.string.vaccine_manage_text50);
        positionView = (TextView) findViewById(R.id.tv_addbaby_position);
        dateView = (TextView) findViewById(R.id.tv_addbaby_date);
        barcodeInput = (EditText) findViewById(R.id.et_addbaby_barcode);
        nextView = (TextView) findViewById(R.id.tv_addbaby_next);
        scanIcon = (ImageView) findViewById(R.id.iv_addbaby_scan);
        exchangeView = (TextView) findViewById(R.id.tv_addstyle_exchange);
        bindListeners();
    }

    private void bindListeners() {
        positionView.setOnClickListener(this);
        dateView.setOnClickListener(this);
        barcodeInput.setOnClickListener(this);
        nextView.setOnClickListener(this);
        scanIcon.setOnClickListener(this);
        exchangeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the date, scan and next views have a case here; clicks on the other views bound in
        // bindListeners reach no case and do nothing.
        switch (v.getId()) {
            case R.id.tv_addbaby_date: //选择出生日期
                // The picker gets the shown text and dateView itself; queryBabyInfo and addBaby
                // both read the birth date from dateView's text, so whatever that view shows is
                // what gets sent.
                String date = dateView.getText().toString();
                new DatePickerHelper(this, date).showDatePicker(dateView);

                break;
            case R.id.iv_addbaby_scan:
                Intent intentScan = new Intent(this, ScanActivity.class);
                intentScan.putExtra("BarCodeState", 1);
                // The request code identifies this scan when its result comes back. The
                // "BarCodeState" extra is passed to ScanActivity as 1.
                startActivityForResult(intentScan, FixedValue.CODE_req_qr);
                break;
            case R.id.tv_addbaby_next: //根据条形码查查宝贝信息
                queryBabyInfo();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the scan request code are taken, and only when an Intent came back; the
        // result code is not checked, and a missing "resultString" extra gives null, which clears
        // the field.
        if (FixedValue.CODE_req_qr == requestCode && data != null) {
            barcodeInput.setText(data.getStringExtra("resultString"));
        }
    }

    /**
     * Builds the dialog only on the first call and reuses it after that. The text views are filled
     * on each call, so every lookup shows its own record.
     */
    final void showBabyInfoDialog() {
        // While the dialog is already showing, a further lookup result neither refills nor reshows
        // it.
        if (dialog == null || !dialog.isShowing()) {
            if (dialog == null) {
                dialog = new Dialog(CorrelationAddBabyActivity.this, R.style.common_dialog_style);
                dialog.setContentView(R.layout.dialog_babyinfo_show);
                // Both listeners receive the activity and dismiss through its dialog field, which
                // has just been assigned.
                dialog.findViewById(R.id.tv_comfirm_babyinfo_bt).setOnClickListener(new ConfirmBabyListener(this));
                dialog.findViewById(R.id.iv_finish_dialog).setOnClickListener(new CloseDialogListener(this));
                childNoView = (TextView) dialog.findViewById(R.id.tv_baby_FChildNo);
                imunoNoView = (TextView) dialog.findViewById(R.id.tv_baby_ImuNo);
                nameView = (TextView) dialog.findViewById(R.id.tv_baby_Name);
                birthView = (TextView) dialog.findViewById(R.id.tv_baby_Birth);
                sexView = (TextView) dialog.findViewById(R.id.tv_baby_sex);
                dwellAddrView = (TextView) dialog.findViewById(R.id.tv_baby_DwellAddr);
                allergyView = (TextView) dialog.findViewById(R.id.tv_baby_Allergy);
                birthNoView = (TextView) dialog.findViewById(R.id.tv_baby_BirthNo);
                createDeptView = (TextView) dialog.findViewById(R.id.tv_baby_FCreateDept);
                stationNameView = (TextView) dialog.findViewById(R.id.tv_baby_FStationName);
                // The window attributes are set to the full display width and height taken from
                // getDefaultDisplay, with the window anchored to the bottom and given the dialog
                // animation style.
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                Point point = new Point();
                CorrelationAddBabyActivity.this.getWindowManager().getDefaultDisplay().getSize(point);
                params.width = point.x;
                params.height = point.y;
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setWindowAnimations(R.style.dialog_anin);

            }
            childNoView.setText(childNo);
            imunoNoView.setText(imunoNo);
            nameView.setText(babyName);
            birthView.setText(birthDate);
            sexView.setText(sex);
            dwellAddrView.setText(dwellAddress);
            allergyView.setText(allergy);
            birthNoView.setText(birthNo);
            createDeptView.setText(createDept);
            stationNameView.setText(stationName);
            dialog.show();
        }
    }

    private TextView nameView;
    private TextView birthNoView;
    private TextView imunoNoView;
    private TextView allergyView;
    private TextView dwellAddrView;
    private TextView createDeptView;
    private TextView stationNameView;
    private TextView childNoView;
    private TextView sexView;
    private TextView birthView;
    /**
     * 是否曾有严重过敏反应
     */
    String allergy;
    /**
     * 宝贝姓名
     */
    String babyName;
    /**
     * 新生儿编号
     */
    String birthNo;
    /**
     * 接种证号
     */
    String imunoNo;
    /**
     * 出生日期
     */
    String birthDate;
    /**
     * 居住地址
     */
    String dwellAddress;
    /**
     * These four, like the fields above, are filled by BabyInfoCallback from the record's keys;
     * optString gives an empty string for a missing key, so the dialog shows blanks rather than
     * null.
     */
    String createDept;
    String stationName;
    String childNo;

    String sex;

    /**
     * Checks the certificate number first, then the birth date, and shows a toast and sends
     * nothing for the first empty one. Otherwise it posts both to ShowEPIChildInfo along with the
     * progressDialog field, and BabyInfoCallback handles the reply.
     */
    private void queryBabyInfo() {
        HashMap<String, Object> params = new HashMap<>();
        // Concatenating with "" turns the Editable into a String; nothing is trimmed, so a field
        // of spaces passes the empty check.
        String imuno = barcodeInput.getText() + "";
        String birth = dateView.getText().toString();
        if (TextUtils.isEmpty(imuno)) {
            CommonUtils.showToast(R.string.vaccine_manage_text41);
            return;
        }
        if (TextUtils.isEmpty(birth)) {
            CommonUtils.showToast(R.string.vaccine_manage_text42);
            return;
        }
        params.put("imuno", imuno);
        params.put("birthday", birth);
        String url = ApiUrls.URL_EPI + "ShowEPIChildInfo";
        HttpUtil.postWithDialog(url, params, createQueryCallback(), progressDialog);
    }

    private HttpCallback createQueryCallback() {
        return new BabyInfoCallback(this);
    }



    /**
     * 创建添加的宝贝
     */
    final void addBaby() {
        // Re-reads the number and date from the views rather than from the looked-up record, so
        // the values sent are whatever the fields hold when confirm is tapped. Within this class
        // it is called only from ConfirmBabyListener, after a lookup that already passed the empty
        // checks.
        HashMap<String, Object> params = new HashMap<>();
        String imuno = "" + barcodeInput.getText();
        String birth = dateView.getText().toString();
        params.put("imuno", imuno);
        params.put("birthday", birth);
        String url = ApiUrls.URL_BABY + "newBabyWithImuno";
        // Plain post with no progress dialog, unlike the lookup.
        HttpUtil.post(url, params, createAddCallback());
    }

    private HttpCallback createAddCallback() {
        return new AddBabyCallback(this);
    }

    /** The register's record of the child: its fields, then the dialog that shows them. */
    static class BabyInfoCallback extends HttpCallback {
        private final CorrelationAddBabyActivity activity;

        BabyInfoCallback(CorrelationAddBabyActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // A failed call or a body that isn't a JSON object goes to onFailure and leaves the
            // previous record's fields and the dialog as they were.
            if (!result || !(object instanceof JSONObject)) {
                onFailure(msg);
                return;
            }
            JSONObject child = (JSONObject) object;
            // Every field must be set before showBabyInfoDialog runs, because that method copies
            // them into the dialog's views.
            activity.childNo = child.optString("childno");
            activity.imunoNo = child.optString("imuno");
            activity.babyName = child.optString("name");
            activity.birthDate = child.optString("birthday");
            activity.sex = child.optString("sex");
            activity.dwellAddress = child.optString("dwelladdr");
            activity.allergy = child.optString("allergy");
            activity.birthNo = child.optString("birthno");
            activity.createDept = child.optString("createdept");
            activity.stationName = child.optString("stationname");
            activity.showBabyInfoDialog();
        }
    }

    /**
     * Confirm button of the info dialog: closes it first, then creates the baby from the current
     * number and date.
     */
    static class ConfirmBabyListener implements View.OnClickListener {
        private final CorrelationAddBabyActivity activity;

        ConfirmBabyListener(CorrelationAddBabyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.dialog.dismiss();
            activity.addBaby();
        }
    }

    /**
     * Close icon of the info dialog. It only dismisses, so the dialog and its looked-up views stay
     * for the next lookup.
     */
    static class CloseDialogListener implements View.OnClickListener {
        private final CorrelationAddBabyActivity activity;

        CloseDialogListener(CorrelationAddBabyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.dialog.dismiss();
        }
    }

    /** Linked: the account's babies are read again, and the screen closes. */
    static class AddBabyCallback extends HttpCallback {
        private final CorrelationAddBabyActivity activity;

        AddBabyCallback(CorrelationAddBabyActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // On failure the screen stays open and no result is set.
            if (!result) {
                onFailure(msg);
                return;
            }
            CommonUtils.showToast(msg);
            DataManager.getInstance().getBabyListServer();
            // RESULT_OK tells the starting activity that a baby was added; finish follows so this
            // screen leaves the back stack.
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }
}
