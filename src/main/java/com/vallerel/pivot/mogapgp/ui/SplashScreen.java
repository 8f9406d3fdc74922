package com.vallerel.pivot.mogapgp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.ApplicationPrefs;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.SDKManager;
import com.vallerel.pivot.mogapgp.core.SplashAnimation;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Logger;

/**
 * Launcher screen. It initializes the application, reads the servers' data when online, and opens
 * the welcome screen on the first launch, the setup process on later ones. It stays at the bottom
 * of the task, so the exit paths reach it through CLEAR_TOP with the "exit" extra, and then it
 * ends the application.
 */
public class SplashScreen extends GamepadConfigurator {

	private SplashAnimation _splashAnimation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getBooleanExtra("exit", false)) {
			SDKManager.exit();
			Logger.stopLogging();
			Common.setScreenLock(Common.RELEASE);
			finish();
			return;
		}

		doInitialization();
		initApplication();
		if (Common.HaveNetworkConnection()) {
			readServerData();
		}
		SDKManager.initialize();
		long launchCount = ApplicationPrefs.getAppLaunchCount(this) + 1;
		ApplicationPrefs.updateAppLaunchCount(this, launchCount);
		// The welcome alerts and the registration offer belong to the first launch only.
		if (launchCount > 1) {
			ApplicationPrefs.setFirstLaunch(this, false);
		}

		if (ApplicationPrefs.isInitialLaunch(this)) {
			ActivityLaunchManager.launchHomeScreen(this);
		} else {
			// A null intent means the multi controller screen is already open for request 34.
			Intent intent = Common.getIntent_SetupProcess(this);
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	/**
	 * Reads the servers' data off the UI thread, then tells the open screens.
	 */
	private void readServerData() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				GamepadApplication.getLatestData();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Common.sendBroadcast_CatalogUpdated(getApplicationContext());
			}
		}.execute();
	}

	@Override
	protected void doInitialization() {
		setContentView(R.layout.splash);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		ImageView splashImage = (ImageView) findViewById(R.id.splash_image_id);
		_splashAnimation = new SplashAnimation(splashImage);
		splashImage.post(_splashAnimation);
	}

	@Override
	protected void onDestroy() {
		if (_splashAnimation != null) {
			_splashAnimation.stopAnimation();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request code used when connecting a MOGA, handled as the welcome screen does
		if (requestCode == Constants.REQ_SHOW_MULTI_MOGA_ALERT) {
			if (resultCode == Activity.RESULT_CANCELED) {
				onBackPressed();
			} else if (resultCode == Constants.RES_SKIP_PRESSED) {
				onSkipPress();
			} else {
				ActivityLaunchManager.launchConnectingScreen(this, Enumerators.MogaMode.NONE, Enumerators.PairingMogaMode.NONE, false, null, false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
