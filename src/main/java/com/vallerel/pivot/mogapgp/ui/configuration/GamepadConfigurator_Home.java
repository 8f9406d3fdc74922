/*
 * Shows the welcome screen that starts controller setup. onCreate reads the launching intent's
 * action to learn whether the app or an outside connect request opened it, and stores that in
 * Common. It then builds the layout, and in some launcher modes it presses the first button itself
 * to skip ahead. The first button opens the setup intent from Common, and the second opens the
 * marketing screen. A result from the multi-controller screen leads to back, skip or the
 * connecting screen.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.ApplicationPrefs;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadConfigurator_Home extends GamepadConfigurator {

	/**
	 * True unless the activity was started with the connect-gamepad action. It decides whether the
	 * first button clears the initial-launch flag.
	 */
	private boolean _isCallerGamepad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.write(Logger.LogLevel.INFO, " 1. WELCOME ");
		// Reset on each creation so the value comes only from the current intent.
		_isCallerGamepad = true;
		Intent intent = getIntent();
		// A missing intent or action leaves the flag true.
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals("com.vallerel.controller.action.CONNECT_GAMEPAD")) {
				_isCallerGamepad = false;
			}
		}
		Common.setIsCallerGamePad(_isCallerGamepad);
		// The layout must exist before the findViewById call below can find the button to press.
		doInitialization();
		// In the settings, setup and add-new launcher modes, the welcome step is skipped by
		// simulating a press on the first button.
		if(GamepadApplication.getLauncherMode() == Enumerators.SetupLauncherMode.SETTINGS_LAUNCHING || 
				GamepadApplication.getLauncherMode() == Enumerators.SetupLauncherMode.SETUP_LAUNCHING || 
				GamepadApplication.getLauncherMode() == Enumerators.SetupLauncherMode.ADD_NEW_MOGA){
			findViewById(R.id.tv_btn1_id).performClick();
			
		}
	}

	@Override
	protected void doInitialization() {
		setContentView(R.layout.launch_welcome);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		TextView welcomeText = (TextView) findViewById(R.id.tv_welcome_id);
		TextFonts.BoldText(welcomeText);
		TextView middleText = (TextView) findViewById(R.id.tv_middletext_id);
		TextFonts.NormalText(middleText);
		TextView btn1 = (TextView) findViewById(R.id.tv_btn1_id);
		btn1.setOnTouchListener(_touchListener);
		btn1.requestFocus();
		TextFonts.NormalText(btn1);
		TextView btn2 = (TextView) findViewById(R.id.tv_btn2_id);
		btn2.setOnTouchListener(_touchListener);
		TextFonts.NormalText(btn2);
	}

	@Override
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn1_id:
			if (_isCallerGamepad) {
				// Only an app-started flow marks the first launch as done. An outside connect
				// request leaves that preference unchanged.
				ApplicationPrefs.setInitialLaunch(this, false);
			}
			Intent intent = Common.getIntent_SetupProcess(this);
			// If Common returns no intent, nothing starts and this screen stays open.
			if (intent != null) {
				startActivity(intent);
				finish();
			}
			break;
		case R.id.tv_btn2_id:
			ActivityLaunchManager.launchMarketingScreen(this);
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		switch (requestCode) {
		// request code used when connecting a MOGA
		case Constants.REQ_SHOW_MULTI_MOGA_ALERT:
			// Canceled goes back and skip goes to onSkipPress. Any other result, for example
			// RESULT_OK, opens the connecting screen with no mode set and closes this one.
			if (resultCode == Activity.RESULT_CANCELED) {
				onBackPressed();
			// result code sent when the user pressed skip
			}else if (resultCode == Constants.RES_SKIP_PRESSED) {
				onSkipPress();
			} else {
				Logger.write(Logger.LogLevel.WARN, " ***  GAMEPAD IS NOT CONNECTED *** ");
				ActivityLaunchManager.launchConnectingScreen(this, Enumerators.MogaMode.NONE, Enumerators.PairingMogaMode.NONE, false, null, false);
				this.finish();
			}
			break;
		default:
			break;
		}
		// The base class sees every result after the local handling, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
