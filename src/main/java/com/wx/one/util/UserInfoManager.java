/*
 * Keeps the user in a static cache backed by a JSON string in preferences. setUserInfo updates
 * both; getUserInfo fills the cache from the stored string whenever it is asked while the cache is
 * empty. Both methods are synchronized on the class, so a read never runs during a write.
 */
package com.wx.one.util;

import com.google.gson.Gson;
import com.wx.one.bean.UserInfo;

/**
 * The signed-in user's info, kept in the settings (null when logged out).
 */
public class UserInfoManager {
    private static final String KEY = "userinfo";
    private static UserInfo userInfo;

    public static synchronized void setUserInfo(UserInfo info) {
        userInfo = info;
        // Logging out stores "" under the key rather than removing it.
        PrefUtil.putString(KEY, info == null ? "" : new Gson().toJson(info));
    }

    public static synchronized UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = JsonParser.parseObject(PrefUtil.getString(KEY), UserInfo.class);
        }
        return userInfo;
    }

    public static UserInfo getUser() {
        return getUserInfo();
    }

    public static UserInfo getCurrentUser() {
        return getUserInfo();
    }
}
