/*
 * Walks the Bluetooth controller setup screens one step at a time. Each test starts a screen from
 * a bare caller activity or from a launcher intent, opens the next screen from the intent the
 * previous one started, and checks texts, visibility, extras and finishing. setUp clears the
 * static launch state and sets the launcher mode and the caller flag, then grants the Bluetooth
 * permissions and turns the shadow adapter on. tearDown restores the default uncaught-exception
 * handler and Bluetooth support. Controllers are remote devices given a name and bond state
 * through their shadows. Bluetooth events arrive as application broadcasts, followed by idling the
 * main looper.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.ui.GamepadBaseActivity;
import com.vallerel.pivot.mogapgp.ui.alert.GamepadAlert_Common;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Shop;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Enumerators.MogaMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairingMogaMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairingUiMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.SetupLauncherMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {

	private Thread.UncaughtExceptionHandler _handler;
	/**
	 * Broadcasts are sent through the application, so receivers that the screens register get
	 * them.
	 */
	private Application _app;
	private BluetoothAdapter _adapter;
	private Activity _caller;

	@Before
	public void setUp() throws Exception {
		// Every screen installs the app's crash handler as the process default.
		_handler = Thread.getDefaultUncaughtExceptionHandler();
		// The launch state and the launcher mode are process-wide statics.
		Field launchState = GamepadBaseActivity.class.getDeclaredField("gLaunchState");
		launchState.setAccessible(true);
		launchState.set(null, null);
		// These process-wide settings are set the same way for every test, so an earlier test
		// cannot change the route taken.
		Common.setIsCallerGamePad(true);
		GamepadApplication.setLauncherMode(SetupLauncherMode.INITIAL_LAUNCHING);

		_app = RuntimeEnvironment.getApplication();
		// Both permissions are granted so that the adapter, discovery and device calls the screens
		// make are allowed.
		shadowOf(_app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		_adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth is on unless a test turns it off itself.
		shadowOf(_adapter).setEnabled(true);
		_caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(_handler);
		// Support is a static flag of the shadow adapter, so it is reset for later tests.
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
	}

	/**
	 * A missing start fails with a message here instead of a NullPointerException on the
	 * component.
	 */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Returns the oldest intent started from the screen and removes it from the queue, or null if
	 * none is left.
	 */
	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gets a remote device for the address and sets, through its shadow, the name and bond state
	 * that the screens read.
	 */
	private BluetoothDevice controller(String address, String name, int bondState) {
		BluetoothDevice device = _adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bondState);
		return device;
	}

	@Test
	public void startWithBluetoothOffAsksToTurnItOnThenSelectsTheController() {
		// With Bluetooth off, Home's first button must go to the enable-Bluetooth screen and
		// finish Home.
		shadowOf(_adapter).setEnabled(false);
		ActivityLaunchManager.launchHomeScreen(_caller);
		GamepadConfigurator_Home home = open(GamepadConfigurator_Home.class, next(_caller));

		click(home, R.id.tv_btn1_id);
		assertTrue(home.isFinishing());
		GamepadConfigurator_EnableBluetooth enable = open(GamepadConfigurator_EnableBluetooth.class, next(home));

		click(enable, R.id.tv_btn1_id);
		// The enable screen must ask the system to turn Bluetooth on, with request code 16.
		IntentForResult request = shadowOf(enable).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertEquals(16, request.requestCode);

		// Bluetooth is on now and no controller is paired yet.
		shadowOf(_adapter).setEnabled(true);
		// An OK result, with the adapter now on and nothing paired, must lead to selecting the
		// controller and finish the enable screen.
		shadowOf(enable).receiveResult(request.intent, Activity.RESULT_OK, null);
		open(GamepadConfigurator_SelectMoga.class, next(enable));
		assertTrue(enable.isFinishing());
	}

	@Test
	public void startWithoutBluetoothShowsNotDetected() {
		// Without Bluetooth support, Home's first button must lead to the not-detected screen,
		// whose first button returns to Home.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ActivityLaunchManager.launchHomeScreen(_caller);
		GamepadConfigurator_Home home = open(GamepadConfigurator_Home.class, next(_caller));

		click(home, R.id.tv_btn1_id);
		GamepadConfigurator_BluetoothNotDetected notDetected = open(GamepadConfigurator_BluetoothNotDetected.class, next(home));

		click(notDetected, R.id.tv_btn1_id);
		open(GamepadConfigurator_Home.class, next(notDetected));
	}

	@Test
	public void selectingTheProLeadsThroughItsSetupToConnecting() {
		GamepadConfigurator_SelectMoga select = open(GamepadConfigurator_SelectMoga.class,
				ActivityLaunchManager.getIntent_SelectMoga(_caller, false));

		// Picking the Pro must open its setup screen, whose first button leads to preparing for
		// pairing.
		click(select, R.id.iv_moga_pro_id);
		GamepadConfigurator_SetupMogaPro setupPro = open(GamepadConfigurator_SetupMogaPro.class, next(select));

		click(setupPro, R.id.tv_btn1_id);
		GamepadConfigurator_PrepareForPairing prepare = open(GamepadConfigurator_PrepareForPairing.class, next(setupPro));
		assertEquals(prepare.getString(R.string.turn_moga_pro), text(prepare, R.id.tv_header_id));

		click(prepare, R.id.tv_btn1_id);
		Intent connecting = next(prepare);
		// Preparing must hand the connecting screen mode MOGA2_A with the pairing flag set.
		assertEquals(MogaMode.MOGA2_A, connecting.getSerializableExtra("moga_mode"));
		assertTrue(connecting.getBooleanExtra("is_in_pairing", false));

		// In pairing mode the connecting screen hands over to search and pair.
		GamepadConfigurator_Connecting screen = open(GamepadConfigurator_Connecting.class, connecting);
		assertEquals(GamepadConfigurator_PairNConnect.class.getName(), next(screen).getComponent().getClassName());
	}

	@Test
	public void skipLeadsThroughTheSkipWarningToTheShop() {
		GamepadConfigurator_EnableBluetooth enable = open(GamepadConfigurator_EnableBluetooth.class,
				ActivityLaunchManager.getIntent_EnableBT(_caller));

		// The second button skips setup and must finish the enable screen.
		click(enable, R.id.tv_btn2_id);
		assertTrue(enable.isFinishing());

		// The skip warning presses its own second button.
		GamepadConfigurator_SkipWarning skip = open(GamepadConfigurator_SkipWarning.class, next(enable));
		assertTrue(skip.isFinishing());
		assertEquals(GamepadMain_Shop.class.getName(), next(skip).getComponent().getClassName());
	}

	@Test
	public void pairNConnectFindsPairsAndGoesOnToConnecting() throws Exception {
		ActivityLaunchManager.launchPairNConnectScreen(_caller, MogaMode.MOGA1, true, PairingMogaMode.MOGA1, null);
		GamepadConfigurator_PairNConnect screen = open(GamepadConfigurator_PairNConnect.class, next(_caller));

		// Five seconds of looper time give the screen its chance to start discovery, which the
		// adapter must then report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(_adapter.isDiscovering());
		BluetoothDevice device = controller("00:11:22:33:44:55", "MOGA Pocket", BluetoothDevice.BOND_NONE);
		// The Pocket is found first. Discovery ends after the Pro is also found.
		_app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// A Pro nearby is of another mode than the one chosen, and is not listed.
		BluetoothDevice pro = controller("00:11:22:33:44:56", "MOGA Pro", BluetoothDevice.BOND_NONE);
		_app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pro));
		_app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		// After discovery ends with the Pocket found, the key layout must be visible.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.generating_key_layout_id).getVisibility());

		// Pairing waits off the UI thread until the controller reports it is bonded.
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Intent connecting = null;
		// Up to 200 rounds of 50 ms, about 10 s in all, each resend the bond broadcast, in case
		// the waiting thread was not yet listening for an earlier one. Idling before and after the
		// sleep runs whatever that thread has posted to the main looper.
		for (int i = 0; i < 200 && connecting == null; i++) {
			_app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
					.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
			idle();
			Thread.sleep(50);
			idle();
			connecting = next(screen);
		}
		assertNotNull(connecting);
		assertEquals(GamepadConfigurator_Connecting.class.getName(), connecting.getComponent().getClassName());
		// The connecting screen must receive the paired device and the just_paired flag.
		assertEquals(device, connecting.getParcelableExtra("bt_device"));
		assertTrue(connecting.getBooleanExtra("just_paired", false));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void connectingReachesSuccessWhenTheControllerConnects() {
		BluetoothDevice device = controller("00:11:22:33:44:66", "MOGA Pocket", BluetoothDevice.BOND_BONDED);
		GamepadConfigurator_Connecting screen = open(GamepadConfigurator_Connecting.class,
				ActivityLaunchManager.getIntent_Connecting(_caller, MogaMode.MOGA1, PairingMogaMode.MOGA1, false, device, true));

		// An ACL connection for the same device must finish the connecting screen and open
		// Success.
		_app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();

		assertTrue(screen.isFinishing());
		GamepadConfigurator_Success success = open(GamepadConfigurator_Success.class, next(screen));
		// Success hides its second button here. Its first button leads to the Shop.
		assertEquals(View.GONE, success.findViewById(R.id.tv_btn2_id).getVisibility());
		click(success, R.id.tv_btn1_id);
		assertEquals(GamepadMain_Shop.class.getName(), next(success).getComponent().getClassName());
	}

	@Test
	public void connectingTimesOutToPrepareForPairingWithTheNotFoundText() {
		BluetoothDevice device = controller("00:11:22:33:44:77", "MOGA Pocket", BluetoothDevice.BOND_BONDED);
		GamepadConfigurator_Connecting screen = open(GamepadConfigurator_Connecting.class,
				ActivityLaunchManager.getIntent_Connecting(_caller, MogaMode.MOGA1, PairingMogaMode.MOGA1, false, device, true));
		assertFalse(screen.isFinishing());

		// The looper is advanced by exactly WAIT_TIMEOUT with no connection, which must take the
		// timeout route.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GamepadConfigurator_Connecting.WAIT_TIMEOUT));

		assertTrue(screen.isFinishing());
		GamepadConfigurator_PrepareForPairing prepare = open(GamepadConfigurator_PrepareForPairing.class, next(screen));
		// After a timeout, the prepare screen must show the not-found header, the error icon and a
		// retry button.
		assertEquals(prepare.getString(R.string.unable_to_locate_moga), text(prepare, R.id.tv_header_id));
		assertEquals(View.VISIBLE, prepare.findViewById(R.id.iv_err_icon_id).getVisibility());
		assertEquals(prepare.getString(R.string.retry), text(prepare, R.id.tv_btn1_id));
	}

	@Test
	public void registrationRejectsABlankFirstNameAndABirthdayUnder13() {
		ActivityLaunchManager.launchRegistrationScreen(_caller);
		IntentForResult started = shadowOf(_caller).getNextStartedActivityForResult();
		// Registration must be started for result with request code 21.
		assertEquals(21, started.requestCode);
		GamepadConfigurator_Registration form = open(GamepadConfigurator_Registration.class, started.intent);
		EditText first = (EditText) form.findViewById(R.id.et_first_id);
		((EditText) form.findViewById(R.id.et_last_id)).setText("Smith");
		((EditText) form.findViewById(R.id.et_email_id)).setText("player@example.com");
		((EditText) form.findViewById(R.id.et_day_id)).setText("15");
		EditText year = (EditText) form.findViewById(R.id.et_year_id);
		year.setText("1990");

		// With the first name left blank, the alert's message is the field's hint, a space, the
		// name text and the left-blank text.
		click(form, R.id.tv_btn1_id);
		Intent alert = next(form);
		assertEquals(GamepadAlert_Common.class.getName(), alert.getComponent().getClassName());
		assertEquals(first.getHint() + " " + form.getString(R.string.name_text) + form.getString(R.string.left_blank),
				alert.getStringExtra("message"));

		first.setText("Alex");
		// A birth year five years back, for example the current year minus 5, must fail the date
		// check and show the date error icon.
		year.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 5));
		click(form, R.id.tv_btn1_id);
		alert = next(form);
		assertEquals(GamepadAlert_Common.class.getName(), alert.getComponent().getClassName());
		assertEquals(form.getString(R.string.bday_text) + form.getString(R.string.invalid), alert.getStringExtra("message"));
		assertEquals(View.VISIBLE, form.findViewById(R.id.iv_error_date_id).getVisibility());

		// A year left blank is no year.
		year.setText("");
		// An empty year must still produce the invalid-birthday alert.
		click(form, R.id.tv_btn1_id);
		alert = next(form);
		assertNotNull(alert);
		assertEquals(form.getString(R.string.bday_text) + form.getString(R.string.invalid), alert.getStringExtra("message"));
		assertEquals(View.VISIBLE, form.findViewById(R.id.iv_error_date_id).getVisibility());
	}

	@Test
	public void inputMethodAndGamePakScreensOpenFromTheirLaunchers() {
		ActivityLaunchManager.launchIMScreen(_caller);
		IntentForResult started = shadowOf(_caller).getNextStartedActivityForResult();
		// The input-method screen is started for result with request code 24. Its first button
		// opens the system input-method settings, and an OK result from there must finish it.
		assertEquals(24, started.requestCode);
		GamepadConfigurator_EnableIM im = open(GamepadConfigurator_EnableIM.class, started.intent);
		click(im, R.id.tv_btn1_id);
		IntentForResult settings = shadowOf(im).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.getAction());
		shadowOf(im).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertTrue(im.isFinishing());

		ActivityLaunchManager.launchGamePakScreen(_caller);
		// The GamePAK screen's first button must lead to the Shop.
		GamepadConfigurator_GamePak gamePak = open(GamepadConfigurator_GamePak.class, next(_caller));
		click(gamePak, R.id.tv_btn1_id);
		assertEquals(GamepadMain_Shop.class.getName(), next(gamePak).getComponent().getClassName());
	}

	@Test
	public void theOtherSetupScreensShowTheirTexts() throws Exception {
		// Each launcher pairs with the header at the same index in headers, so both arrays must
		// keep the same order and length.
		Runnable[] launches = {
				() -> ActivityLaunchManager.launchMarketingScreen(_caller),
				() -> ActivityLaunchManager.launchReadyToSyncScreen(_caller),
				() -> ActivityLaunchManager.launchConfigurationErrorScreen(_caller, PairingUiMode.SWITCH_A),
				() -> ActivityLaunchManager.launchPairingSuccessScreen(_caller, null, PairingUiMode.SWITCH_B),
				() -> ActivityLaunchManager.launchConnectHIDScreen(_caller),
				() -> ActivityLaunchManager.launchMultiMogaScreen(_caller, MogaMode.NONE, PairingMogaMode.NONE, false, null),
				() -> _caller.startActivity(ActivityLaunchManager.getIntent_MogaProAvailable(_caller)) };
		int[] headers = { R.string.buy_moga, R.string.ready_to_connect, R.string.conf_error, R.string.configured_a,
				R.string.mode_b_paired, R.string.multi_moga_found, R.string.pro_available };
		for (int i = 0; i < launches.length; i++) {
			launches[i].run();
			Intent intent = next(_caller);
			// The screen class is taken from the intent actually started, so each launcher's own
			// route is followed.
			Activity screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			// Html.fromHtml turns the string resource into the plain text that the TextView shows,
			// so the two can be compared.
			assertEquals(Html.fromHtml(screen.getString(headers[i])).toString(), text(screen, R.id.tv_header_id));
		}
	}
}
