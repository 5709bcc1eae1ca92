/*
 * Tests the About screen against the backend: the version label and check, the two links that open
 * HTMLViewerActivity, the update dialog when the server reports a newer version, and
 * HTMLViewerActivity itself. What the screen shows depends on the installed version, the
 * VERSION_CODE preference and the backend's setAppVersion.
 */
package com.almevex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.almevex.client.AppTestBase;
import com.almevex.client.R;
import com.almevex.client.TYSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class AboutActivityTest extends AppTestBase {

	private static final String TERMS = "http://www.carservice.example/user/terms.html";

	private AboutActivity open() {
		return Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	private static void assertOpensPage(AboutActivity about, int id, String url) {
		// The click must start HTMLViewerActivity with the URL in load_url, which its onCreate
		// passes to the WebView.
		about.findViewById(id).performClick();
		Intent page = nextStarted(about);
		assertEquals(HTMLViewerActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(url, page.getStringExtra("load_url"));
	}

	@Test
	public void showsVersionChecksItAndOpensPages() {
		AboutActivity about = open();
		assertEquals("优途用车 1.0", text(about, R.id.app_name_version));
		assertEquals("当前为最新版本", text(about, R.id.version));
		about.findViewById(R.id.check_version).performClick();
		assertEquals("您使用的是最新版本", awaitToast());
		assertOpensPage(about, R.id.service_terms, TERMS);
		assertOpensPage(about, R.id.contact, "http://www.carservice.example/user/about.html");

		// Storing VERSION_CODE 2 makes a newly opened screen show 有新版本.
		TYSharedPreference.getInstance(app).putValueByKey(TYSharedPreference.VERSION_CODE, 2);
		assertEquals("有新版本", text(open(), R.id.version));
	}

	@Test
	public void newerServerVersionOffersTheDownload() {
		// The server now offers version 2 with its download URL; the finally block restores
		// version 1 so later tests see no update.
		backend.setAppVersion(2, "http://www.carservice.example/download/client-2.apk");
		try {
			AboutActivity about = open();
			about.findViewById(R.id.check_version).performClick();
			// Checks the message as well, because the latest dialog may be a different one until
			// the reply arrives.
			await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "发现新版本,是否立即升级?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the work posted by the button, so the ACTION_VIEW intent is recorded before it
			// is read.
			idle();
			Intent view = nextStarted(about);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://www.carservice.example/download/client-2.apk", view.getDataString());
		} finally {
			backend.setAppVersion(1, "http://www.carservice.example/download/client.apk");
		}
	}

	@Test
	public void webPageLoadsTheUrlAndHomeCloses() {
		Intent intent = new Intent(app, HTMLViewerActivity.class).putExtra("load_url", TERMS);
		HTMLViewerActivity page = Robolectric.buildActivity(HTMLViewerActivity.class, intent).setup().get();
		// HTMLViewerActivity sets the WebView itself as its content view, so it is the first child
		// of android.R.id.content.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(TERMS, shadowOf(web).getLastLoadedUrl());
		// Up is handled like back, which must leave the activity finishing.
		page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(page.isFinishing());
	}
}
