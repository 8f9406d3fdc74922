/*
 * Offers the two pairing choices for a MOGA Pro controller and routes the user to the next setup
 * screen. onCreate reads the optional Bluetooth device from the "bt_device" extra and then builds
 * the layout. initComponents styles the texts and, unless the launcher mode is ADD_NEW_MOGA, asks
 * MogaFunctions how that device is already paired, jumping straight to the pairing-success screen
 * when it is. Otherwise the user picks a button, and onButtonClick opens the prepare-for-pairing
 * screen in mode A or mode B and then closes this screen.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadConfigurator_SetupMogaPro extends GamepadConfigurator {

	/**
	 * Device handed over by the launching intent; it stays null when the intent carries no extras
	 * and is passed as is to the paired-mode lookup and to the success screen.
	 */
	private BluetoothDevice _btDevice = null;

	//------------------------------------------------------------
	// Overridden methods
	//------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_SetupMogaPro");

		if (getIntent() != null
				&& getIntent().getExtras() != null) {
			// Read before doInitialization, because initComponents uses this device for the
			// already-paired check.
			_btDevice = (BluetoothDevice) getIntent().getExtras().get(
					"bt_device");
		}
		doInitialization();
	}

	@Override
	protected void doInitialization() {
		setContentView(R.layout.setup_mogapro);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		TextView tvHeader = (TextView) findViewById(R.id.tv_header_id);
		TextFonts.BoldText(tvHeader);

		TextView tv = (TextView) findViewById(R.id.tv_middletext_id);
		tv.setText(Html.fromHtml(getString(R.string.pro_provides)));
		TextFonts.NormalText(tv);

		tv = (TextView) findViewById(R.id.tv_middletext2_id);
		tv.setText(Html.fromHtml(getString(R.string.pro_offers)));
		TextFonts.NormalText(tv);

		tv = (TextView) findViewById(R.id.tv_btn1_id);
		tv.setText(Html.fromHtml(getString(R.string.setup_a)));
		tv.requestFocus();
		tv.setOnTouchListener(_touchListener);
		TextFonts.NormalText(tv);

		tv = (TextView) findViewById(R.id.tv_btn2_id);
		tv.setText(Html.fromHtml(getString(R.string.setup_a_b)));
		tv.setOnTouchListener(_touchListener);
		TextFonts.NormalText(tv);

		// When adding a new MOGA, skip the already-paired check
		if (GamepadApplication.getLauncherMode() != Enumerators.SetupLauncherMode.ADD_NEW_MOGA) {

			Enumerators.PairedMogaMode pairedMogaMode = MogaFunctions
					.getPairedMogaMode(_btDevice);
			// Paired over SPP: the screen skips ahead to the mode B success screen only when the
			// phone supports HID; without HID support this screen stays open so the user can
			// choose.
			if (Enumerators.PairedMogaMode.MOGA1_MOGA2_SPP == pairedMogaMode
					|| Enumerators.PairedMogaMode.MOGA2_SPP == pairedMogaMode) {
				if (Common.isHIDSupported()) {
					ActivityLaunchManager.launchPairingSuccessScreen(this,
							_btDevice, Enumerators.PairingUiMode.SWITCH_B);
					// Removes this screen from the back stack once the success screen is launched;
					// initComponents and onCreate still run to their end.
					finish();
				}
			} else if (Enumerators.PairedMogaMode.MOGA1_MOGA2_HID == pairedMogaMode
					|| Enumerators.PairedMogaMode.MOGA2_HID == pairedMogaMode) {
				// Paired over HID: the mode A success screen is opened with no HID check.
				ActivityLaunchManager.launchPairingSuccessScreen(this,
						_btDevice, Enumerators.PairingUiMode.SWITCH_A);
				finish();
			}
		}
	}

	@Override
	public void onButtonClick(View v) {

		switch (v.getId()) {

		case R.id.tv_btn1_id:
			// Mode A pairs as MOGA2_A and, unlike the second button, needs no HID support check.
			ActivityLaunchManager.launchPrepareForPairingScreen(this,
					Enumerators.PairingUiMode.SWITCH_A, false, Enumerators.PairingMogaMode.MOGA2_A,
					null, -1);
			finish();
			break;

		case R.id.tv_btn2_id:
			// Mode B is refused on phones without HID support: an alert is shown, and the return
			// skips finish(), so the screen stays open.
			if (!Common.isHIDSupported()) {
				Logger.write("HID is not supported on this device.");
				AlertDialogManager
						.showHIDNotSupportedAlert(GamepadConfigurator_SetupMogaPro.this);
				return;
			}
			ActivityLaunchManager.launchPrepareForPairingScreen(this,
					Enumerators.PairingUiMode.SWITCH_B, false, Enumerators.PairingMogaMode.MOGA2, null,
					-1);

			finish();
			break;

		default:
			break;
		}
	}

}
