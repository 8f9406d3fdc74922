/*
 * Checks the alert screens that AlertDialogManager and ActivityLaunchManager start. Each test
 * starts an alert from a bare caller activity and takes the queued intent from the caller's
 * shadow. It then builds the alert from that intent and presses a button or feeds it an event.
 * Finally it checks the result code, the next intent started or the stored preference. The default
 * uncaught-exception handler saved in setUp is put back after each test.
 */
package com.vallerel.pivot.mogapgp.ui.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.ApplicationPrefs;
import com.vallerel.pivot.mogapgp.core.GameDetails;
import com.vallerel.pivot.mogapgp.core.StoreDetails;
import com.vallerel.pivot.mogapgp.receiver.BTDeviceStateListener;
import com.vallerel.pivot.mogapgp.utils.Constants;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GamepadAlertTest {

	private Thread.UncaughtExceptionHandler _handler;
	private Activity _caller;

	@Before
	public void setUp() {
		// Every screen installs the app's crash handler as the process default.
		_handler = Thread.getDefaultUncaughtExceptionHandler();
		// The caller is a bare Activity, so the intents and request codes it starts can be read
		// from its shadow.
		_caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(_handler);
	}

	/**
	 * The alert is built from the class argument whatever the intent names, so this check is what
	 * makes a wrong route fail.
	 */
	private <T extends Activity> T open(Class<T> alertClass, Intent intent) {
		assertEquals(alertClass.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(alertClass, intent).setup().get();
	}

	@Test
	public void alertForResultReturnsLeftAndRightButton() {
		// The same alert is opened once per button. The left button must return 500 and the right
		// 501.
		for (int button : new int[] { R.id.btn_alert_left_id, R.id.btn_alert_right_id }) {
			// 15 is passed on as the request code, as the next lines check.
			AlertDialogManager.showAlertExitApp(_caller, 15);
			IntentForResult started = shadowOf(_caller).getNextStartedActivityForResult();
			assertEquals(15, started.requestCode);
			GamepadAlert_Common alert = open(GamepadAlert_Common.class, started.intent);

			alert.findViewById(button).performClick();

			assertTrue(alert.isFinishing());
			assertEquals(button == R.id.btn_alert_left_id ? 500 : 501, shadowOf(alert).getResultCode());
		}
	}

	@Test
	public void leaveAppAlertOpensItsUrlOnOk() {
		AlertDialogManager.showLeaveFromAppAlert(_caller, "https://store.example.com/game");
		GamepadAlert_Common alert = open(GamepadAlert_Common.class, shadowOf(_caller).getNextStartedActivity());

		// The left button must start a VIEW intent on the URL the alert was given.
		alert.findViewById(R.id.btn_alert_left_id).performClick();

		Intent browser = shadowOf(alert).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://store.example.com/game", browser.getDataString());
	}

	@Test
	public void switchModeReturns500WhenAskedModeConnects() {
		// Asking for mode b must start the switch-mode alert for result with request code 31. The
		// alert stays open until a matching controller connects.
		AlertDialogManager.showConnectOtherMogaAlert(_caller, "Mode B", "", "b");
		IntentForResult started = shadowOf(_caller).getNextStartedActivityForResult();
		assertEquals(31, started.requestCode);
		GamepadAlert_SwitchMode alert = open(GamepadAlert_SwitchMode.class, started.intent);
		assertFalse(alert.isFinishing());

		// The Pro connects in mode B, its HID half.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// The test relies only on the device's name and bonded state, not on the address it uses.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:83:44:55");
		shadowOf(device).setName(Constants.MOGA_PRO_HID);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		// The receiver is called directly, with the alert as its context, rather than through a
		// broadcast.
		new BTDeviceStateListener().onReceive(alert, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Idling runs whatever the receiver posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(alert.isFinishing());
		assertEquals(500, shadowOf(alert).getResultCode());
	}

	@Test
	public void ratingStoresTheAnswer() {
		ActivityLaunchManager.launchRatingScreen(_caller);
		GamepadAlert_Rating alert = open(GamepadAlert_Rating.class, shadowOf(_caller).getNextStartedActivity());
		// Just opening the rating alert must record that it was shown.
		assertTrue(ApplicationPrefs.getRatingAlertShown(alert));

		// btn2 must set do-not-ask and leave the stored rating false.
		alert.findViewById(R.id.btn2_id).performClick();
		assertTrue(ApplicationPrefs.getDoNotAsk(alert));
		assertFalse(ApplicationPrefs.getAppRating(alert));

		// A second rating alert is opened. Its btn1 must store the rating and start a VIEW intent
		// whose data ends with the package name.
		ActivityLaunchManager.launchRatingScreen(_caller);
		alert = open(GamepadAlert_Rating.class, shadowOf(_caller).getNextStartedActivity());
		alert.findViewById(R.id.btn1_id).performClick();
		assertTrue(ApplicationPrefs.getAppRating(alert));
		Intent store = shadowOf(alert).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith(alert.getPackageName()));
	}

	@Test
	public void buyOptionsListsStoresAndLeavesForTheChosenOne() {
		// The game gets two stores, google and amazon, each priced 1.99 with a purchase URL built
		// from its id.
		GameDetails game = new GameDetails();
		game.set_name("Racer");
		ArrayList<StoreDetails> stores = new ArrayList<StoreDetails>();
		for (String id : new String[] { "google", "amazon" }) {
			StoreDetails store = new StoreDetails();
			store.set_storeId(id);
			store.set_price("1.99");
			store.set_purchaseURL("https://" + id + ".example.com/racer");
			stores.add(store);
		}
		ActivityLaunchManager.launchBuyOptionsScreen(_caller, game, stores);
		GamepadAlert_BuyOptions alert = open(GamepadAlert_BuyOptions.class, shadowOf(_caller).getNextStartedActivity());

		ViewGroup list = (ViewGroup) alert.findViewById(R.id.listoption_layout_id);
		assertEquals(2, list.getChildCount());
		// Rows follow the order of the stores list, so row 1 is amazon. Its price button must
		// start the leave-app alert with amazon's URL and finish this alert.
		list.getChildAt(1).findViewById(R.id.btn_store_price_id).performClick();

		Intent leave = shadowOf(alert).getNextStartedActivity();
		assertEquals(GamepadAlert_Common.class.getName(), leave.getComponent().getClassName());
		assertEquals("https://amazon.example.com/racer", leave.getStringExtra("launchUrl"));
		assertTrue(alert.isFinishing());
	}
}
