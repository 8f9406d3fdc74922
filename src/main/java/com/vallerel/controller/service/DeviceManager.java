package com.vallerel.controller.service;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.vallerel.controller.IControllerListener;
import com.vallerel.controller.KeyEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

class DeviceManager {

	final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	final HashMap<Integer, Device> mActiveDevices = new HashMap<Integer, Device>();
	final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver();
	final BitSet mIds = new BitSet();
	final HashMap<BluetoothDevice, Device> mKnownDevices = new HashMap<BluetoothDevice, Device>();
	final StopRunnable mStopRunnable = new StopRunnable();
	Thread mHidChecker = new HidChecker();
	int mActivityCountPauseResume = 0;
	boolean mIsBluetoothOn = false;
	boolean mIsScreenOn = false;
	// is hid connection made check
	public volatile boolean hidConnected = false;
	// join thread check
	volatile Boolean isExited = false;
	// stop new connections check
	Boolean blockConnections = false;
	// stop connection check
	Boolean connectionBreak = false;
	// Bluetooth profile ids polled by the HID checker: the HID host profile, and its id on Android 3.x
	final int HID_HOST_PROFILE;
	final int HONEYCOMB_HID_PROFILE;
	/* mService is the parent service that he is implemented from. */
	final ControllerService mService;

	public DeviceManager(ControllerService service) {
		HID_HOST_PROFILE = 4;
		HONEYCOMB_HID_PROFILE = 3;
		mService = service;
	}

	public void exit() {
		if (mAdapter != null) {
			mService.unregisterReceiver(mBroadcastReceiver);
			mService.mHandler.removeCallbacks(mStopRunnable);
			stopDevices();
			// set join thread check
			isExited = true;
			// join thread
			while (mHidChecker.isAlive()) {
				try {
					mHidChecker.join();
				} catch (InterruptedException ex) {
					// Ignore interrupts and keep waiting.
				}
			}
		}
	}

	/* These methods gets the state of the device. */
	public float getAxisValue(int controllerId, int axisId) {
		synchronized (mActiveDevices) {
			Device device = mActiveDevices.get(controllerId);
			float ret = 0.0f;
			if (device != null)
				ret = device.getAxisValue(axisId); // Only calls Device.
			return ret;
		}
	}

	public int getInfo(int what) {
		int ret = 0;
		switch (what) {
		case 1:
			synchronized (mKnownDevices) {
				ret = mKnownDevices.size();
			}
			break;
		case 2:
			synchronized (mActiveDevices) {
				ret = mActiveDevices.size();
			}
			break;
		}
		return ret;
	}

	public int getInt(int controllerId, int what) {
		synchronized (mActiveDevices) {
			Device device = mActiveDevices.get(controllerId);
			int ret = 0;
			if (device != null)
				ret = device.getInt(what);
			return ret;
		}
	}

	public int getKeyCode(int controllerId, int keyCode) {
		synchronized (mActiveDevices) {
			Device device = mActiveDevices.get(controllerId);
			int ret = KeyEvent.ACTION_UP;
			if (device != null)
				ret = device.getKeyCode(keyCode);
			return ret;
		}
	}

	public long getLong(int controllerId, int what) {
		synchronized (mActiveDevices) {
			Device device = mActiveDevices.get(controllerId);
			long ret = 0;
			if (device != null)
				ret = device.getLong(what);
			return ret;
		}
	}

	public int getState(int controllerId, int stateId) {
		synchronized (mActiveDevices) {
			Device device = mActiveDevices.get(controllerId);
			int ret = 0;

			/*
			 * If the active device is not present, then return 0
			 * (disconnected).
			 */
			if (device != null)
				ret = device.getState(stateId);
			return ret;
		}
	}

	// save the active devices to a config file on external storage

	public void setActiveDevices(String address1, String address2,
			String address3, String address4) {

		File newxmlfile = new File(Environment.getExternalStorageDirectory()
				+ "/gamepad/cfg.bda");
		try {
			newxmlfile.delete();
			newxmlfile.createNewFile();
		} catch (IOException e) {
			Log.e("IOException", "exception in createNewFile() method");
		}
		// we have to bind the new file with a FileOutputStream
		FileOutputStream fileos = null;
		try {
			fileos = new FileOutputStream(newxmlfile);
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", "can't create FileOutputStream");
		}
		// we create a XmlSerializer in order to write xml data
		XmlSerializer serializer = Xml.newSerializer();
		try {
			// we set the FileOutputStream as output for the serializer, using
			// UTF-8 encoding
			serializer.setOutput(fileos, "UTF-8");
			// Write <?xml declaration with encoding (if encoding not null) and
			// standalone flag (if standalone not null)
			serializer.startDocument(null, true);
			// set indentation option
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startTag(null, "controller");

			serializer.startTag(null, "property");
			serializer.attribute(null, "name", "active.device");
			serializer.attribute(null, "value", address1);
			serializer.attribute(null, "device", "1");
			serializer.endTag(null, "property");

			serializer.startTag(null, "property");
			serializer.attribute(null, "name", "active.device");
			serializer.attribute(null, "value", address2);
			serializer.attribute(null, "device", "2");
			serializer.endTag(null, "property");

			serializer.startTag(null, "property");
			serializer.attribute(null, "name", "active.device");
			serializer.attribute(null, "value", address3);
			serializer.attribute(null, "device", "3");
			serializer.endTag(null, "property");

			serializer.startTag(null, "property");
			serializer.attribute(null, "name", "active.device");
			serializer.attribute(null, "value", address4);
			serializer.attribute(null, "device", "4");
			serializer.endTag(null, "property");

			serializer.endTag(null, "controller");
			serializer.endDocument();
			// write xml data into the FileOutputStream
			serializer.flush();
		} catch (Exception e) {
			Log.e("Exception", "error occurred while creating xml file");
		} finally {
			// finally we close the file stream
			try {
				if (fileos != null)
					fileos.close();
			} catch (IOException e) {
			}
		}
	}

	// get everything from the file; fall back to the bonded devices

	public Set<BluetoothDevice> getActiveDevices() {
		Set<BluetoothDevice> loadedDevices = new HashSet<BluetoothDevice>();
		boolean failed = false;
		InputStream ins = null;
		try {
			ins = new FileInputStream(new File(
					Environment.getExternalStorageDirectory() + "/gamepad",
					"cfg.bda"));
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(ins, null);
			String path = "";
			String key, value, device;
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					path = String.format("%s/%s", path, parser.getName());
					// start reading element property.
					if ("/controller/property".equals(path)) {
						key = parser.getAttributeValue(null, "name");
						if (key != null) {
							value = parser.getAttributeValue(null, "value");
							if (value != null) {
								device = parser.getAttributeValue(null,
										"device");
								if ("active.device".equals(key)
										&& !value.equals("")) {
									if (BuildOptions.MONITOR)
										mService.mMonitorManager
												.broadcast(4, 0,
														"Device " + device
																+ " added.");
									loadedDevices.add(mAdapter
											.getRemoteDevice(value));
								}
							}
						}
					}
					break;

				case XmlPullParser.END_TAG:
					path = path.substring(0, path.lastIndexOf('/'));
					break;
				}
			}
		} catch (Exception e) {
			failed = true;
		} finally {
			try {
				if (ins != null)
					ins.close();
			} catch (IOException e) {
			}
		}
		if (failed) {
			loadedDevices = mAdapter.getBondedDevices();
		}
		return loadedDevices;
	}

	/*
	 * Allow or block new connections, and drop existing ones.
	 */
	public void allowNewConnections() {
		blockConnections = false;
		mService.mMonitorManager.broadcast(4, 0,
				"Allowing New Connections.");
	}

	public void disallowNewConnections() {
		blockConnections = true;
		mService.mMonitorManager.broadcast(4, 0,
				"Blocking New Connections.");
	}

	public boolean isAllowingNewConnections() {
		mService.mMonitorManager.broadcast(4, 0,
				"Allowing new connections? "
						+ Boolean.toString(!blockConnections) + ".");
		return !blockConnections;
	}

	public void dropConnections() {
		mService.mMonitorManager.broadcast(4, 0,
				"Dropping all connections.");
		connectionBreak = true;
	}

	// hid check support adding
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	class HidChecker extends Thread {
		BluetoothProfile.ServiceListener mProfileListener;
		BluetoothProfile mHoneycombHidProxy = null;
		BluetoothProfile mHidHostProxy = null;

		@Override
		public void run() {
			// keep track of the profile proxies as they connect and disconnect
			mProfileListener = new BluetoothProfile.ServiceListener() {
				@Override
				public void onServiceConnected(int profile,
						BluetoothProfile proxy) {
					if (profile == HONEYCOMB_HID_PROFILE)
						mHoneycombHidProxy = proxy;
					if (profile == HID_HOST_PROFILE)
						mHidHostProxy = proxy;
				}

				@Override
				public void onServiceDisconnected(int profile) {
					if (profile == HONEYCOMB_HID_PROFILE)
						mHoneycombHidProxy = null;
					if (profile == HID_HOST_PROFILE)
						mHidHostProxy = null;
				}
			};
			try {
				mAdapter.getProfileProxy(mService, mProfileListener,
						HONEYCOMB_HID_PROFILE);
			} catch (Exception e) {

			}
			try {
				mAdapter.getProfileProxy(mService, mProfileListener,
						HID_HOST_PROFILE);
			} catch (Exception e) {

			}
			while (!isExited) {
				boolean done = false;
				List<BluetoothDevice> devices = null;
				int[] states = { BluetoothProfile.STATE_CONNECTED,
						BluetoothProfile.STATE_CONNECTING };
				if (mHidHostProxy != null) {
					devices = mHidHostProxy.getDevicesMatchingConnectionStates(states);
					done = searchDevices(devices);
				}
				if (mHoneycombHidProxy != null && !done) {
					devices = mHoneycombHidProxy.getDevicesMatchingConnectionStates(states);
					done = searchDevices(devices);
				}
				hidConnected = done;
				try {
					sleep(1000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			mAdapter.closeProfileProxy(HONEYCOMB_HID_PROFILE,
					mHoneycombHidProxy);
			mAdapter.closeProfileProxy(HID_HOST_PROFILE,
					mHidHostProxy);
		}

		// true if any of the devices has a name starting with an excluded prefix
		boolean searchDevices(List<BluetoothDevice> devices) {
			for (String exclude : mService.mExcludes) {
				for (BluetoothDevice device : devices) {
					if (device.getName().toUpperCase().startsWith(exclude))
						return true;
				}
			}
			return false;
		}
	}

	/*
	 * These methods are called on certain events. There are other little
	 * helpers in the BroadcastReceiver (below).
	 */

	public void init() {
		if (mService.mPowerManager != null)
			mIsScreenOn = mService.mPowerManager.isScreenOn();
		if (mAdapter == null) {
			if (BuildOptions.MONITOR)
				mService.mMonitorManager.broadcast(7, 0,
						"No Bluetooth hardware.");
		} else {
			mIsBluetoothOn = mAdapter.isEnabled();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intentFilter
					.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			mService.registerReceiver(mBroadcastReceiver, intentFilter);
			// lets start the HID checker
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mHidChecker.start();
			}
			startDevices();
		}
	}

	public void narrowcastState(IControllerListener listener) {
		synchronized (mActiveDevices) {
			for (int i = ControllerService.MIN_ID; i <= ControllerService.MAX_ID; i++) {
				Device device = mActiveDevices.get(i);
				if (device != null) {
					int connection = device
							.getState(1);
					mService.mListenerManager.narrowcastState(i,
							1, connection,
							listener);
					if (connection == 1) {
						int powerLow = device
								.getState(2);
						mService.mListenerManager.narrowcastState(i,
								2, powerLow,
								listener);
					}
				} else {
					mService.mListenerManager
							.narrowcastState(
									i,
									1,
									0,
									listener);
				}
			}
		}
	}

	synchronized void onBluetoothAdapterStateOn() {
		mIsBluetoothOn = true;
		mService.mHandler.removeCallbacks(mStopRunnable);
		startDevices();
	}

	synchronized void onBluetoothAdapterStateTurningOff() {
		mIsBluetoothOn = false;
		mService.mHandler.removeCallbacks(mStopRunnable);
		stopDevices();
	}

	/*
	 * If the device is bonded, then we add it to our list. It has to match the
	 * include list and should not match the exclusion list.
	 */
	synchronized void onBluetoothDeviceBondBonded(BluetoothDevice bluetoothDevice) {
		if (mIsBluetoothOn == false) {
			if (BuildOptions.MONITOR)
				mService.mMonitorManager.broadcast(5, 0,
						"Bluetooth off.");
		} else if (mIsScreenOn == false) {
			if (BuildOptions.MONITOR)
				mService.mMonitorManager.broadcast(5, 0, "Screen off.");
		} else if (mActivityCountPauseResume <= 0) {
			if (BuildOptions.MONITOR)
				mService.mMonitorManager.broadcast(5, 0,
						"Activities paused.");
		} else {
			synchronized (mKnownDevices) {
				String name = bluetoothDevice.getName().toUpperCase();

				boolean allowDevice = false;
				for (String include : mService.mIncludes) {
					if (name.startsWith(include)) {
						allowDevice = true;
						break;
					}
				}

				if (allowDevice) {
					for (String exclude : mService.mExcludes) {
						if (name.startsWith(exclude)) {
							allowDevice = false;
							break;
						}
					}

					if (allowDevice) {
						if (!mKnownDevices.containsKey(bluetoothDevice)) {
							if (BuildOptions.MONITOR)
								mService.mMonitorManager.broadcast(4, 0,
										String.format(
												"Adding Bluetooth device %s.",
												bluetoothDevice.getAddress()));

							Device device = new Device(mService,
									bluetoothDevice);

							mKnownDevices.put(bluetoothDevice, device);

							device.start();
						}
					}
				}
			}
		}
	}

	/*
	 * This device is no longer in the bond state. Tear it down and remove it
	 * from our list.
	 */
	synchronized void onBluetoothDeviceBondNone(BluetoothDevice bluetoothDevice) {
		synchronized (mKnownDevices) {
			Device device = mKnownDevices.remove(bluetoothDevice);
			if (device != null) {
				device.stop();
				if (BuildOptions.MONITOR)
					mService.mMonitorManager.broadcast(4, 0,
							String.format("Removed Bluetooth device %s.",
									bluetoothDevice.getAddress()));
			}
		}
	}

	/*
	 * This is essentially the onPause life cycle event, except that we have a
	 * bit of a delay before we actually shutoff the devices after the last
	 * activity has paused.
	 */
	synchronized void onPause() {
		if (BuildOptions.DEV)
			Log.d("DEV", "onPause is called.");
		mActivityCountPauseResume--;
		if (mActivityCountPauseResume == 0) {
			mService.mHandler.postDelayed(mStopRunnable, mService.PAUSE_TIMEOUT);
		}
	}

	/*
	 * This is essentially the onResume life cycle event. It cancels any
	 * pending delayed stop and starts the devices.
	 */
	synchronized void onResume() {
		if (BuildOptions.DEV)
			Log.d("DEV", "onResume is called.");
		mActivityCountPauseResume++;
		if (mActivityCountPauseResume > 0) {
			mService.mHandler.removeCallbacks(mStopRunnable);
			startDevices();
		}
	}

	/* This is the screen off life cycle event. */
	synchronized void onScreenOff() {
		if (BuildOptions.DEV)
			Log.d("DEV", "onScreenOff is called.");
		mIsScreenOn = false;
		mService.mHandler.removeCallbacks(mStopRunnable);
		stopDevices();
	}

	/* This is the screen on event. */
	synchronized void onScreenOn() {
		if (BuildOptions.DEV)
			Log.d("DEV", "onScreenOn is called.");
		mIsScreenOn = true;
		mService.mHandler.removeCallbacks(mStopRunnable);
		startDevices();
	}

	public void register(Device device) {
		synchronized (mIds) {
			device.mControllerId = mIds.nextClearBit(ControllerService.MIN_ID);
			mIds.set(device.mControllerId);
		}
		synchronized (mActiveDevices) {
			mActiveDevices.put(device.mControllerId, device);
		}
	}

	/*
	 * Forwards activity resume and pause events to onResume and onPause.
	 */
	public void setActivityState(int activityState) {
		switch (activityState) {
		case 5:
			if (BuildOptions.MONITOR)
				mService.mMonitorManager.broadcast(4, 0,
						"Activity resumed.");
			onResume();
			break;
		case 6:
			if (BuildOptions.MONITOR)
				mService.mMonitorManager.broadcast(4, 0, "Activity paused.");
			onPause();
			break;
		}
	}

	/*
	 * Device management, anything that is in the include list and not in the
	 * exclusion list, and in a paired state can be a device.
	 */
	void startDevices() {
		if (mIsBluetoothOn == false) {
			if (BuildOptions.MONITOR)
				mService.mMonitorManager.broadcast(5, 0,
						"Bluetooth off.");
		} else if (mIsScreenOn == false) {
			if (BuildOptions.MONITOR)
				mService.mMonitorManager.broadcast(5, 0, "Screen off.");
		} else if (mActivityCountPauseResume <= 0) {
			if (BuildOptions.MONITOR)
				mService.mMonitorManager.broadcast(5, 0,
						"Activities paused.");
		} else {
			synchronized (mKnownDevices) {
				Set<BluetoothDevice> activeDevices = getActiveDevices();
				Set<BluetoothDevice> oldDevices = mKnownDevices
						.keySet();
				// Turning off devices that are no longer active.
				Set<BluetoothDevice> disconnect = new HashSet<BluetoothDevice>(
						oldDevices);
				disconnect.removeAll(activeDevices);
				for (BluetoothDevice bluetoothDevice : disconnect) {

					Device device = mKnownDevices
							.remove(bluetoothDevice);
					if (device != null) {
						device.stop();
						if (BuildOptions.MONITOR)
							mService.mMonitorManager
									.broadcast(4, 0,
											String.format(
													"Removed Bluetooth device %s.",
													bluetoothDevice
															.getAddress()));

					}
				}

				// Add new devices.
				Set<BluetoothDevice> add = new HashSet<BluetoothDevice>(
						activeDevices);
				add.removeAll(oldDevices);
				for (BluetoothDevice bluetoothDevice : add) {
					String name = bluetoothDevice.getName()
							.toUpperCase();
					boolean allowDevice = false;
					for (String include : mService.mIncludes) {
						if (name.startsWith(include)) {
							allowDevice = true;
							break;
						}
					}
					if (allowDevice) {
						for (String exclude : mService.mExcludes) {
							if (name.startsWith(exclude)) {
								allowDevice = false;
								break;
							}
						}
						if (allowDevice) {
							if (BuildOptions.MONITOR)
								mService.mMonitorManager.broadcast(4, 0,
										String.format(
												"Adding Bluetooth device %s.",
												bluetoothDevice
														.getAddress()));
							Device device = new Device(mService,
									bluetoothDevice);

							mKnownDevices.put(bluetoothDevice, device);
						}
					}
				}

				// Starting all devices.
				for (Device device : mKnownDevices.values())
					device.start();

			}
		}
	}

	/* Stop Devices. */
	void stopDevices() {
		synchronized (mKnownDevices) {
			for (Device device : mKnownDevices.values())
				device.stop();
		}
	}

	public void unregister(Device device) {
		synchronized (mActiveDevices) {
			mActiveDevices.remove(device.mControllerId);
			if (mActiveDevices.isEmpty())
				connectionBreak = false;
		}
		synchronized (mIds) {
			mIds.clear(device.mControllerId);
			device.mControllerId = 0;
		}
	}

	/*
	 * This class implements onReceive and some method wrappers that will put
	 * the logic into this single receiver. This callback notifies us of major
	 * state change events. ie:the Bluetooth adapter state, Bonded device state,
	 * etc.
	 */
	class BroadcastReceiver extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int adapterState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
				switch (adapterState) {
				case BluetoothAdapter.STATE_ON:
					if (BuildOptions.MONITOR)
						mService.mMonitorManager.broadcast(4, 0,
								"Bluetooth on.");
					onBluetoothAdapterStateOn();
					break;

				case BluetoothAdapter.STATE_TURNING_OFF:
					if (BuildOptions.MONITOR)
						mService.mMonitorManager.broadcast(4, 0,
								"Bluetooth off.");
					onBluetoothAdapterStateTurningOff();
					break;
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				int bondState = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE,
						Integer.MIN_VALUE);
				BluetoothDevice bluetoothDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				switch (bondState) {
				case BluetoothDevice.BOND_BONDED:
					if (BuildOptions.MONITOR)
						mService.mMonitorManager.broadcast(4, 0,
								"Pairing device.");
					onBluetoothDeviceBondBonded(bluetoothDevice);
					break;

				case BluetoothDevice.BOND_NONE:
					if (BuildOptions.MONITOR) {

						mService.mMonitorManager.broadcast(4, 0,
								"Unpairing device.");
					}
					mService.connectQueue.remove(bluetoothDevice
							.getAddress());

					onBluetoothDeviceBondNone(bluetoothDevice);
					break;
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if (BuildOptions.MONITOR)
					mService.mMonitorManager.broadcast(4, 0, "Screen off.");
				onScreenOff();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if (BuildOptions.MONITOR)
					mService.mMonitorManager.broadcast(4, 0, "Screen on.");
				onScreenOn();
			}
		}
	}

	/*
	 * This runnable is posted with a delay (PAUSE_TIMEOUT) after the last
	 * activity has paused and stops all devices.
	 */
	class StopRunnable implements Runnable {

		@Override
		public void run() {
			stopDevices();
		}
	}
}
