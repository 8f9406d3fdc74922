/*
 * Runs flows that span several screens, the app's data engine and a local ReplacementServer
 * serving files from stubs/server-data. setUp clears the app's static singleton and alert flag,
 * starts the server, marks the network up and makes AsyncTasks run inline, so each test starts
 * from a fresh app. tearDown restores the statics a test may change. Screens are launched through
 * ActivityLaunchManager from a plain caller activity and steered by clicks, typed fields and
 * results handed back with receiveResult. The tests check the intents the screens start and the
 * result codes they set.
 */
package com.vallerel.pivot.mogapgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.BannerModel;
import com.vallerel.pivot.mogapgp.core.GameDetails;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.HelpItemDetails;
import com.vallerel.pivot.mogapgp.ui.SplashScreen;
import com.vallerel.pivot.mogapgp.ui.SplashScreenTest;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_Registration;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_GameDetails;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Play;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Settings;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Shop;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Enumerators.SetupLauncherMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

/** The jobs that run across screens, the data engine and the servers. */
@RunWith(RobolectricTestRunner.class)
public class JoinsTest {

	private Thread.UncaughtExceptionHandler _handler;
	private ReplacementServer _server;
	private Activity _caller;

	@Before
	public void setUp() throws IOException {
		// Every screen installs the app's crash handler; the app's statics outlive a test.
		_handler = Thread.getDefaultUncaughtExceptionHandler();
		// Clearing gApplication and resetting gAlertRegisterShown keeps one test's app state from
		// leaking into the next.
		ReflectionHelpers.setStaticField(GamepadApplication.class, "gApplication", null);
		ReflectionHelpers.setStaticField(GamepadMain.class, "gAlertRegisterShown", false);
		_server = new ReplacementServer(80, new File("stubs/server-data")).start();
		Network.set(true);
		// AsyncTasks run at once on the calling thread, so their work is done before the next
		// step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		_caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// The server is stopped each time, so the next setUp can start a new one on port 80.
		_server.stop();
		Thread.setDefaultUncaughtExceptionHandler(_handler);
		// The caller-is-gamepad flag and the launcher mode are statics that tests change, so they
		// are set back here.
		Common.setIsCallerGamePad(true);
		GamepadApplication.setLauncherMode(SetupLauncherMode.INITIAL_LAUNCHING);
	}

	@Test
	public void registrationFromTheShopReturns504ThenSettingsRedeemsACode() {
		ActivityLaunchManager.launchShopScreen(_caller, true);
		GamepadMain_Shop shop = Robolectric.buildActivity(GamepadMain_Shop.class, shadowOf(_caller).getNextStartedActivity()).setup().get();
		// The first screen started for a result is the offer alert, and 500 answers it as its left
		// button would, as RES_ALERT_LEFT_CLICKED does in GamepadAlert_SwitchMode.
		IntentForResult offer = shadowOf(shop).getNextStartedActivityForResult();
		shadowOf(shop).receiveResult(offer.intent, 500, null);
		IntentForResult started = shadowOf(shop).getNextStartedActivityForResult();
		// After the offer is taken, the shop starts registration with request code 21.
		assertEquals(21, started.requestCode);
		GamepadConfigurator_Registration form = Robolectric.buildActivity(GamepadConfigurator_Registration.class, started.intent)
				.setup().get();
		type(form, R.id.et_first_id, "Ann", R.id.et_last_id, "Lee", R.id.et_email_id, "ann@example.com", R.id.et_day_id, "29",
				R.id.et_year_id, "2000");
		// Born on a leap day: 29 February 2000.
		((Spinner) form.findViewById(R.id.sp_month_id)).setSelection(1);

		// The main looper is idled after the click, so posted work runs before the result is
		// checked.
		form.findViewById(R.id.tv_btn1_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue("form refused", form.isFinishing());
		assertEquals(504, shadowOf(form).getResultCode());
		// Handing 504 back to the shop makes it open a thanks alert, whose title is checked.
		shadowOf(shop).receiveResult(started.intent, 504, null);
		assertEquals(shop.getString(R.string.thanks_reg_title), shadowOf(shop).getNextStartedActivityForResult().intent.getStringExtra("title"));

		// Registered now: Settings takes an offer code and the server accepts it.
		GamepadMain_Settings settings = Robolectric.buildActivity(GamepadMain_Settings.class).setup().get();
		settings.findViewById(R.id.tv_enter_code_id).performClick();
		// The offer code is typed into its three fields.
		type(settings, R.id.et_code1_id, "PLAY", R.id.et_code2_id, "2013", R.id.et_code3_id, "GAME");
		settings.findViewById(R.id.redeem_btn_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Settings finishes once the server accepts the code.
		assertTrue("code not taken", settings.isFinishing());
		// The latest started first: the alert over the Settings screen started again.
		assertEquals(settings.getString(R.string.check_mail_title), shadowOf(settings).getNextStartedActivity().getStringExtra("title"));
		assertEquals(GamepadMain_Settings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playWithShowRegAlertOffersRegistration() {
		ActivityLaunchManager.launchPlayScreen(_caller, true);
		GamepadMain_Play play = Robolectric.buildActivity(GamepadMain_Play.class, shadowOf(_caller).getNextStartedActivity()).setup().get();

		IntentForResult offer = shadowOf(play).getNextStartedActivityForResult();
		assertEquals(play.getString(R.string.unique_offer_title), offer.intent.getStringExtra("title"));
		shadowOf(play).receiveResult(offer.intent, 500, null);
		IntentForResult registration = shadowOf(play).getNextStartedActivityForResult();
		assertEquals(GamepadConfigurator_Registration.class.getName(), registration.intent.getComponent().getClassName());
	}

	@Test
	public void shopWithoutHidSupportListsNoHidGame() {
		// The shop runs with the BLUETOOTH_CONNECT permission and an enabled adapter.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		int sdk = Build.VERSION.SDK_INT;
		// Android 3.0 has no HID support.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.HONEYCOMB);
		GamepadMain_Shop shop;
		// SDK_INT is faked only while the shop is created, and the finally block restores it even
		// when setup throws.
		try {
			shop = Robolectric.buildActivity(GamepadMain_Shop.class).setup().get();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}

		shop.findViewById(R.id.iv_alpha_id).performClick();
		ListView list = (ListView) shop.findViewById(R.id.mainList_id);
		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built through the adapter, and rows without a tv_name_id view are left out
			// of the names.
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name_id);
			if (name != null)
				listed.add(name.getText().toString());
		}
		assertTrue(listed.contains("Block Drop"));
		assertFalse(listed.contains("Iron Fist Arena"));
	}

	@Test
	public void startReadsTheServersDataOnlineOnlyAndTheOpenShopShowsItsBanner() {
		List<Runnable> background = new ArrayList<Runnable>();
		// Background tasks are collected here instead of run, so the test decides when the
		// server's data arrives.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Network.set(false);
		start();
		// With the network off, starting the app queued no background task.
		assertTrue("fetched offline", background.isEmpty());

		Network.set(true);
		start();
		GamepadMain_Shop shop = Robolectric.buildActivity(GamepadMain_Shop.class).setup().get();
		// Before the data arrives, the banner area is hidden.
		assertEquals(View.GONE, shop.findViewById(R.id.ad_layout_id).getVisibility());
		// The server's data arrives while the shop is open.
		background.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		// The server's timeout holds from now on.
		assertEquals(20, GamepadApplication.getConfiguration().getMaxTimeToWaitForServerResponse());

		List<String> questions = new ArrayList<String>();
		// The help list now holds the server's questions.
		for (HelpItemDetails item : GamepadApplication.getDataHolder().get_listPlayHelp())
			questions.add(item.get_question());
		// A question that the bundled help lacks.
		assertTrue(questions.contains("Which games were added?"));
		View banner = shop.findViewById(R.id.iv_ad_id);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.ad_layout_id).getVisibility());
		banner.performClick();

		Intent details = shadowOf(shop).getNextStartedActivity();
		assertEquals(GamepadMain_GameDetails.class.getName(), details.getComponent().getClassName());
		GameDetails game = (GameDetails) details.getSerializableExtra("game_details_obj");
		// The banner's tag is its BannerModel, and the details opened must target the banner's
		// package.
		assertTrue(game.get_targetPackages().contains(((BannerModel) banner.getTag()).get_packageName()));
	}

	// Starts the app as the launcher does.
	private void start() {
		Robolectric.buildActivity(SplashScreen.class, SplashScreenTest.launcherIntent()).setup();
		// Idling runs what SplashScreen posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Types each text into the field with the id before it.
	private static void type(Activity screen, Object... idsAndTexts) {
		// Arguments come in pairs of an Integer id and a String text, and other types fail the
		// casts.
		for (int i = 0; i < idsAndTexts.length; i += 2)
			((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
	}
}
