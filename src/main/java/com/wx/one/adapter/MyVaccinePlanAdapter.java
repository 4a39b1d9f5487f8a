/*
 * Shows a vaccination plan as rows: each VaccinePlanInfoEntity gives an age label, a begin-to-end
 * range, an expected date with its weekday, and a nested list of vaccines. Weekday names are
 * loaded once in the constructor and looked up by getWeek. For each row getView clears and
 * rebuilds the nested vaccine views from the entity's map of lists, sets a status icon for each
 * vaccine, and attaches a click handler that opens VaccineInfoActivity with that vaccine's fields
 * as string values.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.activity.VaccineInfoActivity;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.SimpleVaccineInfo;
import com.wx.one.bean.VaccinePlanInfoEntity;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.UIUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 我的種苗計畫
 */

public class MyVaccinePlanAdapter extends CommonBaseAdapter<VaccinePlanInfoEntity> {
	/**
	 * Weekday names from R.array.weeks, indexed in getWeek by Calendar.DAY_OF_WEEK, whose values
	 * run from 1 (Sunday) to 7 (Saturday).
	 */
	String[] week;
	public MyVaccinePlanAdapter(Context context, List<VaccinePlanInfoEntity> list) {
		super(context, list);
		week = mContext.getResources().getStringArray(R.array.weeks);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Only the plan-level views are held; the nested vaccine views are rebuilt on every call
		// because their count differs per plan.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_vaccine_plan, null);
			mViewHolder = new ViewHolder();
			mViewHolder.ivp_tv_age = (TextView)CommonUtils.getView(convertView, R.id.ivp_tv_age);
			mViewHolder.ivp_tv_begin_end_time = (TextView)CommonUtils.getView(convertView, R.id.ivp_tv_begin_end_time);
			mViewHolder.ivp_tv_etdtime = (TextView)CommonUtils.getView(convertView, R.id.ivp_tv_etdtime);
			mViewHolder.ivp_tv_week = (TextView)CommonUtils.getView(convertView, R.id.ivp_tv_week);
			mViewHolder.ivp_ll_vaccine = (LinearLayout)CommonUtils.getView(convertView, R.id.ivp_ll_vaccine);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		//重置ivp_ll_vaccine
		mViewHolder.ivp_ll_vaccine.removeAllViews();
		//从集合里取出一个计划信息
		VaccinePlanInfoEntity vaccinePlanInfoEntity = mList.get(position);
		//数据准备
		String age = vaccinePlanInfoEntity.getAgestr();
		String begindate = vaccinePlanInfoEntity.getBegindate();
		String enddate = vaccinePlanInfoEntity.getEnddate();
		// Each date keeps only the text before its first space, so a "yyyy-MM-dd HH:mm:ss" value
		// shows as its "yyyy-MM-dd" part, and the two are joined by " 至 ".
		String timeStr = begindate.split(" ")[0] + " 至 " + enddate.split(" ")[0];
		// etdTime and weekStr are final because the click listeners below capture them.
		final String etdTime = vaccinePlanInfoEntity.getEtddate();
		final String weekStr = getWeek(etdTime);
		//设值
		mViewHolder.ivp_tv_age.setText(""+age );
		mViewHolder.ivp_tv_begin_end_time.setText(""+timeStr );
		mViewHolder.ivp_tv_etdtime.setText(""+etdTime.split(" ")[0] + " ");
		mViewHolder.ivp_tv_week.setText(weekStr);
		
		//取出属于每个计划疫苗信息集合
		Map<Integer, List<SimpleVaccineInfo>> simpleVaccineInfoMap = vaccinePlanInfoEntity.getSimpleVaccineInfoMap();
		
		//遍历出一个装有疫苗Map集合的 entrySet
		Set<Entry<Integer, List<SimpleVaccineInfo>>> entrySet = simpleVaccineInfoMap.entrySet();
		Iterator<Entry<Integer, List<SimpleVaccineInfo>>> it = entrySet.iterator();
		
		// Vaccine views are appended in the order the map's entry iterator yields, and within each
		// list in list order.
		while (it.hasNext()) {
			Entry<Integer, List<SimpleVaccineInfo>> en = it.next();
			List<SimpleVaccineInfo> mSimpleVaccineInfoList = en.getValue();
			for (int i = 0; i < mSimpleVaccineInfoList.size(); i++) {
				//取出一个简单疫苗信息
				SimpleVaccineInfo simpleVaccineInfo = mSimpleVaccineInfoList.get(i);
				// 获得单个疫苗信息
				final String vacname = simpleVaccineInfo.getVacname();
				final String numstr = simpleVaccineInfo.getNumstr();
				final String electStr = simpleVaccineInfo.getElectStr();
				final String freestr = simpleVaccineInfo.getFreestr();
				final int nstatus = simpleVaccineInfo.getNstatus();
				final int vacid = simpleVaccineInfo.getVacid();
				final int ntype = simpleVaccineInfo.getNtype();
				
				//绑定疫苗VIew
				View vaccineContentView = View.inflate(mContext, R.layout.view_rl_vaccineplan, null);
				TextView tv_vaccinename= (TextView)CommonUtils.getView(vaccineContentView, R.id.tv_vaccinename);
				TextView tv_numstr= (TextView)CommonUtils.getView(vaccineContentView, R.id.tv_numstr);
				TextView tv_electStr= (TextView)CommonUtils.getView(vaccineContentView, R.id.tv_electStr);
				TextView tv_freestr= (TextView)CommonUtils.getView(vaccineContentView, R.id.tv_freestr);
				
				Drawable drawable = null;
				// Status values 0 to 3 each choose an icon; any other value leaves drawable null
				// and the name shows no icon.
				switch (nstatus) {
				case 0:
					drawable = mContext.getResources().getDrawable(R.drawable.jihua_weijiezhong);
					break;
				case 1:
					drawable = mContext.getResources().getDrawable(R.drawable.jihua_yijiezhong);
					break;
				case 2:
					drawable = mContext.getResources().getDrawable(R.drawable.jihua_tidai);
					break;
				case 3:
					drawable = mContext.getResources().getDrawable(R.drawable.jihua_guoqi);
					break;
				default:
					break;
				}
				
				// setCompoundDrawables draws with the drawable's own bounds, which start empty, so
				// without setBounds the icon would have zero size.
				if(drawable != null){
					//设置图片大小
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					//设置图标,位于左侧
					tv_vaccinename.setCompoundDrawables(drawable,null, null, null);
				}
				
				
				
				// An empty field skips setText and keeps the layout's default text.
				if (!TextUtils.isEmpty(vacname)) {
					tv_vaccinename.setText(""+vacname);
				}
				if (!TextUtils.isEmpty(numstr)) {
					tv_numstr.setText("("+numstr+")");
				}
				if (!TextUtils.isEmpty(electStr)) {
					tv_electStr.setText("" + electStr);
				}
				if (!TextUtils.isEmpty(freestr)) {
					tv_freestr.setText(""+freestr );
				}
				mViewHolder.ivp_ll_vaccine.addView(vaccineContentView);
				
				vaccineContentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Int fields become strings by concatenation, so nstatus 2 is passed as
						// "2".
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("vacname", vacname);
						data.put("freestr", freestr);
						data.put("electStr", electStr);
						data.put("etdTime", etdTime);
						data.put("weekStr", weekStr);
						data.put("nstatus", nstatus +"");
						data.put("numstr", numstr +"");
						data.put("vacid", vacid +"");
						data.put("ntype", ntype +"");
						// mContext is cast to Activity, so the adapter must be built with an
						// Activity context or the click throws ClassCastException.
						UIUtils.enterActivity((Activity)mContext, VaccineInfoActivity.class, data, false);
					}
				});
			}
		}


		return convertView;
	}

	/**
	 * 获得日期对应的星期
	 */
	private String getWeek(String etdTime) {
		String weekday = null;
		// Parses the text before the first space as year, month and day split on "-"; empty input
		// or fewer than three parts returns null.
		if (!TextUtils.isEmpty(etdTime)) {
			String time = etdTime.split(" ")[0];
			String[] split = time.split("-");
			if (split.length >= 3) {
				Calendar mCalendar = Calendar.getInstance();
				int year = Integer.parseInt(split[0]);
				// Calendar months are zero-based, so a month part of "03" becomes 2.
				int month = Integer.parseInt(split[1]) - 1;
				int day = Integer.parseInt(split[2]);
				mCalendar.set(year, month, day);
				// week is indexed by DAY_OF_WEEK directly, so index 0 goes unused and the array
				// needs at least eight entries.
				weekday = week[mCalendar.get(Calendar.DAY_OF_WEEK)];
			}
		}
		return weekday;
	}

	class ViewHolder {
		TextView ivp_tv_age;
		TextView ivp_tv_begin_end_time;
		TextView ivp_tv_etdtime;
		TextView ivp_tv_week;


		LinearLayout ivp_ll_vaccine;
	}
}
