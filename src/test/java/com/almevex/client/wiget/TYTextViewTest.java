/*
 * Tests the countdown of TYTextView and TYButton by advancing Robolectric's paused main looper in
 * whole virtual seconds and checking the text shown at each callback.
 */
package com.almevex.client.wiget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TYTextViewTest {

	private final List<String> calls = new ArrayList<>();

	/**
	 * Runs the main-looper tasks due within the given virtual seconds, then returns the whole
	 * callback log so far, so each assertion checks every call since the last clear.
	 */
	private String after(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		return String.join(", ", calls);
	}

	@Test
	public void countsDownEachSecondAndEndsAtZero() {
		TYTextView view = new TYTextView(RuntimeEnvironment.getApplication());
		view.setCallback(new TYTextView.Callback() {
			public void onTimeLength(int left) {
				calls.add(view.getText() + " " + left);
			}

			public void endTime() {
				calls.add(view.getText() + " end");
			}
		});
		view.setTimeLength(3);
		// A length of 3 shows 02s at once, without waiting a second, then one tick per second down
		// to 00s and endTime.
		assertEquals("02s 2", after(0));
		assertEquals("02s 2, 01s 1", after(1));
		assertEquals("02s 2, 01s 1, 00s end", after(1));
		// Five more seconds add nothing, so the countdown stops after endTime.
		assertEquals("02s 2, 01s 1, 00s end", after(5));

		calls.clear();
		view.setFormat("秒");
		view.setTimeLength(2);
		assertEquals("01秒 1, 00秒 end", after(1));
	}

	@Test
	public void restartReplacesTheRunningCountdown() {
		TYTextView text = new TYTextView(RuntimeEnvironment.getApplication());
		TYButton button = new TYButton(RuntimeEnvironment.getApplication());
		text.setTimeLength(5);
		button.setTimeLength(5);
		after(2);
		text.setTimeLength(5);
		button.setTimeLength(5);
		after(1);
		// The restart shows 04s again, and one second later 03s; by now the first countdown would
		// have reached 01s.
		assertEquals("03s", text.getText().toString());
		assertEquals("03s", button.getText().toString());
	}
}
