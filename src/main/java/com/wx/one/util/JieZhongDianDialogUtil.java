/*
 * Lets the user pick a hospital entry from a list fetched for a province, city and district. The
 * constructor starts the LocInfoGetter lookup with this object as its IDataChange listener, and
 * listChange fills the shared list the adapter draws from. show builds the dialog. Tapping a row
 * stores its id and name; OK copies the name to a TextView and passes hospitalid and hospitalname
 * to the JieZhongDianResult callback. show must run before any row click, because onItemClick
 * writes to the header TextView that show assigns.
 */
package com.wx.one.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.data.IDataChange;
import com.wx.one.data.LocInfoGetter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JieZhongDianDialogUtil implements AdapterView.OnItemClickListener, IDataChange {
	private final Activity activity;
	private final JieZhongDianResult retTarget;
	private NameAdapter laJiezhongdian;
	/**
	 * The selected id and name are shared by the adapter's highlight, onItemClick and getResult;
	 * before any tap they hold 0 and an empty name, which OK would send as is.
	 */
	private int curJiezhongdianID = 0;
	private String curJiezhongdianName = "";

	public static interface JieZhongDianResult {
		public void rsp(JSONObject jo);
	}

	private ListView listViewJiezhongdian;
	private TextView textViewCurYiYuan;
	private List<JSONObject> saJiezhongdian;

	private LocInfoGetter locGetter;

	public JieZhongDianDialogUtil(Activity activity, JieZhongDianResult resultTarget,
			String provincename, String cityname, String districtname) {
		this.activity = activity;
		this.retTarget = resultTarget;
		this.saJiezhongdian = new ArrayList<JSONObject>();
		this.laJiezhongdian = new NameAdapter(this.activity, saJiezhongdian);

		this.locGetter = new LocInfoGetter(this.activity, this);
		this.locGetter.startGetHospital(provincename, cityname, districtname);
	}

	/**
	 * 显示接种点窗口
	 * @param outputTextView 显示结果的文本框
	 */
	public void show(final TextView outputTextView) {
		LinearLayout dialogLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.activity_jiezhongdian, null);
		textViewCurYiYuan = (TextView) dialogLayout.findViewById(R.id.textViewCurYiYuan);
		textViewCurYiYuan.setText(this.curJiezhongdianName);
		listViewJiezhongdian = (ListView) dialogLayout.findViewById(R.id.listViewJiezhongdian);
		listViewJiezhongdian.setAdapter(this.laJiezhongdian);
		listViewJiezhongdian.setOnItemClickListener(this);

		new AlertDialog.Builder(activity).setTitle("选择接种点")
				.setView(dialogLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						outputTextView.setText(curJiezhongdianName);
						// The callback gets a fresh JSONObject each time, built from the current
						// selection.
						retTarget.rsp(getResult());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	private JSONObject getResult() {
		JSONObject info = new JSONObject();
		try {
			// A JSONException from put is ignored, so a failed put returns a partial object.
			info.put("hospitalid", this.curJiezhongdianID);
			info.put("hospitalname", this.curJiezhongdianName);
		} catch (JSONException e) {
		}
		return info;
	}

	@Override
	public void listChange(ArrayList<JSONObject> dataList) {
		// Mutates the same list instance the adapter holds, so the adapter sees new data without
		// being rebuilt.
		this.saJiezhongdian.clear();
		this.saJiezhongdian.addAll(dataList);
		this.laJiezhongdian.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// id equals position here because NameAdapter.getItemId returns the position.
		JSONObject hospital = saJiezhongdian.get((int)id);
		System.out.println("hospital==" + hospital);
		curJiezhongdianName = hospital.optString("name");
		textViewCurYiYuan.setText(curJiezhongdianName);
		this.curJiezhongdianID = hospital.optInt("id");
		System.out.println("listViewJiezhongdian id=" + id + "  curJiezhongdianID=" + this.curJiezhongdianID);
		// Redraws rows so the highlight moves to the new selection.
		this.laJiezhongdian.notifyDataSetChanged();
	}

	private class NameAdapter extends BaseAdapter {

		protected Context mContext;
		protected List<JSONObject> mList;

		public NameAdapter(Context context, List<JSONObject> lists) {
			this.mContext = context;
			this.mList = lists;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject info = this.getItem(position);
			// optInt returns 0 when id is missing, which matches the initial selection value.
			final int id = info.optInt("id");
			final String text = info.optString("name");
			View result = null;
			// A new view only gets colours when selected; recycled views are reset to white and
			// black so an old highlight does not carry over.
			if (convertView == null) {
				TextView tv = new TextView(mContext);
				tv.setText(text);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
				tv.setWidth(LayoutParams.FILL_PARENT);
				if (this.checked(id)) {
					tv.setBackgroundColor(Color.BLUE);
					tv.setTextColor(Color.WHITE);
				}
				result = tv;
			} else {
				TextView tv = (TextView) convertView;
				tv.setText(text);
				if (this.checked(id)) {
					tv.setBackgroundColor(Color.BLUE);
					tv.setTextColor(Color.WHITE);
				} else {
					tv.setBackgroundColor(Color.WHITE);
					tv.setTextColor(Color.BLACK);
				}
				result = tv;
			}
			return result;
		}

		private boolean checked(int id) {
			return (id == curJiezhongdianID);
		}
	}
}
