/*
 * Shows articles in item_knowledge_list rows from a list that may hold JSONObjects or
 * KnowledgeItemInfo beans. Each item is turned into a JSONObject, beans through toJson, and the
 * title, summary and picpath are read from it, so both kinds draw the same way.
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
import com.wx.one.bean.KnowledgeItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 知识库文章列表：GetKBList 返回的每篇文章（JSONObject）或推送新闻（KnowledgeItemInfo）一行（图片、标题、摘要）
 */
public class KnowledgeAdapter extends CommonBaseAdapter<Object> {

	@SuppressWarnings("unchecked")
	public KnowledgeAdapter(Activity context, ArrayList<?> list) {
		// The list is only cast to List<Object>, so its elements are not checked here. Any element
		// that is neither kind fails with ClassCastException when its row is bound.
		super(context, (List<Object>) list);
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
			// The holder is stored in the tag, so later binds skip the id lookups.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		Object item = mList.get(position);
		JSONObject info = item instanceof KnowledgeItemInfo ? ((KnowledgeItemInfo) item).toJson() : (JSONObject) item;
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

	/**
	 * Caches the three views of one row.
	 */
	class ViewHolder {
		ImageView iv_header;
		TextView tv_name, tv_content;
	}
}
