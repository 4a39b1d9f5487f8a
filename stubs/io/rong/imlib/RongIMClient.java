// Stand-in for the RongCloud IM library's io.rong.imlib.RongIMClient (an IM service that can't be had):
// no IM server, so the conversations are kept on the device, in the app's preferences file
// "rong_conversations" (text and picture messages), and a sent message is only stored there.
package io.rong.imlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class RongIMClient {
    public enum ErrorCode {
        UNKNOWN(-1), RC_CONN_USER_OR_PASSWD_ERROR(31004), RC_MSG_SEND_FAIL(30001);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    /** Told of every message stored (the conversation screen refreshes on it). */
    public interface OnMessageStoredListener {
        void onStored(Message message);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final SharedPreferences prefs;
    private final List<OnMessageStoredListener> listeners = new CopyOnWriteArrayList<>();

    public RongIMClient(Context context) {
        prefs = context.getSharedPreferences("rong_conversations", Context.MODE_PRIVATE);
    }

    /** Up to count messages of the conversation older than oldestMessageId (-1: the newest), oldest first; null when none. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        List<Message> all = read(type, targetId);
        List<Message> out = new ArrayList<>();
        for (int k = all.size() - 1; k >= 0 && out.size() < count; k--) {
            if (oldestMessageId < 0 || all.get(k).getMessageId() < oldestMessageId) out.add(all.get(k));
        }
        Collections.reverse(out);
        return out.isEmpty() ? null : out;
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final SendMessageCallback callback) {
        JSONObject row = new JSONObject();
        final int id = prefs.getInt("seq", 0) + 1;
        try {
            row.put("id", id).put("time", System.currentTimeMillis());
            if (content instanceof TextMessage) {
                row.put("text", ((TextMessage) content).getContent());
            } else if (content instanceof ImageMessage) {
                ImageMessage image = (ImageMessage) content;
                row.put("thumb", String.valueOf(image.getThumUri())).put("local", String.valueOf(image.getLocalUri()));
            } else {
                // This stub stores only text and picture messages and throws for any other
                // content. The real client sends other message types as well.
                throw new IllegalArgumentException("unsupported message");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        JSONArray rows = rows(type, targetId).put(row);
        prefs.edit().putInt("seq", id).putString(type + "/" + targetId, rows.toString()).apply();
        final Message stored = message(type, targetId, row);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageStoredListener l : listeners) l.onStored(stored);
                // Because the message is only written to preferences, the callback never gets
                // onError here. The real client reports onError with an ErrorCode when sending to
                // the server fails.
                if (callback != null) callback.onSuccess(id);
            }
        });
    }

    public void addOnMessageStoredListener(OnMessageStoredListener listener) {
        listeners.add(listener);
    }

    public void removeOnMessageStoredListener(OnMessageStoredListener listener) {
        listeners.remove(listener);
    }

    private JSONArray rows(Conversation.ConversationType type, String targetId) {
        try {
            return new JSONArray(prefs.getString(type + "/" + targetId, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private List<Message> read(Conversation.ConversationType type, String targetId) {
        JSONArray rows = rows(type, targetId);
        List<Message> out = new ArrayList<>();
        for (int k = 0; k < rows.length(); k++) out.add(message(type, targetId, rows.optJSONObject(k)));
        return out;
    }

    private static Message message(Conversation.ConversationType type, String targetId, JSONObject row) {
        MessageContent content = row.has("text") ? TextMessage.obtain(row.optString("text"))
                : ImageMessage.obtain(Uri.parse(row.optString("thumb")), Uri.parse(row.optString("local")));
        return new Message(row.optInt("id"), type, targetId, content, row.optLong("time"));
    }
}
