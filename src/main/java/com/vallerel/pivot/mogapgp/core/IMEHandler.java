/*
 * Tracks whether this app's own input method is enabled and set as the system default, and opens
 * the system input method picker. It also runs one background watcher thread. Every 2 seconds the
 * thread reads the top activity of the most recent task and sets the Listener profile. It uses the
 * stored profile when that activity belongs to the package given through updateRunningPackage, and
 * "moga.xml" otherwise. startIMEHandler must run before updateRunningPackage, because the update
 * is dropped while no observer exists. The thread ends once the watched package is no longer the
 * top activity of any of the 25 tasks it reads.
 */
package com.vallerel.pivot.mogapgp.core;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.vallerel.controller.ime.Listener;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Logger;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class IMEHandler {

	/**
	 * Holds the thread running gIMEHandler; startIMEHandler uses isAlive() on it to tell a live
	 * watcher from one whose run loop has returned.
	 */
	private static Thread gIMEHandlerThread = null;

	private static ApplicationObserver gIMEHandler = null;

	/**
	 * IME is enabled?
	 * 
	 * @param Context
	 *            , activity is on context
	 * @return returns true if IME is enabled else returns false
	 */
	public static boolean isMOGA_IME_Enabled(Context context) {
		final InputMethodManager imm;
		boolean ret = false;
		try {
			imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm != null) {
				List<InputMethodInfo> list = imm.getEnabledInputMethodList();
				for (InputMethodInfo imi : list) {
					// The match is on package name only, so any enabled input method published by
					// this app counts; a null manager or any exception leaves the result false.
					if (imi.getPackageName().equals(context.getPackageName())) {
						ret = true;
						break;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return ret;
	}

	
	/**
	 * IME is set as default input method?
	 * 
	 * @param Context
	 *            , activity is on context
	 * @return returns true if IME is Set else returns false
	 */
	@SuppressLint("NewApi")
	public static boolean isIMESet(Context context) {
		final InputMethodManager imm;
		boolean ret = false;

		try {
			imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm != null) {
				List<InputMethodInfo> list = imm.getEnabledInputMethodList();
				for (InputMethodInfo imi : list) {
					if (imi.getPackageName().equals(context.getPackageName())) {
						// Compares the input method's full id with the system's
						// default-input-method setting; the break that follows runs on the first
						// input method from this package whether or not it matched, so a second
						// one from the same package is never checked.
						if (imi.getId().equals(android.provider.Settings.Secure.getString(context.getContentResolver(),
								android.provider.Settings.Secure.DEFAULT_INPUT_METHOD))) {
							ret = true;
						}
						break;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.writeException("isIMESet", e);
		}
		return ret;

	}

	public static void toggleIME(Context context) {
		InputMethodManager imeManager = (InputMethodManager) context
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);

		if (imeManager != null) {
			imeManager.showInputMethodPicker();
		}

	}

	public static void startIMEHandler(Context context) {
		// A finished thread cannot be restarted, so both statics are cleared and a fresh observer
		// and thread are built below; a still-running thread is left alone and no second watcher
		// is created.
		if (gIMEHandlerThread != null && !gIMEHandlerThread.isAlive()) {
			Logger.write("Thread is not Running....");
			gIMEHandlerThread = null;
			gIMEHandler = null;
		}
		if (gIMEHandlerThread == null) {
			gIMEHandler = new ApplicationObserver(context);
			gIMEHandlerThread = new Thread(gIMEHandler);
			gIMEHandlerThread.start();
		}
	}
	
	

	public static void updateRunningPackage(String package_name,
			String profilename) {
		// Reads the static once into a local so the null check and the lock act on the same
		// observer even if startIMEHandler replaces it meanwhile.
		ApplicationObserver handler = gIMEHandler;
		if (handler != null) {
			// Both are set together, so the observer never pairs one package with another's profile.
			synchronized (handler) {
				handler.setPackage(package_name);

				handler.setProfileName(profilename);
			}
		}
	}

	private final static class ApplicationObserver implements Runnable {

		private String _currentPackage = "";

		private String _profileName = "";

		private Context _context = null;

		public ApplicationObserver(Context context) {
			_context = context;

		}
		
		public void setProfileName(String profilename) {
			_profileName = profilename;
		}

		@Override
		public void run() {

			ActivityManager am = (ActivityManager) _context
					.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
				boolean isTaskStillRunning = true;
				while (isTaskStillRunning) {
					try {
						// The sleep comes first, so the first profile decision is made 2 seconds
						// after start; with the fields still at "" the top package cannot match,
						// "moga.xml" is set and the loop ends after that pass.
						Thread.sleep(2000);

						String currentPackage, profileName;
						// Copies both fields under the same lock that updateRunningPackage holds,
						// so one pass never sees a new package with the old profile name.
						synchronized (this) {
							currentPackage = _currentPackage;
							profileName = _profileName;
						}

						List<ActivityManager.RunningTaskInfo> taskInfo = am
								.getRunningTasks(25);

						Log.d("topActivity", "CURRENT Activity ::"
								+ taskInfo.get(0).topActivity.getClassName());

						// An empty task list makes get(0) throw; the catch below logs it and the
						// loop runs again, because isTaskStillRunning is still true at that point.
						ComponentName componentInfo = taskInfo.get(0).topActivity;

						String packageName = componentInfo.getPackageName();
						Log.d("topActivity", "CURRENT Running package ::"
								+ packageName);

						if (packageName.equals(currentPackage)) {

							// A profile name that opens from the app's assets goes through
							// setProfile; any other name is treated as a file under
							// Constants.GAMEPAD_ROOT.
							if (fileAvailableInAssets(profileName)) {
								Listener.setProfile(profileName);
							} else {
								Listener.setExternalProfile(Constants.GAMEPAD_ROOT + profileName);
							}
						} else {

							Listener.setProfile("moga.xml");

						}

						
						Logger.write("profile set :: " +  Listener.getProfile());

						// Assumes the watched package is gone and keeps looping only if some
						// task's top activity is still from that package; a package that is
						// running but not on top of any of the 25 tasks ends the thread.
						isTaskStillRunning = false;

						for (ActivityManager.RunningTaskInfo info : taskInfo) {

							if (info.topActivity.getPackageName().equals(
									currentPackage)) {

								isTaskStillRunning = true;
								break;
							}

						}

					} catch (Exception e) {

						Log.d("topActivity", "Exception :: " + e.toString());
					}

				}

				Logger.write("TASK is not Running. Terminate the thread.");
			}
		}
		
		
        private boolean fileAvailableInAssets(String fileName) {
            try {
                // open throws when the asset is missing, and the catch turns that into false; on
                // success the stream is closed at once because only its existence matters.
                InputStream inStream = _context.getAssets().open(fileName);
                if (inStream != null) {
                    inStream.close();
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

		public void setPackage(String package_name) {
			_currentPackage = package_name;
		}

	}

}
