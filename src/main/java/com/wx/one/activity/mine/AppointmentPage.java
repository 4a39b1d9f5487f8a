/*
 * Builds one page of the user's appointments as a plain view, not a fragment. The owner places
 * getContentView in its layout and calls loadData, which posts the phone number to the pending or
 * finished list method and refills the adapter's list. While the view is attached, a
 * FixedValue.BR_ACTION_SERVICELIST broadcast reloads it.
 */
package com.wx.one.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.activity.appointment.AppointmentServiceDetailActivity;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.FixedValue;
import com.wx.one.bean.ServiceInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的预约的一页：待服务（currentService）或已完成（historyService）的预约门诊单；点开看预约详情，
 * 详情页关闭时（广播 com.wx.one.serviceinfo）重新加载。
 */
public class AppointmentPage {
    private final Context context;
    /**
     * True picks METHOD_GetServerOnList, false picks METHOD_GetServerOffList.
     */
    private final boolean pending;
    private final View contentView;
    private final TextView emptyText;
    /**
     * The adapter's own list, refilled in place on each answer.
     */
    private final ArrayList<ServiceInfo> services = new ArrayList<>();
    private final ServiceAdapter adapter;
    /**
     * Any matching broadcast simply reloads the whole list.
     */
    private final BroadcastReceiver changed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            loadData();
        }
    };

    public AppointmentPage(Context context, boolean pending) {
        this.context = context;
        this.pending = pending;
        contentView = View.inflate(context, R.layout.page_appointment, null);
        emptyText = (TextView) contentView.findViewById(R.id.pa_tv_empty);
        ListView listView = (ListView) contentView.findViewById(R.id.pa_listview);
        adapter = new ServiceAdapter(context, services);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header rows are added to this list, so the click position indexes services
                // directly.
                ServiceInfo s = services.get(position);
                Intent intent = new Intent(AppointmentPage.this.context, AppointmentServiceDetailActivity.class);
                intent.putExtra(FixedValue.IN_ServiceInfo, s);
                AppointmentPage.this.context.startActivity(intent);
            }
        });
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Registered on attach and unregistered on detach, so the two calls pair up and a
                // detached page doesn't reload.
                AppointmentPage.this.context.registerReceiver(changed, new IntentFilter(FixedValue.BR_ACTION_SERVICELIST));
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                AppointmentPage.this.context.unregisterReceiver(changed);
            }
        });
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The constructor doesn't call this; each load is started by the owner or by the broadcast.
     */
    public void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        // The key is sent as "Phonenum", capitalised, unlike the "phonenum" of the vaccine pages.
        params.put("Phonenum", AccountUtils.getPhoneNum());
        // The same fixed value is sent for both lists.
        params.put("serviceid", 4);
        String method = pending ? FixedValue.METHOD_GetServerOnList : FixedValue.METHOD_GetServerOffList;
        HttpUtil.post(ApiUrls.SERVICE_API + method, params, new HttpCallback(context) {
            @Override
            protected void onSuccess(BaseBean baseBean) {
                services.clear();
                services.addAll(baseBean.getArrayList(ServiceInfo.class));
                adapter.notifyDataSetChanged();
                // Hidden while there are rows; before the first answer it keeps the visibility the
                // layout gives it.
                emptyText.setVisibility(services.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private static class ServiceAdapter extends CommonBaseAdapter<ServiceInfo> {
        ServiceAdapter(Context context, List<ServiceInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : View.inflate(mContext, R.layout.item_appointment, null);
            // The name line is the doctor name, a dash, then the service name.
            ServiceInfo s = mList.get(position);
            ((TextView) getViewById(view, R.id.ia_tv_name)).setText(s.getDocname() + "-" + s.getServicename());
            // Only the part of yydate before its first space is kept, followed by yytime: "A B"
            // with yytime "T" gives "A T". A null or empty yydate gives nothing.
            String day = s.getYydate() == null || s.getYydate().isEmpty() ? "" : s.getYydate().split(" ")[0] + " " + s.getYytime();
            ((TextView) getViewById(view, R.id.ia_tv_time)).setText(s.getBabyname() + " " + day);
            ((TextView) getViewById(view, R.id.ia_tv_status)).setText(status(s));
            return view;
        }

        private String status(ServiceInfo s) {
            // Payment state is checked first; only other values fall through to the service state.
            switch (s.getPaystatus()) {
                case 0:
                    // For paystatus 0 this gives service_text42 when the price is above zero, and
                    // service_text32 otherwise.
                    return s.getPrice() > 0 ? mContext.getString(R.string.service_text42) : mContext.getString(R.string.service_text32);
                case 10:
                    return mContext.getString(R.string.appointment_status_refunded);
                case -1:
                    return mContext.getString(R.string.appointment_status_refunding);
            }
            String[] names = mContext.getResources().getStringArray(R.array.service_status);
            // The service state indexes service_status; a negative or too-large value gives an
            // empty text.
            return s.getServerstatus() >= 0 && s.getServerstatus() < names.length ? names[s.getServerstatus()] : "";
        }
    }
}
