/*
 * Binds Consultant rows showing the queue number, what the call is about, its time, and the name
 * and title of the consultant who calls back.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.Consultant;

import java.util.ArrayList;

/**
 * The current consultant call: its queue number, state and time, and the consultant who calls back.
 */
public class ConsultantAdapter extends CommonBaseAdapter<Consultant> {

    public ConsultantAdapter(Activity activity, ArrayList<Consultant> consultants) {
        super(activity, consultants);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; every field is set again below, so nothing
        // from the previous consultant stays.
        View view = convertView != null ? convertView : View.inflate(mContext, R.layout.item_consultant, null);
        // getNo is formatted into the consultant_no string resource, so the wording around the
        // number lives in resources.
        Consultant c = mList.get(position);
        ((TextView) getViewById(view, R.id.ic_tv_no)).setText(mContext.getString(R.string.consultant_no, c.getNo()));
        ((TextView) getViewById(view, R.id.ic_tv_content)).setText(c.getContent());
        ((TextView) getViewById(view, R.id.ic_tv_time)).setText(c.getTime());
        ((TextView) getViewById(view, R.id.ic_tv_doctor)).setText(c.getName() + " " + c.getTitle());
        return view;
    }
}
