/*
 * Checks that horizontal flings on the Play screen move between its tabs and vertical flings leave
 * the tab unchanged. Each fling is a synthetic down, move and up sequence sent through
 * dispatchTouchEvent. The default uncaught-exception handler is restored after each test, so a
 * handler installed while building the screen does not outlive the test.
 */
package com.vallerel.pivot.mogapgp.customcontrols;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Play;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleGestureFilterTest {

	private final Thread.UncaughtExceptionHandler _handler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(_handler);
	}

	/** A quick straight move from (x1, y1) to (x2, y2). */
	private static void fling(GamepadMain_Play play, float x1, float y1, float x2, float y2) {
		// The down comes first. Then four moves each cover a quarter of the distance, 10 ms apart,
		// and the up follows at 50 ms. For example, x from 100 to 300 gives moves at 150, 200, 250
		// and 300.
		long t = SystemClock.uptimeMillis();
		play.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 4; i++) {
			play.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
		}
		play.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private static boolean selected(GamepadMain_Play play, int tabId) {
		return play.findViewById(tabId).isSelected();
	}

	@Test
	public void horizontalFlingsChangePlayTabsVerticalOnesDoNot() {
		GamepadMain_Play play = Robolectric.buildActivity(GamepadMain_Play.class).setup().get();

		// Right flings go back to the first tab, whatever tab the screen opened on.
		fling(play, 100, 300, 300, 300);
		// The second right fling is needed if the screen opened one tab further in.
		fling(play, 100, 300, 300, 300);
		assertTrue(selected(play, R.id.iv_categories_id));

		// A left fling of 200 px moves from the first tab to the A-Z tab.
		fling(play, 300, 300, 100, 300);
		assertTrue(selected(play, R.id.iv_alpha_id));

		// A down fling and an up fling of 300 px with no x change must leave the A-Z tab selected.
		fling(play, 200, 100, 200, 400);
		fling(play, 200, 400, 200, 100);
		assertTrue(selected(play, R.id.iv_alpha_id));

		fling(play, 100, 300, 300, 300);
		assertTrue(selected(play, R.id.iv_categories_id));
	}
}
