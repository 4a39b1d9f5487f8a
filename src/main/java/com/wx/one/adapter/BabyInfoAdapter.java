/*
 * Binds BabyInfo rows for a list of the account's babies, loading each picture through Universal
 * Image Loader with a default baby picture as placeholder. setMode switches between plain listing
 * and picking, and redraws so the tick follows the mode.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.BabyInfo;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.DateUtil2;

import java.util.List;

/**
 * Rows of the account's babies: picture, name, birthday and vaccination point. In mode 1 (picking
 * the current baby) the current one is ticked.
 */
public class BabyInfoAdapter extends CommonBaseAdapter<BabyInfo> {
    private final Activity activity;
    private final DisplayImageOptions options;
    /**
     * Starts at 0, so rows show no tick until setMode(1) is called.
     */
    private int mode;

    public BabyInfoAdapter(Activity activity, List<BabyInfo> list) {
        super(activity, list);
        this.activity = activity;
        // The default picture shows while loading, for a missing address and on failure; images
        // are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_baby)
                .showImageForEmptyUri(R.drawable.ic_default_baby).showImageOnFail(R.drawable.ic_default_baby)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /** 0 lists the babies, 1 picks one (the current baby ticked). */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_baby_info, parent, false);
        }
        BabyInfo baby = mList.get(position);
        ((TextView) getViewById(convertView, R.id.iba_tv_name)).setText(baby.getName());
        // A missing point name becomes an empty string, so the text never reads "null" after the
        // birthday.
        String place = baby.getHospitalname() == null ? "" : baby.getHospitalname();
        ((TextView) getViewById(convertView, R.id.iba_tv_info)).setText(DateUtil2.formatDate(baby.getBirthday()) + "  " + place);
        ImageLoader.getInstance().displayImage(baby.getPicpath(), (ImageView) getViewById(convertView, R.id.iba_iv_header), options);
        // Compared on every bind, so changing the current baby needs a notifyDataSetChanged to
        // move the tick.
        boolean ticked = mode == 1 && baby.getBabyid() == AccountUtils.getCurrentBabyId();
        getViewById(convertView, R.id.iba_iv_check).setVisibility(ticked ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
