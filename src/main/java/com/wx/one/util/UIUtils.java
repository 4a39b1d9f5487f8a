/*
 * UI helpers: a progress dialog factory, a one-field edit dialog that writes back into a TextView,
 * and activity navigation that pairs finish or start with transition animations. The edit dialog
 * inflates a layout, finds its children through CommonUtils.getView, wires cancel to dismiss and
 * wires OK to apply the text. getProgressDialog does not show the dialog; the caller must call
 * show().
 */
package com.wx.one.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wx.one.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UIUtils {


    /**
     * 显示加载进度条
     */
    public static ProgressDialog getProgressDialog(Context mContext, String title) {
        // With a null context there is no dialog, so callers must check for null before calling
        // show().
        if (mContext == null) {
            return null;
        }

        ProgressDialog pd = new ProgressDialog(mContext);
        // A null or empty title falls back to the default loading message.
        if (!TextUtils.isEmpty(title)) {
            pd.setMessage(title);
        } else {
            pd.setMessage("正在加载");
        }
        return pd;

    }
    // 输入框编辑对话框
    public static void showWriteDiaog(Context mContext, String dialogTitle,
                                      String text, final TextView view, int type) {
        // type is an input type applied to the EditText; -1 keeps the type set by the layout.
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = View.inflate(mContext, R.layout.view_wirte_dialog, null);
        TextView tv_title = (TextView) CommonUtils.getView(dialogView, R.id.dialog_title);
        final EditText et_name = (EditText) CommonUtils.getView(dialogView, R.id.et_text);

        if (type != -1) {
            et_name.setInputType(type);
        }

        Button bt_cancel = (Button) CommonUtils.getView(dialogView, R.id.btn_cancel);
        Button bt_ok = (Button) CommonUtils.getView(dialogView, R.id.btn_ok);
        if (!TextUtils.isEmpty(text)) {
            et_name.setText(text);
            // The cursor is placed after the prefilled text, so typing appends to it.
            et_name.setSelection(text.length());
        }
        tv_title.setText(dialogTitle);
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Concatenating with "" turns the Editable into a String. An empty entry calls
                // CommonUtils.showT with bbinfo_text12 and keeps the dialog open, so the TextView
                // is never set to empty here.
                String text = "" + et_name.getText();
                if (TextUtils.isEmpty(text)) {
                    CommonUtils.showT(R.string.bbinfo_text12);
                    return;
                }

                view.setText(text);
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
    }

    public static void finishActivity(Activity mContext) {
        mContext.finish();
        // The transition call must follow finish or startActivity directly to apply to that change
        // of activity.
        mContext.overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
    }

    public static void enterActivity(Activity mContext, Class<?> cls,
                                     boolean isFinish) {
        if (isFinish) {
            // With isFinish the current activity is finished first, so Back from the new activity
            // does not return to it.
            mContext.finish();
        }
        Intent it = new Intent(mContext, cls);
        mContext.startActivity(it);
        mContext.overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
    }

    public static void enterActivity(Activity mContext, Class<?> cls,
                                     HashMap<String, String> map, boolean isFinish) {
        if (isFinish) {
            mContext.finish();
        }
        Intent it = new Intent(mContext, cls);
        // Each map entry becomes a String extra under its key; a null or empty map adds no extras.
        if (map != null && map.size() > 0) {
            Set<Map.Entry<String, String>> set = map.entrySet();
            Iterator<Map.Entry<String, String>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> m = iterator.next();
                String key = m.getKey();
                String value = m.getValue();
                it.putExtra(key, value);
            }
        }
        mContext.startActivity(it);
        mContext.overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
    }


}
