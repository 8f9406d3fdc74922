package com.vallerel.controller.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.vallerel.controller.KeyEvent;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

/*
 * One paired controller. While started, its thread connects to the controller over RFCOMM and
 * reads its reports, one after another, each a type byte and its fields (java.io.DataInput):
 *
 *   'K' key action           a key went down (action 0) or up (action 1); key is Android's code
 *   'M' n (axis value) * n   n axes moved: axis is Android's axis id (byte), value a float
 *   'P' low                  the power low flag changed (0 or 1)
 *
 * Any other type byte ends the connection.
 */
class Device {

	static final long POLL_INTERVAL = 20;
	static final long RETRY_INTERVAL = 1000;

	final ControllerService mService;
	final DeviceManager mDeviceManager;
	final BluetoothDevice mBluetoothDevice;
	final HashMap<Integer, Integer> mKeys = new HashMap<Integer, Integer>();
	final HashMap<Integer, Float> mAxes = new HashMap<Integer, Float>();
	int mControllerId = 0;
	int mConnection = 0;
	int mPowerLow = 0;
	DeviceThread mThread = null;
	volatile BluetoothSocket mSocket = null;

	Device(ControllerService service, BluetoothDevice bluetoothDevice) {
		mService = service;
		mDeviceManager = service.mDeviceManager;
		mBluetoothDevice = bluetoothDevice;
	}

	/* Starts the device's thread unless it runs; it waits for the one that ran before. */
	synchronized void start() {
		if (mThread == null || !mThread.mRunning) {
			mThread = new DeviceThread(mThread);
			mThread.start();
		}
	}

	/* Ends the connection; the thread unregisters the device on its way out. */
	synchronized void stop() {
		if (mThread != null && mThread.mRunning) {
			mThread.mRunning = false;
			mThread.interrupt();
			close(mSocket);
		}
	}

	synchronized float getAxisValue(int axis) {
		Float value = mAxes.get(axis);
		return value != null ? value : 0.0f;
	}

	synchronized int getKeyCode(int keyCode) {
		Integer action = mKeys.get(keyCode);
		return action != null ? action : KeyEvent.ACTION_UP;
	}

	synchronized int getState(int state) {
		switch (state) {
		case 1:
			return mConnection;
		case 2:
			return mPowerLow;
		}
		return 0;
	}

	int getInt(int what) {
		return getState(what);
	}

	long getLong(int what) {
		return getInt(what);
	}

	static void close(BluetoothSocket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// Closed already
		}
	}

	class DeviceThread extends Thread {
		Thread mPrevious;
		volatile boolean mRunning = true;

		DeviceThread(Thread previous) {
			mPrevious = previous;
		}

		@Override
		public void run() {
			try {
				if (mPrevious != null)
					mPrevious.join();
				mPrevious = null;
				while (mRunning) {
					if (mDeviceManager.blockConnections || mDeviceManager.hidConnected) {
						sleep(RETRY_INTERVAL);
					} else if (connect()) {
						serve();
					} else {
						sleep(RETRY_INTERVAL);
					}
				}
			} catch (InterruptedException e) {
				// Stopped
			}
		}

		/* Connects when this device's turn in the service's connect queue comes. */
		boolean connect() throws InterruptedException {
			String address = mBluetoothDevice.getAddress();
			mService.connectQueue.put(address);
			try {
				while (!address.equals(mService.connectQueue.peek()))
					sleep(POLL_INTERVAL);
				mSocket = mBluetoothDevice
						.createRfcommSocketToServiceRecord(ControllerService.CONTROLLER_SERVICE_UUID);
				if (!mRunning)
					return false;
				mSocket.connect();
				return true;
			} catch (IOException e) {
				close(mSocket);
				return false;
			} finally {
				mService.connectQueue.remove(address);
			}
		}

		void serve() throws InterruptedException {
			synchronized (Device.this) {
				mKeys.clear();
				mAxes.clear();
				mPowerLow = 0;
				mConnection = 1;
			}
			mDeviceManager.register(Device.this);
			int id = mControllerId;
			mService.mListenerManager.broadcastState(id, 1, 1);
			try {
				DataInputStream input = new DataInputStream(mSocket.getInputStream());
				while (mRunning && !mDeviceManager.connectionBreak) {
					if (input.available() > 0)
						read(input, id);
					else
						sleep(POLL_INTERVAL);
				}
			} catch (IOException e) {
				// Connection lost
			} finally {
				close(mSocket);
				synchronized (Device.this) {
					mConnection = 0;
				}
				mDeviceManager.unregister(Device.this);
				mService.mListenerManager.broadcastState(id, 1, 0);
			}
		}

		void read(DataInputStream input, int id) throws IOException {
			int type = input.readUnsignedByte();
			if (type == 'K') {
				int keyCode = input.readUnsignedByte();
				int action = input.readUnsignedByte();
				synchronized (Device.this) {
					mKeys.put(keyCode, action);
				}
				mService.mListenerManager.broadcastKey(id, keyCode, action);
			} else if (type == 'M') {
				int[] axes = new int[input.readUnsignedByte()];
				float[] values = new float[axes.length];
				for (int i = 0; i < axes.length; i++) {
					axes[i] = input.readUnsignedByte();
					values[i] = input.readFloat();
					synchronized (Device.this) {
						mAxes.put(axes[i], values[i]);
					}
				}
				mService.mListenerManager.broadcastMotion(id, axes, values, new int[0], new float[0]);
			} else if (type == 'P') {
				int powerLow = input.readUnsignedByte();
				synchronized (Device.this) {
					mPowerLow = powerLow;
				}
				mService.mListenerManager.broadcastState(id, 2, powerLow);
			} else {
				throw new IOException("Unknown report " + type);
			}
		}
	}
}
