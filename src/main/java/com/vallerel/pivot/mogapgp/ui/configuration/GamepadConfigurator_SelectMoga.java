/*
 * Controller-model picker: each model has an image button and a text label, and both route through
 * onClick into onButtonClick. Pro, Hero and Power lead to one setup path, and the MOGA1 entries
 * lead to the pairing screen. When the launching intent carries result_require as true, the screen
 * instead returns a result code to its caller and launches nothing. Either way it closes after a
 * choice.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadConfigurator_SelectMoga extends GamepadConfigurator implements View.OnClickListener {
	/**
	 * Set once in onCreate from the result_require extra; it stays false when the intent or its
	 * extras are absent.
	 */
	private boolean _sendResult = false;
	// ===========================================================
	// Override methods
	// ===========================================================

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_SelectMoga");
    	if (getIntent() != null) {
    		Bundle bMessage = getIntent().getExtras();
    		if (bMessage != null)
    			_sendResult = bMessage.getBoolean("result_require", false);
    	}		
		doInitialization();
	}

	@Override
	protected void doInitialization() {
		setContentView(R.layout.select_moga);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		TextView tvHeader = (TextView) findViewById(R.id.tv_header_id);
		TextFonts.BoldText(tvHeader);
		
		TextView tvMiddleText = (TextView) findViewById(R.id.tv_middletext_id);
		TextFonts.NormalText(tvMiddleText);
		
		TextView tvTextMogaPro = (TextView) findViewById(R.id.tv_text_moga_pro_id);
		TextFonts.NormalText(tvTextMogaPro);
		tvTextMogaPro.setClickable(true);
		tvTextMogaPro.setOnClickListener(this);
		
		TextView tvTextMogaHero = (TextView) findViewById(R.id.tv_text_moga_hero_id);
		TextFonts.NormalText(tvTextMogaHero);
		tvTextMogaHero.setClickable(true);
		tvTextMogaHero.setOnClickListener(this);
		
		TextView tvTextMogaPower = (TextView) findViewById(R.id.tv_text_moga_power_id);
		TextFonts.NormalText(tvTextMogaPower);	
		tvTextMogaPower.setClickable(true);
		tvTextMogaPower.setOnClickListener(this);
		
		ImageButton ivMogapro = (ImageButton) findViewById(R.id.iv_moga_pro_id);
		ivMogapro.setClickable(true);
		ivMogapro.setOnClickListener(this);
		
		ImageButton ivMogahero = (ImageButton) findViewById(R.id.iv_moga_hero_id);
		ivMogahero.setClickable(true);
		ivMogahero.setOnClickListener(this);
		
		ImageButton ivMogapower = (ImageButton) findViewById(R.id.iv_moga_power_id);
		ivMogapower.setClickable(true);
		ivMogapower.setOnClickListener(this);
		
		TextView tvT1 = (TextView) findViewById(R.id.tv_text1_id);
		TextFonts.NormalText(tvT1);
		tvT1.setClickable(true);
		tvT1.setOnClickListener(this);
		
		ImageButton ivMoga1 = (ImageButton) findViewById(R.id.iv_moga1_id);
		ivMoga1.setClickable(true);
		ivMoga1.setOnClickListener(this);
	}
	
	
	// ===========================================================
	// Handling click events
	// ===========================================================	
	@Override
	public void onButtonClick(View v) {
		// handling button click event here	
		switch (v.getId()) {
		case R.id.iv_moga_hero_id:
		case R.id.tv_text_moga_hero_id:
		case R.id.iv_moga_power_id:
		case R.id.tv_text_moga_power_id:
		case R.id.iv_moga_pro_id:
		case R.id.tv_text_moga_pro_id:
			// Pro, Hero and Power share this path. GamepadConfigurator_ReadyToSync takes 501 as the
			// MOGA2 choice.
			if (!_sendResult) {
				// The normal flow opens the setup screen for these models, and finish removes this
				// picker from the back stack.
				ActivityLaunchManager.launchSetupProScreen(this, null);
				finish();
			} else {
				setResult(501);
				finish();
			}
			break;
		case R.id.iv_moga1_id:
		case R.id.tv_text1_id:
			if (!_sendResult) {
				// MOGA1 opens the pairing screen in switch-on mode before this picker closes.
				ActivityLaunchManager.launchPrepareForPairingScreen(this, Enumerators.PairingUiMode.SWITCH_ON, false,
						Enumerators.PairingMogaMode.MOGA1, null, -1);
				finish();
			} else {
				// GamepadConfigurator_ReadyToSync takes 500 as the MOGA1 choice.
				setResult(500);
				finish();
			}
			
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		onButtonClick(v);
	}
}
