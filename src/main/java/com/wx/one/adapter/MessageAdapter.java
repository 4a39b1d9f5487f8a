/*
 * Binds JpushMessage rows into item_message, reusing recycled rows and resetting every view on
 * each bind.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.JpushMessage;

import java.util.ArrayList;

/**
 * The message centre: title, text and date of each message, with a dot while it is unread.
 */
public class MessageAdapter extends CommonBaseAdapter<JpushMessage> {

	public MessageAdapter(Activity context, ArrayList<JpushMessage> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_message, null);
		}
		JpushMessage message = mList.get(position);
		((TextView) getViewById(convertView, R.id.im_tv_title)).setText(message.getStitle());
		((TextView) getViewById(convertView, R.id.im_tv_content)).setText(message.getSdes());
		((TextView) getViewById(convertView, R.id.im_tv_time)).setText(message.getPushdate());
		// Only the exact value "unread" shows the dot; any other value, including null, hides it.
		// Calling equals on the literal keeps a null value from throwing, and GONE frees the dot's
		// space.
		getViewById(convertView, R.id.im_iv_read).setVisibility("unread".equals(message.getIsread()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
