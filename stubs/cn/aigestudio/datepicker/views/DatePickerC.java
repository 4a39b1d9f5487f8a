// Stand-in for AigeStudio DatePicker's cn.aigestudio.datepicker.views.DatePickerC (the library is not
// served): a month of days with the previous / next month arrows (tags "dp_prev", "dp_next"); the days
// DPCManager holds get the decor's background, and a tap on a day (in SINGLE mode) tells the listener
// that day as "yyyy-MM-dd". Each day cell carries its day as its tag.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.cons.DPMode;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerC extends LinearLayout {
    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private final TextView title;
    private final GridLayout days;
    private int year, month;
    private DPMode mode = DPMode.SINGLE;
    private DPDecor decor;
    private OnDatePickedListener listener;
    private String picked;

    public DatePickerC(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout head = new LinearLayout(context);
        TextView prev = cell(context, "<");
        TextView next = cell(context, ">");
        prev.setTag("dp_prev");
        next.setTag("dp_next");
        title = cell(context, "");
        head.addView(prev, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        head.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        head.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(head);
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
            }
        });
        days = new GridLayout(context);
        days.setColumnCount(7);
        addView(days);
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    /** Shows the month (1 to 12) of the year. */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        title.setText(String.format(Locale.CHINA, "%d年%d月", year, month));
        days.removeAllViews();
        for (String w : new String[] {"日", "一", "二", "三", "四", "五", "六"}) days.addView(cell(getContext(), w));
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        for (int k = 1; k < c.get(Calendar.DAY_OF_WEEK); k++) days.addView(cell(getContext(), ""));
        int count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= count; d++) days.addView(new DayView(getContext(), String.format(Locale.US, "%04d-%02d-%02d", year, month, d), d));
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setDPDecor(DPDecor decor) {
        this.decor = decor;
        days.invalidate();
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    private static TextView cell(Context context, String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setMinWidth(96);
        t.setPadding(0, 16, 0, 16);
        return t;
    }

    private final class DayView extends TextView {
        private final String day;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect rect = new Rect();

        DayView(Context context, String day, int number) {
            super(context);
            this.day = day;
            setTag(day);
            setText(String.valueOf(number));
            setGravity(Gravity.CENTER);
            setMinWidth(96);
            setPadding(0, 16, 0, 16);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored in MULTIPLE and NONE modes; the library's MULTIPLE mode
                    // lets several days be picked.
                    if (mode != DPMode.SINGLE) return;
                    picked = DayView.this.day;
                    days.invalidate();
                    for (int k = 0; k < days.getChildCount(); k++) days.getChildAt(k).invalidate();
                    if (listener != null) listener.onDatePicked(picked);
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            rect.set(0, 0, getWidth(), getHeight());
            if (day.equals(picked)) {
                paint.setColor(Color.LTGRAY);
                canvas.drawRect(rect, paint);
            }
            if (decor != null && DPCManager.getInstance().isDecorBG(day)) decor.drawDecorBG(canvas, rect, paint, day);
            super.onDraw(canvas);
        }
    }
}
