/*
 * Shown while a GamePak downloads. It starts the controller service on create, and its one button
 * parses the GAMEPAK file and then opens the shop.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadConfigurator_GamePak extends GamepadConfigurator
{
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_GamePak");

		// Started before the layout is built, so the service runs even if setting up the views
		// fails.
		setupControllerService();

    	doInitialization();
	}
    
    @Override
	protected void doInitialization()
	{
    	setContentView(R.layout.gamepak_downloading);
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
		// The result of findViewById is used unchecked, so the layout must contain tv_btn1_id.
		tv_btn1_id.setOnTouchListener(_touchListener);
		tv_btn1_id.requestFocus();
		TextFonts.NormalText(tv_btn1_id);
	}
    
    @Override
	public void onButtonClick(View v)
    {
    	switch(v.getId())
    	{
    		case R.id.tv_btn1_id:
    			/** Parse the GAMEPAK file */
    			try
    			{
    				GamepadApplication.parseGamePAKFile(this);
    			}
    			catch (Exception e)
    			{
					// A parse failure is logged and swallowed, so shopGames runs whether or not
					// parsing succeeded.
					e.printStackTrace();
					Logger.writeException("GAMEPAK Downloading", e);
				}
    			
    			shopGames(true);
    			break;
    	}
    }
}
