/*
 * Invitation screen. On start it fetches share info from the server, shows its title and text,
 * draws its link as a QR code and gives all three to ShareHelper. The share button in the title
 * bar then calls that helper. Results of screens opened by the share SDK come back through
 * onActivityResult and are passed on to UMShareAPI.
 */
package com.wx.one.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.ShareHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 邀请好友
 */
public class TellFriend extends BaseActivity implements View.OnClickListener {
    private View rootView;
    TextView shareTitleView, shareContentView;
    ImageView qrCodeView;
    private Dialog shareDialog;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    ShareHelper shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_tell_friend, null);
        setContentView(rootView);
        initViews();
    }

    private void initViews() {
        initTitle();
        // The title and the share label are literal strings, not resources.
        title_name.setText("告诉朋友");
        title_right_tv.setText("分享");
        title_right_tv.setTextColor(getResources().getColor(R.color.m66));
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setOnClickListener(this);
        qrCodeView = (ImageView) getView(rootView, R.id.iv_tell_frend_qrCode);
        shareTitleView = (TextView) getView(R.id.tv_share_title);
        shareContentView = (TextView) getView(R.id.tv_share_content);
        loadShareInfo();
        shareHelper = new ShareHelper();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:
                shareHelper.share();
                break;
        }
    }

    private void loadShareInfo() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Sends an empty body, so the server's answer alone decides the content.
        HttpUtil.postWithDialog(ApiUrls.SHARE_URL + "shareToFriendInfo", map, createShareCallback(), shareDialog);

    }

    private HttpCallback createShareCallback() {
        return new ShareCallback(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so it can finish a share or login started from
        // this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /** The invitation: its title and text shown, its link as a QR code, and all handed to the share helper. */
    static class ShareCallback extends HttpCallback {
        private final TellFriend activity;

        ShareCallback(TellFriend activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // Anything other than a successful JSON object payload goes to the base failure
            // handling, and nothing on screen changes.
            if (!result || !(object instanceof JSONObject)) {
                onFailure(msg);
                return;
            }
            JSONObject info = (JSONObject) object;
            // optString gives "" for a missing key, so missing fields show as blank text instead
            // of failing.
            String title = info.optString("title");
            String content = info.optString("content");
            String url = info.optString("url");
            activity.shareTitleView.setText(title);
            activity.shareContentView.setText(content);
            // The helper gets the same title, text and link shown on screen, which the share
            // button later uses.
            activity.shareHelper.setShareContent(activity, title, content, url);
            try {
                // Encodes the link into a matrix of about 300 by 300 cells; each set cell is drawn
                // black and the rest white.
                BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 300, 300);
                // RGB_565 is enough for a two-colour image and uses half the memory of ARGB_8888.
                Bitmap qrCode = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
                for (int x = 0; x < matrix.getWidth(); x++) {
                    for (int y = 0; y < matrix.getHeight(); y++) {
                        // One setPixel call per cell, which is 90,000 calls for a 300 by 300
                        // matrix.
                        qrCode.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                activity.qrCodeView.setImageBitmap(qrCode);
            } catch (WriterException | IllegalArgumentException e) {
                // If the link can't be encoded, the image is cleared rather than left showing an
                // older code.
                activity.qrCodeView.setImageDrawable(null);
            }
        }
    }
}
