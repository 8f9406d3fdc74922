/*
 * Prompts the user to enable the input method. Button 1 opens the input method settings. Button 2,
 * back, and the return from those settings all just finish this screen, whatever the result, so
 * the caller resumes; other request codes go to the base class.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.LaunchHelper;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadConfigurator_EnableIM extends GamepadConfigurator
{
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_EnableIM");
    	doInitialization();

	}

    @Override
	protected void doInitialization()
	{
    	setContentView(R.layout.enable_input_method);
        initComponents();
	}

	@Override
	protected void initComponents()
	{
		super.initComponents();

		TextView tv_header_id = (TextView)findViewById(R.id.tv_header_id);
		TextFonts.BoldText(tv_header_id);

		TextView tv_middletext_id = (TextView)findViewById(R.id.tv_middletext_id);
		TextFonts.NormalText(tv_middletext_id);

		TextView tv_btn1_id = (TextView)findViewById(R.id.tv_btn1_id);
		TextFonts.NormalText(tv_btn1_id);

		TextView tv_btn2_id = (TextView)findViewById(R.id.tv_btn2_id);
		TextFonts.NormalText(tv_btn2_id);
	}

    @Override
	public void onButtonClick(View v)
    {
    	switch(v.getId())
    	{
    		case R.id.tv_btn1_id:
  				/** Launching Settings Screen for checking Input method settings */
    			LaunchHelper.showIMESettings(this);
    			break;
    		case R.id.tv_btn2_id:
    			// Closes without any further setup step.
    			finish();
    			break;
    	}
    }

    @Override
    public void onBackPressed()
    {
    	// Replaces the base class back handling with a plain finish.
    	finish();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    switch(requestCode)
        {
	    	case Constants.REQ_SHOW_IME_SETTINGS :
	    		// The result code is ignored; returning from settings always closes this screen.
	    		finish();
	    		break;
	    	default:
	    		// Unlike the other setup screens, the base class sees only the request codes not
	    		// handled here.
	    		super.onActivityResult(requestCode, resultCode, data);
	    		break;
        }
	}
}
