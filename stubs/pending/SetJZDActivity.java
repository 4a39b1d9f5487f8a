// Placeholder for com.wx.one.activity.baby.SetJZDActivity, a screen that issue 6 brings into the build. Issue 7's
// screens start it, so it must compile here; delete this file when issue 6 is merged.
package com.wx.one.activity.baby;

import com.wx.one.base.BaseActivity;

public class SetJZDActivity extends BaseActivity {
}
