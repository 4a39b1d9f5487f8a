/*
 * Fills a grid with a day's slots, each shown as one text of period and time range, and marks the
 * slot at selectedPosition through the text's selected state. setData swaps in another day's slot
 * list, and setSelectedPosition moves the mark. Both redraw the grid.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.OrderSchedulingInfo.SchedulingToday;

import java.util.List;

/** The free slots of a day in a grid ("上午 08:30~09:30"); the selected slot is highlighted. */
public class ScheduleTimeAdapter extends CommonBaseAdapter<SchedulingToday> {
    private final Activity activity;
    /**
     * Starts at 0, so the first slot shows as selected until set. setData does not reset it.
     */
    private int selectedPosition;

    public ScheduleTimeAdapter(Activity activity, List<SchedulingToday> list) {
        super(activity, list);
        this.activity = activity;
    }

    public void setData(List<SchedulingToday> list) {
        // The given list is used as it is, not copied. A null list shows no slots, because the
        // base count treats it as empty.
        mList = list;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but without attaching keeps the cell's layout parameters.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_schedule_time, parent, false);
        }
        SchedulingToday slot = mList.get(position);
        TextView text = (TextView) getViewById(convertView, R.id.ist_tv_time);
        text.setText(slot.getpMaM() + " " + slot.getBeginTime() + "~" + slot.getEndTime());
        text.setSelected(position == selectedPosition);
        return convertView;
    }
}
