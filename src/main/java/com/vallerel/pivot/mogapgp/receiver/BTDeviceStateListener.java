/*
 * Tracks Bluetooth bond and link events for devices whose name passes MogaFunctions.isMOGADevice,
 * and keeps the status-bar notification, the stored connected-device preferences and several app
 * broadcasts in step with them. On a link connect the device is recorded in a static map: a bonded
 * device is reported connected at once, otherwise a one-shot Timer rechecks the bond state after
 * 20 seconds and posts the check back through a Handler. On a link disconnect any pending check is
 * cancelled, and the device is reported disconnected if queryActiveMogaDevices still lists it. The
 * static fields are shared by every receiver instance, so a delayed check uses the context and
 * handler from the latest connect event.
 */
package com.vallerel.pivot.mogapgp.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ApplicationPrefs;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.ui.SplashScreen;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BTDeviceStateListener extends BroadcastReceiver {

	/**
	 * Created on the thread running onReceive when a delayed check is scheduled; timer tasks post
	 * to it, so updateStatus runs on that thread instead of the Timer's own thread.
	 */
	private static Handler _handler = null;
	/**
	 * Replaced on every link connect and read by updateStatus, so a timer that fires later uses
	 * the context from the most recent connect event.
	 */
	private static Context _context = null;
	/**
	 * Maps each device seen connecting to its pending bond-check Timer, or to null when no check
	 * is pending. It is created on the first connect, and entries are only reset to null, never
	 * removed.
	 */
	private static LinkedHashMap<BluetoothDevice,Timer> _deviceList = null;
	
	@Override
	@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
	public void onReceive(Context context, Intent intent) {

		if (intent == null)
			return;

		try {

			String action = intent.getAction();
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			
			if(device!=null){
				
				String deviceName = device.getName();				
				// A device with no name is skipped, because the device filter works on the name.
				if(deviceName==null || !MogaFunctions.isMOGADevice(deviceName))
					return;
				
				if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {					
					
					// If the extra is missing, the default BOND_NONE sends the event down the
					// not-bonded branch.
					int state = intent.getIntExtra(
							BluetoothDevice.EXTRA_BOND_STATE,
							BluetoothDevice.BOND_NONE);
					if (state == BluetoothDevice.BOND_BONDED) {
						System.out.println("BT device BONDED");
						
					} else {

						System.out.println("BT device NOT BONDED");
						// Devices that are not Pro HID trigger a refresh broadcast, while Pro HID
						// devices instead lose their stored HID-connected record, keyed by
						// address.
						if(!MogaFunctions.isProHIDDevice(deviceName)){
							Intent broadCast = new Intent("com.vallerel.pivot.mogapgp/update_moga");
							context.sendBroadcast(broadCast);
						}
						if(MogaFunctions.isProHIDDevice(deviceName)){
							ApplicationPrefs.removeHIDConnected(context, device.getAddress());
						}						
					}

				}else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
					System.out.println("*** ACTION_ACL_CONNECTED *** ::  "+device.getBondState());
					
					_context = context;				
					
					// A repeated connect cancels the earlier pending check, so only one timer can
					// fire for a device.
					if(_deviceList!=null && _deviceList.containsKey(device)){
						stopTimers(_deviceList.get(device));
					}
					
					if(_deviceList==null)
						_deviceList = new LinkedHashMap<BluetoothDevice, Timer>();
					
					// Registers the device with no timer before its bond state is known.
					_deviceList.put(device, null);				
					
					if(device.getBondState()==BluetoothDevice.BOND_BONDED){
						updateStatus(device);
					}
					else{
						// not bonded yet: check the bond state again after 20 seconds
						_handler = new Handler();
						// Each check gets its own Timer, stored in the map so that a disconnect or
						// a reconnect can cancel it before it fires.
						Timer timer = new Timer();
						timer.schedule(new DeviceTimerTask(device, timer), 20000);
						System.out.println("Timer is scheduled");
						_deviceList.put(device, timer);
					}
					
				}else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
					
					System.out.println("*** ACTION_ACL_DISCONNECTED *** ::  "+device.getBondState());
					
					// Cancels any pending check but keeps the device in the map, with a null
					// timer.
					if(_deviceList!=null && _deviceList.containsKey(device)){	
						stopTimers(_deviceList.get(device));
						_deviceList.put(device, null);
					}
					
					LinkedHashMap<String, String> list = MogaFunctions.queryActiveMogaDevices(context);
					System.out.println("Active BT Devices : "+list.toString());
					
					// Only a device still listed as active, keyed by its address, is reported as
					// disconnected.
					if(list!=null && list.containsKey(device.getAddress())){						
						System.out.println("ACL_DISCONNECTED list contains : "+deviceName);
						// update status bar notification
						updateStatusBarNotification(context,false,device);
						
						// Pro HID devices trigger a plain refresh broadcast, and other devices
						// trigger the delayed disconnect-and-restart broadcast.
						if(MogaFunctions.isProHIDDevice(deviceName)){
							Intent broadCast = new Intent("com.vallerel.pivot.mogapgp/update_moga");
							context.sendBroadcast(broadCast);
						}
						else{							
							Intent broadCast = new Intent("com.vallerel.pivot.mogapgp/disconnect_moga_start_after_sometime");
							context.sendBroadcast(broadCast);
						}
						
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only printed, so the broadcast still completes normally.
			e.printStackTrace();
		}

	}
	
	/**
	 * Reports the device as connected only if it is bonded by now. A device still unbonded when
	 * the timer fires gets no further check, because nothing schedules another timer.
	 */
	private void updateStatus(BluetoothDevice bd){
		
		// _context stays null until the first link connect, so a call made before then does
		// nothing.
		if(_context==null || bd == null || bd.getName()==null)
			return;
		
		if (bd.getBondState() == BluetoothDevice.BOND_BONDED) {
			
			// update status bar notification
			updateStatusBarNotification(_context,true,bd);
			Intent intent = new Intent("com.vallerel.pivot.mogapgp/disconnect_moga");
			_context.sendBroadcast(intent);
		}		
		
	}
	
	/**
	 * One-shot check bound to one device and to the Timer that runs it, which lets the task cancel
	 * its own Timer.
	 */
	private final class DeviceTimerTask extends TimerTask {
		private BluetoothDevice device = null;
		private Timer timer = null;
		
		DeviceTimerTask(BluetoothDevice bd, Timer t){
			device = bd;
			timer = t;
		}
		public void run() {
			_handler.post(new Runnable() {
				public void run() {
					System.out.println("Timer fired : ACTION_ACL_CONNECTED : ");					
					updateStatus(device);
				}
			});
			// The check runs once, so its timer's thread ends with it.
			timer.cancel();
		}
	}
	
	/**
	 * A null timer means no check is pending, so nothing is cancelled.
	 */
	private void stopTimers(Timer timer){
		if(timer!=null){
			timer.cancel();
			System.out.println("BT Device status Timer is stopped");
		} 
	}

	/**
	 * Sends the connection flag on the STATUS_UPDATE action. BondStateListener sends the same
	 * action with false when the adapter turns off.
	 */
	public void sendConnectionStatusBroadcast(Context context,boolean status){
		Intent intent = new Intent("com.vallerel.moga.intent.action.STATUS_UPDATE");
		intent.putExtra("Connection_Status", status);
		context.sendBroadcast(intent); 
		System.out.println("Broadcast sent from BTDevicestate");
	}
	
	@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
	private void updateStatusBarNotification(Context context, boolean isConnected,
			BluetoothDevice device) {
		
		String title = device.getName();

		if (isConnected) {
			System.out.println("Device : "+title+" CONNECTED ");
			ApplicationPrefs.setBTConnectedDevice(context, device);			
			// A null name becomes empty before the Pro HID check.
			title = ((title != null) ? title : "");
			if(MogaFunctions.isProHIDDevice(title)){
				ApplicationPrefs.setHIDConnected(context, device);
			}
		} else{
			ApplicationPrefs.removeBTConnectedDevice(context, device.getAddress());
		}

		LinkedHashMap<String, String> map = MogaFunctions
				.queryActiveMogaDevices(context);

		// another device is still connected: show that one instead
		if (!isConnected) {
			// Takes the first entry in the map's iteration order (insertion order for a
			// LinkedHashMap).
			if (map != null && map.size() > 0) {
				System.out.println("No need to update statusbar.Already Connected Devices : "+map.size());
				isConnected = true;
				String connectedName = "";
				Iterator<String> itr = map.keySet().iterator();
				while (itr.hasNext()) {
					String key = itr.next();
					connectedName = map.get(key);
					break;
				}
				title = connectedName;
			}
		}

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = -1;
		CharSequence tickerText = "";

		// Set the icon, scrolling text and timestamp
		icon = R.drawable.gamepad_connected;
		tickerText = context.getResources().getString(R.string.statusbar_text1);
		tickerText = title + " by PowerA is ";

		if (isConnected)
			tickerText = tickerText
					+ context.getResources().getString(R.string.statusbar_text2);
		else
			tickerText = tickerText
					+ context.getResources().getString(R.string.statusbar_text3);

		long when = System.currentTimeMillis();

		// This broadcast carries isConnected after the override above, so it reports true while
		// any device is still active.
		sendConnectionStatusBroadcast(context,isConnected);
		
		if (isConnected) {
			
			Notification notification = new Notification(icon, tickerText,
					when);

			CharSequence contentTitle = context.getResources().getString(R.string.app_name);
			CharSequence contentText = tickerText;
			Intent notificationIntent = new Intent(context,
					SplashScreen.class);
			// Request code 0 and flags 0 mean each call gets the same PendingIntent for
			// SplashScreen.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					0, notificationIntent, 0);

			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);

			// A fixed ID makes each connected update replace the previous notification instead of
			// adding another.
			mNotificationManager.notify(Constants.CONNECTIONSTATUS_NOTIFICATION_ID, notification); 
			System.out.println("Notification Added");
		} else {
			Common.removeStatusBarNotification(context);
			System.out.println("Notification Removed");
			
		}
	}
	
}
