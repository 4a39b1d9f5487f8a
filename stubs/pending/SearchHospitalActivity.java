// Placeholder for com.wx.one.activity.appointment.SearchHospitalActivity, a screen that issue 8 brings into the build. Issue 7's
// screens start it, so it must compile here; delete this file when issue 8 is merged.
package com.wx.one.activity.appointment;

import com.wx.one.base.BaseActivity;

public class SearchHospitalActivity extends BaseActivity {
}
