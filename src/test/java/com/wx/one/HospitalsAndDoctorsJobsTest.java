/*
 * Checks the hospital and doctor screens through their own views: searching and filtering lists,
 * hospital and doctor detail pages, following, family-doctor signing, reviews, "my doctors" and QR
 * or bar code scanning. Each test opens a screen with `open`, drives it with taps, and follows the
 * intents it starts with `next` or `nextStarted`. It then checks either the views or the rows the
 * server stored, read back with `row`. Every test starts logged out, and tests that need an
 * account call `logIn` or `logInWithBaby` first. List helpers unwrap `XListView` headers so that
 * row numbers always count data rows only. Scanning feeds synthetic NV21 camera frames into the
 * scan screen and passes its result back to the screen that started it.
 */
package com.wx.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.wx.one.activity.CommentsActivity;
import com.wx.one.activity.HospitalDetailActivity;
import com.wx.one.activity.HospitalDoctorActivity;
import com.wx.one.activity.NewDoctorDetailActivity;
import com.wx.one.activity.appointment.AppointMentSearchActivity;
import com.wx.one.activity.appointment.AppointmentDoctorDetailActivity;
import com.wx.one.activity.appointment.AppointmentInfoEditActivity;
import com.wx.one.activity.appointment.SearchDoctorActivity;
import com.wx.one.activity.appointment.SearchHospitalActivity;
import com.wx.one.activity.launcher.NewLoginActivity;
import com.wx.one.activity.mine.MyDoctorsActivity;
import com.wx.one.activity.mine.MyDoctorsFamilyActivity;
import com.wx.one.activity.other.MapActivity;
import com.wx.one.bean.AppointDoctorInfo;
import com.wx.one.bean.LoginEvent;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.UserInfoManager;
import com.wx.one.zxing.view.ScanActivity;

import io.rong.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Hospitals and doctors: search, detail, follow, sign, reviews, my doctors, scanning, each through its screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HospitalsAndDoctorsJobsTest extends AppTestSupport {

	/** 杭州市西湖区翠苑社区卫生服务中心 (hospital 1) and where the device is, a few hundred metres from it. */
	private static final double CUIYUAN_LAT = 30.287, CUIYUAN_LNG = 120.121;

	/**
	 * Runs before every test, so a token or user left by an earlier test can never make a
	 * logged-out check pass or fail by accident.
	 */
	@Before
	public void loggedOut() {
		UserInfoManager.setUserInfo(null);
		AccountUtils.setLoginToken("");
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static <T extends Activity> T open(Class<T> cls, Intent extras) {
		// Setting the class name gives the intent an explicit component, so the activity sees an
		// intent like the one a real start would give it, extras included.
		return Robolectric.buildActivity(cls, extras.setClassName(RuntimeEnvironment.getApplication(), cls.getName())).setup().get();
	}

	/**
	 * Takes the intent the screen last started, checks that it targets `expected`, and builds and
	 * sets up that screen with that same intent, so its extras reach the new screen exactly as
	 * sent.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent next = nextStarted(from);
		assertNotNull("nothing started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/**
	 * Sets the last known GPS fix on Robolectric's shadow of `LocationManager`; the time is set to
	 * now so the fix reads as recent.
	 */
	private static void placeDevice(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Logs in through the SMS login screen; returns the user's id. */
	private static String logIn(String phone) throws Exception {
		NewLoginActivity login = open(NewLoginActivity.class, new Intent());
		type(login, R.id.et_account_telnum, phone);
		// The code from any earlier login is remembered so that a second login for the same phone
		// waits for a fresh code instead of reusing the old one.
		String before = server.smsCode(phone);
		click(login, R.id.tv_get_verification);
		waitUntil(() -> server.smsCode(phone) != null && !server.smsCode(phone).equals(before));
		type(login, R.id.et_account_verification, server.smsCode(phone));
		click(login, R.id.tv_account_login);
		waitUntil(login::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		return AccountUtils.getUserId();
	}

	/** Logs in with a baby (made through the server's baby call), the baby being the current one. */
	private static int logInWithBaby(String phone) throws Exception {
		logIn(phone);
		// The server's `RegBaby` reply carries the new baby's id in `Code`.
		JsonObject reply = post("RegBaby", "phonenum", phone, "name", "小满", "sex", "女", "birthday", "2024-01-15");
		int babyId = reply.get("Code").getAsInt();
		// Logging in a second time makes the app load the baby list again, and the wait then holds
		// until the new baby has become the current one.
		logIn(phone);
		waitUntil(() -> AccountUtils.getCurrentBabyId() == babyId);
		return babyId;
	}

	/**
	 * Sends a form POST to the newer API and parses the JSON reply. `fields` must come in
	 * name/value pairs: ("doctorid","2","focusstatus","1") becomes `doctorid=2&focusstatus=1`, and
	 * an odd count would read past the array.
	 */
	private static JsonObject post(String method, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int k = 0; k < fields.length; k += 2) {
			form.append(k > 0 ? "&" : "").append(fields[k]).append('=').append(URLEncoder.encode(fields[k + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8081/V2/" + method).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseString(read(conn)).getAsJsonObject();
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads the whole response body into memory and decodes it as UTF-8, which the Chinese
			// names in the replies need.
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}

	/** The data rows a list shows (without an XListView's header and footer). */
	private static Adapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// An `XListView` wraps its adapter in a `HeaderViewListAdapter`, so the wrapped adapter is
		// returned to give counts and positions without the header and footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// A list that has no adapter yet counts as 0 rows, so waits such as `count(...) > 0` keep
		// polling instead of throwing.
		return list.getAdapter() == null ? 0 : rows(list).getCount();
	}

	/** The text of a view in a list row. */
	private static String rowText(Activity a, int listId, int row, int textId) {
		ListView list = (ListView) a.findViewById(listId);
		// Builds the row view fresh from the adapter (no view to reuse), so the row can be read
		// even when it is not on screen.
		return ((TextView) rows(list).getView(row, null, list).findViewById(textId)).getText().toString();
	}

	private static List<String> column(Activity a, int listId, int textId) {
		List<String> out = new ArrayList<>();
		for (int k = 0; k < count(a, listId); k++) out.add(rowText(a, listId, k, textId));
		return out;
	}

	/** Taps a data row of an XListView (its header takes position 0). */
	private static void tapRow(Activity a, int listId, int row) {
		ListView list = (ListView) a.findViewById(listId);
		// `performItemClick` counts header rows as positions, so with one header data row 0 is
		// position 1.
		list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
	}

	/** Opens menu column of the drop-down menu and picks the rows by their text, one list after the other. */
	private static void pick(Activity a, int column, String... rowTexts) throws Exception {
		// The menu's child 0 is the row of column titles and its child 1 is the shared drop-down
		// list, so each title opens its own rows into that same list.
		ViewGroup menu = (ViewGroup) a.findViewById(R.id.search_menu);
		View title = ((ViewGroup) menu.getChildAt(0)).getChildAt(column);
		title.performClick();
		ListView list = (ListView) menu.getChildAt(1);
		for (String t : rowTexts) {
			// The index is kept in a one-element array because a lambda can only change a captured
			// array, not a local variable.
			int[] row = {-1};
			waitUntil(() -> {
				// Scans every row and keeps the last one whose item equals the text, so the text
				// must match an adapter item exactly.
				for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getCount(); k++) if (t.equals(list.getAdapter().getItem(k))) row[0] = k;
				if (row[0] < 0 && list.getAdapter() != null && list.getAdapter().getCount() == 0) {
					// opened before the screen's rows came in: closed and opened again, as a user would
					title.performClick();
					title.performClick();
				}
				return row[0] >= 0;
			});
			// Picking a row in one list can fill the next level, for example a province and then
			// its cities, which is why several texts are handled one after the other in the same
			// list.
			list.performItemClick(null, row[0], 0);
		}
	}

	private static JsonObject row(String table, String key, Object value) {
		for (JsonElement e : server.stored(table)) {
			// Values are compared as strings, so an int such as a baby id matches a stored number
			// or string alike; returns null when no row matches.
			if (String.valueOf(value).equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
		}
		return null;
	}

	/** A camera preview frame (NV21, the luminance first) showing the code, or nothing when text is null. */
	private static byte[] frame(Camera camera, String text, BarcodeFormat format) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// NV21 stores a full w×h luminance plane and then a half-size chroma plane, hence w*h*3/2
		// bytes: for a 640×480 preview that is 460800 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// Filling with 0xff makes the whole luminance plane white, so a frame with no code decodes
		// to nothing.
		java.util.Arrays.fill(nv21, (byte) 0xff);
		if (text == null) return nv21;
		// The code is sized at two thirds of the width; a QR code also gets two thirds of the
		// height, while a one-dimensional code gets a third. For 640×480 and QR that asks for
		// 426×320.
		BitMatrix code = new MultiFormatWriter().encode(text, format, w * 2 / 3, format == BarcodeFormat.QR_CODE ? h * 2 / 3 : h / 3);
		// Centres the code: with a 426-wide code on a 640 preview, left = (640 - 426) / 2 = 107.
		int left = (w - code.getWidth()) / 2, top = (h - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y)) nv21[(top + y) * w + left + x] = 0;
		return nv21;
	}

	/** Scans the code with the screen's scanner: frames go to its preview callback until it answers. */
	private static Intent scan(Activity from, String text, BarcodeFormat format) throws Exception {
		ScanActivity scanner = next(from, ScanActivity.class);
		Camera camera = Camera.open();
		// Sends one blank frame first, which the scanner must pass over without finishing.
		scanner.onPreviewFrame(frame(camera, null, null), camera);
		byte[] frame = frame(camera, text, format);
		// The same code frame is sent again until the scanner finishes, since decoding need not
		// succeed on the first frame it gets.
		waitUntil(() -> {
			scanner.onPreviewFrame(frame, camera);
			return scanner.isFinishing();
		});
		Intent result = shadowOf(scanner).getResultIntent();
		// Hands the scanner's result intent to the calling screen as `RESULT_OK` for the request
		// it started, which runs that screen's result handling.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		return result;
	}

	/** Lets a frame pass, so the screen lays its views out. */
	private static void drawFrame() {
		// Runs the main looper for 50 ms of simulated time, so queued layout and posted work on
		// the UI thread get done.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Counts every `LoginEvent` posted while it is registered on the `EventBus`; the bus reaches
	 * it through its public `onEvent(LoginEvent)` method.
	 */
	public static class LoginEvents {
		public int seen;

		public void onEvent(LoginEvent event) {
			seen++;
		}
	}

	// ---- hospitals ----

	@Test
	public void nearbyHospitalsAreListedNearestFirst() throws Exception {
		// Puts the device 0.002° of latitude north of hospital 1, about 0.002 × 111 km ≈ 222 m,
		// which is why the first row shows "222m".
		placeDevice(CUIYUAN_LAT + 0.002, CUIYUAN_LNG);
		SearchHospitalActivity search = open(SearchHospitalActivity.class, new Intent());
		waitUntil(() -> count(search, R.id.lv_list) > 0);
		List<String> names = column(search, R.id.lv_list, R.id.ihr_tv_name);
		assertEquals(9, names.size());
		assertEquals("西湖区翠苑社区卫生服务中心", names.get(0));
		assertEquals("杭州市西湖区妇幼保健院", names.get(1));
		assertEquals("222m", rowText(search, R.id.lv_list, 0, R.id.ihr_tv_dis));

		// Column 2 filters by hospital type; picking "全部" later gives back all 9 nearby rows.
		pick(search, 2, "妇幼保健院");
		waitUntil(() -> count(search, R.id.lv_list) == 2);
		assertEquals("宁波市鄞州区妇幼保健院", rowText(search, R.id.lv_list, 1, R.id.ihr_tv_name));

		pick(search, 2, "全部");
		waitUntil(() -> count(search, R.id.lv_list) == 9);
		// Column 0 picks the region in two steps, country-wide and then all of it, which gives one
		// page of 10. Tapping the `XListView` footer loads the next page, making 20.
		pick(search, 0, "全国", "全部");
		waitUntil(() -> count(search, R.id.lv_list) == 10);
		search.findViewById(R.id.xlistview_footer_content).performClick();
		waitUntil(() -> count(search, R.id.lv_list) == 20);
		assertEquals("西湖区翠苑社区卫生服务中心", rowText(search, R.id.lv_list, 0, R.id.ihr_tv_name));

		type(search, R.id.aas_et_text, "鼓楼");
		click(search, R.id.aas_iv_search);
		waitUntil(() -> count(search, R.id.lv_list) == 2);
		tapRow(search, R.id.lv_list, 1);
		Intent detail = nextStarted(search);
		assertEquals("13", detail.getStringExtra("HospitalId"));
		assertEquals("南京市鼓楼区妇幼保健所", detail.getStringExtra("HospitalName"));
		assertEquals("江苏省", detail.getStringExtra("ProviceName"));
		// `HospitalLoc` is passed as "longitude,latitude": for this hospital that is 118.765 and
		// then 32.072.
		assertEquals("118.765,32.072", detail.getStringExtra("HospitalLoc"));
	}

	@Test
	public void hospitalPageIsServedAndLeadsToMapAndDoctors() throws Exception {
		HospitalDetailActivity detail = open(HospitalDetailActivity.class, new Intent().putExtra("HospitalId", "3")
				.putExtra("HospitalName", "杭州市西湖区妇幼保健院").putExtra("HospitalLoc", "120.13,30.276"));
		assertEquals(text(R.string.hospital_detail_text6), ((TextView) detail.findViewById(R.id.tv_ourhospital_doctor)).getText().toString());
		WebView web = (WebView) detail.findViewById(R.id.webView);
		// The detail page shows a URL, so the test fetches that page itself and checks the
		// hospital's name, address and a doctor, and that the page calls the `myObj` bridge.
		String page = read((HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection());
		assertTrue(page.contains("杭州市西湖区妇幼保健院") && page.contains("天目山路88号") && page.contains("王敏") && page.contains("myObj.onLocationClick"));

		Object bridge = shadowOf(web).getJavascriptInterface("myObj");
		// The bridge's class may not be public, so its method is made accessible before the
		// reflective call; calling it stands in for the page's location link being tapped.
		java.lang.reflect.Method onLocation = bridge.getClass().getMethod("onLocationClick", String.class);
		onLocation.setAccessible(true);
		onLocation.invoke(bridge, "");
		Intent map = nextStarted(detail);
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// With `HospitalLoc` "120.13,30.276", the map must get latitude 30.276 from the second
		// part and longitude 120.13 from the first.
		assertEquals(30.276, map.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(120.13, map.getDoubleExtra("longitude", 0), 1e-9);

		click(detail, R.id.tv_ourhospital_doctor);
		assertEquals("3", next(detail, HospitalDoctorActivity.class).getIntent().getStringExtra("HospitalId"));
	}

	@Test
	public void mapShowsTheHospitalWhereItIs() throws Exception {
		MapActivity map = open(MapActivity.class, new Intent().putExtra("latitude", 30.276).putExtra("longitude", 120.13));
		MapView view = (MapView) map.findViewById(R.id.mapView);
		// Waits until the map has moved away from its default centre of latitude 0 to the position
		// it was given.
		waitUntil(() -> view.getMap().getMapStatus().target.latitude > 0);
		MapStatus status = view.getMap().getMapStatus();
		assertEquals(30.276, status.target.latitude, 1e-9);
		assertEquals(120.13, status.target.longitude, 1e-9);
		assertEquals(16f, status.zoom, 0);

		ShadowToast.reset();
		// A position of (-1, -1) is treated as having no address, and the map shows a toast
		// instead of a point.
		open(MapActivity.class, new Intent().putExtra("latitude", -1d).putExtra("longitude", -1d));
		waitForToast("该位置暂无具体地址信息");
	}

	@Test
	public void hospitalBecomesTheBabysVaccinationPoint() throws Exception {
		int babyId = logInWithBaby("13900080001");
		placeDevice(CUIYUAN_LAT, CUIYUAN_LNG);
		// `fromTag` 1 opens the search for choosing the baby's vaccination point, which changes
		// the detail button's text to `hospital_detail_text17`.
		SearchHospitalActivity search = open(SearchHospitalActivity.class, new Intent().putExtra("fromTag", 1));
		waitUntil(() -> count(search, R.id.lv_list) > 0);
		pick(search, 2, text(R.string.hospital_detail_text15));
		waitUntil(() -> count(search, R.id.lv_list) == 9);
		tapRow(search, R.id.lv_list, 0);
		HospitalDetailActivity detail = next(search, HospitalDetailActivity.class);
		TextView submit = (TextView) detail.findViewById(R.id.tv_ourhospital_doctor);
		assertEquals(text(R.string.hospital_detail_text17), submit.getText().toString());
		submit.performClick();
		waitUntil(detail::isFinishing);
		// Submitting must write the hospital's id, name, province and district into the server's
		// row for the current baby.
		JsonObject baby = row("babies", "id", babyId);
		assertEquals(1, baby.get("hospitalid").getAsInt());
		assertEquals("西湖区翠苑社区卫生服务中心", baby.get("hospitalname").getAsString());
		assertEquals("浙江省", baby.get("provincename").getAsString());
		assertEquals("西湖区", baby.get("districtname").getAsString());
	}

	@Test
	public void hospitalDoctorsAreFilteredByLevelAndDepartment() throws Exception {
		HospitalDoctorActivity doctors = open(HospitalDoctorActivity.class, new Intent().putExtra("HospitalId", "3"));
		waitUntil(() -> count(doctors, R.id.list) == 2);
		// The filter button may do nothing until the screen has loaded, so it is tapped again
		// until a dialog with a submit button shows.
		waitUntil(() -> {
			click(doctors, R.id.title_right_iv);
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.vds_tv_submit) != null;
		});
		Dialog filter = ShadowDialog.getLatestDialog();
		choose(filter, R.id.vds_fltop, "副主任医师");
		filter.findViewById(R.id.vds_tv_submit).performClick();
		assertEquals(List.of("李华"), column(doctors, R.id.list, R.id.idr_tv_name));
		// Lets a frame pass so the list lays out again before the dialog is used a second time.
		drawFrame();

		// The level chosen before stays selected, so this asks for level and department together,
		// and nothing matches both.
		choose(filter, R.id.vds_flbottom, "儿童保健科");
		filter.findViewById(R.id.vds_tv_submit).performClick();
		assertEquals(0, count(doctors, R.id.list));
		assertEquals(text(R.string.common_no_data), ((TextView) ((ListView) doctors.findViewById(R.id.list)).getEmptyView()).getText().toString());

		// With level back to "全部" and the department still set, only 王敏 is left.
		choose(filter, R.id.vds_fltop, "全部");
		filter.findViewById(R.id.vds_tv_submit).performClick();
		assertEquals(List.of("王敏"), column(doctors, R.id.list, R.id.idr_tv_name));
		tapRow(doctors, R.id.list, 0);
		assertEquals(1, nextStarted(doctors).getIntExtra("DoctorId", 0));
	}

	/**
	 * Taps every child of the flow layout whose text equals `tag`; the layout's children must all
	 * be `TextView`s.
	 */
	private static void choose(Dialog dialog, int flowId, String tag) {
		ViewGroup flow = (ViewGroup) dialog.findViewById(flowId);
		for (int k = 0; k < flow.getChildCount(); k++) {
			if (tag.equals(((TextView) flow.getChildAt(k)).getText().toString())) flow.getChildAt(k).performClick();
		}
	}

	// ---- doctors ----

	@Test
	public void doctorsAreSearchedByKeywordAndDepartment() throws Exception {
		SearchDoctorActivity search = open(SearchDoctorActivity.class, new Intent());
		// With no keyword all 6 doctors are listed; each later step narrows the same list: keyword
		// to 3, department to 2, province and city to 1.
		waitUntil(() -> count(search, R.id.lv_list) == 6);
		type(search, R.id.aas_et_text, "预防");
		click(search, R.id.aas_iv_search);
		waitUntil(() -> count(search, R.id.lv_list) == 3);
		pick(search, 2, "预防保健科");
		waitUntil(() -> count(search, R.id.lv_list) == 2);
		assertEquals(List.of("陈静", "赵丽"), column(search, R.id.lv_list, R.id.idr_tv_name));
		pick(search, 0, "浙江省", "杭州市");
		waitUntil(() -> count(search, R.id.lv_list) == 1);
		tapRow(search, R.id.lv_list, 0);
		assertEquals(3, next(search, NewDoctorDetailActivity.class).getIntent().getIntExtra("DoctorId", 0));
	}

	@Test
	public void doctorsToBookAreSearchedByService() throws Exception {
		// `fromflag` 1 lists the doctors who offer booking (4 rows, each priced per visit), while
		// a plain open lists 5.
		AppointMentSearchActivity booking = open(AppointMentSearchActivity.class, new Intent().putExtra("fromflag", 1));
		waitUntil(() -> count(booking, R.id.lv_list) == 4);
		assertEquals("50.0元/次", rowText(booking, R.id.lv_list, 0, R.id.idr_tv_extra));
		pick(booking, 1, "社区医生");
		waitUntil(() -> count(booking, R.id.lv_list) == 0);

		AppointMentSearchActivity consult = open(AppointMentSearchActivity.class, new Intent());
		waitUntil(() -> count(consult, R.id.lv_list) == 5);
		pick(consult, 1, "社区医生");
		waitUntil(() -> count(consult, R.id.lv_list) == 2);
		assertEquals("陈静", rowText(consult, R.id.lv_list, 0, R.id.idr_tv_name));
		tapRow(consult, R.id.lv_list, 0);
		Intent detail = nextStarted(consult);
		assertEquals(AppointmentDoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, ((AppointDoctorInfo) detail.getSerializableExtra("AppointmentDoctorInfo")).getDoctorid());
		// The detail intent carries `fromflag` 0 when the search screen was opened without one.
		assertEquals(0, detail.getIntExtra("fromflag", -1));
	}

	@Test
	public void doctorProfileShowsServicesAndLatestReviews() throws Exception {
		NewDoctorDetailActivity doctor = open(NewDoctorDetailActivity.class, new Intent().putExtra("DoctorId", 1));
		waitUntil(() -> "王敏".equals(((TextView) doctor.findViewById(R.id.tv_name)).getText().toString()));
		assertEquals("主任医师", ((TextView) doctor.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("杭州市西湖区妇幼保健院", ((TextView) doctor.findViewById(R.id.tv_hospitalname)).getText().toString());
		ViewGroup services = (ViewGroup) doctor.findViewById(R.id.services_layout);
		// The profile builds one row per service and at most 3 of the latest reviews, the newest
		// first.
		assertEquals(2, services.getChildCount());
		assertEquals("预约门诊", ((TextView) services.getChildAt(1).findViewById(R.id.ids_tv_name)).getText().toString());
		ViewGroup reviews = (ViewGroup) doctor.findViewById(R.id.comments_layout);
		assertEquals(3, reviews.getChildCount());
		assertEquals("米粒妈妈", ((TextView) reviews.getChildAt(0).findViewById(R.id.icr_tv_name)).getText().toString());
		click(doctor, R.id.tv_more_comments);
		assertEquals("1", next(doctor, CommentsActivity.class).getIntent().getStringExtra("DoctorId"));
	}

	@Test
	public void doctorIsFollowedAndUnfollowed() throws Exception {
		logIn("13900080002");
		NewDoctorDetailActivity doctor = open(NewDoctorDetailActivity.class, new Intent().putExtra("DoctorId", 6));
		TextView focus = (TextView) doctor.findViewById(R.id.tv_focus);
		waitUntil(() -> "0人关注".equals(focus.getText().toString()));
		// Following and unfollowing use two buttons, `btn_collect` and `btn_collect2`; the
		// follower count on screen and the server's focus row must change together.
		click(doctor, R.id.btn_collect);
		waitUntil(() -> "1人关注".equals(focus.getText().toString()));
		JsonObject follow = row("focus", "phonenum", "13900080002");
		assertEquals(6, follow.get("doctorid").getAsInt());
		click(doctor, R.id.btn_collect2);
		waitUntil(() -> "0人关注".equals(focus.getText().toString()));
		assertNull(row("focus", "phonenum", "13900080002"));
	}

	@Test
	public void familyDoctorSigningIsApplied() throws Exception {
		String userId = logIn("13900080003");
		NewDoctorDetailActivity doctor = open(NewDoctorDetailActivity.class, new Intent().putExtra("DoctorId", 4));
		TextView sign = (TextView) doctor.findViewById(R.id.and_tv_submit);
		assertEquals(View.VISIBLE, sign.getVisibility());
		sign.performClick();
		// Signing asks for confirmation in a dialog; confirming must store a sign row with the
		// doctor id and the logged-in user's id.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_signdoctor_comfirm).performClick();
		waitForToast("签约成功，该医生已是您的家庭医生");
		assertEquals(text(R.string.doctor_sign_applied), sign.getText().toString());
		JsonObject signed = row("signs", "phonenum", "13900080003");
		assertEquals(4, signed.get("docid").getAsInt());
		assertEquals(userId, signed.get("userid").getAsString());
	}

	@Test
	public void sharingADoctorIsNotReleased() throws Exception {
		NewDoctorDetailActivity doctor = open(NewDoctorDetailActivity.class, new Intent().putExtra("DoctorId", 1));
		click(doctor, R.id.btn_share);
		waitForToast(text(R.string.common_not_realse));
	}

	@Test
	public void reviewsAreReadPageByPage() throws Exception {
		CommentsActivity comments = open(CommentsActivity.class, new Intent().putExtra("DoctorId", "1"));
		// Reviews come 10 to a page: the footer loads the last 3, making 13, and refreshing starts
		// again from page 1 with 10.
		waitUntil(() -> count(comments, R.id.xlist) == 10);
		assertEquals("米粒妈妈", rowText(comments, R.id.xlist, 0, R.id.icr_tv_name));
		comments.findViewById(R.id.xlistview_footer_content).performClick();
		waitUntil(() -> count(comments, R.id.xlist) == 13);
		assertEquals("小雨妈妈", rowText(comments, R.id.xlist, 12, R.id.icr_tv_name));
		comments.onRefresh();
		waitUntil(() -> count(comments, R.id.xlist) == 10);
	}

	@Test
	public void bookingDetailFollowsTheDoctorAndGoesOnToBook() throws Exception {
		logIn("13900080004");
		AppointMentSearchActivity booking = open(AppointMentSearchActivity.class, new Intent().putExtra("fromflag", 1));
		waitUntil(() -> count(booking, R.id.lv_list) == 4);
		tapRow(booking, R.id.lv_list, 3);
		AppointmentDoctorDetailActivity detail = next(booking, AppointmentDoctorDetailActivity.class);
		assertEquals(text(R.string.appointment_text26), ((TextView) detail.findViewById(R.id.title_name)).getText().toString());
		assertEquals("刘洋", ((TextView) detail.findViewById(R.id.aad_tv_name)).getText().toString());
		assertEquals("45.0元/次", ((TextView) detail.findViewById(R.id.tv_online_consult_price)).getText().toString());
		TextView attention = (TextView) detail.findViewById(R.id.aad_tv_attention);
		// The right-hand drawable is set once the follow state has loaded, so reading the count
		// before that could see a stale value.
		waitUntil(() -> attention.getCompoundDrawables()[2] != null);
		assertEquals("0", attention.getText().toString());

		click(detail, R.id.aad_ll_attention);
		waitUntil(() -> "1".equals(attention.getText().toString()));
		assertEquals(5, row("focus", "phonenum", "13900080004").get("doctorid").getAsInt());

		// Opening the same doctor again from the list must show the follow stored on the server, a
		// count of 1.
		tapRow(booking, R.id.lv_list, 3);
		detail = next(booking, AppointmentDoctorDetailActivity.class);
		TextView again = (TextView) detail.findViewById(R.id.aad_tv_attention);
		waitUntil(() -> again.getCompoundDrawables()[2] != null);
		assertEquals("1", again.getText().toString());
		click(detail, R.id.aad_ll_attention);
		waitUntil(() -> "0".equals(again.getText().toString()));
		assertNull(row("focus", "phonenum", "13900080004"));

		// Going on to book passes the doctor's id and name and the booking flag to the booking
		// form.
		click(detail, R.id.aad_tv_submit);
		Intent book = nextStarted(detail);
		assertEquals(AppointmentInfoEditActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(5, book.getIntExtra("DoctorId", 0));
		assertEquals("刘洋", book.getStringExtra("DoctorName"));
		assertEquals(1, book.getIntExtra("fromflag", 0));
	}

	@Test
	public void myDoctorsShowSignedAndFollowedOnes() throws Exception {
		logIn("13900080005");
		// Follows doctor 2 and signs with doctor 1 straight through the API, so the screen has one
		// doctor of each kind to show.
		post("FocusDoctor", "token", AccountUtils.getLoginToken(), "doctorid", "2", "focusstatus", "1");
		post("ApplySignDoctor", "token", AccountUtils.getLoginToken(), "docid", "1");

		MyDoctorsActivity mine = open(MyDoctorsActivity.class, new Intent());
		waitUntil(() -> count(mine, R.id.list_view) == 2);
		ListView list = (ListView) mine.findViewById(R.id.list_view);
		// The signed doctor comes first under its own header, and the followed one comes after it
		// under a second header.
		View first = rows(list).getView(0, null, list), second = rows(list).getView(1, null, list);
		assertEquals("签约的医生", ((TextView) first.findViewById(R.id.imd_tv_header)).getText().toString());
		assertEquals("王敏", ((TextView) first.findViewById(R.id.idr_tv_name)).getText().toString());
		assertEquals("关注的医生", ((TextView) second.findViewById(R.id.imd_tv_header)).getText().toString());
		assertEquals("李华", ((TextView) second.findViewById(R.id.idr_tv_name)).getText().toString());
		first.findViewById(R.id.imd_row).performClick();
		assertEquals(1, nextStarted(mine).getIntExtra("DoctorId", 0));

		MyDoctorsFamilyActivity family = open(MyDoctorsFamilyActivity.class, new Intent());
		ViewPager pager = (ViewPager) family.findViewById(R.id.mydoctors_ViewPager);
		waitUntil(() -> pager.getAdapter() != null);
		assertEquals("家庭医生", pager.getAdapter().getPageTitle(0).toString());
		// The family page lists signed doctors only, so it shows 王敏 alone.
		ListView signed = (ListView) pager.getChildAt(0).findViewById(R.id.pd_list);
		assertEquals("王敏", ((TextView) signed.getAdapter().getView(0, null, signed).findViewById(R.id.idr_tv_name)).getText().toString());
		assertEquals(1, signed.getAdapter().getCount());
	}

	@Test
	public void scannedDoctorCodeOpensThatDoctor() throws Exception {
		SearchDoctorActivity search = open(SearchDoctorActivity.class, new Intent());
		click(search, R.id.title_right_iv);
		// A code of the form "WXYS_<id>" opens that doctor: "WXYS_5" leads to doctor 5, both from
		// the doctor search and from booking.
		assertEquals("WXYS_5", scan(search, "WXYS_5", BarcodeFormat.QR_CODE).getStringExtra("resultString"));
		assertEquals(5, next(search, NewDoctorDetailActivity.class).getIntent().getIntExtra("DoctorId", 0));

		AppointMentSearchActivity booking = open(AppointMentSearchActivity.class, new Intent());
		click(booking, R.id.title_right_iv);
		scan(booking, "WXYS_5", BarcodeFormat.QR_CODE);
		AppointmentDoctorDetailActivity detail = next(booking, AppointmentDoctorDetailActivity.class);
		waitUntil(() -> "刘洋".equals(((TextView) detail.findViewById(R.id.aad_tv_name)).getText().toString()));
		assertEquals("图文咨询", ((TextView) detail.findViewById(R.id.title_name)).getText().toString());
	}

	@Test
	public void scannedCodeOfNoKnownDoctorOpensNothingToBook() throws Exception {
		logIn("13900080007");
		SearchDoctorActivity search = open(SearchDoctorActivity.class, new Intent());
		click(search, R.id.title_right_iv);
		// A WXYS code whose id is not a number is refused with the `scan_wx_doctor` toast, and no
		// screen is started.
		scan(search, "WXYS_five", BarcodeFormat.QR_CODE);
		waitForToast(text(R.string.scan_wx_doctor));
		assertNull(nextStarted(search));

		AppointMentSearchActivity booking = open(AppointMentSearchActivity.class, new Intent());
		click(booking, R.id.title_right_iv);
		scan(booking, "WXYS_five", BarcodeFormat.QR_CODE);
		waitForToast(text(R.string.scan_wx_doctor));
		assertNull(nextStarted(booking));

		click(booking, R.id.title_right_iv);
		// A numeric id the server does not know still opens the booking detail, but it shows an
		// error toast and its submit starts nothing.
		scan(booking, "WXYS_99", BarcodeFormat.QR_CODE);
		AppointmentDoctorDetailActivity detail = next(booking, AppointmentDoctorDetailActivity.class);
		waitForToast("没有该医生的信息");
		click(detail, R.id.aad_tv_submit);
		assertNull(nextStarted(detail));
	}

	// ---- rules ----

	@Test
	public void searchesWithNoMatchShowTheEmptyState() throws Exception {
		SearchDoctorActivity doctors = open(SearchDoctorActivity.class, new Intent());
		waitUntil(() -> count(doctors, R.id.lv_list) == 6);
		type(doctors, R.id.aas_et_text, "不存在的医生");
		click(doctors, R.id.aas_iv_search);
		waitUntil(() -> count(doctors, R.id.lv_list) == 0);
		assertEquals(text(R.string.common_no_data), ((TextView) ((ListView) doctors.findViewById(R.id.lv_list)).getEmptyView()).getText().toString());

		SearchHospitalActivity hospitals = open(SearchHospitalActivity.class, new Intent());
		waitUntil(() -> count(hospitals, R.id.lv_list) > 0);
		type(hospitals, R.id.aas_et_text, "不存在的医院");
		click(hospitals, R.id.aas_iv_search);
		waitUntil(() -> count(hospitals, R.id.lv_list) == 0);
		assertEquals(View.VISIBLE, ((ListView) hospitals.findViewById(R.id.lv_list)).getEmptyView().getVisibility());
	}

	@Test
	public void loggedOutTapsAskForLogin() throws Exception {
		// Counts the login requests posted while the user is logged out; each of the three taps
		// below must post exactly one and must not open the next screen.
		LoginEvents events = new LoginEvents();
		EventBus.getDefault().register(events);
		try {
			NewDoctorDetailActivity doctor = open(NewDoctorDetailActivity.class, new Intent().putExtra("DoctorId", 1));
			waitUntil(() -> ((ViewGroup) doctor.findViewById(R.id.services_layout)).getChildCount() == 2);
			// Logged out, the profile hides the sign button and keeps the follow button invisible,
			// but its service rows stay tappable.
			assertEquals(View.GONE, doctor.findViewById(R.id.and_tv_submit).getVisibility());
			assertEquals(View.INVISIBLE, doctor.findViewById(R.id.btn_collect).getVisibility());
			((ViewGroup) doctor.findViewById(R.id.services_layout)).getChildAt(0).performClick();
			assertEquals(1, events.seen);
			assertTrue(doctor.isFinishing());

			AppointDoctorInfo info = new AppointDoctorInfo();
			info.setDoctorid(2);
			info.setDoctorname("李华");
			AppointmentDoctorDetailActivity detail = open(AppointmentDoctorDetailActivity.class, new Intent().putExtra("AppointmentDoctorInfo", info));
			click(detail, R.id.aad_ll_attention);
			assertEquals(2, events.seen);
			assertTrue(detail.isFinishing());
			detail = open(AppointmentDoctorDetailActivity.class, new Intent().putExtra("AppointmentDoctorInfo", info));
			click(detail, R.id.aad_tv_submit);
			assertEquals(3, events.seen);
			assertNull(nextStarted(detail));
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	@Test
	public void doctorServicesNeedABaby() throws Exception {
		logIn("13900080006");
		NewDoctorDetailActivity doctor = open(NewDoctorDetailActivity.class, new Intent().putExtra("DoctorId", 1));
		waitUntil(() -> ((ViewGroup) doctor.findViewById(R.id.services_layout)).getChildCount() == 2);
		((ViewGroup) doctor.findViewById(R.id.services_layout)).getChildAt(0).performClick();
		// A logged-in user with no baby who taps a service gets the `bbinfo_text54` toast instead
		// of a new screen.
		waitForToast(text(R.string.bbinfo_text54));
		assertNull(nextStarted(doctor));
	}

	@Test
	public void scanningRefusesWhatIsNoDoctorCode() throws Exception {
		SearchDoctorActivity search = open(SearchDoctorActivity.class, new Intent());
		click(search, R.id.title_right_iv);
		// Text that is not a WXYS code is refused on the doctor search with the `scan_wx_doctor`
		// toast, and on booking with a toast of its own.
		scan(search, "HELLO", BarcodeFormat.QR_CODE);
		waitForToast(text(R.string.scan_wx_doctor));
		assertNull(nextStarted(search));

		AppointMentSearchActivity booking = open(AppointMentSearchActivity.class, new Intent());
		click(booking, R.id.title_right_iv);
		scan(booking, "WX_5", BarcodeFormat.QR_CODE);
		waitForToast("这不是医生的二维码");
		assertNull(nextStarted(booking));

		Activity bar = open(SearchDoctorActivity.class, new Intent());
		// Starting the scanner with `BarCodeState` 1 scans a one-dimensional code; here the
		// CODE_128 text comes back unchanged as `resultString`.
		bar.startActivityForResult(new Intent(bar, ScanActivity.class).putExtra("BarCodeState", 1), 98);
		assertEquals("0712345678", scan(bar, "0712345678", BarcodeFormat.CODE_128).getStringExtra("resultString"));
	}
}
