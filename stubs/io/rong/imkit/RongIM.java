// Stand-in for the RongCloud IM kit (an IM service that can't be had here): the members the app calls.
package io.rong.imkit;

import android.content.Context;

public class RongIM {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
