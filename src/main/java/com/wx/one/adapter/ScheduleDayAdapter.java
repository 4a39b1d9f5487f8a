/*
 * Lists the days held by DataModel as a horizontal row of weekday and short date, highlighting
 * selectedPosition through the item view's selected state. The days are read from the singleton on
 * every count and bind rather than kept here. After DataModel gets new schedules, the caller must
 * call notifyDataSetChanged. Clicks are only reported through the listener, and the caller decides
 * whether to move the selection with setSelectedPosition.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.bean.DataModel;
import com.wx.one.bean.OrderSchedulingInfo;

import java.util.List;

/**
 * The bookable days of a vaccination point in a horizontal row: the days are the booking schedules
 * DataModel holds (the ones the booking screens share); the selected day is highlighted.
 */
public class ScheduleDayAdapter extends RecyclerView.Adapter<ScheduleDayAdapter.DayHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Activity activity;
    /**
     * Starts at 0, so the first day shows as selected until the caller sets another.
     */
    private int selectedPosition;
    private OnItemClickListener listener;

    public ScheduleDayAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private List<OrderSchedulingInfo> days() {
        return DataModel.getInstance().getOrderSchedulingInfos();
    }

    @Override
    public int getItemCount() {
        List<OrderSchedulingInfo> days = days();
        // With no schedules set yet, the row is empty rather than failing.
        return days == null ? 0 : days.size();
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayHolder(activity.getLayoutInflater().inflate(R.layout.item_schedule_day, parent, false));
    }

    @Override
    public void onBindViewHolder(final DayHolder holder, int position) {
        OrderSchedulingInfo day = days().get(position);
        holder.week.setText(day.getWeekday());
        // A date of at least ten characters in the yyyy-MM-dd form is cut to its MM-dd part
        // (characters 5 to 9). Shorter or null dates are shown as they are.
        holder.date.setText(day.getDat() == null || day.getDat().length() < 10 ? day.getDat() : day.getDat().substring(5, 10));
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time rather than taken from the bind, so it
                    // stays right after items move. It can be RecyclerView.NO_POSITION while the
                    // adapter is being updated.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView week;
        final TextView date;

        DayHolder(View view) {
            super(view);
            week = (TextView) view.findViewById(R.id.isd_tv_week);
            date = (TextView) view.findViewById(R.id.isd_tv_date);
        }
    }
}
