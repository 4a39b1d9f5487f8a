package com.wx.one.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.BabyInfo;
import com.wx.one.util.DateUtil2;

import java.util.List;

/**
 * Babies as rows: picture, name, sex and birthday, vaccination point.
 */
public class BabyInfoAdapter extends CommonBaseAdapter<BabyInfo> {

	public BabyInfoAdapter(Context context, List<BabyInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : View.inflate(mContext, R.layout.item_baby_info, null);
		BabyInfo baby = mList.get(position);
		((TextView) getViewById(row, R.id.item_baby_name)).setText(baby.getName());
		((TextView) getViewById(row, R.id.item_baby_detail)).setText(
				(TextUtils.isEmpty(baby.getSex()) ? "" : baby.getSex() + "  ") + DateUtil2.formatDate(baby.getBirthday()));
		((TextView) getViewById(row, R.id.item_baby_hospital)).setText(baby.getHospitalname());
		ImageView pic = (ImageView) getViewById(row, R.id.item_baby_pic);
		pic.setImageResource(R.drawable.babyxinxi_touxiang);
		if (!TextUtils.isEmpty(baby.getPicpath())) {
			ImageLoader.getInstance().displayImage(baby.getPicpath(), pic);
		}
		return row;
	}
}
