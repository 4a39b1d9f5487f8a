// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent. The served
// com.umeng.umsdk:common 9.8.9 has it, but its classes fail bytecode verification when loaded under
// Robolectric ("Expecting a stackmap frame"), so this keeps the members the app calls. Page visits
// are analytics only: nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
