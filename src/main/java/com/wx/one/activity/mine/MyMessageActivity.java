/*
 * Shows the signed-in user's messages in a pull-to-refresh list, fetched from the server ten at a
 * time. A tap opens the message's detail, and a long press deletes it after a confirmation. Every
 * list request goes through requestMessages, and its MessageCallback either replaces or extends
 * the shared messages list, depending on loadingMore, before updateAdapter redraws. Deletion runs
 * from the long press to the dialog, the confirm listener, deleteMessage and then DeleteCallback,
 * which removes the same index from messages. initViews must run before initData, because requests
 * read userInfo and need the list view and loading dialog that initViews sets up.
 */
package com.wx.one.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.wx.one.R;
import com.wx.one.adapter.MessageAdapter;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.JpushMessage;
import com.wx.one.bean.UserInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.UserInfoManager;
import com.wx.one.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息中心
 */
public class MyMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Backing list shared by the adapter and both callbacks; initData creates it before the first
     * request.
     */
    ArrayList<JpushMessage> messages;
    private MessageAdapter adapter;
    XListView listView;
    /**
     * Next page index to send; requestMessages posts the current value and then increments it, so
     * it always points one past the last page asked for.
     */
    private int pageIndex = 0;
    private final int pageSize = 10;
    private Dialog loadingDialog;
    private Handler handler = new Handler();
    /**
     * Set by requestMessages and read by MessageCallback to choose between clearing the list and
     * appending to it.
     */
    boolean loadingMore = false;// 列表是否处于加载中

    private View rootView;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.view_common_xlist, null);
        setContentView(rootView);
        initViews();
        initData();
    }

    private void initViews() {
        initTitle();
        title_name.setText(R.string.mine_text19);
        // Read once here; requestMessages copies its sex and region names into every list request.
        userInfo = UserInfoManager.getUserInfo();

        listView = (XListView) CommonUtils.findView(rootView, R.id.xlist);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setFooterDividersEnabled(false);
        listView.setDivider(null);
        CommonUtils.setupListView(this, listView, 1);
        loadingDialog = DialogUtil.createLoadingDialog(this);
    }

    private void initData() {
        messages = new ArrayList<>();
        // Shows the loading dialog, then asks for page 0; the same dialog is also handed to the
        // request.
        startLoading();
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
    }

    private void startLoading() {
        loadingDialog.show();
        requestMessages();
    }

    /**
     * The first response builds the adapter over messages and attaches it; later responses have
     * already changed messages in place, so notifying is enough.
     */
    final void updateAdapter() {
        if (adapter == null) {
            adapter = new MessageAdapter(MyMessageActivity.this, messages);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the request below send index 0 and leave pageIndex at 1, so
        // loadingMore is false and the first page replaces the list.
        pageIndex = 0;
        requestMessages();
        // The pull indicators are stopped two seconds after the pull by a posted runnable, not by
        // the response.
        handler.postDelayed(new RefreshRunnable(this), 2000);
    }

    @Override
    public void onLoadMore() {
        // No reset here: after the first page, for example, pageIndex is 1, so this asks for index
        // 1, pageIndex becomes 2 and the result is appended.
        requestMessages();
        handler.postDelayed(new LoadMoreRunnable(this), 2000);
    }

    final void stopListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * position is already an index into messages, with the header offset removed by the caller; it
     * is carried into the confirm listener unchanged.
     */
    public void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_toast);
        builder.setMessage(R.string.mine_text26);
        builder.setPositiveButton(R.string.common_yes, new DeleteConfirmListener(this, position));
        builder.setNegativeButton(R.string.common_no, new DeleteCancelListener(this));
        builder.create().show();
    }

    /**
     * Sends the message's mid and alias; the local list only changes once DeleteCallback gets a
     * successful answer.
     */
    final void deleteMessage(int position) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("mid", messages.get(position).getMid());
        map.put("alias", messages.get(position).getAlias());
        HttpUtil.postWithDialog(ApiUrls.USER_MESSAGE_URL + "DelUserMessage", map, createDeleteCallback(position), loadingDialog);

    }

    private HttpCallback createDeleteCallback(int position) {
        return new DeleteCallback(this, position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions start after the list's header row, so position 1 is messages index 0.
        JpushMessage message = messages.get(position - 1);
        view.findViewById(R.id.im_iv_read).setVisibility(View.GONE);
        // 设置为已读
        Intent intent = new Intent(MyMessageActivity.this, MessageDetailActivity.class);
        // Passes the whole message to the detail screen as an extra, so this call only compiles
        // because JpushMessage is Serializable or Parcelable.
        intent.putExtra("JpushMessage", message);
        startActivity(intent);
    }

    private void requestMessages() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The server user id is the account id with a "WXYH_" prefix, the same form
        // QrcodeUserActivity encodes in its QR code.
        map.put("uid", "WXYH_" + AccountUtils.getUserId());
        map.put("sex", userInfo.getSex());
        map.put("province", userInfo.getProvincename());
        map.put("city", userInfo.getCityname());
        map.put("district", userInfo.getDistrictname());
        // Post-increment: the map gets the old value, 0 on the first call, while pageIndex moves
        // to 1.
        map.put("index", pageIndex++);
        map.put("count", pageSize);
        String url = ApiUrls.MESSAGE_CENTER_URL + "MessageCentor";
        // Read after the increment, so only a page after the first adds to the list.
        loadingMore = pageIndex > 1;
        HttpUtil.postWithDialog(url, map, createMessageCallback(), loadingDialog);
    }

    private HttpCallback createMessageCallback() {
        return new MessageCallback(this);
    }

    /** The messages: a first page replaces the list, a later page adds to it. */
    static class MessageCallback extends HttpCallback {
        private final MyMessageActivity activity;

        MessageCallback(MyMessageActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(BaseBean bean) {
            // A false flag means page 0 was requested, so old rows, including any from before a
            // refresh, are dropped first.
            if (!activity.loadingMore) {
                activity.messages.clear();
            }
            activity.messages.addAll(bean.getArrayList(JpushMessage.class));
            activity.updateAdapter();
        }
    }

    /** The message at position was deleted: it leaves the list. */
    static class DeleteCallback extends HttpCallback {
        private final MyMessageActivity activity;
        private final int position;

        DeleteCallback(MyMessageActivity activity, int position) {
            super(activity);
            this.activity = activity;
            this.position = position;
        }

        @Override
        protected void onSuccess(BaseBean bean) {
            // position is the index chosen at the long press; the row is removed locally and the
            // adapter notified.
            activity.messages.remove(position);
            activity.updateAdapter();
            CommonUtils.showToast(bean.getMessage());
        }
    }

    /** A long press asks whether to delete the message (list positions count the header row). */
    static class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private final MyMessageActivity activity;

        ItemLongClickListener(MyMessageActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so no ordinary click follows.
            activity.showDeleteDialog(position - 1);
            return true;
        }
    }

    static class DeleteConfirmListener implements DialogInterface.OnClickListener {
        private final MyMessageActivity activity;
        private final int position;

        DeleteConfirmListener(MyMessageActivity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before the delete request starts; that request is given the
            // loading dialog instead.
            dialog.dismiss();
            activity.deleteMessage(position);
        }
    }

    static class DeleteCancelListener implements DialogInterface.OnClickListener {
        DeleteCancelListener(MyMessageActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel only closes the dialog; the activity argument is not kept.
            dialog.dismiss();
        }
    }

    static class RefreshRunnable implements Runnable {
        private final MyMessageActivity activity;

        RefreshRunnable(MyMessageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Stops both indicators, since either kind of pull may be running.
            activity.stopListLoading();
        }
    }

    static class LoadMoreRunnable implements Runnable {
        private final MyMessageActivity activity;

        LoadMoreRunnable(MyMessageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Ends both the refresh and the load-more animations, like RefreshRunnable.
            activity.stopListLoading();
        }
    }
}
