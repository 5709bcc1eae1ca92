package com.almevex.client.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almevex.client.R;
import com.almevex.client.ui.MainActivity;
import com.almevex.stubs.backend.BackendServer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/*
 * The host for the README's start command. On a phone Android creates TYApplication and starts
 * the launcher activity; here Robolectric does, with the backend stand-in running. It gives the
 * device a position, lets the main screen load, prints what the screen shows and writes a picture
 * of it to target/main-screen.png. Run it with
 * mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		BackendServer.start(Integer.getInteger("http.proxyPort", 18089), System.getProperty("backend.data"));

		// The device's position, as its GPS would report it.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(Double.parseDouble(System.getProperty("start.lat", "39.9151")));
		fix.setLongitude(Double.parseDouble(System.getProperty("start.lng", "116.4039")));
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		// Only this one fix is delivered, and unlike a phone's GPS, no later fixes follow.
		shadowOf(lm).simulateLocation(fix);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MapView mapView = (MapView) activity.findViewById(R.id.bmapView);
		BaiduMap map = mapView.getMap();
		long deadline = System.currentTimeMillis() + 20000;
		while (map.getMarkers().isEmpty() && System.currentTimeMillis() < deadline) {
			// Robolectric's main looper runs posted work only when it is idled, unlike Android's,
			// which runs work as it arrives. Work posted from other threads reaches the screen
			// only through these calls.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== Main screen ==");
		System.out.println("title: " + activity.getSupportActionBar().getTitle());
		ListView drawer = (ListView) activity.findViewById(R.id.list);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			System.out.println("drawer: " + drawer.getAdapter().getItem(i));
		}
		System.out.println("map centre: " + map.getMapStatus().target);
		for (Marker marker : map.getMarkers()) {
			System.out.println("driver marker: " + marker.getExtraInfo().getString("name") + " "
					+ marker.getExtraInfo().getString("car_no") + " at " + marker.getPosition());
		}
		map.clickMyLocation();
		shadowOf(Looper.getMainLooper()).idle();
		if (map.getInfoWindow() != null) {
			TextView address = (TextView) map.getInfoWindow().getView().findViewById(R.id.address);
			System.out.println("my location: " + address.getText());
		}

		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File png = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + png.getAbsolutePath());
	}
}
