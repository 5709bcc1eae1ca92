package com.almevex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.almevex.client.AppTestBase;
import com.almevex.client.MsgIntentService;
import com.almevex.client.R;
import com.almevex.client.TYSharedPreference;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

	private MainActivity main;
	private BaiduMap map;

	private void startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
	}

	@Test
	public void startRestoresSessionCentresMapAndShowsNearbyDrivers() {
		TYSharedPreference prefs = TYSharedPreference.getInstance(app);
		prefs.putValueByKey(TYSharedPreference.USER_ID, 7);
		prefs.putValueByKey(TYSharedPreference.ACCESS_TOKEN, "saved-token");
		app.onCreate();
		assertTrue(app.isLogin());
		assertEquals(7, app.getUserId());

		giveFix(39.9151, 116.4039);
		startMain();
		await("driver markers", () -> !map.getMarkers().isEmpty());
		assertEquals(6, map.getMarkers().size());
		assertEquals(39.9151, map.getMapStatus().target.latitude, 1e-6);
		assertEquals(116.4039, map.getLocationData().longitude, 1e-6);
		map.clickMyLocation();
		TextView address = (TextView) map.getInfoWindow().getView().findViewById(R.id.address);
		assertEquals("我在 北京市东城区东长安街 附近", address.getText().toString());

		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(MsgIntentService.class.getName(), push.getComponent().getClassName());
		assertEquals(10002, push.getIntExtra("action", 0));
		await("version check", () -> prefs.getValueByKey(TYSharedPreference.VERSION_CODE, 0) == 1);
	}
}
