/*
 * Drives the app's vaccine dashboard, dose plan and records, vaccine library, consent page,
 * vaccination booking, photo picking, growth diary and CommonActivity pages under Robolectric,
 * checking both what each screen shows and what the local HTTP server on ports 8081 and 8082
 * stored. Every server-backed test calls signIn first: it takes a new phone number, logs in,
 * registers babies born on BIRTHDAY, waits until the app's baby list is loaded and records the
 * appointment count that later checks subtract from. Screens are chained by taking the intent one
 * screen started and building the next activity from it, and results go back by hand through
 * receiveResult. call, post and get reach the server directly to set up or read state, and record,
 * last, reference and freeSlots read stored tables or the reference file. The event bus, the
 * DataModel caches and BabyInfoManager are shared between tests, so they are reset before each
 * one.
 */
package com.wx.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wx.one.activity.AddGrowthRecordActivity;
import com.wx.one.activity.GrowthStandardActivity;
import com.wx.one.activity.InformedConsentActivity;
import com.wx.one.activity.MyVaccinePlanAndHistory;
import com.wx.one.activity.VaccineLibraryActivity;
import com.wx.one.activity.VaccineLibraryDetailActivity;
import com.wx.one.activity.VaccineManageActivity;
import com.wx.one.activity.chooseimg.ImgFolderListUI;
import com.wx.one.activity.chooseimg.ImgsUI;
import com.wx.one.activity.mainfragment.AppointMentJzActivity;
import com.wx.one.activity.mainfragment.AppointMentJzActivity_bp;
import com.wx.one.activity.mainfragment.AppointMentJzSelectTimeActivity;
import com.wx.one.activity.mainfragment.AppointMentYYcodeActivity;
import com.wx.one.activity.mainfragment.VaccineJiezhongActivity;
import com.wx.one.activity.other.CommonActivity;
import com.wx.one.bean.DataManager;
import com.wx.one.bean.DataModel;
import com.wx.one.bean.OrderSchedulingInfo;
import com.wx.one.bean.VaccineInfo;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.BabyInfoManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** Vaccines, vaccination booking, growth diary, photo picking and the CommonActivity page switch, each through its screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VaccinesBookingAndGrowthJobsTest extends AppTestSupport {
	/**
	 * Static, so it is shared across all tests in the run and every signIn gets a distinct number;
	 * incrementAndGet returns the start plus one, so the first user is 13700000101.
	 */
	private static final AtomicLong PHONES = new AtomicLong(13700000100L);
	/** Ten months and five days old: the doses up to 9 months are past their windows, the next ones are at 12 months. */
	private static final LocalDate BIRTHDAY = LocalDate.now().minusMonths(10).minusDays(5);

	/**
	 * Phone number of the user the current test signed in; set by signIn and passed explicitly
	 * where a server method asks for it.
	 */
	private String phone;

	/**
	 * Runs before every test. It writes the field named bus inside the default EventBus through
	 * reflection, so screens keep calling the same default object while the registrations behind
	 * it are new.
	 */
	@Before
	public void freshEventBus() throws Exception {
		// Screens of earlier tests stay registered on the process-wide bus; each test starts with a new one.
		java.lang.reflect.Field bus = io.rong.eventbus.EventBus.class.getDeclaredField("bus");
		// setAccessible lets the reflective write go through whatever the field's access modifier
		// is.
		bus.setAccessible(true);
		bus.set(io.rong.eventbus.EventBus.getDefault(), new de.greenrobot.event.EventBus());
		// Booking tests wait for this cache to change identity or become non-null, so it must
		// start empty or they would see a list an earlier test loaded.
		DataModel.getInstance().setOrderSchedulingInfos(null);
		// The picked-photo list is shared through DataModel; clearing it keeps one test's photos
		// out of the next diary screen.
		DataModel.getInstance().setmCurrentPhotoList(null);
		// The stand-in LitePal keeps its database open from test to test.
		BabyInfoManager.clearAll();
	}

	/** Lets replies still on their way land within this test, not in the next one's screens. */
	@After
	public void settle() throws Exception {
		// Idles the main looper every 20 ms for about 600 ms of wall-clock time, so anything
		// posted to it in that window runs here.
		for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	// ---- the jobs ----

	@Test
	public void dashboardShowsTheNextVaccinationsOfTheBaby() throws Exception {
		// One baby only, so the dashboard shows it without any choice being made.
		signIn("小明");
		VaccineManageActivity a = Robolectric.buildActivity(VaccineManageActivity.class).setup().get();
		assertEquals("小明", text(a, R.id.avm_tv_babyname3));
		assertEquals(View.VISIBLE, a.findViewById(R.id.avm_rl_baby3).getVisibility());
		// The date label is filled only after the server reply, so the test waits before
		// comparing.
		waitUntil(() -> !text(a, R.id.avm_tv_recently_date3).isEmpty());
		// BIRTHDAY is ten months and five days back, so the next due doses fall at twelve months,
		// about one month and 25 days ahead, and the label begins with that ISO date.
		assertTrue(text(a, R.id.avm_tv_recently_date3).startsWith(BIRTHDAY.plusMonths(12).toString()));
		// The list is a plain view group of rows rather than an adapter view, so it is read
		// through ViewGroupRows.
		ViewGroupRows rows = new ViewGroupRows(a.findViewById(R.id.avm_lv));
		assertEquals(List.of("13价肺炎球菌多糖结合疫苗", "水痘减毒活疫苗"), rows.texts(R.id.frag_item_vaccine_name));

		// The first row opens the dose screen; the VaccineInfo extra is expected to carry vacid 13
		// for that vaccine.
		rows.get(0).performClick();
		Intent open = nextStarted(a);
		assertEquals(VaccineJiezhongActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(13, ((VaccineInfo) open.getSerializableExtra("vaccineInfo")).getVacid());
	}

	/** The device's geocoder names the city of its position. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Returns one address whatever max asks for; latitudes above 30 give the first city and
		 * others the second, so the fix at 30.27 below resolves to the first.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("浙江省");
			a.setLocality(latitude > 30 ? "杭州市" : "广州市");
			return Collections.singletonList(a);
		}

		/**
		 * Reports a geocoder as available to any caller that checks.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}
	}

	/**
	 * Installs CityGeocoder for this test only.
	 */
	@Test
	@Config(shadows = CityGeocoder.class)
	public void dashboardShowsTheLocalWeather() throws Exception {
		signIn("小明");
		// The fix is stored as the GPS provider's last known location, with the current time, so
		// the screen can read it at once.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.27);
		here.setLongitude(120.15);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		VaccineManageActivity a = Robolectric.buildActivity(VaccineManageActivity.class).setup().get();
		waitUntil(() -> !text(a, R.id.avm_tv_weather3).isEmpty());
		// The expected text is built from the server's own weather reply for the same city, so the
		// test holds whatever weather that returns; the label joins locality, weather and
		// temperature with single spaces.
		JsonObject w = call("GetWeather", "city", "杭州").getAsJsonObject("data");
		assertEquals("杭州市 " + w.get("weather").getAsString() + " " + w.get("temperature").getAsString(), text(a, R.id.avm_tv_weather3));
	}

	@Test
	public void switchingTheBabyShowsTheOther() throws Exception {
		// Two babies; the first registered is shown first.
		signIn("大宝", "二宝");
		VaccineManageActivity a = Robolectric.buildActivity(VaccineManageActivity.class).setup().get();
		assertEquals("大宝", text(a, R.id.avm_tv_babyname3));
		// Opens the baby picker; ShadowDialog.getLatestDialog returns the dialog shown last.
		click(a, R.id.avm_iv_selectbaby3);
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView babies = (ListView) picker.findViewById(R.id.dsb_lv);
		// populateItems makes the ListView create its child rows, so getChildAt and
		// performItemClick have views to work on.
		shadowOf(babies).populateItems();
		assertEquals(2, babies.getCount());
		// Picking row 1 is expected to change the shown name, store that baby as current and
		// dismiss the picker.
		babies.performItemClick(babies.getChildAt(1), 1, 1);
		assertEquals("二宝", text(a, R.id.avm_tv_babyname3));
		assertEquals(BabyInfoManager.getBabyList().get(1).getBabyid(), AccountUtils.getCurrentBabyId());
		assertFalse(picker.isShowing());

		// A baby added afterwards is offered the next time the picker opens.
		call("newBaby", "name", "三宝", "sex", "女", "birthday", BIRTHDAY.toString());
		// The app's list is refreshed from the server by hand, and the wait covers the reply
		// arriving later.
		DataManager.getInstance().getBabyListServer();
		waitUntil(() -> BabyInfoManager.getBabyList().size() == 3);
		// The count is read on the ListView found in the first picker, so the check holds only if
		// the reopened picker shows that same list, refilled with three babies.
		click(a, R.id.avm_iv_selectbaby3);
		shadowOf(babies).populateItems();
		assertEquals(3, babies.getCount());
	}

	@Test
	public void planAndRecordsShowTheBabysVaccinations() throws Exception {
		signIn("小红");
		// Records dose 1 of vaccine 1 on the birthday at point 2 straight on the server, so the
		// records tab will hold exactly this one entry.
		call("VacModify", "babyid", babyId(), "vacid", "1", "num", "1", "actdate", BIRTHDAY.toString(), "hospitalid", "2");
		MyVaccinePlanAndHistory a = Robolectric.buildActivity(MyVaccinePlanAndHistory.class).setup().get();
		// The pager's first child is the plan tab and its second the records tab; both use the id
		// vpg_lv.
		ViewPager pager = a.findViewById(R.id.frag_plan_history_vpinner);
		ListView plan = pager.getChildAt(0).findViewById(R.id.vpg_lv);
		waitUntil(() -> plan.getAdapter() != null && plan.getAdapter().getCount() > 0);
		shadowOf(plan).populateItems();
		// Row 0 is a header TextView rather than a dose row: the birth stage with its window from
		// BIRTHDAY to three months later, two spaces after the label.
		assertEquals("出生时  " + BIRTHDAY + "至" + BIRTHDAY.plusMonths(3), ((TextView) plan.getChildAt(0)).getText().toString());
		assertEquals("乙肝疫苗 第1剂", ((TextView) plan.getChildAt(1).findViewById(R.id.ivd_tv_name)).getText().toString());
		assertEquals("已接种", ((TextView) plan.getChildAt(1).findViewById(R.id.ivd_tv_status)).getText().toString());
		// The consent link on the dose row starts the consent screen; vacid travels as a String
		// extra.
		plan.getChildAt(1).findViewById(R.id.ivd_tv_consent).performClick();
		Intent consent = nextStarted(a);
		assertEquals(InformedConsentActivity.class.getName(), consent.getComponent().getClassName());
		assertEquals("1", consent.getStringExtra("vacid"));

		ListView records = pager.getChildAt(1).findViewById(R.id.vpg_lv);
		// Waits for exactly one record, the dose recorded above.
		waitUntil(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
		shadowOf(records).populateItems();
		assertEquals("乙肝疫苗 第1剂", ((TextView) records.getChildAt(0).findViewById(R.id.ivd_tv_name)).getText().toString());
		// The info line shows the name of hospital 2, the point given to VacModify.
		assertEquals("西湖区北山街道社区卫生服务中心", ((TextView) records.getChildAt(0).findViewById(R.id.ivd_tv_info)).getText().toString());
	}

	@Test
	public void recordingAndCancellingAVaccination() throws Exception {
		signIn("小刚");
		MyVaccinePlanAndHistory plan = Robolectric.buildActivity(MyVaccinePlanAndHistory.class).setup().get();
		ViewPager pager = plan.findViewById(R.id.frag_plan_history_vpinner);
		ListView list = pager.getChildAt(0).findViewById(R.id.vpg_lv);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// rowOf matches the adapter's items, so it works before any row view exists.
		int row = rowOf(list, "A群流脑多糖疫苗 第2剂");
		// A null view is passed, so the click handler is expected to rely on the position alone.
		list.performItemClick(null, row, row);
		// Built from the intent the plan screen started; the planned date shown is nine months
		// after birth.
		VaccineJiezhongActivity change = Robolectric.buildActivity(VaccineJiezhongActivity.class, nextStarted(plan)).setup().get();
		assertEquals("A群流脑多糖疫苗", text(change, R.id.tv_vaccine_name));
		assertEquals(BIRTHDAY.plusMonths(9).toString(), text(change, R.id.tv_vaccine_time));

		// Six days ago lies after the birthday and not in the future, so the screen is expected to
		// record rather than move the plan.
		LocalDate given = LocalDate.now().minusDays(6);
		click(change, R.id.vaccine_info_rl_time);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, hence getMonthValue() - 1; a March date passes 2.
		picker.updateDate(given.getYear(), given.getMonthValue() - 1, given.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted, so the time label is updated before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(given.toString(), text(change, R.id.tv_vaccine_time));
		click(change, R.id.tv_confirm);
		// The screen finishes once the server accepts the dose; the stored row for vaccine 9 dose
		// 2 should then have nstatus 1 and the date at midnight.
		waitUntil(change::isFinishing);
		JsonObject rec = record(9, 2);
		assertEquals(1, rec.get("nstatus").getAsInt());
		assertEquals(given + " 00:00:00", rec.get("actdate").getAsString());

		// The records tab refreshes on its own and should show the new dose with the chosen date
		// at the start of its status.
		ListView records = pager.getChildAt(1).findViewById(R.id.vpg_lv);
		waitUntil(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
		shadowOf(records).populateItems();
		assertTrue(((TextView) records.getChildAt(0).findViewById(R.id.ivd_tv_status)).getText().toString().startsWith(given.toString()));
		// statusOf builds the row view fresh from the adapter on each poll, so it sees the new
		// status without a layout pass.
		waitUntil(() -> "已接种".equals(statusOf(list, "A群流脑多糖疫苗 第2剂")));

		row = rowOf(list, "A群流脑多糖疫苗 第2剂");
		list.performItemClick(null, row, row);
		VaccineJiezhongActivity cancel = Robolectric.buildActivity(VaccineJiezhongActivity.class, nextStarted(plan)).setup().get();
		// For a dose that has a record, the same screen offers cancelling on its confirm view.
		assertEquals("取消接种", text(cancel, R.id.tv_confirm));
		click(cancel, R.id.tv_confirm);
		waitUntil(cancel::isFinishing);
		// Cancelling clears nstatus on the stored row rather than deleting the row.
		assertFalse(record(9, 2).has("nstatus"));
		waitUntil(() -> records.getAdapter().getCount() == 0);
	}

	@Test
	public void vaccineLibraryByClass() throws Exception {
		signIn("小兰");
		VaccineLibraryActivity a = Robolectric.buildActivity(VaccineLibraryActivity.class).setup().get();
		ViewPager pager = a.findViewById(R.id.frag_knowledge_vpinner);
		// Each page of this pager is itself a ListView, one per vaccine class.
		ListView first = (ListView) pager.getChildAt(0);
		waitUntil(() -> first.getAdapter() != null);
		// The first class is expected to list 11 vaccines and the second 4.
		assertEquals(11, first.getAdapter().getCount());
		// Switching to page 1 and idling lets the pager create that page before it is read.
		pager.setCurrentItem(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView second = (ListView) pager.getChildAt(1);
		assertEquals(4, second.getAdapter().getCount());
		shadowOf(second).populateItems();
		assertEquals("b型流感嗜血杆菌结合疫苗", ((TextView) second.getChildAt(0).findViewById(R.id.frag_item_vaccine_name)).getText().toString());
		second.performItemClick(second.getChildAt(0), 0, 0);
		Intent detail = nextStarted(a);
		assertEquals(VaccineLibraryDetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	@Test
	public void vaccineLibraryEntry() throws Exception {
		signIn("小兰");
		VaccineLibraryActivity library = Robolectric.buildActivity(VaccineLibraryActivity.class).setup().get();
		ListView first = (ListView) ((ViewPager) library.findViewById(R.id.frag_knowledge_vpinner)).getChildAt(0);
		waitUntil(() -> first.getAdapter() != null);
		shadowOf(first).populateItems();
		// Row 1 of the first class is expected to be the vaccine that reference entry 2 describes.
		first.performItemClick(first.getChildAt(1), 1, 1);
		VaccineLibraryDetailActivity a = Robolectric.buildActivity(VaccineLibraryDetailActivity.class, nextStarted(library)).setup().get();
		// Taboo and attention texts are compared with the reference file rather than fixed
		// strings.
		JsonObject bcg = reference("vaccines", 2);
		assertEquals("卡介苗", text(a, R.id.avi_tv_vaccine_name));
		assertEquals("免费", text(a, R.id.avi_tv_free));
		assertEquals("必选", text(a, R.id.avi_tv_elect));
		assertEquals(bcg.get("taboo").getAsString(), text(a, R.id.tv_taboo));
		assertEquals(bcg.get("attention").getAsString(), text(a, R.id.tv_attention));
		// getCreatedFromResId tells which drawable the free label's background was inflated from.
		assertEquals(R.drawable.vaccine_free, shadowOf(a.findViewById(R.id.avi_tv_free).getBackground()).getCreatedFromResId());
	}

	@Test
	public void consentIsSigned() throws Exception {
		signIn("小芳");
		// agreeusr 0 opens the screen for an unsigned consent, which shows the first status text.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), InformedConsentActivity.class)
				.putExtra("num", "1").putExtra("vacid", "14").putExtra("agreeusr", 0);
		InformedConsentActivity a = Robolectric.buildActivity(InformedConsentActivity.class, open).setup().get();
		assertEquals(a.getString(R.string.informed_consent_text1), text(a, R.id.informed_tv_status));
		// The shadow only records the URL; the test fetches the same URL itself to check the
		// server-rendered page.
		String page = shadowOf((WebView) a.findViewById(R.id.informed_consent_webview)).getLastLoadedUrl();
		assertTrue(page.contains("vacid=14") && page.contains("babyid=" + babyId()));
		String html = get(page);
		assertTrue(html.contains("小芳") && html.contains("水痘减毒活疫苗 第1剂") && html.contains("尚未签署"));

		// Tapping the radio button signs: a toast, the screen finishing, agreeusr 1 on the stored
		// record and the page turning to signed.
		click(a, R.id.informed_consent_rb);
		waitForToast(a.getString(R.string.informed_consent_text2));
		assertTrue(a.isFinishing());
		assertEquals(1, record(14, 1).get("agreeusr").getAsInt());
		assertTrue(get(page).contains("已签署"));
	}

	@Test
	public void bookingASecondCategoryVaccineShowsItsCode() throws Exception {
		signIn("小军");
		VaccineManageActivity home = Robolectric.buildActivity(VaccineManageActivity.class).setup().get();
		// The first dashboard button starts the booking screen; the start is waited for rather
		// than assumed immediate.
		click(home, R.id.avm_bt_1);
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		// Holds the cached schedule before the booking screen loads; the wait below compares by
		// identity, so it ends only when a new list object is stored.
		Object cached = DataModel.getInstance().getOrderSchedulingInfos();
		AppointMentJzActivity book = Robolectric.buildActivity(AppointMentJzActivity.class, nextStarted(home)).setup().get();
		waitUntil(() -> DataModel.getInstance().getOrderSchedulingInfos() != cached);
		assertEquals("西湖区翠苑社区卫生服务中心", text(book, R.id.avs_tv_jzd));
		// The vaccine choice appears only after the screen's data arrives, so the click is retried
		// inside the wait until the content view is visible.
		waitUntil(() -> {
			click(book, R.id.avs_ll_vac2);
			return book.findViewById(R.id.ifv_content).getVisibility() == View.VISIBLE;
		});
		click(book, R.id.ifv_content);
		// Row 1 of the vaccine dialog is expected to be the vaccine whose name the next assertion
		// checks.
		ListView vaccines = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dsb_lv);
		shadowOf(vaccines).populateItems();
		vaccines.performItemClick(vaccines.getChildAt(1), 1, 1);
		assertEquals("水痘减毒活疫苗", text(book, R.id.frag_item_vaccine_name));

		click(book, R.id.avs_tv_date);
		Intent pick = nextStarted(book);
		// The time screen receives the booking point's id, 1, the point signIn registered the baby
		// at.
		assertEquals(1, pick.getIntExtra("HospitalId", 0));
		AppointMentJzSelectTimeActivity time = Robolectric.buildActivity(AppointMentJzSelectTimeActivity.class, pick).setup().get();
		RecyclerView days = time.findViewById(R.id.recyclerview);
		// RecyclerView creates view holders only after measure and layout; 1000 by 200 pixels
		// leaves room for at least two day cells, so position 1 has a holder.
		days.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		days.layout(0, 0, 1000, 200);
		// Day 1, then slot 1 of that day; the same indices read day and slot from the DataModel
		// cache to build the expected values.
		days.findViewHolderForAdapterPosition(1).itemView.performClick();
		GridView slots = time.findViewById(R.id.vaj1_gv);
		shadowOf(slots).populateItems();
		slots.performItemClick(slots.getChildAt(1), 1, 1);
		OrderSchedulingInfo day = DataModel.getInstance().<OrderSchedulingInfo>getOrderSchedulingInfos().get(1);
		OrderSchedulingInfo.SchedulingToday slot = day.getSchedule().get(1);
		click(time, R.id.vaj1_tv_submit);
		assertTrue(time.isFinishing());
		// The time screen's result is handed to the booking screen by hand, with the request
		// intent it answered.
		shadowOf(book).receiveResult(pick, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		assertEquals(day.getWeekday(), text(book, R.id.avs_tv_date));
		assertEquals(slot.getBeginTime() + " ~ " + slot.getEndTime(), text(book, R.id.avs_tv_time));

		// Submitting shows a confirmation dialog whose confirm view sends the booking.
		click(book, R.id.avs_tv_submit);
		ShadowDialog.getLatestDialog().findViewById(R.id.dvt_tv_confirm).performClick();
		waitUntil(book::isFinishing);
		JsonObject stored = last("appointments");
		assertEquals(day.getDat(), stored.get("dat").getAsString());
		assertEquals(slot.getBeginTime(), stored.get("sTime").getAsString());
		// The stored booking is expected to carry vacId 14 and category 2, the second category in
		// the test's name.
		assertEquals(14, stored.get("vacId").getAsInt());
		assertEquals(2, stored.get("category").getAsInt());

		// After finishing, the booking screen starts the code screen with the stored order number
		// as imuno.
		Intent code = nextStarted(book);
		assertEquals(stored.get("orderno").getAsString(), code.getStringExtra("imuno"));
		AppointMentYYcodeActivity shown = Robolectric.buildActivity(AppointMentYYcodeActivity.class, code).setup().get();
		assertEquals(stored.get("orderno").getAsString(), text(shown, R.id.ay_tv));
		// The code screen draws the order number into a bitmap on its image view.
		assertNotNull(((android.graphics.drawable.BitmapDrawable) ((ImageView) shown.findViewById(R.id.ay_iv)).getDrawable()).getBitmap());
		// The booked slot's begin time must be gone from the day's free slots on the server.
		assertFalse(freeSlots(day.getDat()).contains(slot.getBeginTime()));
	}

	@Test
	public void aPointPickedOnTheTimeScreenIsTaken() throws Exception {
		signIn("小亮");
		// Identity of the cache before the screen loads, used by the wait below.
		Object before = DataModel.getInstance().getOrderSchedulingInfos();
		AppointMentJzActivity book = Robolectric.buildActivity(AppointMentJzActivity.class).setup().get();
		waitUntil(() -> DataModel.getInstance().getOrderSchedulingInfos() != before);
		click(book, R.id.avs_tv_date);
		Intent pick = nextStarted(book);
		AppointMentJzSelectTimeActivity time = Robolectric.buildActivity(AppointMentJzSelectTimeActivity.class, pick).setup().get();
		// The point label on the time screen opens a point chooser; its answer, result code 97
		// with point id 3, is fed back by hand.
		click(time, R.id.vaj1_tv_babyjzd);
		shadowOf(time).receiveResult(nextStarted(time), 97, new Intent().putExtra("hospitalname", "杭州市西湖区妇幼保健院").putExtra("hospitalid", 3));
		// The time screen finishes at once, passing the new point back to the booking screen.
		assertTrue(time.isFinishing());
		Object cached = DataModel.getInstance().getOrderSchedulingInfos();
		// Forwards the time screen's own result code and intent, as the system would.
		shadowOf(book).receiveResult(pick, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
		assertEquals("杭州市西湖区妇幼保健院", text(book, R.id.avs_tv_jzd));
		// The new point makes the booking screen load a fresh schedule.
		waitUntil(() -> DataModel.getInstance().getOrderSchedulingInfos() != cached);
		click(book, R.id.avs_tv_date);
		// The next time screen is asked for point 3.
		assertEquals(3, nextStarted(book).getIntExtra("HospitalId", 0));
	}

	@Test
	public void theOlderBookingScreenQueriesThroughVolley() throws Exception {
		signIn("小光");
		// With no cached schedule, the empty view is expected until a point is chosen.
		DataModel.getInstance().setOrderSchedulingInfos(null);
		AppointMentJzActivity_bp a = Robolectric.buildActivity(AppointMentJzActivity_bp.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.vaj1_ll_empty).getVisibility());
		click(a, R.id.vaj1_tv_babyjzd);
		Intent point = nextStarted(a);
		// Result code 97 with point id 3 is fed back directly to this older screen.
		shadowOf(a).receiveResult(point, 97, new Intent().putExtra("hospitalname", "杭州市西湖区妇幼保健院").putExtra("hospitalid", 3));
		waitUntil(() -> a.findViewById(R.id.vaj1_ll_content).getVisibility() == View.VISIBLE);
		assertEquals("杭州市西湖区妇幼保健院", text(a, R.id.vaj1_tv_babyjzd));
		// Without any pick, submit is expected to book the first slot of the first day.
		OrderSchedulingInfo day = DataModel.getInstance().<OrderSchedulingInfo>getOrderSchedulingInfos().get(0);
		click(a, R.id.vaj1_tv_submit);
		waitUntil(a::isFinishing);
		JsonObject stored = last("appointments");
		assertEquals(3, stored.get("hospitalid").getAsInt());
		assertEquals(day.getDat(), stored.get("dat").getAsString());
		assertEquals(day.getSchedule().get(0).getBeginTime(), stored.get("sTime").getAsString());
		// The code screen is started with the stored order number.
		assertEquals(stored.get("orderno").getAsString(), nextStarted(a).getStringExtra("imuno"));
	}

	@Test
	public void diaryEntryWithTwoPickedPhotos() throws Exception {
		signIn("小雨");
		// Both pictures go into DCIM/Camera, so they appear in one album together.
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		File one = picture(album, "one.png", Color.RED), two = picture(album, "two.png", Color.BLUE);
		// stageid 7 is given to the screen and expected back on the stored record.
		ActivityController<AddGrowthRecordActivity> c = Robolectric.buildActivity(AddGrowthRecordActivity.class,
				new Intent().putExtra("stageid", 7)).setup();
		AddGrowthRecordActivity a = c.get();
		type(a, R.id.aad_et_content, "今天第一次叫妈妈");
		pickPhotos(a, one, two);
		// Pausing and resuming makes the screen read the picked list again; the grid then holds
		// the two photos plus the add cell, 3 items.
		c.pause().resume();
		GridView grid = a.findViewById(R.id.aad_gv_add_content_gridView);
		assertEquals(3, grid.getAdapter().getCount());

		// The title's right text is the save action.
		click(a, R.id.title_right_tv);
		waitUntil(a::isFinishing);
		JsonObject rec = last("babyrecs");
		assertEquals("今天第一次叫妈妈", rec.get("des").getAsString());
		assertEquals(7, rec.get("stageid").getAsInt());
		JsonArray imgs = rec.getAsJsonArray("imgs");
		assertEquals(2, imgs.size());
		for (JsonElement key : imgs) {
			// Each image key names a non-empty file under the server's files directory, so the
			// photos were uploaded before the record was stored.
			assertTrue(new File(server.dataDir(), "files/" + key.getAsString()).length() > 0);
		}
		// Saving empties the shared picked list.
		assertTrue(DataModel.getInstance().getmCurrentPhotoList().isEmpty());
	}

	@Test
	public void photosArePickedFromTheAlbums() throws Exception {
		// No signIn: picking photos reads local storage only. Two albums are made, DCIM/Camera and
		// Pictures/Saved, with one picture each.
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		File shot = picture(camera, "a.jpg", Color.GREEN);
		File saved = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Saved"), "b.png", Color.YELLOW);
		DataModel.getInstance().setmCurrentPhotoList(null);
		// The current activity tells the picker which screen to return to.
		DataModel.getInstance().setCurrentActivity(AddGrowthRecordActivity.class);
		ImgFolderListUI folders = Robolectric.buildActivity(ImgFolderListUI.class).setup().get();
		ListView list = folders.findViewById(R.id.listView1);
		shadowOf(list).populateItems();
		// Two albums; Camera is expected first, so the second row is the Saved album with one
		// picture.
		assertEquals(2, list.getCount());
		assertEquals("Camera", ((TextView) list.getChildAt(0).findViewById(R.id.iif_tv_name)).getText().toString());
		assertEquals("1张", ((TextView) list.getChildAt(1).findViewById(R.id.iif_tv_count)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		ImgsUI pics = Robolectric.buildActivity(ImgsUI.class, nextStarted(folders)).setup().get();
		GridView grid = pics.findViewById(R.id.gridView1);
		shadowOf(grid).populateItems();
		((CheckBox) grid.getChildAt(0).findViewById(R.id.iig_cb)).setChecked(true);
		// The button label counts the ticked pictures.
		assertEquals("已选择 1 张", ((TextView) pics.findViewById(R.id.button3)).getText().toString());
		click(pics, R.id.button3);
		Intent back = nextStarted(pics);
		assertEquals(AddGrowthRecordActivity.class.getName(), back.getComponent().getClassName());
		// Only the ticked picture's absolute path lands in the shared list, and the other file is
		// left in place.
		assertEquals(List.of(saved.getAbsolutePath()), DataModel.getInstance().getmCurrentPhotoList());
		assertTrue(shot.exists());
	}

	@Test
	public void photoTakenWithTheCamera() throws Exception {
		DataModel.getInstance().setmCurrentPhotoList(null);
		ActivityController<AddGrowthRecordActivity> c = Robolectric.buildActivity(AddGrowthRecordActivity.class).setup();
		AddGrowthRecordActivity a = c.get();
		GridView grid = a.findViewById(R.id.aad_gv_add_content_gridView);
		// With no photos yet, position 0 is the add cell.
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.view_userpic_bt_takephoto).performClick();
		Intent capture = nextStarted(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture intent names the output file through EXTRA_OUTPUT; the test writes a picture
		// at that path itself.
		File out = new File(((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture(out.getParentFile(), out.getName(), Color.MAGENTA);
		// RESULT_OK with null data: the screen is expected to take the file from the path it
		// chose, giving one photo plus the add cell.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(List.of(out.getAbsolutePath()), DataModel.getInstance().getmCurrentPhotoList());
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void growthStandardOfAStage() throws Exception {
		signIn("小林");
		GrowthStandardActivity a = Robolectric.buildActivity(GrowthStandardActivity.class, new Intent().putExtra("stageid", 3)).setup().get();
		// Waits until the stage's content view has been added, which happens after the server
		// reply.
		waitUntil(() -> ((android.view.ViewGroup) a.findViewById(R.id.ags_ll_content)).getChildCount() == 1);
		JsonObject stage = reference("stages", 3);
		// Stage 3 is labelled two months; its standard and game time texts come from the reference
		// file.
		assertEquals("2个月", text(a, R.id.gsv_tv_stage));
		assertEquals(stage.get("growthstd").getAsString(), text(a, R.id.gsv_tv_std));
		assertEquals(stage.get("gametime").getAsString(), text(a, R.id.gsv_tv_gametime));
		click(a, R.id.title_right_tv);
		// The right title action starts a screen compared by class name as a string.
		assertEquals("com.wx.one.activity.appointment.SearchDoctorActivity", nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void pageSwitchOpensTheGrowthDiaryAndTheOtherPages() throws Exception {
		signIn("小玉");
		// Uploads x1.png with a token from GetQLUPToken first, since RegBabyRec refuses image keys
		// that were never uploaded.
		call("upload", "token", call("GetQLUPToken", "Phonenum", phone).get("data").getAsString(), "key", "x1.png");
		// stageid and babyrecid -1 register a new record; imgs is a comma-terminated key list.
		call("RegBabyRec", "babyid", babyId(), "stageid", "-1", "des", "会翻身了", "imgs", "x1.png,", "babyrecid", "-1");
		CommonActivity diary = page(CommonActivity.PAGE_GROWTH_LIST_RECORD);
		ListView list = diary.findViewById(R.id.fgl_lv);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).populateItems();
		assertEquals("会翻身了", ((TextView) list.getChildAt(0).findViewById(R.id.ivd_tv_name)).getText().toString());
		// The status line counts the record's photos.
		assertEquals("1张照片", ((TextView) list.getChildAt(0).findViewById(R.id.ivd_tv_status)).getText().toString());
		click(diary, R.id.title_right_tv);
		// getNextStartedActivity removes the intent, so later checks do not see it.
		assertEquals(AddGrowthRecordActivity.class.getName(), shadowOf(diary).getNextStartedActivity().getComponent().getClassName());

		CommonActivity protocol = page(CommonActivity.PAGE_PROTOCOL_INFO);
		// The protocol text is loaded later, so the test waits for a known phrase.
		waitUntil(() -> text(protocol, R.id.fpi_tv_content).contains("不能代替医生的诊断"));
		assertEquals("用户使用协议", text(protocol, R.id.title_name));
		// For these pages only the presence of a fragment in ll_content is checked.
		for (int p : new int[] {CommonActivity.PAGE_UPDATE_PSW, CommonActivity.PAGE_ADD_GROUP_UP_RECORD, CommonActivity.PAGE_UPDATE_GROUP_UP_RECORD}) {
			assertNotNull(page(p).getSupportFragmentManager().findFragmentById(R.id.ll_content));
		}
	}

	// ---- the rules ----

	@Test
	public void bookingIsRefusedWithoutASlotOrForATakenOne() throws Exception {
		// Two babies: the first books through the screen, the second through the server.
		signIn("小东", "小西");
		AppointMentJzActivity book = Robolectric.buildActivity(AppointMentJzActivity.class).setup().get();
		// Waits for any schedule, since the cache was cleared before the test.
		waitUntil(() -> DataModel.getInstance().getOrderSchedulingInfos() != null);
		// Submitting with no slot picked is refused with a toast and stores nothing.
		click(book, R.id.avs_tv_submit);
		waitForToast(book.getString(R.string.service_text74));
		// Counts only this test's bookings against the baseline signIn recorded.
		assertEquals(0, server.stored("appointments").size() - appointmentsBefore);

		click(book, R.id.avs_tv_date);
		Intent pick = nextStarted(book);
		OrderSchedulingInfo day = DataModel.getInstance().<OrderSchedulingInfo>getOrderSchedulingInfos().get(0);
		// The second baby takes the first slot of the first day through the server before the
		// first baby tries.
		call("submitAppointInQueue", "babyid", String.valueOf(BabyInfoManager.getBabyList().get(1).getBabyid()), "hospitalid", "1",
				"dat", day.getDat(), "pMaM", day.getSchedule().get(0).getpMaM(), "sTime", day.getSchedule().get(0).getBeginTime(),
				"eTime", day.getSchedule().get(0).getEndTime());
		// Positions 0 and 0 select that same, now taken slot.
		shadowOf(book).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("weekPosition", 0).putExtra("timePosition", 0));
		click(book, R.id.avs_tv_submit);
		waitForToast("该时间段已约满，请选择其他时间");
		assertFalse(book.isFinishing());
		// Exactly one booking was stored, the second baby's.
		assertEquals(1, server.stored("appointments").size() - appointmentsBefore);
	}

	@Test
	public void diaryEntryWithoutTextIsRefused() throws Exception {
		signIn("小北");
		AddGrowthRecordActivity a = Robolectric.buildActivity(AddGrowthRecordActivity.class).setup().get();
		click(a, R.id.title_right_tv);
		// Saving with no text is refused with a toast and the screen stays open.
		waitForToast(a.getString(R.string.common_not_null));
		assertFalse(a.isFinishing());
		// The server also refuses a description of one space, with Result 0.
		assertTrue(call("RegBabyRec", "babyid", babyId(), "stageid", "-1", "des", " ", "babyrecid", "-1").get("Result").getAsInt() == 0);
		// An image key that was never uploaded is refused with a message naming it.
		assertEquals("图片未上传：nothing.png", call("RegBabyRec", "babyid", babyId(), "stageid", "-1", "des", "x", "imgs", "nothing.png,",
				"babyrecid", "-1").get("Message").getAsString());
		// No stored diary record belongs to this baby after the refusals.
		for (JsonElement r : server.stored("babyrecs")) {
			assertFalse(String.valueOf(babyId()).equals(r.getAsJsonObject().get("babyid").getAsString()));
		}
	}

	@Test
	public void aLaterDateMovesThePlanAndOnlyRecordedDosesAreCancelled() throws Exception {
		signIn("小南");
		LocalDate later = LocalDate.now().plusDays(20);
		// A date in the future moves the planned date rather than recording the dose.
		JsonObject moved = call("VacModify", "babyid", babyId(), "vacid", "14", "num", "1", "actdate", later.toString());
		assertEquals("接种计划已修改", moved.get("Message").getAsString());
		JsonObject rec = record(14, 1);
		// The moved dose stays unrecorded, with the new date as its planned etddate.
		assertFalse(rec.has("nstatus"));
		assertEquals(later + " 00:00:00", rec.get("etddate").getAsString());
		// The next inject date and the first listed vaccine follow the moved plan.
		JsonObject next = call("GetBabyWithVacNextInjectDate", "babyid", babyId()).getAsJsonObject("data");
		assertEquals(later + " 00:00:00", next.get("nextInjectDate").getAsString());
		assertEquals("水痘减毒活疫苗", next.getAsJsonArray("vaclist").get(0).getAsJsonObject().get("vacname").getAsString());

		// Cancelling a dose with no record is refused.
		assertEquals("该剂次还没有接种记录", call("VacCancel", "babyid", babyId(), "vacid", "14", "num", "1").get("Message").getAsString());
		// A date one day before the birthday is refused.
		assertEquals("接种日期不能早于出生日期", call("VacModify", "babyid", babyId(), "vacid", "1", "num", "1",
				"actdate", BIRTHDAY.minusDays(1).toString()).get("Message").getAsString());
		// The first CheckAgreement signs; the second reports it already signed.
		call("CheckAgreement", "babyid", babyId(), "vacid", "14", "num", "1");
		assertEquals("知情同意书已签署", call("CheckAgreement", "babyid", babyId(), "vacid", "14", "num", "1").get("Message").getAsString());
		// An unknown baby id gives Result 0.
		assertEquals(0, call("VacModify", "babyid", "999999", "vacid", "14", "num", "1", "actdate", later.toString()).get("Result").getAsInt());
	}

	// ---- helpers ----

	private int appointmentsBefore;

	/** Logs a new user in through the server's SMS login and adds the babies (born BIRTHDAY, at point 1), as the app holds them. */
	private void signIn(String... babies) throws Exception {
		// A new number each call, so every test works as a user with no earlier data.
		phone = String.valueOf(PHONES.incrementAndGet());
		// Requests an SMS code, then reads it from the server's accessor to log in.
		call("getSmsCode", "phonenum", phone, "utype", "1");
		JsonObject user = call("login", "phonenum", phone, "smscode", server.smsCode(phone), "platform", "1").getAsJsonObject("data");
		// The stored account and token make the app's own requests run as this user; call reads
		// the token too.
		AccountUtils.setLoginAccount(phone);
		AccountUtils.setLoginToken(user.get("logintoken").getAsString());
		for (String name : babies) {
			JsonObject data = new JsonObject();
			data.addProperty("phonenum", phone);
			data.addProperty("name", name);
			data.addProperty("sex", "男");
			data.addProperty("birthday", BIRTHDAY.toString());
			data.addProperty("hospitalid", 1);
			JsonObject lk = new JsonObject();
			// Babies are registered through the older API on port 8082, whose body is one form
			// field, lk, holding JSON with reqType and Data.
			lk.add("reqType", JsonParser.parseString("{\"rt\":\"RegBaby\"}"));
			lk.add("Data", data);
			post("http://127.0.0.1:8082/BabyAPI/BabyAPI.ASPX", "lk=" + URLEncoder.encode(lk.toString(), "UTF-8"));
		}
		// The app's list is refreshed and then awaited until every baby is loaded and a current
		// baby is set.
		DataManager.getInstance().getBabyListServer();
		waitUntil(() -> BabyInfoManager.getBabyList().size() == babies.length && AccountUtils.getCurrentBabyId() > 0);
		// Baseline for the booking counts checked later in the test.
		appointmentsBefore = server.stored("appointments").size();
	}

	/**
	 * The current baby id as text, for form fields and comparisons with stored values.
	 */
	private String babyId() {
		return String.valueOf(AccountUtils.getCurrentBabyId());
	}

	/** A newer call to the server as the signed-in user (HttpUtil's form fields and token). */
	private JsonObject call(String method, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		// kv holds name, value pairs in turn, so it must have an even length.
		for (int i = 0; i < kv.length; i += 2) {
			// Each pair ends with &, so the token can be appended without a separator.
			form.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		}
		// List.of(kv).contains checks names and values alike; a caller passing its own token, as
		// upload does, keeps it.
		if (!List.of(kv).contains("token")) {
			form.append("token=").append(URLEncoder.encode(AccountUtils.getLoginToken(), "UTF-8"));
		}
		// upload sends the form in the query string, with the word picture as its body.
		if (method.equals("upload")) {
			return JsonParser.parseString(post("http://127.0.0.1:8081/upload?" + form, "picture")).getAsJsonObject();
		}
		// Every other method is posted as a form under /V2/.
		return JsonParser.parseString(post("http://127.0.0.1:8081/V2/" + method, form.toString())).getAsJsonObject();
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// The body is a UTF-8 form, matching how the values were encoded.
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so a failing server call fails the test.
		return read(conn.getInputStream());
	}

	private static String get(String url) throws Exception {
		// Plain GET, used for the consent page.
		return read(new URL(url).openStream());
	}

	private static String read(InputStream in) throws Exception {
		// Closes the stream whatever happens and decodes the whole body as UTF-8.
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			is.transferTo(out);
			return out.toString(StandardCharsets.UTF_8.name());
		}
	}

	/** The beginning times of the point-1 slots still free on the day. */
	private String freeSlots(String dat) throws Exception {
		StringBuilder free = new StringBuilder();
		// Reads point 1's schedule and appends each slot's beginTime for the matching day, then a
		// space; two slots give "a b ", and a day not listed gives an empty string.
		for (JsonElement d : call("hospitalSchedule", "hospitalId", "1").getAsJsonArray("data")) {
			if (dat.equals(d.getAsJsonObject().get("dat").getAsString())) {
				d.getAsJsonObject().getAsJsonArray("schedule").forEach(s -> free.append(s.getAsJsonObject().get("beginTime").getAsString()).append(' '));
			}
		}
		return free.toString();
	}

	/**
	 * Finds this baby's stored record for the vaccine and dose by linear search; null when there
	 * is none.
	 */
	private JsonObject record(int vacid, int num) {
		for (JsonElement e : server.stored("vacrecords")) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("babyid").getAsString().equals(babyId()) && r.get("vacid").getAsInt() == vacid && r.get("num").getAsInt() == num) {
				return r;
			}
		}
		return null;
	}

	private static JsonObject last(String table) {
		JsonArray rows = server.stored(table);
		// The last stored row; an empty table makes get(-1) throw.
		return rows.get(rows.size() - 1).getAsJsonObject();
	}

	private static JsonObject reference(String key, int id) throws Exception {
		// Reads stubs/server/reference.json from the working directory on every call.
		JsonArray all = JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(new File("stubs/server/reference.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray(key);
		for (JsonElement e : all) {
			JsonObject o = e.getAsJsonObject();
			// Entries are matched by id, or by stageid when id is absent.
			if ((o.has("id") ? o.get("id") : o.get("stageid")).getAsInt() == id) {
				return o;
			}
		}
		return null;
	}

	private static CommonActivity page(int which) {
		// Builds CommonActivity with the page chosen by the fragment extra.
		return Robolectric.buildActivity(CommonActivity.class, new Intent().putExtra(CommonActivity.EXTRA_FRAGMENT_NAME, which)).setup().get();
	}

	/** Opens the albums from the diary screen's photo dialog and ticks the pictures in the first album. */
	private static void pickPhotos(AddGrowthRecordActivity a, File... pictures) {
		GridView grid = a.findViewById(R.id.aad_gv_add_content_gridView);
		// The last grid cell is the add cell, so count - 1 opens the photo source dialog.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		Dialog source = ShadowDialog.getLatestDialog();
		// The album button starts the folder list.
		source.findViewById(R.id.view_userpic_bt_photo).performClick();
		ImgFolderListUI folders = Robolectric.buildActivity(ImgFolderListUI.class, nextStarted(a)).setup().get();
		ListView list = folders.findViewById(R.id.listView1);
		shadowOf(list).populateItems();
		// Folder row 0 is expected to hold the given pictures.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ImgsUI pics = Robolectric.buildActivity(ImgsUI.class, nextStarted(folders)).setup().get();
		GridView images = pics.findViewById(R.id.gridView1);
		shadowOf(images).populateItems();
		// Ticks the first pictures.length cells; only their number is used, so grid order does not
		// matter.
		for (int i = 0; i < pictures.length; i++) {
			((CheckBox) images.getChildAt(i).findViewById(R.id.iig_cb)).setChecked(true);
		}
		click(pics, R.id.button3);
		// Confirming returns to the diary screen.
		assertEquals(AddGrowthRecordActivity.class.getName(), nextStarted(pics).getComponent().getClassName());
	}

	private static File picture(File dir, String name, int color) throws Exception {
		// Creates the folder path when missing.
		dir.mkdirs();
		File f = new File(dir, name);
		// A 40 by 30 bitmap filled with one color; PNG by file extension, otherwise JPEG at
		// quality 90.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	private static String text(Activity a, int id) {
		// The view must be a TextView, or the cast throws.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Position of the plan's dose with the title ("name 第n剂"). */
	private static int rowOf(ListView list, String title) {
		// Header rows are not VaccineInfo and are skipped; titles are built as name, " 第", number,
		// "剂".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof VaccineInfo && title.equals(((VaccineInfo) row).getVacname() + " 第" + ((VaccineInfo) row).getNum() + "剂")) {
				return i;
			}
		}
		// A missing dose fails the test at once.
		throw new AssertionError("no row " + title);
	}

	private static String statusOf(ListView list, String title) {
		// Builds the row view afresh from the adapter with no reused view.
		View row = list.getAdapter().getView(rowOf(list, title), null, list);
		return ((TextView) row.findViewById(R.id.ivd_tv_status)).getText().toString();
	}

	/** The rows a LinearListView laid out. */
	private static class ViewGroupRows {
		private final android.view.ViewGroup group;

		ViewGroupRows(View group) {
			// The view passed in must be a ViewGroup.
			this.group = (android.view.ViewGroup) group;
		}

		View get(int i) {
			return group.getChildAt(i);
		}

		/**
		 * Every row must contain a TextView with the given id, or this throws.
		 */
		List<String> texts(int id) {
			List<String> out = new java.util.ArrayList<>();
			for (int i = 0; i < group.getChildCount(); i++) {
				out.add(((TextView) group.getChildAt(i).findViewById(id)).getText().toString());
			}
			return out;
		}
	}
}
