/*
 * Drives the app's news, collection, post, message, gold, points, coupon, sharing, survey,
 * feedback and settings screens under Robolectric, and checks both what each screen shows and the
 * rows the server recorded. Most tests call logIn first, which registers a new phone number
 * through the SMS-code login, so each test has its own account and can filter server tables by
 * that number. Screens are built with open or follow, driven with the inherited type, click and
 * waitUntil helpers, and their effects are read back through stored. The payment switch on PayTask
 * is shared static state, so it is reset after every test.
 */
package com.wx.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wx.one.activity.AllKnowledgeActivity;
import com.wx.one.activity.launcher.NewLoginActivity;
import com.wx.one.activity.mine.AboutActivity;
import com.wx.one.activity.mine.ApplyCashActivity;
import com.wx.one.activity.mine.DiscountCouponActivity;
import com.wx.one.activity.mine.FeedbackActivity;
import com.wx.one.activity.mine.GoldDetailActivity;
import com.wx.one.activity.mine.IntegralExplainActivity;
import com.wx.one.activity.mine.MessageDetailActivity;
import com.wx.one.activity.mine.MyCollectionActivity;
import com.wx.one.activity.mine.MyGoldActivity;
import com.wx.one.activity.mine.MyIntegralActivity;
import com.wx.one.activity.mine.MyIntegralActivity_new;
import com.wx.one.activity.mine.MyDoctorsActivity;
import com.wx.one.activity.mine.MyMessageActivity;
import com.wx.one.activity.mine.SettingActivity;
import com.wx.one.activity.mine.SettingActivity_new;
import com.wx.one.activity.mine.TellFriend;
import com.wx.one.activity.mine.UserServeyActivity;
import com.wx.one.activity.mine.posts.WriteArticleActivity;
import com.wx.one.activity.other.AgreementActivity;
import com.wx.one.activity.other.ArticleActivity;
import com.wx.one.activity.other.NesDetailActivity;
import com.wx.one.bean.DiscountCouponInfo;
import com.wx.one.bean.FixedValue;
import com.wx.one.bean.JpushMessage;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.UserInfoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Knowledge and news, collections, posts, messages, gold, points, coupons, sharing, the
 * survey, feedback and settings, each driven through its screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeMessagesAndWalletJobsTest extends AppTestSupport {

	/**
	 * Counter that makes each login's phone number unique within the run. It is static because
	 * JUnit builds a new instance for every test method, and an instance field would start again
	 * at zero.
	 */
	private static int phones;

	@After
	public void unpaid() {
		// Runs after every test, including one that failed inside recharge before recharge could
		// reset the switch itself, so no later test inherits a payment that succeeds.
		PayTask.setPaidForTest(false);
	}

	// ---- helpers ----

	/** Logs a new account in through the SMS login; returns the home screen it opens. */
	private Activity logIn() throws Exception {
		// The counter is padded to four digits, so the third login in a run uses "13900100003".
		// Past 9999 the padding no longer holds and the number grows longer.
		String phone = "1390010" + String.format("%04d", ++phones);
		Activity login = open(NewLoginActivity.class, new Intent());
		type(login, R.id.et_account_telnum, phone);
		click(login, R.id.tv_get_verification);
		// The code request is asynchronous. The server keeps the code per phone, and the test
		// reads it from there instead of receiving an SMS.
		waitUntil(() -> server.smsCode(phone) != null);
		type(login, R.id.et_account_verification, server.smsCode(phone));
		click(login, R.id.tv_account_login);
		// The login screen finishing means it has started its next screen. That started intent is
		// then replayed into MainActivity, which is returned as the home screen.
		waitUntil(login::isFinishing);
		return Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setClass changes the caller's intent and returns that same intent. setup takes the
		// screen through create, start and resume, so it is on screen before the tests use it.
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** Opens the screen the click starts. */
	private static Activity follow(Activity from, int clickId) {
		click(from, clickId);
		// Reads whatever intent the click started and builds the class named in its component by
		// reflection. Callers therefore get the real target screen without naming it, and can cast
		// it or check its type.
		Intent next = nextStarted(from);
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Lists with header or footer views wrap their adapter. Unwrapping it makes positions and
		// counts cover data rows only: ten data rows plus a header and a footer give 12 in the
		// wrapper but 10 here.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(ListView list) {
		// A list with no adapter yet counts as empty. This lets waitUntil poll a list before its
		// first page has arrived.
		return rows(list) == null ? 0 : rows(list).getCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the list's data row n (after the list's header rows). */
	private static void tapRow(ListView list, int n) {
		// The click goes through the outer adapter, whose positions include headers. With one
		// header, data row 0 is position 1.
		int position = n + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	private static void longPressRow(ListView list, int n) {
		int position = n + list.getHeaderViewsCount();
		// Calls the long-click listener directly instead of simulating a touch, and passes the
		// position as the row id too. A list with no long-click listener set would throw here.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
	}

	private static void confirmDialog() throws InterruptedException {
		// Screens build either the platform AlertDialog or the support-library one, so the newest
		// dialog's positive button is reached through whichever type it is.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog) {
			((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		waitUntil(() -> true);
	}

	private static List<JsonObject> stored(String table, String key, String value) {
		List<JsonObject> out = new ArrayList<>();
		// Keeps the server's row order, so get(0) in the tests is the first matching row. Every
		// row in the table must carry the key, and value must not be null.
		for (JsonElement e : server.stored(table)) {
			if (value.equals(e.getAsJsonObject().get(key).getAsString())) out.add(e.getAsJsonObject());
		}
		return out;
	}

	private static String phone() {
		// Reads the number back from the app's own account store, so the tests filter by exactly
		// what the app sent.
		return AccountUtils.getPhoneNum();
	}

	/** GET or POST (form) to the stand-in server, as a browser or the doctors' app would. */
	private static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Setting doOutput makes HttpURLConnection send a POST with the form as a raw UTF-8 body.
		// With a null form the request stays a GET.
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// The whole response body is read as UTF-8. A non-success status makes getInputStream
		// throw, which fails the test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String loadedUrl(Activity a) {
		// Returns null until the screen has called loadUrl on its WebView, which is why the tests
		// wait for a non-null value first.
		return shadowOf((WebView) a.findViewById(R.id.aa_webview)).getLastLoadedUrl();
	}

	/** Recharges through the gold screen with Alipay answering as the test says. */
	private static void recharge(MyGoldActivity gold, String amount, boolean paid) throws Exception {
		// The answer is set before the charge screen opens, so the payment it starts already sees
		// it.
		PayTask.setPaidForTest(paid);
		Activity charge = follow(gold, R.id.am_rl_chongzhi);
		type(charge, R.id.agc_et_money, amount);
		click(charge, R.id.agc_tv_pay);
		// The paid or cancelled toast is the sign that the asynchronous payment path has finished,
		// and it is the only sign the test waits on.
		waitForToast(charge.getString(paid ? R.string.gold_charge_paid : R.string.gold_charge_cancelled));
		PayTask.setPaidForTest(false);
	}

	private static String balance(Activity gold) {
		// The gold and points screens use the same view id for their totals, so this helper serves
		// both.
		return text(gold.getWindow().getDecorView(), R.id.am_tv_integral);
	}

	// ---- knowledge, news, collections ----

	@Test
	public void pushedNewsPagedAndRead() throws Exception {
		AllKnowledgeActivity news = open(AllKnowledgeActivity.class, new Intent());
		ListView list = (ListView) news.findViewById(R.id.xlist);
		// The first page holds ten items. onLoadMore is called directly, not through the footer,
		// and adds the remaining two.
		waitUntil(() -> count(list) == 10);
		assertEquals("春季过敏高发，接种前请告知医生", text(rows(list).getView(0, null, list), R.id.tv_name));
		news.onLoadMore();
		waitUntil(() -> count(list) == 12);

		tapRow(list, 0);
		Intent item = nextStarted(news);
		// Rows come newest first, so row 0 carries the highest id, which here equals the item
		// count.
		assertEquals("12", item.getStringExtra("articleID"));
		NesDetailActivity detail = open(NesDetailActivity.class, item);
		waitUntil(() -> loadedUrl(detail) != null);
		// The detail page URL is the fixed news base with the id appended.
		assertEquals(FixedValue.WEBURL_NES + "id=12", loadedUrl(detail));
		// Fetching the same URL over HTTP shows that the server actually serves that article's
		// page.
		assertTrue(http(loadedUrl(detail), null).contains("<h3>春季过敏高发，接种前请告知医生</h3>"));
	}

	@Test
	public void articleCollectedFoundAndRemoved() throws Exception {
		logIn();
		ArticleActivity article = open(ArticleActivity.class, new Intent().putExtra("articleID", "3"));
		waitUntil(() -> loadedUrl(article) != null);
		// The article page comes from the local test host, which is why its content can be fetched
		// below.
		assertTrue(loadedUrl(article).startsWith("http://127.0.0.1:8073/"));
		assertTrue(http(loadedUrl(article), null).contains("<h3>如何给宝宝正确测体温</h3>"));
		click(article, R.id.title_right_iv);
		waitForToast("收藏成功");
		ArticleActivity other = open(ArticleActivity.class, new Intent().putExtra("articleID", "4"));
		click(other, R.id.title_right_iv);
		waitForToast("收藏成功");
		// Collections are stored per account, so both articles appear under this login's phone.
		assertEquals(2, stored("collects", "phonenum", phone()).size());

		MyCollectionActivity collection = open(MyCollectionActivity.class, new Intent());
		// The list is the first child of the container, not a view with its own id.
		ListView list = (ListView) ((ViewGroup) collection.findViewById(R.id.am_ll_viewgroup)).getChildAt(0);
		waitUntil(() -> count(list) == 2);
		// Uncollected from the article opened from the collection: the row leaves the list.
		tapRow(list, 0);
		Intent opened = nextStarted(collection);
		// Opened from the collection, the article gets iscollect=1. It therefore starts in the
		// collected state, and the same star click removes the collection.
		assertEquals(1, opened.getIntExtra("iscollect", 0));
		ArticleActivity fromList = open(ArticleActivity.class, opened);
		click(fromList, R.id.title_right_iv);
		waitForToast("已取消收藏");
		// The collection list drops the row without being reopened.
		waitUntil(() -> count(list) == 1);
		// Removed by the row's swipe menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The adapter position of data row 0 equals the header count. Subtracting the first
		// visible position turns it into a child index: with one header and nothing scrolled, this
		// is child 1.
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Drags from ten pixels inside the right edge to one third of the width over 100 ms, a
		// leftward swipe that opens the row's menu.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 3f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, list.getWidth() / 3f, y, 0));
		// The swipe menu is the row's second child, and its first child is the delete button.
		View delete = ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
		assertEquals(View.VISIBLE, ((View) delete.getParent()).getVisibility());
		delete.performClick();
		waitUntil(() -> count(list) == 0);
		assertTrue(stored("collects", "phonenum", phone()).isEmpty());
	}

	// ---- posts ----

	@Test
	public void postPublishedWithPhotoAndShortOneRefused() throws Exception {
		Class<? extends Activity> writer = WriteArticleActivity.class;
		logIn();
		Activity write = Robolectric.buildActivity(writer, new Intent().putExtra("communityid", "2")).setup().get();
		type(write, R.id.awa_et_title, "宝宝第一次打疫苗");
		type(write, R.id.awa_et_content, "太短了");
		click(write, R.id.title_right_tv);
		waitForToast(write.getString(R.string.fragment3_text18));
		// The too-short content was refused before anything reached the server.
		assertTrue(stored("notes", "phonenum", phone()).isEmpty());

		// A photo taken with the camera from the grid's "add" cell.
		GridView grid = (GridView) write.findViewById(R.id.awa_gv_pic);
		// With no photos yet, position 0 is the grid's add cell.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.view_userpic_bt_takephoto).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(write).getNextStartedActivityForResult();
		// The camera intent names its output file through EXTRA_OUTPUT. The test writes a small
		// 8x8 JPEG there itself, as a camera would.
		File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result intent is null, so the screen has to read the photo from the path it chose,
		// not from the result data.
		shadowOf(write).receiveResult(capture.intent, Activity.RESULT_OK, null);
		// The grid now shows the one photo plus the add cell.
		assertEquals(2, grid.getAdapter().getCount());

		type(write, R.id.awa_et_content, "今天带宝宝去打了疫苗，宝宝很勇敢，一声都没哭。");
		click(write, R.id.title_right_tv);
		waitUntil(write::isFinishing);
		// The post has left the screen only once the server has stored it. The title, the
		// community id from the intent extra and one .jpg picture are all recorded.
		JsonObject note = stored("notes", "phonenum", phone()).get(0);
		assertEquals("宝宝第一次打疫苗", note.get("name").getAsString());
		assertEquals(2, note.get("community").getAsInt());
		assertEquals(1, note.getAsJsonArray("pictures").size());
		assertTrue(note.getAsJsonArray("pictures").get(0).getAsString().endsWith(".jpg"));
	}

	// ---- messages ----

	@Test
	public void messageReadAndSigningAccepted() throws Exception {
		Class<? extends Activity> messages = MyMessageActivity.class;
		logIn();
		String userid = AccountUtils.getUserId();
		// Each sign request, posted the way the doctors' app would post it, creates one message
		// for this user.
		http("http://127.0.0.1:8081/V2/docApplySignUser", "docid=2&userid=" + userid);
		http("http://127.0.0.1:8081/V2/docApplySignUser", "docid=3&userid=" + userid);
		Activity centre = Robolectric.buildActivity(messages, new Intent()).setup().get();
		ListView list = (ListView) centre.findViewById(R.id.xlist);
		waitUntil(() -> count(list) == 2);
		// The unread marker is visible on a message that has not been opened yet.
		assertEquals(View.VISIBLE, rows(list).getView(0, null, list).findViewById(R.id.im_iv_read).getVisibility());

		// Deleting the second message by long press and confirming leaves one.
		longPressRow(list, 1);
		confirmDialog();
		waitUntil(() -> count(list) == 1);

		tapRow(list, 0);
		Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, nextStarted(centre)).setup().get();
		// Opening the detail marks the remaining message read on the server. get(0) is that
		// message, since the other was deleted.
		waitUntil(() -> "read".equals(stored("messages", "userid", userid).get(0).get("isread").getAsString()));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_signDoctor_nosolve).getVisibility());
		// Accepting sets the message's handled state to pass and adds the doctor to the account's
		// doctor list.
		click(detail, R.id.btn_ok);
		waitUntil(() -> detail.findViewById(R.id.ll_signdoctor_already_solve).getVisibility() == View.VISIBLE);
		assertEquals(detail.getString(R.string.mine_text46), text(detail.getWindow().getDecorView(), R.id.tv_sign_status));
		assertEquals("pass", stored("messages", "userid", userid).get(0).get("ishandled").getAsString());
		ListView doctors = (ListView) open(MyDoctorsActivity.class, new Intent()).findViewById(R.id.list_view);
		waitUntil(() -> count(doctors) == 1);
		assertEquals("陈静", text(rows(doctors).getView(0, null, doctors), R.id.idr_tv_name));
	}

	@Test
	public void messageWithoutReadStatusOrMessageOpens() throws Exception {
		JpushMessage message = new JpushMessage();
		message.setStitle("接种提醒");
		// A message carrying only a title, with no read status, still shows. An intent with no
		// message at all does not close the screen.
		Activity detail = open(MessageDetailActivity.class, new Intent().putExtra("JpushMessage", message));
		assertEquals("接种提醒", text(detail.getWindow().getDecorView(), R.id.amd_tv_class));
		assertFalse(open(MessageDetailActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void moreMessagesLoadTheNextPage() throws Exception {
		logIn();
		// Eleven messages against a page size of ten, so tapping the footer loads exactly one
		// more.
		for (int k = 0; k < 11; k++) {
			http("http://127.0.0.1:8081/V2/docApplySignUser", "docid=2&userid=" + AccountUtils.getUserId());
		}
		Activity centre = open(MyMessageActivity.class, new Intent());
		ListView list = (ListView) centre.findViewById(R.id.xlist);
		waitUntil(() -> count(list) == 10);
		centre.findViewById(R.id.xlistview_footer_content).performClick();
		waitUntil(() -> count(list) == 11);
	}

	// ---- gold ----

	@Test
	public void balanceShownAndUnpaidRechargeLeavesIt() throws Exception {
		logIn();
		MyGoldActivity gold = open(MyGoldActivity.class, new Intent());
		// A new account shows its balance with two decimals.
		waitUntil(() -> "0.00".equals(balance(gold)));
		recharge(gold, "50", false);
		// A cancelled payment still records a charge, marked unpaid, and leaves the balance
		// unchanged.
		assertFalse(stored("charges", "phonenum", phone()).get(0).get("paid").getAsBoolean());
		waitUntil(() -> "0.00".equals(balance(gold)));

		recharge(gold, "80", true);
		waitUntil(() -> "80.00".equals(balance(gold)));
	}

	@Test
	public void withdrawalTakenFromBalanceAndLedgerShown() throws Exception {
		logIn();
		MyGoldActivity gold = open(MyGoldActivity.class, new Intent());
		recharge(gold, "100", true);
		Activity cash = follow(gold, R.id.am_rl_tixian);
		type(cash, R.id.et_account, "user@example.com");
		type(cash, R.id.et_name, "张三");
		type(cash, R.id.et_money, "30");
		click(cash, R.id.title_right_tv);
		waitUntil(cash::isFinishing);
		// The withdrawal comes straight off the balance: 100 charged minus 30 taken out leaves
		// 70.00.
		waitUntil(() -> "70.00".equals(balance(gold)));
		assertEquals(30.0, stored("cash", "phonenum", phone()).get(0).get("amount").getAsDouble(), 0);

		GoldDetailActivity ledger = (GoldDetailActivity) follow(gold, R.id.title_right_tv);
		ListView list = (ListView) ledger.findViewById(R.id.xlist);
		waitUntil(() -> count(list) == 1);
		// The ledger groups entries by month. The single outer row holds an inner list with the
		// withdrawal first and the recharge second, and each amount is shown with one decimal.
		ListView month = (ListView) rows(list).getView(0, null, list).findViewById(R.id.igd_lv);
		assertEquals(2, month.getAdapter().getCount());
		View last = month.getAdapter().getView(0, null, month);
		assertEquals("提现", text(last, R.id.igds_tv_title));
		assertEquals("-30.0", text(last, R.id.igds_tv_money));
		View first = month.getAdapter().getView(1, null, month);
		assertEquals("充", text(first, R.id.igds_tv_icon));
		assertEquals("100.0", text(first, R.id.igds_tv_money));
	}

	@Test
	public void withdrawalPastBalanceOrIncompleteRefused() throws Exception {
		logIn();
		ApplyCashActivity cash = open(ApplyCashActivity.class, new Intent());
		type(cash, R.id.et_account, "user@example.com");
		type(cash, R.id.et_money, "10");
		// The first submit, with no name yet, is refused without a record. The second has every
		// field but asks for 10 against a balance of 0.00.
		click(cash, R.id.title_right_tv);
		type(cash, R.id.et_name, "张三");
		click(cash, R.id.title_right_tv);
		waitForToast("余额不足，最多可提现0.00元");
		assertFalse(cash.isFinishing());
		assertTrue(stored("cash", "phonenum", phone()).isEmpty());
	}

	// ---- points ----

	@Test
	public void pointsFromSignInShownWithRules() throws Exception {
		logIn();
		Activity signIn = open(com.wx.one.activity.launcher.SignInActivity.class, new Intent());
		// The confirm button gets its click listener only after the sign-in state has loaded, so
		// clicking earlier would do nothing.
		waitUntil(signIn.findViewById(R.id.tv_signin_comfirm)::hasOnClickListeners);
		click(signIn, R.id.tv_signin_comfirm);
		waitUntil(() -> !stored("signins", "phonenum", phone()).isEmpty());
		MyIntegralActivity points = open(MyIntegralActivity.class, new Intent());
		// One sign-in is worth 5 points.
		waitUntil(() -> "5".equals(balance(points)));
		Activity rules = follow(points, R.id.title_right_iv);
		assertTrue(rules instanceof IntegralExplainActivity);
	}

	@Test
	public void silverCoinTasksOpenTheirScreens() throws Exception {
		Class<? extends Activity> silver = MyIntegralActivity_new.class;
		logIn();
		// Opened with a silver balance of "0" and flag 3, the screen lists six tasks. The fourth,
		// still to do, opens the survey.
		Activity coins = Robolectric.buildActivity(silver, new Intent().putExtra("silver", "0").putExtra("flag", 3)).setup().get();
		ViewGroup tasks = (ViewGroup) coins.findViewById(R.id.lv_gain_silver_task);
		waitUntil(() -> tasks.getChildCount() == 6);
		assertEquals(coins.getString(R.string.integral_task_todo), text(tasks.getChildAt(3), R.id.iit_tv_state));
		tasks.getChildAt(3).performClick();
		assertEquals(UserServeyActivity.class.getName(), nextStarted(coins).getComponent().getClassName());
	}

	// ---- coupons ----

	@Test
	public void couponsListedDeletedAndPicked() throws Exception {
		logIn();
		DiscountCouponActivity coupons = open(DiscountCouponActivity.class, new Intent());
		ListView list = (ListView) coupons.findViewById(R.id.lv_discountt_coupon_list);
		// A new account starts with two coupons, and deleting one by long press also removes it on
		// the server.
		waitUntil(() -> count(list) == 2);
		assertEquals("新用户咨询优惠券", text(rows(list).getView(0, null, list), R.id.ic_tv_name));
		longPressRow(list, 0);
		confirmDialog();
		waitUntil(() -> count(list) == 1);
		assertEquals(1, stored("coupons", "phonenum", phone()).size());

		// fromTag 1 opens the list for picking: a tap returns RESULT_OK with the coupon attached,
		// here the one that was not deleted.
		DiscountCouponActivity pick = open(DiscountCouponActivity.class, new Intent().putExtra("fromTag", 1));
		ListView pickList = (ListView) pick.findViewById(R.id.lv_discountt_coupon_list);
		waitUntil(() -> count(pickList) == 1);
		tapRow(pickList, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		DiscountCouponInfo picked = (DiscountCouponInfo) shadowOf(pick).getResultIntent().getSerializableExtra("DiscountCouponInfo");
		assertEquals("新用户门诊预约券", picked.getName());
	}

	// ---- sharing, survey, feedback ----

	@Test
	public void invitationShownAndShareAnswered() throws Exception {
		logIn();
		TellFriend tell = open(TellFriend.class, new Intent());
		// The invitation title and QR code load from the server. Sharing then reports failure in
		// this environment.
		waitUntil(() -> text(tell.getWindow().getDecorView(), R.id.tv_share_title).equals("邀请好友一起用宝宝健康助手"));
		assertNotNull(((ImageView) tell.findViewById(R.id.iv_tell_frend_qrCode)).getDrawable());
		click(tell, R.id.title_right_tv);
		waitForToast(tell.getString(R.string.share_failed));
		// The share screen closes itself at once when started with no share intent.
		Activity weibo = Robolectric.buildActivity(WBShareActivity.class).setup().get();
		assertTrue(weibo.isFinishing());
	}

	@Test
	public void surveyAnsweredAndStored() throws Exception {
		logIn();
		Activity settings = open(SettingActivity_new.class, new Intent());
		UserServeyActivity survey = (UserServeyActivity) follow(settings, R.id.rl_user_survey);
		ListView list = (ListView) survey.findViewById(R.id.listview);
		waitUntil(() -> count(list) == 3);
		List<View> questions = new ArrayList<>();
		for (int q = 0; q < 3; q++) questions.add(rows(list).getView(q, null, list));
		// Options are 0-based on screen but stored 1-based. Question 1 option 2 is stored as [3],
		// and question 2 options 0 and 3 as [1,4].
		option(questions.get(0), 2).setChecked(true);
		option(questions.get(1), 0).setChecked(true);
		click(survey, R.id.title_right_tv);
		// Submitting with question 3 unanswered is refused by a toast that names that question.
		waitForToast("第3题还没有回答");

		// The same question views are reused for the second attempt, so the earlier checks still
		// count.
		option(questions.get(1), 3).setChecked(true);
		option(questions.get(2), 0).setChecked(true);
		// Question 3 keeps one answer: checking option 1 replaces option 0, so it is stored as
		// [2].
		option(questions.get(2), 1).setChecked(true);
		click(survey, R.id.title_right_tv);
		waitUntil(survey::isFinishing);
		assertEquals("[{\"id\":1,\"answers\":[3]},{\"id\":2,\"answers\":[1,4]},{\"id\":3,\"answers\":[2]}]",
				stored("answers", "phonenum", phone()).get(0).get("answers").toString());
	}

	@Test
	public void surveySubmittedBeforeItsQuestionsArriveDoesNothing() throws Exception {
		// The screen is only created, not resumed. A submit before the questions load does
		// nothing, and the screen stays open once they arrive.
		UserServeyActivity survey = Robolectric.buildActivity(UserServeyActivity.class).create().get();
		click(survey, R.id.title_right_tv);
		waitUntil(() -> count((ListView) survey.findViewById(R.id.listview)) == 3);
		assertFalse(survey.isFinishing());
	}

	private static CheckBox option(View question, int n) {
		// A question's options are the children of its options layout, in display order.
		return (CheckBox) ((LinearLayout) question.findViewById(R.id.isq_ll_options)).getChildAt(n);
	}

	@Test
	public void feedbackSentAndEmptyOneRefused() throws Exception {
		logIn();
		Activity settings = open(SettingActivity_new.class, new Intent());
		FeedbackActivity feedback = (FeedbackActivity) follow(settings, R.id.rl_opinion_feedback);
		click(feedback, R.id.title_right_tv);
		waitForToast(feedback.getString(R.string.common_not_null));
		type(feedback, R.id.editTextContent, "希望增加疫苗到期提醒");
		// The counter follows the typed text, ten characters here.
		assertEquals("已输入10字", text(feedback.getWindow().getDecorView(), R.id.tv_fb_yishuru));
		click(feedback, R.id.title_right_tv);
		waitUntil(feedback::isFinishing);
		JsonObject row = stored("feedback", "phonenum", phone()).get(0);
		assertEquals("希望增加疫苗到期提醒", row.get("feedback").getAsString());
		// Feedback sent from the settings path is stored with type "1".
		assertEquals("1", row.get("type").getAsString());
	}

	// ---- settings ----

	@Test
	public void updateCheckedAndOfferedToAnOlderBuild() throws Exception {
		logIn();
		Activity settings = open(SettingActivity_new.class, new Intent());
		click(settings, R.id.frag_mine_rl_update);
		waitForToast("当前已是最新版本");

		// A version code of 0 makes the installed build look older than the server's, so the
		// second check offers an update.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
		click(settings, R.id.frag_mine_rl_update);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.du_tv_version) != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本：1.0.0.0", ((TextView) update.findViewById(R.id.du_tv_version)).getText().toString());
		// "Later" dismisses the update dialog without starting anything.
		update.findViewById(R.id.du_tv_later).performClick();
		assertFalse(update.isShowing());
	}

	@Test
	public void logoutClearsTheAccountAndOpensLogin() throws Exception {
		Activity home = logIn();
		assertFalse(AccountUtils.getLoginToken().isEmpty());
		Activity settings = open(SettingActivity_new.class, new Intent());
		click(settings, R.id.my_info_tv_exit);
		confirmDialog();
		assertTrue(settings.isFinishing());
		waitUntil(home::isFinishing);
		assertEquals(NewLoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		// Logging out leaves an empty login token and no cached user info, and the home screen
		// hands over to the login screen.
		assertEquals("", AccountUtils.getLoginToken());
		assertNull(UserInfoManager.getUserInfo());
	}

	@Test
	public void passwordChangedFromSettings() throws Exception {
		Class<? extends Activity> settingsClass = SettingActivity.class;
		logIn();
		// The password is first set through the reset screen, so the current password is known
		// before it is changed.
		Activity reset = open(com.wx.one.activity.launcher.ResetPswActivity.class, new Intent().putExtra("phonenum", phone()));
		type(reset, R.id.reset_et_newpwd, "secret1");
		type(reset, R.id.reset_et_renewpwd, "secret1");
		click(reset, R.id.reset_tv_submit);
		waitUntil(reset::isFinishing);

		Activity settings = Robolectric.buildActivity(settingsClass, new Intent()).setup().get();
		Activity page = follow(settings, R.id.frag_mine_tv_update_psw);
		type(page, R.id.reset_et_currentpsw, "secret1");
		type(page, R.id.update_et_newpsw, "secret2");
		type(page, R.id.update_et_renewpsw, "secret2");
		click(page, R.id.tv_confirm);
		waitUntil(page::isFinishing);
		// The server stores the MD5 of the new password, not the password itself.
		assertEquals(com.wx.base.Md5.md5("secret2"), stored("users", "phonenum", phone()).get(0).get("password").getAsString());
	}

	@Test
	public void aboutAndAgreementPagesOpen() throws Exception {
		// No login is needed for these pages. The agreement screen loads exactly the URL passed in
		// its extra and shows the given title.
		Activity settings = open(SettingActivity_new.class, new Intent());
		Activity about = follow(settings, R.id.frag_mine_tv_about);
		assertTrue(about instanceof AboutActivity);
		assertEquals("关于我们", text(about.getWindow().getDecorView(), R.id.title_name));
		AgreementActivity agreement = open(AgreementActivity.class,
				new Intent().putExtra("webUrl", FixedValue.WEBURL_User).putExtra("titleName", "用户协议"));
		waitUntil(() -> loadedUrl(agreement) != null);
		assertEquals(FixedValue.WEBURL_User, loadedUrl(agreement));
		assertEquals("用户协议", text(agreement.getWindow().getDecorView(), R.id.title_name));
		assertTrue(http(loadedUrl(agreement), null).contains("<h3>用户协议</h3>"));
	}
}
