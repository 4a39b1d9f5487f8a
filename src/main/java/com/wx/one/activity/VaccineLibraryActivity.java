/*
 * Loads the vaccine directory from the server and shows it as three tabbed lists, one per vaccine
 * class. initViews builds the three ListViews and the pager, which takes its page count and titles
 * from the vaccineclass string array, and loadData then requests the directory. VaccineDirCallback
 * replaces allVaccines, and distributeVaccines sorts it by ntype into the three lists and attaches
 * their adapters. Tapping a vaccine opens its detail screen with the item as an extra, and page
 * changes are stored in pageIndex.
 */
package com.wx.one.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.viewpagerindicator.TabPageIndicator;
import com.wx.one.R;
import com.wx.one.adapter.VaccineListAdapter;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.VaccineLibraryInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 疫苗信息
 */
public class VaccineLibraryActivity extends BaseActivity {

	private View contentView;

	private ListView listViewFirst;
	private ListView listViewSecond;
	private ListView listViewThird;

	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;

	/**
	 * Index i holds page i's list, and the pager adapter reads positions from here, so this order
	 * must match categoryTitles.
	 */
	private ArrayList<ListView> listViews;
	private String[] categoryTitles;

	private Dialog loadingDialog;

	/**
	 * Set to the selected page by VaccinePageChangeListener.
	 */
	int pageIndex = 0;
	private Handler handler = new Handler();
	ArrayList<VaccineLibraryInfo> allVaccines = new ArrayList<VaccineLibraryInfo>();
	private ArrayList<VaccineLibraryInfo> firstClassVaccines = new ArrayList<VaccineLibraryInfo>();
	private ArrayList<VaccineLibraryInfo> secondClassVaccines = new ArrayList<VaccineLibraryInfo>();
	private ArrayList<VaccineLibraryInfo> thirdClassVaccines = new ArrayList<VaccineLibraryInfo>();
	/**
	 * Filled by distributeVaccines with the three class lists, in ntype order 1, 2, 3.
	 */
	ArrayList<ArrayList<VaccineLibraryInfo>> groupedVaccines = new ArrayList<ArrayList<VaccineLibraryInfo>>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = View.inflate(this, R.layout.activity_vaccinelibrary, null);
		setContentView(contentView);
		setSwipeEnabled(false);
		initViews();
		loadData();
	}

	private void loadData() {
		requestVaccineDir();
	}

	private void initViews() {
		initTitle();
		title_name.setText(R.string.yimiaoxinxi_text6);

		initLists();
		tabIndicator = (TabPageIndicator) CommonUtils.findView(contentView, R.id.frag_knowledge_Indicator);
		viewPager = (ViewPager) CommonUtils.findView(contentView, R.id.frag_knowledge_vpinner);
		// The adapter is set first because the indicator builds its tabs from it when setViewPager
		// is called.
		viewPager.setAdapter(new VaccinePagerAdapter());
		tabIndicator.setViewPager(viewPager);
		loadingDialog = DialogUtil.createLoadingDialog(this);
		bindListeners();
	}

	private void initLists() {
		listViews = new ArrayList<ListView>();
		listViewFirst = (ListView) CommonUtils.inflateView(this, R.layout.view_listview);
		listViewSecond = (ListView) CommonUtils.inflateView(this, R.layout.view_listview);
		listViewThird = (ListView) CommonUtils.inflateView(this, R.layout.view_listview);
		listViews.add(listViewFirst);
		listViews.add(listViewSecond);
		listViews.add(listViewThird);
		// getCount returns this array's length but only three lists exist, so the array must not
		// have more than three entries.
		categoryTitles = getResources().getStringArray(R.array.vaccineclass);
	}

	private void bindListeners() {
		// The listener goes on the indicator rather than the pager, because the indicator takes
		// over the pager's page-change callback and forwards it.
		tabIndicator.setOnPageChangeListener(new VaccinePageChangeListener(this));
		for (ListView listView : listViews) {
			listView.setOnItemClickListener(new VaccineItemClickListener(this));
		}
	}

	private void requestVaccineDir() {
		Map<String, Object> params = new HashMap<String, Object>();
		String url = ApiUrls.VACCINE_URL + "GetVacdir";
		HttpUtil.request(url, params, createDirCallback(), loadingDialog);
	}

	private HttpCallback createDirCallback() {
		return new VaccineDirCallback(this);
	}


	/**
	 * Example: ntypes 1, 3, 1, 4 put two vaccines in the first list and one in the third, and
	 * leave the second empty; ntype 4 matches no case and is dropped. The class lists and
	 * groupedVaccines are appended to without being cleared, so this must run only once per
	 * screen.
	 */
	final void distributeVaccines() {
		for (VaccineLibraryInfo vaccine : allVaccines) {
			switch (vaccine.getNtype()) {
				case 1:
					firstClassVaccines.add(vaccine);
					break;
				case 2:
					secondClassVaccines.add(vaccine);
					break;
				case 3:
					thirdClassVaccines.add(vaccine);
					break;
				default:
			}
		}
		groupedVaccines.add(firstClassVaccines);
		groupedVaccines.add(secondClassVaccines);
		groupedVaccines.add(thirdClassVaccines);
		listViewFirst.setAdapter(new VaccineListAdapter(this, firstClassVaccines));
		listViewSecond.setAdapter(new VaccineListAdapter(this, secondClassVaccines));
		listViewThird.setAdapter(new VaccineListAdapter(this, thirdClassVaccines));

		// Once the data is in, the first tab is selected and the indicator is shown.
		tabIndicator.setCurrentItem(0);
		tabIndicator.setVisibility(View.VISIBLE);
	}

	class VaccinePagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same three list views are reused. Each page's view is added when instantiated
			// and removed when destroyed, and returning the view itself lets isViewFromObject
			// match pages by identity.
			container.addView(listViews.get(position));
			return listViews.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categoryTitles[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(listViews.get(position));
		}

		@Override
		public int getCount() {
			return categoryTitles.length;
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view == object;
		}

	}

	/** The whole directory, sorted into the three classes. */
	class VaccineDirCallback extends HttpCallback {
		VaccineDirCallback(VaccineLibraryActivity activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(BaseBean baseBean) {
			// Clearing first makes allVaccines hold only this response's list before it is sorted
			// into classes.
			allVaccines.clear();
			allVaccines.addAll(baseBean.getArrayList(VaccineLibraryInfo.class));
			distributeVaccines();
		}
	}

	/** A vaccine opens its detail page. */
	class VaccineItemClickListener implements AdapterView.OnItemClickListener {
		VaccineItemClickListener(VaccineLibraryActivity activity) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(VaccineLibraryActivity.this, VaccineLibraryDetailActivity.class);
			// parent is the clicked page's ListView, so the item comes from that class's adapter;
			// VaccineLibraryDetailActivity reads it back with getSerializableExtra.
			intent.putExtra("VaccineLibraryInfo", (VaccineLibraryInfo) parent.getItemAtPosition(position));
			startActivity(intent);
		}
	}

	/** Keeps the shown class's page index. */
	class VaccinePageChangeListener implements ViewPager.OnPageChangeListener {
		VaccinePageChangeListener(VaccineLibraryActivity activity) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			pageIndex = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
