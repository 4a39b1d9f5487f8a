/*
 * Wraps the platform DatePickerDialog for one text view; the dialog's starting day comes from
 * DateUtil2.toCalendar, so both "yyyy-MM-dd" and longer "yyyy-MM-dd HH:mm:ss" texts open on their
 * day.
 */
package com.wx.one.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker dialog that opens on a "yyyy-MM-dd" date (today when it has none) and writes the
 * picked date as "yyyy-MM-dd" into a text view, then tells the listener.
 */
public class DatePickerHelper {

    /** Told the picked date after it was written into the text view. */
    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private final Activity activity;
    private final OnDatePickedListener listener;
    /**
     * Read only when show is called; a null or unparsable text opens on today.
     */
    private final String date;
    public DatePickerHelper(Activity activity, String date) {
        // With no listener the picked date is only written into the view.
        this(activity, null, date);
    }

    public DatePickerHelper(Activity activity, OnDatePickedListener listener, String date) {
        this.activity = activity;
        this.listener = listener;
        this.date = date;
    }

    public void show(final TextView target) {
        Calendar c = DateUtil2.toCalendar(date);
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The dialog's month is 0-based, so month 0 with day 5 becomes "-01-05". Locale.US
                // keeps the digits ASCII whatever the device language.
                String picked = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                target.setText(picked);
                if (listener != null) {
                    listener.onDatePicked(picked);
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void showDatePicker(TextView target) {
        show(target);
    }
}
