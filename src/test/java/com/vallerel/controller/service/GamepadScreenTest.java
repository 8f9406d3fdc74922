/*
 * Drives the app's setup screens with a Gamepad under Robolectric. One test feeds key reports
 * through ControllerService to move focus, go back and click on the multi-controller screen. The
 * other follows a game's CONNECT_GAMEPAD request from the home screen through the offer and
 * success screens, each started with FORWARD_RESULT so the game gets the final result. bindFor
 * makes the screens' bindService calls reach the service started here.
 */
package com.vallerel.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.vallerel.controller.IControllerService;
import com.vallerel.controller.KeyEvent;
import com.vallerel.controller.manager.IControllerManager;
import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.ui.SplashScreen;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_Home;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_MogaProAvailable;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_MultiMoga;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_Success;
import com.vallerel.pivot.mogapgp.utils.Enumerators;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GamepadScreenTest {

	/**
	 * Registers the service's binder for this action in the app's package, so a bindService with
	 * an equal intent connects to it.
	 */
	static void bindFor(Application app, String action, ControllerService service) {
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, ControllerService.class), service.onBind(intent));
	}

	/* The controller service with a paired pad, bound as the app's screens bind it. */
	private static Gamepad pairedPad() {
		ControllerService service = Gamepad.startService().get();
		Application app = RuntimeEnvironment.getApplication();
		bindFor(app, IControllerService.class.getName(), service);
		bindFor(app, IControllerManager.class.getName(), service);
		return new Gamepad(service, "00:11:22:33:44:55", "MOGA Pocket");
	}

	@Test
	public void gamepadMovesFocusClicksAndGoesBack() throws Exception {
		Gamepad gamepad = pairedPad();

		// Started as ActivityLaunchManager starts it, in the app's own first launch
		GamepadApplication.setLauncherMode(Enumerators.SetupLauncherMode.INITIAL_LAUNCHING);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// The launch is captured rather than performed, and its intent then builds the real
		// screen.
		ActivityLaunchManager.launchMultiMogaScreen(caller, null, null, false, null);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		ActivityController<GamepadConfigurator_MultiMoga> screen = Robolectric
				.buildActivity(GamepadConfigurator_MultiMoga.class, intent).setup();
		Activity activity = screen.get();
		// Robolectric's getCurrentFocus() tells only what it was told: tell it as the window would
		View decor = activity.getWindow().getDecorView();
		shadowOf(activity).setCurrentFocus(decor.findFocus());
		decor.getViewTreeObserver().addOnGlobalFocusChangeListener(
				(oldFocus, newFocus) -> shadowOf(activity).setCurrentFocus(newFocus));
		assertEquals(R.id.tv_btn1_id, activity.getCurrentFocus().getId());

		gamepad.key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN);
		// The key travels through the service to the screen on the main looper, so the wait idles
		// that looper.
		Gamepad.awaitOnMainLooper(() -> activity.getCurrentFocus().getId() == R.id.tv_btn2_id);

		// B goes back: on a first launch the screen's back leaves the app through the splash
		gamepad.key(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.ACTION_DOWN);
		Gamepad.awaitOnMainLooper(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("exit", false));

		// A clicks the focused Skip button
		gamepad.key(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
		Gamepad.awaitOnMainLooper(activity::isFinishing);
		assertEquals(509, shadowOf(activity).getResultCode());

		screen.pause().stop().destroy();
		gamepad.mService.onDestroy();
	}

	// The next setup screen, started to give the game's result in place of the one before.
	private static Activity handOver(Activity from, Class<? extends Activity> screen) throws Exception {
		// Waits for the started activity, then checks that it is the expected screen and carries
		// FLAG_ACTIVITY_FORWARD_RESULT, which passes the game's pending result on to it.
		Gamepad.awaitOnMainLooper(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	@Test
	public void aGameAsksForAGamepadAndGetsTheAnswerAtTheEndOfSetup() throws Exception {
		// The app's own setup from Settings left its launcher mode behind.
		GamepadApplication.setLauncherMode(Enumerators.SetupLauncherMode.SETTINGS_LAUNCHING);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		game.startActivityForResult(new Intent("com.vallerel.controller.action.CONNECT_GAMEPAD"), 1);
		Intent connect = shadowOf(game).getNextStartedActivity();
		// Resolved through the manifest to the app's activity for this action, as the system would
		// route it, and then made explicit.
		ResolveInfo info = game.getPackageManager().resolveActivity(connect, 0);
		connect.setClassName(info.activityInfo.packageName, info.activityInfo.name);

		Activity home = Robolectric.buildActivity(GamepadConfigurator_Home.class, connect).setup().get();
		// Nothing is started on creation: no welcome screen comes before home.
		assertNull("welcome skipped", shadowOf(home).peekNextStartedActivity());
		// Backing out before any pad is paired finishes home with RESULT_CANCELED and starts an
		// activity with the exit extra.
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(home).getResultCode());
		assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("exit", false));

		// Only now is the service started and a pad paired, and home is built again from the same
		// request.
		Gamepad gamepad = pairedPad();
		home = Robolectric.buildActivity(GamepadConfigurator_Home.class, connect).setup().get();
		home.findViewById(R.id.tv_btn1_id).performClick();
		Activity offer = handOver(home, GamepadConfigurator_MogaProAvailable.class);
		// The pad connects while the offer of the other pad shows.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, gamepad.mDevice));
		// Idling delivers the broadcast to receivers on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		offer.findViewById(R.id.tv_btn1_id).performClick();
		Activity success = handOver(offer, GamepadConfigurator_Success.class);
		// Success is clicked only after the pad is connected, and it then finishes with RESULT_OK,
		// the answer the game gets.
		Gamepad.awaitOnMainLooper(gamepad::isConnected);
		success.findViewById(R.id.tv_btn1_id).performClick();
		assertTrue(success.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());
		gamepad.mService.onDestroy();
		// The launcher mode is static and outlives the test, so it is put back.
		GamepadApplication.setLauncherMode(Enumerators.SetupLauncherMode.INITIAL_LAUNCHING);
	}
}
