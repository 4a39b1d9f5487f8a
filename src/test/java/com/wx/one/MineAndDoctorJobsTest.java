/*
 * Drives the home screen's find-doctor, knowledge and mine tabs end to end under Robolectric, each
 * test from a freshly registered phone number. Screens are never really started by one another: a
 * tap records an intent, the helpers read the next recorded intent of the wanted class and build
 * that activity from it, and results are handed back by hand with receiveResult. Effects are
 * checked both on screen (view texts, toasts, WebView data) and on the server, by scanning its
 * stored tables as JSON rows. Each test uses its own phone number so rows from other tests cannot
 * match.
 */
package com.wx.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wx.base.Md5;
import com.wx.one.activity.ArticleActivity;
import com.wx.one.activity.ArticleWebActivity;
import com.wx.one.activity.ChatWithDoctorActivity;
import com.wx.one.activity.CommonActivity;
import com.wx.one.activity.DoctorInfoActivity;
import com.wx.one.activity.ExampleActivity;
import com.wx.one.activity.FeedbackActivity;
import com.wx.one.activity.FindDoctorActivity;
import com.wx.one.activity.SearchActivity;
import com.wx.one.activity.launcher.RegisterActivity;
import com.wx.one.adapter.FindDoctorResultAdapter;
import com.wx.one.fragment.pager.SoSimResultActivity;
import com.wx.one.util.SPCfgs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The find-doctor, knowledge and mine tabs of the home screen and the screens they lead to, used by a
 * new user who registered through the start screens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MineAndDoctorJobsTest extends AppTestSupport {

	/** A phone's SD card, where HttpCache and WebImgCenter keep their files. */
	@Before
	public void mountSdCard() {
		// Robolectric resets environment state between tests, so the mounted state is set again
		// before each one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// ---- the way in: register, maybe add the first baby, reach the home screen ----

	/** Registers through LoginActivity → RegisterActivity, adds the first baby if named, returns the home screen. */
	private MainActivity newUser(String phone, String password, String babyAlias) throws Exception {
		// The phone number is typed on the login screen before register is opened; register is
		// then built from the intent that tap recorded.
		Activity login = launch();
		type(login, R.id.login_et_username, phone);
		RegisterActivity reg = open(login, R.id.login_tv_register, RegisterActivity.class);
		click(reg, R.id.register_tv_getyzm);
		// The code is read back from the server's own record of sent codes, so the test waits
		// until the request has reached it.
		waitUntil(() -> server.smsCode(phone) != null);
		type(reg, R.id.register_et_pwd, password);
		type(reg, R.id.register_et_yzm, server.smsCode(phone));
		((CheckBox) reg.findViewById(R.id.register_cb)).setChecked(true);
		click(reg, R.id.register_tv_register);
		// The register screen finishing marks the account as created; the add-baby CommonActivity
		// is the next recorded start, with anything started before it skipped by next.
		waitUntil(reg::isFinishing);
		Activity addBaby = Robolectric.buildActivity(CommonActivity.class, next(CommonActivity.class)).setup().get();
		// With a null alias no baby is entered, so the vaccine tab later starts the add-baby page
		// again (see awaitAddBabyScreen).
		if (babyAlias != null) {
			editInDialog(addBaby, R.id.bbinfo_name, "小" + babyAlias);
			editInDialog(addBaby, R.id.bbinfo_nickname, babyAlias);
			click(addBaby, R.id.bbinfo_sex);
			Dialog sex = ShadowDialog.getLatestDialog();
			((RadioButton) sex.findViewById(R.id.radioSexMale)).setChecked(true);
			sex.findViewById(R.id.btn_ok).performClick();
			click(addBaby, R.id.title_right_tv);
			// Saving ends at the toast asking for a baby photo; no photo is ever given here.
			waitUntil(() -> ShadowToast.showedToast("请设置宝宝头像"));
		}
		// Backing out of the add-baby page leads on to MainActivity, built from its recorded
		// intent.
		click(addBaby, R.id.title_back);
		return Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
	}

	/** With no baby, the vaccine tab opens the add-baby screen again once its empty list is in. */
	private static void awaitAddBabyScreen() throws InterruptedException {
		// A one-element array lets the lambda keep its flag across repeated checks; every recorded
		// start is drained each time, so starts of other screens queued before it cannot hide the
		// one sought.
		boolean[] opened = { false };
		waitUntil(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				// fragentName 3 is the page value the vaccine-tab tests also assert for the
				// add-baby page; the key is used as the app spells it.
				opened[0] |= i.getIntExtra("fragentName", 0) == 3;
			}
			return opened[0];
		});
	}

	/** Taps the view, types into the edit dialog it opens and confirms. */
	private static void editInDialog(Activity a, int id, String text) {
		click(a, id);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.et_text)).setText(text);
		d.findViewById(R.id.btn_ok).performClick();
	}

	/** The next started screen, which must be of the class; screens started on their own before it are skipped. */
	private static Intent next(Class<? extends Activity> cls) throws InterruptedException {
		// The condition is already true, so this only lets waitUntil's own work run before the
		// recorded starts are read.
		waitUntil(() -> true);
		Intent i;
		// Starts are drained in order and ones for other classes are dropped for good; a second
		// call for the same class needs a second start.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		// Reaching the end of the queue without a match fails the test with the class's simple
		// name.
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	/** Taps the view and returns the screen it starts, built from the started intent. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) throws Exception {
		// Clearing the recorded starts first means next can only find what this tap starts, not a
		// start queued earlier.
		shadowOf(from).clearNextStartedActivities();
		click(from, id);
		return Robolectric.buildActivity(cls, next(cls)).setup().get();
	}

	/** Gives the finished screen's result to the screen that started it with the intent. */
	private static void returnTo(Activity caller, Activity child) {
		// The child's own starting intent is passed as the request, because receiveResult looks
		// the request up among the caller's recorded starts for a result.
		Intent request = child.getIntent();
		shadowOf(caller).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void tab(MainActivity main, int radioId) throws InterruptedException {
		click(main, radioId);
		// Switching tabs only records the click; waitUntil then lets the new tab's work run before
		// its views are read.
		waitUntil(() -> true);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Rows of a list, without its header and footer. */
	private static int rows(ListView lv) {
		// A list with no adapter yet counts as empty, so waiting conditions read 0 rather than
		// failing. Example: an adapter count of 3 with one header and one footer gives 1 row.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static void tapRow(ListView lv, int row) {
		// performItemClick takes adapter positions, which count headers; row 0 under one header is
		// position 1.
		int position = row + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
	}

	private static String webPage(Activity a) {
		WebView web = (WebView) a.findViewById(R.id.webview1);
		// Only loadDataWithBaseURL is recorded here; a page not yet loaded reads as an empty
		// string, so contains checks keep waiting instead of failing on null.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static JsonObject row(String table, String key, String value) {
		// First matching row wins and null means none. Every row must hold the key, or get returns
		// null and getAsString throws.
		for (JsonElement e : server.stored(table)) {
			if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	// ---- find-doctor tab ----

	@Test
	public void findDoctorByNameLinkToBabyThenUnlink() throws Exception {
		// The baby's nickname is needed, as the linked-doctor row is titled with it below.
		MainActivity main = newUser("13500000001", "secret1", "明明");
		tab(main, R.id.rb_finddoctor);
		ListView linked = (ListView) main.findViewById(R.id.frag_find_xlist);
		// A new baby has no linked doctor, which the tab announces by toast, and the linked list
		// stays empty.
		waitUntil(() -> ShadowToast.showedToast("宝宝还没有关联医生，请搜索医生或扫一扫医生二维码"));
		assertEquals(0, rows(linked));

		SearchActivity search = open(main, R.id.finddoctor_sousuo, SearchActivity.class);
		type(search, R.id.et_search_text, "王敏");
		// Tapping this control submits the typed name; the search screen's result goes back to
		// main, which then starts FindDoctorActivity.
		click(search, R.id.tv_cancel);
		returnTo(main, search);
		FindDoctorActivity find = Robolectric.buildActivity(FindDoctorActivity.class, next(FindDoctorActivity.class)).setup().get();
		ListView found = (ListView) find.findViewById(R.id.frag_find_xlist);
		waitUntil(() -> rows(found) == 1);
		tapRow(found, 0);
		DoctorInfoActivity info = Robolectric.buildActivity(DoctorInfoActivity.class, next(DoctorInfoActivity.class)).setup().get();
		// The link button becomes visible only once the doctor's details have arrived, so its
		// visibility is the signal that the page can be read.
		waitUntil(() -> info.findViewById(R.id.tv_btn_guanlian1).getVisibility() == View.VISIBLE);
		assertEquals("王敏", text(info, R.id.tv_ystitle));
		assertEquals("关联", text(info, R.id.tv_btn_guanlian1));
		click(info, R.id.tv_btn_guanlian1);
		waitUntil(info::isFinishing);
		assertTrue(ShadowToast.showedToast("关联医生成功"));
		// Results are passed back up the chain: info to find, then find (closed with back) to
		// main, which reloads its linked list.
		returnTo(find, info);
		click(find, R.id.title_back);
		returnTo(main, find);

		// Both a row and a filled hospital field are awaited, since the row can appear before its
		// details; getView(1) is that row because the list has one header.
		waitUntil(() -> rows(linked) == 1 && text(linked.getAdapter().getView(1, null, linked), R.id.item_frag_finddoctor_tv_hospital).length() > 0);
		View doctorRow = linked.getAdapter().getView(1, null, linked);
		assertEquals("明明的医生", text(doctorRow, R.id.item_frag_finddoctor_tv_bbys));
		assertEquals("王敏  主任医师", text(doctorRow, R.id.item_frag_finddoctor_tv_ys));
		JsonObject baby = row("babies", "phonenum", "13500000001");
		// The baby's server row now points at doctor 1, the doctor found by that name.
		assertEquals(1, baby.get("doctorid").getAsInt());

		// Cleared so next sees only what tapping the linked row starts.
		shadowOf(main).clearNextStartedActivities();
		tapRow(linked, 0);
		DoctorInfoActivity unlink = Robolectric.buildActivity(DoctorInfoActivity.class, next(DoctorInfoActivity.class)).setup().get();
		waitUntil(() -> unlink.findViewById(R.id.tv_btn_guanlian1).getVisibility() == View.VISIBLE);
		assertEquals("取消关联", text(unlink, R.id.tv_btn_guanlian1));
		click(unlink, R.id.tv_btn_guanlian1);
		waitUntil(unlink::isFinishing);
		assertTrue(ShadowToast.showedToast("已取消关联医生"));
		returnTo(main, unlink);
		waitUntil(() -> rows(linked) == 0);
		// Unlinking writes doctorid 0 back into the row rather than removing the key.
		assertEquals(0, row("babies", "phonenum", "13500000001").get("doctorid").getAsInt());
	}

	/** A reused row of the doctor results fetches the picture of the doctor it now shows, and drops it for a doctor with none. */
	@Test
	public void reusedDoctorRowShowsItsOwnPicture() throws Exception {
		// Written under the server's data folder so the second doctor's picpath URL serves it.
		File pic = new File(server.dataDir(), "files/doctor_row.jpg");
		pic.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		FindDoctorResultAdapter doctors = new FindDoctorResultAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
				new JSONObject().put("doctorname", "王敏"),
				new JSONObject().put("doctorname", "李华").put("picpath", "http://127.0.0.1:8081/files/doctor_row.jpg")));
		// The adapter's first change notification is taken as the sign that the picture has been
		// fetched.
		boolean[] fetched = { false };
		doctors.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fetched[0] = true;
			}
		});
		// The row is built for the doctor without a picpath, then reused for the one with a
		// picture; the second getView after the fetch shows the fetched picture.
		View row = doctors.getView(0, null, null);
		ImageView header = (ImageView) row.findViewById(R.id.iv_header);
		doctors.getView(1, row, null);
		waitUntil(() -> fetched[0]);
		doctors.getView(1, row, null);
		assertTrue(shadowOf(header.getDrawable()).getCreatedFromResId() != R.drawable.yisheng_img);
		// Reusing the row for the first doctor again must bring back the placeholder resource, not
		// keep the other doctor's picture.
		doctors.getView(0, row, null);
		assertEquals(R.drawable.yisheng_img, shadowOf(header.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void chatHeaderOpensTheDoctorsProfile() throws Exception {
		// Only an account is needed; the chat screen is built directly from its extras.
		newUser("13500000002", "secret2", null);
		Activity chat = Robolectric.buildActivity(ChatWithDoctorActivity.class, new Intent()
				.putExtra("babyid", 0).putExtra("doctorid", 2).putExtra("doctorname", "李华")).setup().get();
		assertEquals("李华在线咨询", text(chat, R.id.title_name));
		DoctorInfoActivity info = open(chat, R.id.title_right_tv, DoctorInfoActivity.class);
		// The profile opened from chat carries gltype 0, and on it the link button stays gone.
		assertEquals(0, info.getIntent().getIntExtra("gltype", -1));
		waitUntil(() -> text(info, R.id.tv_ystitle).equals("李华"));
		assertEquals("副主任医师", text(info, R.id.tv_property));
		assertEquals(View.GONE, info.findViewById(R.id.tv_btn_guanlian1).getVisibility());
	}

	// ---- knowledge tab ----

	@Test
	public void browseKnowledgeCategoriesAndReadAnArticle() throws Exception {
		MainActivity main = newUser("13500000003", "secret3", null);
		tab(main, R.id.rb_knowledge);
		// The indicator's first child holds one TextView per category tab; three appear once the
		// categories arrive.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.frag_knowledge_Indicator)).getChildAt(0);
		waitUntil(() -> tabs.getChildCount() == 3);
		assertEquals("育儿知识", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("喂养营养", ((TextView) tabs.getChildAt(2)).getText().toString());

		ViewPager pages = (ViewPager) main.findViewById(R.id.frag_knowledge_vpinner);
		// Tapping the second tab moves the pager at once, before its articles load.
		tabs.getChildAt(1).performClick();
		assertEquals(1, pages.getCurrentItem());
		// Pages are matched by the title of their first article, not by child index.
		waitUntil(() -> listStartingWith(pages, "一类疫苗和二类疫苗有什么区别") != null);
		ListView vaccineArticles = listStartingWith(pages, "一类疫苗和二类疫苗有什么区别");
		assertEquals(3, rows(vaccineArticles));

		shadowOf(main).clearNextStartedActivities();
		tapRow(vaccineArticles, 0);
		Intent read = next(ArticleActivity.class);
		Activity article = Robolectric.buildActivity(ArticleActivity.class, read).setup().get();
		waitUntil(() -> text(article, R.id.textViewTitle).length() > 0);
		assertEquals("一类疫苗和二类疫苗有什么区别", text(article, R.id.textViewTitle));
		assertTrue(text(article, R.id.textViewContent).startsWith("一类疫苗由政府免费提供"));

		// The same article intent, pointed at ArticleWebActivity, shows the article as HTML
		// through loadDataWithBaseURL.
		Activity web = Robolectric.buildActivity(ArticleWebActivity.class, new Intent(read).setClass(main, ArticleWebActivity.class)).setup().get();
		waitUntil(() -> webPage(web).contains("一类疫苗和二类疫苗有什么区别"));
		assertTrue(webPage(web).contains("<p>一类疫苗由政府免费提供"));
	}

	/** An article without its date, whose lines hold spaces, is shown with every word. */
	@Test
	public void articleWithoutDateKeepsItsWords() throws Exception {
		// articleID "0" only builds the screen; the article is given to listChange directly.
		ArticleWebActivity web = Robolectric.buildActivity(ArticleWebActivity.class, new Intent().putExtra("articleID", "0")).setup().get();
		// The details start with two full-width spaces and break lines with CRLF; each line must
		// become its own paragraph, with the leading full-width spaces dropped and the inner ASCII
		// spaces kept.
		web.listChange(new ArrayList<>(Arrays.asList(new JSONObject().put("title", "接种须知")
				.put("details", "　　Hib 疫苗可预防脑膜炎\r\n接种后 留观30分钟"))));
		assertTrue(webPage(web).contains("<p>Hib 疫苗可预防脑膜炎</p>"));
		assertTrue(webPage(web).contains("<p>接种后 留观30分钟</p>"));
	}

	/** The pager's list page whose first article has the title. */
	private static ListView listStartingWith(ViewPager pages, String title) {
		// Only pages the pager has already created are its children, so a page not built yet is
		// not found and the caller keeps waiting.
		for (int i = 0; i < pages.getChildCount(); i++) {
			ListView lv = (ListView) pages.getChildAt(i);
			// Headers are skipped so the first article row is read; every page is assumed to be a
			// ListView.
			if (rows(lv) > 0 && text(lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv), R.id.tv_name).equals(title)) {
				return lv;
			}
		}
		return null;
	}

	@Test
	public void searchTheKnowledgeBase() throws Exception {
		MainActivity main = newUser("13500000004", "secret4", null);
		tab(main, R.id.rb_knowledge);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.frag_knowledge_Indicator)).getChildAt(0);
		waitUntil(() -> tabs.getChildCount() == 3);
		// The second category is selected before the search is opened.
		tabs.getChildAt(1).performClick();

		SearchActivity search = open(main, R.id.frag_knowledge_search, SearchActivity.class);
		// The search opened from the knowledge tab carries the knowledge catalog extra.
		assertEquals("knowledge", search.getIntent().getStringExtra("catalog"));
		type(search, R.id.et_search_text, "发热");
		click(search, R.id.tv_cancel);
		returnTo(main, search);
		Intent so = next(SoSimResultActivity.class);
		// The result screen is started with knwclassid 22 for this search.
		assertEquals(22, so.getIntExtra("knwclassid", -1));
		Activity results = Robolectric.buildActivity(SoSimResultActivity.class, so).setup().get();
		ListView found = (ListView) results.findViewById(R.id.frag_find_xlist);
		waitUntil(() -> rows(found) > 0);
		assertEquals(1, rows(found));
		// getView(1) is the single result, after one header row.
		assertEquals("接种疫苗后发热怎么办", text(found.getAdapter().getView(1, null, found), R.id.tv_name));
		tapRow(found, 0);
		// Tapping the result starts ArticleActivity for article "5", checked from its intent
		// without building it.
		assertEquals("5", next(ArticleActivity.class).getStringExtra("articleID"));

		// the same search over all categories on CommonActivity page 1
		Activity page1 = open(Robolectric.setupActivity(ExampleActivity.class), R.id.bt_search, CommonActivity.class);
		type(page1, R.id.et_search_text, "发热");
		click(page1, R.id.tv_cancel);
		ListView all = (ListView) page1.findViewById(R.id.lv_search_history);
		waitUntil(() -> rows(all) > 0);
		assertEquals(2, rows(all));
		// This list has no header, so getView(0) is its first row.
		assertEquals("如何给宝宝正确测体温", text(all.getAdapter().getView(0, null, all), R.id.tv_name));
		tapRow(all, 0);
		Activity article = Robolectric.buildActivity(ArticleActivity.class, next(ArticleActivity.class)).setup().get();
		waitUntil(() -> text(article, R.id.textViewTitle).equals("如何给宝宝正确测体温"));
	}

	// ---- mine tab ----

	@Test
	public void editedProfileIsKeptAfterARestart() throws Exception {
		MainActivity main = newUser("13500000005", "secret5", null);
		tab(main, R.id.rb_my);
		Activity page = open(main, R.id.frag_mine_tv_mineinfo, CommonActivity.class);
		// The profile is CommonActivity page 7.
		assertEquals(7, page.getIntent().getIntExtra(CommonActivity.FRAGMENT_NAME, -1));
		// The loading dialog is captured before waiting, since each dialog opened later replaces
		// it as the latest; its closing means the profile has loaded.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		assertEquals("13500000005", text(page, R.id.my_info_tv_phone));
		editInDialog(page, R.id.my_info_tv_nickname, "张三");
		editInDialog(page, R.id.my_info_tv_idnum, "330106199001011234");
		click(page, R.id.my_info_tv_sex);
		Dialog sex = ShadowDialog.getLatestDialog();
		((RadioButton) sex.findViewById(R.id.radioSexFemale)).setChecked(true);
		sex.findViewById(R.id.btn_ok).performClick();
		click(page, R.id.title_right_tv);
		waitUntil(page::isFinishing);
		assertTrue(ShadowToast.showedToast("保存成功"));
		JsonObject user = row("users", "phonenum", "13500000005");
		assertEquals("张三", user.get("name").getAsString());
		assertEquals("女", user.get("sex").getAsString());

		// A fresh login; with no baby the vaccine tab then starts the add-baby page, which
		// awaitAddBabyScreen drains before the tab is switched.
		Activity login = logIn("13500000005", "secret5");
		waitUntil(login::isFinishing);
		MainActivity again = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
		awaitAddBabyScreen();
		tab(again, R.id.rb_my);
		Activity reopened = open(again, R.id.frag_mine_tv_mineinfo, CommonActivity.class);
		// The reopened page shows the values read back from the server.
		waitUntil(() -> text(reopened, R.id.my_info_tv_nickname).equals("张三"));
		assertEquals("女", text(reopened, R.id.my_info_tv_sex));
		assertEquals("330106199001011234", text(reopened, R.id.my_info_tv_idnum));
	}

	@Test
	public void savedProfileKeepsTheBirthdayItDoesNotShow() throws Exception {
		MainActivity main = newUser("13500020001", "secret5", null);
		tab(main, R.id.rb_my);
		Activity page = open(main, R.id.frag_mine_tv_mineinfo, CommonActivity.class);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		// The birthday is read from the server before saving because the page never shows it; the
		// save must send it back unchanged.
		String birthday = row("users", "phonenum", "13500020001").get("birthday").getAsString();
		editInDialog(page, R.id.my_info_tv_nickname, "李四");
		click(page, R.id.title_right_tv);
		waitUntil(page::isFinishing);
		assertEquals("李四", row("users", "phonenum", "13500020001").get("name").getAsString());
		assertEquals(birthday, row("users", "phonenum", "13500020001").get("birthday").getAsString());
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneIsRefused() throws Exception {
		MainActivity main = newUser("13500000006", "secret6", null);
		tab(main, R.id.rb_my);
		Activity page = open(main, R.id.frag_mine_tv_update_psw, CommonActivity.class);
		type(page, R.id.reset_et_currentpsw, "secret6");
		type(page, R.id.update_et_newpsw, "newpass6");
		type(page, R.id.update_et_renewpsw, "newpass6");
		click(page, R.id.tv_confirm);
		waitUntil(page::isFinishing);
		assertTrue(ShadowToast.showedToast(page.getString(R.string.update_psw_text13)));
		// The password is kept as its MD5 both in the server's row and in SPCfgs.
		assertEquals(Md5.md5("newpass6"), row("users", "phonenum", "13500000006").get("password").getAsString());
		assertEquals(Md5.md5("newpass6"), SPCfgs.getUserPswd());

		// The old password is refused with a toast and the login screen stays open.
		Activity old = logIn("13500000006", "secret6");
		waitForToast("手机号或密码错误");
		assertFalse(old.isFinishing());
		Activity login = logIn("13500000006", "newpass6");
		waitUntil(login::isFinishing);
		// next fails the test if the new password's login does not start MainActivity.
		next(MainActivity.class);
	}

	@Test
	public void readAbout() throws Exception {
		MainActivity main = newUser("13500000007", "secret7", null);
		tab(main, R.id.rb_my);
		Activity page = open(main, R.id.frag_mine_tv_about, CommonActivity.class);
		assertEquals("关于我们", text(page, R.id.title_name));
		// The about page is HTML loaded into the WebView, so its text is read from the recorded
		// data.
		waitUntil(() -> webPage(page).contains("宝宝疫苗接种与健康管理助手"));
		assertTrue(webPage(page).contains("意见反馈"));
	}

	@Test
	public void checkForAnUpdate() throws Exception {
		MainActivity main = newUser("13500000008", "secret8", null);
		tab(main, R.id.rb_my);
		Activity page = open(main, R.id.frag_mine_tv_update, CommonActivity.class);
		// The current version is shown at once; the latest one arrives from the server later.
		assertEquals("当前版本：1.0.0.0", text(page, R.id.tv_cur_version));
		waitUntil(() -> text(page, R.id.tv_new_version).length() > 0);
		// With both versions equal, the update button says the app is current and is disabled.
		assertEquals("最新版本：1.0.0.0", text(page, R.id.tv_new_version));
		assertEquals("当前版本已经是最新版本", text(page, R.id.tv_btn_app_update));
		assertFalse(page.findViewById(R.id.tv_btn_app_update).isEnabled());
	}

	@Test
	public void sendFeedback() throws Exception {
		MainActivity main = newUser("13500000009", "secret9", null);
		tab(main, R.id.rb_my);
		Activity feedback = open(main, R.id.frag_mine_tv_feedback, FeedbackActivity.class);
		type(feedback, R.id.editTextContent, "希望增加疫苗接种提醒");
		type(feedback, R.id.editTextContactInfo, "微信 abc");
		click(feedback, R.id.tv_btn_submit1);
		waitUntil(feedback::isFinishing);
		assertTrue(ShadowToast.showedToast("提交成功。感谢您的参与！"));
		JsonObject stored = row("feedback", "phonenum", "13500000009");
		assertEquals("希望增加疫苗接种提醒", stored.get("feedback").getAsString());
		// Compared as a JsonPrimitive so a missing or non-string value fails instead of being
		// converted.
		assertEquals(new JsonPrimitive("微信 abc"), stored.get("contactinfo"));
	}

	@Test
	public void developerMenuOpensItsPages() throws Exception {
		Activity menu = Robolectric.setupActivity(ExampleActivity.class);
		int[] buttons = {R.id.bt_vaccine_info, R.id.bt_search, R.id.bt_bb_info, R.id.bt_bbinfo_setting, R.id.bt_update_psw,
				R.id.bt_alert_setting, R.id.bt_add_group_up_rocord, R.id.bt_my_info, R.id.bt_update_group_up_rocord};
		// The k-th button must start CommonActivity page k, so the button order gives pages 0 to
		// 8.
		for (int page = 0; page < buttons.length; page++) {
			shadowOf(menu).clearNextStartedActivities();
			click(menu, buttons[page]);
			assertEquals(page, next(CommonActivity.class).getIntExtra(CommonActivity.FRAGMENT_NAME, -1));
		}
	}

	// ---- refusals ----

	@Test
	public void emptyFeedbackWrongOldPasswordAndMismatchedRepeatAreRefused() throws Exception {
		MainActivity main = newUser("13500000010", "secret10", null);
		tab(main, R.id.rb_my);
		Activity feedback = open(main, R.id.frag_mine_tv_feedback, FeedbackActivity.class);
		// Submitting with nothing typed is refused by toast and leaves the screen open.
		click(feedback, R.id.tv_btn_submit1);
		waitUntil(() -> ShadowToast.showedToast("请填写反馈内容"));
		assertFalse(feedback.isFinishing());
		assertEquals(null, row("feedback", "phonenum", "13500000010"));

		Activity page = open(main, R.id.frag_mine_tv_update_psw, CommonActivity.class);
		type(page, R.id.reset_et_currentpsw, "secret10");
		type(page, R.id.update_et_newpsw, "newpass10");
		// The repeated password differs from the new one, which is refused first.
		type(page, R.id.update_et_renewpsw, "newpass01");
		click(page, R.id.tv_confirm);
		waitUntil(() -> ShadowToast.showedToast(page.getString(R.string.update_psw_text11)));
		// The wrong old password now has a matching repeat; the new-password field still holds
		// newpass10.
		type(page, R.id.reset_et_currentpsw, "wrongold");
		type(page, R.id.update_et_renewpsw, "newpass10");
		click(page, R.id.tv_confirm);
		waitUntil(() -> ShadowToast.showedToast("原密码错误"));
		assertFalse(page.isFinishing());
		// Neither refusal changes the server's stored password.
		assertEquals(Md5.md5("secret10"), row("users", "phonenum", "13500000010").get("password").getAsString());
	}
}
