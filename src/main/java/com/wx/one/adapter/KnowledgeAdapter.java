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

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 知识库文章列表：GetKBList 返回的每篇文章一行（图片、标题、摘要）
 */
public class KnowledgeAdapter extends CommonBaseAdapter<JSONObject> {

	public KnowledgeAdapter(Activity context, ArrayList<JSONObject> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_knowledge_list, null);
			mHolder = new ViewHolder();
			mHolder.iv_header = (ImageView) getViewById(convertView, R.id.iv_header);
			mHolder.tv_name = (TextView) getViewById(convertView, R.id.tv_name);
			mHolder.tv_content = (TextView) getViewById(convertView, R.id.tv_content);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject info = mList.get(position);
		mHolder.tv_name.setText(info.optString("title"));
		mHolder.tv_content.setText(info.optString("summary"));

		// 复用的行先清掉旧图，没有图片地址的文章不显示图片
		String picpath = info.optString("picpath");
		mHolder.iv_header.setImageDrawable(null);
		if (!TextUtils.isEmpty(picpath)) {
			ImageLoader.getInstance().displayImage(picpath, mHolder.iv_header);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_header;
		TextView tv_name, tv_content;
	}
}
