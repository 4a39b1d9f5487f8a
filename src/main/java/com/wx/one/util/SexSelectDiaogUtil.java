/*
 * Shows a modal dialog for choosing sex, tied to a TextView. The TextView's current text
 * preselects the male or female radio button. OK writes the chosen label back to the TextView and
 * passes it as a JSON object with a "sex" key to the SexResult given to the constructor. Cancel
 * only dismisses.
 */
package com.wx.one.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wx.one.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SexSelectDiaogUtil {
    private final Activity mContext;
    private final SexResult sexResp;
    public SexSelectDiaogUtil(Activity mContext, SexResult sexResp) {
        this.mContext = mContext;
        this.sexResp = sexResp;
    }
    public void showSexSelectDiaog(String dialogTitle, final TextView rsltTarget) {
        String text = rsltTarget.getText().toString();

        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = View.inflate(mContext, R.layout.view_dialog_sex, null);
        TextView tv_title = ((TextView) getView(dialogView, R.id.dialog_title));
        tv_title.setText(dialogTitle);
        final RadioGroup rgSex = (RadioGroup) getView(dialogView, R.id.radioGroupSex);

        // Text other than "男" or "女" leaves both buttons unchecked, so pressing OK without a
        // choice yields "保密".
        if (text.equals("男")) {
            RadioButton rb = (RadioButton) getView(dialogView, R.id.radioSexMale);
            rb.setChecked(true);
        }else if (text.equals("女")) {
            RadioButton rb = (RadioButton) getView(dialogView, R.id.radioSexFemale);
            rb.setChecked(true);
        }
        Button bt_cancel = ((Button) getView(dialogView, R.id.btn_cancel));
        Button bt_ok = ((Button) getView(dialogView, R.id.btn_ok));
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Kept when no button is checked, which is when getCheckedRadioButtonId returns
                // -1.
                String sex ="保密";
                int checkedId = rgSex.getCheckedRadioButtonId();

                if(checkedId==R.id.radioSexMale){
                    sex="男";
                }
                if(checkedId==R.id.radioSexFemale){
                    sex="女";
                }
                // The TextView is updated before the callback runs, and the dialog closes only
                // after the callback returns.
                rsltTarget.setText(sex);

                JSONObject info = new JSONObject();
                try {
                    info.put("sex", sex);
                } catch (JSONException e) {
                }
                sexResp.sexSelectResponse(info);
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
    }
    /**
     * Looks up a child by id, typed by the caller's assignment; a ClassCastException caught here
     * is logged and rethrown.
     */
    protected final <E extends View> E getView(View v, int id) {
        try {
            return (E) v.findViewById(id);
        } catch (ClassCastException ex) {
            /*
             * Should never happen example if there is a typo in the xml
			 */Logger.e("Could not cast View to concrete class \n" + ex.getMessage());
            throw ex;
        }
    }



    /**
     * Receives the JSON object with the single "sex" key, and only when OK is pressed.
     */
    public interface SexResult {

        public void sexSelectResponse(JSONObject info);
    }
}
