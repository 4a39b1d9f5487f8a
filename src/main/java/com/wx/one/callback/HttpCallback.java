/*
 * Turns HttpUtil's parsed reply into overridable hooks, with onReply as the single entry point.
 * onReply must run before the default callbackResult, because its success path reads the stored
 * reply. Subclasses override only the hooks they need; onFailure is the only hook with behaviour
 * of its own.
 */
package com.wx.one.callback;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.wx.one.MyApp;
import com.wx.one.bean.BaseBean;

/**
 * The answer to an HttpUtil request, delivered on the main thread. HttpUtil calls callbackResult with
 * the reply's data (a JSONObject, a JSONArray, a String or a number; null when absent), whether it
 * succeeded (Result 1), its message and the HTTP status (0 when the server could not be reached).
 * Unless overridden, callbackResult hands a success to onSuccess(String) with the whole reply and to
 * onSuccess(BaseBean), and a failure to onFailure, which shows the message.
 */
public class HttpCallback {
    protected final Context context;
    private BaseBean reply;

    public HttpCallback() {
        this(null);
    }

    public HttpCallback(Context context) {
        this.context = context;
    }

    /** Called by HttpUtil with the parsed reply. */
    public void onReply(BaseBean reply, int responseCode) {
        // Stored before dispatch because the success branch of callbackResult reads the raw text
        // and the bean from this field, not from its own arguments.
        this.reply = reply;
        callbackResult(reply.getData(), reply.isSuccess(), reply.getMessage(), responseCode);
    }

    public void callbackResult(Object object, boolean result, String msg, int responseCode) {
        if (result) {
            // The String hook runs before the BaseBean hook, so a subclass that overrides both
            // sees the raw text first.
            onSuccess(reply.getJson());
            onSuccess(reply);
        } else {
            onFailure(msg);
        }
    }

    /** The whole reply text, e.g. for JsonParser.getValue(result, "data"). */
    public void onSuccess(String result) {
    }

    protected void onSuccess(BaseBean baseBean) {
    }

    public void onFailure(String error) {
        if (!TextUtils.isEmpty(error)) {
            // With the no-arg constructor the context is null, so the application context is used
            // for the toast.
            Toast.makeText(context != null ? context : MyApp.getContext(), error, Toast.LENGTH_SHORT).show();
        }
    }
}
