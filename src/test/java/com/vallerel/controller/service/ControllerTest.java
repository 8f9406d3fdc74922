/*
 * Checks that Controller instances for this app and for a game's package work through one binding
 * to ControllerService. Calls made before the binding connects take effect once it does, and key
 * events reach the game's listener on the main looper. The service's pause/resume count follows
 * each instance's onResume, onPause and exit.
 */
package com.vallerel.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vallerel.controller.Controller;
import com.vallerel.controller.ControllerListener;
import com.vallerel.controller.IControllerService;
import com.vallerel.controller.KeyEvent;
import com.vallerel.controller.MotionEvent;
import com.vallerel.controller.StateEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

	@Test
	public void controllersShareOneBindingAndSendWhatWasAskedBeforeIt() throws Exception {
		ServiceController<ControllerService> controller = Gamepad.startService();
		ControllerService service = controller.get();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(IControllerService.class.getName()).setPackage(app.getPackageName());
		// Robolectric connects a bindService for this intent to the service's own binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, ControllerService.class), service.onBind(intent));
		Gamepad gamepad = new Gamepad(service, "00:11:22:33:44:55", "MOGA Pocket");

		// As the connection service and a screen do, before the service is connected
		Controller connections = Controller.getInstance(app);
		connections.init();
		connections.onResume();
		connections.disallowNewConnections();
		// A game's screen: the client library in another package
		Controller screen = Controller.getInstance(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.example.game";
			}

			@Override
			public Context getApplicationContext() {
				return this;
			}
		});
		List<Integer> keys = new ArrayList<Integer>();
		screen.init();
		screen.setListener(new ControllerListener() {
			@Override
			public void onKeyEvent(KeyEvent event) {
				keys.add(event.getKeyCode());
			}

			@Override
			public void onMotionEvent(MotionEvent event) {
			}

			@Override
			public void onStateEvent(StateEvent event) {
			}
		}, new Handler(Looper.getMainLooper()));
		// Resume, pause, resume leaves this screen counted once, so with the connection instance's
		// resume the service counts 2.
		screen.onResume();
		screen.onPause();
		screen.onResume();
		// Running the main looper lets the binding connect and the calls made earlier be sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, service.mDeviceManager.mActivityCountPauseResume);
		// The disallow asked for before connecting is in force.
		assertFalse(service.mDeviceManager.isAllowingNewConnections());

		connections.allowNewConnections();
		gamepad.key(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
		Gamepad.awaitOnMainLooper(() -> keys.contains(KeyEvent.KEYCODE_BUTTON_A));

		// One user's exit leaves the binding to the others
		screen.exit();
		// The screen was resumed, so its exit takes its count away, and the connection instance
		// still holds 1.
		assertEquals(1, service.mDeviceManager.mActivityCountPauseResume);
		assertEquals(1, Controller.getInstance(app).getInfo(2));
		connections.onPause();
		connections.exit();
		// Pausing and exiting the last instance brings the count to 0, which getInfo(2) also
		// reports.
		assertEquals(0, service.mDeviceManager.mActivityCountPauseResume);
		assertEquals(0, Controller.getInstance(app).getInfo(2));
		service.onDestroy();
	}
}
