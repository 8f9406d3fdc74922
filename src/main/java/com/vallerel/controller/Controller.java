package com.vallerel.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Client of the controller service. Each instance binds the service between init() and exit();
 * what it is asked before the service is connected is kept and sent when it connects.
 */
public class Controller {
	/* The services the instances are connected to, the latest last; getInfo asks the latest. */
	static final ArrayList<IControllerService> sServices = new ArrayList<IControllerService>();

	final Context mContext;
	final IControllerListener.Stub mListener = new Listener();
	final ServiceConnection mConnection = new Connection();
	volatile ControllerListener mControllerListener = null;
	volatile Handler mHandler = null;
	IControllerService mService = null;
	boolean mBound = false;
	boolean mResumed = false;
	boolean mResumeDelivered = false;
	Boolean mAllowNewConnections = null;

	Controller(Context context) {
		mContext = context.getApplicationContext();
	}

	public static Controller getInstance(Context context) {
		return new Controller(context);
	}

	public synchronized boolean init() {
		if (!mBound) {
			Intent intent = new Intent(IControllerService.class.getName());
			ResolveInfo info = mContext.getPackageManager().resolveService(intent, 0);
			if (info != null) {
				intent.setPackage(info.serviceInfo.packageName);
				mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			}
		}
		return mBound;
	}

	public void setListener(ControllerListener listener, Handler handler) {
		mControllerListener = listener;
		mHandler = handler;
	}

	public synchronized void onResume() {
		mResumed = true;
		deliverResume();
	}

	public synchronized void onPause() {
		mResumed = false;
		deliverResume();
	}

	public synchronized void exit() {
		onPause();
		try {
			if (mService != null)
				mService.unregisterListener(mListener, 0);
		} catch (RemoteException e) {
			// The service is gone, and the listener with it
		}
		if (mBound) {
			mContext.unbindService(mConnection);
			mBound = false;
		}
		setService(null);
	}

	public synchronized void allowNewConnections() {
		mAllowNewConnections = true;
		deliverAllowNewConnections();
	}

	public synchronized void disallowNewConnections() {
		mAllowNewConnections = false;
		deliverAllowNewConnections();
	}

	public int getInfo(int what) {
		IControllerService service = null;
		synchronized (sServices) {
			if (!sServices.isEmpty())
				service = sServices.get(sServices.size() - 1);
		}
		try {
			return service != null ? service.getInfo(what) : 0;
		} catch (RemoteException e) {
			return 0;
		}
	}

	void setService(IControllerService service) {
		synchronized (sServices) {
			sServices.remove(mService);
			if (service != null)
				sServices.add(service);
		}
		mService = service;
		mResumeDelivered = false;
	}

	void deliverAllowNewConnections() {
		try {
			if (mService != null && mAllowNewConnections != null) {
				if (mAllowNewConnections)
					mService.allowNewConnections();
				else
					mService.disallowNewConnections();
			}
		} catch (RemoteException e) {
			// Sent again when the service connects again
		}
	}

	/*
	 * Sends a resume (input listener and activity count up) or a pause that the service has not
	 * had yet, so that it never gets a pause without its resume.
	 */
	void deliverResume() {
		if (mService != null && mResumed != mResumeDelivered) {
			try {
				int code = mResumed ? 5 : 6;
				mService.registerListener2(mListener, code);
				mService.sendMessage(1, code);
				mResumeDelivered = mResumed;
			} catch (RemoteException e) {
				// Sent again when the service connects again
			}
		}
	}

	/* Called on binder threads: takes no lock, the service may hold its own. */
	void post(final Object event) {
		final ControllerListener listener = mControllerListener;
		Handler handler = mHandler;
		if (listener != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (event instanceof KeyEvent)
						listener.onKeyEvent((KeyEvent) event);
					else if (event instanceof MotionEvent)
						listener.onMotionEvent((MotionEvent) event);
					else
						listener.onStateEvent((StateEvent) event);
				}
			});
		}
	}

	class Listener extends IControllerListener.Stub {
		@Override
		public void onKeyEvent(KeyEvent event) {
			post(event);
		}

		@Override
		public void onMotionEvent(MotionEvent event) {
			post(event);
		}

		@Override
		public void onStateEvent(StateEvent event) {
			post(event);
		}
	}

	class Connection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			synchronized (Controller.this) {
				if (mBound) {
					setService(IControllerService.Stub.asInterface(binder));
					deliverAllowNewConnections();
					deliverResume();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (Controller.this) {
				setService(null);
			}
		}
	}
}
