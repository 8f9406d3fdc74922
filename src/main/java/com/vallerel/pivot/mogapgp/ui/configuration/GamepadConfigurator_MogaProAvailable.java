/*
 * Tells the user that a pro controller exists, then continues setup based on how many controllers
 * are connected. initComponents fills in the header, two HTML paragraphs and three buttons, and
 * hides the third. Continue goes to connection success for one controller, the multi-controller
 * screen for more than one, and the connecting screen for none. The second button offers a way to
 * leave for the product page. Results from the multi-controller screen send canceled to back and
 * skip to onSkipPress.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadConfigurator_MogaProAvailable extends GamepadConfigurator {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_MogaProAvailable");
		doInitialization();
	}

	@Override
	protected void doInitialization() {
		setContentView(R.layout.mogapro_available);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		TextView header = (TextView) findViewById(R.id.tv_header_id);
		header.setText(getString(R.string.pro_available));
		TextFonts.BoldText(header);
		TextView middleText = (TextView) findViewById(R.id.tv_middletext_id);
		// Html.fromHtml renders any markup in the string resource instead of showing it as plain
		// text.
		middleText.setText(Html.fromHtml(getString(R.string.love_ur_moga)));
		TextFonts.NormalText(middleText);

		TextView middleText2 = (TextView) findViewById(R.id.tv_middletext2_id);
		middleText2.setText(Html.fromHtml(getString(R.string.check_out_new_pro)));
		TextFonts.NormalText(middleText2);

		TextView btn1 = (TextView) findViewById(R.id.tv_btn1_id);
		btn1.setText(getString(R.string.continue_text));
		btn1.requestFocus();
		btn1.setOnTouchListener(_touchListener);
		TextFonts.NormalText(btn1);

		TextView btn2 = (TextView) findViewById(R.id.tv_btn2_id);
		btn2.setText(getString(R.string.check_out_pro));
		btn2.setOnTouchListener(_touchListener);
		TextFonts.NormalText(btn2);

		TextView btn3 = (TextView) findViewById(R.id.tv_btn3_id);
		btn3.setOnTouchListener(_touchListener);
		btn3.setText(getString(R.string.skip));
		TextFonts.NormalText(btn3);
		// The skip button gets a label and a listener but is hidden with GONE, so it takes no
		// space in the layout.
		btn3.setVisibility(View.GONE);
	}

	@Override
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn1_id:
			// The count is read again for the else-if. For example, a count of 2 fails this test,
			// passes the next one and opens the multi-controller screen, while 0 falls through to
			// the connecting screen.
			if (MogaFunctions.getConnectedMOGACount(this) == 1) {
				setLaunchState(Enumerators.LaunchState.ROCK_N_ROLL);
				Logger.write(Logger.LogLevel.WARN, " ***  GAMEPAD IS CONNECTED *** ");
				ActivityLaunchManager.launchConnectionSuccessScreen(this);
				this.finish();
			} else if (MogaFunctions.getConnectedMOGACount(this) > 1) {
				// This branch does not finish, so the screen stays open to receive the
				// multi-controller result in onActivityResult.
				setLaunchState(Enumerators.LaunchState.ROCK_N_ROLL);
				Logger.write(Logger.LogLevel.WARN, " ***  MULTIPLE GAMEPAD IS CONNECTED *** ");
				ActivityLaunchManager.launchMultiMogaScreen(this, Enumerators.MogaMode.NONE, Enumerators.PairingMogaMode.NONE, false, null);
			} else {
				Logger.write(Logger.LogLevel.WARN, " ***  GAMEPAD IS NOT CONNECTED *** ");
				ActivityLaunchManager.launchConnectingScreen(this, Enumerators.MogaMode.NONE, Enumerators.PairingMogaMode.NONE, false, null, false);
				this.finish();
			}
			break;
		case R.id.tv_btn2_id:
			AlertDialogManager.showLeaveFromAppAlert(this, "http://www.controller-vendor.example/system/pro-controller");
			break;
		case R.id.tv_btn3_id:
			// Once setup has reached ROCK_N_ROLL, skip only shows an already-connected alert.
			// Otherwise it opens pairing preparation in SWITCH_B UI mode for MOGA2 with no device,
			// then closes this screen.
			if (getLaunchState() == Enumerators.LaunchState.ROCK_N_ROLL) {
				AlertDialogManager.showMOGAAlreadyConnected(this);
			} else {
				ActivityLaunchManager.launchPrepareForPairingScreen(this, Enumerators.PairingUiMode.SWITCH_B, false, Enumerators.PairingMogaMode.MOGA2, null, -1);
				this.finish();
			}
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
			// Unlike the home screen, any result other than canceled or skip does nothing here
			// beyond the base class call.
			if (resultCode == Activity.RESULT_CANCELED) {
				onBackPressed();
			// result code sent when the user pressed skip
			} else if (resultCode == Constants.RES_SKIP_PRESSED) {
				onSkipPress();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
