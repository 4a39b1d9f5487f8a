/*
 * Shows one doctor's details and lets the user link or unlink that doctor for a baby. onCreate
 * reads gltype, babyid and doctorid from the launching intent, draws the still-empty detail view,
 * then submits a detail request. AsyncHttpTask fetches the reply in the background, and
 * procJsonString stores the first Data element in jsonDoctor and redraws it through
 * showDoctorDetail. The link button goes through onBtnGuanLian to AsyncJoinTask; procJsonJoin then
 * updates the follower count, returns the outcome with RESULT_OK and closes. The activity starts
 * with RESULT_CANCELED, so leaving any other way reports cancellation.
 */
package com.wx.one.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.base.FileUtil;
import com.wx.base.HttpCache;
import com.wx.base.ImgViewUtil;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.data.IWebImgChange;
import com.wx.one.data.RequestJson;
import com.wx.one.data.WebImgCenter;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorInfoActivity extends ParentActivity implements IWebImgChange {
	private static final String TAG = "DoctorInfoActivity";

	
	/**
	 * Button mode taken from the "gltype" extra. It picks the button label, whether a join or an
	 * unlink is sent, the sign of the count change, and the returned action string.
	 */
	private int BtnGLtype = 0;//0=无操作,1=关联,2=取消关联
	private int babyid=0;
	private int doctorid=0;
	private String doctorname="";
	private JSONObject jsonDoctor = null;//服务器返回的医生信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_doctor_info);

		// 设置该Activity的Result！
		setResult(RESULT_CANCELED);
		
		Intent intent = getIntent();
		// A missing extra gives -1, which reaches the final else below and hides the button.
		BtnGLtype = intent.getIntExtra("gltype", -1);//0=无操作,1=关联,2=取消
		
		// 初始化控件事件
		ImageView title_back = (ImageView) getView(R.id.title_back);
		TextView title_name = (TextView) getView(R.id.title_name);
		title_name.setText(R.string.zhaoyisheng_doctor_info);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoctorInfoActivity.this.finish();
			}
		});// 返回按钮

		babyid = intent.getIntExtra("babyid", 0);
		doctorid = intent.getIntExtra("doctorid", 0);
		Logger.i(TAG, "babyid:" + babyid + "  doctorid:" + doctorid);
		
		// Runs before any reply, while jsonDoctor is still null, so the fields start blank, the
		// count shows 0 and the button is invisible until procJsonString redraws.
		showDoctorDetail();
		sendRequestToServer();
		
		TextView tv_btn_guanlian1 = (TextView) getView(R.id.tv_btn_guanlian1);
		if (BtnGLtype == 2) {
			tv_btn_guanlian1.setText("取消关联");
		} else if (BtnGLtype == 1) {
			tv_btn_guanlian1.setText("关联");
		} else {
			tv_btn_guanlian1.setVisibility(View.GONE);
		}
		tv_btn_guanlian1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnGuanLian();
			}});
	}

	/**
	 * Fills the detail views from jsonDoctor, or from an empty object when nothing has arrived
	 * yet. optString and optInt give "" and 0 for absent keys, so no lookup throws.
	 */
	private void showDoctorDetail() {
		JSONObject info = new JSONObject();
		if (jsonDoctor != null) {
			info = jsonDoctor;
		}

		Logger.i(TAG, "showDoctorDetail");
		Logger.i(TAG, info.toString());
		
		TextView tv_ystitle = (TextView) getView(R.id.tv_ystitle);
		TextView tv_property = (TextView) getView(R.id.tv_property);
		TextView tv_hospital = (TextView) getView(R.id.tv_hospital);
		TextView tv_content = (TextView) getView(R.id.tv_content);
		TextView tv_guanzhudu1 = (TextView) getView(R.id.tv_guanzhudu1);

		// Kept in a field because the join request and the returned intent both reuse the name.
		doctorname = info.optString("name");
		tv_ystitle.setText(doctorname);
		tv_property.setText(info.optString("title"));
		tv_hospital.setText(info.optString("hospitalname"));
		tv_content.setText(info.optString("intro"));
		tv_guanzhudu1.setText("关注度：" + info.optInt("num"));
		// 还没有医生信息时隐藏关联按钮
		TextView tv_btn_guanlian1 = (TextView) getView(R.id.tv_btn_guanlian1);
		// An empty object means no server data yet, and INVISIBLE keeps the layout space. With
		// data, only modes 1 and 2 make the button visible, so the GONE set in onCreate for other
		// modes is kept.
		if (info.length() <= 0) {
			tv_btn_guanlian1.setVisibility(View.INVISIBLE);
		} else if (BtnGLtype == 1 || BtnGLtype == 2) {
			tv_btn_guanlian1.setVisibility(View.VISIBLE);
		}
		
		int audit = info.optInt("audit");
		// The certification icon is hidden only when audit is positive; 0 or a missing key leaves
		// it as laid out.
		if (audit > 0) {
			ImageView iv_ys_renzheng = (ImageView) getView(R.id.iv_ys_renzheng);
			iv_ys_renzheng.setVisibility(View.GONE);
		}
		
		String picpath = info.optString("picpath");
		if (picpath != null && !picpath.isEmpty()) {
			Logger.i(TAG, "picpath=" + picpath);
			// The call with true gives a file path that is checked on disk and shown at once if
			// the file exists. Otherwise the call is repeated with false, passing this activity,
			// and the picture is set later in imgDownloaded.
			String fp = WebImgCenter.getInstance().getURLimage(picpath, this, true);
			if (FileUtil.exists(fp)) {
				ImageView iv_header = (ImageView) getView(R.id.iv_header);
				ImgViewUtil.setImg(iv_header, fp);
			}else {
				WebImgCenter.getInstance().getURLimage(picpath, this, false);
			}
		}
	}

	/**
	 * 发送请选择医生关联请求到Server
	 */
	private void onBtnGuanLian() {
		// Both ids must be positive. The intent defaults of 0 stop here with a toast, before any
		// request is built.
		if (babyid <=0) {
			CommonUtils.showT("babyid<=0");
			return;
		}
		
		if (doctorid <=0) {
			CommonUtils.showT("doctorid<=0");
			return;
		}
		// Mode 1 sends a join (disJoin false) and mode 2 sends an unlink (disJoin true).
		if (BtnGLtype==1) {
			joinOrDisJoinDoctor(false);
		}else if (BtnGLtype==2){
			joinOrDisJoinDoctor(true);
		}else {
			CommonUtils.showT("BtnGLtype error: " + BtnGLtype);
		}
		
	}

	/**
	 * Action string put into the result intent; it is empty for any mode other than 1 or 2.
	 */
	private String getAction() {
		if (BtnGLtype == 1) {
			return "join";
		}else if (BtnGLtype == 2){
			return "disJoin";
		}
		return "";
	}

	/**
	 * 发送关联/取消医生请求
	 */
	private void joinOrDisJoinDoctor(boolean disJoin) {
		// Builds the request from the two ids and the cached doctorname, then posts it to the
		// JoinDoctorApi URL through the task engine.
		RequestJson reqJsonBuilder = new RequestJson();
		JSONObject req = reqJsonBuilder.buildJoinOrDisJoinDoctorReq(babyid,
				doctorid, doctorname, disJoin);
		String url = HttpCache.getUrl(HttpCache.APITYPE.JoinDoctorApi);
		// 提交给服务器
		TaskEngine.getInstance().submit(new AsyncJoinTask(url, req.toString()));
	}
	private void procJsonJoin(String jsonString) {
		JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
		if (jobj == null) {
			Logger.i(TAG, "json格式错误");
			CommonUtils.showT("服务器返回数据格式错误1");
			return;
		}

		// Only Result 1 (done) or 0 (refused) is accepted. A missing key reads as 0 and so counts
		// as a refusal.
		int result = jobj.optInt("Result");
		if (result != 1 && result != 0) {
			CommonUtils.showT("服务器返回数据格式错误2");
			return;
		}
		
		if (result == 1) {
			TextView tv_u = (TextView) getView(R.id.tv_btn_guanlian1);
			tv_u.setVisibility(View.INVISIBLE);
			
			TextView tv_guanzhudu1 = (TextView) getView(R.id.tv_guanzhudu1);
			// The shown count is derived from the stored one: 5 becomes 6 after a join or 4 after
			// an unlink. jsonDoctor itself is not changed.
			int num = jsonDoctor.optInt("num");
			if (BtnGLtype == 1) {
				num++;
			}else if (BtnGLtype == 2){
				num--;
			}else {
				// Any other mode returns here, so no result intent is set and no server message is
				// shown.
				return;
			}
			tv_guanzhudu1.setText("关注度：" + num);

			// 操作成功时返回结果并结束本界面
			Intent data = new Intent();
			data.putExtra("gltype", BtnGLtype);// 0=无操作,1=关联,2=取消
			data.putExtra("action", getAction());// 操作
			data.putExtra("babyid", babyid);// 宝贝id
			data.putExtra("doctorid", doctorid);// 医生ID
			data.putExtra("doctorname", doctorname);
			// RESULT_OK with this intent replaces the earlier RESULT_CANCELED. The screen closes,
			// but the Message toast below still runs.
			setResult(RESULT_OK, data);// 传回去
			finish();// 结束
		}else {
			// On a refusal the screen stays open and the server's Message is shown.
			setResult(RESULT_CANCELED);//没有操作
		}
		
		CommonUtils.showT(jobj.optString("Message"));
	}

	/**
	 * 发送请求到Server
	 */
	private void sendRequestToServer() {
		// 有无网络？
		if (!CommonUtils.isNetworkAvailable(this)) {
			CommonUtils.showT(R.string.common_network);
			return;
		}

		RequestJson reqJsonBuilder = new RequestJson();
		// Only doctorid goes into the detail request.
		JSONObject req = reqJsonBuilder.buildDoctorDetailReq(doctorid);
		String url = HttpCache.getUrl(HttpCache.APITYPE.DoctorApi);
		// 提交给服务器
		TaskEngine.getInstance().submit(new AsyncHttpTask(url, req.toString()));
	}

	/**
	 * 显示医生详情
	 * 
	 * @param jsonString
	 *            服务器返回的JSON格式数据
	 */
	private void procJsonString(String jsonString) {
		JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
		if (jobj == null) {
			Logger.i(TAG, "json格式错误");
			CommonUtils.showT("服务器返回数据格式错误1");
			return;
		}

		// The doctor is expected inside a "Data" array, and only its first element is used.
		JSONArray arr = jobj.optJSONArray("Data");
		if (arr == null) {
			CommonUtils.showT("服务器返回数据格式错误2");
			return;
		}

		List<JSONObject> serverList = JsonUtil.toList(arr);
		if (serverList == null || serverList.size() <= 0) {
			CommonUtils.showT("没找到结果");
			return;
		}
		this.jsonDoctor = serverList.get(0);
		showDoctorDetail();
	}

	/**
	 * 带线程池的AsyncTask
	 * 
	 */
	private class AsyncHttpTask extends UITask {

		private final String mUrl;
		private final String jsonParams;
		private String result;

		public AsyncHttpTask(String url, String jsonParams) {
			mUrl = url;
			this.jsonParams = jsonParams;
		}

		@Override
		public void runInBackground() {			
			// onSuccess stores the body in result. On failure, or when reading the body throws,
			// result stays null and runInUIThread does nothing.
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
			// A null or empty body skips processing, so the view keeps what it already showed.
			if (!TextUtils.isEmpty(result)) {
				procJsonString(result);
			}
		}
	}

	/**
	 * 带线程池的AsyncTask
	 * 
	 */
	private class AsyncJoinTask extends UITask {

		private final String mUrl;
		private final String jsonParams;
		private String result;

		public AsyncJoinTask(String url, String jsonParams) {
			mUrl = url;
			this.jsonParams = jsonParams;
		}

		@Override
		public void runInBackground() {
			// Same fetch pattern as AsyncHttpTask, but the body goes to procJsonJoin.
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
				procJsonJoin(result);
			}
		}
	}
	
	@Override
	public void imgDownloaded(String imgUrl, String imgFilePath) {
		Logger.i(TAG, "imgDownloaded imgUrl:" + imgUrl);
		Logger.i(TAG, "imgDownloaded imgFilePath:" + imgFilePath);
		ImageView iv_header = (ImageView) getView(R.id.iv_header);
		ImgViewUtil.setImg(iv_header,imgFilePath);
	}
}
