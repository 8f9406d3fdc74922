/*
 * Runs the Bluetooth search-and-pair screen for a MOGA controller as a step-by-step state machine
 * over six stacked layouts, with one shown at a time. onCreate reads the requested mode from the
 * launch extras and starts discovery five seconds later. Found devices collect in an address-keyed
 * map until the system's discovery-finished broadcast or a 30-second timer calls
 * onDiscoveryFinished, which may retry once and then filters devices by mode. A single match is
 * either treated as already paired or moves the layout on and starts DevicePairTask, which bonds
 * on a background thread while waiting on waitObject for onBondStateChanged to wake it. Results
 * lead to launching the connecting, multi-controller or retry screen and finishing this activity,
 * and _shouldRun and the static timer flag keep late events from acting twice.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.core.SplashAnimation;
import com.vallerel.pivot.mogapgp.receiver.BondStateListener;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators.MogaMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairingMogaMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairingUiMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.SetupLauncherMode;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Pair'n'connect screen.
 * 1. Initial Syncing
 * 2. Generating Key
 * 3. Pairing
 * 4. Connecting
 */
public class GamepadConfigurator_PairNConnect extends GamepadConfigurator
{
	/**
	 * The numeric order of these steps matters, because initComponents subtracts one and then
	 * replays updateLayout. For example, backing up from CONNECTING (6) lands on PAIRING (5),
	 * whose case selects CONNECTING again.
	 */
	private static final int NONE = 0;
	private static final int SEARCHING = 1;
	private static final int FOUND = 2;
	private static final int SYNCING = 3;
	private static final int GENERATING_KEY = 4;
	private static final int PAIRING = 5;
	private static final int CONNECTING = 6;

	// Discovery Process
	private static final int MAX_DISCOVERY_ATTEMPTS = 2; // Max two time	
	/**
	 * If the system's discovery-finished broadcast has not arrived within this many milliseconds,
	 * the timer calls onDiscoveryFinished itself.
	 */
	private static final long DISCOVERY_TIMEOUT = 30000; // 30 Seconds
	/**
	 * Static, so the timer and its flag are shared by every instance of this screen;
	 * startDiscoveryTimeoutTimer replaces any timer still scheduled.
	 */
	private static Timer _timer = null;
	/**
	 * True once the current discovery round has been handled or stopped. onDiscoveryFinished
	 * returns at once while it is set, so the broadcast and the timer cannot both process one
	 * round.
	 */
	private static boolean _timerStopped = false;
	
	//
	private final BluetoothAdapter _btAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Cleared on skip, retry, destroy and after the connected flow; showGamepadConnectedScreen
	 * launches the next screen only while it is still true.
	 */
	private boolean _shouldRun = true;

	// Broadcast Receivers
	private BondStateListener _bondStateListener = null;
	/**
	 * Created and registered once by RegisterForBluetoothMessages, kept across retry rounds, and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver _bluetoothActionFoundReceiver = null;
	private BroadcastReceiver _bluetoothDescoveryFinishedReceiver = null;
	
	//
	private boolean _gamepadFound = false;
	/**
	 * initComponents hides all six layouts, and updateLayout then makes the one for the current
	 * step visible.
	 */
	private LinearLayout _layoutSearching = null;
	private LinearLayout _layoutFound = null;
	private LinearLayout _layoutSyncing = null;
	private LinearLayout _layoutGeneratingKey = null;
	private LinearLayout _layoutPairing = null;
	private LinearLayout _layoutConnecting = null;
	/**
	 * Holds the step whose layout is on screen; updateLayout reads it to choose the next step and
	 * overwrites it.
	 */
	private int _layoutState = NONE;
	
	/**
	 * Targets for the one shared SplashAnimation: image1 while searching, image2 while generating
	 * the key, image3 while connecting.
	 */
	private ImageView _splashImage1 = null;
	private ImageView _splashImage2 = null;
	private ImageView _splashImage3 = null;
	
	// Passed Data
	private MogaMode _mogaMode = MogaMode.NONE;
	private PairingMogaMode _pairingMogaMode = PairingMogaMode.NONE;
	/**
	 * When passed, MOGA2 matches also need checkSppHIDMac to accept this device together with the
	 * discovered one.
	 */
	private BluetoothDevice _btPairedDevice = null;
	/**
	 * Keyed by Bluetooth address, so repeated ACTION_FOUND reports of one device keep a single
	 * entry; a new map is made each round.
	 */
	private LinkedHashMap<String, BluetoothDevice> _mapDiscoveredDevices = null;
	/**
	 * Counts discovery rounds starting at 1; with MAX_DISCOVERY_ATTEMPTS at 2, at most one extra
	 * round is started.
	 */
	private int _discoveryAttempt = 1;
	/**
	 * Defaults to true when the extra is missing; onMOGAConnectedEvent acts only when it is false.
	 */
	private boolean _isPairingMode = true;
		
	//----------------------------------------------
	//  Local Members
	//----------------------------------------------
	private BluetoothDevice mCurrentBTDevice = null;
	/**
	 * One animation object is reused and pointed at whichever image the current step shows.
	 */
	private SplashAnimation _splashAnimation = null;
	/**
	 * Set by the first handled connection event, so the success flow runs once.
	 */
	private boolean shown = false;
	
	
	/* *********************************************************************************************
	 * Creation
	 * *********************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_PairNConnect");
		// Sends the app's disconnect_moga broadcast on every creation, before the extras are read.
		Intent intent = new Intent("com.vallerel.pivot.mogapgp/disconnect_moga");
		sendBroadcast(intent);

		// Get data passed on newIntent.
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			// Any key may be absent, and bundle.get returns null for it, hence the defaults just
			// below.
			Bundle bundle = getIntent().getExtras();
			_mogaMode = (MogaMode) bundle.get("moga_mode");
			_pairingMogaMode = (PairingMogaMode) bundle.get("pairing_moga_mode");
			_btPairedDevice = (BluetoothDevice) bundle.get("bt_device");
			_isPairingMode = bundle.getBoolean("is_in_pairing", true);			
		}
		// Just check for safing
		if (_mogaMode == null)
			_mogaMode = MogaMode.NONE;
		if (_pairingMogaMode == null)
			_pairingMogaMode = PairingMogaMode.NONE;

		// Initialize the UI
		doInitialization();
		// Start Discovery process of BT devices
		if (_layoutSearching != null)
		{
			// Discovery starts 5000 ms after creation while the searching layout is visible.
			// Posting it on that view lets onDestroy cancel it by clearing the view's handler.
			_layoutSearching.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					startGamePadDiscovery();
				}
			}, 5000);
		}
		else
			startGamePadDiscovery();
	}

	
	/* *********************************************************************************************
	 * Standard Overrides
	 * *********************************************************************************************/
	@Override
	protected void doInitialization() 
	{
		// Set Contents From Layout
		setContentView(R.layout.searching_gamepad);
		// Initialize the UI
		initComponents();
	}

	@SuppressLint({ "NewApi", "NewApi" }) 
	@Override
	protected void initComponents() 
	{
		super.initComponents();
		
		// Searching Layout
		_layoutSearching = (LinearLayout) findViewById(R.id.searching_layout_id);
		// Every step layout starts hidden; the updateLayout call at the end shows the one for the
		// current state.
		_layoutSearching.setVisibility(View.GONE);
		// Found Layout
		_layoutFound = (LinearLayout) findViewById(R.id.found_layout_id);
		_layoutFound.setVisibility(View.GONE);
		// Syncing Layout
		_layoutSyncing = (LinearLayout) findViewById(R.id.syncing_layout_id);
		_layoutSyncing.setVisibility(View.GONE);
		// Generating Key Layout
		_layoutGeneratingKey = (LinearLayout) findViewById(R.id.generating_key_layout_id);
		_layoutGeneratingKey.setVisibility(View.GONE);
		// Pairing Layout
		_layoutPairing = (LinearLayout) findViewById(R.id.pairing_layout_id);
		_layoutPairing.setVisibility(View.GONE);
		// Connecting Layout
		_layoutConnecting = (LinearLayout) findViewById(R.id.connecting_layout_id);
		_layoutConnecting.setVisibility(View.GONE);

		// The searching animation starts at once on the first splash image.
		_splashImage1 = (ImageView) findViewById(R.id.splash_image1_id);
		// Animation on First
		postAnimation(_splashImage1);
		// Text Fonts
		TextView tv = (TextView) findViewById(R.id.tv_header_id);
		TextFonts.NormalText(tv);
		TextView tv2 = (TextView) findViewById(R.id.tv_header2_id);
		TextFonts.NormalText(tv2);
		// Initiate Syncing
		TextView tvInitSync = (TextView) findViewById(R.id.tv_init_sync_id);
		TextFonts.NormalText(tvInitSync);
		// Skip
		TextView tvSkip = (TextView) findViewById(R.id.tv_skip_id);
		TextFonts.NormalText(tvSkip);
		TextView tvHeader3 = (TextView) findViewById(R.id.tv_header3_id);
		TextFonts.NormalText(tvHeader3);
		TextView tvMid1 = (TextView) findViewById(R.id.tv_middletext1_id);
		TextFonts.NormalText(tvMid1);
		// Generate Key
		TextView tvGenerateKey = (TextView) findViewById(R.id.tv_generate_key_id);
		// The generate-key label takes focus, and it and the second skip label share
		// _touchListener.
		tvGenerateKey.requestFocus();
		tvGenerateKey.setOnTouchListener(_touchListener);
		TextFonts.NormalText(tvGenerateKey);
		// Skip 2
		TextView tvSkip2 = (TextView) findViewById(R.id.tv_skip2_id);
		tvSkip2.setOnTouchListener(_touchListener);
		TextFonts.NormalText(tvSkip2);
		TextView tvHeader4 = (TextView) findViewById(R.id.tv_header4_id);
		TextFonts.NormalText(tvHeader4);
		_splashImage2 = (ImageView) findViewById(R.id.splash_image2_id);
		_splashImage3 = (ImageView) findViewById(R.id.splash_image3_id);
		TextView tvMid2 = (TextView) findViewById(R.id.tv_middletext2_id);
		TextFonts.NormalText(tvMid2);
		TextView tvHeader5 = (TextView) findViewById(R.id.tv_header5_id);
		TextFonts.NormalText(tvHeader5);
		TextView tvMid3 = (TextView) findViewById(R.id.tv_middletext3_id);
		TextFonts.NormalText(tvMid3);
		TextView tvMid4 = (TextView) findViewById(R.id.tv_middletext4_id);
		TextFonts.NormalText(tvMid4);
		TextView tvMid5 = (TextView) findViewById(R.id.tv_middletext5_id);
		TextFonts.NormalText(tvMid5);
		// Searching for your controller
		TextView tvSearching2 = (TextView) findViewById(R.id.tv_searching2_id);
		TextFonts.NormalText(tvSearching2);		
		// Syncing with your controller
		TextView tvSyncing2 = (TextView) findViewById(R.id.tv_syncing2_id);
		TextFonts.NormalText(tvSyncing2);		
		
		// If we are going backwards from any Other states.
		if (_layoutState > NONE)
			_layoutState--;
		
		// Show Current Layout
		updateLayout();
	}
	
	
	/* *********************************************************************************************
	 * Layout Helpers
	 * *********************************************************************************************/
	private void postAnimation(ImageView imageView)
	{
		// Creates the animation on first use and otherwise retargets it, then posts it to run on
		// the image view's UI thread.
		if (_splashAnimation == null)
		{
			_splashAnimation = new SplashAnimation(imageView);
		}
		else
		{
			_splashAnimation.setImageView(imageView);
		}
		imageView.post(_splashAnimation);
	}
	
	/**
	 * Updates Layout based on whether it's for sync'ing or for Pairing
	 */
	private void updateLayout()
	{
		// Each call moves one step from the current state. The exception is FOUND for non-Pro
		// devices, which recurses once so that SYNCING passes straight on to GENERATING_KEY.
		switch (_layoutState)
		{
		case NONE:
			// First call: only the searching layout becomes visible.
			_layoutState = SEARCHING;
			_layoutSearching.setVisibility(View.VISIBLE);
			break;

		case SEARCHING:
			Logger.write("SEARCHING");
			_layoutState = FOUND;
			_layoutSearching.setVisibility(View.GONE);
			_layoutFound.setVisibility(View.VISIBLE);
			// performClick runs the init-sync label's click handling, the same path a tap on it
			// would take.
			findViewById(R.id.tv_init_sync_id).performClick();
			break;

		case FOUND:
			Logger.write("FOUND");
			Logger.write("mCurrentDevice :: " + mCurrentBTDevice);
			// If it's pro2SSP or Pro1-HID device
			if (mCurrentBTDevice != null && (MogaFunctions.isProSPPDevice(mCurrentBTDevice.getName()) || 
				MogaFunctions.isProHIDDevice(mCurrentBTDevice.getName())))
			{
				// Pro SPP or Pro HID devices skip syncing and key generation: the screen jumps to
				// connecting and pairing starts at once.
				_layoutState = CONNECTING;
				_layoutFound.setVisibility(View.GONE);
				_layoutConnecting.setVisibility(View.VISIBLE);
				postAnimation(_splashImage3);
				// Pair the device now
				pairDevice();
			}
			else // syncing..
			{
				// Skipping Selection Now
				_layoutState = SYNCING;
				_layoutFound.setVisibility(View.GONE);
				_layoutSyncing.setVisibility(View.VISIBLE);					
				// The recursive call hides the syncing layout again in the same pass and starts
				// pairing from the SYNCING case.
				updateLayout();
			}
			break;

		case SYNCING:
			Logger.write("SYNCING");
			_layoutState = GENERATING_KEY;
			_layoutSyncing.setVisibility(View.GONE);
			_layoutGeneratingKey.setVisibility(View.VISIBLE);
			postAnimation(_splashImage2);		
			// Pairing for non-Pro devices starts here; bond-state and pairing-request events later
			// call updateLayout to reach CONNECTING.
			pairDevice();
			break;

		case GENERATING_KEY:
			Logger.write("GENERATING_KEY");
			_layoutState = CONNECTING;
			postAnimation(_splashImage3);
			_layoutGeneratingKey.setVisibility(View.GONE);
			_layoutConnecting.setVisibility(View.VISIBLE);
			break;
			
		// No code here assigns PAIRING; the state is reached only when initComponents steps back
		// from CONNECTING.
		case PAIRING:
			Logger.write("PAIRING");
			_layoutState = CONNECTING;
			postAnimation(_splashImage3);
			_layoutPairing.setVisibility(View.GONE);
			_layoutConnecting.setVisibility(View.VISIBLE);
			break;
			
		// Last step: later calls from bond changes or pairing requests keep this layout and
		// restart its animation.
		case CONNECTING:
			Logger.write("CONNECTING");
			// there is nothing here, sticking at this page
			postAnimation(_splashImage3);
			_layoutConnecting.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		// Result of the multi-MOGA alert: cancel acts like Back, RES_SKIP_PRESSED skips pairing,
		// and any other result opens the connecting screen with the modes and device passed in.
		case Constants.REQ_SHOW_MULTI_MOGA_ALERT:
			if (resultCode == RESULT_CANCELED)
			{
				onBackPressed();
			}
			else if (resultCode == Constants.RES_SKIP_PRESSED)
			{
				// Skip this screen.
				onSkipPress();
			}
			else
			{
				ActivityLaunchManager.launchConnectingScreen(this, _mogaMode, _pairingMogaMode, true, _btPairedDevice, false);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/* *********************************************************************************************
	 * External Events
	 * *********************************************************************************************/
	/**
	 * Register for bluetooth messages
	 */
	private void RegisterForBluetoothMessages()
	{
		// Each receiver is created and registered only once, so later discovery rounds reuse it.
		if (_bluetoothActionFoundReceiver == null)
		{
			_bluetoothActionFoundReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					String action = intent.getAction();
					Logger.write(Logger.LogLevel.INFO, "DeviceFound :: " + action);

					if (BluetoothDevice.ACTION_FOUND.equals(action))
					{
						Logger.write(Logger.LogLevel.WARN, " ***  BLUETOOTH DEVICE FOUND ***   ");
						try
						{
							BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							if (device != null)
							{
								Logger.write(Logger.LogLevel.WARN, " ***  BLUETOOTH DEVICE FOUND ***  :: " + device.getName());
								// Removing before putting moves a re-reported device to the end of
								// the LinkedHashMap's insertion order. A plain put on an existing
								// key would keep the device in its first position.
								if (_mapDiscoveredDevices.containsKey(device.getAddress()))
								{
									Logger.write("Already found, so remove it");
									_mapDiscoveredDevices.remove(device.getAddress());
								}
								_mapDiscoveredDevices.put(device.getAddress(), device);
							}
						}
						catch (Exception particularException)
						{
							// A failure while handling one report is logged, and discovery goes
							// on.
							Logger.writeException("Bluetooth Connection", particularException);
						}
					}
				}
			};
			// Register the BroadcastReceiver for ACTION_FOUND
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			registerReceiver(_bluetoothActionFoundReceiver, filter);
			Logger.write(Logger.LogLevel.DEBUG, "Bluetooth Device Found Receiver is registered.");
		}
		
		// Register for BT Discovery finished message
		if (_bluetoothDescoveryFinishedReceiver == null)
		{
			_bluetoothDescoveryFinishedReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					String action = intent.getAction();
					Logger.write(Logger.LogLevel.INFO, "DiscoveryFinished :: " + action);
					// Goes to the same handler the timeout timer uses.
					if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
					{
						onDiscoveryFinished();
					}
				}
			};
			// Register the BroadcastReceiver for ACTION_DISCOVERY_FINISHED
			IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			registerReceiver(_bluetoothDescoveryFinishedReceiver, filter);
			Logger.write(Logger.LogLevel.DEBUG, "Bluetooth Discovery Receiver is registered.");
		}
	}

	/**
	 * Start timer for discovery process
	 */
	private void startDiscoveryTimeoutTimer()
	{
		// Cancels any earlier timer and re-arms _timerStopped, so the new round is handled once.
		stopTimers();
		_timerStopped = false;
		_timer = new Timer();
		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// TimerTask runs on the Timer's own thread, so the work is posted to the UI thread
				// through the searching layout.
				_layoutSearching.post(new Runnable()
				{
					@Override
					public void run()
					{
						Logger.write("Timer fired : ACTION_DISCOVERY_FINISHED : " + _timerStopped);
						// Simulate the Android Discovery Finished Timer.
						onDiscoveryFinished();
					}
				});
			}
		}, DISCOVERY_TIMEOUT);
		Logger.write("Timer is scheduled");
	}

	/**
	 * Stops Timers to process inner loops.
	 */
	private void stopTimers()
	{
		// Setting the flag also blocks a timer callback already posted to the UI thread, which
		// cancel() cannot withdraw.
		_timerStopped = true;
		if (_timer != null)
		{
			_timer.cancel();
			_timer = null;
			Logger.write("Timer is stopped");
		}
	}

	/**
	 * Called when Bluetooth manager finishes with searching.
	 */
	protected void onDiscoveryFinished()
	{
		// Per round, only the first of the system broadcast and the timeout gets past here;
		// stopTimers below sets the flag that turns the other away.
		if (_timerStopped == true)
		{
			Logger.write("Timer Stopped, So just return from here.");
			return;
		}
		stopTimers();
		try
		{
			// Starting at attempt 1 with an empty map, a second round starts and attempt becomes
			// 2. When that round ends, 2 < 2 fails, so the code falls through to filtering and,
			// with nothing found, to the retry screen.
			if ((_discoveryAttempt < MAX_DISCOVERY_ATTEMPTS) && (_mapDiscoveredDevices == null || _mapDiscoveredDevices.size() == 0))
			{
				Logger.write("NO DEVICE DISCOVERED, Let's start discovery again.");
				startGamePadDiscovery();
				_discoveryAttempt++;
				return;
			}
			else if ((_discoveryAttempt < MAX_DISCOVERY_ATTEMPTS) && (_mapDiscoveredDevices == null || (_mapDiscoveredDevices != null && _mapDiscoveredDevices.size() > 0)))
			{
				// Devices were seen, but if none has a MOGA name by isMOGADevice, one more round
				// is started under the same attempt limit.
				boolean found = false;
				for (BluetoothDevice device : _mapDiscoveredDevices.values())
				{
					String deviceName = device.getName();
					Logger.write("MOGA Controller check for device name : " + deviceName);
					if (MogaFunctions.isMOGADevice(deviceName))
					{
						found = true;
					}
				}
				if (found == false)
				{
					Logger.write("NO MOGA DEVICE DISCOVERED, Let's start discovery again.");
					startGamePadDiscovery();
					_discoveryAttempt++;
					return;
				}
			}
			// Else just proceed forward.
			ArrayList<BluetoothDevice> listDevices = new ArrayList<BluetoothDevice>();
			// Each MOGA-named device is checked against the requested mode, and only matches go
			// into listDevices. With MogaMode.NONE no branch sets _gamepadFound, so nothing
			// matches.
			if (_mapDiscoveredDevices != null && _mapDiscoveredDevices.size() > 0)
			{
				for (BluetoothDevice device : _mapDiscoveredDevices.values())
				{
					String deviceName = device.getName();
					Logger.write(Logger.LogLevel.INFO, "Bluetooth DeviceName :: " + deviceName);
					if (deviceName != null && MogaFunctions.isMOGADevice(deviceName))
					{
						Logger.write(Logger.LogLevel.INFO, "Current MOGA Mode : " + _mogaMode);
						// Each device is matched against the mode on its own.
						_gamepadFound = false;
						// MOGA1 accepts PGP names, MOGA2_A Pro SPP names and MOGA2_B Pro HID
						// names.
						if (_mogaMode == MogaMode.MOGA1)
						{
							if (MogaFunctions.isPGPDevice(deviceName))
								_gamepadFound = true;
						}
						else if (_mogaMode == MogaMode.MOGA2_A)
						{
							// When a previously paired device was passed, an SPP match also needs
							// checkSppHIDMac to accept it, with the paired device as the first
							// argument.
							if (MogaFunctions.isProSPPDevice(deviceName))
							{
								// When user is trying to connect the switch belongs to different MOGA
								if (_btPairedDevice != null)
								{
									// Check for same device's changing switch only.
									if (MogaFunctions.checkSppHIDMac(_btPairedDevice, device))
									{
										_gamepadFound = true;
									}
								}
								else
									_gamepadFound = true;
							}
						}
						else if (_mogaMode == MogaMode.MOGA2_B)
						{
							// Same rule for HID, but checkSppHIDMac takes the discovered device
							// first and the paired device second.
							if (MogaFunctions.isProHIDDevice(deviceName))
							{
								if (_btPairedDevice != null)
								{
									// Check for same device's changing switch only.
									if (MogaFunctions.checkSppHIDMac(device, _btPairedDevice))
									{
										_gamepadFound = true;
									}
								}
								else
									_gamepadFound = true;
							}
						}
						Logger.write("_gamepadFound :: " + _gamepadFound);
						if (_gamepadFound)
						{
							listDevices.add(device);
							Logger.write("Added device : " + device.getName());
						}
					}
				}
			}
			Logger.write("Listed devices count : " + listDevices.size());
			// Zero matches go to the retry screen, exactly one is handled here, and more than one
			// hands over to the multi-MOGA screen.
			if (listDevices.size() > 0)
			{
				if (listDevices.size() == 1)
				{
					BluetoothDevice device = listDevices.get(0);
					mCurrentBTDevice = device;
				
					// Check it's already paired
					if (MogaFunctions.isMOGAAlreadyPaired(device))
					{
						// Already bonded: the pairing steps are skipped and the connected flow
						// starts.
						deviceIsConnected();
					}
					else
					{
						// we have now to pair the device
						Logger.write("Let's start pairing");
						// Not bonded: the searching animation stops and the state advances from
						// SEARCHING to FOUND.
						if (_splashAnimation != null)
							_splashAnimation.stopAnimation();
						updateLayout();
					}
				}
				else
				{
					Logger.write("Multiple moga found");
					// The multi-MOGA screen takes over the choice; this one finishes and
					// broadcasts update_moga, as the retry and back paths also do.
					ActivityLaunchManager.launchMultiMogaScreen(this, _mogaMode, _pairingMogaMode, true, _btPairedDevice);
					finish();
					Intent intent = new Intent("com.vallerel.pivot.mogapgp/update_moga");
					sendBroadcast(intent);
				}
			}
			else
			{
				showRetryScreen();
			}
		}
		catch (Exception e1)
		{
			// Any exception in this decision is only printed, which leaves the screen in its
			// current step.
			e1.printStackTrace();
		}
	}
		
	/**
	 * Intent to start game screen
	 */
	protected void deviceIsConnected()
	{
		Logger.write(Logger.LogLevel.WARN, " ***  BLUETOOTHDEVICE IS CONNECTED *** ");
		showGamepadConnectedScreen();
	}
	
	// ************************************************************************************
	// Local Functionality
	// ************************************************************************************
	private BroadcastReceiver mPairingRequestReceiver = null;
	/**
	 * Called from DevicePairTask's background thread on each pairing attempt, but only the first
	 * call creates and registers the receiver.
	 */
	public void registerPairingRequestReceiver()
	{
		if (mPairingRequestReceiver == null)
		{
			mPairingRequestReceiver = new BroadcastReceiver()
			{
				public void onReceive(Context context, Intent intent)
				{
					Logger.write(Logger.LogLevel.DEBUG, "mPairingRequestReceiver :: PAIRING_REQUEST");
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Only requests for MOGA-named devices move the screen on.
					if (device != null && MogaFunctions.isMOGADevice(device.getName()))
					{
						try
						{
							// Move to the next layout shortly after the pairing request.
							_layoutConnecting.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									if (_splashAnimation != null)
										_splashAnimation.stopAnimation();
									updateLayout();
								}
							}, 3000);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Logger.writeException("PairingRequest", e);
						}
					}
				}
			};
			// Register the BroadcastReceiver for ACTION_PAIRING_REQUEST
			IntentFilter filterPairingRequest = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
			registerReceiver(mPairingRequestReceiver, filterPairingRequest);
		}
	}
	
	/**
	 * Monitor shared by createPairing, which waits on it from the background task, and
	 * onBondStateChanged, which notifies it.
	 */
	private Object waitObject = new Object();
	/**
	 * Returns true only if the device reports BOND_BONDED after the wait; a reflection or wait
	 * failure is logged and returns false.
	 */
	protected boolean createPairing(BluetoothDevice bluetoothDevice)
	{
		boolean isPaired = false;
		Method method;
		try
		{
			registerForBluetoothBondState();
			// createBond is looked up and invoked through reflection on the device object.
			method = bluetoothDevice.getClass().getMethod("createBond");
			method.invoke(bluetoothDevice);
			// Checks for device connection (Bond state).
			synchronized (waitObject)
			{
				// Waits at most 60000 ms and ends early when onBondStateChanged notifies. A notify
				// that comes before this wait begins is not remembered, so in that case the full
				// minute passes.
				waitObject.wait(60000);
			}
			// The wait can end by timeout or by a change to BOND_NONE, so the bond state is read
			// here rather than assumed.
			if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED)
			{
				Logger.write(Logger.LogLevel.DEBUG, "Device is paired and connected now.");
				isPaired = true;
			}
			Logger.write(Logger.LogLevel.INFO, "Bluetooth Device State :: " + bluetoothDevice.getBondState() + " :: IsPaired :" + isPaired);
			// If Pairing Time finishes it returns false, and alternate way for
			// validation of connected device.
			if (isPaired == false)
			{
				// Just for Double Protection
				if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED)
				{
					Logger.write(Logger.LogLevel.DEBUG, "Device is paired and connected now.");
					isPaired = true;
				}
			}
		}
		catch (Exception e)
		{
			Logger.write(Logger.LogLevel.DEBUG, "Exception in Pairing " + e.toString());
		}
		return isPaired;
	}

	private void registerForBluetoothBondState()
	{
		if (_bondStateListener == null)
		{
			// Created with this activity once per screen; onDestroy unregisters it.
			_bondStateListener = new BondStateListener(this);
			registerReceiver(_bondStateListener, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		}
	}

	@Override
	public void onBondStateChanged(Intent intent)
	{
		Logger.write(Logger.LogLevel.INFO, "Connecting :: onBondStateChanged :: " + intent);
		if (intent != null)
		{
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
			{
				Logger.write(Logger.LogLevel.INFO, " *** Connecting ACTION_BOND_STATE_CHANGED *** ");
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String deviceName = device.getName();
				Logger.write(Logger.LogLevel.INFO, "Connecting :: Bluetooth DeviceName :: " + deviceName);
				// Only MOGA-named devices count. A new state of bonded or none ends the wait, and
				// BOND_BONDING is ignored.
				if (deviceName != null && MogaFunctions.isMOGADevice(deviceName))
				{
					int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
					Logger.write(Logger.LogLevel.INFO, " Connecting  :: New State :: " + state);
					if (state == BluetoothDevice.BOND_BONDED || state == BluetoothDevice.BOND_NONE)
					{
						synchronized (waitObject)
						{
							// The layout moves one step and the waiting pairing task wakes, both
							// under the monitor that createPairing waits on.
							updateLayout();
							// Wake up the waiting pairing task.
							waitObject.notify();
						}
					}
				}
			}
		}
	}

	@Override
	public void onButtonClick(View v) 
	{
		switch (v.getId())
		{
		// The init-sync and generate-key labels each advance the state machine by one step.
		case R.id.tv_init_sync_id: 		// pressed from FOUND screen
			updateLayout();
			break;
		// Either skip label clears _shouldRun first, so a pairing task that finishes later will
		// not launch the connecting screen.
		case R.id.tv_skip_id: 			// pressed from INITIAL_SYNC screen
		case R.id.tv_skip2_id: 			// pressed from GENERATE_KEY screen
			_shouldRun = false;
			onSkipPress();
			break;
		case R.id.tv_generate_key_id: 	// pressed from GENERATE_KEY screen
			updateLayout();
			break;
		}
	}

	@Override
	protected void onMOGAConnectedEvent() 
	{
		// We should show it only once - don't do this on settings changes, when we are already in PairNConnect.
		if (shown == false && _isPairingMode == false)
		{
			// Runs once, and only when the screen was not opened for pairing: shopGames, then the
			// success screen on initial launch or a congratulations alert otherwise, then finish.
			shown = true;
			shopGames(false);
			if (GamepadApplication.getLauncherMode() == SetupLauncherMode.INITIAL_LAUNCHING)
				ActivityLaunchManager.launchConnectionSuccessScreen(this);
			else
				AlertDialogManager.showCongratulationsAlert(this);
			finish();
		}
		// The base handling runs in every case.
		super.onMOGAConnectedEvent();
	}

	// ************************************************************************************
	// GamePad Discovery
	// ************************************************************************************
	private void startGamePadDiscovery()
	{		
		Common.gPairingFirstTime = true;
		RegisterForBluetoothMessages();
		Logger.write(Logger.LogLevel.INFO, "Discovering ?? " + _btAdapter.isDiscovering());
		boolean ret = false;
		// Reset each round; onDiscoveryFinished sets it again for each candidate.
		_gamepadFound = false;
		if (_btAdapter.isDiscovering() == true)
		{
			// do nothing right now
		}
		// A fresh map each round, so devices from a failed round do not count.
		if (_mapDiscoveredDevices != null)
		{
			_mapDiscoveredDevices.clear();
			_mapDiscoveredDevices = null;
		}
		_mapDiscoveredDevices = new LinkedHashMap<String, BluetoothDevice>();
		// The timeout timer is armed even when startDiscovery returns false, so
		// onDiscoveryFinished still runs after 30 seconds and leads to a retry or the retry
		// screen.
		ret = _btAdapter.startDiscovery();
		Logger.write(Logger.LogLevel.INFO, "Discovery  Started ? " + ret);
		// Anyhow start the discovery timer.
		startDiscoveryTimeoutTimer();
	}

	// -----------------------------------------------------------------------------
	// Pairing Stuff
	// -----------------------------------------------------------------------------
	final class DevicePairTask extends AsyncTask<BluetoothDevice, Void, Boolean> 
	{
		@Override
		protected void onPostExecute(Boolean result)
		{
			// True means bonded and goes to the connected flow. False, from a timeout, BOND_NONE
			// or a failure, goes to the retry screen.
			if (result)
				deviceIsConnected();
			else
				showRetryScreen();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(BluetoothDevice... params)
		{
			// Runs off the UI thread, which is why the blocking wait inside createPairing lives in
			// this task.
			BluetoothDevice device = params[0];
			mCurrentBTDevice = device;
			// Register for PAIRING_REQUEST always.
			registerPairingRequestReceiver();
			boolean ret = createPairing(device);
			return ret;
		}
	}

	private void pairDevice()
	{
		// Pairs mCurrentBTDevice, which onDiscoveryFinished set to the single match.
		Logger.write("Let's start pairing :: " + mCurrentBTDevice);
		DevicePairTask task = new DevicePairTask();
		task.execute(mCurrentBTDevice);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back also sends update_moga before the default handling closes the screen.
		Intent intent = new Intent("com.vallerel.pivot.mogapgp/update_moga");
		sendBroadcast(intent);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Clearing _shouldRun stops a late pairing result from launching the next screen after
		// destruction.
		_shouldRun = false;
		// Drops posts still pending on these views' handlers, such as the delayed discovery start
		// and the 3-second pairing-request step.
		if (_layoutSearching != null)
			_layoutSearching.getHandler().removeCallbacksAndMessages(null);
		if (_layoutConnecting != null)
		_layoutConnecting.getHandler().removeCallbacksAndMessages(null);

		if (_splashAnimation != null)
			_splashAnimation.stopAnimation();
		// The discovery timeout must not fire on, nor keep, a screen that is gone.
		stopTimers();
		
		//------------------------------------------------------------------------------------------------
		// Unregister Broadcast Receivers
		//------------------------------------------------------------------------------------------------
		if (mPairingRequestReceiver != null)
		{
			// Each receiver is unregistered and nulled only if it was created, so a screen
			// destroyed before discovery unregisters nothing.
			unregisterReceiver(mPairingRequestReceiver);
			mPairingRequestReceiver = null;
		}
		if (_bluetoothActionFoundReceiver != null)
		{
			unregisterReceiver(_bluetoothActionFoundReceiver);
			_bluetoothActionFoundReceiver = null;
		}
		if (_bluetoothDescoveryFinishedReceiver != null)
		{
			unregisterReceiver(_bluetoothDescoveryFinishedReceiver);
			_bluetoothDescoveryFinishedReceiver = null;
		}
		if (_bondStateListener != null)
		{
			unregisterReceiver(_bondStateListener);
			_bondStateListener = null;
		}
		
		super.onDestroy();
	}	
	
	private void showRetryScreen()
	{
		// If a MOGA is already connected, the retry screen is skipped: shopGames runs and the
		// screen finishes.
		if (MogaFunctions.getConnectedMOGACount(this) > 0)
		{
			shopGames(false);
			finish();
		}
		else
		{
			Logger.write("showRetryScreen ::");
			// Done with current screen.
			_shouldRun = false;
			// The not-found message follows the mode: switch A for MOGA2_A, switch B for MOGA2_B,
			// and the plain switch-on message otherwise.
			PairingUiMode uiMode = PairingUiMode.SWITCH_ON_NOT_FOUND;
			if (_mogaMode == MogaMode.MOGA2_A)
				uiMode = PairingUiMode.SWITCH_A_NOT_FOUND;
			else if (_mogaMode == MogaMode.MOGA2_B)
				uiMode = PairingUiMode.SWITCH_B_NOT_FOUND;
			ActivityLaunchManager.launchPrepareForPairingScreen(this, uiMode, false, _pairingMogaMode, _btPairedDevice, -1);
			finish();
			Intent intent = new Intent("com.vallerel.pivot.mogapgp/update_moga");
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Show the success screen
	 */
	private void showGamepadConnectedScreen()
	{
		// The next screen is launched only while _shouldRun is set. The activity finishes either
		// way and the flag is cleared, so a second call just finishes.
		if (_shouldRun == true)
		{
			{
				// The mode passed on comes from the device name: Pro SPP gives MOGA2_A, Pro HID
				// gives MOGA2_B, and any other name, or none, keeps MOGA1.
				MogaMode mogaMode = MogaMode.MOGA1;
				// if currently this is moga2-switch A
				if (mCurrentBTDevice != null && mCurrentBTDevice.getName() != null)
				{
					Logger.write("Device Name passed : " + mCurrentBTDevice.getName());
					String devName = mCurrentBTDevice.getName();
					
					if (MogaFunctions.isProSPPDevice(devName))
						mogaMode = MogaMode.MOGA2_A;
					else if (MogaFunctions.isProHIDDevice(devName))
						mogaMode = MogaMode.MOGA2_B;
				}
				ActivityLaunchManager.launchConnectingScreen(this, mogaMode, _pairingMogaMode, false, mCurrentBTDevice, true);
			}
		}
		_shouldRun = false;
		finish();
	}
}
