/*
 * Empty subclass that registers the Weibo share callback screen as an activity.
 */
package com.wx.one;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
 
}
