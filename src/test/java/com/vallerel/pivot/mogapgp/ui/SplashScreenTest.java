/*
 * Drives the splash screen as the launcher would. The first launch, with no network, must go to
 * the configurator home, record launch count 1 and leave the shop showing its welcome alert. A
 * second launch, with the initial-launch flag cleared and Bluetooth off, must go to the
 * enable-Bluetooth screen, record count 2 and no longer bring the welcome alert. An intent
 * carrying the exit extra must make the splash finish without starting anything. Screens are built
 * with Robolectric's activity controller, and the intents they start are read from their shadows.
 */
package com.vallerel.pivot.mogapgp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.vallerel.pivot.mogapgp.Network;
import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ApplicationPrefs;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_EnableBluetooth;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_Home;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Shop;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	/**
	 * setup runs create, start, postCreate, resume and visible, so any screen the splash starts at
	 * start-up is already queued when this returns.
	 */
	private Activity launch(Intent intent) {
		return Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
	}

	/** The launcher's intent, resolved through the manifest as the launcher resolves it. */
	public static Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first matching activity is taken as the launcher's choice.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
		// Fails early if the manifest's launcher activity is not the splash screen.
		assertEquals(SplashScreen.class.getName(), info.activityInfo.name);
		return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	}

	// The alerts that the shop opens, as a new process opens it.
	private List<String> shopAlertTitles() {
		// The flag is static, so it is reset to let the shop show its one-time alert again, as in
		// a new process.
		GamepadMain_Shop.gAlertOneShown = false;
		GamepadMain_Shop shop = Robolectric.buildActivity(GamepadMain_Shop.class).setup().get();
		List<String> titles = new ArrayList<String>();
		// Each started intent is drained, and its title extra is kept.
		for (Intent next; (next = shadowOf(shop).getNextStartedActivity()) != null;)
			titles.add(next.getStringExtra("title"));
		return titles;
	}

	@Test
	public void firstLaunchOpensWelcomeAndLaterLaunchAsksForBluetooth() {
		Network.set(false);
		Activity splash = launch(launcherIntent());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GamepadConfigurator_Home.class.getName(), next.getComponent().getClassName());
		assertEquals(1, ApplicationPrefs.getAppLaunchCount(splash));
		assertTrue(shopAlertTitles().contains(splash.getString(R.string.welcome_shop)));

		// Clearing the initial-launch flag and turning Bluetooth off pick the second route. The
		// launch count carries over in the stored preferences, so it must read 2.
		ApplicationPrefs.setInitialLaunch(splash, false);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		splash = launch(launcherIntent());
		next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GamepadConfigurator_EnableBluetooth.class.getName(), next.getComponent().getClassName());
		assertEquals(2, ApplicationPrefs.getAppLaunchCount(splash));
		assertFalse(shopAlertTitles().contains(splash.getString(R.string.welcome_shop)));
	}

	@Test
	public void exitFinishesAndOpensNothing() {
		// Only the exit extra differs from a normal start.
		Activity splash = launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class).putExtra("exit", true));
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
