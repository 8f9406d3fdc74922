/*
 * Base activity for the app's screens. It turns controller input into focus moves and clicks,
 * tracks whether controllers are connected, and frees view drawables. onCreate registers a
 * receiver for a status-update broadcast. Each broadcast runs onConnectionStatusUpdate, which
 * counts connected devices, sets the shared launch state, calls the connected or disconnected
 * hook, may show a multi-device alert, refreshes the header and logs new devices. Subclasses call
 * setupControllerService to bind a controller, after which key and d-pad events reach overridable
 * controllerKey methods. onDestroy unregisters the receiver, shuts the controller down and then
 * calls freeResources.
 */
package com.vallerel.pivot.mogapgp.ui;

import static com.vallerel.pivot.mogapgp.utils.Logger.LogLevel.DEBUG;
import static com.vallerel.pivot.mogapgp.utils.Logger.LogLevel.INFO;
import static com.vallerel.pivot.mogapgp.utils.Logger.LogLevel.WARN;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerel.controller.Controller;
import com.vallerel.controller.ControllerListener;
import com.vallerel.controller.MotionEvent;
import com.vallerel.controller.StateEvent;
import com.vallerel.controller.manager.ControllerManager;
import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.ApplicationPrefs;
import com.vallerel.pivot.mogapgp.core.ControllerConnectionService;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.core.SDKManager;
import com.vallerel.pivot.mogapgp.customcontrols.LoaderImageView;
import com.vallerel.pivot.mogapgp.customcontrols.TouchClickListener;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_PrepareForPairing;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Play;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Shop;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public abstract class GamepadBaseActivity extends Activity {
	private final static String MOGA_TYPE_PGP = "PGP";
	private final static String MOGA_TYPE_PRO = "PRO";

	/**
	 * Static, so it is shared by every screen. onConnectionStatusUpdate assigns it directly, while
	 * setLaunchState applies transition rules.
	 */
	private static Enumerators.LaunchState gLaunchState;
	/**
	 * Latches so the multi-device alert appears once while more than one device stays connected.
	 * It is cleared when the count drops to one or fewer.
	 */
	private static boolean gShownMultiMogaConnectedAlert = false;
	/**
	 * Static, so the restart branch in onCreate runs at most once per process, even when several
	 * activities are recreated from saved state.
	 */
	private static boolean _isApplicationRestarted = false;

	/**
	 * Compared in onConfigurationChanged so that doInitialization runs only on a real orientation
	 * change.
	 */
	protected int _screenOrientation = Configuration.ORIENTATION_UNDEFINED;
	protected String _screenSize = "";

	private BroadcastReceiver _MOGAConnectionStatusReceiver = null;
	protected TouchClickListener _touchListener = null;
	private Controller _controller = null;
	private ControllerManager _controllerManager = null;

	public static Enumerators.LaunchState getLaunchState() {
		return gLaunchState;
	}

	/**
	 * Once the state is ROCK_N_ROLL, only DISCONNECTED is accepted, and once it is DISCONNECTED,
	 * only ROCK_N_ROLL is accepted. For example, from ROCK_N_ROLL a request for any other state is
	 * ignored. From any other state, including the initial null, the requested value is stored as
	 * given.
	 */
	public static void setLaunchState(final Enumerators.LaunchState state) {
		if (gLaunchState == Enumerators.LaunchState.ROCK_N_ROLL) {
			if (state == Enumerators.LaunchState.DISCONNECTED) {
				gLaunchState = Enumerators.LaunchState.DISCONNECTED;
			}
		} else if (gLaunchState == Enumerators.LaunchState.DISCONNECTED) {
			if (state == Enumerators.LaunchState.ROCK_N_ROLL) {
				gLaunchState = Enumerators.LaunchState.ROCK_N_ROLL;
			}
		} else {
			gLaunchState = state;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setContext(this);
		getWindow().setWindowAnimations(0);
		// The flag is written in onSaveInstanceState, so a bundle carrying it means this activity
		// is being recreated. The app is then set up again before the normal fields are filled.
		if (savedInstanceState != null) {
			boolean flag = savedInstanceState.getBoolean("is_application_restarted", false);
			Logger.write("Application Restarted : " + flag + " : Is Application already restarted ?? : "
					+ _isApplicationRestarted);
			if (flag && !_isApplicationRestarted) {
				_isApplicationRestarted = true;
				// Marks the play and shop screens' one-time alerts as shown and resets the pairing
				// retry count before re-initializing.
				GamepadMain_Play.gAlertOneShown = true;
				GamepadMain_Shop.gAlertOneShown = true;

				GamepadConfigurator_PrepareForPairing.gRetryCount = 0;

				initApplication();

				savedInstanceState.putBoolean("is_application_restarted", false);

				// The intent argument is unused, so null is fine here. This runs before the fields
				// below are set, so subclass hooks called from it see an empty _screenSize and a
				// null _touchListener.
				onConnectionStatusUpdate(null);
			}
		}

		_screenSize = getResources().getString(R.string.screen_size);
		_touchListener = new TouchClickListener();
		_screenOrientation = getResources().getConfiguration().orientation;

		// The null check inside prevents double registration. onDestroy unregisters the receiver.
		registerMOGAConnectionStatusReceiver();

	}

	/**
	 * Sets Common's context first so that the started service, the logger and the application init
	 * that follow see this activity.
	 */
	public void initApplication() {
		Logger.write(WARN, " ***  INIT APPLICATION  *** ");

		Common.setContext(this);

		Intent intent = new Intent(this, ControllerConnectionService.class);
		startService(intent);

		Logger.startLogging();

		GamepadApplication.init(false);
	}

	/**
	 * Binds the controller service and registers the listener for controller
	 * key, motion and state events.
	 */
	protected void setupControllerService() {
		_controller = Controller.getInstance(this);
		// The init result is only logged: the listener is still set and the manager still
		// initialized when binding fails.
		boolean flag = _controller.init();

		if (flag) {
			Logger.write(INFO, "MainScreen Successfully Bounded Service to " + this.getClass().toString());
		} else {
			Logger.write(INFO, "MainScreen Unable to bound Service to " + this.getClass().toString());
		}

		// The no-argument Handler uses the calling thread's looper, so events arrive on the thread
		// that calls this method.
		_controller.setListener(new GamepadEventListner(), new Handler());

		_controllerManager = ControllerManager.getInstance(this);
		_controllerManager.init();
	}

	private void registerMOGAConnectionStatusReceiver() {
		if (_MOGAConnectionStatusReceiver == null) {
			_MOGAConnectionStatusReceiver = new MogaConnectionStatusReceiver();
			IntentFilter ifilter = new IntentFilter("com.vallerel.moga.intent.action.STATUS_UPDATE");
			registerReceiver(_MOGAConnectionStatusReceiver, ifilter);
		}
	}

	/**
	 * Delegates to updateSecondHeader, which is empty unless a subclass overrides it. It is called
	 * after every connection update.
	 */
	public void updateControllerView() {
		updateSecondHeader();
	}

	protected void updateSecondHeader() {
	}

	private final class MogaConnectionStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			onConnectionStatusUpdate(intent);
		}
	}

	/**
	 * Ignores the intent and derives the state from the current connected-device count.
	 */
	private void onConnectionStatusUpdate(final Intent intent) {
		Logger.write("onConnectionStatusUpdate called");

		boolean connected = false;
		// If the count query throws, connected stays false and the update is handled as a
		// disconnect.
		try {
			connected = (MogaFunctions.getConnectedMOGACount(this) > 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (connected) {
			// The screen lock is acquired while any device is connected and released on
			// disconnect.
			Common.setScreenLock(Common.ACQUIRE);
			Logger.write(INFO, ">---------------------->>>");
			Logger.write(INFO, "CONNECTED in " + Common.getContext().getClass().getSimpleName());
			Logger.write(INFO, ">---------------------->>>");
			// Assigns the state directly instead of through setLaunchState, so its transition
			// rules do not apply here.
			gLaunchState = Enumerators.LaunchState.ROCK_N_ROLL;
			onMOGAConnectedEvent();
			Common.isKindleIssueIdentified = false;
		} else {
			Common.setScreenLock(Common.RELEASE);
			Logger.write(INFO, "<----------------------<<<<");
			Logger.write(INFO, "DISCONNECTED in " + Common.getContext().getClass().getSimpleName());
			Logger.write(INFO, "<----------------------<<<<");
			gLaunchState = Enumerators.LaunchState.DISCONNECTED;
			onMOGADisConnectedEvent();
		}

		// do not show the multiple MOGA connected alert on the Splash Screen
		if (!(this instanceof SplashScreen)) {
			// This second count query is not inside a try, so an exception from it leaves the
			// method before the header refresh and device logging.
			int count = MogaFunctions.getConnectedMOGACount(this);
			// With two devices the alert shows once and stays suppressed on later updates. If the
			// count drops to one, the latch clears, so a later return to two shows the alert
			// again.
			if (count > 1) {
				if (!gShownMultiMogaConnectedAlert) {
					gShownMultiMogaConnectedAlert = true;
					AlertDialogManager.showMultiMOGAConnected(this);
				}
			} else {
				gShownMultiMogaConnectedAlert = false;
			}
		}

		updateControllerView();

		logMogaFoundEvent(connected);
	}

	/**
	 * Logs each currently connected device once and marks it as logged, keyed by the map key. Pro HID devices are
	 * skipped. Pro SPP and all other types are marked. Nothing happens when disconnected or when
	 * the query returns null or an empty map.
	 */
	private void logMogaFoundEvent(final boolean isConnected) {
		if (!isConnected) {
			return;
		}

		LinkedHashMap<String, String> list = MogaFunctions.queryActiveMogaDevices(this);
		if (list == null || list.size() <= 0) {
			return;
		}

		System.out.println("Total Connected Devices : " + list.size());

		Set<String> set = list.keySet();
		Iterator<String> iter = set.iterator();
		while (iter.hasNext()) {
			String deviceId = iter.next();
			String mogaType = list.get(deviceId);
			if (MogaFunctions.isProSPPDevice(mogaType)) {
				if (!ApplicationPrefs.isMogaLogged(this, deviceId)) {
					SDKManager.logControllerFound(mogaType, deviceId);
					ApplicationPrefs.setMogaLogged(this, deviceId, true);
				}
			} else if (!MogaFunctions.isProHIDDevice(mogaType)) {
				if (!ApplicationPrefs.isMogaLogged(this, deviceId)) {
					SDKManager.logControllerFound(mogaType, deviceId);
					ApplicationPrefs.setMogaLogged(this, deviceId, true);
				}
			}
		}
	}

	/**
	 * Called from onDestroy after the receiver and controller are shut down and before
	 * super.onDestroy.
	 */
	protected abstract void freeResources();

	@Override
	protected void onPause() {
		// _controller stays null until setupControllerService runs, so screens that never call it
		// skip the forwarding.
		if (_controller != null) {
			_controller.onPause();
		}

		super.onPause();
	}

	/**
	 * Does nothing when no view has focus. Otherwise setFocusToView picks the next enabled view
	 * below the focused one.
	 */
	protected void controllerKeyDown() {
		Logger.write(DEBUG, "controllerKeyDown");
		View view = getCurrentFocus();
		if (view != null) {
			view = setFocusToView(view, View.FOCUS_DOWN);
			if (view != null) {
				view.requestFocus();
			}
		}
	}

	protected void controllerKeyUp() {
		Logger.write(DEBUG, "controllerKeyUp");
		View view = getCurrentFocus();
		if (view != null) {
			view = setFocusToView(view, View.FOCUS_UP);
			if (view != null) {
				view.requestFocus();
			}
		}
	}

	/**
	 * Unlike up and down, this relies only on the requestFocus inside setFocusToView. That method
	 * also handles a null focused view.
	 */
	protected void controllerKeyLeft() {
		Logger.write(DEBUG, "controllerKeyLeft");
		View view = getCurrentFocus();
		view = setFocusToView(view, View.FOCUS_LEFT);
	}

	protected void controllerKeyRight() {
		Logger.write(DEBUG, "controllerKeyRight");
		View view = getCurrentFocus();
		view = setFocusToView(view, View.FOCUS_RIGHT);

	}

	/**
	 * Follows the focusSearch chain in the given direction, skipping disabled views, and focuses
	 * and returns the first enabled one. It returns null when the view is null or no enabled view
	 * is found. Example: moving down from A, where B is disabled and C is enabled, focuses and
	 * returns C.
	 */
	protected View setFocusToView(View view, int direction) {
		View result = null;

		if (view != null) {
			result = view.focusSearch(direction);
			while (result != null) {
				if (result.isEnabled()) {
					result.requestFocus();
					break;
				}
				result = result.focusSearch(direction);
			}
		}

		return result;
	}

	/**
	 * Clicks only an enabled focused view. It does nothing when nothing has focus.
	 */
	protected void controllerKeySelect() {
		Logger.write(DEBUG, "controllerKeySelect");
		View view = getCurrentFocus();
		if (view != null && view.isEnabled()) {
			view.performClick();
		}
	}

	/**
	 * Start acts like select unless a subclass overrides it.
	 */
	protected void controllerKeyStart() {
		controllerKeySelect();
	}

	/**
	 * The shoulder-button hooks do nothing by default. Subclasses override the ones they use.
	 */
	protected void controllerKeyL1() {
	}

	protected void controllerKeyR1() {
	}

	protected void controllerKeyL2() {
	}

	protected void controllerKeyR2() {
	}

	@Override
	protected void onResume() {
		// The controller is resumed before super.onResume, mirroring onPause, which pauses it
		// before super.onPause.
		if (_controller != null) {
			_controller.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Logger.write(this.getClass().getSimpleName() + " DESTROYED ");

		// Relies on onCreate having registered the receiver.
		unregisterReceiver(_MOGAConnectionStatusReceiver);
		_MOGAConnectionStatusReceiver = null;

		if (_controllerManager != null) {
			_controllerManager.exit();
			_controllerManager = null;
		}

		// The controller is shut down, but the field keeps its reference, unlike the manager
		// above.
		if (_controller != null) {
			_controller.exit();
		}

		freeResources();

		super.onDestroy();
	}

	/*********************** Controller Events *************************************/
	private final class GamepadEventListner implements ControllerListener {
		@Override
		public void onKeyEvent(com.vallerel.controller.KeyEvent event) {
			Logger.write(INFO, "onKeyEvent : " + event.getKeyCode());
			// Every action other than ACTION_UP is handled, so a press acts on its down event and
			// the release is ignored.
			if (event.getAction() != com.vallerel.controller.KeyEvent.ACTION_UP) {
				switch (event.getKeyCode()) {
				case com.vallerel.controller.KeyEvent.KEYCODE_BUTTON_A:
					System.out.print("A Pressed");
					Logger.write(DEBUG, "Button A Pressed");
					controllerKeySelect();
					break;
				case com.vallerel.controller.KeyEvent.KEYCODE_BUTTON_B:
					Logger.write(DEBUG, "Button B Pressed");
					// Button B maps to the activity's back navigation.
					onBackPressed();
					break;

				case com.vallerel.controller.KeyEvent.KEYCODE_BUTTON_L1:
					Logger.write(DEBUG, "Button L1 Pressed");
					controllerKeyL1();
					break;
				case com.vallerel.controller.KeyEvent.KEYCODE_BUTTON_R1:
					Logger.write(DEBUG, "Button R1 Pressed");
					controllerKeyR1();
					break;
				case com.vallerel.controller.KeyEvent.KEYCODE_BUTTON_L2:
					Logger.write(DEBUG, "Button L2 Pressed");
					controllerKeyL2();
					break;
				case com.vallerel.controller.KeyEvent.KEYCODE_BUTTON_R2:
					Logger.write(DEBUG, "Button R2 Pressed");
					controllerKeyR2();
					break;
				// Select behaves the same as button A.
				case com.vallerel.controller.KeyEvent.KEYCODE_BUTTON_SELECT:
					Logger.write(DEBUG, "Select Pressed");
					System.out.print("A Pressed");
					Logger.write(DEBUG, "Button A Pressed");
					controllerKeySelect();
					break;
				case com.vallerel.controller.KeyEvent.KEYCODE_BUTTON_START:
					Logger.write(DEBUG, "Start Pressed");
					controllerKeyStart();
					break;

				case com.vallerel.controller.KeyEvent.KEYCODE_DPAD_UP:
					Logger.write(DEBUG, "UP Pressed");
					controllerKeyUp();
					break;
				case com.vallerel.controller.KeyEvent.KEYCODE_DPAD_DOWN:
					Logger.write(DEBUG, "Down Pressed");
					controllerKeyDown();
					break;

				case com.vallerel.controller.KeyEvent.KEYCODE_DPAD_LEFT:
					Logger.write(DEBUG, "Left Pressed");
					controllerKeyLeft();
					break;
				case com.vallerel.controller.KeyEvent.KEYCODE_DPAD_RIGHT:
					Logger.write(DEBUG, "Right Pressed");
					controllerKeyRight();
					break;
				}
			}
		}

		@Override
		public void onMotionEvent(MotionEvent event) {
			// Motion events are ignored completely while a PGP device is connected, so d-pad
			// navigation then comes only from key events.
			if (MogaFunctions.isPGPConnected(GamepadBaseActivity.this)) {
				Logger.write(INFO, "PGP Connected , Return from here.");
				return;
			}

			float dpadx = event.getAxisValue(MotionEvent.AXIS_X);
			float dpady = event.getAxisValue(MotionEvent.AXIS_Y);

			// Only exact unit values on a single axis count, and positive Y means down. For
			// example, (0, 1) moves down, while (0.5, 1) or the diagonal (1, 1) does nothing.
			if (dpadx == 0 && dpady == 1) {
				controllerKeyDown();
			} else if (dpadx == 0 && dpady == -1) {
				controllerKeyUp();
			} else if (dpadx == -1 && dpady == 0) {
				controllerKeyLeft();
			} else if (dpadx == 1 && dpady == 0) {
				controllerKeyRight();
			}
		}

		/**
		 * State events are ignored.
		 */
		@Override
		public void onStateEvent(StateEvent event) {
		}
	}

	public void onBondStateChanged(final Intent intent) {
		Logger.write(INFO, "GamepadBaseActivity :: onBondStateChanged");

	}

	public void onButtonClick(View v) {
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Together with setWindowAnimations(0) in onCreate and the call in onStart, this turns off
		// transition animations between screens.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStart() {
		overridePendingTransition(0, 0);
		// Refreshed on every start so that shared code using Common's context sees the activity
		// now visible.
		Common.setContext(this);
		super.onStart();
	}

	/**
	 * Clearing the callback detaches the drawable from the view it was drawing for.
	 */
	private void freeDrawableObject(Drawable drawable) {
		if (drawable != null) {
			drawable.setCallback(null);
			if (drawable instanceof BitmapDrawable) {
				((BitmapDrawable) drawable).getBitmap();
			}
		}
	}

	/**
	 * Handles both the background and the foreground image of the button.
	 */
	protected void freeImageButtonResource(ImageButton button) {
		if (button != null) {
			Drawable db = button.getBackground();
			freeDrawableObject(db);

			db = button.getDrawable();
			freeDrawableObject(db);

			button.getDrawingCache();
		}
	}

	/**
	 * Handles the background and each compound drawable. Null entries are skipped by
	 * freeDrawableObject.
	 */
	protected void freeButtonResource(Button button) {
		if (button != null) {
			Drawable db = button.getBackground();
			freeDrawableObject(db);
			button.getDrawingCache();
			Drawable[] dbs = button.getCompoundDrawables();
			if (dbs != null) {
				for (int i = 0; i < dbs.length; i++) {
					freeDrawableObject(dbs[i]);
				}
			}
		}
	}

	/**
	 * Works through the view tree recursively. ImageButton is tested before ImageView because
	 * ImageButton extends ImageView and would otherwise take the ImageView branch. AdapterView
	 * children are not removed because AdapterView.removeAllViews throws
	 * UnsupportedOperationException. Each call has its own try, so a failure in one child is
	 * logged and its siblings still run.
	 */
	protected void unbindDrawables(final View view) {
		try {
			if (view != null) {

				Drawable db = view.getBackground();
				if (db != null) {
					freeDrawableObject(db);
				}

				if (view instanceof Button) {
					freeButtonResource((Button) view);
				} else if (view instanceof ImageButton) {
					freeImageButtonResource((ImageButton) view);
				} else if (view instanceof ImageView) {
					db = ((ImageView) view).getDrawable();
					freeDrawableObject(db);

					db = ((ImageView) view).getBackground();
					freeDrawableObject(db);
				} else if (view instanceof LoaderImageView) {
					((LoaderImageView) view).recycle();
				} else if (view instanceof ViewGroup) {
					for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
						unbindDrawables(((ViewGroup) view).getChildAt(i));
					}

					if (view instanceof AdapterView<?>) {
						db = ((AdapterView<?>) view).getBackground();
						freeDrawableObject(db);
					} else {
						((ViewGroup) view).removeAllViews();
					}
				}
			}
		} catch (Exception e) {
			Logger.writeException("unbind", e);
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the current plain text in underline markup and renders it with Html.fromHtml. Any
	 * spans already on the text are lost through toString.
	 */
	protected void setUnderLinedText(final TextView tv) {
		if (tv != null) {
			String text = tv.getText().toString();
			tv.setText(Html.fromHtml("<u>" + text + "</u>"));
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setTypeface(TextFonts._tfSegoe);
		}
	}

	/**
	 * Called from onConnectionStatusUpdate after the launch state is set.
	 */
	protected void onMOGAConnectedEvent() {
	}

	protected void onMOGADisConnectedEvent() {
	}

	/**
	 * Called again whenever the orientation value changes.
	 */
	protected abstract void doInitialization();

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate when the activity is recreated from this bundle.
		outState.putBoolean("is_application_restarted", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Other configuration changes only reach super. Only a changed orientation value re-runs
		// doInitialization.
		if (newConfig.orientation != _screenOrientation) {
			_screenOrientation = newConfig.orientation;
			doInitialization();
		}
	}

	/**
	 * Same as setUnderLinedText, but uses the orange color and the bold font.
	 */
	protected void setOrangeUnderlinedText(final TextView tv) {
		if (tv != null) {
			String text = tv.getText().toString();
			tv.setText(Html.fromHtml("<u>" + text + "</u>"));
			tv.setTextColor(getResources().getColor(R.color.orange));
			tv.setTypeface(TextFonts._tfSegoeBold);
		}
	}

	/**
	 * Only launches the splash screen. This activity is not finished here.
	 */
	public void exitApplication() {
		Logger.write(INFO, "Exit Application now :: " + android.os.Process.myPid());
		ActivityLaunchManager.launchSplashScreen(this);
		Logger.write(" *** EXITED *** ");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.write("BASE ***************************** :: onActivityResult : " + getClass().getSimpleName());
		super.onActivityResult(requestCode, resultCode, data);
	}
}
