/*
 * Exercises ControllerService through its binder interfaces under Robolectric. Each test starts
 * the service, pairs one or more Gamepad devices, registers listeners or a monitor and feeds
 * reports into their sockets. Delivery happens off the test thread, so checks on received events
 * or connection states come after Gamepad.await has polled for them. The last test hands a
 * package-replaced broadcast to the app's declared receivers and checks that the service is both
 * stopped and started.
 */
package com.vallerel.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.vallerel.controller.IControllerListener;
import com.vallerel.controller.IControllerMonitor;
import com.vallerel.controller.IControllerService;
import com.vallerel.controller.KeyEvent;
import com.vallerel.controller.MotionEvent;
import com.vallerel.controller.StateEvent;
import com.vallerel.controller.manager.IControllerManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class ControllerServiceTest {

	/* A client's listener that writes down each event it gets. */
	static class Recorder extends IControllerListener.Stub {
		/**
		 * Callbacks add to this list while the test thread reads it in Gamepad.await, so a
		 * copy-on-write list is used.
		 */
		final List<String> mEvents = new CopyOnWriteArrayList<String>();

		@Override
		public void onKeyEvent(KeyEvent event) {
			// An entry reads controller id, key code and action, e.g. "key 1 99 0" for key 99 with
			// action 0 on controller 1.
			mEvents.add("key " + event.getControllerId() + " " + event.getKeyCode() + " " + event.getAction());
		}

		@Override
		public void onMotionEvent(MotionEvent event) {
			mEvents.add("motion " + event.getControllerId() + " " + event.getAxisValue(MotionEvent.AXIS_X)
					+ " " + event.getAxisValue(MotionEvent.AXIS_Y));
		}

		@Override
		public void onStateEvent(StateEvent event) {
			mEvents.add("state " + event.getControllerId() + " " + event.getState() + " " + event.getAction());
		}
	}

	@Test
	public void gamepadInputReachesListenersAndQueries() throws Exception {
		ServiceController<ControllerService> controller = Gamepad.startService();
		ControllerService service = controller.get();
		IControllerService binder = Gamepad.bind(service);
		Gamepad gamepad = new Gamepad(service, "00:11:22:33:44:55", "MOGA Pocket");
		Recorder legacy = new Recorder();
		Recorder current = new Recorder();
		// The same press reaches the two registrations with different codes: 99 for
		// registerListener2 and 98 for registerListener. The assertions below and the getKeyCode
		// and getKeyCode2 queries show this.
		binder.registerListener(legacy, 5);
		binder.registerListener2(current, 5);
		binder.sendMessage(1, 5);

		gamepad.key(99, KeyEvent.ACTION_DOWN);
		gamepad.stick(1.0f, -0.5f);
		gamepad.powerLow(1);
		// The power report is written last, and its event "state 1 2 1" is awaited on both
		// listeners before anything is asserted.
		Gamepad.await(() -> current.mEvents.contains("state 1 2 1") && legacy.mEvents.contains("state 1 2 1"));

		// Besides the reports, the current listener also got state 1 of both controller slots: 1
		// for slot 1 and 0 for slot 2, the same values getState returns below.
		assertTrue(current.mEvents.containsAll(Arrays.asList("state 2 1 0", "state 1 1 1", "key 1 99 0",
				"motion 1 1.0 -0.5")));
		assertTrue(legacy.mEvents.containsAll(Arrays.asList("key 1 98 0", "motion 1 1.0 -0.5")));
		assertEquals(0, binder.getKeyCode2(1, 99));
		assertEquals(0, binder.getKeyCode(1, 98));
		// A key never pressed, and any key on a slot with no pad, reads as ACTION_UP.
		assertEquals(KeyEvent.ACTION_UP, binder.getKeyCode2(1, KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(KeyEvent.ACTION_UP, binder.getKeyCode2(2, 99));
		assertEquals(-0.5f, binder.getAxisValue(1, MotionEvent.AXIS_Y), 0.0f);
		assertEquals(1, binder.getState(1, 1));
		assertEquals(1, binder.getState(1, 2));
		assertEquals(0, binder.getState(2, 1));
		assertEquals(1, binder.getInfo(1));
		assertEquals(1, binder.getInfo(2));

		// onDestroy returns
		Thread destroy = new Thread(service::onDestroy);
		destroy.start();
		// If onDestroy blocks, the thread is still alive after the 10 s join, and the test fails
		// instead of hanging.
		destroy.join(10000);
		assertFalse(destroy.isAlive());
	}

	@Test
	public void blockDropPauseAndMonitor() throws Exception {
		ServiceController<ControllerService> controller = Gamepad.startService();
		ControllerService service = controller.get();
		IControllerService binder = Gamepad.bind(service);
		List<String> log = new CopyOnWriteArrayList<String>();
		binder.registerMonitor(new IControllerMonitor.Stub() {
			@Override
			public void onLog(int level, int id, String message) {
				log.add(message);
			}
		}, 0);
		Gamepad gamepad = new Gamepad(service, "00:11:22:33:44:01", "MOGA Pocket");
		Gamepad second = new Gamepad(service, "00:11:22:33:44:02", "MOGA Pro");
		binder.sendMessage(1, 5);
		Gamepad.await(() -> gamepad.isConnected() && second.isConnected());

		// Dropped while new connections are blocked, both stay off though a new socket would connect
		ShadowBluetoothDevice.reset();
		binder.disallowNewConnections();
		// The manager interface comes from binding with IControllerManager's name, a second binder
		// besides IControllerService.
		IControllerManager manager = IControllerManager.Stub.asInterface(
				service.onBind(new Intent(IControllerManager.class.getName())));
		manager.dropConnections();
		Gamepad.await(() -> !gamepad.isConnected() && !second.isConnected());
		// The extra 300 ms gives a reconnect time to happen, so the assertion shows that the block
		// held.
		Thread.sleep(300);
		assertFalse(gamepad.isConnected() || second.isConnected());
		assertEquals(2, binder.getInfo(1));
		assertEquals(0, binder.getInfo(2));

		binder.allowNewConnections();
		Gamepad.await(() -> gamepad.isConnected() && second.isConnected());

		// After the last pause the devices stay on until the pause timeout
		binder.sendMessage(1, 6);
		assertEquals(2, binder.getInfo(2));
		// Advances the service thread's looper by PAUSE_TIMEOUT, so work posted with that delay
		// runs without a real wait.
		shadowOf(service.mThread.getLooper()).idleFor(Duration.ofMillis(service.PAUSE_TIMEOUT));
		Gamepad.await(() -> !gamepad.isConnected() && !second.isConnected());

		// The monitor registered above receives each of these log lines.
		Gamepad.await(() -> log.containsAll(Arrays.asList("Blocking New Connections.",
				"Dropping all connections.", "Allowing New Connections.")));
		controller.destroy();
	}

	@Test
	public void packageReplacedRestartsTheService() throws Exception {
		// Delivered as the system delivers it: to each receiver the manifest declares for it
		Application app = RuntimeEnvironment.getApplication();
		Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
		// Each receiver is created from its class name through reflection and handed the broadcast
		// directly.
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(replaced, 0))
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, replaced);
		String service = ControllerService.class.getName();
		PackageManager pm = app.getPackageManager();
		// Both a stop and a start of ControllerService must have been requested.
		assertEquals(service, pm.resolveService(shadowOf(app).getNextStoppedService(), 0).serviceInfo.name);
		assertEquals(service, pm.resolveService(shadowOf(app).getNextStartedService(), 0).serviceInfo.name);
	}
}
