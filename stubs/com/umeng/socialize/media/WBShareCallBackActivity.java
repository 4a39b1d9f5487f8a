// Stand-in for the Umeng share SDK (not served): the screen Weibo returns to after a share. With no
// share sent through Weibo there is no answer to hand on, so it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
