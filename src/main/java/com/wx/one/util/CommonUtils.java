/*
 * Static helpers shared by many screens: toasts, network checks, string and JSON checks, view
 * lookup and inflation, dp and screen sizes, and a list's empty view. Most public methods are
 * aliases that forward to one implementation, so a behaviour change goes in that one method. The
 * toast and screen-size helpers that take no Context use MyApp.getContext(). Toasts are always
 * raised through a handler on the main looper.
 */
package com.wx.one.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.base.Md5;
import com.wx.one.MyApp;
import com.wx.one.R;

import java.util.Collection;

import org.json.JSONObject;

public class CommonUtils {

    /**
     * Bound to the main looper at class load, so posts run on the UI thread whichever thread
     * calls.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Shows a toast from any thread. */
    public static void showT(final String msg) {
        // Even a call from the main thread only queues the toast, so it appears after the current
        // main-thread work returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showT(int resId) {
        showT(MyApp.getContext().getString(resId));
    }

    public static void showToast(String msg) {
        showT(msg);
    }

    public static void showToast(int resId) {
        showT(resId);
    }

    public static void showToastText(String msg) {
        showT(msg);
    }

    public static void showMessage(String msg) {
        showT(msg);
    }

    public static void showMessage(int resId) {
        showT(resId);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Same check against the application context, for callers that have no Context at hand. */
    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(MyApp.getContext());
    }

    public static boolean hasNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    /** Whether photos may be uploaded now: only with a network. */
    public static boolean canUpload() {
        return isNetworkAvailable();
    }

    public static String toMD5(String text) {
        return Md5.md5(text);
    }

    /** How a password goes to the server: its MD5, as the older screens send it too. */
    public static String encodePassword(String password) {
        return toMD5(password);
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** Null, empty or only white space. */
    public static boolean isBlank(String text) {
        // Unlike isEmpty, "  " counts as blank here.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> items) {
        return items != null && !items.isEmpty();
    }

    public static boolean hasPhotos(Collection<String> paths) {
        return isNotEmpty(paths);
    }

    /** The value of key as text; "" when absent or null. */
    public static String getString(JSONObject json, String key) {
        // isNull is true both for an absent key and for JSON null, so both give "". For example,
        // {"a":null} and {} both return "" for "a".
        return json == null || json.isNull(key) ? "" : json.optString(key);
    }

    public static String getJsonString(JSONObject json, String key) {
        return getString(json, key);
    }

    /** A QR code of the text, width x height pixels; null when the text can't be encoded. */
    public static Bitmap createQrCode(String text, int width, int height) {
        return BitmapUtil.createQrCode(text, width, height);
    }

    public static View getView(View root, int id) {
        return root.findViewById(id);
    }

    /** The view with the id under root, as the type the caller takes it as. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        // The cast is unchecked; a wrong type fails with ClassCastException where the caller
        // assigns the result, not here.
        return (T) root.findViewById(id);
    }

    public static View inflate(Context context, int layoutId) {
        // With a null root the view is returned unattached to any parent.
        return View.inflate(context, layoutId, null);
    }

    public static View inflateView(Context context, int layoutId) {
        return inflate(context, layoutId);
    }

    public static View createView(Context context, int layoutId) {
        return inflate(context, layoutId);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
        // 1.5 gives 15.5, which becomes 15. At density 1.75 it gives 18.0, which becomes 18.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dip2px(context, dp);
    }

    /** The screen's width (x) and height (y) in pixels. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** The screen's width (0) or height (1) in pixels. */
    public static int getScreenSize(int which) {
        Point size = getScreenSize(MyApp.getContext());
        // Any value other than 0 gives the height.
        return which == 0 ? size.x : size.y;
    }

    /** The screen's width in pixels less a margin in dp. */
    public static int getScreenWidth(int marginDp) {
        // For example, a 1080 px wide screen with a 16 dp margin at density 3 gives 1080 - 48 =
        // 1032.
        return getScreenSize(0) - dip2px(MyApp.getContext(), marginDp);
    }

    /** Gives the list an empty view for the reason: 0 no network, else no data. */
    public static void setEmptyView(Activity activity, ListView listView, int reason) {
        // Any reason other than 0 shows the no-data text.
        showEmptyText(activity, listView, activity.getString(reason == 0 ? R.string.common_network : R.string.common_no_data));
    }

    public static void showEmptyView(Activity activity, ListView listView, int reason) {
        setEmptyView(activity, listView, reason);
    }

    public static void setupListView(Activity activity, ListView listView, int reason) {
        setEmptyView(activity, listView, reason);
    }

    /** Shows the text in place of the list while the list is empty. */
    public static void showEmptyText(Activity activity, ListView listView, String text) {
        // Reuses an earlier TextView empty view, so repeated calls change its text instead of
        // adding views.
        View current = listView.getEmptyView();
        if (current instanceof TextView) {
            ((TextView) current).setText(text);
            return;
        }
        ViewGroup parent = (ViewGroup) listView.getParent();
        // A list not yet in a layout gets no empty view and the call does nothing.
        if (parent == null) {
            return;
        }
        TextView empty = new TextView(activity);
        empty.setGravity(Gravity.CENTER);
        empty.setText(text);
        // Inserted right after the list with a copy of its width and height, so it takes the
        // list's place. The AdapterView shows it and hides the list while the adapter is empty.
        parent.addView(empty, parent.indexOfChild(listView) + 1, new ViewGroup.LayoutParams(listView.getLayoutParams()));
        listView.setEmptyView(empty);
    }
}
