/*
 * Shows a marketing message with two buttons. The first opens a leave-the-app alert for the vendor
 * page, and the second calls the base class's shopGames(false). Back closes this screen and opens
 * the home screen instead of taking the default back behaviour.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadConfigurator_Marketing extends GamepadConfigurator {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doInitialization();
	}

	@Override
	protected void doInitialization() {
		setContentView(R.layout.marketing_message);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		TextView header = (TextView) findViewById(R.id.tv_header_id);
		TextFonts.BoldText(header);
		TextView middleText1 = (TextView) findViewById(R.id.tv_middletext1_id);
		TextFonts.NormalText(middleText1);
		TextView middleText2 = (TextView) findViewById(R.id.tv_middletext2_id);
		TextFonts.NormalText(middleText2);
		TextView btn1 = (TextView) findViewById(R.id.tv_btn1_id);
		btn1.requestFocus();
		btn1.setOnTouchListener(_touchListener);
		TextFonts.NormalText(btn1);
		TextView btn2 = (TextView) findViewById(R.id.tv_btn2_id);
		btn2.setOnTouchListener(_touchListener);
		TextFonts.NormalText(btn2);
	}

	@Override
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn1_id:
			// Leaving goes through an alert, and this screen does not finish here.
			AlertDialogManager.showLeaveFromAppAlert(this, "http://www.controller-vendor.example");
			break;
		case R.id.tv_btn2_id:
			shopGames(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// dont call super;
		finish();
		// Home is opened directly rather than relying on what lies below on the back stack.
		ActivityLaunchManager.launchHomeScreen(this);
	}


}
