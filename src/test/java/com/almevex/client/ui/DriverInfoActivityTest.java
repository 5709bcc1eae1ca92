/*
 * Checks the driver profile screen built from intent extras: a header with masked name, masked
 * plate, rating and photo, above an appraisal list that pages ten rows at a time. Paging is driven
 * by calling the list's scroll listener directly, and refresh by calling the swipe listener, so
 * the tests control exactly when a load is asked for.
 */
package com.almevex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.almevex.client.AppTestBase;
import com.almevex.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class DriverInfoActivityTest extends AppTestBase {

	/**
	 * The extras are the same keys a map marker passes, so the header needs no server call.
	 */
	private DriverInfoActivity open(String id, String name, String plate, String image, int score) {
		Intent intent = new Intent(app, DriverInfoActivity.class).putExtra("driver_id", id).putExtra("name", name)
				.putExtra("car_no", plate).putExtra("image", image).putExtra("score", score);
		return Robolectric.buildActivity(DriverInfoActivity.class, intent).setup().get();
	}

	/** Rows without the header and the footer. */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	/**
	 * Reports positions 0 to lastVisible as shown and then stops. With 10 rows the footer sits at
	 * position 11, so scroll(list, 11) reaches the end, which is what asks for the next page.
	 */
	private static void scroll(ListView list, int lastVisible) {
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScroll(list, 0, lastVisible + 1, list.getAdapter().getCount());
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void showsMaskedDriverAndPagesAppraisals() {
		DriverInfoActivity info = open("1", "张伟", "京A12345", "", 4);
		ListView list = (ListView) info.findViewById(R.id.listview);
		View header = list.getAdapter().getView(0, null, list);
		// Only the first character of the name is kept, followed by a fixed suffix; the plate
		// keeps its first character and its last three, so 京A12345 becomes 京***345.
		assertEquals("张师傅", ((TextView) header.findViewById(R.id.driver_name)).getText().toString());
		assertEquals("京***345", ((TextView) header.findViewById(R.id.car_no)).getText().toString());
		assertEquals(4, ((RatingBar) header.findViewById(R.id.score)).getRating(), 0);
		ImageView photo = header.findViewById(R.id.header);
		// An empty image name falls back to the built-in driver icon.
		await("the fallback photo", () -> photo.getDrawable() != null);
		assertEquals(R.drawable.icon_driver, shadowOf(photo.getDrawable()).getCreatedFromResId());

		await("page 1", () -> rows(list) == 10);
		// Position 11 is the footer: the header is at 0 and the rows are at 1 to 10.
		View footer = list.getAdapter().getView(11, null, list);
		// a page that fails to load is asked for again at the next stop
		network(false);
		scroll(list, 11);
		settle();
		network(true);
		scroll(list, 11);
		assertEquals(View.VISIBLE, footer.getVisibility());
		await("page 2", () -> rows(list) > 10);
		// Page 2 holds fewer than ten rows, which tells the screen that nothing follows.
		assertTrue(rows(list) < 20);
		// Moves back up first, so the next stop arrives at the end afresh.
		scroll(list, 5);
		scroll(list, rows(list) + 1);
		assertEquals("a short page ends paging", View.GONE, footer.getVisibility());

		SwipeRefreshLayout refresh = (SwipeRefreshLayout) info.findViewById(R.id.swipe_container);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
		// A refresh loads only page 1 again, and the no-data image stays hidden because rows
		// exist.
		await("page 1 again", () -> rows(list) == 10);
		assertEquals(View.GONE, info.findViewById(R.id.nodata).getVisibility());
	}

	@Test
	public void driverWithEmptyNameShortPlateAndNoAppraisalsStillShows() {
		// With a two-character plate the last-three part is the whole plate, so 京C becomes 京***京C;
		// an empty name leaves only the suffix.
		DriverInfoActivity info = open("4", "", "京C", "driver_4.png", 3);
		assertEquals("师傅", text(info, R.id.driver_name));
		assertEquals("京***京C", text(info, R.id.car_no));
		await("no-data image", () -> info.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
	}
}
