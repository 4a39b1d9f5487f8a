/*
 * Drives the account screens under Robolectric with helpers inherited from AppTestSupport and its
 * server object, which holds issued SMS codes, sent passwords and stored users. register is the
 * shared setup: it goes from the login screen to registration, types the SMS code server issued
 * and checks the screen that follows. Tests then check stored users, toasts and started
 * activities.
 */
package com.wx.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wx.base.Md5;
import com.wx.one.activity.CommonActivity;
import com.wx.one.activity.launcher.LoginActivity;
import com.wx.one.activity.launcher.PswdRetrieveActivity;
import com.wx.one.activity.launcher.RegisterActivity;
import com.wx.one.util.SPCfgs;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Start, register, log in and recover a password, each through its screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Clicks the view, checks the class of the activity it started, and builds that activity fully
	 * from the same intent, so it gets the same extras.
	 */
	private Activity open(Activity from, int clickId, Class<? extends Activity> expected) {
		click(from, clickId);
		Intent next = nextStarted(from);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/**
	 * The phone is typed only on the login screen, so the number reaches registration through the
	 * login screen.
	 */
	private void register(Activity login, String phone, String password) throws Exception {
		type(login, R.id.login_et_username, phone);
		Activity reg = open(login, R.id.login_tv_register, RegisterActivity.class);
		click(reg, R.id.register_tv_getyzm);
		// Waits until server holds a code for this phone before reading it.
		waitUntil(() -> server.smsCode(phone) != null);
		type(reg, R.id.register_et_pwd, password);
		type(reg, R.id.register_et_yzm, server.smsCode(phone));
		((CheckBox) reg.findViewById(R.id.register_cb)).setChecked(true);
		click(reg, R.id.register_tv_register);
		// Success must close registration, start CommonActivity with these extras and close the
		// login screen too.
		waitUntil(reg::isFinishing);
		Intent addBaby = nextStarted(reg);
		assertEquals(CommonActivity.class.getName(), addBaby.getComponent().getClassName());
		assertEquals(3, addBaby.getIntExtra("fragentName", -1));
		assertEquals(-1, addBaby.getIntExtra("babyid", 0));
		assertTrue(addBaby.getBooleanExtra("returnToMainActivity", false));
		assertTrue(login.isFinishing());
	}

	/** The emulated device's geocoder: every position is in Hangzhou's Xihu district. */
	@Implements(Geocoder.class)
	public static class XihuGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAdminArea("浙江省");
			address.setLocality("杭州市");
			address.setSubLocality("西湖区");
			return Collections.singletonList(address);
		}
	}

	@Test
	@Config(shadows = XihuGeocoder.class)
	public void startLocatesTheDeviceAndOpensTheLoginScreen() throws Exception {
		Activity login = launch();
		assertTrue(login instanceof LoginActivity);
		assertNotNull(login.findViewById(R.id.login_tv_forget));

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.27);
		here.setLongitude(120.15);
		here.setTime(System.currentTimeMillis());
		// The exact coordinates don't change the result, since XihuGeocoder ignores them.
		shadowOf((LocationManager) login.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// the app started again, now on a located device
		((MyApp) login.getApplication()).onCreate();
		waitUntil(() -> SPCfgs.getLocation().length() > 0);
		// Compared as exact JSON text, so key order and spelling matter.
		assertEquals("{\"province\":\"浙江省\",\"city\":\"杭州市\",\"district\":\"西湖区\"}",
				SPCfgs.getLocation().toString());
	}

	@Test
	public void registeredUserLogsIn() throws Exception {
		register(launch(), "13800000001", "secret1");
		// Only the MD5 of the password is stored, not the plain text.
		assertEquals(Md5.md5("secret1"), user("13800000001").get("password").getAsString());

		Activity login = logIn("13800000001", "secret1");
		waitUntil(login::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		// Login must also set is_login in the config preferences.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
				.getBoolean("is_login", false));
	}

	@Test
	public void loginIsRefused() throws Exception {
		// A five-digit phone and then a three-character password are each refused with their own
		// message before any account exists; a wrong password for a real account comes next.
		Activity login = logIn("13800", "secret1");
		waitForToast(text(R.string.login_text7));
		login = logIn("13800000002", "123");
		waitForToast(text(R.string.login_text8));

		register(launch(), "13800000002", "secret2");
		login = logIn("13800000002", "wrong-pass");
		waitForToast("手机号或密码错误");
		// A refused login leaves the screen open.
		assertTrue(!login.isFinishing());
	}

	@Test
	public void registrationIsRefused() throws Exception {
		Activity login = launch();
		// Each click meets the next refused input in turn: the number from login, a five-character
		// password, then a six-character one with a made-up code and the box unticked.
		type(login, R.id.login_et_username, "23800000003");
		Activity reg = open(login, R.id.login_tv_register, RegisterActivity.class);
		click(reg, R.id.register_tv_register);
		waitForToast(text(R.string.register_text10));

		type(reg, R.id.register_et_phone, "13800000003");
		type(reg, R.id.register_et_pwd, "12345");
		click(reg, R.id.register_tv_register);
		waitForToast(text(R.string.register_text11));

		type(reg, R.id.register_et_pwd, "123456");
		type(reg, R.id.register_et_yzm, "000000");
		click(reg, R.id.register_tv_register);
		waitForToast(text(R.string.register_text12));

		((CheckBox) reg.findViewById(R.id.register_cb)).setChecked(true);
		click(reg, R.id.register_tv_register);
		// Waits for any newer toast, since the exact refusal text is not checked; no user may be
		// stored.
		waitUntil(() -> !text(R.string.register_text12).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!reg.isFinishing());
		assertNull(user("13800000003"));
	}

	private static JsonObject user(String phone) {
		// Returns the stored user whose phonenum matches, or null when none does.
		for (JsonElement u : server.stored("users")) {
			if (phone.equals(u.getAsJsonObject().get("phonenum").getAsString())) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void recoveredPasswordLogsIn() throws Exception {
		register(launch(), "13800000004", "secret4");
		Activity login = launch();
		type(login, R.id.login_et_username, "13800000004");
		Activity retrieve = open(login, R.id.login_tv_forget, PswdRetrieveActivity.class);
		// Asking for recovery makes server send a password, which must then log in.
		click(retrieve, R.id.tv_btn_retrieve);
		waitForToast("密码将通过短信发送到您的手机");
		String sent = server.sentPassword("13800000004");

		login = logIn("13800000004", sent);
		waitUntil(login::isFinishing);

		type(retrieve, R.id.et_phone, "13900000009");
		// The button is enabled by hand before the second request instead of waiting for the
		// screen to enable it again.
		retrieve.findViewById(R.id.tv_btn_retrieve).setEnabled(true);
		click(retrieve, R.id.tv_btn_retrieve);
		waitForToast("可能是您还没有注册");
		// An unregistered number gets a message and no password is sent for it.
		assertNull(server.sentPassword("13900000009"));
	}
}
