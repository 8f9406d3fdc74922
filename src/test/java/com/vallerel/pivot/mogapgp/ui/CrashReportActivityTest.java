/*
 * Checks the app's crash handling end to end. An exception thrown on a worker thread must reach
 * the default handler that was in place before the app's screen was built, and it must start the
 * crash report screen. The test installs its own default handler first and then builds the welcome
 * alert, so the app's handler finds that one to pass crashes on to. The crash screen's title and
 * left button are then checked. The earlier default handler is restored after the test.
 */
package com.vallerel.pivot.mogapgp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.ui.alert.GamepadAlert_Welcome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportActivityTest {

	private final Thread.UncaughtExceptionHandler _handler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(_handler);
	}

	@Test
	public void uncaughtExceptionOpensCrashReport() throws Exception {
		// The default handler from before the app's, as the platform's is on a device.
		final String[] passedOn = new String[1];
		// This is installed before the welcome alert is built, so it is the handler in place when
		// the app's own handler is set.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				passedOn[0] = ex.getMessage();
			}
		});
		Robolectric.buildActivity(GamepadAlert_Welcome.class).setup().get();

		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("crash");
			}
		});
		worker.start();
		// join returns only after the worker has died, and by then its uncaught exception has been
		// dispatched on that thread.
		worker.join();
		assertEquals("crash", passedOn[0]);

		// The handler also sends the app's own screens to the exit, so the crash screen is looked up.
		Intent crash = null;
		// Every started intent is drained and the last one for the crash report is kept, because
		// other screens are started too.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (i.getComponent().getClassName().equals(CrashReportActivity.class.getName())) {
				crash = i;
			}
		}
		assertNotNull(crash);
		CrashReportActivity report = Robolectric.buildActivity(CrashReportActivity.class, crash).setup().get();
		TextView title = (TextView) report.findViewById(R.id.tv_alert_title_id);
		assertEquals(report.getString(R.string.app_crashed), title.getText().toString());

		// The left button must finish the report screen.
		report.findViewById(R.id.btn_alert_left_id).performClick();
		assertTrue(report.isFinishing());
	}
}
