/*
 * Binds to whichever installed service answers the IControllerManager action and holds that
 * binding between init() and exit(). The connection callbacks ignore the binder, so the binding
 * only creates and keeps the service running.
 */
package com.vallerel.controller.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

/**
 * Holds a binding of the controller service's manager interface between init() and exit().
 */
public class ControllerManager {
	final Context mContext;
	final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	boolean mBound = false;

	ControllerManager(Context context) {
		mContext = context;
	}

	public static ControllerManager getInstance(Context context) {
		return new ControllerManager(context);
	}

	public void init() {
		if (!mBound) {
			Intent intent = new Intent(IControllerManager.class.getName());
			// resolveService picks a matching service; setting its package makes the intent
			// explicit for bindService, and nothing is bound when no service matches.
			ResolveInfo info = mContext.getPackageManager().resolveService(intent, 0);
			if (info != null) {
				intent.setPackage(info.serviceInfo.packageName);
				mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	public void exit() {
		// mBound keeps unbindService from being called on a connection that is not bound, and it
		// lets init() bind again after exit().
		if (mBound) {
			mContext.unbindService(mConnection);
			mBound = false;
		}
	}
}
