/*
 * Drives the saved-address list, the address editor and the feedback screen through Robolectric
 * against the test backend, and checks both what the screens show and what the server ends up
 * holding. The private helpers read and write the signed-in user's addresses directly through
 * AddressService. Each test seeds the server, drives the UI, then reads the server again to
 * confirm the change. The address tests call login first, because both helpers use the current
 * user id; the feedback test runs without a session.
 */
package com.almevex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.almevex.client.AppTestBase;
import com.almevex.client.R;
import com.almevex.client.model.AddressEntity;
import com.almevex.client.service.address.impl.AddressService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

public class AddressAndFeedbackTest extends AppTestBase {

	/**
	 * Returns the whole server reply as text, so callers can only check substrings such as an
	 * alias; the user id comes from the current session.
	 */
	private String serverList() {
		return call(cb -> new AddressService(app).getAddressList(String.valueOf(app.getUserId()), cb)).toString();
	}

	/**
	 * Only the alias varies. The fixed name and address let the list test predict the row text,
	 * which joins name and address with a hyphen.
	 */
	private void addOnServer(String alias) {
		AddressEntity a = new AddressEntity();
		a.setAlias(alias);
		a.setName("国贸");
		a.setAddress("建国门外大街1号");
		a.setPhoneNum("13800000000");
		call(cb -> new AddressService(app).postAddress(a, cb));
	}

	/**
	 * Taps submit and requires the given toast, which shows that validation stopped the submission
	 * before anything was sent.
	 */
	private static void submitRefused(Activity activity, String message) {
		activity.findViewById(R.id.submit).performClick();
		assertEquals(message, toast());
	}

	@Test
	public void savedAddressesListRefreshDeleteAndAdd() {
		login();
		addOnServer("家");
		AddressActivity screen = Robolectric.buildActivity(AddressActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		await("the list", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("家", ((TextView) row.findViewById(R.id.alias)).getText().toString());
		assertEquals("国贸-建国门外大街1号", ((TextView) row.findViewById(R.id.address)).getText().toString());

		addOnServer("公司");
		// No swipe gesture is simulated: the layout's private listener is fetched by reflection
		// and invoked, which runs the same reload a pull would.
		SwipeRefreshLayout layout = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_container);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
		await("the refreshed list", () -> list.getAdapter().getCount() == 2);

		// Menu item id 1 is the delete entry; the menu info points at position 0, the first row,
		// which holds the first address added.
		screen.onContextItemSelected(new RoboMenuItem(1) {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 0, list.getItemIdAtPosition(0));
			}
		});
		await("the delete", () -> list.getAdapter().getCount() == 1);
		// The row count alone cannot show which entry went, so the server list confirms that the
		// first alias is gone and the second is kept.
		String listed = serverList();
		assertFalse(listed.contains("家"));
		assertTrue(listed.contains("公司"));

		// Options item 0 opens the editor for a new address.
		screen.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals(AddressEditActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
	}

	@Test
	public void newAddressIsCheckedPickedAndSaved() {
		login();
		AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class).setup().get();
		// Refusals come in a fixed order: alias, then picked location, then detailed address, then
		// phone. Each check fills only the fields before it.
		submitRefused(edit, "给您的常用地址取一个名字吧");
		type(edit, R.id.alias, "健身房");
		submitRefused(edit, "请选择您的位置");

		edit.findViewById(R.id.start_poi).performClick();
		Intent search = nextStarted(edit);
		assertEquals(SearchAddressActivity.class.getName(), search.getComponent().getClassName());
		AddressEntity place = new AddressEntity();
		place.setName("天安门");
		place.setAddress("北京市东城区");
		place.setLat(39.9087);
		place.setLng(116.3975);
		// The picked place comes back as the "data" extra of an OK result, in place of the search
		// screen; its name and address then fill the two fields.
		shadowOf(edit).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("data", place));
		assertEquals("天安门", text(edit, R.id.start_poi));
		assertEquals("北京市东城区", text(edit, R.id.start_address));

		type(edit, R.id.start_address, "");
		submitRefused(edit, "请输入您的详细地址");
		type(edit, R.id.start_address, "北京市东城区东长安街");
		submitRefused(edit, "请输入您的手机号码");
		type(edit, R.id.phone, "13800000001");
		edit.findViewById(R.id.submit).performClick();
		await("the screen to leave", edit::isFinishing);
		// The saved record keeps the picked place's name but the address typed afterwards, so a
		// manual edit overrides what the pick filled in.
		assertTrue(serverList().contains("\"alias\":\"健身房\",\"name\":\"天安门\",\"address\":\"北京市东城区东长安街\""));
	}

	@Test
	public void feedbackRefusesEmptyTextAndSendsText() {
		// No login comes first: sending feedback does not depend on a session.
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		submitRefused(feedback, "内容不能为空");
		type(feedback, R.id.content, "希望增加夜间模式");
		feedback.findViewById(R.id.submit).performClick();
		await("the screen to leave", feedback::isFinishing);
		assertEquals("感谢您给予我们的意见，我们会尽快处理。", toast());
	}
}
