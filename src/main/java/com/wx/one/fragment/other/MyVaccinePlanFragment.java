/*
 * Builds the vaccine plan screen from the plan list cached on the device and groups the vaccines
 * by age stage for the list view. initData reads and parses the cache into mVaccineList, then
 * showListView turns that flat list into mVaccinePlanInfoList. Each VaccinePlanInfoEntity there
 * holds one agelistid key mapped to every vaccine with that id, and takes its age and date fields
 * from the first vaccine seen for that id. initOne seeds the grouping with element 0 and the loop
 * merges the rest. The result is handed to MyVaccinePlanAdapter, and the back button closes the
 * host activity.
 */
package com.wx.one.fragment.other;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.adapter.MyVaccinePlanAdapter;
import com.wx.one.base.BaseOtherFragment;
import com.wx.one.bean.SimpleVaccineInfo;
import com.wx.one.bean.VaccineEntity;
import com.wx.one.bean.VaccineEntity.VaccineInfo;
import com.wx.one.bean.VaccinePlanInfoEntity;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.GsonUtils;
import com.wx.one.util.Logger;
import com.wx.one.util.SPVacPlanList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 疫苗计划Fragment
 * 
 */
public class MyVaccinePlanFragment extends BaseOtherFragment implements
		OnClickListener {
	/** 界面View */
	private View view;
	/** 返回按钮 */
	private ImageView title_back;
	/** 标题头控件定义 */
	private TextView title_name;
	/** 疫苗计划表Adapter */
	private MyVaccinePlanAdapter myVaccinePlanAdapter;
	/** 疫苗计划表Listview控件 */
	private ListView mListView;
	/** 疫苗List，从缓存文件获得 */
	private ArrayList<VaccineInfo> mVaccineList;
	/** 传给Adapter前的疫苗计划动作对象List */
	private ArrayList<VaccinePlanInfoEntity> mVaccinePlanInfoList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.viewf_vaccine_plan, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initView() {
		// initView must run before initData, because showListView calls setAdapter on this
		// ListView.
		mListView = (ListView) getView(view, R.id.vfv_lv);
		// 初始化标题栏
		initTitle();
		setListener();
	}

	private void setListener() {
		title_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// A fresh list on every load, so nothing is carried over from an earlier call.
		mVaccineList = new ArrayList<VaccineInfo>();
		Logger.d(TAG, "Load from cache.");
		try {
			// An empty or missing cache leaves the list unset, and no message is shown.
			String jsonString = SPVacPlanList.loadCacheFile(mContext);
			if (!TextUtils.isEmpty(jsonString)) {
				VaccineEntity mVaccineEntity = GsonUtils.json2bean(jsonString,
						VaccineEntity.class);
				List<VaccineInfo> serverList = mVaccineEntity.getData();
				// A null or empty data list leaves mVaccineList empty; showListView is still
				// called and initOne then shows the empty-plan toast.
				if (serverList != null && serverList.size() > 0) {
					mVaccineList.clear();
					mVaccineList.addAll(serverList);
				}
				// 显示ListView
				showListView();
			}
		} catch (Exception e) {
			// Any failure while reading, parsing or grouping is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Groups mVaccineList by agelistid, keeping the order in which each id first appears. For
	 * example, with [A(id 1), B(id 2), C(id 1)], initOne gives {1:[A]}, B adds a new entity
	 * {2:[B]}, and C joins the first entity, giving {1:[A,C]}.
	 */
	private void showListView() {
		// 清空原来的内容
		mVaccinePlanInfoList = new ArrayList<VaccinePlanInfoEntity>();
		// 默认
		initOne();
		// Starts at 1 because initOne has already placed element 0. When the list is empty,
		// initOne adds nothing and this loop does not run.
		for (int i = 1; i < mVaccineList.size(); i++) {
			VaccineInfo vaccineInfo = mVaccineList.get(i);
			// Vaccines are matched on this id alone, and each plan entity's map holds exactly one
			// such key.
			int agelistid = vaccineInfo.getAgelistid();
			// 遍历现有的计划表
			for (int j = 0; j < mVaccinePlanInfoList.size(); j++) {
				HashMap<Integer, List<SimpleVaccineInfo>> simpleVaccineInfoMap = mVaccinePlanInfoList
						.get(j).getSimpleVaccineInfoMap();
				// The first entity whose map already has this id receives the vaccine.
				if (simpleVaccineInfoMap.containsKey(agelistid)) {
					// 发现有同日期的
					SimpleVaccineInfo simpleVaccineInfo = new SimpleVaccineInfo(
							vaccineInfo.getNtype(), vaccineInfo.getVacid(),
							vaccineInfo.getVacname(), vaccineInfo.getNumstr(),
							vaccineInfo.getElectStr(),
							vaccineInfo.getFreestr(), vaccineInfo.getNstatus());
					// 取得原先的list
					List<SimpleVaccineInfo> list = simpleVaccineInfoMap
							.get(agelistid);
					// 放入该元素
					list.add(simpleVaccineInfo);
					// 放入中间map
					simpleVaccineInfoMap.put(agelistid, list);
					// 修改计划表array
					mVaccinePlanInfoList.get(j).setSimpleVaccineInfoMap(
							simpleVaccineInfoMap);
					// 跳出，不需要再增加后续代码
					break;
				} else if (j == mVaccinePlanInfoList.size() - 1) {
					// 遍历到最后一个仍然没有找到，即可增加
					HashMap<Integer, List<SimpleVaccineInfo>> mSimpleVaccineInfoMap = new HashMap<Integer, List<SimpleVaccineInfo>>();
					// This is reached only after every existing entity has been checked without a
					// match, so this vaccine opens a new age group.
					SimpleVaccineInfo simpleVaccineInfo = new SimpleVaccineInfo(
							vaccineInfo.getNtype(), vaccineInfo.getVacid(),
							vaccineInfo.getVacname(), vaccineInfo.getNumstr(),
							vaccineInfo.getElectStr(),
							vaccineInfo.getFreestr(), vaccineInfo.getNstatus());
					ArrayList<SimpleVaccineInfo> arrayList = new ArrayList<SimpleVaccineInfo>();
					arrayList.add(simpleVaccineInfo);
					mSimpleVaccineInfoMap.put(agelistid, arrayList);
					VaccinePlanInfoEntity vpn = new VaccinePlanInfoEntity();

					// Only this first vaccine of the group sets the entity's age and date text.
					// Empty values are skipped, so those fields keep the entity's defaults.
					String agestr = vaccineInfo.getAgestr();
					String etddate = vaccineInfo.getEtddate();
					String begindate = vaccineInfo.getBegindate();
					String enddate = vaccineInfo.getEnddate();

					if (!TextUtils.isEmpty(agestr)) {
						vpn.setAgestr(agestr);
					}
					if (!TextUtils.isEmpty(etddate)) {
						vpn.setEtddate(etddate);
					}
					if (!TextUtils.isEmpty(enddate)) {
						vpn.setEnddate(enddate);
					}
					if (!TextUtils.isEmpty(begindate)) {
						vpn.setBegindate(begindate);
					}
					vpn.setSimpleVaccineInfoMap(mSimpleVaccineInfoMap);
					// The list grows here, which is why the break below is needed.
					mVaccinePlanInfoList.add(vpn);
					// Without this break, the next pass would land on the entity just added, find
					// the id, and add the same vaccine a second time.
					break;
				}
			}
		}

		// The adapter is created once and attached to mListView; on later calls the existing
		// adapter is only notified.
		if (myVaccinePlanAdapter == null) {
			myVaccinePlanAdapter = new MyVaccinePlanAdapter(mContext,
					mVaccinePlanInfoList);
			mListView.setAdapter(myVaccinePlanAdapter);
		} else {
			// Refreshes the adapter that was built on the first call.
			myVaccinePlanAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Seeds mVaccinePlanInfoList with a single entity built from element 0. It must run after
	 * mVaccinePlanInfoList is created, because it clears that list and adds to it.
	 */
	private void initOne() {
		// When the list is empty it returns before touching mVaccinePlanInfoList, so the plan list
		// stays empty and the adapter shows no rows.
		if (mVaccineList == null || mVaccineList.isEmpty()) {
			CommonUtils.showT("疫苗计划表为空");
			return;
		}
		VaccineInfo vaccineInfo = mVaccineList.get(0);
		SimpleVaccineInfo simpleVaccineInfo = new SimpleVaccineInfo(
				vaccineInfo.getNtype(), vaccineInfo.getVacid(),
				vaccineInfo.getVacname(), vaccineInfo.getNumstr(),
				vaccineInfo.getElectStr(), vaccineInfo.getFreestr(),
				vaccineInfo.getNstatus());
		ArrayList<SimpleVaccineInfo> arrayList = new ArrayList<SimpleVaccineInfo>();
		arrayList.add(simpleVaccineInfo);
		HashMap<Integer, List<SimpleVaccineInfo>> simpleVaccineInfoMap = new HashMap<Integer, List<SimpleVaccineInfo>>();
		// The map built here starts with the first vaccine's agelistid as its only key.
		simpleVaccineInfoMap.put(vaccineInfo.getAgelistid(), arrayList);
		VaccinePlanInfoEntity vpn = new VaccinePlanInfoEntity();

		String agestr = vaccineInfo.getAgestr();
		String etddate = vaccineInfo.getEtddate();
		String begindate = vaccineInfo.getBegindate();
		String enddate = vaccineInfo.getEnddate();

		if (!TextUtils.isEmpty(agestr)) {
			vpn.setAgestr(agestr);
		}
		if (!TextUtils.isEmpty(etddate)) {
			vpn.setEtddate(etddate);
		}
		if (!TextUtils.isEmpty(enddate)) {
			vpn.setEnddate(enddate);
		}
		if (!TextUtils.isEmpty(begindate)) {
			vpn.setBegindate(begindate);
		}
		vpn.setSimpleVaccineInfoMap(simpleVaccineInfoMap);
		// Clearing first ensures the seeded entity is always at index 0.
		mVaccinePlanInfoList.clear();
		mVaccinePlanInfoList.add(vpn);
	}

	/**
	 * 标题头初始化
	 */
	private void initTitle() {
		// Reads from the inflated view, so it depends on onCreateView having run.
		title_back = (ImageView) getView(view, R.id.title_back);
		title_name = (TextView) getView(view, R.id.title_name);
		title_name.setText(R.string.myvaccine_plan_text100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Leaving closes the whole host activity with the reverse slide animation.
			mContext.finish();
			mContext.overridePendingTransition(R.anim.tran_pre_in,
					R.anim.tran_pre_out);
			break;
		}
	}

}
