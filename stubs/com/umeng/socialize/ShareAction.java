// Stand-in for the Umeng share SDK (not served). open() stands for the share board with the user
// picking its first platform: the share goes through that platform's app, so when the app is not
// installed the listener gets onError, as Umeng reports it (2008), and otherwise onCancel, as nothing
// is ever sent from here. The answer comes on the main thread, like the SDK's.
package com.umeng.socialize;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
    private UMWeb media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    /**
     * The media is kept but never read, because no share is sent from this stub; the SDK shares it
     * to the platform the user picks.
     */
    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        if (listener == null || platforms.length == 0) {
            return;
        }
        final SHARE_MEDIA platform = platforms[0];
        final boolean installed = isInstalled(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (installed) {
                    listener.onCancel(platform);
                } else {
                    listener.onError(platform, new Throwable("2008 没有安装应用"));
                }
            }
        });
    }

    private boolean isInstalled(SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
