package com.wx.one.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker that opens on the given day ("yyyy-MM-dd", today when empty) and writes the picked
 * day into a TextView as "yyyy-MM-dd".
 */
public class DatePickerHelper {
    private final Activity activity;
    private final Calendar day;

    public DatePickerHelper(Activity activity, String date) {
        this.activity = activity;
        this.day = DateUtil2.toCalendar(date);
    }

    public void show(final TextView target) {
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                target.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void showDatePicker(TextView target) {
        show(target);
    }
}
