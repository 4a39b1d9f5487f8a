/*
 * Makes indeterminate ProgressDialogs, with or without a message, that a touch outside won't
 * close. It also sizes a GridView so it can sit inside a scrolling page. The dialogs are only
 * created here; showing and dismissing them is left to the caller.
 */
package com.wx.one.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Waiting dialogs for the newer screens (HttpUtil shows and dismisses them around a request), and
 * small dialog and layout helpers.
 */
public class DialogUtil {

    /** A spinner that the user can't tap away. */
    public static ProgressDialog createLoadingDialog(Context context) {
        return createProgressDialog(context, null);
    }

    public static ProgressDialog createLoadingDialog(Context context, String message) {
        return createProgressDialog(context, message);
    }

    public static ProgressDialog createProgressDialog(Context context) {
        return createProgressDialog(context, null);
    }

    /** A spinner with the message (none when empty) that the user can't tap away. */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        // Only outside touches are blocked; the back key can still cancel it, as the dialog stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        return dialog;
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    /** Makes a grid inside a scrolling page as tall as all its rows, so that it does not scroll itself. */
    public static void adjustGridViewHeight(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            // An empty grid keeps its current height.
            return;
        }
        int columns = Math.max(1, gridView.getNumColumns());
        // Rounds up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
        int rows = (adapter.getCount() + columns - 1) / columns;
        // Every row is assumed to be as tall as the first item.
        View item = adapter.getView(0, null, gridView);
        // UNSPECIFIED lets the item report its natural height.
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The grid must already have layout params, as it does once it sits in a layout.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // For 3 rows of 100 px with 10 px spacing: 300 + 20, plus top and bottom padding.
        params.height = rows * item.getMeasuredHeight() + (rows - 1) * gridView.getVerticalSpacing()
                + gridView.getPaddingTop() + gridView.getPaddingBottom();
        gridView.setLayoutParams(params);
    }
}
