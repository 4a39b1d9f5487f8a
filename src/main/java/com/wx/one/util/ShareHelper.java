/*
 * Keeps the content given to setShareContent and, on share(), builds a web link card from it. It
 * then opens the share board, limited to four platforms. Until setShareContent has been called
 * with a screen, share() only shows a not-ready toast. The listener reports each finished, failed
 * or cancelled share with a toast, and nothing is shown when a share starts.
 */
package com.wx.one.util;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.wx.one.R;

/**
 * Shares the app's invitation (title, text and link) through the Umeng share board to WeChat,
 * WeChat moments, QQ and Weibo, and tells the outcome in a toast.
 */
public class ShareHelper {
    private Activity activity;
    private String title;
    private String text;
    private String url;

    /** What share() sends, and the screen it shares from. */
    public void setShareContent(Activity activity, String title, String text, String url) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.url = url;
    }

    /** Opens the share board; before the invitation has come there is nothing to share. */
    public void share() {
        // The screen doubles as the readiness flag, since all four fields stay null until
        // setShareContent runs.
        if (activity == null) {
            CommonUtils.showToast(R.string.share_not_ready);
            return;
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(text);
        // The callback is attached before open(), so the board's outcome reaches ShareListener.
        new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .withMedia(web).setCallback(new ShareListener()).open();
    }

    /**
     * Being static, it holds no reference to the helper that started the share.
     */
    private static class ShareListener implements UMShareListener {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            CommonUtils.showToast(R.string.share_success);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            CommonUtils.showToast(R.string.share_failed);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            CommonUtils.showToast(R.string.share_cancel);
        }
    }
}
