/*
 * Binds OnlineReply rows: the name, the time, and a text and a picture that each appear only when
 * present.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.OnlineReply;
import com.wx.one.util.DateUtil2;

import java.util.ArrayList;
import java.util.Date;

/**
 * The replies of a consultation: who, when, the text and the picture.
 */
public class OnlineReplyAdapter extends CommonBaseAdapter<OnlineReply> {

    public OnlineReplyAdapter(Activity activity, ArrayList<OnlineReply> replies) {
        super(activity, replies);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(mContext, R.layout.item_online_reply, null);
        // getTime is taken as milliseconds for java.util.Date and shown with the pattern MM-dd
        // HH:mm, without the year.
        OnlineReply r = mList.get(position);
        ((TextView) getViewById(view, R.id.ior_tv_name)).setText(r.getName());
        ((TextView) getViewById(view, R.id.ior_tv_time)).setText(DateUtil2.format(new Date(r.getTime()), "MM-dd HH:mm"));
        TextView content = (TextView) getViewById(view, R.id.ior_tv_content);
        content.setText(r.getContent());
        // Hiding an empty text keeps a picture-only reply from leaving a blank gap.
        content.setVisibility(TextUtils.isEmpty(r.getContent()) ? View.GONE : View.VISIBLE);
        ImageView picture = (ImageView) getViewById(view, R.id.ior_iv_picture);
        // Visibility is set on every bind, so a recycled row that showed a picture hides it for a
        // reply without one; the image is loaded only when there is an address.
        picture.setVisibility(TextUtils.isEmpty(r.getPicture()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(r.getPicture())) ImageLoader.getInstance().displayImage(r.getPicture(), picture);
        return view;
    }
}
