/*
 * Tests how MsgIntentService handles push intents. A client id forwarded by PushReceiver is
 * stored, and while logged in it is posted to the backend once per distinct value. An
 * accepted-order payload raises a notification and a broadcast, and both open the order detail.
 * Every AsyncTask goes through a counting executor so the tests can check how many requests the
 * service started. The service is built once per test, and onHandleIntent is called directly.
 */
package com.almevex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.almevex.client.config.TYConfig;
import com.almevex.client.model.OrderEntity;
import com.almevex.client.service.order.impl.OrderService;
import com.almevex.client.ui.MainActivity;
import com.almevex.client.ui.OrderDetaiActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.atomic.AtomicInteger;

public class MsgIntentServiceTest extends AppTestBase {

	private final AtomicInteger requests = new AtomicInteger();
	private MsgIntentService service;
	private TYSharedPreference prefs;

	@Before
	public void countRequests() {
		// Counts each AsyncTask the app executes, then runs it on the normal thread pool, so
		// requests reflects how many HTTP tasks were started.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			requests.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		});
		service = Robolectric.buildService(MsgIntentService.class).create().get();
		prefs = TYSharedPreference.getInstance(app);
	}

	private static Intent clientId(String id) {
		// Carries the id under clientid, with the action code the service branches on.
		return new Intent().putExtra("action", 10002).putExtra("clientid", id);
	}

	private void push(String payload) {
		// The payload is passed as bytes. The tests use a comma-separated type and order id.
		service.onHandleIntent(new Intent().putExtra("action", 10001).putExtra("payload", payload.getBytes()));
	}

	private String savedId() {
		return prefs.getValueByKey(TYSharedPreference.GETUI_CLIENT_ID, "");
	}

	@Test
	public void clientIdIsSavedThenPostedOnce() {
		// The receiver only starts MsgIntentService; that intent is then run by hand so the
		// service handles it within the test.
		new PushReceiver().onReceive(app, clientId("cid-1"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MsgIntentService.class.getName(), started.getComponent().getClassName());
		service.onHandleIntent(started);
		assertEquals("cid-1", savedId());
		// While logged out the id is only saved locally.
		assertEquals("logged out: nothing posted", 0, requests.get());

		login();
		// Counting starts here because login itself started requests.
		int before = requests.get();
		service.onHandleIntent(clientId("cid-1"));
		// IS_POST_CLIENT_ID turns true once the post succeeds, after which the same id must start
		// no new request.
		await("the id posted", () -> prefs.getValueByKey(TYSharedPreference.IS_POST_CLIENT_ID, false));
		service.onHandleIntent(clientId("cid-1"));
		assertEquals("posted once", before + 1, requests.get());
		// A different id must replace the stored one even after an id has been posted.
		service.onHandleIntent(clientId("cid-2"));
		await("the changed id posted", () -> savedId().equals("cid-2"));
	}

	@Test
	public void acceptedOrderPushNotifiesAndOpensTheOrder() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Logged out, neither a payload of another type nor accept_order without an id may raise a
		// notification.
		push("other,1");
		push("accept_order");
		assertNull(shadowOf(nm).getNotification(TYConfig.NOTIFICATION_CODE));

		String phone = login();
		OrderEntity order = new OrderEntity();
		order.setUserId(app.getUserId());
		order.setPhone(phone);
		order.setPoi("天安门");
		order.setLat(39.9087);
		order.setLng(116.3975);
		// Places a real order to get an id, then has the backend mark it accepted so the push
		// refers to an accepted order.
		long id = call(cb -> new OrderService(app).postOrder(order, cb)).optJSONObject("result").optLong("order_id");
		backend.acceptOrder(id);

		// MainActivity is running, so the push must also reach it through the ACTION_ORDER_RECEIVE
		// broadcast.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		push("accept_order," + id);
		Notification note = shadowOf(nm).getNotification(TYConfig.NOTIFICATION_CODE);
		// Tapping the notification opens MainActivity with order_id as a string extra.
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(id), open.getStringExtra("order_id"));
		Intent broadcast = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> MainActivity.ACTION_ORDER_RECEIVE.equals(i.getAction())).findFirst().get();
		assertEquals(String.valueOf(id), broadcast.getStringExtra("order_id"));
		// Checked twice: once for the broadcast, and once after the notification intent is
		// delivered through newIntent. Each must start OrderDetaiActivity for this order.
		assertOpensDetail(main.get(), id);
		main.newIntent(open);
		assertOpensDetail(main.get(), id);
	}

	private static void assertOpensDetail(MainActivity main, long id) {
		Intent[] next = new Intent[1];
		// nextStarted consumes intents, so the wait keeps the one it found.
		await("the order detail", () -> (next[0] = nextStarted(main)) != null);
		assertEquals(OrderDetaiActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(id, ((OrderEntity) next[0].getSerializableExtra("data")).getOrderId());
	}
}
