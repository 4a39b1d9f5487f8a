/*
 * Drives the account screens end to end against the local test `server`: asking for and entering
 * an SMS code, resetting a password, signing in daily, logging out through a `LoginEvent`, and
 * keeping the local baby and vaccine tables in step with the server. `smsLogin` is the common
 * first step of most tests, and it leaves a token and user info in `AccountUtils` and
 * `UserInfoManager` for the later steps. The server's `stored` tables are read back to check what
 * the screens sent. `legacy` posts straight to the older form-encoded API so a test can create
 * data without going through a screen.
 */
package com.wx.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.wx.base.Md5;
import com.wx.one.activity.launcher.NewLoginActivity;
import com.wx.one.activity.launcher.ResetPswActivity;
import com.wx.one.activity.launcher.SignInActivity;
import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.DataManager;
import com.wx.one.bean.LoginEvent;
import com.wx.one.bean.VaccineInfo;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.BabyInfoManager;
import com.wx.one.util.UserInfoManager;

import io.rong.eventbus.EventBus;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The newer screens' foundation through its account jobs: SMS login, password reset, sign-in, logout, local babies. */
@RunWith(RobolectricTestRunner.class)
public class FoundationJobsTest extends AppTestSupport {

	/**
	 * Opens the SMS login screen, types the phone and taps the get-code button, then blocks until
	 * the server has issued a code for that phone, so callers can read it with
	 * `server.smsCode(phone)`.
	 */
	private NewLoginActivity askCode(String phone) throws Exception {
		NewLoginActivity a = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		type(a, R.id.et_account_telnum, phone);
		click(a, R.id.tv_get_verification);
		waitUntil(() -> server.smsCode(phone) != null);
		return a;
	}

	/**
	 * The full SMS login: it ends only once the login screen has finished and its next started
	 * intent targets `MainActivity`, which is the sign that the token and user info are in place.
	 */
	private void smsLogin(String phone) throws Exception {
		NewLoginActivity a = askCode(phone);
		type(a, R.id.et_account_verification, server.smsCode(phone));
		click(a, R.id.tv_account_login);
		waitUntil(a::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void smsCodeLogsIn() throws Exception {
		smsLogin("13700000001");
		assertEquals("13700000001", AccountUtils.getPhoneNum());
		assertEquals("13700000001", UserInfoManager.getUserInfo().getPhonenum());
		// The token the app keeps must be the one the server recorded for the session, and the
		// push registration id must have been sent up into the user record.
		assertTrue(server.stored("sessions").toString().contains(AccountUtils.getLoginToken()));
		assertTrue(server.stored("users").toString().contains(JPushInterface.getRegistrationID(MyApp.getContext())));
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		NewLoginActivity a = askCode("13700000002");
		// Picks a code that can never match the real one: if the server issued 111111 this types
		// 222222, and otherwise it types 111111.
		type(a, R.id.et_account_verification, server.smsCode("13700000002").equals("111111") ? "222222" : "111111");
		click(a, R.id.tv_account_login);
		waitForToast("验证码错误");
		assertFalse(a.isFinishing());
	}

	@Test
	public void resetPasswordIsAcceptedByLogin() throws Exception {
		smsLogin("13700000003");
		Activity a = Robolectric.buildActivity(ResetPswActivity.class,
				new Intent().putExtra("phonenum", "13700000003")).setup().get();
		type(a, R.id.reset_et_newpwd, "abc123");
		// The two entries differ on purpose (abc123 against abc124), so the first submit must be
		// refused with the `forget_pwd_text8` toast before the matching retry is accepted.
		type(a, R.id.reset_et_renewpwd, "abc124");
		click(a, R.id.reset_tv_submit);
		waitForToast(a.getString(R.string.forget_pwd_text8));
		type(a, R.id.reset_et_renewpwd, "abc123");
		click(a, R.id.reset_tv_submit);
		waitUntil(a::isFinishing);
		// The users table holds the password only as its `Md5` digest, so the check looks for the
		// digest and not for the plain text.
		assertTrue(server.stored("users").toString().contains(Md5.md5("abc123")));

		// The new password must also work through the password login from the shared support
		// class, which shows the reset reached the server's login check.
		Activity login = logIn("13700000003", "abc123");
		waitUntil(login::isFinishing);
	}

	@Test
	public void signInOncePerDay() throws Exception {
		smsLogin("13700000004");
		Activity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
		View confirm = a.findViewById(R.id.tv_signin_comfirm);
		// The confirm button gets its listener only after the screen has loaded, so clicking it
		// earlier would do nothing and the sign-in count would stay at 0.
		waitUntil(confirm::hasOnClickListeners);
		confirm.performClick();
		waitUntil(() -> server.stored("signins").size() == 1);

		Activity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
		waitUntil(again.findViewById(R.id.tv_signin_comfirm)::hasOnClickListeners);
		// Clears earlier toasts so that `waitForToast` can only match the refusal from the second
		// screen.
		ShadowToast.reset();
		click(again, R.id.tv_signin_comfirm);
		// A second sign-in on the same day is answered with the `sign_in_text13` toast, and the
		// signins table must still hold exactly one row.
		waitForToast(a.getString(R.string.sign_in_text13));
		assertEquals(1, server.stored("signins").size());
	}

	@Test
	public void loginEventOpensSmsLogin() throws Exception {
		smsLogin("13700000005");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An empty `LoginEvent` makes `MainActivity` finish and open the SMS login, and on the way
		// it clears the token to "" and the user info to null.
		EventBus.getDefault().post(new LoginEvent(""));
		waitUntil(main::isFinishing);
		assertEquals(NewLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals("", AccountUtils.getLoginToken());
		assertNull(UserInfoManager.getUserInfo());
	}

	@Test
	public void localVaccineListFollowsTheServer() throws Exception {
		smsLogin("13700000006");
		legacy("RegBaby", "{\"phonenum\":\"13700000006\",\"name\":\"小刚\",\"sex\":\"男\",\"birthday\":\"2024-01-01\"}");
		// Resets the current baby so that the wait below can see the app pick up the new baby's id
		// from the server's list.
		AccountUtils.setCurrentBabyId(0);
		// the login's own fetch of the (then empty) list may answer last: fetch until the baby is in
		waitUntil(() -> {
			if (BabyInfoManager.getBabyList().isEmpty()) {
				DataManager.getInstance().getBabyListServer();
			}
			return BabyInfoManager.getBabyList().size() == 1;
		});
		BabyInfo baby = BabyInfoManager.getCurrentBaby();
		assertEquals("小刚", baby.getName());
		assertEquals(AccountUtils.getCurrentBabyId(), baby.getBabyid());

		String babyId = "" + baby.getBabyid();
		// Uploading writes local `VaccineInfo` rows for the baby; the count taken once they appear
		// is the number the server fetch must keep.
		DataManager.getInstance().uploadVaccineList();
		waitUntil(() -> DataSupport.where("babyid=?", babyId).count(VaccineInfo.class) > 0);
		int rows = DataSupport.where("babyid=?", babyId).count(VaccineInfo.class);
		// Fetching the list back from the server must replace the rows, not add to them: with 12
		// rows before, the count must still be 12 after the fetch.
		DataManager.getInstance().sendGetVaccineListRequestToServer();
		Thread.sleep(500);
		waitUntil(() -> true);
		assertEquals(rows, DataSupport.where("babyid=?", babyId).count(VaccineInfo.class));
	}

	/**
	 * Posts one call to the older API as a form body `lk=<URL-encoded JSON>`, where the JSON is
	 * `{"reqType":{"rt":rt},"Data":data}`. For example `rt` = "RegBaby" wraps the baby fields
	 * given in `data`. `data` must already be JSON text, since it is inserted without quoting.
	 */
	private static void legacy(String rt, String data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8082/BabyAPI/BabyApi.ASPX").openConnection();
		c.setDoOutput(true);
		String body = "lk=" + URLEncoder.encode("{\"reqType\":{\"rt\":\"" + rt + "\"},\"Data\":" + data + "}", "UTF-8");
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// The call counts as done only if the reply contains `"Result":1`; any other reply fails
		// the test here rather than later.
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"Result\":1"));
	}
}
