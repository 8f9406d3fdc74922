/*
 * Runs the connect step of gamepad setup. onCreate reads the mode, pairing and device extras from
 * the launching intent. In pairing mode it hands off to the pair-and-connect screen at once.
 * Otherwise it starts the controller service and posts a ConnectionStatusRunnable on the skip
 * button that fires after WAIT_TIMEOUT. That runnable, or an earlier MOGA connected event, calls
 * onConnectionSuccess or onConnectionError depending on _isConnected, and both are gated by
 * _shouldRun. Screens launched from here report back through onActivityResult, and the skip button
 * and onDestroy cancel the pending check.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.ApplicationPrefs;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.core.SplashAnimation;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.LaunchHelper;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

/**
 * Screen shown while connecting to a MOGA gamepad.
 */
public class GamepadConfigurator_Connecting extends GamepadConfigurator
{
	/**
	 * Delay in milliseconds, as postDelayed expects, before the connection result is judged: 32000
	 * ms is 32 seconds.
	 */
	public static final int WAIT_TIMEOUT	= 32000;

    /** Is settings page shown? */
    private static boolean gIsSettingsShown = false;


	/**
	 * Set by the connect and disconnect events and by the ROCK_N_ROLL launch state;
	 * ConnectionStatusRunnable reads it to choose success or error.
	 */
	private boolean		_isConnected = false;
	/**
	 * When true, onCreate forwards to pair-and-connect, and the success and error handlers only
	 * log.
	 */
	private boolean		_isInPairing = false;
	private Enumerators.PairingMogaMode		_pairingMogaMode = Enumerators.PairingMogaMode.NONE;
	/**
	 * Gate checked by ConnectionStatusRunnable. Skip and onDestroy clear it, as do the success and
	 * error handlers once they have navigated; startConnectionThread sets it again.
	 */
	private boolean		_shouldRun = true;
	/**
	 * Kept so the same instance that was posted can be removed from the skip button's queue.
	 */
	private ConnectionStatusRunnable	_connectionStatusRunnable = null;

	/** Skip button */
    private TextView	_btnSkip = null;

    /** just paired flag **/
    private boolean     _justPaired = false;

    /** Splash image */
    private ImageView 		_splashImage1 	= null;
    /**
     * Posted on the splash image and stopped in onDestroy.
     */
    private SplashAnimation	_splashAnimation = null;

    private Enumerators.MogaMode _mogaMode = Enumerators.MogaMode.NONE;

    /** BT device required for the pairing for moga devices 1, 2 [A] and [B] */
    private BluetoothDevice _btDevice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_Connecting");
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
        if(intent != null)
        {
        	if(intent.getExtras() != null)
        	{
        		Bundle bundle = intent.getExtras();
        		// A missing extra gives null here, which the checks below replace with NONE.
        		_mogaMode = (Enumerators.MogaMode) bundle.get("moga_mode");
            	_pairingMogaMode  = (Enumerators.PairingMogaMode)bundle.get("pairing_moga_mode");
                _justPaired = bundle.getBoolean("just_paired", false);
                _isInPairing = bundle.getBoolean("is_in_pairing", false);
                _btDevice = (BluetoothDevice)bundle.get("bt_device");
        	}
        }

        // Defaulting to NONE keeps the later == comparisons and the extras passed to other screens
        // free of null modes.
        if(_mogaMode == null)
        {
        	_mogaMode = Enumerators.MogaMode.NONE;
        }

        if(_pairingMogaMode == null)
        {
        	_pairingMogaMode = Enumerators.PairingMogaMode.NONE;
        }

        Logger.write(Logger.LogLevel.DEBUG, "Connecting Screen : in Pairing mode :: "+_isInPairing);

        doInitialization();


        /** In pairing mode go on to the pair & connect screen,
         *  otherwise connect to the device. */

        if(_isInPairing)
        {
        	searchMOGADevice();
        }
        else
        {
        	// launchIMSettings always returns true, so connectToDevice always runs on this path.
        	boolean isIMEnabled = launchIMSettings();
        	if(isIMEnabled)
        	{
        		connectToDevice();
        	}
        }
	}

	@Override
	protected void doInitialization()
	{
		// The layout must be set before initComponents, because findViewById only finds views in
		// the current content view.
		setContentView(R.layout.connecting_gamepad);
        initComponents();
	}

	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	protected void initComponents()
	{
		super.initComponents();

		// Each view is null-checked, so a layout without one of these ids just skips its styling.
		TextView tv_header_id = (TextView)findViewById(R.id.tv_header_id);
		if(tv_header_id != null)
		{
			TextFonts.NormalText(tv_header_id);
		}

		TextView tv_middletext_id = (TextView)findViewById(R.id.tv_middletext_id);
		if(tv_middletext_id != null)
		{
			TextFonts.NormalText(tv_middletext_id);
		}

		TextView tv_middletext1_id = (TextView)findViewById(R.id.tv_middletext1_id);
		if(tv_middletext1_id != null)
		{
			TextFonts.NormalText(tv_middletext1_id);
		}

		_btnSkip = (TextView)findViewById(R.id.tv_btn1_id);
		if(_btnSkip != null)
		{
			TextFonts.NormalText(_btnSkip);
			// Keeps the skip button from taking focus in both key and touch mode.
			_btnSkip.setFocusable(false);
            _btnSkip.setFocusableInTouchMode(false);
		}

        _splashImage1 = (ImageView)findViewById(R.id.splash_image1_id);
        if(_splashImage1 != null)
        {
            _splashAnimation = new SplashAnimation(_splashImage1);
            // Posting defers the start of the animation to the image's message queue instead of
            // running it inside initComponents.
            _splashImage1.post(_splashAnimation);
        }
	}

	private void searchMOGADevice()
	{
		// Sets the shared first-time flag before handing off; finish removes this screen so back
		// does not return to it.
		Common.gPairingFirstTime = true;
		ActivityLaunchManager.launchPairNConnectScreen(this,_mogaMode, _isInPairing, _pairingMogaMode, _btDevice);
		finish();
	}
    private boolean launchIMSettings()
    {
        /** The input method check is not done; always go on with connecting */
        return true;
    }

	/**
	 * Connects right away in the ROCK_N_ROLL launch state or just after pairing. Otherwise it
	 * opens the ready-to-sync screen and this screen stays open.
	 */
	private void connectToDevice()
	{
		/** In ROCK'N'ROLL mode, or when just paired, connect to the device,
    	 *  else show the READY TO SYNC screen */
        if(getLaunchState() != Enumerators.LaunchState.ROCK_N_ROLL)
        {
            if(_justPaired)
            {
                startConnectingToDevice(_mogaMode);
            }
            else
            {
                ActivityLaunchManager.launchReadyToSyncScreen(this);
            }
        }
        else
        {
            startConnectingToDevice(_mogaMode);
        }
	}

	private void startConnectingToDevice(Enumerators.MogaMode mode)
	{
		// In ROCK_N_ROLL the device counts as already connected and success runs at once.
		// Otherwise the path depends on the mode: MOGA1 and MOGA2_A broadcast an update and wait,
		// MOGA2_B first drops the current connection, and any other mode, NONE included, simply
		// waits.
		_mogaMode = mode;
		setupControllerService();
		_isConnected = (getLaunchState() == Enumerators.LaunchState.ROCK_N_ROLL);
		if(!_isConnected)
		{
			if((_mogaMode == Enumerators.MogaMode.MOGA1) || (_mogaMode == Enumerators.MogaMode.MOGA2_A))
			{
				/** Broadcast the MOGA update, then start the thread waiting for the connection */
				Intent updateMoga = new Intent("com.vallerel.pivot.mogapgp/update_moga");
				sendBroadcast(updateMoga);

				startConnectionThread();
			}
			else if(_mogaMode == Enumerators.MogaMode.MOGA2_B)
			{
				/** Check whether unit B is valid i.e. its HID connected flag is set */

				/** Broadcast to drop the current MOGA connection */
				Intent disconnectMoga = new Intent("com.vallerel.pivot.mogapgp/disconnect_moga");
				sendBroadcast(disconnectMoga);

				String mogaDevAddress = null;
				if(_btDevice != null)
				{
					// The stored HID value is looked up by the device's address. With no device
					// the value stays null, which leads to the HID connect screen.
					mogaDevAddress = ApplicationPrefs.getHIDConnected(this, _btDevice.getAddress());
				}
				if((mogaDevAddress != null) && (mogaDevAddress.length() != 0))
				{
					/** connect to unit B as usual i.e. by starting a thread */
					startConnectionThread();
				}
				else
				{
					/** launch HID Connect screen */
					ActivityLaunchManager.launchConnectHIDScreen(this);
				}
			}
			else
			{
				startConnectionThread();
			}
		}
		else
		{
			/** Device is already connected */
			onConnectionSuccess();
		}
	}

	private void onConnectionSuccess()
	{
        // Kills the settings app before the pairing-mode check, so this happens on every success.
        Common.killSettingsApp(this);
        if(_isInPairing)
        {
        	Logger.write(Logger.LogLevel.INFO, "In Pairing Mode...");
        }
        else
        {
        	// If startNewPairing returns true, it has already launched the next screen and
        	// finished this one, so nothing more is done here.
        	if(startNewPairing())
            {
            	Logger.write(Logger.LogLevel.INFO, "Connection SUCCESS, still pairing required.");
            }
            else
            {
        			_isConnected = true;
	                // Navigation happens only while _shouldRun holds. Clearing it afterwards means
	                // a second success or error call launches nothing.
	                if(_shouldRun)
	                {
	                    if(GamepadApplication.getLauncherMode() == Enumerators.SetupLauncherMode.INITIAL_LAUNCHING)
	                    {
	                        ActivityLaunchManager.launchConnectionSuccessScreen(this);
	                    }
	                    else
	                    {
	                        /** Not the initial setup, hence show only the congratulations alert. */
	                    	AlertDialogManager.showCongratulationsAlert(this);
	                    }
	                }
	                _shouldRun = false;
	                finish();
            }
        }
	}

	private void onConnectionError()
	{
		if(_isInPairing)
        {
        	Logger.write(Logger.LogLevel.INFO, "In Pairing Mode");
        }
        else
        {
        	if(startNewPairing())
            {
            	Logger.write(Logger.LogLevel.INFO, "Connection ERROR, still pairing required.");
            }
            else
            {
        			_isConnected = false;
	                if(_shouldRun)
	                {
	                	// Maps the mode to the not-found UI: MOGA1 gives SWITCH_ON_NOT_FOUND,
	                	// MOGA2_B gives SWITCH_B_NOT_FOUND and MOGA2_A gives SWITCH_A_NOT_FOUND.
	                	// Any other mode keeps the SWITCH_ON_NOT_FOUND default.
	                	Enumerators.PairingUiMode mode = Enumerators.PairingUiMode.SWITCH_ON_NOT_FOUND;
	                	if(_mogaMode == Enumerators.MogaMode.MOGA1)
	                	{
	                		mode = Enumerators.PairingUiMode.SWITCH_ON_NOT_FOUND;
	                	}
	                	else if(_mogaMode == Enumerators.MogaMode.MOGA2_B)
	                	{
	                		mode = Enumerators.PairingUiMode.SWITCH_B_NOT_FOUND;
	                	}
	                	else if(_mogaMode == Enumerators.MogaMode.MOGA2_A)
	                	{
	                		mode = Enumerators.PairingUiMode.SWITCH_A_NOT_FOUND;
	                	}
	                    ActivityLaunchManager.launchPrepareForPairingScreen(GamepadConfigurator_Connecting.this, mode, false, _pairingMogaMode, _btDevice, -1);
	                }
	                _shouldRun = false;
	                finish();
            }
        }
	}

	/**
	 * @return true if the pairing of unit [A] was started
	 */
	private boolean startNewPairing()
	{
		// Returns true only for MOGA2 pairing with unit B in use when no other unit is found. For
		// example, a null _btDevice with MOGA2 and MOGA2_B launches the pairing success screen
		// with SWITCH_OFF and returns true.
		boolean ret = false;

		if(_pairingMogaMode == Enumerators.PairingMogaMode.MOGA2)
        {
        	Logger.write("Moga 2 pairing");
        	if(_mogaMode == Enumerators.MogaMode.MOGA2_B)
        	{
        		/** Unit [B] is paired, now unit [A] needs to be paired,
                 *  unless the other unit is already present. */
                if((_btDevice != null) && (MogaFunctions.checkForOtherUnitDevice(_btDevice)))
                {
                    Logger.write(Logger.LogLevel.WARN, "Other UNIT device is already present so no need to start a new pairing");
                }
            	else
            	{
	                Logger.write("Moga 2 [B] paired & connected, so now pair [A]");
						ActivityLaunchManager.launchPairingSuccessScreen(this, _btDevice, Enumerators.PairingUiMode.SWITCH_OFF);
                	finish();
					ret = true;
            	}
        	}

        }
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.write("Connecting :: onActivityResult : "+requestCode + " : Result : "+resultCode);
        // Each request code comes back from a screen launched with it. Unrecognised result codes
        // fall through to onBackPressed.
        switch(requestCode)
        {
        	case Constants.REQ_SHOW_IM_SCREEN :
        		// Coming back from the input method screen retries the connect decision.
        		connectToDevice();
        		break;
        	case Constants.REQ_SHOW_ALERT_PRO_OPTIONS :
        		/** Result of the prepare for pairing screen */
        		if(resultCode == Constants.RES_CONNECT_PGP)
        		{
        				connectPGP();
        		}
        		else if(resultCode == Constants.RES_CONNECT_MOGA2_A)
        		{
        				ActivityLaunchManager.launchPrepareForPairingScreen(GamepadConfigurator_Connecting.this, Enumerators.PairingUiMode.SWITCH_A, true, Enumerators.PairingMogaMode.MOGA2_A, _btDevice, Constants.REQ_SHOW_SWITCH_MODE_SCREEN);
        		}
        		else if(resultCode == Constants.RES_CONNECT_MOGA2_B)
        		{
        				ActivityLaunchManager.launchPrepareForPairingScreen(GamepadConfigurator_Connecting.this, Enumerators.PairingUiMode.SWITCH_B, true, Enumerators.PairingMogaMode.MOGA2_B, _btDevice, Constants.REQ_SHOW_SWITCH_MODE_SCREEN);
        		}
        		else if(resultCode == Constants.RES_A_CONFIG_ERROR)
        		{
        			ActivityLaunchManager.launchConfigurationErrorScreen(GamepadConfigurator_Connecting.this, Enumerators.PairingUiMode.SWITCH_A);
            		finish();
        		}
        		else if(resultCode == Constants.RES_B_CONFIG_ERROR)
        		{
        			ActivityLaunchManager.launchConfigurationErrorScreen(GamepadConfigurator_Connecting.this, Enumerators.PairingUiMode.SWITCH_B);
            		finish();
        		}
        		else if(resultCode == Constants.RES_SKIP_PRESSED)
        		{
        			onSkipPress();
        		}
        		else
        		{
        			onBackPressed();
        		}
        		break;
        	case Constants.REQ_SHOW_SWITCH_MODE_SCREEN:
	    	if(resultCode == Constants.RES_SWITCH_MODE)
    		{
	    		// The switch mode screen returns the chosen MogaMode in the moga_mode extra, and
	    		// pair-and-connect is launched with that mode.
	    		Bundle extras = data.getExtras();
                Enumerators.MogaMode mogaMode = (Enumerators.MogaMode)(extras.get("moga_mode"));
	    		ActivityLaunchManager.launchPairNConnectScreen(GamepadConfigurator_Connecting.this,mogaMode, _isInPairing, _pairingMogaMode, _btDevice);
        		finish();
    		}
    		else if(resultCode == Constants.RES_SKIP_PRESSED)
    		{
    			onSkipPress();
    		}
    		else
    		{
    			onBackPressed();
    		}
	    	break;
        	case Constants.REQ_SHOW_HID_SETTINGS_ALERT :
        		if(resultCode == Constants.RES_HID_CONNECTED)
        		{
        			// After HID is reported connected, Bluetooth settings open. Then either MOGA2
        			// unit A pairing starts or the timed connection check is posted.
        			LaunchHelper.launchBTSetting(this);
        			if(startNewPairing())
                    {
                    	Logger.write(Logger.LogLevel.INFO, "Connection SUCCESS, still pairing required.");
                    }
        			else
        			{
        			    startConnectionThread();
        			}
        		}
        		else if(resultCode == Constants.RES_SKIP_PRESSED)
        		{
        			onSkipPress();
        		}
        		else
        		{
        			onBackPressed();
        		}
        		break;
        }
        // The base class sees every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Connect to PGP device.
	 * Just launches prepare for pairing screen, with SWITCH_ON mode.
	 */
	private void connectPGP()
	{
				// The request code routes this screen's result to the REQ_SHOW_SWITCH_MODE_SCREEN
				// case of onActivityResult.
				ActivityLaunchManager.launchPrepareForPairingScreen(GamepadConfigurator_Connecting.this, Enumerators.PairingUiMode.SWITCH_ON, true, Enumerators.PairingMogaMode.MOGA1, _btDevice, Constants.REQ_SHOW_SWITCH_MODE_SCREEN);

	}

    private void startConnectionThread()
    {
        // Re-arms the gate so an earlier skip or error does not silence the new check. No thread
        // is started: the check is posted on the skip button's handler.
        _shouldRun = true;
        _connectionStatusRunnable = new ConnectionStatusRunnable();

        if(_btnSkip != null)
        {
		    // Without a skip button nothing is scheduled, and only a connected event can produce
		    // an outcome.
		    _btnSkip.postDelayed(_connectionStatusRunnable, WAIT_TIMEOUT);
        }
    }


	@Override
	public void onButtonClick(View v)
	{
		if((_btnSkip != null) && (_btnSkip == v))
		{
			/** Cancel the pending connection check before skipping */
			_shouldRun = false;
			// Removing the stored instance stops the timed check from also running error or
			// success after the skip.
			_btnSkip.removeCallbacks(_connectionStatusRunnable);
			_connectionStatusRunnable = null;
			onSkipPress();
		}
	}

	@Override
	protected void onMOGAConnectedEvent()
	{
		if(_isInPairing)
        {
        	Logger.write("MOGA CONNECTED EVENT received in paring mode, so just skip it.");
        }
        else
        {
		        _isConnected = true;
		        // Judges the outcome right away instead of waiting out the timeout. The delayed
		        // check stays posted, and it finds _shouldRun cleared once the success handler or
		        // onDestroy has run.
		        runOnUiThread(new ConnectionStatusRunnable());
		        super.onMOGAConnectedEvent();
        }
	}

	@Override
	protected void onMOGADisConnectedEvent()
	{
		// Clearing the flag makes a pending timed check report an error.
		_isConnected = false;
		super.onMOGADisConnectedEvent();
	}

    @Override
    protected void onDestroy()
    {
    	// Clearing the gate and removing the callback keep the posted check from acting on a
    	// destroyed screen.
    	_shouldRun = false;

        if(_splashAnimation != null)
        {
            /** Stop the splash animation */
            _splashAnimation.stopAnimation();
        }

        if(_btnSkip != null)
        {
        	_btnSkip.removeCallbacks(_connectionStatusRunnable);
            _connectionStatusRunnable = null;
        }

        super.onDestroy();
    }

    /**
     * Always runs on the UI thread, through postDelayed on a view or through runOnUiThread, and
     * reads the shared flags at that moment.
     */
    private final class ConnectionStatusRunnable implements Runnable
	{
		@Override
		public void run()
		{
			if(_shouldRun)
			{
				if(!_isConnected)
				{
					onConnectionError();
				}
				else
				{
					onConnectionSuccess();
				}
			}
		}
	}
}
