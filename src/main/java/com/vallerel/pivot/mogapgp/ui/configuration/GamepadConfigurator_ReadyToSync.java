/*
 * Shows a four-button screen for choosing how to connect a gamepad, then hands the choice back to
 * the caller as an activity result and closes. While building the screen it asks MogaFunctions
 * which controller mode is paired: MOGA1 auto-clicks the first button, the plain MOGA2 modes hide
 * that button and auto-click the second, and any other mode opens the select-MOGA screen. That
 * screen's answer returns through onActivityResult, which stores it in mogaMode and repeats the
 * same auto-click choice or backs out. onButtonClick maps each button id to a result code and
 * finishes.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadConfigurator_ReadyToSync extends GamepadConfigurator
{
	// moga mode chosen on the select moga screen (0 = none)
	private int mogaMode = 0;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Logger.write( Logger.LogLevel.INFO, "GamepadConfigurator_ReadyToSync" );
		doInitialization();
	}

	@Override
	protected void doInitialization()
	{
		setContentView( R.layout.ready_to_sync );
		
		initComponents();
	}

	@Override
	protected void initComponents()
	{
		super.initComponents();
		
		// 1st paragraph
		TextView tvHeader = (TextView) findViewById( R.id.tv_header_id );
		TextFonts.NormalText( tvHeader );
		
		// buttons
		TextView tvBtn = (TextView) findViewById( R.id.tv_btn1_id );
		tvBtn.setOnTouchListener( _touchListener );
		TextFonts.NormalText( tvBtn );
		
		tvBtn = (TextView) findViewById( R.id.tv_btn2_id );
		tvBtn.setText( Html.fromHtml( getString( R.string.moga_pro_a ) ) );
		tvBtn.setOnTouchListener( _touchListener );
		TextFonts.NormalText( tvBtn );
		
		tvBtn = (TextView) findViewById( R.id.tv_btn3_id );
		tvBtn.setText( Html.fromHtml( getString( R.string.moga_pro_b ) ) );
		tvBtn.setOnTouchListener( _touchListener );
		// The third button starts with focus, so it is the default choice when nothing is
		// auto-clicked.
		tvBtn.requestFocus();
		TextFonts.NormalText( tvBtn );
		
		tvBtn = (TextView) findViewById( R.id.tv_btn4_id );
		tvBtn.setOnTouchListener( _touchListener );
		TextFonts.NormalText( tvBtn );
		
		// show the page depending on the paired moga mode
		Enumerators.PairedMogaMode mode = MogaFunctions.getPairedMogaMode( null );
		if ( mode == Enumerators.PairedMogaMode.MOGA1 )
		{
			findViewById( R.id.tv_btn1_id ).performClick();
		}
		else if ( mode != Enumerators.PairedMogaMode.MOGA2 && mode != Enumerators.PairedMogaMode.MOGA2_HID
				&& mode != Enumerators.PairedMogaMode.MOGA2_SPP )
		{
			// Skips opening the select screen once a mode has already been chosen there.
			if ( mogaMode == 0 )
				ActivityLaunchManager.launchSelectMogaScreen( this, true );
		}
		else
		{
			findViewById( R.id.tv_btn1_id ).setVisibility( View.GONE );
			findViewById( R.id.tv_btn2_id ).performClick();
		}
	}
	
	/**
	 * callback when the dialog buttons are clicked
	 * 
	 * @param btn
	 *            the button id
	 */
	@Override
	public void onButtonClick( View btn )
	{
		switch ( btn.getId() )
		{
			case R.id.tv_btn1_id:
			{
				setResult( Constants.RES_CONNECT_PGP );
				finish();
				break;
			}
			case R.id.tv_btn2_id:
			{
				Enumerators.PairedMogaMode mode = MogaFunctions.getPairedMogaMode( null );
				// If the paired mode already includes MOGA2 over HID, button two reports a
				// configuration error instead of asking to connect in the A setup.
				if ( ( mode == Enumerators.PairedMogaMode.MOGA1_MOGA2_HID )
						|| ( mode == Enumerators.PairedMogaMode.MOGA2_HID ) )
					setResult( Constants.RES_A_CONFIG_ERROR );
				else
					setResult( Constants.RES_CONNECT_MOGA2_A );
				finish();
				break;
			}
			case R.id.tv_btn3_id:
			{
				Enumerators.PairedMogaMode mode = MogaFunctions.getPairedMogaMode( null );
				// Same check for button three: an existing MOGA2 pairing over SPP yields the B
				// configuration error.
				if ( ( mode == Enumerators.PairedMogaMode.MOGA1_MOGA2_SPP )
						|| ( mode == Enumerators.PairedMogaMode.MOGA2_SPP ) )
					setResult( Constants.RES_B_CONFIG_ERROR );
				else
					setResult( Constants.RES_CONNECT_MOGA2_B );
				finish();
				break;
			}
			case R.id.tv_btn4_id:
			{
				setResult( Constants.RES_SKIP_PRESSED );
				finish();
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	protected void onMOGAConnectedEvent()
	{
		shopGames( false );
		super.onMOGAConnectedEvent();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		switch( requestCode )
		{
			// result of the select moga screen
			case Constants.REQ_SHOW_SELECT_MOGA:
			{
				System.out.println( "REQ_SHOW_SELECT_MOGA" );
				// A result of 500 takes the same path as a MOGA1 pairing, and 501 takes the MOGA2
				// path in initComponents.
				if ( resultCode == 500 )
				{
					findViewById( R.id.tv_btn1_id ).performClick();
					mogaMode = 1;
				}
				else if ( resultCode == 501 )
				{
					mogaMode = 2;
					findViewById( R.id.tv_btn1_id ).setVisibility( View.GONE );
					findViewById( R.id.tv_btn2_id ).performClick();
				}
				else
				{
					// Any other result, including a cancel, clears the chosen mode and leaves this
					// screen as if back were pressed.
					mogaMode = 0;
					onBackPressed();
				}
				break;
			}
			default:
				break;
		}

		// The base class still receives every result, including the select-screen one handled
		// above.
		super.onActivityResult( requestCode, resultCode, data );
	}
}
