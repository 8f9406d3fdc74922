/*
 * Shows a skip-warning screen whose second button is clicked from code as soon as the screen is
 * created. initComponents styles the header, text and two buttons, and relabels the second button
 * for the settings, setup and add-new-MOGA launcher modes. onButtonClick reports RESULT_CANCELED
 * for the first button. For the second button it reports RESULT_OK, closes the screen in those
 * three modes and calls shopGames(false) in every mode.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadConfigurator_SkipWarning extends GamepadConfigurator {

	//------------------------------------------------------------
	// Overridden methods
	//------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_SkipWarning");

		doInitialization();
		// Has to follow doInitialization, because the button only exists after setContentView; the
		// click is simulated, not made by the user.
		findViewById(R.id.tv_btn2_id).performClick();
	}

	@Override
	protected void doInitialization() {
		setContentView(R.layout.skip_warning);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		TextView tv = (TextView) findViewById(R.id.tv_header_id);
		TextFonts.BoldText(tv);

		tv = (TextView) findViewById(R.id.tv_middletext_id);
		TextFonts.NormalText(tv);

		tv = (TextView) findViewById(R.id.tv_btn1_id);
		tv.requestFocus();
		tv.setOnTouchListener(_touchListener);
		TextFonts.NormalText(tv);

		tv = (TextView) findViewById(R.id.tv_btn2_id);
		tv.setOnTouchListener(_touchListener);
		TextFonts.NormalText(tv);

		Enumerators.SetupLauncherMode launcherMode = GamepadApplication.getLauncherMode();
		if (launcherMode == Enumerators.SetupLauncherMode.SETTINGS_LAUNCHING
				|| launcherMode == Enumerators.SetupLauncherMode.SETUP_LAUNCHING
				|| launcherMode == Enumerators.SetupLauncherMode.ADD_NEW_MOGA) {
			// Only these three launcher modes get the browse-games label; any other mode keeps the
			// label from the layout.
			tv.setText(getString(R.string.browse_games));

		}
	}

	@Override
	public void onButtonClick(View v) {

		switch (v.getId()) {

		case R.id.tv_btn1_id:

			// The cancelled result tells the calling screen that the first button was chosen.
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.tv_btn2_id:

			// Set before finish so the caller receives RESULT_OK; shopGames still runs after
			// onBackPressed, because finish() does not end this method.
			setResult(RESULT_OK);
			Enumerators.SetupLauncherMode launcherMode = GamepadApplication.getLauncherMode();

			if (launcherMode == Enumerators.SetupLauncherMode.SETTINGS_LAUNCHING
					|| launcherMode == Enumerators.SetupLauncherMode.SETUP_LAUNCHING
					|| launcherMode == Enumerators.SetupLauncherMode.ADD_NEW_MOGA) {
				onBackPressed();
			}
			shopGames(false);

			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the screen without setting a result, so the caller gets whatever setResult last
		// stored, or the platform default of cancelled.
		finish();
	}
}
