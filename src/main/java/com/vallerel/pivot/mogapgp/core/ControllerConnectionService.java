/*
 * Owns the controller connection object and decides, on request, whether new controller
 * connections are allowed. Other components send one of three broadcast actions. Update re-checks
 * the pairing mode, Bluetooth, the connected count and whether Pivot is running; disconnect blocks
 * new connections; the third blocks them and schedules a re-check on a Timer thread after a delay.
 * The timer fields are shared by the receiver, the timer thread and onDestroy, and are guarded by
 * the service lock. The service starts with new connections blocked.
 */
package com.vallerel.pivot.mogapgp.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.vallerel.controller.Controller;
import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.ui.SplashScreen;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;

import java.util.Timer;
import java.util.TimerTask;

public class ControllerConnectionService extends Service {
	/**
	 * Created in onCreate and nulled in onDestroy; the start and stop helpers check for null, so a
	 * call after destruction does nothing.
	 */
	private Controller _controller			= null;
	private BroadcastReceiver _controllerServiceReceiver = null;
	/**
	 * Both timer fields change only under the service lock; a non-null _timerTask marks the single
	 * delayed update still pending.
	 */
	private Timer				_timer						= null;
	private TimerTask			_timerTask					= null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		_controllerServiceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {
				System.out.println("CONTROLLER SERVICE REQUEST RECEIVED : " + intent.getAction());
				// The receiver is registered only for these three actions; any other action is
				// logged and ignored.
				if(intent.getAction().equals("com.vallerel.pivot.mogapgp/update_moga")){
					updateControllerService(context);
				}
				else if(intent.getAction().equals("com.vallerel.pivot.mogapgp/disconnect_moga")){
					killTimer();
					stopControllerService();
				}
				else if(intent.getAction().equals("com.vallerel.pivot.mogapgp/disconnect_moga_start_after_sometime")){
					// The pending timer is cancelled first, so a repeated request restarts the
					// delay instead of stacking a second update.
					killTimer();
					stopControllerService();
					setTimerToUpdate(context);
				}
			}
			
			/**
			 * This function will set timer to update controller service after sometimes.
			 * @param context
			 */
			private void setTimerToUpdate(final Context context) {
				// Each call creates a new Timer thread. killTimer runs just before it, so at most
				// one update is pending. run() executes on that Timer thread, not the main thread,
				// and ends that thread; a task cancelled meanwhile does nothing.
				_timer = new Timer();
				_timerTask = new TimerTask(){
					@Override
					public void run() {
						System.out.println("Timer fired to update controller service");
						synchronized (ControllerConnectionService.this) {
							// A task that was replaced or cancelled after it fired finds a
							// different or null task in the field and returns without acting.
							if(_timerTask != this)
								return;
							// Clears its own Timer and fields, which lets this one-shot timer
							// thread end once run returns.
							killTimer();
							if(context != null){
								updateControllerService(context);
							}
						}
					}};
				_timer.schedule(_timerTask, Common.getControllerServiceDelayTime());
				System.out.println("Timer is set to update controller service");
			}
			
			/**
			 * Kill timer and dispose of timer object.
			 */
			private void killTimer(){
				synchronized (ControllerConnectionService.this) {
					if(_timer != null){
						_timer.cancel();
						_timer = null;
					}
					if(_timerTask != null){
						_timerTask.cancel();
						_timerTask = null;
					}
				}
			}

			private void updateControllerService(Context context) {
				System.out.println("updateControllerService >>");
				boolean bStopService = false;
				Enumerators.PairedMogaMode mode = MogaFunctions.getPairedMogaMode(null);
				System.out.println("Paired MOGA mode : " + mode);
				// Connections are blocked when the mode is NONE or MOGA2_HID, Bluetooth is off, a
				// MOGA is already connected, or Pivot is not running; they are allowed only when
				// none of these holds.
				if(mode == Enumerators.PairedMogaMode.NONE ||
					mode == Enumerators.PairedMogaMode.MOGA2_HID){
					bStopService = true;
				}
				else{
					if(Common.isBluetoothEnabled() == false){
						System.out.println("Bluetooth is not enabled.");
						bStopService = true;
					}
					else{
						System.out.println("Bluetooth is Enabled.");
						int iCount = MogaFunctions.getConnectedMOGACount(context);
						if(iCount > 0){
							System.out.println("Already CONNECTED");
							bStopService = true;
						}
						else if(!Common.isPivotRunning(context)){
							System.out.println("Pivot is not running");
							bStopService = true;
						}
					}
				}
				
				if(bStopService == true){
					stopControllerService();
				}
				else{
					startControllerService();
				}
				System.out.println("updateControllerService <<");
			}
		};
		
		// The controller is set up before the receivers are registered, so a broadcast that
		// arrives at once finds it ready.
		_controller = Controller.getInstance(this);
		_controller.init();
		_controller.onResume();
		registerReceiver(_controllerServiceReceiver, new IntentFilter("com.vallerel.pivot.mogapgp/update_moga"));
		registerReceiver(_controllerServiceReceiver, new IntentFilter("com.vallerel.pivot.mogapgp/disconnect_moga"));
		registerReceiver(_controllerServiceReceiver, new IntentFilter("com.vallerel.pivot.mogapgp/disconnect_moga_start_after_sometime"));
		// Starts with new connections blocked until an update request says otherwise.
		stopControllerService();
		int iCount = MogaFunctions.getConnectedMOGACount(this);
		// Posts the connected notification only when a MOGA is already connected at creation.
		if(iCount > 0){
			updateNotification(true);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(_controllerServiceReceiver);
		_controllerServiceReceiver = null;
		// A pending delayed update is cancelled, and a running one finishes first.
		synchronized (this) {
			if(_timer != null)
				_timer.cancel();
			// Nulled so that a task already fired but waiting for the lock sees it was replaced
			// and returns.
			_timerTask = null;
		}
		if(_controller != null){
			// Connections are allowed again before exit, undoing any block this service set.
			_controller.onPause();
			_controller.allowNewConnections();
			_controller.exit();
			_controller = null;
		}
		super.onDestroy();
	}
	
	private void stopControllerService(){
		if(_controller != null){
			_controller.disallowNewConnections();
			System.out.println("Connection is stopped.");
		} 
	}
	
	private void startControllerService(){
		if(_controller != null){
			_controller.allowNewConnections();
			System.out.println("Connection is allowed.");
		} 
	}
	
	private void updateNotification(boolean status) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Set the icon, scrolling text and timestamp
		int icon = R.drawable.gamepad_notconnected;
		if( status )
			icon = R.drawable.gamepad_connected;
		
		String tickerText = getString(R.string.statusbar_text1);
		if(status)
			tickerText += getString(R.string.statusbar_text2);
		else
			tickerText += getString(R.string.statusbar_text3);

		long when = System.currentTimeMillis();

		// Only the connected state posts a notification, which opens the splash screen when
		// tapped; the disconnected state removes it instead.
		if(status)
		{
			Notification notification = new Notification(icon, tickerText, when);
	
			// The PendingIntent to launch our activity if the user selects this notification
			Context context = getApplicationContext();
			CharSequence contentTitle = getString(R.string.app_name);
			CharSequence contentText = tickerText;
			Intent notificationIntent = new Intent(this, SplashScreen.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	
			// The fixed id makes each call replace the earlier status notification rather than add
			// another.
			mNotificationManager.notify(Constants.CONNECTIONSTATUS_NOTIFICATION_ID, notification);
		}
		else
		{
			Common.removeStatusBarNotification(this);
		}
	}
}
