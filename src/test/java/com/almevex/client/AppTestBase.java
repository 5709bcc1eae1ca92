/*
 * Base for Robolectric tests that drive the real app against BackendServer. Each test starts the
 * backend, and the app's HTTP traffic reaches it through the http.proxyPort system property.
 * Helpers run the main looper until asynchronous replies, toasts and started activities appear,
 * feed GPS fixes, and log in through the UI. After each test the static singletons and the
 * progress dialog are cleared and the network is turned back on.
 */
package com.almevex.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.almevex.client.service.Callback;
import com.almevex.client.ui.LoginActivity;
import com.almevex.client.util.TYProgress;
import com.almevex.stubs.backend.BackendServer;
import com.baidu.TYLocationManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the app in Robolectric against the backend stand-in, reached through the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Shared across all tests, so every login uses a phone number not seen before. The first call
	 * gives 13800001001.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger(1000);
	/**
	 * Numbers the fixes so each simulated fix carries a later elapsed-realtime stamp.
	 */
	private static final AtomicInteger FIXES = new AtomicInteger();

	protected BackendServer backend;
	protected TYApplication app;

	@Before
	public void startBackend() {
		// Starts the backend on the port the proxy setting names, or 18089 when the property is
		// unset, so the app's requests land on it.
		backend = BackendServer.start(Integer.getInteger("http.proxyPort", 18089), null);
		app = (TYApplication) RuntimeEnvironment.getApplication();
	}

	// The app's singletons live as long as the process; each test is a new process.
	@After
	public void endProcess() {
		// Dismisses any dialog still held in TYProgress's static field, which would otherwise
		// carry into the next test.
		TYProgress.closeProgress();
		ReflectionHelpers.setStaticField(TYSharedPreference.class, "instance", null);
		ReflectionHelpers.setStaticField(TYLocationManager.class, "instance", null);
		// Restores the proxy port in case the test switched the network off.
		network(true);
	}

	/** With the network down, every request fails to connect. */
	protected void network(boolean up) {
		// Down points the proxy at port 1; up uses the port the backend actually listens on.
		System.setProperty("http.proxyPort", up ? String.valueOf(backend.port()) : "1");
	}

	/** Waits until every request started so far has replied: they run one at a time, in order. */
	protected static void settle() {
		// Queues an empty AsyncTask behind the pending ones. Because tasks run one at a time in
		// order, its onPostExecute only runs after every earlier task has delivered its result.
		// The one-element array lets the anonymous class set the flag.
		boolean[] done = new boolean[1];
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}

			protected void onPostExecute(Void none) {
				done[0] = true;
			}
		}.execute();
		await("the earlier replies", () -> done[0]);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as replies and search results come in. */
	protected static void await(String what, BooleanSupplier done) {
		// Gives up after 15 s of wall-clock time. It polls every 20 ms and drains the main looper
		// each time, so posted callbacks such as onPostExecute run on this thread.
		long deadline = System.currentTimeMillis() + 15000;
		idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Rethrown unchecked because await declares no checked exceptions.
				throw new RuntimeException(e);
			}
			idle();
		}
	}

	/** Calls a service and waits for its success reply; a failure fails the test. */
	protected static JSONObject call(Consumer<Callback> request) {
		JSONObject[] reply = new JSONObject[1];
		// onCommonFail fails the test straight away; onCommonSuccess stores the JSON, which the
		// wait below checks for.
		request.accept(new Callback() {
			public void onCommonFail(int code, String msg) {
				fail(msg);
			}

			public void onCommonSuccess(JSONObject obj) {
				reply[0] = obj;
			}
		});
		await("the reply", () -> reply[0] != null);
		return reply[0];
	}

	protected static String newPhone() {
		return "1380000" + PHONES.incrementAndGet();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	protected static String toast() {
		// Returns null until a toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String awaitToast() {
		await("a toast", () -> toast() != null);
		return toast();
	}

	/** The device's GPS reports this position. */
	protected void giveFix(double lat, double lng) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(15);
		fix.setTime(System.currentTimeMillis());
		// Robolectric drops a fix less than 1 s (elapsed realtime) after the last one.
		fix.setElapsedRealtimeNanos(FIXES.incrementAndGet() * 2_000_000_000L);
		shadowOf(lm).simulateLocation(fix);
	}

	/** Logs in through LoginActivity with the code the backend "sent", as a user does. */
	protected String login() {
		// A fresh number per login means backend.lastCode(phone) can only return the code sent
		// during this call.
		String phone = newPhone();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone, phone);
		login.findViewById(R.id.validate).performClick();
		// Fills the code field only after the backend has recorded a code for this number.
		await("the SMS code", () -> backend.lastCode(phone) != null);
		type(login, R.id.validate_code, backend.lastCode(phone));
		login.findViewById(R.id.login).performClick();
		// Finishes once TYApplication reports a login. From then on, TYHttpUtil adds the Bearer
		// token to every request.
		await("login", () -> app.isLogin());
		return phone;
	}

	protected static Intent nextStarted(Activity activity) {
		// Removes and returns the next recorded startActivity intent, or null if there is none, so
		// each intent is returned once.
		return shadowOf(activity).getNextStartedActivity();
	}
}
