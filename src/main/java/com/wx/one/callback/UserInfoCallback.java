/*
 * Single-method listener: one call hands over the stored profile.
 */
package com.wx.one.callback;

import com.wx.one.bean.UserInfo;

/**
 * Told the user's info once DataManager.sendMyinfoRequestToServer has stored it.
 */
public interface UserInfoCallback {
    void onEvent(UserInfo userInfo);
}
