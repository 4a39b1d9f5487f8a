// Stand-in for the RongCloud IM kit (an IM service that can't be had here): the members the app calls.
// Conversations are kept on the device by the RongIMClient stand-in; a private chat opens the app's
// screen for "rong://<package>/conversation/private?targetId=..&title=.." (ConversationActivity),
// whose layout holds the kit's ConversationFragment.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;
    private static ConversationBehaviorListener behaviorListener;
    private final Context appContext;
    private final RongIMClient client;
    private final Map<String, UserInfo> userCache = new HashMap<>();

    private RongIM(Context context) {
        appContext = context;
        client = new RongIMClient(context);
    }

    public static void init(Context context) {
        instance = new RongIM(context.getApplicationContext());
    }

    /** null until init. */
    public static RongIM getInstance() {
        return instance;
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    /** No IM server to log in to: any token the app holds is accepted, the user being the token's. */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) callback.onTokenIncorrect();
                else callback.onSuccess(token);
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) {
        // The cache flag is ignored here. Only refreshUserInfoCache fills the cache, and what the
        // provider returns is asked for again each time. In the kit, setting cache to true also
        // keeps the provider's answers.
        userInfoProvider = provider;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return behaviorListener;
    }

    public void refreshUserInfoCache(UserInfo user) {
        userCache.put(user.getUserId(), user);
    }

    /** Who the user id is: from the cache, else from the app's provider. */
    public UserInfo getUserInfo(String userId) {
        UserInfo u = userCache.get(userId);
        return u != null || userInfoProvider == null ? u : userInfoProvider.getUserInfo(userId);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + appContext.getPackageName() + "/conversation/private").buildUpon()
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title == null ? "" : title).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(appContext.getPackageName()));
    }
}
