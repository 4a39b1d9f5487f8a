/*
 * Shows one purchased service, either of two kinds chosen by service id 1 or 4, from the
 * ServiceInfo extra. From here the user can pay, start the doctor chat, view a booking QR code,
 * rate the service or open the doctor's page. renderService sets view visibility and texts from
 * the pay status and the server status. onCreate and onNewIntent both load the extra and call it,
 * so a new intent re-renders this same activity. onActivityResult hides the rating and submit
 * controls once ScoreActivity reports success, and destroying the screen sends the
 * "com.wx.one.serviceinfo" broadcast.
 */
package com.wx.one.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.ServiceInfo;
import com.wx.one.util.BabyInfoManager;
import com.wx.one.util.BitmapUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/**
 * 服务详情 type 1图文咨询 4自约门诊服务
 */
public class ServiceDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private View contentView;
	private TextView doctorServiceNameText;
	private TextView priceText;
	private TextView dateText;
	private TextView babyNameText;
	private TextView desText;
	private TextView statusText;
	private TextView hospitalText;
	private TextView addrText;
	private LinearLayout appointmentCodeLayout;
	private TextView submitView;
	private LinearLayout bottomLayout;
	private LinearLayout dateLayout;
	private LinearLayout bottomLayout1;
	private RelativeLayout bottomLayout2;
	private TextView serviceTimeText;
	private RatingBar ratingBar;
	private TextView evaluateText;

	private Handler handler = new Handler();

	/**
	 * Replaced on each new intent; onClick, startConsult and initRongUserInfo all read it, so they
	 * act on whichever extra arrived last.
	 */
	ServiceInfo serviceInfo;

	/**
	 * Request code for ScoreActivity, checked in onActivityResult. Payment is started with request
	 * code 0, which onActivityResult does not act on.
	 */
	private int scoreRequestCode = 11;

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
		contentView = View.inflate(this, R.layout.activity_service_detail,
				null);
		setContentView(contentView);
		initViews();
		serviceInfo = (ServiceInfo) getIntent().getSerializableExtra(
				"ServiceInfo");
		renderService();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// renderService only changes the views its branches touch, so a view shown by an earlier
		// render keeps its state unless the new one changes it.
		super.onNewIntent(intent);
		serviceInfo = (ServiceInfo) intent.getSerializableExtra("ServiceInfo");
		renderService();
	}

	private void initViews() {
		initTitle();

		title_name.setText(R.string.service_text99);
		// The right-hand title text is the rating entry; renderService makes it visible only for
		// some states, and onClick opens ScoreActivity from it.
		title_right_tv.setText(R.string.service_text23);

		doctorServiceNameText = (TextView) getView(contentView,
				R.id.asd_tv_doctorname_servicename);
		priceText = (TextView) getView(contentView, R.id.asd_tv_price);
		dateText = (TextView) getView(contentView, R.id.asd_tv_date);
		babyNameText = (TextView) getView(contentView, R.id.asd_tv_babyname);
		dateLayout = (LinearLayout) getView(contentView, R.id.asd_ll_date);
		desText = (TextView) getView(contentView, R.id.asd_tv_bqdes);
		statusText = (TextView) getView(contentView, R.id.asd_tv_status);
		hospitalText = (TextView) getView(contentView, R.id.asd_tv_hospital);
		addrText = (TextView) getView(contentView, R.id.asd_tv_addr);
		appointmentCodeLayout = (LinearLayout) getView(contentView,
				R.id.asd_tv_yuyuecode);
		bottomLayout = (LinearLayout) getView(contentView, R.id.asd_ll_bottom);
		submitView = (TextView) getView(contentView, R.id.asd_tv_submit);
		bottomLayout1 = (LinearLayout) getView(contentView, R.id.asd_ll_bottom1);
		bottomLayout2 = (RelativeLayout) getView(contentView, R.id.asd_rl_bottom2);
		serviceTimeText = (TextView) getView(contentView,
				R.id.asd_tv_servicetime);
		ratingBar = (RatingBar) getView(contentView, R.id.asd_ratingbar);
		evaluateText = (TextView) getView(contentView, R.id.service_evaluate);

		bindListeners();


	}

	private void bindListeners() {
		title_right_tv.setOnClickListener(this);
		submitView.setOnClickListener(this);
		appointmentCodeLayout.setOnClickListener(this);
		bottomLayout2.setOnClickListener(this);
	}

	private void renderService() {
		// With no ServiceInfo extra, the layout stays as inflated and the status text is not set.
		if (serviceInfo != null) {
			desText.setText(serviceInfo.getDes());
			doctorServiceNameText.setText(serviceInfo.getDocname() + "-"
					+ serviceInfo.getServicename());
			priceText.setText("￥" + serviceInfo.getPrice());

			babyNameText.setText(serviceInfo.getBabyname());

			int payStatus = serviceInfo.getPaystatus();

			// A free service counts as paid; onClick applies the same rule to its raw pay status.
			if (serviceInfo.getPrice() == 0) {
				payStatus = 5;// 价格为0时按状态5处理
			}
			// Service ids other than 1 and 4 skip both branches, so the only change is an empty
			// status text.
			int type = serviceInfo.getServiceid();
			int serverStatus = serviceInfo.getServerstatus();
			String serverStatusValue = "";
			// Example: a consult with price 0 and paystatus 0 is treated as 5, so the rating entry
			// appears and the button text becomes service_text91. Its visibility is left as
			// inflated. If the server status is also 5, the finished case below hides both again
			// and shows the rating row.
			if (type == 1) {
				initRongUserInfo();
				if (payStatus == 0) {
					submitView.setVisibility(View.VISIBLE);
					submitView.setText(R.string.service_text9);
				} else if (payStatus == 5) {
					title_right_tv.setVisibility(View.VISIBLE);
					submitView.setText(R.string.service_text91);
				} else {
					submitView.setVisibility(View.GONE);
				}

				dateLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				// Only server statuses 0 and 5 are handled here; any other status leaves the
				// status text empty. Under 0, an unpaid service replaces the text with
				// service_text42.
				switch (serverStatus) {
					case 0:
						serverStatusValue = getString(R.string.service_text36);

						if (payStatus == 0) {
							serverStatusValue = getString(R.string.service_text42);
						}

						break;
					case 5:// 服务状态5 已完成
						serverStatusValue = getString(R.string.service_text35);
						submitView.setVisibility(View.GONE);
						title_right_tv.setVisibility(View.GONE);
						bottomLayout1.setVisibility(View.VISIBLE);
						serviceTimeText.setText(serviceInfo.getServicetime());
						ratingBar.setRating(serviceInfo.getEvaluate());
						// getEvacontent must not return null, because equals is called on it. An
						// empty comment shows the service_text49 placeholder in its place.
						evaluateText.setText(serviceInfo.getEvacontent().equals("")
								? getString(R.string.service_text49)
								: serviceInfo.getEvacontent());
						bottomLayout2.setVisibility(View.VISIBLE);
						break;
				}
			} else if (type == 4) {
				if (payStatus == 0) {
					submitView.setVisibility(View.VISIBLE);
					submitView.setText(R.string.service_text9);
				} else {
					submitView.setVisibility(View.GONE);
				}
				bottomLayout.setVisibility(View.VISIBLE);

				hospitalText.setText(serviceInfo.getHospital());
				addrText.setText(serviceInfo.getAddress() + "");
				String yyDate = serviceInfo.getYydate();
				// Only the part of yydate before the first space is kept, followed by a space and
				// yytime, so a yydate of the form "date time" shows as "date yytime". An empty or
				// null yydate shows nothing, not even the time.
				String dateValue = TextUtils.isEmpty(yyDate) ? "" : yyDate
						.split(" ")[0]
						+ " "
						+ serviceInfo.getYytime();
				dateText.setText(dateValue);

				// Each status sets its own text and colour. Status 1 also shows the rating entry
				// and the appointment-code row, 3 shows only the rating entry, 2 changes only text
				// and colour, and 5 shows the finished row. An unpaid status 0 switches to the
				// service_text42 text in the maa colour.
				switch (serverStatus) {
					case 0:
						serverStatusValue = getString(R.string.service_text32);
						statusText.setTextColor(Color.parseColor("#119824"));
						if (payStatus == 0) {
							serverStatusValue = getString(R.string.service_text42);
							statusText.setTextColor(getResources().getColor(R.color.maa));
						}
						break;
					case 1:
						serverStatusValue = getString(R.string.service_text33);
						statusText.setTextColor(Color.parseColor("#21a675"));
						title_right_tv.setVisibility(View.VISIBLE);
						appointmentCodeLayout.setVisibility(View.VISIBLE);
						break;
					case 2:
						serverStatusValue = getString(R.string.service_text34);
						statusText.setTextColor(Color.parseColor("#e53130"));
						break;
					case 3:
						serverStatusValue = getString(R.string.service_text43);
						statusText.setTextColor(Color.parseColor("#66c1e9"));
						title_right_tv.setVisibility(View.VISIBLE);
						break;
					case 5:
						serverStatusValue = getString(R.string.service_text35);
						submitView.setVisibility(View.GONE);
						title_right_tv.setVisibility(View.GONE);
						statusText.setTextColor(Color.parseColor("#999999"));
						bottomLayout1.setVisibility(View.VISIBLE);
						serviceTimeText.setText(serviceInfo.getServicetime());
						ratingBar.setRating(serviceInfo.getEvaluate());
						evaluateText.setText(serviceInfo.getEvacontent().equals("")
								? getString(R.string.service_text49)
								: serviceInfo.getEvacontent());
						bottomLayout2.setVisibility(View.VISIBLE);
						break;
				}
			}
			statusText.setText(serverStatusValue);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.asd_tv_yuyuecode:
				// The QR dialog encodes the service id; showCodeDialog adds the "WXYY_" prefix.
				showCodeDialog(serviceInfo.getId() + "");
				break;
			case R.id.asd_rl_bottom2:
				Intent doctorIntent = new Intent(this, NewDoctorDetailActivity.class);
				doctorIntent.putExtra("DoctorId", serviceInfo.getDocid());
				startActivity(doctorIntent);

				break;
			case R.id.asd_tv_submit:
				// A free service counts as paid, as in renderService. 0 opens payment, 5 starts
				// the consult, and any other value does nothing.
				int payStatus = serviceInfo.getPrice() == 0 ? 5 : serviceInfo.getPaystatus();
				if (payStatus == 0) {
					Intent intent = new Intent(this, PayV2Activity.class);
					intent.putExtra("ServiceInfo", serviceInfo);
					startActivityForResult(intent, 0);
				} else if (payStatus == 5) {

					startConsult(serviceInfo);
				}

				break;
			case R.id.title_right_tv: {
				Intent intent = new Intent(this, ScoreActivity.class);
				// ScoreActivity gets the same ServiceInfo extra, which its fillData converts when
				// there is no OnlineAdvisory extra.
				intent.putExtra("ServiceInfo", serviceInfo);
				startActivityForResult(intent, scoreRequestCode);
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the rating screen hides the two controls; a cancelled rating
		// leaves them visible.
		if (requestCode == scoreRequestCode) {
			if (resultCode == RESULT_OK) {
				submitView.setVisibility(View.GONE);
				title_right_tv.setVisibility(View.GONE);
			}
		}
	}

	private void startConsult(ServiceInfo serviceInfo) {

		// The doctor's private conversation id is "WXYS_" plus docid, and one history message is
		// requested. When that call returns null, the opening text (service_text53 followed by the
		// description) is sent before the chat opens.
		if (RongIM.getInstance()
				  .getRongIMClient()
				  .getHistoryMessages(Conversation.ConversationType.PRIVATE,
						  "WXYS_" + serviceInfo.getDocid(), -1, 1) == null) {
			RongIM.getInstance()
				  .getRongIMClient()
				  .sendMessage(Conversation.ConversationType.PRIVATE,
						  "WXYS_" + serviceInfo.getDocid(),
						  TextMessage.obtain(getString(R.string.service_text53)
												 + serviceInfo.getDes()), "",
						  "", new ConsultMessageCallback(this));
		}
		// The chat is opened right after the send is issued, without waiting for
		// ConsultMessageCallback. Any exception thrown while opening it is printed and swallowed,
		// so the screen stays up.
		try {
			String username = serviceInfo.getDocname();
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().startPrivateChat(this,
						"WXYS_" + serviceInfo.getDocid(), username);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 融云
	private void initRongUserInfo() {
		// The true flag asks RongIM to cache the user info the provider returns. The doctor's own
		// entry is put into the cache directly under the same "WXYS_" id, but only when both the
		// name and the picture path are non-empty.
		BabyInfo babyInfo = BabyInfoManager.getBabyInfo();
		RongIM.setUserInfoProvider(
				new BabyUserInfoProvider(this, babyInfo), true);

		if (!TextUtils.isEmpty(serviceInfo.getDocname())
				&& !TextUtils.isEmpty(serviceInfo.getPicpath())) {
			RongIM.getInstance().refreshUserInfoCache(
					new io.rong.imlib.model.UserInfo("WXYS_"
							+ serviceInfo.getDocid(),
							serviceInfo.getDocname(), Uri.parse(serviceInfo
							.getPicpath())));
		}

	}

	// 二维码
	private void showCodeDialog(final String code) {
		// The dialog's only content is the QR image of "WXYY_" plus the code, with 20 pixels of
		// padding on each side.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.service_text45);

		ImageView image = new ImageView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		image.setPadding(20, 20, 20, 20);
		image.setImageBitmap(BitmapUtil.createQrCode("WXYY_" + code));
		dialog.setView(image);

		AlertDialog alert = dialog.create();
		alert.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent after super.onDestroy on every destroy, with no extras.
		sendBroadcast(new Intent("com.wx.one.serviceinfo"));
	}

	/** In the chat the user is shown as the baby (its name and picture); the doctor comes from the cache. */
	static class BabyUserInfoProvider implements RongIM.UserInfoProvider {
		private final BabyInfo babyInfo;

		BabyUserInfoProvider(ServiceDetailActivity activity, BabyInfo babyInfo) {
			this.babyInfo = babyInfo;
		}

		@Override
		public io.rong.imlib.model.UserInfo getUserInfo(String userId) {
			if (babyInfo == null || userId.startsWith("WXYS_")) {
				return null;
			}
			String pic = babyInfo.getPicpath();
			return new io.rong.imlib.model.UserInfo(userId, babyInfo.getName(), TextUtils.isEmpty(pic) ? null : Uri.parse(pic));
		}
	}

	/** The opening message of the consultation: a failure is only logged, the chat opens anyway. */
	static class ConsultMessageCallback extends io.rong.imlib.RongIMClient.SendMessageCallback {
		ConsultMessageCallback(ServiceDetailActivity activity) {
		}

		@Override
		public void onSuccess(Integer messageId) {
		}

		@Override
		public void onError(Integer messageId, io.rong.imlib.RongIMClient.ErrorCode errorCode) {
			android.util.Log.w("ServiceDetailActivity", "opening message not sent: " + errorCode);
		}
	}
}
