/*
 * Covers the main map screen: restoring a saved session, centring the map on the location fix,
 * drawing nearby drivers and their popups, the drawer menu, logging out, sharing and the update
 * prompt. startMain builds the activity and keeps its controller and map, so tests can pause and
 * resume the screen or inspect markers, the centre and the info window. Fixes are fed with giveFix
 * before or after the start. Driver markers and the version check arrive from the backend
 * asynchronously, so tests wait for them before asserting.
 */
package com.almevex.client.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.almevex.client.AppTestBase;
import com.almevex.client.MsgIntentService;
import com.almevex.client.R;
import com.almevex.client.TYSharedPreference;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import cn.sharesdk.framework.Platform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class MainActivityTest extends AppTestBase {

	/**
	 * Kept so a test can pause and resume the screen, which is how the screen picks up a login
	 * made after it started.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private BaiduMap map;

	private void startMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
	}

	@Test
	public void startRestoresSessionCentresMapAndShowsNearbyDrivers() {
		TYSharedPreference prefs = TYSharedPreference.getInstance(app);
		prefs.putValueByKey(TYSharedPreference.USER_ID, 7);
		prefs.putValueByKey(TYSharedPreference.ACCESS_TOKEN, "saved-token");
		// Writing the session to preferences and rerunning the application's onCreate matches a
		// cold start, so the session must come back from preferences alone.
		app.onCreate();
		assertTrue(app.isLogin());
		assertEquals(7, app.getUserId());

		// The fix is given before the screen starts, so the first location callback already has
		// it.
		giveFix(39.9151, 116.4039);
		startMain();
		await("driver markers", () -> !map.getMarkers().isEmpty());
		assertEquals(6, map.getMarkers().size());
		assertEquals(39.9151, map.getMapStatus().target.latitude, 1e-6);
		assertEquals(116.4039, map.getLocationData().longitude, 1e-6);
		// Clicking the own-location point opens an info window that names the fix's address.
		map.clickMyLocation();
		TextView address = (TextView) map.getInfoWindow().getView().findViewById(R.id.address);
		assertEquals("我在 北京市东城区东长安街 附近", address.getText().toString());

		// Starting the screen also starts the message service with a fixed action code.
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(MsgIntentService.class.getName(), push.getComponent().getClassName());
		assertEquals(10002, push.getIntExtra("action", 0));
		// The version check stores the server's version code, 1 in the default backend, in
		// preferences.
		await("version check", () -> prefs.getValueByKey(TYSharedPreference.VERSION_CODE, 0) == 1);
	}

	/**
	 * Clicks a drawer row and returns the activity it started, so every clicked row must start
	 * one.
	 */
	private Intent clickMenu(int position) {
		shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(position);
		return nextStarted(main);
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void drawerMenuListsEntriesAndOpensTheirScreens() {
		startMain();
		ListView list = (ListView) main.findViewById(R.id.list);
		// The list is not laid out on its own; populateItems creates the child rows so that
		// getChildAt returns them.
		shadowOf(list).populateItems();
		String[] names = main.getResources().getStringArray(R.array.data_main_list);
		int[] icons = { R.drawable.icon_order, R.drawable.icon_menu_address, R.drawable.icon_handbook,
				R.drawable.icon_feedback, R.drawable.icon_handbook };
		assertEquals(5, list.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			View row = list.getChildAt(i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// While logged out, rows 0, 1 and 3 need a session and send the user to login instead;
		// rows 2 and 4 open their screens regardless.
		for (int i : new int[] { 0, 1, 3 }) {
			assertEquals(LoginActivity.class.getName(), target(clickMenu(i)));
		}
		Intent guide = clickMenu(2);
		assertEquals(HTMLViewerActivity.class.getName(), target(guide));
		// The guide row passes a page address to the HTML viewer under load_url.
		assertEquals("http://www.taxi-app.example/user/transportation.html", guide.getStringExtra("load_url"));
		assertEquals(AboutActivity.class.getName(), target(clickMenu(4)));

		login();
		// The login state is read again on resume, so the same row now opens the order list.
		controller.pause().resume();
		assertEquals(OrderListActivity.class.getName(), target(clickMenu(0)));
	}

	@Test
	public void exitShownOnlyWhenLoggedInAndClearsSession() {
		startMain();
		View exit = main.findViewById(R.id.exit);
		assertEquals(View.GONE, exit.getVisibility());
		login();
		controller.pause().resume();
		assertEquals(View.VISIBLE, exit.getVisibility());

		exit.performClick();
		// The exit button asks for confirmation first. Only the positive button clears the
		// session, after which the id is 0, the token is empty and the button is hidden.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(app.isLogin());
		assertEquals(0, app.getUserId());
		assertEquals("", app.getAccessToken());
		assertEquals(View.GONE, exit.getVisibility());
	}

	/**
	 * The camera target and the drawn location point must both match, so a fix that moved only one
	 * of them fails.
	 */
	private void assertCentredAt(double lat) {
		assertEquals(lat, map.getMapStatus().target.latitude, 1e-7);
		assertEquals(lat, map.getLocationData().latitude, 1e-7);
	}

	@Test
	public void fixesUnder10mAreDroppedUntilLocationButtonRecentres() {
		giveFix(39.9151, 116.4039);
		startMain();
		await("driver markers", () -> !map.getMarkers().isEmpty());
		// 0.00007 degrees of latitude is about 7.8 metres, under the 10-metre threshold, so this
		// fix is ignored and the map stays put.
		giveFix(39.91517, 116.4039);
		idle();
		assertCentredAt(39.9151);

		Marker first = map.getMarkers().get(0);
		// The location button recentres on the latest fix even though that fix was dropped, and
		// reloads the drivers; a new first marker object shows the reload.
		main.findViewById(R.id.location).performClick();
		assertCentredAt(39.91517);
		await("drivers reloaded", () -> map.getMarkers().get(0) != first);

		Marker second = map.getMarkers().get(0);
		// 39.91532 is about 16.7 metres from the recentred point at 39.91517, so this fix is taken
		// on its own, moving the map and reloading the drivers.
		giveFix(39.91532, 116.4039);
		idle();
		assertCentredAt(39.91532);
		await("drivers reloaded", () -> map.getMarkers().get(0) != second);
	}

	@Test
	public void withoutFixSavedPickupPointIsUsedAfter3s() {
		TYSharedPreference prefs = TYSharedPreference.getInstance(app);
		// The values are stored as strings; these are the keys the order screen writes as the
		// pickup point after a publish.
		prefs.putValueByKey("current_lat", "39.9087");
		prefs.putValueByKey("current_lng", "116.3975");
		prefs.putValueByKey("current_poi", "天安门广场");
		startMain();
		assertNull(map.getLocationData());
		// With no fix, a 3-second timer falls back to the saved point, and 4 simulated seconds
		// pass that timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertCentredAt(39.9087);
		assertEquals(116.3975, map.getMapStatus().target.longitude, 1e-7);
		map.clickMyLocation();
		TextView address = (TextView) map.getInfoWindow().getView().findViewById(R.id.address);
		assertEquals("我在 天安门广场 附近", address.getText().toString());
		await("driver markers", () -> !map.getMarkers().isEmpty());
	}

	@Test
	public void driverMarkerShowsMaskedPopupThatOpensDriverInfo() {
		giveFix(39.9151, 116.4039);
		startMain();
		await("driver markers", () -> !map.getMarkers().isEmpty());
		// Each marker carries its driver's fields in its extra bundle; the test picks the driver
		// with id 1 from the backend's list.
		Marker marker = map.getMarkers().stream()
				.filter(m -> "1".equals(m.getExtraInfo().getString("driver_id"))).findFirst().get();
		map.clickMarker(marker);
		View popup = map.getInfoWindow().getView();
		assertEquals("张师傅", ((TextView) popup.findViewById(R.id.name)).getText().toString());
		assertEquals("京***345", ((TextView) popup.findViewById(R.id.car_no)).getText().toString());
		assertEquals(5f, ((RatingBar) popup.findViewById(R.id.score)).getRating(), 0);

		popup.performClick();
		Intent info = nextStarted(main);
		assertEquals(DriverInfoActivity.class.getName(), target(info));
		Bundle extras = marker.getExtraInfo();
		// The info screen receives exactly the marker's extras, so the popup and
		// DriverInfoActivity read the same values.
		for (String key : new String[] { "driver_id", "name", "car_no", "image", "score" }) {
			assertEquals(extras.get(key), info.getExtras().get(key));
		}
		// A click on the map away from any marker closes the popup.
		map.clickMap(new LatLng(39.91, 116.40));
		assertNull(map.getInfoWindow());

		// a record with an empty name and a short plate shows what there is
		Marker other = map.getMarkers().stream().filter(m -> m != marker).findFirst().get();
		// The extras are edited after the markers are drawn, and the change still shows because
		// the popup reads the bundle each time a marker is clicked.
		other.getExtraInfo().putString("name", "");
		other.getExtraInfo().putString("car_no", "A1");
		map.clickMarker(other);
		popup = map.getInfoWindow().getView();
		assertEquals("师傅", ((TextView) popup.findViewById(R.id.name)).getText().toString());
		// With a two-character plate, the masked form shows the first character and the stars,
		// then the whole plate.
		assertEquals("A***A1", ((TextView) popup.findViewById(R.id.car_no)).getText().toString());
	}

	/**
	 * Clears earlier toasts so the returned toast is the outcome of this one share; options item 0
	 * opens the share chooser, and entry picks a platform.
	 */
	private String share(int entry) {
		ShadowToast.reset();
		main.onOptionsItemSelected(new RoboMenuItem(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		idle();
		return toast();
	}

	@Test
	public void shareOffersFourPlatformsAndReportsEachOutcome() {
		startMain();
		String done = main.getString(R.string.share_completed);
		String text = main.getString(R.string.shared_app_to_firends);
		String url = "http://www.taxi-app.example/web/share/index";
		main.onOptionsItemSelected(new RoboMenuItem(0));
		assertArrayEquals(new CharSequence[] { "QQ", "微信", "朋友圈", "短信" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());

		// Entry 0 reports failure, and entry 2 reports that the client is unavailable because its
		// package is not installed yet.
		assertEquals(main.getString(R.string.share_failed), share(0));
		assertEquals(main.getString(R.string.wechat_client_inavailable), share(2));
		// The SMS entry needs no client: it starts an ACTION_SENDTO intent whose body holds the
		// share text and the link.
		assertEquals(done, share(3));
		Intent sms = nextStarted(main);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body.contains(text) && body.contains(url));

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing a package under this name satisfies the share code's check for the client,
		// and entry 1 then succeeds.
		shadowOf(app.getPackageManager()).installPackage(wechat);
		assertEquals(done, share(1));
		Intent send = nextStarted(main);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("十元出租手机订车APP下载", send.getStringExtra(Intent.EXTRA_TITLE));
		String sent = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(sent.contains(text) && sent.contains(url));
		assertNotNull((Bitmap) send.getParcelableExtra("image_data"));

		// The platform chosen last is kept in a private field; invoking its listener's onCancel
		// shows the cancel toast once the main looper idles.
		Platform platform = ReflectionHelpers.getField(main, "sharePlatform");
		platform.getPlatformActionListener().onCancel(platform, Platform.ACTION_SHARE);
		idle();
		assertEquals(main.getString(R.string.share_canceled), toast());
	}

	@Test
	public void updatePromptOnlyWhenServerVersionDiffers() {
		TYSharedPreference prefs = TYSharedPreference.getInstance(app);
		startMain();
		// The first start runs against the default version 1: the check runs, but no dialog shows.
		await("version check", () -> prefs.getValueByKey(TYSharedPreference.VERSION_CODE, 0) == 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		String url = "http://www.carservice.example/download/v2.apk";
		// The backend's version is restored in finally, even if the dialog never appears, so other
		// tests are not prompted.
		backend.setAppVersion(2, url);
		try {
			startMain();
			await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			backend.setAppVersion(1, "http://www.carservice.example/download/client.apk");
		}
		// The newer code is saved in preferences as soon as the check returns.
		assertEquals(2, prefs.getValueByKey(TYSharedPreference.VERSION_CODE, 0));
		// The positive button opens the download link from the server's reply with ACTION_VIEW.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}
}
