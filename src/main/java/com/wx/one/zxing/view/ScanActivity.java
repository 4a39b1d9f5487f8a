package com.wx.one.zxing.view;

import android.os.Bundle;

import com.wx.one.base.BaseActivity;

/**
 * The code scanner that CorrelationAddBabyActivity, AppointMentSearchActivity and
 * SearchDoctorActivity start for a result (extra "resultString"). Placeholder so that its callers
 * build: it closes at once with no result. The scanning screen itself (camera frames decoded with
 * ZXing) belongs to the doctors issue, whose copy replaces this one.
 */
public class ScanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
