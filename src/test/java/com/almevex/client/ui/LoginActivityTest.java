/*
 * Exercises the SMS-code login screen against the test backend: requesting a code, validating
 * phone and code input, storing the session, and the countdown on the code button. Each test gets
 * a fresh screen from open. requestCode uses a new phone number every time, so a code issued in
 * one test never matches another.
 */
package com.almevex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.almevex.client.AppTestBase;
import com.almevex.client.R;
import com.almevex.client.TYSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class LoginActivityTest extends AppTestBase {

	private LoginActivity login;

	@Before
	public void open() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void tap(int id) {
		login.findViewById(id).performClick();
	}

	/**
	 * Returns the phone only after the backend has recorded a code for it; the caller reads the
	 * code itself back from the backend.
	 */
	private String requestCode() {
		String phone = newPhone();
		type(login, R.id.phone, phone);
		tap(R.id.validate);
		await("the SMS code", () -> backend.lastCode(phone) != null);
		return phone;
	}

	@Test
	public void loginStoresSessionAndLeaves() {
		String phone = requestCode();
		type(login, R.id.validate_code, backend.lastCode(phone));
		tap(R.id.login);
		await("login", () -> login.isFinishing());
		TYSharedPreference prefs = TYSharedPreference.getInstance(app);
		assertTrue(app.isLogin());
		assertEquals(phone, app.getUserPhone());
		// Every session field held by the app must also be in shared preferences, since that is
		// what lets a later start restore the session.
		assertEquals(app.getUserId(), prefs.getValueByKey(TYSharedPreference.USER_ID, 0));
		assertTrue(app.getUserId() > 0);
		assertEquals(app.getAccessToken(), prefs.getValueByKey(TYSharedPreference.ACCESS_TOKEN, ""));
		// Expiry is an absolute time in epoch seconds, so it must lie after the current second.
		assertTrue(app.getExpiresIn() > System.currentTimeMillis() / 1000);
		assertEquals(app.getExpiresIn(), prefs.getValueByKey(TYSharedPreference.EXPIRES_IN, 0L));
		assertEquals(phone, prefs.getValueByKey(TYSharedPreference.USER_PHONE, ""));
	}

	@Test
	public void loginRefusesEmptyPhoneBadPhoneEmptyCodeAndWrongCode() {
		tap(R.id.login);
		assertEquals("手机号不能为空", toast());
		type(login, R.id.validate_code, "123456");
		type(login, R.id.phone, "1380000");
		tap(R.id.login);
		assertEquals("手机号格式不正确", toast());
		String phone = requestCode();
		type(login, R.id.validate_code, "");
		tap(R.id.login);
		assertEquals("验证码不能为空", toast());
		// Picks whichever of the two fixed codes differs from the real one, so this attempt is
		// always wrong.
		String wrong = backend.lastCode(phone).equals("000000") ? "111111" : "000000";
		type(login, R.id.validate_code, wrong);
		tap(R.id.login);
		// The login button is enabled again once the server's refusal has been handled, which
		// signals that the reply came back.
		await("the refusal", () -> login.findViewById(R.id.login).isEnabled());
		assertFalse(app.isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void codeButtonCountsDownThenReenablesAndAFailedRequestReenablesAtOnce() {
		Button validate = (Button) login.findViewById(R.id.validate);
		tap(R.id.validate);
		assertEquals("手机号不能为空", toast());
		assertTrue(validate.isEnabled());
		requestCode();
		// While the countdown runs, the button shows the remaining seconds and stays disabled.
		await("the countdown", () -> validate.getText().toString().equals("59s"));
		assertFalse(validate.isEnabled());
		// Main looper time is simulated; 61 seconds lets the whole countdown run without waiting
		// in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(login.getString(R.string.validate), validate.getText().toString());
		assertTrue(validate.isEnabled());

		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the code request fail to connect. The saved port is restored in finally, so
		// later tests still reach the backend.
		System.setProperty("http.proxyPort", "1");
		try {
			tap(R.id.validate);
			assertFalse(validate.isEnabled());
			await("the failure", () -> "请求失败，请重试!".equals(toast()));
			assertTrue(validate.isEnabled());
			assertEquals(login.getString(R.string.validate), validate.getText().toString());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
