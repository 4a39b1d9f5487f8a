/*
 * Builds its whole content in the constructor from the UpdateInfo, so it can be shown as soon as
 * it is constructed. Whether the update is forced is also fixed there. That one flag governs three
 * things: whether Back closes the dialog, whether "later" is visible, and whether a click closes
 * the dialog.
 */
package com.wx.one.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.bean.UpdateInfo;

/**
 * Offers a newer version: its number and what it brings; "update" opens its download address in
 * the browser. "Later" (and Back, when cancelable) closes the dialog; a forced update (isforceupdate
 * 1) has no "later" and stays open.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private final UpdateInfo info;
    private final boolean forced;

    public UpdateDialog(Activity activity, UpdateInfo info, boolean cancelable) {
        super(activity, R.style.common_dialog_style);
        this.activity = activity;
        this.info = info;
        forced = info.getIsforceupdate() == 1;
        setContentView(R.layout.dialog_update);
        // A forced update ignores the cancelable argument; Back closes the dialog only when the
        // caller allows it and the update is optional.
        setCancelable(cancelable && !forced);
        ((TextView) findViewById(R.id.du_tv_version)).setText(activity.getString(R.string.update_new_version, info.getVer()));
        ((TextView) findViewById(R.id.du_tv_remark)).setText(info.getRemark());
        findViewById(R.id.du_tv_update).setOnClickListener(this);
        View later = findViewById(R.id.du_tv_later);
        later.setOnClickListener(this);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        later.setVisibility(forced ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.du_tv_update) {
            // An empty or missing address shows a toast and returns early, so the dialog stays
            // open.
            if (TextUtils.isEmpty(info.getUpaddress())) {
                CommonUtils.showToast(R.string.update_no_address);
                return;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUpaddress())));
            } catch (ActivityNotFoundException e) {
                CommonUtils.showToast(R.string.update_no_address);
                return;
            }
        }
        // Reached after a successful launch or a tap on "later"; a forced dialog stays up even
        // after the browser has opened.
        if (!forced) {
            dismiss();
        }
    }
}
