/*
 * Shows one booked service passed in as a ServiceInfo extra and offers the actions its state
 * allows: rating, paying, asking for a refund, or showing the booking QR code. bindServiceInfo
 * fills every view and sets visibility from the service status first and the payment status
 * second, so the payment branch can override the status icon and buttons. It runs on create and
 * again whenever a new intent delivers another ServiceInfo. Rating and refund results change views
 * and the local ServiceInfo without reloading it, and refunds and closing the screen broadcast a
 * refresh request to the service list screens.
 */
package com.wx.one.activity.appointment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.adapter.ServiceImageAdapter;
import com.wx.one.activity.PayV2Activity;
import com.wx.one.activity.ScoreActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.FixedValue;
import com.wx.one.bean.ServiceInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.BitmapUtil;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 预约服务详情界面
 */
public class AppointmentServiceDetailActivity extends BaseActivity implements OnClickListener {

    private View rootView;
    /**
     * The service on show; replaced on each new intent and changed locally when a refund request
     * succeeds.
     */
    ServiceInfo serviceInfo;
    private TextView descText;
    private GridView imageGrid;
    private TextView yycodeText;
    private TextView doctorText;
    private TextView babyNameText;
    private TextView timeText;
    private TextView hospitalText;
    private TextView addressText;
    private TextView submitText;
    private ImageView statusIcon;
    private TextView priceText;
    /**
     * Non-empty image paths in order 1 to 4, handed to the large photo screen together with the
     * tapped position.
     */
    ArrayList<String> imagePaths;
    private ServiceImageAdapter imageAdapter;
    private LinearLayout bottomLayout, yuyueCodeLayout, cancelReasonLayout;
    private TextView serviceTimeText;
    private RatingBar ratingBar;
    private TextView evaluateText, cancelReasonText;
    private Dialog loadingDialog;

    /**
     * Request code for ScoreActivity.
     */
    private int REQUEST_SCORE = 11;

    private Handler handler = new Handler();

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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent may carry a different service, so every view is rebound from it.
        serviceInfo = (ServiceInfo) intent.getSerializableExtra("ServiceInfo");
        bindServiceInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_appoint_service_detail, null);
        setContentView(rootView);
        initViews();

        serviceInfo = (ServiceInfo) getIntent().getSerializableExtra("ServiceInfo");
        bindServiceInfo();
    }

    private void initViews() {
        initTitle();
        title_name.setText(R.string.appointment_text100);
        title_right_tv.setText(R.string.service_text23);

        descText = (TextView) getView(R.id.aas_tv_bqdes);
        imageGrid = (GridView) getView(R.id.aas_gridview);
        yycodeText = (TextView) getView(R.id.aav_tv_yycode);
        doctorText = (TextView) getView(R.id.aav_tv_jzr);
        timeText = (TextView) getView(R.id.aav_tv_jztime);
        babyNameText = (TextView) getView(R.id.aav_tv_jzr1);
        hospitalText = (TextView) getView(R.id.aav_tv_hospital);
        addressText = (TextView) getView(R.id.aav_tv_addr);
        submitText = (TextView) getView(R.id.aav_tv_submit);
        statusIcon = (ImageView) getView(R.id.aas_iv_status);
        priceText = (TextView) getView(R.id.aav_tv_price);
        yuyueCodeLayout = (LinearLayout) getView(R.id.aas_ll_yuyuecode);
        cancelReasonLayout = (LinearLayout) getView(R.id.ll_cancel_reason);
        cancelReasonText = (TextView) getView(R.id.tv_cancel_reason);

        bottomLayout = (LinearLayout) getView(rootView, R.id.asd_ll_bottom1);
        serviceTimeText = (TextView) getView(rootView, R.id.asd_tv_servicetime);
        ratingBar = (RatingBar) getView(rootView, R.id.asd_ratingbar);
        evaluateText = (TextView) getView(rootView, R.id.service_evaluate);

        loadingDialog = DialogUtil.createLoadingDialog(this);

        bindListeners();

    }

    private void bindListeners() {
        title_right_tv.setOnClickListener(this);
        submitText.setOnClickListener(this);
        yuyueCodeLayout.setOnClickListener(this);
        imageGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AppointmentServiceDetailActivity.this, LargePhotoActivity.class);
                intent.putStringArrayListExtra("showImage", imagePaths);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful rating both the rate button and the submit button are hidden; the
        // ServiceInfo itself is left unchanged.
        if (requestCode == REQUEST_SCORE && resultCode == Activity.RESULT_OK) {
            submitText.setVisibility(View.GONE);
            title_right_tv.setVisibility(View.GONE);
        }
    }

    final void bindServiceInfo() {
        if (serviceInfo != null) {
            descText.setText(serviceInfo.getDes());
            doctorText.setText(serviceInfo.getDocname());
            yycodeText.setText(serviceInfo.getYycode() + "");
            String timeStamp = serviceInfo.getYydate();
            // Keeps only the part of yydate before the first space and appends yytime, so a yydate
            // of "D 00:00:00" with yytime "9:00" shows "D 9:00"; an empty yydate shows nothing.
            String time = TextUtils.isEmpty(timeStamp) ? "" : timeStamp.split(" ")[0] + " " + serviceInfo.getYytime();
            timeText.setText(time);
            babyNameText.setText(serviceInfo.getBabyname());
            hospitalText.setText(serviceInfo.getHospital());
            addressText.setText(serviceInfo.getAddress());
            priceText.setText(serviceInfo.getPrice() + "");
            cancelReasonText.setText(getString(R.string.appointment_text23)+serviceInfo.getQxyy());
            // Hidden as laid out, so a service bound again shows only what its own status shows.
            title_right_tv.setVisibility(View.GONE);
            yuyueCodeLayout.setVisibility(View.GONE);
            cancelReasonLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

            //0待接单、1已接单、2取消、3确认服务、4服务完成、5服务评价
            switch (serviceInfo.getServerstatus()) {
                case 0:
                    statusIcon.setImageResource(R.drawable.ic_service_status2);
                    break;
                case 1:
                    statusIcon.setImageResource(R.drawable.ic_service_status32);
                    // Accepted: the title button for rating and the QR code row appear.
                    title_right_tv.setVisibility(View.VISIBLE);
                    yuyueCodeLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    statusIcon.setImageResource(R.drawable.ic_service_status31);
                    cancelReasonLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    statusIcon.setImageResource(R.drawable.ic_service_status4);
                    title_right_tv.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    statusIcon.setImageResource(R.drawable.ic_service_status5);

                    bottomLayout.setVisibility(View.VISIBLE);
                    serviceTimeText.setText(serviceInfo.getServicetime());
                    ratingBar.setRating(serviceInfo.getEvaluate());
                    // An empty evaluation text shows a default string instead.
                    evaluateText.setText(serviceInfo.getEvacontent().equals("") ? getString(R.string.service_text49)
                            : serviceInfo.getEvacontent());
                    break;
            }

            int payType = serviceInfo.getPaystatus();//支付状态：0未支付；5已支付；10已退款；-1申请退款
            // Runs after the status switch, so an unpaid service shows the unpaid icon and pay
            // button whatever its status.
            if (payType == 0) {
                statusIcon.setImageResource(R.drawable.ic_service_status1);
                submitText.setVisibility(View.VISIBLE);
                submitText.setText(R.string.service_text9);
            } else if (payType == 5) {
                // Paid: the submit button becomes the refund action, but only when the price is
                // above 0.
                if (serviceInfo.getPrice() > 0) {
                    submitText.setVisibility(View.VISIBLE);
                    submitText.setText(R.string.service_text48);
                } else {
                    submitText.setVisibility(View.GONE);
                }

            } else {
                // Refunded (10) or any other value, such as -1 for a refund request, replaces the
                // icon and removes both buttons; INVISIBLE keeps the title button's space in the
                // bar.
                if (payType == 10) {
                    statusIcon.setImageResource(R.drawable.ic_service_status6);
                } else {
                    statusIcon.setImageResource(R.drawable.ic_service_status7);
                }
                submitText.setVisibility(View.GONE);
                title_right_tv.setVisibility(View.INVISIBLE);
            }

            statusIcon.setVisibility(View.VISIBLE);

            String img1 = serviceInfo.getImg1path();
            imagePaths = new ArrayList<>();
            // Images 2 to 4 are read only when image 1 is present. Without image 1 the grid is
            // hidden.
            if (!TextUtils.isEmpty(img1)) {
                imagePaths.add(img1);
                String img2 = serviceInfo.getImg2path();
                String img3 = serviceInfo.getImg3path();
                String img4 = serviceInfo.getImg4path();
                if (!TextUtils.isEmpty(img2)) {
                    imagePaths.add(img2);
                }
                if (!TextUtils.isEmpty(img3)) {
                    imagePaths.add(img3);
                }
                if (!TextUtils.isEmpty(img4)) {
                    imagePaths.add(img4);
                }

                // A new adapter on every bind; DialogUtil then sets the grid's height from its
                // content.
                imageAdapter = new ServiceImageAdapter(this, imagePaths);
                imageGrid.setAdapter(imageAdapter);
                imageGrid.setVisibility(View.VISIBLE);
                DialogUtil.adjustGridViewHeight(imageGrid);
            } else {
                imageGrid.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv://评价

                Intent intent = new Intent(this, ScoreActivity.class);
                intent.putExtra("ServiceInfo", serviceInfo);
                startActivityForResult(intent, REQUEST_SCORE);

                break;
            case R.id.aav_tv_submit://立即支付 or 申请退款
                // Payment status is read at click time, so after a refund request sets -1 neither
                // branch matches and the tap does nothing.
                int payType = serviceInfo.getPaystatus();//支付状态：0未支付；5已支付；10已退款；-1申请退款
                if (payType == 0) {
                    intent = new Intent(this, PayV2Activity.class);
                    intent.putExtra("ServiceInfo", serviceInfo);
                    startActivityForResult(intent, 0);
                } else if (payType == 5) {//申请退款
                    showRefundDialog();
                }
                break;
            case R.id.aas_ll_yuyuecode://查看二维码
                // The QR code is built from the service id, not from the yycode shown on screen.
                showQrCode(serviceInfo.getId() + "");
                break;
        }
    }

    private void showQrCode(String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.service_text45);
        View layout = View.inflate(this, R.layout.view_dialog_qrcode, null);
        ImageView imageView = (ImageView) CommonUtils.findView(layout, R.id.vdq_iv_imag);
        // Encodes the id with a WXYY_ prefix, so id 12 gives "WXYY_12".
        Bitmap bitmap = BitmapUtil.createQrCode("WXYY_" + id);
        imageView.setImageBitmap(bitmap);

        builder.setView(layout);
        builder.create().show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every close asks the appointment and consultation list screens to reload, whether or not
        // anything changed.
        sendBroadcast(new Intent(FixedValue.BR_ACTION_SERVICELIST));//通知预约和咨询服务界面刷新数据
    }

    /**
     * 退款原因输入框
     */
    private void showRefundDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.view_wirte_dialog1, null);
        TextView title = (TextView) getView(view, R.id.dialog_title);
        final EditText textEdit = (EditText) getView(view, R.id.et_text);
        TextView cancelBtn = (TextView) getView(view, R.id.btn_cancel);
        TextView okBtn = (TextView) getView(view, R.id.btn_ok);

        title.setText(R.string.service_text50);

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is trimmed and may be empty; the dialog closes before the request is
                // sent.
                String textStr = textEdit.getText().toString().trim();
                dialog.dismiss();
                requestRefund(textStr);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    final void requestRefund(String content) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("serviceonid", serviceInfo.getId());
        params.put("reason", content);
        // The loading dialog is handed to HttpUtil together with the service id and reason.
        HttpUtil.post(ApiUrls.SERVICE_API + "ServiceRefund", params, createRefundCallback(), loadingDialog);
    }

    private HttpCallback createRefundCallback() {
        return new HttpCallback() {
            @Override
            public void callbackResult(Object object, boolean result, String msg, int responseCode) {
                if (result) {
                    CommonUtils.showToast(R.string.appintment_service_text1);
                    // Marks the local copy as refund-requested, so later taps on the submit button
                    // do nothing; the icon becomes the one bindServiceInfo uses for -1.
                    serviceInfo.setPaystatus(-1);
                    submitText.setVisibility(View.GONE);
                    statusIcon.setImageResource(R.drawable.ic_service_status7);
                    // The list screens are told at once, not only when this screen closes.
                    sendBroadcast(new Intent(FixedValue.BR_ACTION_SERVICELIST));//通知预约和咨询服务界面刷新数据
                } else {
                    CommonUtils.showToast(msg);
                }
            }
        };
    }

}
