/*
 * Sends the screen's three taps through onClick. The link option starts CorrelationAddBabyActivity
 * for a result, the birthday field opens a date picker, and save validates the form and posts it.
 * Both ways of succeeding end in setResult(RESULT_OK) before finish, which is what the caller
 * receives.
 */
package com.wx.one.activity.mainfragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.activity.launcher.CorrelationAddBabyActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.DataManager;
import com.wx.one.bean.FixedValue;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DatePickerHelper;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;

import java.util.HashMap;

/**
 * Adds a baby, one of two ways: link a child of the immunisation register by its card number and
 * birthday (CorrelationAddBabyActivity), or enter a new baby here (name, sex, birthday), sent as
 * URL_BABY + FixedValue.METHOD_addBaby. Either way the account's babies are read again and the
 * screen closes with RESULT_OK.
 */
public class SelectAddBabyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the link screen, checked in onActivityResult.
     */
    private static final int REQUEST_CORRELATION = 1;

    private EditText nameInput;
    private RadioGroup sexGroup;
    private TextView birthdayText;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_add_baby);
        initTitle();
        title_name.setText(R.string.bbinfo_text51);
        nameInput = (EditText) getView(R.id.et_new_baby_name);
        sexGroup = (RadioGroup) getView(R.id.rg_new_baby_sex);
        birthdayText = (TextView) getView(R.id.tv_new_baby_birthday);
        // Created once and handed to every save request.
        loadingDialog = DialogUtil.createLoadingDialog(this);
        getView(R.id.tv_select_correlation).setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        getView(R.id.tv_new_baby_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_correlation:
                startActivityForResult(new Intent(this, CorrelationAddBabyActivity.class), REQUEST_CORRELATION);
                break;
            case R.id.tv_new_baby_birthday:
                // The picker is seeded with the text already shown and given birthdayText as its
                // target.
                new DatePickerHelper(this, birthdayText.getText().toString()).show(birthdayText);
                break;
            case R.id.tv_new_baby_save:
                addBaby();
                break;
            default:
                break;
        }
    }

    private void addBaby() {
        // Trimmed, so a name made only of spaces counts as empty.
        String name = nameInput.getText().toString().trim();
        String birthday = birthdayText.getText().toString();
        // -1 means no sex button is checked.
        int sexId = sexGroup.getCheckedRadioButtonId();
        // Checks run in order and stop at the first failure: name, then sex, then birthday, each
        // with its own toast.
        if (TextUtils.isEmpty(name)) {
            CommonUtils.showToast(R.string.bbinfo_text33);
        } else if (sexId == -1) {
            CommonUtils.showToast(R.string.bbinfo_text34);
        } else if (TextUtils.isEmpty(birthday)) {
            CommonUtils.showToast(R.string.bbinfo_text35);
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("name", name);
            // Sent as a display string from resources: the boy button gives sex_0, and any other
            // checked button gives sex_1.
            params.put("sex", getString(sexId == R.id.rb_new_baby_boy ? R.string.sex_0 : R.string.sex_1));
            params.put("birthday", birthday);
            // The URL is the base plus the method name, and the loading dialog is passed along
            // with the request.
            HttpUtil.postWithDialog(ApiUrls.URL_BABY + FixedValue.METHOD_addBaby, params, new AddBabyCallback(this), loadingDialog);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful link closes this screen; backing out of the link screen leaves the
        // form open.
        if (requestCode == REQUEST_CORRELATION && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /** Added: the account's babies are read again, and the screen closes. */
    static class AddBabyCallback extends HttpCallback {
        /**
         * A static nested class, so the only activity reference it holds is this explicit one.
         */
        private final SelectAddBabyActivity activity;

        AddBabyCallback(SelectAddBabyActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // A failed answer goes to HttpCallback's failure handling, and the screen stays open.
            if (!result) {
                onFailure(msg);
                return;
            }
            CommonUtils.showToast(msg);
            // Starts a fresh read of the account's babies from the server before this screen
            // closes.
            DataManager.getInstance().getBabyListServer();
            // The result is set before finish so that the caller receives RESULT_OK.
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }
}
