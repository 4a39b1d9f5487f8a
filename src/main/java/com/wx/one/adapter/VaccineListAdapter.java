/*
 * Binds library entries to the same row layout as the home vaccine table, filling the name, the
 * free and required labels, and the prevention text.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.VaccineLibraryInfo;

import java.util.ArrayList;

/** Rows of the vaccine library: name, what it prevents, free or paid, required or optional. */
public class VaccineListAdapter extends CommonBaseAdapter<VaccineLibraryInfo> {
    private final Activity activity;

    public VaccineListAdapter(Activity activity, ArrayList<VaccineLibraryInfo> list) {
        super(activity, list);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but without attaching keeps the row's layout parameters.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_frag_vaccinetable_list, parent, false);
        }
        // The dose and age fields of the shared layout have no library value here. They are set to
        // empty text so they stay blank.
        VaccineLibraryInfo v = mList.get(position);
        ((TextView) getViewById(convertView, R.id.frag_item_vaccine_name)).setText(v.getName());
        ((TextView) getViewById(convertView, R.id.frag_item_vaccine_jiliang)).setText("");
        ((TextView) getViewById(convertView, R.id.frag_item_vaccine_free)).setText(v.getFreestr());
        ((TextView) getViewById(convertView, R.id.frag_item_vaccine_must)).setText(v.getElectStr());
        ((TextView) getViewById(convertView, R.id.frag_item_vaccine_content)).setText(v.getPrevent());
        ((TextView) getViewById(convertView, R.id.frag_item_vaccine_bbnum)).setText("");
        return convertView;
    }
}
