/*
 * Fetches the growth records of the current baby for one stage in a single HTTP request. The
 * results fill a ListView whose empty view shows the reply's message. Saving a record in
 * AddGrowthRecordActivity triggers a refetch when that screen returns RESULT_OK. Each row shows
 * the description, the date and the number of attached photos.
 */
package com.wx.one.fragment.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.activity.AddGrowthRecordActivity;
import com.wx.one.activity.GrowthStandardActivity;
import com.wx.one.base.BaseOtherFragment;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.FixedValue;
import com.wx.one.bean.GrowthDynamicInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成长记录 (CommonActivity.PAGE_GROWTH_LIST_RECORD): the current baby's growth diary of a stage (extra "stageid";
 * none: the baby's stage now), the latest first. The title's right text writes an entry
 * (AddGrowthRecordActivity), the row above the list opens the stage's growth standard.
 */
public class GrowthListRecordFragment extends BaseOtherFragment {
	private static final int REQUEST_ADD = 1;
	private View view;
	private int stageId;
	private TextView emptyText;
	private final List<GrowthDynamicInfo> records = new ArrayList<GrowthDynamicInfo>();
	private RecordAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_growth_list, container, false);
		return view;
	}

	@Override
	protected void initView() {
		// -1 means no stage was given. It is passed unchanged to the request and to both
		// activities started below.
		stageId = mContext.getIntent().getIntExtra("stageid", -1);
		getView(view, R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		((TextView) getView(view, R.id.title_name)).setText(R.string.growth_list_title);
		TextView write = (TextView) getView(view, R.id.title_right_tv);
		write.setText(R.string.growth_record_text8);
		write.setVisibility(View.VISIBLE);
		write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started for a result so that a saved entry reloads the list through
				// onActivityResult.
				startActivityForResult(new Intent(mContext, AddGrowthRecordActivity.class).putExtra("stageid", stageId), REQUEST_ADD);
			}
		});
		getView(view, R.id.fgl_tv_standard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, GrowthStandardActivity.class).putExtra("stageid", stageId));
			}
		});
		ListView list = (ListView) getView(view, R.id.fgl_lv);
		emptyText = (TextView) getView(view, R.id.fgl_tv_empty);
		// The empty view shows while the list has no rows. Its text comes from the reply message,
		// so an empty successful reply shows the server's explanation.
		list.setEmptyView(emptyText);
		adapter = new RecordAdapter(mContext, records);
		list.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("babyid", AccountUtils.getCurrentBabyId());
		params.put("Phonenum", AccountUtils.getPhoneNum());
		params.put("stageid", stageId);
		// A failure goes to HttpCallback.onFailure, which toasts the message and leaves the
		// current rows as they were.
		HttpUtil.request(ApiUrls.BASE_URL + FixedValue.METHOD_GetBabyRec, params, new HttpCallback(mContext) {
			@Override
			protected void onSuccess(BaseBean baseBean) {
				// The rows are replaced, not appended, so a refetch after adding an entry shows no
				// duplicates.
				records.clear();
				records.addAll(baseBean.getArrayList(GrowthDynamicInfo.class));
				emptyText.setText(baseBean.getMessage());
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled write changes nothing, so only RESULT_OK triggers a refetch.
		if (requestCode == REQUEST_ADD && resultCode == Activity.RESULT_OK) {
			initData();
		}
	}

	private static class RecordAdapter extends CommonBaseAdapter<GrowthDynamicInfo> {
		RecordAdapter(Activity activity, List<GrowthDynamicInfo> list) {
			super(activity, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses the vaccine-dose row layout with no ViewHolder, so each bind looks its
				// views up again.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vaccine_dose, parent, false);
			}
			GrowthDynamicInfo r = mList.get(position);
			int photos = 0;
			// Counts the non-blank entries of the comma-separated image list, e.g. "a.jpg, ,b.jpg"
			// gives 2.
			for (String url : r.getImgs().split(",")) {
				photos += url.trim().isEmpty() ? 0 : 1;
			}
			((TextView) getViewById(convertView, R.id.ivd_tv_name)).setText(r.getDes());
			((TextView) getViewById(convertView, R.id.ivd_tv_info)).setText(r.getRecdate());
			((TextView) getViewById(convertView, R.id.ivd_tv_status)).setText(mContext.getString(R.string.growth_list_photos, photos));
			// Hidden on every bind because records have no consent field, and a reused row must
			// not show one.
			getViewById(convertView, R.id.ivd_tv_consent).setVisibility(View.GONE);
			return convertView;
		}
	}
}
