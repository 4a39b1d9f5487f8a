/*
 * Shows the knowledge base as an outer ViewPager holding a single ClassPager. ClassPager hosts a
 * tabbed inner ViewPager with one ListPager per article category. Categories and article pages
 * both come from DataCenter through IDataChange callbacks. A ListPager loads its first page only
 * when its tab is first shown, and loads further pages on pull-up. A search result opens
 * SoSimResultActivity for the category on screen.
 */
package com.wx.one.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.viewpagerindicator.TabPageIndicator;
import com.wx.one.R;
import com.wx.one.activity.ArticleActivity;
import com.wx.one.activity.SearchActivity;
import com.wx.one.adapter.KnowledgeAdapter;
import com.wx.one.base.BaseFragment;
import com.wx.one.data.DataCenter;
import com.wx.one.data.IDataChange;
import com.wx.one.fragment.pager.KnowledgeBasePager;
import com.wx.one.fragment.pager.SoSimResultActivity;
import com.wx.one.util.Logger;
import com.wx.one.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 知识库：一页知识库（分类页签 + 每个分类一页文章列表），点击文章进入文章页，搜索进入搜索结果页
 */
public class KnowledgeTabFragment extends BaseFragment implements View.OnClickListener {

	/** 搜索关键字 */
	public static final int REQ_CODE_SEARCH = 1;
	/** 每页文章数，与请求的 count 一致 */
	private static final int PAGE_SIZE = 10;

	private View view;
	private ClassPager classPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_knowledge, null);
		return view;
	}

	@Override
	protected void initView() {
		getView(view, R.id.frag_knowledge_search).setOnClickListener(this);
		// Created here, before initData runs, because initData forwards to this pager.
		classPager = new ClassPager(mContext);
		final List<KnowledgeBasePager> pagers = new ArrayList<KnowledgeBasePager>();
		pagers.add(classPager);
		ViewPager vp = (ViewPager) getView(view, R.id.frag_knowledge_vp);
		// One page and no titles, so null is passed and the outer pager shows no tab strip.
		vp.setAdapter(new PagersAdapter(pagers, null));
	}

	@Override
	protected void initData() {
		// Only the categories load here; each category's articles load when its tab is first
		// selected.
		classPager.initData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.frag_knowledge_search) {
			Intent intent = new Intent(mContext, SearchActivity.class);
			intent.putExtra("catalog", "knowledge");
			startActivityForResult(intent, REQ_CODE_SEARCH);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CODE_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
			Intent intent = new Intent(mContext, SoSimResultActivity.class);
			// The tab on screen picks the category to search within.
			intent.putExtra("knwclassid", classPager.currentClassId());
			intent.putExtra("keyToSearch", data.getStringExtra("keyToSearch"));
			startActivity(intent);
		}
	}

	/** 页面列表的 Adapter，titles 为 null 时没有标题 */
	private static class PagersAdapter extends PagerAdapter {
		private final List<? extends KnowledgeBasePager> pagers;
		private final List<String> titles;

		PagersAdapter(List<? extends KnowledgeBasePager> pagers, List<String> titles) {
			this.pagers = pagers;
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return pagers.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles == null ? null : titles.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object for each page is its root view, because instantiateItem returns that
			// view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = pagers.get(position).getRootView();
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 分类页：上方为分类页签，下方每个分类一页文章列表。分类来自 DataCenter（GetListClass），
	 * 每页在第一次显示时加载。
	 */
	private static class ClassPager extends KnowledgeBasePager implements IDataChange {
		// initView 在父类构造中运行，这些字段不能有初始值
		private TabPageIndicator indicator;
		private ViewPager vpInner;
		private ArrayList<ListPager> listPagers;

		ClassPager(Context context) {
			super(context);
		}

		@Override
		public View initView() {
			View root = View.inflate(mContext, R.layout.view_knowledge_pager, null);
			indicator = (TabPageIndicator) root.findViewById(R.id.frag_knowledge_Indicator);
			vpInner = (ViewPager) root.findViewById(R.id.frag_knowledge_vpinner);
			return root;
		}

		@Override
		public void initData() {
			// The categories come back in listChange, which may be called again later with a new
			// list.
			DataCenter.getInstance().getJobjList("rt=GetListClass", this);
		}

		/** 分类列表到达（先缓存、后服务器）：重建各分类页 */
		@Override
		public void listChange(ArrayList<JSONObject> list) {
			// Keeps the tab on screen across repeated deliveries. The first time there is no
			// adapter yet, so it starts from tab 0.
			int current = vpInner.getAdapter() == null ? 0 : vpInner.getCurrentItem();
			// Every delivery builds new ListPagers, so articles already loaded are dropped and
			// reloaded on demand.
			listPagers = new ArrayList<ListPager>();
			ArrayList<String> titles = new ArrayList<String>();
			for (JSONObject c : list) {
				listPagers.add(new ListPager(mContext, c.optInt("id")));
				titles.add(c.optString("name"));
			}
			vpInner.setAdapter(new PagersAdapter(listPagers, titles));
			indicator.setViewPager(vpInner);
			indicator.notifyDataSetChanged();
			// Selecting a tab loads its first page; loadFirst ignores any later selection of the
			// same pager.
			indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					listPagers.get(position).loadFirst();
				}
			});
			if (!listPagers.isEmpty()) {
				// Clamped when fewer categories arrive this time, e.g. tab 5 with a list now 3
				// long becomes tab 2.
				current = Math.min(current, listPagers.size() - 1);
				indicator.setCurrentItem(current);
				// The tab shown is loaded directly here, not through a selection event.
				listPagers.get(current).loadFirst();
			}
		}

		/** 当前显示的分类 id，还没有分类时为 0（全部） */
		int currentClassId() {
			if (listPagers == null || listPagers.isEmpty()) {
				return 0;
			}
			// Relies on vpInner's current item being a valid index into listPagers, which holds
			// because the installed adapter was built from this same list.
			return listPagers.get(vpInner.getCurrentItem()).classid;
		}
	}

	/**
	 * 一个分类的文章列表（GetKBList，每页 10 篇），上拉加载下一页，下拉刷新
	 */
	private static class ListPager extends KnowledgeBasePager implements
			XListView.IXListViewListener, AdapterView.OnItemClickListener {
		// initView 在父类构造中运行，这些字段不能有初始值
		private XListView xListView;
		private ArrayList<JSONObject> articles;
		private KnowledgeAdapter adapter;
		private final int classid;
		/**
		 * Set by loadFirst so a tab loads its first page only once; a pull-to-refresh still
		 * reloads page 0 through onRefresh.
		 */
		private boolean loaded;

		ListPager(Context context, int classid) {
			super(context);
			// Assigned only after super returns, so initView, which runs inside super, cannot use
			// classid.
			this.classid = classid;
		}

		@Override
		public View initView() {
			xListView = (XListView) View.inflate(mContext, R.layout.view_knowinner_listview, null);
			// Created here and not in a field initializer: that initializer would run after
			// initView and replace this list.
			articles = new ArrayList<JSONObject>();
			// The cast needs mContext to be an Activity, because the adapter takes one.
			adapter = new KnowledgeAdapter((Activity) mContext, articles);
			xListView.setAdapter(adapter);
			xListView.setPullRefreshEnable(true);
			xListView.setPullLoadEnable(false);
			xListView.setXListViewListener(this);
			xListView.setOnItemClickListener(this);
			return xListView;
		}

		/** 第一次显示时加载第一页 */
		void loadFirst() {
			if (!loaded) {
				loaded = true;
				initData();
			}
		}

		@Override
		public void initData() {
			load(0);
		}

		private void load(final int index) {
			Logger.i("KnowledgeTabFragment", "GetKBList classid=" + classid + " index=" + index);
			// The callback captures index, so each reply is placed as the page it was asked for,
			// even if replies arrive out of order.
			DataCenter.getInstance().getJobjList("rt=GetKBList&classid=" + classid + "&index=" + index,
					new IDataChange() {
						@Override
						public void listChange(ArrayList<JSONObject> list) {
							showPage(index, list);
						}
					});
		}

		/** 第 0 页替换整个列表；之后的页追加，同一篇文章（缓存后又到的服务器数据）只保留一份 */
		private void showPage(int index, ArrayList<JSONObject> list) {
			if (index == 0) {
				articles.clear();
			}
			for (JSONObject art : list) {
				// Matching is by the id string, e.g. a page that lists id 42 again replaces the
				// earlier entry in place and adds no second row.
				int at = indexOf(art.optString("id"));
				if (at >= 0) {
					articles.set(at, art);
				} else {
					articles.add(art);
				}
			}
			adapter.notifyDataSetChanged();
			// Both spinners are stopped, whichever kind of load this was.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			// 满一页才可能还有下一页
			xListView.setPullLoadEnable(list.size() >= PAGE_SIZE);
		}

		private int indexOf(String id) {
			for (int i = 0; i < articles.size(); i++) {
				if (articles.get(i).optString("id").equals(id)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public void onRefresh() {
			load(0);
		}

		@Override
		public void onLoadMore() {
			// The next page index comes from the articles shown, rounded up: 20 articles give (20
			// + 9) / 10 = 2, the third page, and 0 articles give page 0.
			load((articles.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header views are subtracted so the position indexes articles; out-of-range taps are
			// ignored.
			int at = position - xListView.getHeaderViewsCount();
			if (at < 0 || at >= articles.size()) {
				return;
			}
			Intent intent = new Intent(mContext, ArticleActivity.class);
			intent.putExtra("catalog", "knowledge");
			intent.putExtra("articleID", articles.get(at).optString("id"));
			// Started from the pager's context, not from the fragment, so no result comes back
			// here.
			mContext.startActivity(intent);
		}
	}
}
