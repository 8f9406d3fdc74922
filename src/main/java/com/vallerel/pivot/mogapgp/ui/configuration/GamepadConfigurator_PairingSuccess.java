/*
 * Confirms a pairing and leads on to the next pairing step. onCreate reads the UI mode, controller
 * mode and Bluetooth device from the intent extras, falls back to SWITCH_OFF and NONE when they
 * are absent, then sets up the controller service and builds the layout. The UI mode chooses the
 * header and body text. The first button passes all three values to the prepare-for-pairing screen
 * and closes this one.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadConfigurator_PairingSuccess extends GamepadConfigurator {

	private Enumerators.PairingUiMode _pairingUiMode = Enumerators.PairingUiMode.SWITCH_OFF;
	private Enumerators.PairingMogaMode _pairingMogaMode = Enumerators.PairingMogaMode.NONE;
	/**
	 * Stays null when the extra is missing and is passed on unchanged.
	 */
	private BluetoothDevice _btDevice = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_PairingSuccess");
		if (getIntent() != null) {
			if(getIntent().getExtras() != null){
				Bundle bundle = getIntent().getExtras();
				_pairingUiMode = (Enumerators.PairingUiMode) bundle.get("pairing_ui_mode");
				_pairingMogaMode = (Enumerators.PairingMogaMode) bundle.get("pairing_moga_mode");
				_btDevice = (BluetoothDevice) bundle.get("bt_device");
			}
		}
		// A missing extra makes bundle.get return null, and the cast keeps it null, so the
		// defaults are restored here.
		if(_pairingUiMode == null){
			_pairingUiMode = Enumerators.PairingUiMode.SWITCH_OFF;
		}
		if(_pairingMogaMode == null){
			_pairingMogaMode = Enumerators.PairingMogaMode.NONE;
		}
		setupControllerService();
		doInitialization();
	}

	@Override
	protected void doInitialization() {
		setContentView(R.layout.pairing_success);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		TextView header = (TextView) findViewById(R.id.tv_header_id);
		// configured_a is shown for any mode other than SWITCH_A and SWITCH_OFF, for example
		// SWITCH_B. SWITCH_A and SWITCH_OFF show configured_b.
		if (_pairingUiMode != Enumerators.PairingUiMode.SWITCH_A && _pairingUiMode != Enumerators.PairingUiMode.SWITCH_OFF) {
			header.setText(Html.fromHtml(getString(R.string.configured_a)));
		} else {
			header.setText(Html.fromHtml(getString(R.string.configured_b)));

		}
		TextFonts.BoldText(header);
		TextView middleText = (TextView) findViewById(R.id.tv_middletext_id);
		String text = getString(R.string.let_configure);
		// Only SWITCH_B appends mode_b, and every other mode, including SWITCH_OFF, appends
		// mode_a. This split differs from the header's rule above.
		if(_pairingUiMode == Enumerators.PairingUiMode.SWITCH_B){
			text += getString(R.string.mode_b);
		}else{
			text += getString(R.string.mode_a);
		}
		middleText.setText(Html.fromHtml(text));
		TextFonts.NormalText(middleText);
		TextView btn1 = (TextView)findViewById(R.id.tv_btn1_id);
		btn1.requestFocus();
		btn1.setOnTouchListener(_touchListener);
		TextFonts.NormalText(btn1);
		TextView btn2 = (TextView)findViewById(R.id.tv_btn2_id);
		btn2.setOnTouchListener(_touchListener);
		// The second button is hidden with GONE, though its listener and its skip case in
		// onButtonClick remain.
		btn2.setVisibility(View.GONE);
		TextFonts.NormalText(btn2);
	}

	@Override
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn1_id:
			// The pairing values received in the extras are passed on as they are, so the next
			// screen continues with the same modes and device.
			ActivityLaunchManager.launchPrepareForPairingScreen(this, _pairingUiMode, false, _pairingMogaMode, _btDevice, -1);
			this.finish();
			break;
		case R.id.tv_btn2_id:
			onSkipPress();
			break;
		default:
			break;
		}
	}
}
