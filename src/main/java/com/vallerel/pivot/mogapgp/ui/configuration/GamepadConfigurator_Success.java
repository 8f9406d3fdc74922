/*
 * Shows the final screen after a controller connects successfully. onCreate records the
 * ROCK_N_ROLL launch state and sets up the controller service before building the layout.
 * initComponents styles the header, text and three buttons, and then checkForGamePak reshapes them
 * so that only the first button, labelled to continue, stays visible. Each button ends in
 * shopGames; the second passes true and the others pass false.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadConfigurator_Success extends GamepadConfigurator {

	//------------------------------------------------------------
	// Overridden methods
	//------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_Success");

		// Launch state and controller service setup happen before any view exists, so neither
		// depends on the layout.
		setLaunchState(Enumerators.LaunchState.ROCK_N_ROLL);

		setupControllerService();

		doInitialization();
	}

	@Override
	protected void doInitialization() {
		setContentView(R.layout.connection_success);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		TextView tvHeader = (TextView) findViewById(R.id.tv_header_id);
		TextFonts.BoldText(tvHeader);

		TextView tv = (TextView) findViewById(R.id.tv_middletext_id);
		TextFonts.NormalText(tv);

		tv = (TextView) findViewById(R.id.tv_btn1_id);
		tv.requestFocus();
		tv.setOnTouchListener(_touchListener);
		TextFonts.NormalText(tv);

		tv = (TextView) findViewById(R.id.tv_btn2_id);
		tv.setOnTouchListener(_touchListener);
		TextFonts.NormalText(tv);

		tv = (TextView) findViewById(R.id.tv_btn3_id);
		tv.setOnTouchListener(_touchListener);
		TextFonts.NormalText(tv);

		// Must run after the fonts and listeners above are applied, because it only changes the
		// text and visibility of those same views.
		checkForGamePak();
	}

	// Always treats GamePAK as not installed: hides the extra text and buttons
	private void checkForGamePak() {
		Logger.write(Logger.LogLevel.INFO, "GamePAK not installed");

		TextView tv = (TextView) findViewById(R.id.tv_middletext_id);
		tv.setVisibility(View.GONE);

		tv = (TextView) findViewById(R.id.tv_btn1_id);
		tv.setText(Html.fromHtml(getString(R.string.continue_pivot)));
		// Focus is requested again so that the only button left visible holds it once the others
		// are hidden.
		tv.requestFocus();

		tv = (TextView) findViewById(R.id.tv_btn2_id);
		// The second button gets its label here even though the next step hides it.
		tv.setText(getString(R.string.not_now));
		tv.setVisibility(View.GONE);

		tv = (TextView) findViewById(R.id.tv_btn3_id);
		tv.setVisibility(View.GONE);
	}

	@Override
	public void onButtonClick(View v) {

		switch (v.getId()) {

		case R.id.tv_btn1_id:
			shopGames(false);
			break;

		case R.id.tv_btn2_id:
			// Only this case passes true to shopGames; checkForGamePak hides this button, as it
			// does the third.
			shopGames(true);
			break;

		case R.id.tv_btn3_id:
			shopGames(false);
			break;

		default:
			break;
		}
	}
}
