/*
 * Lists the articles the user has collected, in pages of 10 fetched from GetMyCollectList by phone
 * number. It supports pull-to-refresh, load-more and a swipe menu for deleting. pageIndex is
 * post-incremented on each request, and loadingMore tells ListCallback whether to replace the list
 * or append to it. Tapping a row opens the article and remembers the row's index. An EventBus
 * KnowledgeItemInfo event matching that row removes it. Deleting posts DelMyCollect and removes
 * the row when the server confirms. The list view is created in code and added to a container from
 * the layout.
 */
package com.wx.one.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.activity.other.ArticleActivity;
import com.wx.one.adapter.CollectionAdapter;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.KnowledgeItemInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.widget.swipemenulistview.SwipeMenu;
import com.wx.one.widget.swipemenulistview.SwipeMenuCreator;
import com.wx.one.widget.swipemenulistview.SwipeMenuItem;
import com.wx.one.widget.swipemenulistview.SwipeMenuListView;
import com.wx.one.widget.xlistview.XListView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心-> 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.XListViewListener {
    private View rootView;
    private LinearLayout container;
    SwipeMenuListView listView;
    private CollectionAdapter adapter;
    ArrayList<KnowledgeItemInfo> items;
    /**
     * The index sent with the next request. loadList increments it after reading it, and onRefresh
     * resets it to 0.
     */
    private int pageIndex = 0;
    private final int pageSize = 10;
    /**
     * True while the latest request asked for a page after the first. ListCallback checks it to
     * decide between append and replace.
     */
    boolean loadingMore = false;
    private ProgressDialog progressDialog;
    /**
     * The row last opened from onItemClick. onEventMainThread compares incoming events against
     * this row only.
     */
    private int selectedIndex;
    /**
     * Created on the main thread, so the delayed stop tasks run there too.
     */
    private Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_mycollection, null);
        setContentView(rootView);
        // Registered before any event can arrive and unregistered in onDestroy, so events reach
        // this screen while it sits behind the article screen.
        EventBus.getDefault().register(this);
        setSwipeEnabled(false);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(KnowledgeItemInfo collectItem) {
        // Only the row opened last can be removed this way, and only when its ids match the
        // event's item. Events for other articles leave the list unchanged.
        if (items.get(selectedIndex).getIds() == collectItem.getIds()){
            items.remove(selectedIndex);
            refreshAdapter();
        }
    }

    private void initViews() {
        container = (LinearLayout) getView(rootView, R.id.am_ll_viewgroup);
        listView = new SwipeMenuListView(this);
        container.addView(listView);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setXListViewListener(this);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(this);
        progressDialog = DialogUtil.createProgressDialog(this, "");
        initTitle();
        title_name.setText(R.string.mine_text11);
    }

    private void initData() {
        // Created before the first request, so ListCallback always has a list to fill.
        items = new ArrayList<>();
        loadList();
        CollectMenuCreator creator = new CollectMenuCreator(this);
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new CollectMenuItemClickListener(this));
    }

    final void refreshAdapter() {
        // The adapter is created on the first result and bound to items itself. After that,
        // changes made to items only need a notify.
        if (adapter == null) {
            adapter = new CollectionAdapter(this, items);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes loadList send index 0 and set loadingMore to false, so the reply
        // replaces the list instead of appending to it.
        pageIndex = 0;
        loadList();
        // The refresh and load-more indicators are also stopped after 2000 ms whether or not the
        // reply has come. ListCallback stops them again when it does arrive.
        handler.postDelayed(new RefreshDelayTask(this), 2000);
    }

    @Override
    public void onLoadMore() {
        loadList();
        handler.postDelayed(new LoadMoreDelayTask(this), 2000);
    }

    private void stopLoading(boolean success) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (success) {
            listView.setRefreshTime("");
        }
    }

    private int dpToPx(int dp) {
        // Converts density-independent pixels using the screen density. For example, 90 dp at
        // density 2.0 becomes 180 px, and the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions count one leading item before the data, so position 1 maps to items index
        // 0.
        position = position - 1;
        selectedIndex = position;
        KnowledgeItemInfo item = items.get(position);
        Intent intent = new Intent(this, ArticleActivity.class);
        intent.putExtra("iscollect", 1);
        // The id is passed as a String, and iscollect 1 tells ArticleActivity it was opened from
        // the collection.
        intent.putExtra("articleID", "" + item.getIds());
        startActivity(intent);
    }

    private void loadList() {
        Map<String, Object> params = new HashMap<>();
        // Trace: the first call sends index 0 and leaves pageIndex at 1, so loadingMore is false.
        // The next call sends 1, leaves pageIndex at 2 and sets loadingMore to true.
        params.put("index", pageIndex++);
        params.put("count", pageSize);
        params.put("phonenum", AccountUtils.getPhoneNum());
        String url = ApiUrls.COLLECT_SERVICE_URL + "GetMyCollectList";
        loadingMore = pageIndex > 1;
        HttpUtil.request(url, params, createListCallback(), progressDialog);
    }

    private HttpCallback createListCallback() {
        return new ListCallback(this);
    }

    /**
     * The position comes straight from the swipe menu, and DeleteCallback later removes the row at
     * that same position.
     */
    final void deleteCollect(int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("phonenum", AccountUtils.getPhoneNum());
        params.put("listid", items.get(position).getIds());
        HttpUtil.request(ApiUrls.COLLECT_SERVICE_URL + "DelMyCollect", params, createDeleteCallback(position), progressDialog);
    }

    private HttpCallback createDeleteCallback(int position) {
        return new DeleteCallback(this, position);
    }

    /** A page of the collection: the first page replaces the list, later pages add to it. */
    static class ListCallback extends HttpCallback {
        private final MyCollectionActivity activity;

        ListCallback(MyCollectionActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(BaseBean bean) {
            // The flag is read when the reply arrives, so it reflects the most recent loadList
            // call.
            if (!activity.loadingMore) {
                activity.items.clear();
            }
            activity.items.addAll(bean.getArrayList(KnowledgeItemInfo.class));
            activity.refreshAdapter();
            // true marks a successful load. The delayed tasks pass false to stop the indicators
            // only.
            activity.stopLoading(true);
        }
    }

    /** The article at position was uncollected: it leaves the list. */
    static class DeleteCallback extends HttpCallback {
        private final MyCollectionActivity activity;
        private final int position;

        DeleteCallback(MyCollectionActivity activity, int position) {
            super(activity);
            this.activity = activity;
            this.position = position;
        }

        @Override
        protected void onSuccess(BaseBean bean) {
            // Removes by the position captured when the request was sent.
            activity.items.remove(position);
            activity.refreshAdapter();
            CommonUtils.showToast(bean.getMessage());
        }
    }

    /** Each row's swipe menu: one red "delete" button. */
    static class CollectMenuCreator implements SwipeMenuCreator {
        private final MyCollectionActivity activity;

        CollectMenuCreator(MyCollectionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem delete = new SwipeMenuItem(activity);
            delete.setBackgroundColor(Color.rgb(0xF9, 0x3F, 0x25));
            // The button is 90 dp wide, converted with the activity's display metrics.
            delete.setWidth(activity.dpToPx(90));
            delete.setTitle(R.string.common_delete);
            delete.setTitleColor(Color.WHITE);
            menu.addMenuItem(delete);
        }
    }

    /** The delete button uncollects the row's article. */
    static class CollectMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
        private final MyCollectionActivity activity;

        CollectMenuItemClickListener(MyCollectionActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            activity.deleteCollect(position);
            return false;
        }
    }

    static class RefreshDelayTask implements Runnable {
        private final MyCollectionActivity activity;

        RefreshDelayTask(MyCollectionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Stops both indicators 2000 ms after a refresh without passing the success flag.
            activity.stopLoading(false);
        }
    }

    static class LoadMoreDelayTask implements Runnable {
        private final MyCollectionActivity activity;

        LoadMoreDelayTask(MyCollectionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Same as the refresh task, but posted after load-more.
            activity.stopLoading(false);
        }
    }
}
