/*
 * Drives the app's doctor-service screens end to end under Robolectric against the local test
 * server, then checks both the visible text and the rows that server stored. The private helpers
 * build each precondition through the screens themselves: an SMS login with a registered baby, an
 * order, a booking or a free question, so each test depends on the server state the helpers leave
 * behind. Started activities are read back with nextStarted and launched again through start,
 * which chains one screen into the next. DataModel's shared photo list and the WeChat
 * paid-for-test switch persist between tests, so tests reset them before relying on them.
 */
package com.wx.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wx.one.activity.BqDescriptionActivity;
import com.wx.one.activity.CalendarActivity;
import com.wx.one.activity.ConsultantCallActivity;
import com.wx.one.activity.ConsultantListActivity;
import com.wx.one.activity.ConversationActivity;
import com.wx.one.activity.PayV2Activity;
import com.wx.one.activity.ScoreActivity;
import com.wx.one.activity.ServiceDetailActivity;
import com.wx.one.activity.appointment.AppointmentInfoEditActivity;
import com.wx.one.activity.appointment.AppointmentServiceDetailActivity;
import com.wx.one.activity.appointment.LargePhotoActivity;
import com.wx.one.activity.appointment.ShowImgActivity;
import com.wx.one.activity.chooseimg.FileTraversal;
import com.wx.one.activity.chooseimg.ImgFolderListUI;
import com.wx.one.activity.chooseimg.ImgsUI;
import com.wx.one.activity.launcher.NewLoginActivity;
import com.wx.one.activity.mine.MyAppointmentActivity;
import com.wx.one.activity.servicefragment.OnlineAdvisoryDetailActivity;
import com.wx.one.activity.servicefragment.OnlineAdvisoryEditActivity;
import com.wx.one.bean.DataModel;
import com.wx.one.bean.DoctorServiceInfo;
import com.wx.one.bean.ServiceInfo;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.BabyInfoManager;
import com.wx.one.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Services;

/** Doctor services, bookings, payment, ratings, consultations and consultant calls, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class DoctorServicesJobsTest extends AppTestSupport {
	/**
	 * One shared parser, used only to turn a stored server row back into a ServiceInfo for the
	 * payment and detail screens.
	 */
	private static final Gson GSON = new Gson();

	private static String text(int id) {
		// Looks the string up in the app's own resources, so assertions follow whatever the
		// resource holds instead of copying it.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * setClass overwrites any component already on the intent, so an intent captured from
	 * nextStarted can be passed straight in; setup() takes the activity through create, start and
	 * resume before it is returned.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** Logs in by SMS code with a baby on the account (added as the vaccine tab's baby screen does). */
	private void loginWithBaby(String phone) throws Exception {
		// The first login creates the account the RegBaby request below is keyed on by phone
		// number.
		smsLogin(phone);
		// Registers the baby by posting the same form the app sends, rather than driving a screen;
		// the JSON is URL-encoded because it travels as the value of the form field lk.
		post("lk=" + URLEncoder.encode("{\"reqType\":{\"rt\":\"RegBaby\"},\"context\":{\"phonenum\":\"" + phone
				+ "\"},\"data\":{\"name\":\"小宝\",\"sex\":\"男\",\"birthday\":\"2024-01-10\"}}", "UTF-8"));
		// Logging in again after the registration lets the app load the account with its baby,
		// which the wait below depends on.
		smsLogin(phone);
		waitUntil(() -> BabyInfoManager.getCurrentBaby() != null && "小宝".equals(BabyInfoManager.getCurrentBaby().getName()));
		// Both logins start other activities; clearing them here keeps a test's first nextStarted
		// from picking up a login screen's leftover launch.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private void smsLogin(String phone) throws Exception {
		Activity login = start(NewLoginActivity.class, new Intent());
		type(login, R.id.et_account_telnum, phone);
		// Counting the stored SMS rows first makes the wait below detect a new code even when the
		// phone has logged in before, e.g. during the second login in loginWithBaby.
		int before = server.stored("sms").size();
		click(login, R.id.tv_get_verification);
		waitUntil(() -> server.stored("sms").size() > before);
		// The code is read back from the server, not the device, so the login is checked against
		// the server's own record.
		type(login, R.id.et_account_verification, server.smsCode(phone));
		click(login, R.id.tv_account_login);
		// The login screen finishes only after a successful login, so the wait doubles as the
		// success check.
		waitUntil(login::isFinishing);
	}

	private static void post(String form) throws Exception {
		// Targets the same local endpoint the app uses; nothing here retries, so a server that is
		// down fails the test at the connection or at the status check.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8082/BabyAPI/BabyInfoApi.aspx").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Only the HTTP status is checked; the response body is never read.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/**
	 * Returns the newest row, which the tests treat as the one the step just made; an empty table
	 * makes get(-1) throw, failing the test.
	 */
	private static JsonObject last(String table) {
		JsonArray rows = server.stored(table);
		return rows.get(rows.size() - 1).getAsJsonObject();
	}

	/**
	 * Linear scan that returns the first row whose field equals the value, so a duplicate id would
	 * always resolve to the earlier row; no match fails the test with the table, key and value in
	 * the message.
	 */
	private static JsonObject row(String table, String key, int value) {
		for (int k = 0; k < server.stored(table).size(); k++) {
			JsonObject o = server.stored(table).get(k).getAsJsonObject();
			if (o.get(key).getAsInt() == value) return o;
		}
		throw new AssertionError("no " + table + " " + key + "=" + value);
	}

	private static ServiceInfo order(int id) {
		// Rebuilds the order from the server's current row, so pay status and price reflect what
		// the server holds now, not what the screen was given earlier.
		return GSON.fromJson(row("services", "id", id), ServiceInfo.class);
	}

	private static double balance(String phone) {
		for (int k = 0; k < server.stored("users").size(); k++) {
			JsonObject u = server.stored("users").get(k).getAsJsonObject();
			// A user row without a gold field counts as balance 0, which is what
			// refusalsOfBookingQuestionAndPayment expects for an account that was never credited.
			if (phone.equals(u.get("phonenum").getAsString())) return u.has("gold") ? u.get("gold").getAsDouble() : 0;
		}
		throw new AssertionError("no user " + phone);
	}

	private static String photo(String name) throws Exception {
		// The file sits in the app's cache directory and is overwritten when a name is reused.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (OutputStream out = new java.io.FileOutputStream(f)) {
			// An 8 by 8 ARGB bitmap compressed to PNG gives a real, decodable image file, which
			// the upload and image-loading paths need.
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getAbsolutePath();
	}

	/** The next day from tomorrow on that falls on the weekday. */
	private static LocalDate next(DayOfWeek day) {
		// Starting from tomorrow, never today, keeps the date in the future: if today is Monday,
		// next(MONDAY) is seven days later, while on a Sunday it is the very next day.
		LocalDate d = LocalDate.now().plusDays(1);
		while (d.getDayOfWeek() != day) d = d.plusDays(1);
		return d;
	}

	private static Intent doctor(int id, String name) {
		// The screens read these two extras as the doctor's id and display name.
		return new Intent().putExtra("DoctorId", id).putExtra("DoctorName", name);
	}

	/** Books the doctor's half-day through the booking screen (the calendar's answer given back to it). */
	private AppointmentInfoEditActivity book(int docId, LocalDate day, String halfDay, String des) throws Exception {
		// fromflag 1 is the value every booking in these tests uses; it is passed through to the
		// booking screen as is.
		AppointmentInfoEditActivity edit = start(AppointmentInfoEditActivity.class, doctor(docId, "王敏").putExtra("fromflag", 1));
		click(edit, R.id.aae_tv_time);
		Intent calendar = nextStarted(edit);
		assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
		// Hands the booking screen the result CalendarActivity would send, the same two extras
		// pickFreeHalfDayOnTheCalendar reads from the real calendar, without driving the calendar
		// screen itself.
		shadowOf(edit).receiveResult(calendar, Activity.RESULT_OK,
				new Intent().putExtra("SelectServiceDate", day.toString()).putExtra("SelectServiceTime", halfDay));
		type(edit, R.id.aae_et_content, des);
		// Submits without waiting; callers wait for the success or refusal toast, since a refused
		// booking leaves the screen open.
		click(edit, R.id.title_right_tv);
		return edit;
	}

	/** Pays the order from the balance through the payment screen. */
	private void payFromBalance(int orderId) throws Exception {
		PayV2Activity pay = start(PayV2Activity.class, new Intent().putExtra("ServiceInfo", order(orderId)));
		// aps_rl_wx is the option these tests use for paying from the balance; aps_rl_weixin is
		// the one that leads to WXPayEntryActivity.
		click(pay, R.id.aps_rl_wx);
		click(pay, R.id.aps_tv_pay);
		// The payment screen finishes only once the payment succeeds, so the wait fails the test
		// when the balance is short.
		waitUntil(pay::isFinishing);
	}

	@Test
	public void askDoctorInText() throws Exception {
		loginWithBaby("13900000001");
		BqDescriptionActivity ask = start(BqDescriptionActivity.class, doctor(1, "王敏"));
		// The baby's name on the screen comes from the baby registered in loginWithBaby.
		assertEquals("小宝", ((TextView) ask.findViewById(R.id.abd_tv_babyname)).getText().toString());
		type(ask, R.id.abd_et_content, "宝宝咳嗽三天了");
		// The 7 asserted here matches the length of the seven-character description typed just
		// above.
		assertEquals("7", ((TextView) ask.findViewById(R.id.abd_tv_ysr)).getText().toString());
		click(ask, R.id.title_right_tv);
		waitUntil(ask::isFinishing);

		JsonObject o = last("services");
		assertEquals("宝宝咳嗽三天了", o.get("des").getAsString());
		assertEquals(1, o.get("serviceid").getAsInt());
		// Only the description is sent from this screen; the price of 20 and serviceid 1 come from
		// the server's data for doctor 1.
		assertEquals(20.0, o.get("price").getAsDouble(), 0.001);
		assertEquals(0, o.get("paystatus").getAsInt());
		assertEquals(BabyInfoManager.getCurrentBaby().getBabyid(), o.get("babyid").getAsInt());
		Intent detail = nextStarted(ask);
		assertEquals(ServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen is given the ServiceInfo for the row just created, shown by matching
		// its id to the stored row.
		assertEquals(o.get("id").getAsInt(), ((ServiceInfo) detail.getSerializableExtra("ServiceInfo")).getId());
	}

	/** The order's detail; once paid its button starts the chat with the doctor. */
	@Test
	public void orderDetailThenChatAfterPaying() throws Exception {
		loginWithBaby("13900000020");
		BqDescriptionActivity ask = start(BqDescriptionActivity.class, doctor(1, "王敏"));
		type(ask, R.id.abd_et_content, "宝宝发烧");
		click(ask, R.id.title_right_tv);
		waitUntil(ask::isFinishing);
		int orderId = last("services").get("id").getAsInt();
		// Kept as a controller so the intent the payment screen sends back can later be delivered
		// with newIntent.
		ActivityController<ServiceDetailActivity> screen = Robolectric.buildActivity(ServiceDetailActivity.class, nextStarted(ask)).setup();
		ServiceDetailActivity detail = screen.get();
		// The price is loaded asynchronously, so the test waits for it before pressing the button,
		// which at this point still leads to payment.
		waitUntil(() -> ((TextView) detail.findViewById(R.id.asd_tv_price)).getText().toString().contains("20"));
		click(detail, R.id.asd_tv_submit);
		// The detail screen starts payment for a result, so the for-result queue is read here
		// instead of nextStarted.
		Intent toPay = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(PayV2Activity.class.getName(), toPay.getComponent().getClassName());

		// 50 covers the order's 20, letting the balance payment go through.
		Services.credit(server, "13900000020", 50);
		PayV2Activity pay = start(PayV2Activity.class, toPay);
		// Setting the calling activity gives the payment screen a caller, so it behaves as it does
		// when opened from the detail screen.
		shadowOf(pay).setCallingActivity(detail.getComponentName());
		click(pay, R.id.aps_rl_wx);
		click(pay, R.id.aps_tv_pay);
		waitUntil(pay::isFinishing);
		// Delivers the intent the payment screen started back to the detail screen as a new
		// intent; only after that does the same button start the chat instead of payment.
		screen.newIntent(nextStarted(pay));
		click(detail, R.id.asd_tv_submit);
		Intent chat = nextStarted(detail);
		// The chat is addressed by a URI with the rong scheme, which ConversationActivity is then
		// started with.
		assertEquals("rong", chat.getData().getScheme());
		ConversationActivity conversation = start(ConversationActivity.class, chat);
		assertTrue(((TextView) conversation.findViewById(R.id.title_name)).getText().toString().startsWith("王敏"));
	}

	/** A free consult sent unpaid (pay status 0) shows 开始咨询, and its button starts the chat. */
	@Test
	public void freeConsultStartsTheChat() throws Exception {
		loginWithBaby("13900001901");
		ServiceInfo free = askAndGetOrder("宝宝流鼻涕");
		// Only the local copy's price becomes 0; the stored order keeps its price and its pay
		// status stays 0, the case under test.
		free.setPrice(0);
		ServiceDetailActivity detail = start(ServiceDetailActivity.class, new Intent().putExtra("ServiceInfo", free));
		assertEquals(text(R.string.service_text91), ((TextView) detail.findViewById(R.id.asd_tv_submit)).getText().toString());
		click(detail, R.id.asd_tv_submit);
		assertEquals("rong", nextStarted(detail).getData().getScheme());
	}

	/** The chat screen opened with no conversation address: its doctor icon opens nothing. */
	@Test
	public void chatWithoutAddressDoctorIconOpensNothing() throws Exception {
		ConversationActivity conversation = start(ConversationActivity.class, new Intent());
		click(conversation, R.id.title_right_iv);
		// With no data URI on the intent the icon starts nothing at all.
		assertTrue(shadowOf(conversation).peekNextStartedActivity() == null);
	}

	@Test
	public void pickFreeHalfDayOnTheCalendar() throws Exception {
		loginWithBaby("13900000002");
		DoctorServiceInfo service = new DoctorServiceInfo();
		// Doctor 2 with service 4 is the combination whose schedule has free half-days for this
		// check.
		service.setDocid(2);
		service.setServiceid(4);
		CalendarActivity calendar = start(CalendarActivity.class, new Intent().putExtra("DoctorServiceInfo", service)
				.putExtra("babyId", BabyInfoManager.getCurrentBaby().getBabyid()));
		View picker = calendar.findViewById(R.id.ac_fl_calendar);
		// The picker is filled in after the schedule loads, so the test waits for its first child
		// before looking up day cells.
		waitUntil(() -> ((android.view.ViewGroup) picker).getChildCount() > 0);
		String day = next(DayOfWeek.TUESDAY).toString();
		// Day cells are tagged with their ISO date; when the Tuesday falls on the next page, the
		// dp_next tag advances the picker once, which is enough because next() never looks further
		// than seven days ahead.
		if (picker.findViewWithTag(day) == null) picker.findViewWithTag("dp_next").performClick();
		picker.findViewWithTag(day).performClick();
		assertEquals("上午", ((TextView) calendar.findViewById(R.id.ac_tv_am)).getText().toString());
		assertTrue(((TextView) calendar.findViewById(R.id.ac_tv_am_content)).getText().toString().contains("剩余 4 个号"));

		click(calendar, R.id.ac_rl_am);
		click(calendar, R.id.title_right_tv);
		// Confirming a half-day finishes the calendar and leaves the choice in its result intent,
		// read back below.
		assertTrue(calendar.isFinishing());
		Intent result = shadowOf(calendar).getResultIntent();
		assertEquals(day, result.getStringExtra("SelectServiceDate"));
		assertEquals("上午", result.getStringExtra("SelectServiceTime"));
	}

	@Test
	public void bookWithTwoPhotosPickedFromTheAlbum() throws Exception {
		loginWithBaby("13900000003");
		// The photo list is a shared singleton that outlives a single test, so it is emptied
		// before the grid is built from it.
		DataModel.getInstance().getmCurrentPhotoList().clear();
		org.robolectric.android.controller.ActivityController<AppointmentInfoEditActivity> screen = Robolectric.buildActivity(
				AppointmentInfoEditActivity.class, doctor(1, "王敏").putExtra("fromflag", 1)
						.setClass(RuntimeEnvironment.getApplication(), AppointmentInfoEditActivity.class)).setup();
		AppointmentInfoEditActivity edit = screen.get();
		GridView grid = (GridView) edit.findViewById(R.id.aae_gv_add_content_gridView);
		// The first grid cell opens the photo source dialog; this grid has no adapter item view,
		// so null is passed as the view.
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.view_userpic_bt_photo).performClick();
		assertEquals(ImgFolderListUI.class.getName(), nextStarted(edit).getComponent().getClassName());
		FileTraversal album = new FileTraversal();
		album.folderName = "Camera";
		// Three photos are offered and all three checked; one is removed again in the preview
		// below.
		for (String n : new String[] {"a.png", "b.png", "x.png"}) album.files.add(photo(n));
		ImgsUI pick = start(ImgsUI.class, new Intent().putExtra("data", album));
		GridView pictures = (GridView) pick.findViewById(R.id.gridView1);
		for (int k = 0; k < 3; k++) {
			((android.widget.CheckBox) pictures.getAdapter().getView(k, null, pictures).findViewById(R.id.iig_cb)).setChecked(true);
		}
		click(pick, R.id.button3);
		assertEquals(AppointmentInfoEditActivity.class.getName(), nextStarted(pick).getComponent().getClassName());
		// The grid is refreshed from the shared list when the screen resumes, so pausing and
		// resuming stands in for coming back from the picker.
		screen.pause().resume();
		// The count is one more than the three picked photos.
		assertEquals(4, grid.getAdapter().getCount());

		grid.performItemClick(null, 2, 2);
		assertEquals(ShowImgActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
		// Started without extras; the preview works from the shared photo list, which is why it
		// shows 3/3 after the last photo is opened.
		ShowImgActivity preview = start(ShowImgActivity.class, new Intent());
		assertEquals("3/3", ((TextView) preview.findViewById(R.id.title_name)).getText().toString());
		click(preview, R.id.title_right_tv);
		// After the preview removes a photo, another resume rebuilds the grid, now one cell fewer.
		screen.pause().resume();
		assertEquals(3, grid.getAdapter().getCount());

		LocalDate monday = next(DayOfWeek.MONDAY);
		click(edit, R.id.aae_tv_time);
		Intent calendar = nextStarted(edit);
		shadowOf(edit).receiveResult(calendar, Activity.RESULT_OK,
				new Intent().putExtra("SelectServiceDate", monday.toString()).putExtra("SelectServiceTime", "下午"));
		type(edit, R.id.aae_et_content, "复诊，带检查单");
		click(edit, R.id.title_right_tv);
		waitForToast(text(R.string.appintment_info_text2));
		assertTrue(edit.isFinishing());

		JsonObject o = last("services");
		assertEquals(4, o.get("serviceid").getAsInt());
		assertEquals(monday.toString(), o.get("yydate").getAsString());
		assertEquals("下午", o.get("yytime").getAsString());
		// The hospital name is not entered on the screen; it comes from doctor 1's server data.
		assertEquals("杭州市西湖区妇幼保健院", o.get("hospital").getAsString());
		for (String k : new String[] {"img1path", "img2path"}) {
			String url = o.get(k).getAsString();
			// Each uploaded photo URL ends in a file name the server saved under its data
			// directory; only two of the three slots are filled after the removal.
			assertTrue(new File(server.dataDir(), "files/" + url.substring(url.lastIndexOf('/') + 1)).isFile());
		}
		assertEquals("", o.get("img3path").getAsString());
	}

	@Test
	public void bookingStopsWhenAPhotoCannotBeUploaded() throws Exception {
		loginWithBaby("13900000030");
		// The file is made and then deleted so the shared list points at a path that no longer
		// exists, making the upload fail.
		String gone = photo("gone.png");
		DataModel.getInstance().getmCurrentPhotoList().add(gone);
		assertTrue(new File(gone).delete());
		int before = server.stored("services").size();
		AppointmentInfoEditActivity edit = book(1, next(DayOfWeek.MONDAY), "上午", "照片已删");
		waitForToast(text(R.string.upload_failed));
		// The progress dialog must be closed after the failure, and no order may be created.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(before, server.stored("services").size());

		ConnectivityManager net = (ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the same submit is refused before any upload, giving a different
		// toast.
		shadowOf(net).setActiveNetworkInfo(null);
		click(edit, R.id.title_right_tv);
		waitForToast(text(R.string.other_uploadpic_text1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(before, server.stored("services").size());
	}

	@Test
	public void seePendingBookingsAndTheirPhotos() throws Exception {
		loginWithBaby("13900000004");
		DataModel.getInstance().getmCurrentPhotoList().clear();
		// One photo is attached so the detail screen's grid has exactly one cell to open.
		DataModel.getInstance().getmCurrentPhotoList().add(photo("c.png"));
		book(2, next(DayOfWeek.THURSDAY), "上午", "看看湿疹");
		waitForToast(text(R.string.appintment_info_text2));

		MyAppointmentActivity mine = start(MyAppointmentActivity.class, new Intent());
		// The pending list lives inside the pager, so the lookup goes through it.
		ListView pending = (ListView) mine.findViewById(R.id.pager).findViewById(R.id.pa_listview);
		waitUntil(() -> pending.getAdapter().getCount() == 1);
		View row = pending.getAdapter().getView(0, null, pending);
		// The row names doctor 2's name joined to the service name; the booking is still unpaid,
		// shown as 待支付.
		assertEquals("李华-预约门诊", ((TextView) row.findViewById(R.id.ia_tv_name)).getText().toString());
		assertEquals("待支付", ((TextView) row.findViewById(R.id.ia_tv_status)).getText().toString());
		pending.performItemClick(row, 0, 0);
		Intent open = nextStarted(mine);
		assertEquals(AppointmentServiceDetailActivity.class.getName(), open.getComponent().getClassName());

		AppointmentServiceDetailActivity detail = start(AppointmentServiceDetailActivity.class, open);
		assertEquals("看看湿疹", ((TextView) detail.findViewById(R.id.aas_tv_bqdes)).getText().toString());
		assertEquals(text(R.string.service_text9), ((TextView) detail.findViewById(R.id.aav_tv_submit)).getText().toString());
		GridView photos = (GridView) detail.findViewById(R.id.aas_gridview);
		assertEquals(1, photos.getAdapter().getCount());
		// The real row view is passed so the click goes through the grid's item listener like a
		// tap.
		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		Intent large = nextStarted(detail);
		assertEquals(LargePhotoActivity.class.getName(), large.getComponent().getClassName());
		LargePhotoActivity viewer = start(LargePhotoActivity.class, large);
		// The large viewer counts positions over the booking's photos: one photo gives 1/1.
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.title_name)).getText().toString());
	}

	@Test
	public void payByAlipayAndWechatStaysUnpaidThenFromBalance() throws Exception {
		loginWithBaby("13900000005");
		ServiceInfo unpaid = askAndGetOrder("发烧38度");
		PayV2Activity pay = start(PayV2Activity.class, new Intent().putExtra("ServiceInfo", unpaid));
		// The displayed price is the order's 20 formatted with one decimal.
		assertEquals("￥20.0", ((TextView) pay.findViewById(R.id.aps_tv_serviceprice)).getText().toString());

		click(pay, R.id.aps_rl_ali);
		click(pay, R.id.aps_tv_pay);
		// The Alipay option is refused with the not-paid toast; no payment screen is started.
		waitForToast(text(R.string.pay_not_done));

		click(pay, R.id.aps_rl_weixin);
		click(pay, R.id.aps_tv_pay);
		// The WeChat request goes to the server first, so the test waits until the entry activity
		// has actually been started.
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent wechat = nextStarted(pay);
		assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
		// A prepay row tied to this order's id proves the server was asked before WeChat was
		// opened.
		assertEquals(unpaid.getId(), last("wxprepay").get("serviceonid").getAsInt());
		Activity answer = start(WXPayEntryActivity.class, wechat);
		// The entry activity finishes at once; with the paid-for-test switch off the payment stays
		// undone and the order keeps pay status 0.
		assertTrue(answer.isFinishing());
		waitForToast(text(R.string.pay_not_done));
		assertEquals(0, order(unpaid.getId()).getPaystatus());
		// The payment screen stays open after a failed WeChat payment, so the balance option can
		// be tried on the same screen.
		assertTrue(!pay.isFinishing());

		Services.credit(server, "13900000005", 50);
		click(pay, R.id.aps_rl_wx);
		click(pay, R.id.aps_tv_pay);
		waitForToast(text(R.string.pay_done));
		assertTrue(pay.isFinishing());
		assertEquals(5, order(unpaid.getId()).getPaystatus());
		// Worked case: a credit of 50 minus the order's 20 leaves 30, and the newest tally row
		// records -20.
		assertEquals(30.0, balance("13900000005"), 0.001);
		assertEquals(-20.0, last("tally").get("value").getAsDouble(), 0.001);
	}

	@Test
	public void paidByWechatOnTheServer() throws Exception {
		loginWithBaby("13900000021");
		ServiceInfo unpaid = askAndGetOrder("发烧39度");
		PayV2Activity pay = start(PayV2Activity.class, new Intent().putExtra("ServiceInfo", unpaid));
		click(pay, R.id.aps_rl_weixin);
		// The switch is global and outlives this test, so the finally block turns it off even when
		// the wait fails.
		WXAPIFactory.setPaidForTest(true);
		try {
			click(pay, R.id.aps_tv_pay);
			waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		} finally {
			WXAPIFactory.setPaidForTest(false);
		}
		// Opening the entry activity finishes the WeChat round trip, after which the server marks
		// the order paid.
		start(WXPayEntryActivity.class, nextStarted(pay));
		waitForToast(text(R.string.pay_done));
		assertEquals(5, order(unpaid.getId()).getPaystatus());
	}

	/** An order of ￥19.99 asks WeChat for 1999 fen, not a cent less. */
	@Test
	public void wechatFeeIsTheFullPriceInFen() throws Exception {
		loginWithBaby("13900001902");
		int id = askAndGetOrder("发烧").getId();
		JsonArray rows = server.stored("services");
		for (int k = 0; k < rows.size(); k++) {
			// The price is changed in the stored rows, and the file is rewritten below so the
			// server serves 19.99.
			if (rows.get(k).getAsJsonObject().get("id").getAsInt() == id) rows.get(k).getAsJsonObject().addProperty("price", 19.99);
		}
		Files.writeString(new File(server.dataDir(), "services.json").toPath(), rows.toString());
		PayV2Activity pay = start(PayV2Activity.class, new Intent().putExtra("ServiceInfo", order(id)));
		click(pay, R.id.aps_rl_weixin);
		click(pay, R.id.aps_tv_pay);
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		// In double arithmetic 19.99 times 100 is 1998.9999999999998, so truncating would send
		// 1998; the fee must be 1999.
		assertEquals(1999, last("wxprepay").get("total_fee").getAsInt());
	}

	private ServiceInfo askAndGetOrder(String des) throws Exception {
		BqDescriptionActivity ask = start(BqDescriptionActivity.class, doctor(1, "王敏"));
		type(ask, R.id.abd_et_content, des);
		click(ask, R.id.title_right_tv);
		waitUntil(ask::isFinishing);
		// Returns the order the question screen hands to the detail screen, not a row read from
		// the server.
		return (ServiceInfo) nextStarted(ask).getSerializableExtra("ServiceInfo");
	}

	private AppointmentServiceDetailActivity paidBooking(String phone, DayOfWeek day, String halfDay) throws Exception {
		loginWithBaby(phone);
		DataModel.getInstance().getmCurrentPhotoList().clear();
		// An empty photo list keeps the booking to text only, so no upload can fail it.
		book(1, next(day), halfDay, "体检");
		waitForToast(text(R.string.appintment_info_text2));
		int id = last("services").get("id").getAsInt();
		// A credit of 50 lets the booking be paid from the balance before the detail screen is
		// opened.
		Services.credit(server, phone, 50);
		payFromBalance(id);
		// The detail screen is started with the order as the server now holds it, after payment,
		// so it shows the paid state.
		return start(AppointmentServiceDetailActivity.class, new Intent().putExtra("ServiceInfo", order(id)));
	}

	@Test
	public void askRefundOfPaidBooking() throws Exception {
		AppointmentServiceDetailActivity detail = paidBooking("13900000006", DayOfWeek.WEDNESDAY, "晚上");
		int id = last("services").get("id").getAsInt();
		TextView submit = (TextView) detail.findViewById(R.id.aav_tv_submit);
		// A paid booking's button offers a refund, using service_text48.
		assertEquals(text(R.string.service_text48), submit.getText().toString());
		submit.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_text)).setText("临时有事去不了");
		dialog.findViewById(R.id.btn_ok).performClick();
		waitForToast(text(R.string.appintment_service_text1));
		// Once the refund request succeeds the button is hidden, and the stored order gets pay
		// status -1 and the reason typed.
		assertEquals(View.GONE, submit.getVisibility());
		JsonObject o = row("services", "id", id);
		assertEquals(-1, o.get("paystatus").getAsInt());
		assertEquals("临时有事去不了", o.get("refundreason").getAsString());
	}

	@Test
	public void rateAPaidBooking() throws Exception {
		AppointmentServiceDetailActivity detail = paidBooking("13900000007", DayOfWeek.MONDAY, "上午");
		int id = last("services").get("id").getAsInt();
		// The rating entry in the title bar is visible for a paid booking.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.title_right_tv).getVisibility());
		click(detail, R.id.title_right_tv);
		Intent rate = nextStarted(detail);
		ScoreActivity score = start(ScoreActivity.class, rate);
		// The rating screen shows the booking's description, here 体检 from paidBooking.
		assertEquals("体检", ((TextView) score.findViewById(R.id.ap_tv_question)).getText().toString());
		((RatingBar) score.findViewById(R.id.ap_ratingbar)).setRating(4);
		type(score, R.id.et_score_comment, "医生很耐心");
		click(score, R.id.ap_tv_submit);
		waitUntil(score::isFinishing);
		// A successful rating returns RESULT_OK to the screen that started it.
		assertEquals(Activity.RESULT_OK, shadowOf(score).getResultCode());
		JsonObject o = row("services", "id", id);
		assertEquals(5, o.get("serverstatus").getAsInt());
		assertEquals(4.0, o.get("evaluate").getAsDouble(), 0.001);
		assertEquals("医生很耐心", o.get("evacontent").getAsString());
	}

	private int askFreeQuestion(String question, String... photos) throws Exception {
		DataModel.getInstance().getmCurrentPhotoList().clear();
		// The shared list is reset and filled with the given paths; the question screen uploads
		// whatever it holds.
		for (String p : photos) DataModel.getInstance().getmCurrentPhotoList().add(p);
		OnlineAdvisoryEditActivity edit = start(OnlineAdvisoryEditActivity.class, new Intent());
		type(edit, R.id.aae_et_content, question);
		click(edit, R.id.aoa_tv_submit);
		waitUntil(edit::isFinishing);
		Intent thread = nextStarted(edit);
		assertEquals(OnlineAdvisoryDetailActivity.class.getName(), thread.getComponent().getClassName());
		// Returns -1 when the started intent carries no thread id.
		return thread.getIntExtra("OnlineAdvisoryId", -1);
	}

	@Test
	public void askFreeQuestionWithPhoto() throws Exception {
		loginWithBaby("13900000008");
		int id = askFreeQuestion("接种后发热怎么办", photo("d.png"));
		JsonObject c = row("consults", "id", id);
		assertEquals("接种后发热怎么办", c.get("question").getAsString());
		assertEquals(1, c.getAsJsonArray("pictures").size());
		// The question is sent without a doctor, yet the stored consult must end up with a
		// positive doctorId.
		assertTrue(c.get("doctorId").getAsInt() > 0);
	}

	@Test
	public void readThreadAndReplyWithTextAndPicture() throws Exception {
		loginWithBaby("13900000009");
		int id = askFreeQuestion("宝宝吃奶少");
		OnlineAdvisoryDetailActivity thread = start(OnlineAdvisoryDetailActivity.class, new Intent().putExtra("OnlineAdvisoryId", id));
		TextView question = (TextView) thread.findViewById(R.id.vod_tv_question);
		// The thread loads asynchronously; waiting for the question text ensures the reply goes to
		// a loaded thread.
		waitUntil(() -> "宝宝吃奶少".equals(question.getText().toString()));
		click(thread, R.id.aoad_iv_brow);
		type(thread, R.id.aoad_et_reply, "补充：每次只吃30毫升");
		click(thread, R.id.aoad_tv_send);
		TextView count = (TextView) thread.findViewById(R.id.vod_tv_reply);
		// The reply counter label starts with the count followed by a space, so "1 " cannot be
		// confused with a later 10.
		waitUntil(() -> count.getText().toString().startsWith("1 "));
		assertEquals("补充：每次只吃30毫升", last("replies").get("content").getAsString());

		click(thread, R.id.aoad_tv_pic);
		ShadowDialog.getLatestDialog().findViewById(R.id.view_userpic_bt_takephoto).performClick();
		Intent camera = nextStarted(thread);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a real PNG to the output URI, as a camera would, before the result is delivered;
		// the screen uploads that file.
		Files.write(new File(out.getPath()).toPath(), Files.readAllBytes(new File(photo("e.png")).toPath()));
		shadowOf(thread).receiveResult(camera, Activity.RESULT_OK, new Intent());
		waitUntil(() -> count.getText().toString().startsWith("2 "));
		String picture = last("replies").get("picture").getAsString();
		assertTrue(new File(server.dataDir(), "files/" + picture.substring(picture.lastIndexOf('/') + 1)).isFile());
		ListView replies = (ListView) thread.findViewById(R.id.aoad_listview);
		// Adapter counts include header and footer views, so they are added to the two replies.
		waitUntil(() -> replies.getAdapter().getCount() == 2 + replies.getHeaderViewsCount() + replies.getFooterViewsCount());
	}

	@Test
	public void tipTheDoctorFromTheBalance() throws Exception {
		loginWithBaby("13900000010");
		int id = askFreeQuestion("宝宝出疹子");
		Services.credit(server, "13900000010", 10);
		OnlineAdvisoryDetailActivity thread = start(OnlineAdvisoryDetailActivity.class, new Intent().putExtra("OnlineAdvisoryId", id));
		waitUntil(() -> "宝宝出疹子".equals(((TextView) thread.findViewById(R.id.vod_tv_question)).getText().toString()));
		click(thread, R.id.aoad_tv_dashang);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.da_tv_money)).setText("6");
		dialog.findViewById(R.id.da_tv_submit).performClick();
		waitForToast(text(R.string.tip_done));
		// Worked case: credited 10, tipped 6, leaving 4 in the balance.
		assertEquals(4.0, balance("13900000010"), 0.001);
		assertTrue(last("tally").get("title").getAsString().startsWith("打赏医生"));
	}

	@Test
	public void callConsultantThenCancelAndRateAnotherCall() throws Exception {
		loginWithBaby("13900000011");
		ConsultantCallActivity call = start(ConsultantCallActivity.class, new Intent());
		click(call, R.id.ac_tv_call);
		waitForToast(text(R.string.consultant_called));
		Intent current = nextStarted(call);
		assertEquals(ConsultantListActivity.class.getName(), current.getComponent().getClassName());
		JsonObject waiting = last("calls");
		// The call row must belong to the logged-in user.
		assertEquals(Integer.parseInt(AccountUtils.getUserId()), waiting.get("userid").getAsInt());

		ConsultantListActivity list = start(ConsultantListActivity.class, current);
		ListView calls = (ListView) list.findViewById(R.id.listview);
		waitUntil(() -> calls.getAdapter().getCount() == 1);
		click(list, R.id.title_right_tv);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		waitForToast(text(R.string.consultant_cancelled));
		waitUntil(() -> calls.getAdapter().getCount() == 0);
		assertEquals(2, row("calls", "id", waiting.get("id").getAsInt()).get("status").getAsInt());

		// A second call is needed because the cancelled one is gone from the list.
		click(start(ConsultantCallActivity.class, new Intent()), R.id.ac_tv_call);
		waitUntil(() -> last("calls").get("id").getAsInt() != waiting.get("id").getAsInt());
		// The earlier intent is reused; the list screen loads the current calls again when
		// started.
		list = start(ConsultantListActivity.class, current);
		ListView again = (ListView) list.findViewById(R.id.listview);
		waitUntil(() -> again.getAdapter().getCount() == 1);
		click(list, R.id.title_right_tv);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Dialog rate = ShadowDialog.getLatestDialog();
		((RatingBar) rate.findViewById(R.id.rating_view)).setRating(3);
		((EditText) rate.findViewById(R.id.et_comment)).setText("解答清楚");
		rate.findViewById(R.id.tv_ok).performClick();
		waitForToast(text(R.string.score_done));
		JsonObject rated = last("calls");
		// The rated call is stored with status 1 and the 3 stars given.
		assertEquals(1, rated.get("status").getAsInt());
		assertEquals(3, rated.get("evaluate").getAsInt());
	}

	@Test
	public void refusalsOfBookingQuestionAndPayment() throws Exception {
		loginWithBaby("13900000012");
		int orders = server.stored("services").size();
		AppointmentInfoEditActivity noDate = start(AppointmentInfoEditActivity.class, doctor(1, "王敏").putExtra("fromflag", 1));
		click(noDate, R.id.title_right_tv);
		// An empty description is checked before the missing date, giving two toasts in that
		// order.
		waitForToast(text(R.string.common_not_null));
		type(noDate, R.id.aae_et_content, "没有选时间");
		click(noDate, R.id.title_right_tv);
		waitForToast("请选择就诊时间");
		// Neither refused submit may create an order.
		assertEquals(orders, server.stored("services").size());

		LocalDate friday = next(DayOfWeek.FRIDAY);
		book(1, friday, "上午", "唯一的号");
		waitForToast(text(R.string.appintment_info_text2));
		// The same Friday morning half-day is booked twice; only the first succeeds, so exactly
		// one order is added.
		book(1, friday, "上午", "晚了一步");
		waitForToast("该时段已约满，请选择其他时间");
		assertEquals(orders + 1, server.stored("services").size());

		OnlineAdvisoryEditActivity empty = start(OnlineAdvisoryEditActivity.class, new Intent());
		int consults = server.stored("consults").size();
		click(empty, R.id.aoa_tv_submit);
		waitForToast(text(R.string.common_not_null));
		assertEquals(consults, server.stored("consults").size());

		ServiceInfo unpaid = askAndGetOrder("余额不够");
		PayV2Activity pay = start(PayV2Activity.class, new Intent().putExtra("ServiceInfo", unpaid));
		click(pay, R.id.aps_rl_wx);
		click(pay, R.id.aps_tv_pay);
		// The account was never credited, so the balance of 0 cannot cover the order; pay status
		// and balance stay unchanged.
		waitForToast("余额不足，请先充值");
		assertEquals(0, order(unpaid.getId()).getPaystatus());
		assertEquals(0.0, balance("13900000012"), 0.001);

		int id = askFreeQuestion("打赏但没钱");
		OnlineAdvisoryDetailActivity thread = start(OnlineAdvisoryDetailActivity.class, new Intent().putExtra("OnlineAdvisoryId", id));
		waitUntil(() -> "打赏但没钱".equals(((TextView) thread.findViewById(R.id.vod_tv_question)).getText().toString()));
		click(thread, R.id.aoad_tv_dashang);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.da_tv_money)).setText("5");
		dialog.findViewById(R.id.da_tv_submit).performClick();
		// Tipping 5 with a balance of 0 is refused with the same low-balance toast.
		waitForToast("余额不足，请先充值");
	}

	@Test
	public void chatPictureOpensLarge() throws Exception {
		Uri picture = Uri.fromFile(new File(photo("f.png")));
		// The same file serves as both photo and thumbnail, so either source is enough to fill the
		// image view.
		Activity large = start(com.wx.one.rong.PhotoActivity.class, new Intent().putExtra("photo", picture).putExtra("thumbnail", picture));
		assertEquals(text(R.string.rong_photo_title), ((TextView) large.findViewById(R.id.title_name)).getText().toString());
		// The image loads asynchronously, so the test waits until a drawable is set.
		waitUntil(() -> ((android.widget.ImageView) large.findViewById(R.id.arp_iv_photo)).getDrawable() != null);
	}
}
