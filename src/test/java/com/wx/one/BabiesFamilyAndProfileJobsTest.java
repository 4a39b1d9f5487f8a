/*
 * Drives the app's baby, family, profile, code, region-picker, photo and VIP screens end to end
 * under Robolectric, and checks both what the screens show and what the server stored. Each test
 * logs in through the SMS-code screen and builds activities either directly or from the intent
 * that a click started. Child results are handed back to parents by hand with receiveResult, since
 * Robolectric never runs a started activity by itself. Server state is read as JSON rows through
 * server.stored, local state through DataSupport, and dialogs through ShadowDialog. The server
 * lives across tests, so each test uses its own phone number and baby names, and row lookups find
 * that test's data.
 */
package com.wx.one;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.wx.one.activity.QrcodeActivity;
import com.wx.one.activity.SelectPicActivity;
import com.wx.one.activity.baby.BbInfoListActivity;
import com.wx.one.activity.baby.BbInfoSettingActivity;
import com.wx.one.activity.baby.SetJZDActivity;
import com.wx.one.activity.baby.VipJoinActivity;
import com.wx.one.activity.launcher.CorrelationAddBabyActivity;
import com.wx.one.activity.launcher.NewLoginActivity;
import com.wx.one.activity.mainfragment.SelectAddBabyActivity;
import com.wx.one.activity.mine.FamilyMenberActivity;
import com.wx.one.activity.mine.MenberUserInfoActivity;
import com.wx.one.activity.mine.ModifyUserAliasActivity;
import com.wx.one.activity.mine.MyInfoActivity;
import com.wx.one.activity.mine.QrcodeUserActivity;
import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.MenberInfo;
import com.wx.one.bean.UserInfo;
import com.wx.one.util.UserInfoManager;
import com.wx.one.widget.linearlv.LinearListView;
import com.wx.one.widget.wheel.WheelActivity;
import com.wx.one.widget.wheel.widget.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Babies, family, profile, QR codes, region wheels, photo upload and VIP, each through its screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BabiesFamilyAndProfileJobsTest extends AppTestSupport {

	// ---- helpers ----

	private static String text(int id) {
		// Reads the string resource, so assertions follow the app's own texts and are not copied
		// literals.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String shown(View root, int id) {
		// Takes any root view, so it also reads adapter rows and dialog windows, not only
		// activities.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String shown(Activity a, int id) {
		return shown(a.getWindow().getDecorView(), id);
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() drives create through resume, so the returned screen is ready for clicks;
		// nothing checks that the intent was really started.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Clicks the view and opens the screen it started (with its request code kept on the starter). */
	private static <T extends Activity> T open(Activity from, int clickId, Class<T> expected) {
		click(from, clickId);
		// peek leaves the intent queued; the class check fails fast if the click opened some other
		// screen.
		Intent next = shadowOf(from).peekNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(expected, next);
	}

	/** Hands the result of the screen last started by from back to it. */
	private static void answer(Activity from, int resultCode, Intent data) {
		// Takes the oldest intent that was started for a result and not yet taken, so the answers
		// must follow the order in which screens were started; if none is left, .intent fails on
		// null.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, resultCode, data);
	}

	private static void answer(Activity from, Activity child) {
		// Forwards whatever the child passed to setResult, together with its data intent.
		answer(from, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Logs in through the SMS-code screen. */
	private static void login(String phone) throws Exception {
		NewLoginActivity a = start(NewLoginActivity.class, new Intent());
		type(a, R.id.et_account_telnum, phone);
		click(a, R.id.tv_get_verification);
		// The server keeps the code it would have sent, so polling for it replaces reading the
		// message.
		waitUntil(() -> server.smsCode(phone) != null);
		type(a, R.id.et_account_verification, server.smsCode(phone));
		click(a, R.id.tv_account_login);
		// Finishing alone does not show the session was stored; later steps read the user through
		// UserInfoManager, so both conditions are awaited.
		waitUntil(() -> a.isFinishing() && UserInfoManager.getUserInfo() != null);
	}

	private static void pickDate(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so a month argument of 3 becomes index 2.
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted, so the field shows the date before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the edit dialog now showing and confirms. */
	private static void editDialog(String value) {
		// Uses the latest dialog, so the click that opened it must come right before this call.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_text)).setText(value);
		d.findViewById(R.id.btn_ok).performClick();
	}

	private static void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
	}

	/** Adds a baby by a new entry on the add screen. */
	private static void addBaby(String name, String birthday) throws Exception {
		SelectAddBabyActivity a = start(SelectAddBabyActivity.class, new Intent());
		type(a, R.id.et_new_baby_name, name);
		((RadioButton) a.findViewById(R.id.rb_new_baby_girl)).setChecked(true);
		// The birthday is typed into the view instead of picked, which skips the date dialog.
		type(a, R.id.tv_new_baby_birthday, birthday);
		click(a, R.id.tv_new_baby_save);
		// A finished screen is taken as the sign of success; if the save is refused, the screen
		// stays open and this wait times out.
		waitUntil(a::isFinishing);
	}

	/** Links the register's child through the link screen. */
	private static CorrelationAddBabyActivity link(String imuno, String birthday) throws Exception {
		CorrelationAddBabyActivity a = start(CorrelationAddBabyActivity.class, new Intent());
		type(a, R.id.et_addbaby_barcode, imuno);
		type(a, R.id.tv_addbaby_date, birthday);
		click(a, R.id.tv_addbaby_next);
		// Returns without waiting, so callers can check for a refusal toast or for the record
		// dialog themselves.
		return a;
	}

	/** Confirms the register's record in the dialog the link screen shows. */
	private static void confirmRecord() throws Exception {
		// The latest dialog may be an older one or not yet showing, so the wait also requires the
		// confirm button to be present.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirm_babyinfo_bt) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirm_babyinfo_bt).performClick();
	}

	private static void linkBaby(String imuno, String birthday) throws Exception {
		CorrelationAddBabyActivity a = link(imuno, birthday);
		confirmRecord();
		waitUntil(a::isFinishing);
	}

	private static List<BabyInfo> localBabies(int count) throws Exception {
		// Babies reach the local table only after the server answers, so this waits for exactly
		// count rows; any other count ends in a timeout.
		waitUntil(() -> DataSupport.findAll(BabyInfo.class).size() == count);
		return DataSupport.findAll(BabyInfo.class);
	}

	private static JsonObject row(String table, String key, String value) {
		// Returns the first match in stored order, or null; this is why every test uses unique
		// names and numbers.
		for (JsonElement e : server.stored(table)) {
			JsonObject o = e.getAsJsonObject();
			// has() skips rows without the key; getAsString lets numbers and booleans be compared
			// by their text too.
			if (o.has(key) && value.equals(o.get(key).getAsString())) {
				return o;
			}
		}
		return null;
	}

	private static BbInfoSettingActivity editScreen(BabyInfo baby) {
		// The baby goes in as the babyInfo extra, as the list screen passes it.
		return start(BbInfoSettingActivity.class, new Intent().putExtra("babyInfo", baby));
	}

	/** A picture as the picture picker leaves it: a JPEG file. */
	private static Intent pickedPicture(int color) throws Exception {
		File f = File.createTempFile("pic", ".jpg");
		// A 64 by 64 bitmap of one colour, saved as a JPEG at quality 90; each test uses its own
		// colour, so the files differ.
		Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return new Intent().putExtra("picFilePath", f.getAbsolutePath());
	}

	/** The picture the server keeps under the key, fetched as the app would. */
	private static void assertServed(String key, Intent picked) throws Exception {
		// The bytes are compared exactly, so this passes only if the upload sent the picked file
		// unchanged.
		byte[] sent = Files.readAllBytes(new File(picked.getStringExtra("picFilePath")).toPath());
		// Fetches the key from the server's files path, as the app's picture URLs do.
		try (InputStream in = new URL("http://127.0.0.1:8081/files/" + key).openStream()) {
			assertArrayEquals(sent, in.readAllBytes());
		}
	}

	private static String decode(ImageView view) throws Exception {
		// Works only when the view holds a BitmapDrawable; any other drawable fails the cast.
		Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		// MultiFormatReader tries every format it supports, so one helper reads both the QR and
		// the bar code; it throws NotFoundException when it finds no code.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
	}

	/** Turns the wheels of the region picker now showing to the given rows (as a drag would) and confirms. */
	private static void pickRegion(int province, int city, int district) {
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.id_province)).setCurrentItem(province);
		((WheelView) d.findViewById(R.id.id_city)).setCurrentItem(city);
		((WheelView) d.findViewById(R.id.id_district)).setCurrentItem(district);
		// The rows are set directly, as a drag would leave them; no scroll events are simulated.
		d.findViewById(R.id.confirm).performClick();
	}

	// ---- jobs ----

	/** A baby added by a new entry (newBaby) is stored and read back into the local list. */
	@Test
	public void addBabyByNewEntry() throws Exception {
		// The login gives the new baby an owner; the server row must carry this phone number.
		login("13900600001");
		SelectAddBabyActivity a = start(SelectAddBabyActivity.class, new Intent());
		type(a, R.id.et_new_baby_name, "小明");
		((RadioButton) a.findViewById(R.id.rb_new_baby_boy)).setChecked(true);
		click(a, R.id.tv_new_baby_birthday);
		// The date dialog is used here, unlike addBaby, to check that the field shows the picked
		// date zero-padded.
		pickDate(2024, 1, 5);
		assertEquals("2024-01-05", shown(a, R.id.tv_new_baby_birthday));
		click(a, R.id.tv_new_baby_save);
		waitUntil(a::isFinishing);
		JsonObject b = row("babies", "name", "小明");
		assertEquals("13900600001", b.get("phonenum").getAsString());
		// The boy choice is stored on the server as 男.
		assertEquals("男", b.get("sex").getAsString());
		assertEquals("2024-01-05", b.get("birthday").getAsString());
		assertEquals("小明", localBabies(1).get(0).getName());
	}

	/** Link a register child by card number and birthday: the record is shown, then linked. */
	@Test
	public void linkBabyFromRegister() throws Exception {
		login("13900600002");
		SelectAddBabyActivity select = start(SelectAddBabyActivity.class, new Intent());
		CorrelationAddBabyActivity a = open(select, R.id.tv_select_correlation, CorrelationAddBabyActivity.class);
		type(a, R.id.et_addbaby_barcode, "3301060002");
		type(a, R.id.tv_addbaby_date, "2023-11-02");
		click(a, R.id.tv_addbaby_next);
		// This card number and birthday match a register record, so the record dialog appears
		// before anything is linked.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_baby_Name) != null);
		View record = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("林子墨", shown(record, R.id.tv_baby_Name));
		// Closing the dialog declines the record. The same dialog stays in use, so record is read
		// again after the second lookup.
		record.findViewById(R.id.iv_finish_dialog).performClick();

		click(a, R.id.iv_addbaby_scan);
		// The scan screen never runs; its result arrives as resultString, which fills in the card
		// number for the next lookup.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("resultString", "3301060001"));
		click(a, R.id.tv_addbaby_date);
		pickDate(2024, 3, 15);
		click(a, R.id.tv_addbaby_next);
		waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && "陈小雨".equals(shown(record, R.id.tv_baby_Name)));
		assertEquals("西湖区翠苑社区卫生服务中心", shown(record, R.id.tv_baby_FStationName));
		confirmRecord();
		waitUntil(a::isFinishing);
		// Passing the link screen's result back also finishes the select screen.
		answer(select, a);
		assertTrue(select.isFinishing());
		JsonObject b = row("babies", "imuno", "3301060001");
		assertEquals("13900600002", b.get("phonenum").getAsString());
		// A linked baby is marked fromSS, and its hospital id comes from the register record.
		assertTrue(b.get("fromSS").getAsBoolean());
		assertEquals(1, b.get("hospitalid").getAsInt());
		assertTrue(localBabies(1).get(0).isFromSS());
	}

	/** The list shows the account's babies, read from the server when the local table is empty. */
	@Test
	public void listBabies() throws Exception {
		login("13900600003");
		addBaby("大宝", "2022-02-02");
		addBaby("二宝", "2024-04-04");
		// With the local table empty, the list must fetch the babies from the server.
		DataSupport.deleteAll(BabyInfo.class);
		BbInfoListActivity a = start(BbInfoListActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("大宝", ((BabyInfo) list.getAdapter().getItem(0)).getName());
		// getView with no convertView inflates a fresh row, so the text checked is the text that
		// row shows.
		assertEquals("二宝", shown(list.getAdapter().getView(1, null, list), R.id.iba_tv_name));
	}

	/** A long press, then yes, deletes the baby on the server, in the list and locally. */
	@Test
	public void deleteBaby() throws Exception {
		login("13900600004");
		addBaby("留下", "2022-02-02");
		addBaby("删掉", "2024-04-04");
		localBabies(2);
		BbInfoListActivity a = start(BbInfoListActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.list);
		// The listener is called directly; position 1 is the second baby added, 删掉, since the list
		// keeps the order they were added.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// The adapter shrinks only after the server confirms, so the server row is gone once this
		// wait passes.
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(null, row("babies", "name", "删掉"));
		assertEquals("留下", localBabies(1).get(0).getName());
	}

	/** Edit a baby's name and photo: the server keeps both and serves the photo back. */
	@Test
	public void editBabyAndPhoto() throws Exception {
		login("13900600005");
		addBaby("小红", "2023-03-03");
		localBabies(1);
		BbInfoListActivity list = start(BbInfoListActivity.class, new Intent());
		ListView lv = (ListView) list.findViewById(R.id.list);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// The click starts the settings screen; the test builds it from the intent the list
		// started.
		lv.performItemClick(null, 0, 0);
		BbInfoSettingActivity a = start(BbInfoSettingActivity.class, shadowOf(list).peekNextStartedActivity());
		assertEquals("小红", shown(a, R.id.vb_tv_bbinfo_name));
		click(a, R.id.vb_tv_bbinfo_name);
		editDialog("小红红");
		click(a, R.id.vb_rl_header);
		// The picker itself never runs; answer passes it the picked file as its result.
		assertEquals(SelectPicActivity.class.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
		Intent picked = pickedPicture(Color.RED);
		answer(a, Activity.RESULT_OK, picked);
		click(a, R.id.title_right_tv);
		waitUntil(a::isFinishing);
		// RESULT_OK is what lets the list reload when answer(list, a) passes it back.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JsonObject b = row("babies", "name", "小红红");
		String key = b.get("pic").getAsString();
		assertServed(key, picked);
		answer(list, a);
		waitUntil(() -> "小红红".equals(((BabyInfo) lv.getAdapter().getItem(0)).getName()));
		// The list shows the photo through a URL that ends in the server's files path and the
		// stored key.
		assertTrue(((BabyInfo) lv.getAdapter().getItem(0)).getPicpath().endsWith("/files/" + key));
	}

	/** A new baby on the settings screen (no baby passed): its fields can be filled in, it has no code yet, and save registers it. */
	@Test
	public void addBabyOnSettingsScreen() throws Exception {
		login("13900600522");
		BbInfoSettingActivity a = start(BbInfoSettingActivity.class, new Intent().putExtra("babyId", -1));
		click(a, R.id.vb_rl_code);
		// Asking for the code of a baby with no register card shows this toast instead of opening
		// the code screen.
		waitForToast(text(R.string.bbinfo_text56));
		click(a, R.id.vb_tv_bbinfo_name);
		editDialog("小新");
		click(a, R.id.vb_tv_bbinfo_sex);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		click(a, R.id.vb_tv_bbinfo_birthday);
		pickDate(2024, 6, 6);
		click(a, R.id.title_right_tv);
		waitUntil(a::isFinishing);
		JsonObject b = row("babies", "name", "小新");
		assertEquals("13900600522", b.get("phonenum").getAsString());
		assertEquals(text(R.string.sex_0), b.get("sex").getAsString());
	}

	/** The vaccination point: region from the wheels, then a point of that region. */
	@Test
	public void setVaccinationPointFromWheel() throws Exception {
		login("13900600006");
		addBaby("小花", "2023-05-05");
		BbInfoSettingActivity a = editScreen(localBabies(1).get(0));
		SetJZDActivity jzd = open(a, R.id.vb_tv_bbinfo_hospital, SetJZDActivity.class);
		WheelActivity wheel = open(jzd, R.id.asj_tv_addr, WheelActivity.class);
		// The point screen opens the wheel for a result with IsFindDoctor set.
		assertTrue(shadowOf(jzd).getNextStartedActivityForResult().intent.getBooleanExtra("IsFindDoctor", false));
		// In find-doctor mode each wheel starts with a 全部 row, so rows 1, 1, 1 give 浙江省-杭州市-西湖区
		// here, while the profile screen, without that row, reads rows 1, 0, 0 as 江苏省, 南京市, 玄武区.
		pickRegion(1, 1, 1);
		// This wheel answers with 99, not RESULT_OK; regionWheels checks that the other wheel
		// class answers RESULT_OK.
		assertEquals(99, shadowOf(wheel).getResultCode());
		// The queued for-result record was already taken just above, so a new intent naming the
		// wheel is passed; Robolectric matches it without comparing extras.
		shadowOf(jzd).receiveResult(new Intent(jzd, WheelActivity.class), 99, shadowOf(wheel).getResultIntent());
		assertEquals("浙江省-杭州市-西湖区", shown(jzd, R.id.asj_tv_addr));
		ListView points = (ListView) jzd.findViewById(R.id.asj_lv);
		// The region chosen above has three vaccination points.
		waitUntil(() -> points.getAdapter() != null && points.getAdapter().getCount() == 3);
		points.performItemClick(null, 2, 2);
		// Clicking a point ends the point screen with result code 97, which answer then passes to
		// the settings screen.
		assertEquals(97, shadowOf(jzd).getResultCode());
		answer(a, jzd);
		assertEquals("杭州市西湖区妇幼保健院", shown(a, R.id.vb_tv_bbinfo_hospital));
		click(a, R.id.title_right_tv);
		waitUntil(a::isFinishing);
		JsonObject b = row("babies", "name", "小花");
		// Only the save sends the chosen point, so its id and district are checked on the server
		// row after finishing.
		assertEquals(3, b.get("hospitalid").getAsInt());
		assertEquals("西湖区", b.get("districtname").getAsString());
	}

	/** A linked baby's vaccination code as QR and bar code. */
	@Test
	public void showBabyCodes() throws Exception {
		login("13900600007");
		linkBaby("3301060002", "2023-11-02");
		BbInfoSettingActivity a = editScreen(localBabies(1).get(0));
		// The linked register record brings its allergy note into the settings screen.
		assertEquals("青霉素过敏", shown(a, R.id.vb_tv_bbinfo_gm));
		QrcodeActivity qr = open(a, R.id.vb_rl_code, QrcodeActivity.class);
		assertEquals("3301060002", shown(qr, R.id.aq_tv_numcode));
		assertEquals("3301060002", decode((ImageView) qr.findViewById(R.id.aq_iv_qrcode)));
		assertEquals("3301060002", decode((ImageView) qr.findViewById(R.id.aq_iv_barcode)));
		// Full brightness is set while the codes are shown, so they are easy to scan.
		assertEquals(1.0f, qr.getWindow().getAttributes().screenBrightness, 0f);

		// Left for another app and back: the codes are bright again.
		ActivityController<QrcodeActivity> back = Robolectric.buildActivity(QrcodeActivity.class, qr.getIntent()).setup().pause().stop();
		assertEquals(-1.0f, back.get().getWindow().getAttributes().screenBrightness, 0f);
		// Restarting and resuming turns full brightness back on.
		back.restart().resume();
		assertEquals(1.0f, back.get().getWindow().getAttributes().screenBrightness, 0f);
	}

	/** Edit my profile and avatar, kept on the server and shown again; my QR code. */
	@Test
	public void editProfileAndShowMyCode() throws Exception {
		login("13900600008");
		UserInfo cached = UserInfoManager.getUserInfo();
		MyInfoActivity a = start(MyInfoActivity.class, new Intent());
		// The profile screen replaces the cached user after fetching, so the wait compares
		// identity, not content, to detect the refresh.
		waitUntil(() -> UserInfoManager.getUserInfo() != cached);
		assertEquals("13900600008", shown(a, R.id.my_info_tv_phone));
		click(a, R.id.my_info_tv_name);
		editDialog("张三");
		click(a, R.id.my_info_tv_sex);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		WheelActivity wheel = open(a, R.id.my_info_tv_city, WheelActivity.class);
		pickRegion(1, 0, 0);
		answer(a, wheel);
		click(a, R.id.vmi_rl_header);
		Intent picked = pickedPicture(Color.BLUE);
		answer(a, Activity.RESULT_OK, picked);
		click(a, R.id.title_right_tv);
		waitUntil(a::isFinishing);
		JsonObject u = row("users", "phonenum", "13900600008");
		assertEquals("张三", u.get("name").getAsString());
		assertEquals("女", u.get("sex").getAsString());
		assertEquals("玄武区", u.get("districtname").getAsString());
		assertServed(u.get("pic").getAsString(), picked);

		MyInfoActivity again = start(MyInfoActivity.class, new Intent());
		// The reopened screen joins province, city and district with spaced dashes.
		waitUntil(() -> "江苏省 - 南京市 - 玄武区".equals(shown(again, R.id.my_info_tv_city)));
		assertEquals("张三", shown(again, R.id.my_info_tv_name));
		QrcodeUserActivity qr = open(again, R.id.my_info_tr_qrcode, QrcodeUserActivity.class);
		// The personal QR code holds the user id with the WXYH_ prefix.
		assertEquals("WXYH_" + u.get("userid").getAsInt(), decode((ImageView) qr.findViewById(R.id.qrCode)));
		assertEquals("张三", shown(qr, R.id.tv_name1));
		// The second line of the card shows the district name.
		assertEquals("玄武区", shown(qr, R.id.tv_hospital_name));
	}

	/** Two parents who linked the same child see each other, with the other's photo; a remark name is changed. */
	@Test
	public void familyMembers() throws Exception {
		// The first parent links the child and sets a name and photo, so the second parent can see
		// them later.
		login("13900600009");
		linkBaby("3302030001", "2024-06-20");
		UserInfo cached = UserInfoManager.getUserInfo();
		MyInfoActivity me = start(MyInfoActivity.class, new Intent());
		waitUntil(() -> UserInfoManager.getUserInfo() != cached);
		click(me, R.id.my_info_tv_name);
		editDialog("王芳");
		click(me, R.id.vmi_rl_header);
		answer(me, Activity.RESULT_OK, pickedPicture(Color.GREEN));
		click(me, R.id.title_right_tv);
		waitUntil(me::isFinishing);
		// Logging in again moves the session to the second parent, who links the same child.
		login("13900600010");
		linkBaby("3302030001", "2024-06-20");

		FamilyMenberActivity a = start(FamilyMenberActivity.class, new Intent());
		LinearListView babies = (LinearListView) a.findViewById(R.id.family_baby_list_view);
		LinearListView members = (LinearListView) a.findViewById(R.id.family_menber_list_view);
		// The linked child and the one other parent are both listed; the current user is not among
		// the members.
		waitUntil(() -> babies.getChildCount() == 1 && members.getChildCount() == 1);
		assertEquals("王可欣", shown(babies.getChildAt(0), R.id.iba_tv_name));
		assertEquals("13900600009", shown(members.getChildAt(0), R.id.item_member_phone));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_menber_other).getVisibility());

		members.getChildAt(0).performClick();
		// getNextStartedActivity consumes the intent, which carries the member as the menberinfo
		// extra.
		MenberUserInfoActivity m = start(MenberUserInfoActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("13900600009", shown(m, R.id.tv_mine_telnum));
		String photo = ((MenberInfo) m.getIntent().getSerializableExtra("menberinfo")).getAvatar();
		// The member's avatar URL must reach the image loader's memory cache, which shows the
		// photo was actually loaded.
		waitUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(photo, ImageLoader.getInstance().getMemoryCache()).isEmpty());
		ModifyUserAliasActivity alias = open(m, R.id.rl_mine_alias, ModifyUserAliasActivity.class);
		// The alias field starts with the logged-in parent's phone number.
		assertEquals("13900600010", shown(alias, R.id.et_menber_alias));
		type(alias, R.id.et_menber_alias, "孩子爸爸");
		click(alias, R.id.title_right_tv);
		waitUntil(alias::isFinishing);
		assertEquals("孩子爸爸", row("users", "phonenum", "13900600010").get("alias").getAsString());
		// After the server stores the alias, the cached user info is updated as well.
		waitUntil(() -> "孩子爸爸".equals(UserInfoManager.getUserInfo().getAlias()));
	}

	/** VIP: the offer is shown; the unpaid answer leaves the baby as it was, a paid one makes it VIP. */
	@Test
	public void vipStaysUnpaidUnlessPaid() throws Exception {
		login("13900600011");
		addBaby("会员宝", "2023-06-06");
		int babyId = localBabies(1).get(0).getBabyid();
		VipJoinActivity a = start(VipJoinActivity.class, new Intent().putExtra("babyId", babyId));
		// An order number appears only after the server has created the order.
		waitUntil(() -> !shown(a, R.id.tv_orderid).isEmpty());
		assertEquals("99.0" + text(R.string.service_text68), shown(a, R.id.tv_orderprice));
		click(a, R.id.tv_btn_submit1);
		// PayTask reports unpaid by default, so the first submit ends in the failure toast and the
		// screen stays open.
		waitForToast(text(R.string.vip_pay_failed));
		assertFalse(a.isFinishing());
		assertEquals(0, row("babies", "name", "会员宝").get("ntype").getAsInt());
		assertFalse(row("vip", "ordernumber", shown(a, R.id.tv_orderid)).get("paid").getAsBoolean());
		try {
			// The flag is set through a static call, so finally resets it; otherwise it would
			// outlast this test.
			PayTask.setPaidForTest(true);
			click(a, R.id.tv_btn_submit1);
			waitUntil(a::isFinishing);
		} finally {
			PayTask.setPaidForTest(false);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(1, row("babies", "name", "会员宝").get("ntype").getAsInt());
		// Paying marks both the order and the baby, and the baby's ntype goes from 0 to 1.
		assertTrue(row("vip", "ordernumber", shown(a, R.id.tv_orderid)).get("paid").getAsBoolean());
	}

	// ---- rules and refusals ----

	/** A mismatched register code and a child linked twice are refused; nothing is added. */
	@Test
	public void linkRefusals() throws Exception {
		login("13900600012");
		CorrelationAddBabyActivity a = start(CorrelationAddBabyActivity.class, new Intent());
		// An empty card number is refused with vaccine_manage_text41.
		click(a, R.id.tv_addbaby_next);
		waitForToast(text(R.string.vaccine_manage_text41));
		type(a, R.id.et_addbaby_barcode, "3301060001");
		click(a, R.id.tv_addbaby_next);
		// A card number without a birthday is refused with vaccine_manage_text42.
		waitForToast(text(R.string.vaccine_manage_text42));
		// Reset so that the null check below sees only dialogs shown after this point.
		ShadowDialog.reset();
		link("3301060001", "2024-03-16");
		// A birthday that does not match the card's record gets this toast and no record dialog.
		waitForToast("没有查到该宝宝的接种档案，请核对接种证号和出生日期");
		assertEquals(null, ShadowDialog.getLatestDialog());

		linkBaby("3301060001", "2024-03-15");
		CorrelationAddBabyActivity twice = link("3301060001", "2024-03-15");
		confirmRecord();
		// Linking the same child twice is refused only after the record is confirmed, and the
		// screen stays open.
		waitForToast("该宝宝已经关联过了");
		assertFalse(twice.isFinishing());
		assertEquals(1, localBabies(1).size());
	}

	/** Saving an emptied name, and a profile without a name, are refused as the screens say; blanks send nothing. */
	@Test
	public void emptyNamesAreRefused() throws Exception {
		login("13900600013");
		addBaby("无名", "2023-07-07");
		BbInfoSettingActivity a = editScreen(localBabies(1).get(0));
		click(a, R.id.vb_rl_code);
		waitForToast(text(R.string.bbinfo_text56));
		click(a, R.id.vb_tv_bbinfo_name);
		editDialog("");
		click(a, R.id.title_right_tv);
		// An emptied name is refused before anything is sent, so the server row keeps its old
		// name.
		waitForToast(text(R.string.bbinfo_text33));
		assertFalse(a.isFinishing());
		assertNotNull(row("babies", "name", "无名"));

		SelectAddBabyActivity add = start(SelectAddBabyActivity.class, new Intent());
		click(add, R.id.tv_new_baby_save);
		// Saving the add screen with nothing filled in is refused with the same message.
		waitForToast(text(R.string.bbinfo_text33));

		MyInfoActivity me = start(MyInfoActivity.class, new Intent());
		click(me, R.id.my_info_tv_sex);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		click(me, R.id.title_right_tv);
		waitForToast(text(R.string.mine_text14));
		// Picking only a sex is refused with mine_text14, and the server's sex stays empty.
		assertEquals("", row("users", "phonenum", "13900600013").get("sex").getAsString());

		ModifyUserAliasActivity alias = start(ModifyUserAliasActivity.class, new Intent());
		type(alias, R.id.et_menber_alias, "");
		click(alias, R.id.title_right_tv);
		// An empty alias is refused with mine_text79.
		waitForToast(text(R.string.mine_text79));
	}

	/** The wheels restore the region they are given, the find-doctor mode adds "全部" rows, the other copy answers RESULT_OK; a name not in the area data leaves the wheel's own row. */
	@Test
	public void regionWheels() throws Exception {
		Intent given = new Intent().putExtra("ProviceName", "浙江省").putExtra("CityName", "宁波市").putExtra("DistrictName", "鄞州区");
		WheelActivity w = start(WheelActivity.class, given);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		Intent out = shadowOf(w).getResultIntent();
		assertEquals("宁波市", out.getStringExtra("CityName"));
		// With nothing changed, confirming returns the given region and its district code.
		assertEquals("330212", out.getStringExtra("DistrictCode"));

		WheelActivity all = start(WheelActivity.class, new Intent().putExtra("IsFindDoctor", true));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// In find-doctor mode with no given region, the first province row is 全部.
		assertEquals("全部", shadowOf(all).getResultIntent().getStringExtra("ProviceName"));

		Intent noProvince = new Intent().putExtra("ProviceName", "北京市").putExtra("CityName", "北京市");
		Intent noCity = new Intent().putExtra("ProviceName", "江苏省").putExtra("CityName", "无锡市").putExtra("DistrictName", "梁溪区");
		for (Class<? extends Activity> cls : Arrays.asList(WheelActivity.class, com.wx.one.widget.WheelActivity.class)) {
			Activity kept = start(cls, noProvince);
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
			out = shadowOf(kept).getResultIntent();
			// Both wheel classes ignore a province they do not know and keep their own first rows,
			// here 浙江省 and 杭州市.
			assertEquals("浙江省杭州市", out.getStringExtra("ProviceName") + out.getStringExtra("CityName"));
			kept = start(cls, noCity);
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
			out = shadowOf(kept).getResultIntent();
			// A known province with an unknown city keeps the province and falls back to that
			// province's first rows.
			assertEquals("江苏省南京市玄武区", out.getStringExtra("ProviceName") + out.getStringExtra("CityName") + out.getStringExtra("DistrictName"));
		}

		com.wx.one.widget.WheelActivity other = start(com.wx.one.widget.WheelActivity.class, given);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// This wheel class answers RESULT_OK and still returns the given district.
		assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
		assertEquals("鄞州区", shadowOf(other).getResultIntent().getStringExtra("DistrictName"));
	}
}
