/*
 * Pairs a Bluetooth device in Robolectric's adapter and writes key, motion and power reports into
 * its socket's input stream once ControllerService has connected it. Static helpers start and bind
 * the service and poll for conditions that other threads set.
 */
package com.vallerel.controller.service;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.vallerel.controller.IControllerService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Stand-in for a paired controller: a bonded device that, once the service has connected it,
 * writes reports in the format Device.java reads into Robolectric's Bluetooth socket.
 */
class Gamepad {
	final ControllerService mService;
	final BluetoothDevice mDevice;

	Gamepad(ControllerService service, String address, String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		mService = service;
		mDevice = adapter.getRemoteDevice(address);
		shadowOf(mDevice).setName(name);
		shadowOf(mDevice).setBondState(BluetoothDevice.BOND_BONDED);
		// setBondedDevices replaces the whole set, so the current set is copied and extended to
		// keep earlier pads bonded.
		HashSet<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(mDevice);
		shadowOf(adapter).setBondedDevices(bonded);
	}

	/* Creates the service with Bluetooth on and no controller bonded yet. */
	static ServiceController<ControllerService> startService() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>());
		// create() runs the service's onCreate after Bluetooth is enabled and the bonded set is
		// emptied.
		return Robolectric.buildService(ControllerService.class).create();
	}

	static IControllerService bind(ControllerService service) {
		return IControllerService.Stub.asInterface(
				service.onBind(new Intent(IControllerService.class.getName())));
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms up to 500 times, about 5 s, then checks once more and fails with
		// "timed out".
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	static void awaitOnMainLooper(BooleanSupplier condition) throws InterruptedException {
		await(() -> {
			// The main looper is idled on each poll, so work posted to it, such as listener calls,
			// runs.
			shadowOf(Looper.getMainLooper()).idle();
			return condition.getAsBoolean();
		});
	}

	Device device() {
		// The map is read under its own monitor, so the read is serialized with any code that
		// synchronizes on it.
		synchronized (mService.mDeviceManager.mKnownDevices) {
			return mService.mDeviceManager.mKnownDevices.get(mDevice);
		}
	}

	boolean isConnected() {
		return device() != null && device().getState(1) == 1;
	}

	void send(ByteArrayOutputStream report) throws IOException, InterruptedException {
		// Waits for the connection so that device() and its mSocket are set, then feeds the bytes
		// in as incoming socket data.
		await(this::isConnected);
		report.writeTo(shadowOf(device().mSocket).getInputStreamFeeder());
	}

	void key(int keyCode, int action) throws Exception {
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		report.write(new byte[] { 'K', (byte) keyCode, (byte) action });
		send(report);
	}

	void stick(float x, float y) throws Exception {
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(report);
		// Tag 'M' and byte 2 come first, then axis 0 with x and axis 1 with y, each float written
		// by DataOutputStream as four big-endian bytes.
		out.write(new byte[] { 'M', 2, 0 });
		out.writeFloat(x);
		out.writeByte(1);
		out.writeFloat(y);
		send(report);
	}

	void powerLow(int low) throws Exception {
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		report.write(new byte[] { 'P', (byte) low });
		send(report);
	}
}
