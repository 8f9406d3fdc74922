/*
 * Asks the user to turn Bluetooth on before setup continues. The first button requests Bluetooth
 * through LaunchHelper, and the second skips. When the request returns a negative code, which
 * includes the platform's RESULT_OK of -1, the next setup activity from Common starts. Any other
 * code shows a custom alert under REQ_ENABLE_BT, and a right click on that alert leads to
 * shopGames(false). A multi-MOGA alert result goes back, skips, or opens the connecting screen
 * with no mode or device.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.LaunchHelper;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadConfigurator_EnableBluetooth extends GamepadConfigurator
{
    /** Whether the request to enable bluetooth may be shown */
    private boolean _showEnableBluetoothDialog = true;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_EnableBluetooth");
    	doInitialization();
	}

    @Override
	protected void doInitialization()
	{
    	setContentView(R.layout.enable_bluetooth);
        initComponents();
	}

	@Override
	protected void initComponents()
	{
		super.initComponents();

		TextView tv_header_id = (TextView)findViewById(R.id.tv_header_id);
		// The results are used without null checks, so the layout must contain all four ids.
		TextFonts.BoldText(tv_header_id);

		TextView tv_middletext_id = (TextView)findViewById(R.id.tv_middletext_id);
		TextFonts.NormalText(tv_middletext_id);

		TextView tv_btn1_id = (TextView)findViewById(R.id.tv_btn1_id);
		tv_btn1_id.setOnTouchListener(_touchListener);
		// Gives button 1 initial focus for key navigation.
		tv_btn1_id.requestFocus();
		TextFonts.NormalText(tv_btn1_id);

		TextView tv_btn2_id = (TextView)findViewById(R.id.tv_btn2_id);
		tv_btn2_id.setOnTouchListener(_touchListener);
		TextFonts.NormalText(tv_btn2_id);
	}
	
    @Override
	public void onButtonClick(View v)
    {
    	switch(v.getId())
    	{
    		case R.id.tv_btn1_id:
  				/** Ask to turn Bluetooth on */
                if(_showEnableBluetoothDialog)
                {
                    try
                    {
                        LaunchHelper.enableBluetooth(this);
                        _showEnableBluetoothDialog = false;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
    			break;
    		case R.id.tv_btn2_id:
    			onSkipPress();
    			break;
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    switch(requestCode)
        {
	    	case Constants.REQ_ENABLE_BT :
	    		if(resultCode == Constants.RES_ALERT_RIGHT_CLICKED)
        		{
        			shopGames(false);
        		}
	    		break;
	    	case Constants.REQ_SHOW_TURNON_BT :
	    		_showEnableBluetoothDialog = true;
        		if(resultCode < 0)
        		{
        			/* Bluetooth is Enabled,
                       proceed to the next setup screen */
        			Logger.write(Logger.LogLevel.WARN, " ***  BLUETOOTH IS ENABLED NOW *** ");

        			// A null intent leaves this screen showing.
        			Intent intent = Common.getIntent_SetupProcess_BTEnabled(this);
        	    	if(intent != null)
        	    	{
        	    		startActivity(intent);
        	            finish();
        	    	}
        		}
        		else
        		{
        			/** If user doesn't enable bluetooth, or something goes wrong, we show
                     * a custom dialog */
        			AlertDialogManager.showEnableBluetoothAlert(this, Constants.REQ_ENABLE_BT);
        		}
        		break;
	    	case Constants.REQ_SHOW_MULTI_MOGA_ALERT :
	    		if(resultCode == RESULT_CANCELED)
	    		{
	    			onBackPressed();
	    		}
	    		else if(resultCode == Constants.RES_SKIP_PRESSED)
	    		{
	    			onSkipPress();
	    		}
	    		else
	    		{
	    			Logger.write(Logger.LogLevel.WARN, " ***  GAMEPAD IS NOT CONNECTED *** ");
	    			// Opens the connecting screen with no mode, no pairing mode, no device and
	    			// both flags false.
	    			ActivityLaunchManager.launchConnectingScreen(this, Enumerators.MogaMode.NONE, Enumerators.PairingMogaMode.NONE, false, null, false);
	    			finish();
	    		}
                break;
    		default :
    			break;
        }
	    // The base class receives every result after this screen's own handling.
	    super.onActivityResult(requestCode, resultCode, data);
	}
}
