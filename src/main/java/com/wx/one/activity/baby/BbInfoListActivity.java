/*
 * Shows the babies stored in the local LitePal table as a list. Tapping a row opens
 * BbInfoSettingActivity to edit that baby, and a long press asks whether to delete it through the
 * server. The list is read from DataSupport first. If the table is empty, DataManager is asked to
 * fetch the list from the server. Any BabyInfo event posted on the EventBus makes the activity
 * reread the table. babyList is the one list shared by the adapter, the long-press listener and
 * the delete callback, so it is always refilled in place. Registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.wx.one.activity.baby;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.adapter.BabyInfoAdapter;
import com.wx.one.activity.mainfragment.SelectAddBabyActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.DataManager;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.LogUtil;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

public class BbInfoListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * onActivityResult handles both request codes the same way: it asks the server for the baby
     * list again.
     */
    private final int requestCodeAdd = 1;
    private final int requestCodeEdit = 2;

    private View rootView;
    private BbInfoListActivity activity;
    private ListView listView;
    private ProgressDialog progressDialog;
    BabyInfoAdapter adapter;
    /**
     * updateAdapter hands this list to the adapter once and afterwards only calls
     * notifyDataSetChanged, so the list is cleared and refilled rather than reassigned.
     */
    List<BabyInfo> babyList;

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
        rootView = View.inflate(this, R.layout.view_common_list, null);
        setContentView(rootView);
        // Registration comes before initData, whose server fetch may lead to a BabyInfo event. An
        // event posted before registration would not reach this activity.
        EventBus.getDefault().register(this);
        activity = this;
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the base teardown keeps events from being delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void initView() {
        initTitle();
        title_name.setText(R.string.bbinfo_text2);
        this.title_right_tv.setVisibility(View.GONE);
        this.title_right_iv.setImageResource(R.drawable.icon_add);
        this.title_right_iv.setVisibility(View.VISIBLE);
        listView = (ListView) getView(rootView, R.id.list);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        // The same dialog is passed to postWithDialog in deleteBaby, so it shows while a delete
        // request runs.
        progressDialog = DialogUtil.createProgressDialog(activity, "");

        CommonUtils.setEmptyView(this, listView, 1);

        bindListeners();
    }


    private void bindListeners() {
        title_back.setOnClickListener(this);
        title_right_iv.setOnClickListener(this);
        // The long-press listener is a static nested class that holds the activity, and it reads
        // babyList through it.
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
    }

    /**
     * The dialog carries both the id and the row position to DeleteConfirmListener. After the
     * reply, DelBabyCallback checks that the row still matches the id.
     */
    public void showDeleteDialog(final int babyId, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.common_toast);
        builder.setMessage(R.string.bbinfo_text41);
        builder.setPositiveButton(R.string.common_yes, new DeleteConfirmListener(this, babyId, position));
        builder.setNegativeButton(R.string.common_no, new DeleteCancelListener(this));
        builder.create().show();
    }


    protected void initData() {
        babyList = new ArrayList<BabyInfo>();
        loadBabyList();
    }

    /**
     * A null or empty local table leaves babyList and the adapter untouched and only starts the
     * server fetch. Rows appear later, when a BabyInfo event rereads the table.
     */
    private void loadBabyList() {
        List<BabyInfo> list = DataSupport.findAll(BabyInfo.class);
        if (CommonUtils.isNotEmpty(list)) {
            babyList.clear();
            babyList.addAll(list);
            updateAdapter();
        } else {
            DataManager.getInstance().getBabyListServer();
        }
    }

    /**
     * EventBus calls this on the main thread for any posted BabyInfo. The event's own value is
     * ignored and the whole table is reread. An empty table keeps the rows already shown.
     */
    public void onEventMainThread(BabyInfo babyInfo) {
        List<BabyInfo> list = DataSupport.findAll(BabyInfo.class);
        if (CommonUtils.isNotEmpty(list)) {
            babyList.clear();
            babyList.addAll(list);
            updateAdapter();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Going back always reports RESULT_OK to the caller.
                activity.setResult(RESULT_OK);
                activity.finish();
                break;
            case R.id.title_right_iv:
                // The add screen is started without a result request, so onActivityResult plays no
                // part in adding.
                startActivity(new Intent(this, SelectAddBabyActivity.class));
                break;
            default:
                break;
        }
    }

    private void startAddBaby() {
        Intent intent = new Intent(activity, BbInfoSettingActivity.class);
        intent.putExtra("babyId", -1);
        startActivityForResult(intent, requestCodeAdd);
    }

    /**
     * The first call creates the adapter and attaches it. Later calls only redraw from babyList.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new BabyInfoAdapter(activity, babyList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug(TAG, "requestCode=" + requestCode + "  resultCode=" + resultCode);
        // The refetch happens for any result code from the add or edit screens, including a
        // cancel. Other request codes only redraw the list.
        if (requestCode == requestCodeAdd || requestCode == requestCodeEdit) {
            DataManager.getInstance().getBabyListServer();
        } else {
            updateAdapter();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position is used directly as an index into babyList, the list the adapter shows.
        BabyInfo info = babyList.get(position);
        Intent intent = new Intent(activity, BbInfoSettingActivity.class);
        intent.putExtra("babyInfo", info);
        // The baby's id is stored in the account before the edit screen opens.
        AccountUtils.saveBabyId(info.getBabyid());
        startActivityForResult(intent, requestCodeEdit);
    }

    final void deleteBaby(int babyId, int position) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("babyid", babyId);
        params.put("phonenum", AccountUtils.getPhoneNum());
        // The request sends babyid and the account's phone number. The progress dialog is shown
        // while it runs.
        HttpUtil.postWithDialog(ApiUrls.USER_API + "DelBaby", params, createDeleteCallback(babyId, position), progressDialog);
    }

    private HttpCallback createDeleteCallback(int babyId, int position) {
        return new DelBabyCallback(this, babyId, position);
    }

    /** A long press on a row asks whether to delete that baby. */
    static class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private final BbInfoListActivity activity;

        ItemLongClickListener(BbInfoListActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            activity.showDeleteDialog(activity.babyList.get(position).getBabyid(), position);
            return true;
        }
    }

    static class DeleteConfirmListener implements DialogInterface.OnClickListener {
        private final BbInfoListActivity activity;
        private final int babyId;
        private final int position;

        DeleteConfirmListener(BbInfoListActivity activity, int babyId, int position) {
            this.activity = activity;
            this.babyId = babyId;
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.deleteBaby(babyId, position);
        }
    }

    static class DeleteCancelListener implements DialogInterface.OnClickListener {
        DeleteCancelListener(BbInfoListActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * A deleted baby leaves the list and the local table; when it was the current baby, the
     * account's babies are read again so that another one becomes current.
     */
    static class DelBabyCallback extends HttpCallback {
        private final BbInfoListActivity activity;
        private final int babyId;
        private final int position;

        DelBabyCallback(BbInfoListActivity activity, int babyId, int position) {
            super(activity);
            this.activity = activity;
            this.babyId = babyId;
            this.position = position;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (!result) {
                onFailure(msg);
                return;
            }
            CommonUtils.showToast(msg);
            // babyList may have been refilled by an event while the request ran. The row is
            // removed only if position is still in range and still holds this id. For example,
            // with list [7, 9], deleting 9 at position 1 after the list was reloaded to [9]
            // removes nothing from memory.
            if (position < activity.babyList.size() && activity.babyList.get(position).getBabyid() == babyId) {
                activity.babyList.remove(position);
            }
            // The local row is deleted by babyid whether or not the in-memory row was found.
            DataSupport.deleteAll(BabyInfo.class, "babyid = ?", String.valueOf(babyId));
            activity.updateAdapter();
            // When the deleted baby was the current one, the current id is reset to 0 before the
            // list is fetched again.
            if (AccountUtils.getCurrentBabyId() == babyId) {
                AccountUtils.setCurrentBabyId(0);
                DataManager.getInstance().getBabyListServer();
            }
        }
    }
}
