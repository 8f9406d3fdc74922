/*
 * Warns that several controllers are connected and reports the user's choice to the screen that
 * opened it, through the activity result. The controller service is set up before the layout is
 * built. Yes closes with RESULT_OK only when at most one controller is connected. Skip closes with
 * RES_SKIP_PRESSED, which the calling screens pass to onSkipPress.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadConfigurator_MultiMoga extends GamepadConfigurator {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_MultiMoga");
		setupControllerService();
		doInitialization();
	}

	@Override
	protected void doInitialization() {
		setContentView(R.layout.skip_warning);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		TextView header = (TextView) findViewById(R.id.tv_header_id);
		header.setText(getString(R.string.multi_moga_found));
		TextFonts.BoldText(header);
		TextView middleText = (TextView) findViewById(R.id.tv_middletext_id);
		middleText.setText(getString(R.string.multi_moga_found_text));
		TextFonts.NormalText(middleText);
		TextView btn1 = (TextView) findViewById(R.id.tv_btn1_id);
		btn1.requestFocus();
		btn1.setOnTouchListener(_touchListener);
		btn1.setText(getString(R.string.yes));
		TextFonts.NormalText(btn1);
		TextView btn2 = (TextView) findViewById(R.id.tv_btn2_id);
		btn2.setOnTouchListener(_touchListener);
		btn2.setText(getString(R.string.skip));
		TextFonts.NormalText(btn2);
	}

	@Override
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn1_id:
			// With two or more still connected, the press only logs and the screen stays, so the
			// user must disconnect one and press again. With one or none connected, it returns
			// RESULT_OK.
			if (MogaFunctions.getConnectedMOGACount(this) > 1) {
				Logger.write(Logger.LogLevel.WARN, " ***  STILL MULTI MOGA CONNECTED *** ");
			} else {
				setResult(RESULT_OK);
				this.finish();
			}
			break;
		case R.id.tv_btn2_id:
			// result code telling the caller that skip was pressed
			setResult(Constants.RES_SKIP_PRESSED);
			this.finish();
			break;
		default:
			break;
		}
	}

}
