/*
 * Handles Bluetooth broadcasts. When built with a GamepadBaseActivity it forwards every intent to
 * that activity; otherwise it handles adapter on and off itself. Adapter on sends a refresh
 * broadcast. Adapter off clears the stored connected devices, removes the notification, and
 * broadcasts a false connection status followed by disconnect_moga. Whichever path is taken, a
 * catalog update is broadcast afterwards.
 */
package com.vallerel.pivot.mogapgp.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.ui.GamepadBaseActivity;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Logger;

public class BondStateListener extends BroadcastReceiver {

	private GamepadBaseActivity _currActivity = null;

	public BondStateListener() {
		_currActivity = null;
	}

	public BondStateListener(GamepadBaseActivity activity) {
		_currActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The activity receives the intent unchecked, even when it is null.
		if (_currActivity != null)
			_currActivity.onBondStateChanged(intent);
		else if (intent != null) {

			String action = intent.getAction();

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				Logger.write(Logger.LogLevel.DEBUG, "ACTION_STATE_CHANGED");

				// If the state extra is missing, getInt returns 0, which matches neither branch,
				// so nothing is sent except the catalog update.
				int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);

				if (state == BluetoothAdapter.STATE_ON) {

					Intent broadCast = new Intent("com.vallerel.pivot.mogapgp/update_moga");
					context.sendBroadcast(broadCast);

				} else if (state == BluetoothAdapter.STATE_OFF) {

					MogaFunctions.removeAllConnectedDevices(context);
					Common.removeStatusBarNotification(context);

					Intent statusIntent = new Intent(
							"com.vallerel.moga.intent.action.STATUS_UPDATE");
					statusIntent.putExtra("Connection_Status", false);
					context.sendBroadcast(statusIntent);

					Intent broadCast = new Intent(
							"com.vallerel.pivot.mogapgp/disconnect_moga");
					context.sendBroadcast(broadCast);
				}
			}

		}

		try {

			// Runs for every broadcast this receiver gets, and failures are only printed.
			Common.sendBroadcast_CatalogUpdated(context);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
