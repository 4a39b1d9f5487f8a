/*
 * Shows the detail screen for one vaccine dose. The dose's header fields come from the launching
 * Intent; when no dose object is passed, it is looked up in the cached plan. The description
 * sections are first filled from a per-vaccine cache file, and then a server request is always
 * sent. The server reply goes through the same procJsonString path, which also rewrites the cache
 * file. Tapping the status image opens CommonActivity with the dose, and a RESULT_OK reply
 * switches the image to the vaccinated one.
 */
package com.wx.one.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.base.HttpCache;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.VaccineEntity;
import com.wx.one.data.RequestJson;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DateUtil;
import com.wx.one.util.FileHelper;
import com.wx.one.util.GsonUtils;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.Path;
import com.wx.one.util.SPCfgs;
import com.wx.one.util.SPVacPlanList;
import com.wx.one.util.UIUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VaccineInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_name;
	private TextView tv_vaccine_name;
	private TextView tv_time_week;
	private TextView tv_numstr;
	private ImageView iv_nstatus;
	private ImageView iv_not_used;
	private TextView tv_vaccine_class;
	private TextView tv_free;
	private TextView tv_elect;
	private TextView tv_addr;

	private TextView tv_intro;
	private TextView tv_prevent;
	private TextView tv_taboo;
	private TextView tv_effect;
	private TextView tv_attention;
	private ImageView title_back;
	private View view;
	/**
	 * The dose handed on to CommonActivity; it can still be null when neither the Intent nor the
	 * cached plan supplies a match.
	 */
	private VaccineEntity.VaccineInfo vaccineInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept in a field because initView and initTitle look up every child
		// through it, so this must run before initView.
		view = View.inflate(this, R.layout.activity_vaccine_info, null);
		setContentView(view);
		initView();
		initData();
	}

	private void initView() {
		tv_vaccine_name = (TextView) CommonUtils.getView(view, R.id.tv_vaccine_name);// 疫苗名
		tv_numstr = (TextView) CommonUtils.getView(view, R.id.tv_numstr);// 疫苗后边片段(第二针)
		tv_vaccine_class = (TextView) CommonUtils.getView(view, R.id.tv_vaccine_class);// 疫苗分类
		tv_free = (TextView) CommonUtils.getView(view, R.id.tv_free);// 是否免费
		tv_elect = (TextView) CommonUtils.getView(view, R.id.tv_elect);// 是否自选
		tv_time_week = (TextView) CommonUtils.getView(view, R.id.tv_time_week);// 时间
		tv_addr = (TextView) CommonUtils.getView(view, R.id.tv_addr);// 地址

		iv_not_used = (ImageView) CommonUtils.getView(view, R.id.iv_not_used);
		iv_nstatus = (ImageView) CommonUtils.getView(view, R.id.iv_nstatus);// 接种状态
		iv_not_used.setVisibility(View.GONE);// 隐藏

		tv_intro = (TextView) CommonUtils.getView(view, R.id.tv_intro);// 疫苗介绍
		tv_prevent = (TextView) CommonUtils.getView(view, R.id.tv_prevent);// 防治疾病
		tv_taboo = (TextView) CommonUtils.getView(view, R.id.tv_taboo);// 接种禁忌
		tv_effect = (TextView) CommonUtils.getView(view, R.id.tv_effect);// 免疫效果
		tv_attention = (TextView) CommonUtils.getView(view, R.id.tv_attention);// 注意事项

		initTitle();
		setListener();
	}

	protected void initTitle() {
		title_back = (ImageView) CommonUtils.getView(view, R.id.title_back);
		title_name = (TextView) CommonUtils.getView(view, R.id.title_name);
		title_name.setText(R.string.vaccine_info_text100);
	}

	private void setListener() {
		title_back.setOnClickListener(this);
		iv_nstatus.setOnClickListener(this);
	}

	private void initData() {
		// 获取点击条目传递来的数据
		String vacname = getIntent().getStringExtra("vacname");
		String freestr = getIntent().getStringExtra("freestr");
		String electStr = getIntent().getStringExtra("electStr");
		String etdTime = getIntent().getStringExtra("etdTime");
		String weekStr = getIntent().getStringExtra("weekStr");
		String numstr = getIntent().getStringExtra("numstr");
		// nstatus, vacid and ntype must arrive as numeric strings, since Integer.parseInt throws
		// NumberFormatException for a missing or non-numeric extra.
		int nstatus = Integer.parseInt(getIntent().getStringExtra("nstatus"));
		int vacid = Integer.parseInt(getIntent().getStringExtra("vacid"));
		int ntype = Integer.parseInt(getIntent().getStringExtra("ntype"));
		vaccineInfo = (VaccineEntity.VaccineInfo) getIntent().getSerializableExtra("vaccineInfo");
		// When several cached entries match both vacid and numstr, the loop keeps the last one;
		// when none match, vaccineInfo stays null.
		if (vaccineInfo == null) {
			// 从疫苗计划表打开时不带该剂，按疫苗和剂次从缓存的计划中取出
			for (VaccineEntity.VaccineInfo v : GsonUtils.json2bean(SPVacPlanList.loadCacheFile(this), VaccineEntity.class).getData())
				if (v.getVacid() == vacid && v.getNumstr().equals(numstr)) vaccineInfo = v;
		}
		
		/** 根据nstatus值(接种状态)显示不同背景图片 **/
		// 接种状态:nstatus =1(显示“已接种”的图片)
		// =2(显示“已替代”的图片)
		// =3(显示“已过期”的图片)
		// =0(显示“尚未到接种时间”的图片)
		switch (nstatus) {
		// Any nstatus outside 0 to 3 matches no case and leaves the layout's default image in
		// place.
		case 0:
			iv_nstatus.setImageResource(R.drawable.xinxi_wei_selected);
			break;
		case 1:
			iv_nstatus.setImageResource(R.drawable.xinxi_yi_selected);

			break;
		case 2:
			iv_nstatus.setImageResource(R.drawable.jihua_tidai);
			break;
		case 3:
			iv_nstatus.setImageResource(R.drawable.jihua_guoqi);
			break;
		}
		/** 为显示数据赋值 **/
		// 疫苗名
		tv_vaccine_name.setText(vacname);
		// 是否免费
		tv_free.setText(freestr);
		// 是否自选
		tv_elect.setText(electStr);
		// 日期 : 星期
		DateUtil.parseYMD(etdTime);
		// Only the text before the first space is kept, so a date-time value shows just its date
		// part; a value without a space is shown whole.
		String ymd = etdTime.split(" ")[0];
		tv_time_week.setText(ymd + " " + weekStr);
		// 疫苗后边片段(第二针)
		tv_numstr.setText(numstr + "");
		// 疫苗分类 ntype =1 (一类疫苗)
		// =2 (二类疫苗)
		String vaccineClass = "";
		// An ntype other than 1 or 2 leaves the class label empty.
		if (ntype == 1) {
			vaccineClass = "一类疫苗";
		}
		if (ntype == 2) {
			vaccineClass = "二类疫苗";
		}
		tv_vaccine_class.setText(vaccineClass);

		// 接种医院地址
		tv_addr.setText(SPCfgs.getHospital(""));
		// 先从缓存读取疫苗说明，再请求服务器
		try {
			// Reading the cache first lets the sections show before any network reply. An empty
			// cached string causes the file to be deleted, and an IOException is only printed.
			String fp = getCachePath(vacid);

			Logger.d(TAG, fp);
			String jsonString = FileHelper.loadFromFile(new File(fp));
			if (!TextUtils.isEmpty(jsonString)) {
				Logger.d(TAG, "Load from cache.");
				procJsonString(jsonString, vacid, false);
			} else {
				FileHelper.deleteFileOrDir(new File(fp));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The request is sent whether or not the cache was used, so a good server reply replaces
		// the cached text on screen and refreshes the file.
		sendRequestToServer(vacid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_nstatus:
			showJiezhong();
			break;
		case R.id.title_back:
			UIUtils.finishActivity(this);
			break;
		}
	}

	/**
	 * 接种的时候做的事情
	 */
	private void showJiezhong() {
		// Request code 1 is not checked in onActivityResult, so any OK result from this launch
		// updates the status image.
		Intent intent = new Intent(this, CommonActivity.class);
		intent.putExtra(CommonActivity.FRAGMENT_NAME, CommonActivity.VaccineInfoFragent_);
		intent.putExtra("vaccineInfo", vaccineInfo);
		startActivityForResult(intent, 1);
	}

	// 调用接口获取疫苗内容详情
	private void sendRequestToServer(int vacid) {
		// With no network, a toast is shown and only the cached content, if any, stays on screen.
		if (!CommonUtils.isNetworkAvailable(this)) {
			CommonUtils.showT(R.string.common_network);
			return;
		}
		// 发送的Json数据体
		JSONObject req = new RequestJson().buildGetVacdirReq(1, "浙江省", vacid);

		String url = HttpCache.getUrl(HttpCache.APITYPE.VacApi);

		// The task carries vacid so that the reply is cached and displayed under the same vaccine
		// id that was requested.
		TaskEngine.getInstance().submit(new AsyncHttpTask(url, req.toString(), vacid));
	}

	private class AsyncHttpTask extends UITask {
		private final String mUrl;
		private final String jsonParams;
		private final int vacid;
		/**
		 * This field is set by the network callback and read in runInUIThread. It stays null when
		 * the call fails or reading the body throws, and then nothing is processed.
		 */
		private String result;

		public AsyncHttpTask(String url, String jsonParams, int vacid) {
			this.mUrl = url;
			this.jsonParams = jsonParams;
			this.vacid = vacid;
		}

		@Override
		public void runInBackground() {
			NetUtils.loadHttpData(mUrl, jsonParams, new NetCallBack() {

				@Override
				public void onSuccess(HttpResponse response) {
					try {
						result = EntityUtils.toString(response.getEntity());
						Logger.i(TAG, "Result:" + result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String msg) {
					CommonUtils.showT(msg);
				}

			});
		}

		@Override
		public void runInUIThread() {
			if (!TextUtils.isEmpty(result)) {
				procJsonString(result, vacid, true);
			}
		}
	}

	/**
	 * For a reply such as {"Data":[{...}]}, the first object is shown. For
	 * {"Data":[],"Message":"m"}, only a toast with m appears. Only a parsed, non-empty Data list
	 * reaches the cache write, so a bad reply never overwrites a good cache file. Cached input
	 * passes writeCache false, which avoids rewriting the file it came from.
	 */
	private void procJsonString(String jsonString, int vacid, boolean writeCache) {
		JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
		if (jobj == null) {
			Logger.i(TAG, "json格式错误");
			CommonUtils.showT("服务器返回数据格式错误1");
		} else {
			JSONArray arr = jobj.optJSONArray("Data");
			if (arr == null) {
				CommonUtils.showT("服务器返回数据格式错误2");
			} else {
				List<JSONObject> serverList = JsonUtil.toList(arr);
				if (serverList != null && serverList.size() > 0) {
					if (writeCache) {
						String fp = getCachePath(vacid);
						Logger.d(TAG, fp);

						try {
							FileHelper.writeToFile(jsonString, fp);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					showContent(serverList.get(0));
				} else {
					CommonUtils.showT(jobj.optString("Message"));
				}
			}
		}
	}

	/**
	 * optString returns an empty string for an absent key, so a missing section is shown blank
	 * instead of failing.
	 */
	private void showContent(JSONObject info) {
		tv_intro.setText(info.optString("intro"));
		tv_prevent.setText(info.optString("prevent"));
		tv_taboo.setText(info.optString("taboo"));
		tv_effect.setText(info.optString("effect"));
		tv_attention.setText(info.optString("attention"));
	}

	/**
	 * For vacid 12, this gives a file named vac_12.tmp in the "vacinfo" cache location from
	 * Path.getCachePath.
	 */
	private String getCachePath(int vacid) {
		return Path.getCachePath("vacinfo", "vac_" + vacid + ".tmp");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the image changes here; the nstatus value read in initData is not stored or
		// updated.
		if (resultCode == RESULT_OK) {
			iv_nstatus.setImageResource(R.drawable.xinxi_yi_selected);
		}
	}
}
