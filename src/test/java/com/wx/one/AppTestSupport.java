/*
 * Base class for the job tests. It starts one server for the whole JVM on a new temp data
 * directory, clears the process-wide photo list before each test, and offers helpers that launch
 * the app, log in and drive views. waitUntil joins the two sides: it idles the main looper so that
 * work posted back by background threads runs, and it polls until a condition holds or ten seconds
 * pass.
 */
package com.wx.one;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wx.one.bean.DataModel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Shared by the job tests: the stand-in server on loopback, the launcher, waiting for the app's tasks. */
public abstract class AppTestSupport {

	/**
	 * Static, so the server is created once and never restarted here; rows written by one test are
	 * still there for later ones.
	 */
	protected static StubServer server;

	@Before
	public void startServer() throws Exception {
		// Null only before the first test, so later tests reuse the running server and its
		// directory.
		if (server == null) {
			File dir = Files.createTempDirectory("server-data").toFile();
			server = StubServer.start(dir);
		}
		// A new app process: no photos picked yet (DataModel is process-wide, and the tests share one).
		DataModel.getInstance().setmCurrentPhotoList(null);
	}

	/** Starts the manifest's LAUNCHER activity as a phone would. */
	protected Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// The first activity resolved for MAIN/LAUNCHER in this package is taken; an empty result
		// makes get(0) throw.
		Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, main).setup().get();
	}

	/** Logs in on the launcher's password login screen, which it returns. */
	protected Activity logIn(String phone, String password) throws Exception {
		Activity login = launch();
		type(login, R.id.login_et_username, phone);
		type(login, R.id.login_et_password, password);
		// Nothing waits here, so callers must waitUntil the login's outcome themselves.
		click(login, R.id.login_tv_login);
		return login;
	}

	/** Runs the main looper until the condition holds, while the app's background tasks talk to the server. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs main-looper work that is already due, such as callbacks posted by
			// background tasks; without it the condition could never change.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			// The short sleep lets background threads reach the server between polls.
			Thread.sleep(20);
		}
	}

	/** Waits for the toast, then forgets the toasts shown so far, so that the next wait needs a new one. */
	protected static void waitForToast(String text) throws InterruptedException {
		waitUntil(() -> ShadowToast.showedToast(text));
		// Without the reset, a later wait for the same text would pass at once on this old toast.
		ShadowToast.reset();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
