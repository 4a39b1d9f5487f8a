/*
 * Shows local photo paths from the caller's own list in a grid, with an add cell and delete marks
 * that the caller turns on or off. Each switch redraws the grid. A delete mark removes the path
 * from that same list, so the caller sees the removal too.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.FixedValue;

import java.util.ArrayList;

/**
 * The picked photos as a grid, each with a delete mark when deleting is on, and after them an "add"
 * cell while adding is on and fewer than FixedValue.PIC_SUM photos are picked.
 */
public class PhotoGridAdapter extends CommonBaseAdapter<String> {
	/**
	 * Both flags start false, so a new grid shows neither the add cell nor any delete marks.
	 */
	private boolean showAddButton;
	private boolean showDeleteButton;

	public PhotoGridAdapter(Activity context, ArrayList<String> list) {
		super(context, list);
	}

	public void setShowAddButton(boolean show) {
		showAddButton = show;
		notifyDataSetChanged();
	}

	public void setShowDeleteButton(boolean show) {
		showDeleteButton = show;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int photos = super.getCount();
		// The add cell is one extra position after the photos. With 3 photos, adding on and a
		// limit above 3, the count is 4 and position 3 is the add cell. Once the photos reach
		// FixedValue.PIC_SUM, the add cell is gone.
		return showAddButton && photos < FixedValue.PIC_SUM ? photos + 1 : photos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_photo_grid, null);
		}
		ImageView photo = (ImageView) getViewById(convertView, R.id.ipg_iv_photo);
		View delete = getViewById(convertView, R.id.ipg_iv_delete);
		if (position >= mList.size()) {
			// A recycled view may still have a photo load pending, and cancelling it keeps that
			// load from covering the add icon.
			ImageLoader.getInstance().cancelDisplayTask(photo);
			photo.setImageResource(R.drawable.photo_add);
			delete.setVisibility(View.GONE);
			return convertView;
		}
		ImageLoader.getInstance().displayImage("file://" + mList.get(position), photo);
		delete.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the one bound with this view. Removing it shrinks the count and may
				// bring the add cell back.
				mList.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
