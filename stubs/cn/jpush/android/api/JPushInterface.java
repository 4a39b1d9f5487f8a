// Stand-in for the JPush push service's cn.jpush.android.api.JPushInterface (not served): the members
// the app calls. The registration id names this install: made once, kept in the app's preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush";
    private static final String KEY = "registration_id";

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, "");
        if (id.isEmpty()) {
            // Made on the device at first call, so never empty; the SDK's id comes from JPush's
            // servers and is empty until registration succeeds.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
