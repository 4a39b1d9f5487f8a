/*
 * Fills each row of a list of family baby records, each a JSONObject, with name, alias, location,
 * doctor, a VIP period string and a round photo. getView inflates item_bbinfo only when no
 * recycled row is offered and keeps the looked-up views in a ViewHolder stored as the row's tag.
 * Both the new and the recycled path hand the holder and the record to initFields, so all
 * per-record text and the photo are set in one place.
 */
package com.wx.one.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.base.FileUtil;
import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.util.BitmapUtils;
import com.wx.one.util.SPCfgs;
import com.wx.one.util.SafeSubStr;

import java.util.List;

import org.json.JSONObject;

/**
 * 家人寶寶
 */
public class BBinfoAdapter extends CommonBaseAdapter<JSONObject> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		View rowView = convertView;
		JSONObject info = mList.get(position);
		// A null convertView means there is no row to reuse; otherwise the holder saved in its tag
		// spares the view lookups.
		if (rowView == null) {
			rowView = View.inflate(mContext, R.layout.item_bbinfo, null);

			mHolder = new ViewHolder();
			rowView.setTag(mHolder);

			mHolder.bbinfo_header = (ImageView) getViewById(rowView,
					R.id.bbinfo_header);
			mHolder.bbinfo_name = (TextView) getViewById(rowView,
					R.id.bbinfo_name);
			mHolder.bbinfo_nickname = (TextView) getViewById(rowView,
					R.id.bbinfo_nickname);
			mHolder.bbinfo_vipupdate = (TextView) getViewById(rowView,
					R.id.bbinfo_vipupdate);
			mHolder.bbinfo_location = (TextView) getViewById(rowView,
					R.id.bbinfo_location);
			mHolder.bbinfo_mydoctor = (TextView) getViewById(rowView,
					R.id.bbinfo_mydoctor);
			mHolder.bbinfo_arrow = (ImageView) getViewById(rowView,
					R.id.bbinfo_arrow);
			mHolder.bbinfo_del = (ImageView) getViewById(rowView,
					R.id.bbinfo_del);

			mHolder.bbinfo_vipexpiretips = (TextView) getViewById(rowView,
					R.id.bbinfo_vipexpiretips);
			mHolder.bbinfo_vipexpiredate = (TextView) getViewById(rowView,
					R.id.bbinfo_vipexpiredate);

			// Runs after the tag is set and all holder fields are filled, since initFields writes
			// to those views.
			initFields(mHolder,info);

		} else {
			mHolder = (ViewHolder) rowView.getTag();
			initFields(mHolder,info);
		}

		return rowView;
	}

	
	private void initFields(ViewHolder mHolder,JSONObject info){
		
		mHolder.bbinfo_name.setText(info.optString("name"));
		mHolder.bbinfo_nickname.setText(info.optString("alias"));
		// optString gives an empty string for a missing key, so province "A", no city, district
		// "C" and hospital "D" show as "A--C-D".
		mHolder.bbinfo_location.setText(info.optString("provincename") + "-"
				+ info.optString("cityname") + "-"
				+ info.optString("districtname") + "-"
				+ info.optString("hospitalname"));
		
		mHolder.bbinfo_mydoctor.setText(info.optString("doctorname"));

		String from_to	=	SafeSubStr.getFromTo(info);
		
		mHolder.bbinfo_vipexpiredate.setText(from_to);
		
		// optInt gives 0 when "id" is absent, so the photo lookup then uses id 0.
		int babyid = info.optInt("id");
		String fp = SPCfgs.getBabyPhoto(babyid);
		// The saved photo file for this baby id, else the placeholder, since a reused row may still
		// show another baby's photo.
		if (FileUtil.exists(fp)) {
			BitmapUtils.showRoundImage(mHolder.bbinfo_header, fp);
		} else {
			mHolder.bbinfo_header.setImageResource(R.drawable.home_img);
		}

	}
	
	class ViewHolder {
		ImageView bbinfo_header, bbinfo_arrow, bbinfo_del;
		TextView bbinfo_name, bbinfo_nickname, bbinfo_vipexpiretips,
				bbinfo_vipupdate, bbinfo_vipexpiredate, bbinfo_location,
				bbinfo_mydoctor;
	}

	public BBinfoAdapter(Context context, List<JSONObject> list) {
		super(context, list);
	}
}
