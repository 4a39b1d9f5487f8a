/*
 * Drives the vaccine tab and the screens it leads to under Robolectric, always from a freshly
 * registered account. Screens are built from the recorded startActivityForResult entries, so each
 * answer goes back to the caller under the very request code it used, through
 * callOnActivityResult. Pickers, date dialogs and one-line edit dialogs are answered through
 * ShadowDialog's latest dialog, and outcomes are checked both on screen and in the server's stored
 * tables. A small ContentProvider answers the gallery's media-store query in the photo test.
 */
package com.wx.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wx.one.activity.CommonActivity;
import com.wx.one.activity.ExampleActivity;
import com.wx.one.activity.SelectPicActivity;
import com.wx.one.adapter.BBinfoAdapter;
import com.wx.one.bean.VaccineEntity;
import com.wx.one.util.Path;
import com.wx.one.util.SPCfgs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The vaccine tab's jobs: babies, the vaccine plan and its records, growth records, baby photos.
 * Each is driven through its screens as a new user would, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VaccineTabJobsTest extends AppTestSupport {

	/**
	 * Vaccination point names as the server lists them: CUIYUAN is the first baby's point, BEISHAN
	 * the alternative picked in edits and for the second baby.
	 */
	private static final String CUIYUAN = "西湖区翠苑社区卫生服务中心";
	private static final String BEISHAN = "西湖区北山街道社区卫生服务中心";

	// ---- screens, the screens they start and the answers they get ----

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		// The class is loaded from the intent's component name, so only explicit intents can be
		// started; an implicit one fails on its null component.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next screen started (with the request code its answer goes back under). */
	private static IntentForResult started(Activity a) {
		// The plain started-activity queue is popped and discarded, then the for-result queue is
		// read, so both of Robolectric's records of starts move forward together.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** The next screen started, once the app's background work has started it. */
	private static IntentForResult waitStarted(Activity a) throws InterruptedException {
		// peek does not consume, so started can still take the same entry afterwards.
		waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		return started(a);
	}

	/** Gives the screen the answer of the screen it started for a result. */
	private static void answer(Activity a, IntentForResult asked, Activity from) {
		answer(a, asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void answer(Activity a, IntentForResult asked, int code, Intent data) {
		// onActivityResult is called directly with the recorded request code; the answer can come
		// from any screen, or from none at all with a code and data given here.
		shadowOf(a).callOnActivityResult(asked.requestCode, code, data);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int imageOf(Activity a, int id) {
		// Gives the resource id a drawable was made from; a photo set as a bitmap gives another
		// value, which the photo tests check with !=.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// ---- dialogs ----

	/** Types text into the open one-line edit dialog and presses OK. */
	private static void answerEditDialog(String text) {
		// Works on whichever dialog opened last, so it must be called right after the click that
		// opens the edit dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.et_text)).setText(text);
		d.findViewById(R.id.btn_ok).performClick();
	}

	/** Taps the row named name in a list of the open picker dialog, once the server filled it. */
	private static void pick(int listId, String name) throws InterruptedException {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(listId);
		// The list fills once the server answers, so the row is waited for.
		waitUntil(() -> row(list, name) >= 0);
		int at = row(list, name);
		list.performItemClick(null, at, list.getAdapter().getItemId(at));
	}

	private static int row(ListView list, String name) {
		for (int k = 0; k < list.getAdapter().getCount(); k++)
			if (list.getAdapter().getItem(k).toString().contains("\"name\":\"" + name + "\"")) return k;
		return -1;
	}

	/** Presses OK on the open picker dialog (its click arrives through the main looper). */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's click is posted to the main looper; without this idle the caller
		// would go on before the choice had been applied.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickDate(LocalDate day) {
		DatePicker picker = (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datepicker);
		// DatePicker months count from 0 while LocalDate's count from 1, so the fifth month is
		// passed as 4.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		confirm();
	}

	// ---- a new user ----

	/** Registers on the launcher's screens; returns the "add the first baby" page register opens. */
	private Activity register(String phone) throws Exception {
		Activity login = launch();
		type(login, R.id.login_et_username, phone);
		click(login, R.id.login_tv_register);
		// Register is started for a result, so its intent is taken from the for-result record.
		Activity reg = start(started(login).intent);
		click(reg, R.id.register_tv_getyzm);
		waitUntil(() -> server.smsCode(phone) != null);
		type(reg, R.id.register_et_pwd, "secret1");
		type(reg, R.id.register_et_yzm, server.smsCode(phone));
		((CheckBox) reg.findViewById(R.id.register_cb)).setChecked(true);
		click(reg, R.id.register_tv_register);
		// The register screen finishing marks the account as created; it then starts the
		// first-baby page.
		waitUntil(reg::isFinishing);
		return start(started(reg).intent);
	}

	/** Fills in the baby page (name, nickname, sex, region, birthday, vaccination point) and saves. */
	private static void fillBaby(Activity page, String name, String birthday, String hospital) throws Exception {
		click(page, R.id.bbinfo_name);
		answerEditDialog(name);
		click(page, R.id.bbinfo_nickname);
		answerEditDialog(name + "宝");
		click(page, R.id.bbinfo_sex);
		// The sex is always set to female.
		ShadowDialog.getLatestDialog().findViewById(R.id.radioSexFemale).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		click(page, R.id.bbinfo_addr);
		// Each level's list loads after the one above is picked, so province, city and district
		// are picked in that order.
		pick(R.id.listViewProvince, "浙江省");
		pick(R.id.listViewCity, "杭州市");
		pick(R.id.listViewDist, "西湖区");
		confirm();
		click(page, R.id.bbinfo_birthday);
		pickDate(LocalDate.parse(birthday));
		click(page, R.id.bbinfo_jiezhongd);
		pick(R.id.listViewJiezhongdian, hospital);
		confirm();
		// Save is only tapped, not awaited; callers wait for the photo prompt or for an error
		// toast.
		click(page, R.id.title_right_tv);
	}

	/** The home screen, after the profile page its vaccine tab opens first for a new user was filled in. */
	private MainActivity home() throws Exception {
		// For a new user the home screen first starts the profile page, page 7, for a result.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IntentForResult profile = started(main);
		assertEquals(7, profile.intent.getIntExtra("fragentName", -1));
		Activity page = start(profile.intent);
		click(page, R.id.my_info_tv_nickname);
		// The parent's nickname is set here; the second baby's stored usrname is later checked
		// against it.
		answerEditDialog("家长");
		click(page, R.id.title_right_tv);
		waitUntil(page::isFinishing);
		// The profile's result is handed back so the home screen can go on to the vaccine tab.
		answer(main, profile, page);
		return main;
	}

	/** A new user: registers, adds the first baby (born 40 days ago, photo left for later) and lands on the vaccine tab. */
	private MainActivity newUserWithBaby(String phone, String name) throws Exception {
		Activity page = register(phone);
		fillBaby(page, name, LocalDate.now().minusDays(40).toString(), CUIYUAN);
		// Saving a new baby starts SelectPicActivity; it is cancelled, and saving again finishes
		// the page, which starts MainActivity.
		IntentForResult photo = waitStarted(page);
		assertEquals(SelectPicActivity.class.getName(), photo.intent.getComponent().getClassName());
		answer(page, photo, Activity.RESULT_CANCELED, null);
		click(page, R.id.title_right_tv);
		waitUntil(page::isFinishing);
		assertEquals(MainActivity.class.getName(), started(page).intent.getComponent().getClassName());
		MainActivity main = home();
		// Returns only once the next-vaccine list has entries.
		waitUntil(() -> nextVaccines(main).getCount() > 0);
		return main;
	}

	private static ListAdapter nextVaccines(Activity main) {
		ListAdapter a = ((ListView) main.findViewById(R.id.frag_vaccinetable_lv)).getAdapter();
		// Before the list has an adapter an empty one stands in, so waiting conditions read a
		// count of 0 instead of failing on null.
		return a != null ? a : new android.widget.ArrayAdapter<Object>(main, 0);
	}

	private static VaccineEntity.VaccineInfo vaccine(Activity main, int k) {
		// Items of the next-vaccine list are VaccineEntity.VaccineInfo objects.
		return (VaccineEntity.VaccineInfo) nextVaccines(main).getItem(k);
	}

	/** Opens a page of the Mine tab (the baby list, the reminder switches). */
	private static Activity minePage(MainActivity main, int row) throws Exception {
		main.findViewById(R.id.rb_my).performClick();
		// Idling lets the Mine tab's views be set up before a row on it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, row);
		return start(started(main).intent);
	}

	private static JsonObject baby(String phone, String name) {
		for (JsonElement b : server.stored("babies")) {
			JsonObject o = b.getAsJsonObject();
			// First baby matching both phone and name, or null.
			if (phone.equals(o.get("phonenum").getAsString()) && name.equals(o.get("name").getAsString())) return o;
		}
		return null;
	}

	private static JsonObject last(String table) {
		// The newest row of the table; an empty table fails with an index error.
		return server.stored(table).get(server.stored(table).size() - 1).getAsJsonObject();
	}

	// ---- jobs ----

	@Test
	public void firstBabyAfterRegistrationShowsItsNextVaccines() throws Exception {
		MainActivity main = newUserWithBaby("13600000001", "王小米");
		JsonObject stored = baby("13600000001", "王小米");
		assertEquals("王小米宝", stored.get("alias").getAsString());
		assertEquals("女", stored.get("sex").getAsString());
		// The birthday is stored in ISO date form.
		assertEquals(LocalDate.now().minusDays(40).toString(), stored.get("birthday").getAsString());
		assertEquals("西湖区", stored.get("districtname").getAsString());
		assertEquals(CUIYUAN, stored.get("hospitalname").getAsString());

		assertEquals("王小米宝", text(main, R.id.tv_nickname));
		assertTrue(text(main, R.id.tv_yearold).startsWith("1月")); // 40 days old
		assertEquals("待添加", text(main, R.id.fv_tv_height));
		assertEquals(CUIYUAN, text(main, R.id.tv_jz_addr));
		// the birth doses are past; next come those of the second month
		LocalDate due = LocalDate.now().minusDays(40).plusMonths(2);
		// The days left are counted from today to two months after birth; born 40 days ago, that
		// is about 20 days, depending on month lengths.
		assertEquals(String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), due)), text(main, R.id.tv_daynum));
		// The date is shown with unpadded month and day.
		assertTrue(text(main, R.id.tv_jz_date).startsWith(due.getYear() + "-" + due.getMonthValue() + "-" + due.getDayOfMonth()));
		assertEquals(5, nextVaccines(main).getCount());
		// The first next dose is due on that day at midnight.
		assertEquals(due + " 00:00:00", vaccine(main, 0).getEtddate());
	}

	@Test
	public void markingAVaccineDoneChangesThePlan() throws Exception {
		MainActivity main = newUserWithBaby("13600000002", "李乐");
		VaccineEntity.VaccineInfo first = vaccine(main, 0);
		((ListView) main.findViewById(R.id.frag_vaccinetable_lv)).performItemClick(null, 0, 0);
		// The details screen is started for a result, and main gets that answer further down.
		IntentForResult details = started(main);
		// the vaccine (an inner class made by Gson, with no outer object) travels whole, as between processes
		Parcel parcel = Parcel.obtain();
		details.intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The intent read back from the parcel, not the original object, starts the details
		// screen.
		Activity info = start(Intent.CREATOR.createFromParcel(parcel));
		assertEquals(first.getVacname(), text(info, R.id.tv_vaccine_name));
		// A dose not yet given shows the unmarked icon.
		assertEquals(R.drawable.xinxi_wei_selected, imageOf(info, R.id.iv_nstatus));

		click(info, R.id.iv_nstatus);
		answer(info, started(info), Activity.RESULT_CANCELED, null); // left without marking
		assertEquals(R.drawable.xinxi_wei_selected, imageOf(info, R.id.iv_nstatus));
		click(info, R.id.iv_nstatus);
		IntentForResult mark = started(info);
		// The second tap's start is the marking screen, built this time.
		Activity done = start(mark.intent);
		assertEquals(first.getVacname(), text(done, R.id.tv_vaccine_name));
		click(done, R.id.tv_vaccine_time);
		pickDate(LocalDate.now());
		click(done, R.id.vaccine_info_rl_hospital);
		answerEditDialog(BEISHAN);
		click(done, R.id.tv_confirm);
		waitUntil(done::isFinishing);
		// The newest vaccine record is the one just marked, with nstatus 1 and the picked day at
		// midnight.
		JsonObject rec = last("vacrecords");
		assertEquals(first.getVacid(), rec.get("vacid").getAsInt());
		assertEquals(first.getNum(), rec.get("num").getAsInt());
		assertEquals(1, rec.get("nstatus").getAsInt());
		assertEquals(LocalDate.now() + " 00:00:00", rec.get("actdate").getAsString());
		assertEquals(BEISHAN, rec.get("hospitalname").getAsString());
		// The marking screen's result switches the details icon to the marked one.
		answer(info, mark, done);
		assertEquals(R.drawable.xinxi_yi_selected, imageOf(info, R.id.iv_nstatus));

		// Closing details returns a cancelled result; the home list still leaves out the marked
		// dose and again holds five entries.
		answer(main, details, Activity.RESULT_CANCELED, null);
		for (int k = 0; k < nextVaccines(main).getCount(); k++)
			assertFalse(vaccine(main, k).getVacid() == first.getVacid() && vaccine(main, k).getNum() == first.getNum());
		assertEquals(5, nextVaccines(main).getCount());
	}

	@Test
	public void vaccineDetailsComeFromTheServerThenFromTheCache() throws Exception {
		MainActivity main = newUserWithBaby("13600000003", "郑六");
		VaccineEntity.VaccineInfo v = vaccine(main, 1);
		((ListView) main.findViewById(R.id.frag_vaccinetable_lv)).performItemClick(null, 1, 1);
		Intent details = started(main).intent;
		Activity info = start(details);
		// The class label follows the vaccine's ntype: 1 is one label, any other value the second.
		assertEquals(v.getNtype() == 1 ? "一类疫苗" : "二类疫苗", text(info, R.id.tv_vaccine_class));
		assertEquals(CUIYUAN, text(info, R.id.tv_addr));
		// The introduction arrives from the server after the screen is built.
		waitUntil(() -> !text(info, R.id.tv_intro).isEmpty());
		JsonObject dir = null;
		// Expected texts are read from the server's reference data file and matched by vaccine id;
		// no match leaves dir null and the next line fails.
		for (JsonElement e : new Gson().fromJson(
				Files.readString(new File("stubs/server/reference.json").toPath()), JsonObject.class).getAsJsonArray("vaccines"))
			if (e.getAsJsonObject().get("id").getAsInt() == v.getVacid()) dir = e.getAsJsonObject();
		assertEquals(dir.get("intro").getAsString(), text(info, R.id.tv_intro));
		assertEquals(dir.get("taboo").getAsString(), text(info, R.id.tv_taboo));
		assertEquals(dir.get("attention").getAsString(), text(info, R.id.tv_attention));

		// opened again without a network, the details come from the cache
		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(net).setActiveNetworkInfo(null);
		Activity again = start(details);
		// The no-network toast shows, yet the details are still filled from the cache.
		waitForToast(main.getString(R.string.common_network));
		assertEquals(dir.get("prevent").getAsString(), text(again, R.id.tv_prevent));
	}

	@Test
	public void wholePlanListsEveryDoseByAge() throws Exception {
		MainActivity main = newUserWithBaby("13600000004", "吴五");
		click(main, R.id.fv_iv_xinxiye);
		Activity plan = start(started(main).intent);
		ListView ages = (ListView) plan.findViewById(R.id.vfv_lv);
		assertEquals(16, ages.getAdapter().getCount()); // one row per age of the schedule
		// The first age row is birth.
		ViewGroup birth = (ViewGroup) ages.getAdapter().getView(0, null, ages);
		assertEquals("出生时", ((TextView) birth.findViewById(R.id.ivp_tv_age)).getText().toString());
		ViewGroup doses = birth.findViewById(R.id.ivp_ll_vaccine);
		// Birth holds two doses; the first is the hepatitis B vaccine.
		assertEquals(2, doses.getChildCount());
		assertEquals("乙肝疫苗", ((TextView) doses.getChildAt(0).findViewById(R.id.tv_vaccinename)).getText().toString());

		// a dose of the plan opens its details and can be marked done there
		doses.getChildAt(1).performClick();
		Activity info = start(started(plan).intent);
		assertEquals("卡介苗", text(info, R.id.tv_vaccine_name));
		click(info, R.id.iv_nstatus);
		Activity done = start(started(info).intent);
		assertEquals("卡介苗", text(done, R.id.tv_vaccine_name));
		click(done, R.id.tv_vaccine_time);
		// The day picked is 38 days ago, two days after the 40-day-old baby's birth.
		pickDate(LocalDate.now().minusDays(38));
		click(done, R.id.tv_confirm);
		waitUntil(done::isFinishing);
		// The newest record is for vacid 2, the birth dose tapped above.
		assertEquals(2, last("vacrecords").get("vacid").getAsInt());

		// the reply was kept as the plan: shown again, the dose is done
		Activity replan = start(new Intent(main, CommonActivity.class).putExtra("fragentName", 10));
		ListView ages2 = (ListView) replan.findViewById(R.id.vfv_lv);
		ViewGroup birth2 = ((ViewGroup) ages2.getAdapter().getView(0, null, ages2)).findViewById(R.id.ivp_ll_vaccine);
		TextView bcg = (TextView) birth2.getChildAt(1).findViewById(R.id.tv_vaccinename);
		// A done dose shows the given-icon as its left compound drawable.
		assertEquals(R.drawable.jihua_yijiezhong, shadowOf(bcg.getCompoundDrawables()[0]).getCreatedFromResId());
	}

	@Test
	public void secondBabyIsAddedAndSwitchedTo() throws Exception {
		MainActivity main = newUserWithBaby("13600000005", "赵一");
		Activity profile = minePage(main, R.id.frag_mine_tv_mineinfo);
		// Waits until the profile shows the parent's nickname before closing it.
		waitUntil(() -> "家长".equals(text(profile, R.id.my_info_tv_nickname)));
		profile.finish();
		Activity list = minePage(main, R.id.frag_mine_tv_bbinfo);
		ListView babies = (ListView) list.findViewById(R.id.xlist);
		waitUntil(() -> babies.getAdapter() != null);
		// Header and footer rows are counted once so later counts can be compared as babies plus
		// frame.
		int frame = babies.getHeaderViewsCount() + babies.getFooterViewsCount();
		assertEquals(1 + frame, babies.getAdapter().getCount());

		click(list, R.id.title_right_iv);
		IntentForResult add = started(list);
		// babyid -1 opens the baby page for a new baby.
		assertEquals(-1, add.intent.getIntExtra("babyid", 0));
		Activity page = start(add.intent);
		fillBaby(page, "赵二", LocalDate.now().minusMonths(7).toString(), BEISHAN);
		// The photo prompt is answered as cancelled.
		answer(page, waitStarted(page), Activity.RESULT_CANCELED, null);
		click(page, R.id.title_right_tv);
		waitUntil(page::isFinishing);
		// The page's result makes the baby list reload until both babies are shown.
		answer(list, add, page);
		waitUntil(() -> babies.getAdapter().getCount() == 2 + frame);
		assertEquals(BEISHAN, baby("13600000005", "赵二").get("hospitalname").getAsString());
		assertEquals("家长", baby("13600000005", "赵二").get("usrname").getAsString());
		// The second baby's row comes right after the headers.
		View row = babies.getAdapter().getView(babies.getHeaderViewsCount() + 1, null, babies);
		assertEquals("赵二", ((TextView) row.findViewById(R.id.bbinfo_name)).getText().toString());
		// The location line joins province, city, district and point with hyphens.
		assertEquals("浙江省-杭州市-西湖区-" + BEISHAN, ((TextView) row.findViewById(R.id.bbinfo_location)).getText().toString());

		click(list, R.id.title_back);
		// Back on the vaccine tab the newest baby is shown; each arrow tap moves to the other
		// baby, so two taps come back to the second.
		main.findViewById(R.id.rb_vaccinetable).performClick();
		waitUntil(() -> "赵二宝".equals(text(main, R.id.tv_nickname)) && nextVaccines(main).getCount() > 0);
		assertEquals(BEISHAN, text(main, R.id.tv_jz_addr));
		assertTrue(text(main, R.id.tv_yearold).startsWith("7月"));
		click(main, R.id.main_header_arrow);
		waitUntil(() -> "赵一宝".equals(text(main, R.id.tv_nickname)) && CUIYUAN.equals(text(main, R.id.tv_jz_addr)));
		click(main, R.id.main_header_arrow);
		waitUntil(() -> "赵二宝".equals(text(main, R.id.tv_nickname)));
	}

	@Test
	public void editedBabyIsSavedAndShown() throws Exception {
		MainActivity main = newUserWithBaby("13600000006", "孙三");
		click(main, R.id.tv_jz_addr);
		// Tapping the vaccination point opens the baby page for a result.
		IntentForResult edit = started(main);
		Activity page = start(edit.intent);
		// the server's copy, with the district, replaces the cached one before anything is edited
		waitUntil(() -> text(page, R.id.bbinfo_addr).startsWith("浙江省 - 杭州市 - "));
		assertEquals("孙三", text(page, R.id.bbinfo_name));
		click(page, R.id.bbinfo_nickname);
		answerEditDialog("三三");
		click(page, R.id.bbinfo_jiezhongd);
		pick(R.id.listViewJiezhongdian, "杭州市西湖区妇幼保健院");
		confirm();
		click(page, R.id.bbinfo_birthday);
		// 362 days ago, which the age check below relies on.
		pickDate(LocalDate.now().minusDays(362));
		click(page, R.id.title_right_tv);
		waitUntil(page::isFinishing);
		JsonObject stored = baby("13600000006", "孙三");
		assertEquals("三三", stored.get("alias").getAsString());
		assertEquals("杭州市西湖区妇幼保健院", stored.get("hospitalname").getAsString());

		// The edited nickname shows at once; the point and age follow once the plan has been read
		// again.
		answer(main, edit, page);
		assertEquals("三三", text(main, R.id.tv_nickname));
		waitUntil(() -> "杭州市西湖区妇幼保健院".equals(text(main, R.id.tv_jz_addr)));
		// born 362 days ago: 11 months by the calendar, not a year
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the plan read again for the new birthday
		assertTrue(text(main, R.id.tv_yearold), text(main, R.id.tv_yearold).startsWith("11月"));
	}

	/** A province or city picked anew drops the city and district picked under the old one. */
	@Test
	public void anotherProvinceOrCityDropsThePlacesOfTheOldOne() throws Exception {
		MainActivity main = newUserWithBaby("13600002101", "蒋十一");
		click(main, R.id.tv_jz_addr);
		Activity page = start(started(main).intent);
		waitUntil(() -> text(page, R.id.bbinfo_addr).startsWith("浙江省 - 杭州市 - "));
		click(page, R.id.bbinfo_addr);
		pick(R.id.listViewProvince, "浙江省");
		pick(R.id.listViewCity, "杭州市");
		pick(R.id.listViewDist, "西湖区");
		// Picking another city after the district must drop 西湖区 as well.
		pick(R.id.listViewCity, "宁波市");
		confirm();
		click(page, R.id.bbinfo_jiezhongd);
		pick(R.id.listViewJiezhongdian, "宁波市鄞州区妇幼保健院"); // a point of the new city, in any district
		confirm();
		click(page, R.id.bbinfo_addr);
		pick(R.id.listViewProvince, "浙江省");
		pick(R.id.listViewCity, "杭州市");
		pick(R.id.listViewDist, "西湖区");
		// Picking another province drops both city and district; the point is then picked from the
		// new province's list.
		pick(R.id.listViewProvince, "江苏省");
		confirm();
		click(page, R.id.bbinfo_jiezhongd);
		pick(R.id.listViewJiezhongdian, "南京市鼓楼区妇幼保健所");
		confirm();
		click(page, R.id.title_right_tv);
		waitUntil(page::isFinishing);
		JsonObject stored = baby("13600002101", "蒋十一");
		// The saved city is 南京市 although no city was picked after the province changed.
		assertEquals("江苏省", stored.get("provincename").getAsString());
		assertEquals("南京市", stored.get("cityname").getAsString());
	}

	@Test
	public void vaccinationPointsNoneFoundAreSaidAndSeenOnesComeFromTheirCache() throws Exception {
		// the phone's location fix is 滨江区, where the server knows no vaccination point
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// The location client is stopped before a location is fed in by hand.
		app.mLocationClient.stop();
		app.onReceiveLocation(new BDLocation("浙江省", "杭州市", "滨江区"));
		Activity page = register("13600000121");
		click(page, R.id.bbinfo_jiezhongd);
		waitForToast("没找到结果");
		// A search that finds no point leaves no cache file for that district.
		assertFalse(new File(Path.getCachePath("locinfo", "浙江省-杭州市-滨江区.tmp")).exists());

		// 西湖区's points are kept from an earlier visit: the dialog shows them without asking the server again
		String kept = "{\"Data\":[{\"id\":3,\"name\":\"杭州市西湖区妇幼保健院\"}]}";
		File cache = new File(Path.getCachePath("locinfo", "浙江省-杭州市-西湖区.tmp"));
		// Written before the baby is filled in, so the point list reads this file.
		Files.writeString(cache.toPath(), kept);
		try {
			fillBaby(page, "吴七", LocalDate.now().minusDays(40).toString(), "杭州市西湖区妇幼保健院");
			waitStarted(page);
			// The file's content being unchanged is the sign that the dialog used it without
			// asking again.
			assertEquals(kept, Files.readString(cache.toPath()));
		} finally {
			cache.delete(); // the other tests' 西湖区 has all its points
		}
	}

	@Test
	public void heightAndWeightShowInTheGrowthRecord() throws Exception {
		MainActivity main = newUserWithBaby("13600000007", "周四");
		click(main, R.id.fv_tv_height);
		IntentForResult growth = started(main);
		Activity record = start(growth.intent);
		// A baby 40 days old is shown at the one-month stage.
		waitUntil(() -> "1个月".equals(text(record, R.id.vfg_tv_age)));
		assertEquals("待添加", text(record, R.id.vfg_tv_height));
		// an arrow tapped without a network leaves the page on the stage it shows
		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be put back after the offline tap.
		NetworkInfo connected = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		click(record, R.id.vfg_iv_left);
		waitForToast(main.getString(R.string.common_network));
		// The network is restored so the growth record can be saved below.
		shadowOf(net).setActiveNetworkInfo(connected);

		click(record, R.id.title_right_iv);
		IntentForResult add = started(record);
		Activity page = start(add.intent);
		click(page, R.id.add_group_rl_height);
		answerEditDialog("56");
		click(page, R.id.add_group_rl_weight);
		answerEditDialog("5");
		click(page, R.id.title_right_tv);
		waitUntil(page::isFinishing);
		JsonObject rec = last("growth");
		// The new record belongs to stage 2, the one-month stage shown.
		assertEquals(2, rec.get("stageid").getAsInt());
		assertEquals(56.0, rec.get("height").getAsDouble(), 0);
		assertEquals(5.0, rec.get("weight").getAsDouble(), 0);
		// no head length is asked for: the record's own (none yet) is kept, not the height
		assertEquals(0.0, rec.get("headlenth").getAsDouble(), 0);
		answer(record, add, page);
		// The record page shows the height with one decimal.
		assertEquals("56.0cm", text(record, R.id.vfg_tv_height));

		click(record, R.id.vfg_iv_left);
		// The left arrow moves back one stage, which has no weight yet.
		waitUntil(() -> "新生儿期".equals(text(record, R.id.vfg_tv_age)));
		assertEquals("待添加", text(record, R.id.vfg_tv_weight));
		click(record, R.id.vfg_iv_left);
		// On the first stage the left arrow only shows a toast and the stage stays.
		waitForToast("已经到第一页了");
		assertEquals("新生儿期", text(record, R.id.vfg_tv_age));
		click(record, R.id.vfg_iv_right);
		waitUntil(() -> "1个月".equals(text(record, R.id.vfg_tv_age)) && "5.0kg".equals(text(record, R.id.vfg_tv_weight)));

		answer(main, growth, Activity.RESULT_CANCELED, null);
		// The home screen shows the same values without decimals.
		assertEquals("56cm", text(main, R.id.fv_tv_height));
		assertEquals("5kg", text(main, R.id.fv_tv_weight));
	}

	/** A test's media store: the picture a gallery app answers with is a content uri of it. */
	public static class MediaFiles extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric creates the provider; every query
		 * answers with one row holding it in the DATA column, whatever the uri.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void writeJpeg(File f, int w, int h) throws Exception {
		// Parent folders are created first so the stream can open.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the whole body at the address, to compare what the server serves with what was
		// sent.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void babyPhotoIsPickedCroppedAndUploaded() throws Exception {
		MainActivity main = newUserWithBaby("13600000008", "钱八");
		int id = baby("13600000008", "钱八").get("id").getAsInt();

		// from the gallery: a large picture is cropped before it is sent
		click(main, R.id.home_img_header);
		IntentForResult select = started(main);
		// The photo picker is told which baby it is for.
		assertEquals(id, select.intent.getIntExtra("babyid", 0));
		Activity pick = start(select.intent);
		click(pick, R.id.view_userpic_bt_photo);
		IntentForResult gallery = started(pick);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The gallery picture lives under the app's external files folder.
		MediaFiles.path = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/park.jpg").getPath();
		writeJpeg(new File(MediaFiles.path), 640, 480);
		Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
		// The row number in the uri does not matter; query ignores the uri.
		answer(pick, gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = started(pick);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The picture is sent to crop at 200 pixels wide.
		assertEquals(200, crop.intent.getIntExtra("outputX", 0));
		// The crop result is a bitmap in the data extra; the picker then finishes with the saved
		// file's path.
		answer(pick, crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		assertTrue(pick.isFinishing());
		File picked = new File(shadowOf(pick).getResultIntent().getStringExtra("picFilePath"));
		answer(main, select, pick);
		waitUntil(() -> new File(SPCfgs.getBabyPhoto(id)).exists());
		JsonObject stored = baby("13600000008", "钱八");
		assertEquals("baby_" + id + ".jpg", stored.get("pic").getAsString());
		byte[] sent = Files.readAllBytes(picked.toPath());
		// Bytes are compared as ISO-8859-1 strings, one char per byte, so assertEquals compares
		// content and prints a readable mismatch.
		assertEquals(new String(sent, "ISO-8859-1"), new String(Files.readAllBytes(new File(server.dataDir(), "files/baby_" + id + ".jpg").toPath()), "ISO-8859-1"));
		assertTrue(imageOf(main, R.id.home_img_header) != R.drawable.home_img); // the round photo replaced the placeholder

		// the server serves it back at the address the baby list gives
		minePage(main, R.id.frag_mine_tv_bbinfo).finish();
		// picpath appears in the cached baby info only after the baby list has been loaded.
		waitUntil(() -> !SPCfgs.getBabyInfo(id).optString("picpath").isEmpty());
		assertEquals(new String(sent, "ISO-8859-1"), new String(fetch(SPCfgs.getBabyInfo(id).optString("picpath")), "ISO-8859-1"));

		// from the camera, on the baby page: the photo it took is cropped and replaces the first
		Activity page = start(new Intent(main, CommonActivity.class).putExtra("fragentName", 3).putExtra("babyid", id));
		click(page, R.id.bbinfo_header);
		IntentForResult select2 = started(page);
		Activity pick2 = start(select2.intent);
		click(pick2, R.id.view_userpic_bt_takephoto);
		IntentForResult camera = started(pick2);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is answered by writing a picture to the path of the uri given in
		// EXTRA_OUTPUT.
		writeJpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600);
		answer(pick2, camera, Activity.RESULT_OK, null);
		IntentForResult crop2 = started(pick2);
		// RGB_565 gives the crop a different picture, so the served bytes must change to match it.
		answer(pick2, crop2, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565)));
		answer(page, select2, pick2);
		waitForToast("头像上传成功");
		byte[] taken = Files.readAllBytes(new File(shadowOf(pick2).getResultIntent().getStringExtra("picFilePath")).toPath());
		assertEquals(new String(taken, "ISO-8859-1"), new String(fetch(SPCfgs.getBabyInfo(id).optString("picpath")), "ISO-8859-1"));
	}

	/** A baby-list row reused for a baby with no photo shows the placeholder, not the last baby's photo. */
	@Test
	public void babyListRowReusedForABabyWithNoPhoto() throws Exception {
		// Baby 901 gets a photo at the path SPCfgs gives; baby 902 has none.
		writeJpeg(new File(SPCfgs.getBabyPhoto(901)), 64, 64);
		BBinfoAdapter babies = new BBinfoAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
				new JSONObject().put("id", 901).put("name", "钱八"), new JSONObject().put("id", 902).put("name", "孙九")));
		View row = babies.getView(0, null, null);
		ImageView header = (ImageView) row.findViewById(R.id.bbinfo_header);
		assertTrue(shadowOf(header.getDrawable()).getCreatedFromResId() != R.drawable.home_img);
		babies.getView(1, row, null);
		assertEquals(R.drawable.home_img, shadowOf(header.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void reminderSwitchesAreKept() throws Exception {
		MainActivity main = newUserWithBaby("13600000009", "王七");
		Activity alerts = minePage(main, R.id.frag_mine_tv_alert_setting);
		assertEquals(R.drawable.on_off_unselected, imageOf(alerts, R.id.as_iv_before));
		// before is switched on; end is switched twice, so it ends as it started.
		click(alerts, R.id.as_iv_before);
		click(alerts, R.id.as_iv_end);
		click(alerts, R.id.as_iv_end);
		assertEquals(R.drawable.on_off_selected, imageOf(alerts, R.id.as_iv_before));
		click(alerts, R.id.title_right_tv);
		// Saving the switches finishes the page at once, with no wait for a server.
		assertTrue(alerts.isFinishing());

		Activity again = minePage(main, R.id.frag_mine_tv_alert_setting);
		assertEquals(R.drawable.on_off_selected, imageOf(again, R.id.as_iv_before));
		assertEquals(R.drawable.on_off_unselected, imageOf(again, R.id.as_iv_after));
		assertEquals(R.drawable.on_off_unselected, imageOf(again, R.id.as_iv_end));
	}

	@Test
	public void developerMenuOpensTheBabyAndGrowthPages() throws Exception {
		MainActivity main = newUserWithBaby("13600000010", "冯九");
		int id = baby("13600000010", "冯九").get("id").getAsInt();
		Activity menu = Robolectric.buildActivity(ExampleActivity.class).setup().get();

		click(menu, R.id.bt_bbinfo_setting);
		Activity add = start(started(menu).intent);
		// The developer menu's pages open on their own, without being closed for missing extras.
		assertFalse(add.isFinishing());
		assertEquals("添加新宝宝", text(add, R.id.title_name));

		click(menu, R.id.bt_add_group_up_rocord);
		Activity growth = start(started(menu).intent);
		assertFalse(growth.isFinishing());
		click(growth, R.id.add_group_rl_height);
		answerEditDialog("55");
		click(growth, R.id.add_group_rl_weight);
		answerEditDialog("4");
		click(growth, R.id.title_right_tv);
		waitUntil(growth::isFinishing);
		assertEquals(id, last("growth").get("babyid").getAsInt());
		// The growth record goes to the new baby at stage 2.
		assertEquals(2, last("growth").get("stageid").getAsInt());

		click(menu, R.id.bt_update_group_up_rocord);
		Activity update = start(started(menu).intent);
		click(update, R.id.add_group_rl_weight);
		answerEditDialog("4.5");
		click(update, R.id.title_right_tv);
		waitUntil(update::isFinishing);
		assertEquals(4.5, last("growth").get("weight").getAsDouble(), 0);
		// Counts this baby's id in the growth table's JSON: one occurrence splits the text into
		// two pieces, giving 1, so the weight was changed in place.
		assertEquals(1, server.stored("growth").toString().split("\"babyid\":" + id + ",").length - 1); // changed, not added
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void babyPageRefusesAnEmptyNameAndADoctorWithoutVaccinationPoint() throws Exception {
		Activity page = register("13600000011");
		click(page, R.id.bbinfo_name);
		// An empty name is refused and the dialog stays open.
		answerEditDialog("");
		waitForToast("内容不能为空");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The name still shows its untouched placeholder.
		assertEquals("点击修改", text(page, R.id.bbinfo_name));
		// Cancel closes the dialog left open by the refusal.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		click(page, R.id.bbinfo_nickname);
		answerEditDialog("");
		waitForToast("不能为空");

		click(page, R.id.bbinfo_doctor);
		waitForToast("请先选择接种点");
		// Without a point, the doctor row starts no screen.
		assertTrue(shadowOf(page).peekNextStartedActivity() == null);

		// a birthday after today is refused by the server, and nothing is stored
		fillBaby(page, "陈十", LocalDate.now().plusDays(3).toString(), CUIYUAN);
		waitForToast("出生日期不能晚于今天");
		assertEquals(null, baby("13600000011", "陈十"));
	}

	@Test
	public void newBabyWithOnlyItsPlaceFilledInIsRefused() throws Exception {
		Activity page = register("13600020002");
		click(page, R.id.bbinfo_addr);
		pick(R.id.listViewProvince, "浙江省");
		pick(R.id.listViewCity, "杭州市");
		pick(R.id.listViewDist, "西湖区");
		confirm();
		click(page, R.id.bbinfo_jiezhongd);
		pick(R.id.listViewJiezhongdian, CUIYUAN);
		confirm();
		click(page, R.id.title_right_tv);
		waitForToast("请填写宝宝姓名");
		// 点击修改 is the placeholder the name shows, so no baby row carries it.
		assertEquals(null, baby("13600020002", "点击修改"));
	}

	/** Starts the app again and logs in: the home screen. */
	private MainActivity loggedIn(String phone) throws Exception {
		Activity login = logIn(phone, "secret1");
		waitUntil(login::isFinishing);
		// A successful login starts MainActivity, recorded as a start for a result.
		assertEquals(MainActivity.class.getName(), started(login).intent.getComponent().getClassName());
		return home();
	}

	/** Forgets what this phone knew of the account. */
	private static void newPhone() {
		// Clears the app's config shared preferences, committed at once so the next login reads
		// them empty.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
	}

	@Test
	public void vaccineTabAsksForTheFirstBabyOrFindsTheBabiesAfterLogin() throws Exception {
		// registered, but left the first-baby page without saving: the tab opens it again
		Activity page = register("13600000012");
		page.finish();
		MainActivity main = loggedIn("13600000012");
		// With no baby, the home screen starts the add-baby page (page 3) for a result, with
		// babyid -1.
		IntentForResult add = waitStarted(main);
		assertEquals(3, add.intent.getIntExtra("fragentName", 0));
		assertEquals(-1, add.intent.getIntExtra("babyid", 0));
		page = start(add.intent);
		fillBaby(page, "褚零", LocalDate.now().minusDays(40).toString(), CUIYUAN);
		answer(page, waitStarted(page), Activity.RESULT_CANCELED, null);
		click(page, R.id.title_right_tv);
		waitUntil(page::isFinishing);
		// The page's result brings the new baby and its five next doses to the tab.
		answer(main, add, page);
		MainActivity first = main;
		waitUntil(() -> "褚零宝".equals(text(first, R.id.tv_nickname)) && nextVaccines(first).getCount() == 5);

		// with a baby, logging in on a phone that knows nothing yet shows its plan
		newPhone();
		// A second account with a baby, registered after the first phone's data was cleared.
		newUserWithBaby("13600000013", "褚一");
		newPhone();
		// The phone is cleared again so this login starts with nothing known locally.
		MainActivity other = loggedIn("13600000013");
		waitUntil(() -> "褚一宝".equals(text(other, R.id.tv_nickname)) && nextVaccines(other).getCount() == 5);
		assertEquals(CUIYUAN, text(other, R.id.tv_jz_addr));

		// one baby only: the switch arrow says how to get more
		click(other, R.id.main_header_arrow);
		waitForToast("添加多个宝宝信息后，可以点击这里切换到下一个宝宝");
	}
}
