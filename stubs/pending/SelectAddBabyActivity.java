// Placeholder for com.wx.one.activity.mainfragment.SelectAddBabyActivity, a screen that issue 6 brings into the build. Issue 7's
// screens start it, so it must compile here; delete this file when issue 6 is merged.
package com.wx.one.activity.mainfragment;

import com.wx.one.base.BaseActivity;

public class SelectAddBabyActivity extends BaseActivity {
}
