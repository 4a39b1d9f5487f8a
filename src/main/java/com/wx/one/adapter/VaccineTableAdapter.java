/*
 * Binds upcoming vaccinations to rows of the shared vaccine layout. Each row's views are kept in a
 * ViewHolder stored as the row's tag, so a reused row skips the id lookups. Each row shows name,
 * dose, the free and required labels, expected date and age.
 */
package com.wx.one.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.VaccineEntity;
import com.wx.one.util.SafeSubStr;

import java.util.List;

/**
 * 首页疫苗接种表：最近要接种的疫苗
 */
public class VaccineTableAdapter extends CommonBaseAdapter<VaccineEntity.VaccineInfo> {

	public VaccineTableAdapter(Context context, List<VaccineEntity.VaccineInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row is inflated once and its views are looked up once. A reused row gets them back
		// from its tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_frag_vaccinetable_list, null);
			mHolder = new ViewHolder();
			mHolder.tv_name = (TextView) getViewById(convertView, R.id.frag_item_vaccine_name);
			mHolder.tv_jiliang = (TextView) getViewById(convertView, R.id.frag_item_vaccine_jiliang);
			mHolder.tv_free = (TextView) getViewById(convertView, R.id.frag_item_vaccine_free);
			mHolder.tv_must = (TextView) getViewById(convertView, R.id.frag_item_vaccine_must);
			mHolder.tv_content = (TextView) getViewById(convertView, R.id.frag_item_vaccine_content);
			mHolder.tv_bbnum = (TextView) getViewById(convertView, R.id.frag_item_vaccine_bbnum);
			mHolder.iv_arrow = (ImageView) getViewById(convertView, R.id.frag_item_vaccine_arrow);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Every text field is set on every bind, so no text from a reused row's earlier item is
		// left showing.
		VaccineEntity.VaccineInfo info = mList.get(position);
		// The dose follows in parentheses when numstr has text, for example (第1剂). It is empty
		// text when numstr is null or empty.
		mHolder.tv_name.setText(info.getVacname());
		// 剂次，如“第1剂”
		mHolder.tv_jiliang.setText(TextUtils.isEmpty(info.getNumstr()) ? "" : "(" + info.getNumstr() + ")");
		// 免费/收费，一类/二类的说明文字
		mHolder.tv_free.setText(info.getFreestr());
		// The expected date goes through SafeSubStr.dateToYMD before it is shown.
		mHolder.tv_must.setText(info.getElectStr());
		// 预计接种日期
		mHolder.tv_content.setText(SafeSubStr.dateToYMD(info.getEtddate()));
		// 接种月龄
		mHolder.tv_bbnum.setText(info.getAgestr());
		return convertView;
	}

	/**
	 * Holds the row's views so getView finds them without findViewById after the first inflate.
	 */
	class ViewHolder {
		TextView tv_name, tv_jiliang, tv_free, tv_must, tv_content, tv_bbnum;
		ImageView iv_arrow;
	}
}
