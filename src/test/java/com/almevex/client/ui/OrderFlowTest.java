/*
 * Walks the ride-ordering flow end to end: booking from the map, the checks before publishing, the
 * address search, the paged order list, and the order detail with calling and rating. Orders are
 * seeded directly through OrderService and moved along by the test backend (accepted, completed),
 * so each test sets exact statuses before opening a screen. Screens are chained by reading the
 * intent one activity started and building the next activity from it. Results such as a picked
 * place or contact are fed back with receiveResult. The list helpers share listController, list
 * and rows, so openList must run before awaitRows, scroll, refresh or tapRow.
 */
package com.almevex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.almevex.client.AppTestBase;
import com.almevex.client.R;
import com.almevex.client.TYSharedPreference;
import com.almevex.client.model.AddressEntity;
import com.almevex.client.model.OrderEntity;
import com.almevex.client.service.address.impl.AddressService;
import com.almevex.client.service.order.impl.OrderService;
import com.almevex.client.util.DateUtil;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class OrderFlowTest extends AppTestBase {

	private ActivityController<OrderListActivity> listController;
	private OrderListActivity list;
	private ListView rows;

	/**
	 * Stands in for the system contacts: every query returns one row holding one number, so the
	 * picked contact always resolves to that number whatever the URI.
	 */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			c.addRow(new Object[] { "13912345678" });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Posts an order for the current user at a fixed point and returns the id the server assigns;
	 * useTime is in epoch seconds.
	 */
	private long order(String poi, long useTime) {
		OrderEntity o = new OrderEntity();
		o.setUserId(app.getUserId());
		o.setPoi(poi);
		o.setPhone("13800000000");
		o.setUseTime(useTime);
		o.setLat(39.9172);
		o.setLng(116.4071);
		return call(cb -> new OrderService(app).postOrder(o, cb)).optJSONObject("result").optLong("order_id");
	}

	/**
	 * The list comes newest first, so entry 0 of the first ten is the most recently created order.
	 */
	private JSONObject latestOrder() throws Exception {
		return call(cb -> new OrderService(app).getOrderList(app.getUserId(), 10, 1, cb)).getJSONArray("result").getJSONObject(0);
	}

	/**
	 * Builds the place a search screen would return; its address is its name plus a suffix, so the
	 * two differ.
	 */
	private static AddressEntity place(String name, double lat, double lng) {
		AddressEntity a = new AddressEntity();
		a.setName(name);
		a.setAddress(name + "地址");
		a.setLat(lat);
		a.setLng(lng);
		a.setAddType(1);
		return a;
	}

	private static String cell(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static Intent startedFor(Activity from, Class<?> to) {
		Intent i = nextStarted(from);
		assertEquals(to.getName(), i.getComponent().getClassName());
		return i;
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private void pick(OrderActivity order, int field, AddressEntity place) {
		order.findViewById(field).performClick();
		Intent search = startedFor(order, SearchAddressActivity.class);
		shadowOf(order).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("data", place));
	}

	private void openList() {
		listController = Robolectric.buildActivity(OrderListActivity.class).setup();
		list = listController.get();
		rows = (ListView) list.findViewById(R.id.listview);
	}

	private void awaitRows(int n) {
		// The adapter holds one footer after the rows and no header, so n rows mean a count of n +
		// 1.
		await(n + " rows", () -> rows.getAdapter().getCount() == n + 1);
	}

	/**
	 * Reports positions first to first + visible - 1 as shown and then stops scrolling; a stop
	 * with the footer in view asks for the next page.
	 */
	private void scroll(int first, int visible) {
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(rows, "mOnScrollListener");
		l.onScroll(rows, first, visible, rows.getAdapter().getCount());
		l.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Calls the swipe layout's private listener, which runs the same reload a pull gesture
	 * triggers.
	 */
	private void refresh() {
		SwipeRefreshLayout.OnRefreshListener l = ReflectionHelpers.getField(list.findViewById(R.id.swipe_container), "mListener");
		l.onRefresh();
	}

	private Intent tapRow(int i) {
		shadowOf(rows).performItemClick(i);
		// The detail screen is started only after the list reacts to the tap, so the test waits
		// for it before reading the intent.
		await("the detail", () -> shadowOf(list).peekNextStartedActivity() != null);
		return startedFor(list, OrderDetaiActivity.class);
	}

	private static OrderDetaiActivity detail(Intent intent) {
		return Robolectric.buildActivity(OrderDetaiActivity.class, intent).setup().get();
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void bookRideFromMainPublishesOrderAndOpensList() throws Exception {
		String phone = login();
		giveFix(39.9151, 116.4039);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
		await("driver markers", () -> !map.getMarkers().isEmpty());
		main.findViewById(R.id.btn_yongche).performClick();
		Intent intent = startedFor(main, OrderActivity.class);
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
		// The start field defaults to the fix's address, and the phone field to the logged-in
		// user's phone.
		assertEquals("北京市东城区东长安街", text(order, R.id.start_poi));
		assertEquals(phone, text(order, R.id.phone));
		pick(order, R.id.start_poi, place("北京饭店", 39.914994, 116.41699));
		pick(order, R.id.end_address, place("北京站", 39.90895, 116.43368));
		assertEquals("北京饭店", text(order, R.id.start_poi));
		assertEquals("北京站", text(order, R.id.end_address));

		// The provider is registered under the contacts authority, so the screen's lookup of the
		// picked contact reaches the provider above.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		order.findViewById(R.id.contact).performClick();
		Intent contact = nextStarted(order);
		assertEquals(Intent.ACTION_PICK, contact.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, contact.getData());
		shadowOf(order).receiveResult(contact, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")));
		assertEquals("13912345678", text(order, R.id.phone));

		order.findViewById(R.id.date).performClick();
		// Item 2 of the time choices is two hours from now, which the server stores as use_time.
		shadowOf(dialog()).clickOnItem(2);
		assertEquals("2小时后", text(order, R.id.date));
		long before = now();
		order.findViewById(R.id.publish).performClick();
		await("the order list", () -> order.isFinishing());
		startedFor(order, OrderListActivity.class);

		JSONObject created = latestOrder();
		assertEquals(0, created.getInt("status"));
		assertEquals("北京饭店", created.getString("poi"));
		assertEquals("北京站", created.getString("end_address"));
		assertEquals("13912345678", created.getString("phone"));
		// use_time is the publish time plus 7200 seconds, so subtracting 7200 must land between
		// the times taken before the tap and after the screen finished.
		long useTime = created.getLong("use_time") - 7200;
		assertTrue(useTime >= before && useTime <= now());
		TYSharedPreference prefs = TYSharedPreference.getInstance(app);
		// Publishing saves the start point in preferences; MainActivity reads these keys as the
		// fallback pickup point when it has no fix.
		assertEquals("39.914994", prefs.getValueByKey("current_lat", ""));
		assertEquals("116.41699", prefs.getValueByKey("current_lng", ""));
		assertEquals("北京饭店", prefs.getValueByKey("current_poi", ""));
	}

	@Test
	public void publishNeedsStartThenPhoneThenLogin() {
		// An empty BDLocation gives no default start, so the first check fails.
		Intent intent = new Intent(app, OrderActivity.class).putExtra("data", new BDLocation());
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
		View publish = order.findViewById(R.id.publish);
		// Checks run in a fixed order: start point, then phone, then login. Each step fills only
		// what the previous refusal asked for.
		publish.performClick();
		assertEquals("请选择上车地址", toast());
		pick(order, R.id.start_poi, place("天安门", 39.915065, 116.403872));
		publish.performClick();
		assertEquals("请输入乘车人电话号码", toast());
		type(order, R.id.phone, "13800000000");
		publish.performClick();
		assertEquals(order.getString(R.string.alert_dont_login), message());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		startedFor(order, LoginActivity.class);
		// an order the server refuses leaves publish enabled for another try
		app.setAccessToken("expired");
		publish.performClick();
		await("the refusal", () -> "登录凭证无效，请重新登录".equals(toast()));
		assertTrue(publish.isEnabled());
	}

	@Test
	public void searchAddressListsSavedThenNearbyFindsTypedOrSearchedPlacesAndReturnsTappedOne() {
		login();
		AddressEntity saved = place("国贸商城", 39.915248, 116.466011);
		saved.setAlias("公司");
		saved.setPhoneNum("13800000001");
		// A saved address is listed first in the search results, under its alias.
		call(cb -> new AddressService(app).postAddress(saved, cb));
		BDLocation here = new BDLocation();
		here.setLatitude(39.9151);
		here.setLongitude(116.4039);
		here.setAddrStr("北京市东城区东长安街");
		Intent intent = new Intent(app, SearchAddressActivity.class).putExtra("data", here);
		SearchAddressActivity search = Robolectric.buildActivity(SearchAddressActivity.class, intent).setup().get();
		ListView found = (ListView) search.findViewById(R.id.list);
		assertEquals("北京市东城区东长安街", text(search, R.id.text));
		// The first row is the saved address; the nearby places around the given location follow
		// it.
		await("saved and nearby places", () -> found.getCount() > 1 && cell(found, 0, R.id.name).equals("公司"));
		assertEquals("天安门", cell(found, 1, R.id.name));

		type(search, R.id.text, "北京站");
		// Two rows: the saved address and the one suggestion for the typed keyword.
		await("the suggested place", () -> found.getCount() == 2 && cell(found, 1, R.id.name).equals("北京站"));
		// only addresses contain this keyword, so no suggestion comes: the button's city search does
		type(search, R.id.text, "东长安街");
		idle();
		search.findViewById(R.id.search).performClick();
		// The city search replaces the suggestions with 8 rows, still led by the saved address.
		await("the city search", () -> found.getCount() == 8);
		assertEquals("公司", cell(found, 0, R.id.name));
		assertEquals("北京饭店", cell(found, 4, R.id.name));
		// a keyword that matches nothing keeps the list and closes the progress
		type(search, R.id.text, "火星基地");
		idle();
		search.findViewById(R.id.search).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		await("the progress to close", () -> !progress.isShowing());
		assertEquals(8, found.getCount());
		assertEquals("北京饭店", cell(found, 4, R.id.name));

		// Tapping a row returns that place under "data" with RESULT_OK and closes the screen.
		shadowOf(found).performItemClick(4);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		AddressEntity picked = (AddressEntity) shadowOf(search).getResultIntent().getSerializableExtra("data");
		assertEquals("北京饭店", picked.getName());
		assertTrue(search.isFinishing());
	}

	@Test
	public void orderListPagesNewestFirstWithStatusAndRefreshes() {
		login();
		long base = now();
		long[] ids = new long[12];
		for (int i = 0; i < 12; i++) {
			// Use times a minute apart make the ordering by time predictable: order 11 is the
			// newest, at base + 660.
			ids[i] = order("上车点" + i, base + i * 60);
		}
		// Order 11 is only accepted, order 10 is accepted and completed, and the rest stay
		// waiting, which gives one of each status in the first three rows.
		backend.acceptOrder(ids[11]);
		backend.acceptOrder(ids[10]);
		backend.completeOrder(ids[10]);
		openList();
		awaitRows(10);
		// The date cell shows use_time converted from seconds to milliseconds, here (base + 660) *
		// 1000.
		assertEquals(DateUtil.dateToString((base + 660) * 1000), cell(rows, 0, R.id.date));
		assertEquals("上车点11", cell(rows, 0, R.id.address));
		assertEquals("司机已接单", cell(rows, 0, R.id.status));
		assertEquals("服务已完成", cell(rows, 1, R.id.status));
		assertEquals("等待派车", cell(rows, 2, R.id.status));

		// a page that fails to load is asked for again at the next stop
		network(false);
		scroll(0, 11);
		settle();
		network(true);
		scroll(0, 11);
		// The second page holds the remaining 2 orders, making 12 rows; the oldest, order 0, comes
		// last.
		awaitRows(12);
		assertEquals("上车点0", cell(rows, 11, R.id.address));
		// a short page ends paging: the footer no longer shows at the end
		scroll(0, 5);
		scroll(0, 13);
		idle();
		// Position 12 is the footer after 12 rows; it stays hidden because page 2 was short.
		assertEquals(View.GONE, rows.getAdapter().getView(12, null, rows).getVisibility());
		assertEquals(13, rows.getAdapter().getCount());
		// coming back to the list reloads it from page 1
		listController.pause().resume();
		// Only the first page of 10 rows is loaded again, so the two rows from page 2 are gone.
		awaitRows(10);

		order("上车点12", base + 720);
		refresh();
		await("the reload", () -> cell(rows, 0, R.id.address).equals("上车点12"));
		// A refresh also loads page 1 only: 10 rows plus the footer, led by the newest order.
		assertEquals(11, rows.getAdapter().getCount());
	}

	@Test
	public void orderListShowsNoDataThenRowTapsCancelNoticeOrOpenDetail() throws Exception {
		login();
		openList();
		// With no orders yet, the no-data image shows.
		await("the no-data image", () -> visibility(list, R.id.nodata) == View.VISIBLE);
		long accepted = order("天安门", now());
		backend.acceptOrder(accepted);
		order("北京站", now() + 60);
		refresh();
		awaitRows(2);
		assertEquals(View.GONE, visibility(list, R.id.nodata));

		// Row 0 is the newest order, still waiting for a driver, so the tap asks whether to cancel
		// instead of opening the detail.
		shadowOf(rows).performItemClick(0);
		assertEquals("订单还未派发成功，是否取消该订单?", message());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("the cancel", () -> cell(rows, 0, R.id.status).equals("服务已取消"));
		// The server records the cancel as status 30; a second tap then only reports that the
		// order is cancelled.
		assertEquals(30, latestOrder().getInt("status"));
		shadowOf(rows).performItemClick(0);
		assertEquals("该订单已经取消", message());

		// Row 1 has a driver, so the tap opens the detail with the order and its driver in the
		// "data" extra.
		OrderEntity opened = (OrderEntity) tapRow(1).getSerializableExtra("data");
		assertEquals(accepted, opened.getOrderId());
		assertEquals("张伟", opened.getDriverInfo().getName());
	}

	@Test
	public void orderDetailShowsDriverCarAndCallThenRatingIsShownReadOnly() {
		login();
		backend.acceptOrder(order("天安门", now()));
		openList();
		awaitRows(1);
		OrderDetaiActivity detail = detail(tapRow(0));
		assertEquals("张师傅", text(detail, R.id.driver_name));
		// The plate is reduced to its last three characters here.
		assertEquals("车牌尾号345", text(detail, R.id.car_no));
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.score)).getRating(), 0);
		ImageView photo = (ImageView) detail.findViewById(R.id.driver_header);
		// The driver photo starts as the placeholder icon and is replaced once the image loads.
		await("the photo", () -> photo.getDrawable() != null
				&& shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.icon_order_driver);
		BaiduMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
		assertTrue(map.getMarkers().isEmpty());
		// The order's marker appears only after a delay. Three simulated seconds are enough, and
		// the marker sits at the pickup point used by order().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, map.getMarkers().size());
		assertEquals(39.9172, map.getMarkers().get(0).getPosition().latitude, 1e-6);
		assertEquals(116.4071, map.getMarkers().get(0).getPosition().longitude, 1e-6);

		assertEquals(View.VISIBLE, visibility(detail, R.id.call));
		detail.findViewById(R.id.call).performClick();
		Intent dial = nextStarted(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call button dials the driver's phone from the order record.
		assertEquals("tel:13910010001", dial.getDataString());

		// state_1 hides the state choice and shows the rating form.
		detail.findViewById(R.id.state_1).performClick();
		assertEquals(View.GONE, visibility(detail, R.id.ll_state));
		assertEquals(View.VISIBLE, visibility(detail, R.id.ll_appraise_content));
		((RatingBar) detail.findViewById(R.id.order_score)).setRating(4);
		type(detail, R.id.content, "准时");
		detail.findViewById(R.id.submit).performClick();
		await("the rating", () -> detail.isFinishing());

		openList();
		awaitRows(1);
		// After rating, the status reads as rated, and the detail shows the rating read-only
		// instead of the form.
		assertEquals("服务已评价", cell(rows, 0, R.id.status));
		OrderDetaiActivity rated = detail(tapRow(0));
		assertEquals(View.GONE, visibility(rated, R.id.ll_appraise));
		assertEquals(View.VISIBLE, visibility(rated, R.id.ll_view_appraise));
		// The shown text joins the chosen state's label and the typed comment with a comma.
		assertEquals("已上车,准时", text(rated, R.id._content));
		assertEquals(4f, ((RatingBar) rated.findViewById(R.id.view_score)).getRating(), 0);
	}

	@Test
	public void callHiddenWithoutDriverOrADayAfterUseTimeAndNotBoardedAlsoOpensTheRatingForm() {
		OrderEntity waiting = new OrderEntity();
		waiting.setUseTime(now());
		// An order with no driver hides the call button.
		assertEquals(View.GONE, visibility(detail(new Intent(app, OrderDetaiActivity.class).putExtra("data", waiting)), R.id.call));
		login();
		// A use time two days ago is more than a day past, so the call button stays hidden even
		// with a driver.
		long id = order("天安门", now() - 2 * 24 * 3600);
		// The accepted order from the backend is turned into an OrderEntity through its JSON form,
		// so the detail gets the driver the backend assigned.
		OrderEntity entity = JSON.parseObject(backend.acceptOrder(id).toJSONString(), OrderEntity.class);
		OrderDetaiActivity detail = detail(new Intent(app, OrderDetaiActivity.class).putExtra("data", entity));
		assertEquals(View.GONE, visibility(detail, R.id.call));
		detail.findViewById(R.id.state_2).performClick();
		assertEquals(View.VISIBLE, visibility(detail, R.id.ll_appraise_content));
	}
}
