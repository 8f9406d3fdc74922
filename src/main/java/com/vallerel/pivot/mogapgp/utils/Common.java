/*
 * Static helpers shared across the app: one stored application context, device and platform
 * checks, controller-service start and stop, a screen wake lock, keyboard and input filters, and
 * the launch logic that picks the first screen of gamepad setup. setContext must run first,
 * because most methods read the stored context and several cast it to Activity.
 * getIntent_SetupProcess checks Bluetooth hardware and its enabled state, then hands off to
 * getIntent_SetupProcess_BTEnabled, which uses the paired mode and the connected count to set
 * GamepadConfigurator's launch state and choose the next intent. The wake lock and the caller flag
 * are static state shared by every caller.
 */
package com.vallerel.pivot.mogapgp.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.ApplicationPrefs;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator;
import com.vallerel.pivot.mogapgp.utils.Enumerators.BuildMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.LaunchState;
import com.vallerel.pivot.mogapgp.utils.Enumerators.MogaMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairedMogaMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairingMogaMode;
import com.vallerel.pivot.mogapgp.utils.Logger.LogLevel;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Static PIVOT utils functional interface  */


public class Common 
{
	/** The main build version	*/
	public static final String BUILD_VERSION = "v1.2.5";
	
	/** Build date	*/
	public static final String BUILD_DATE = "160430";
	
	/** Build date. 		*/
	private static final int BUILD_YEAR  = 2016;
	
	/** Build date. 		*/
	private static final int BUILD_MONTH = (4); 
	
	/** Build date. 		*/
	private static final int BUILD_DAY   = 30;
	
	/** Build version number and date in one string	*/
	public static final String LAUNCHER_VERSION = "Build Version : " + BUILD_VERSION + "." + BUILD_DATE;
		
	/** Production Release, use this flag to turn certain features enabled / disabled   				*/
	public static final boolean PRODUCTION_RELEASE 		    = true;
	
	/** Global string which contains the ime jar version string   */	
	public static final String IME_JAR_VERSION 	= "v1.7.2.121108";
	
	/** Global string which contains the entire service version 					   */	
	public static final String SERVICE_VERSION 	    = "Service Version : " + Common.SERVICE_BUILD_VERSION + "." + Common.SERVICE_BUILD_DATE;
	
	/** Global string which contains the service build version 						   */	
	public static final String SERVICE_BUILD_VERSION = "v1.3.0d";
	
	/** Global string which contains the service build date 		 				   */	
	public static final String SERVICE_BUILD_DATE 	 = "130412";
	
	/** Global string which contains the settings build version 						   */	
	public static final String SETTINGS_BUILD_VERSION = "1.2.5";
	
	/** Flag used only for developer builds  */
	public static final boolean VK_MODE 	= false;
	
	/** Enumerator has two build modes for development purpose developer and production   */
	public static final BuildMode BUILD_MODE = BuildMode.PRODUCTION_BUILD;
	
	/** Whether the caller is the Gamepad Configurator	   */
	private static boolean gIsCallerGamePad = true;
	
	/** Gamepad configuration first time  				   		 				   */
	public static boolean gPairingFirstTime = false;
	
	/** Action that starts and stops the controller service   		*/
	private static String CONTROLLER_SERVICE_ACTION = "com.vallerel.controller.IControllerService";
	
	
	/** Context of the application  */
	private static Context gContext = null;
	
	/** Get context of the application  */
	public static Context getContext()
	{
		return gContext;
	}
	
	/** Set context of the current application   */
	public static void setContext(Context context)
	{
		// Every method that reads gContext depends on this assignment, so it must come before
		// them; otherwise getCommonFolderPath, HaveNetworkConnection and the device-size getters
		// throw NullPointerException.
		gContext = context;
		
		// The crash handler is attached to the same context that is stored for the other helpers.
		CrashReportHandler.attach(gContext);
	}
	
	/** Create / validate common pivot folder    */
	public static void createCommonFolder()
	{
		try 
		{
			// With no context set, the method returns quietly instead of throwing.
			if(gContext != null)
			{
				File targetDirectoryPath = gContext.getDir("General", Context.MODE_PRIVATE);
				
				if(targetDirectoryPath != null)
				{
					// getDir normally creates the directory itself, so this mkdirs call is only a
					// fallback if the directory is still missing.
					if(!targetDirectoryPath.exists())
					{
						targetDirectoryPath.mkdirs();
					}
				}
			}
		} 
		catch (Exception e) 
		{
			Logger.writeException("Create Folder", e);
		}
	}
	
	/** The folder that createCommonFolder makes, ending with '/' */
	public static String getCommonFolderPath()
	{
		// The trailing slash lets callers append a file name directly, as in getCommonFolderPath()
		// + "x.dat".
		return gContext.getDir(Constants.COMMON_FOLDER_NAME, Context.MODE_PRIVATE) + "/";
	}

	/** Get connected network availability */
	public static boolean HaveNetworkConnection() 
	{
		boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        
        // The cast needs gContext to be an Activity, or it throws ClassCastException before any
        // network check runs. Emulator builds always count as online.
        if(Common.isEmulator((Activity) gContext))
        {
        	return true;
        }
        
        ConnectivityManager cm = (ConnectivityManager) gContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null)
        {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            // Each network info is checked by type name, case-insensitively; any one connected
            // WIFI or MOBILE entry is enough to make the result true.
            for (NetworkInfo ni : netInfo) 
            {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                    {
                    	WifiManager wifiManager = (WifiManager)gContext.getSystemService(Context.WIFI_SERVICE);
                		int currentWiFiStrength = wifiManager.getConnectionInfo().getRssi();
                		System.out.println("RSSI" + currentWiFiStrength);
                		
                		// A connected Wi-Fi counts either way; the RSSI, for example -65 against
                		// -70, only picks which line is printed.
                		if(currentWiFiStrength >= -70)
                		{
                			System.out.println("GOOD RSSI");
                			haveConnectedWifi = true;
                		}
                		else
                		{
                			System.out.println("BAD RSSI");
                			haveConnectedWifi = true;
                		}
                    }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                    	haveConnectedMobile = true;
            }
	        
        }
        
        return haveConnectedWifi || haveConnectedMobile;
    }
	
	
	/** Returns if the current run is on emulator    */

	public static boolean isEmulator(Activity act) 
	{
		// The result depends only on Build.MODEL and Build.PRODUCT, compared exactly against two
		// fixed strings, so any other emulator image reports false.
		boolean isEmulator = "google_sdk".equals(Build.MODEL) || "google_sdk".equals(Build.PRODUCT) || "generic x86".equals(Build.MODEL) || "generic x86".equals(Build.PRODUCT);
		return isEmulator;
	}
	
	/** Is the call from the GamePad   */
	public static boolean getIsCallerGamePad()
	{
		// The flag starts as true and stays that way until setIsCallerGamePad changes it; it is
		// shared by all callers.
		return gIsCallerGamePad;
	}
	
	/** Set which activity has called the actual app   */
	public static void setIsCallerGamePad(boolean isCallerGamePad)
	{
		gIsCallerGamePad = isCallerGamePad;
	}
	
	/** Get width of the current device	*/
	public static int getDeviceWidth()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)gContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);		
		return metrics.widthPixels;
	}

	/** Get height of the current device	*/
	public static int getDeviceHeight()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)gContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
	
	/** Close all the below activities in a specific activity.*/
	public static void closeAllBelowActivities(Activity activity)
	{
		boolean isParentPresent = true;
		Activity activityParent = activity.getParent();
		
		if(activityParent != null)
		{
			// There is no normal exit. After the topmost activity is finished, activityParent is
			// null, and the next getParent call throws, which ends the loop.
			while(isParentPresent)
			{
				try
				{
					Activity currActivity = activityParent;
					activityParent = currActivity.getParent();	
					currActivity.finish();
				}
				catch(Exception e)
				{
					isParentPresent = false;
				}
			}	
		}
	}
	
	/* For Motorola and HTC Devices Controller Services's Launch Scheduler Time; only logs the match and always returns false */
	public static boolean isMotorolaHtcDevice()
	{
		String manufacturer = Build.MANUFACTURER;	
		
		if(manufacturer != null)
		{
			manufacturer = manufacturer.toLowerCase();
			if(manufacturer.contains("motorola") || manufacturer.contains("htc"))
			{
				Logger.write(LogLevel.INFO, "It's a " + manufacturer + " device.");
			}
		}
		
		return false;
	}
	
	
	public static boolean isKindleFireDevice()
	{
		// A null manufacturer returns false without looking at Build.PRODUCT. Otherwise, a match
		// on "amazon" in the manufacturer or on "kindle" or "fire" in the product name is enough,
		// so any product whose name contains "fire" counts too.
		String manufacturer = Build.MANUFACTURER;	
		if(manufacturer != null)
		{
			manufacturer = manufacturer.toLowerCase();
			if(manufacturer.contains("amazon") || Build.PRODUCT.toLowerCase().contains("kindle") || Build.PRODUCT.toLowerCase().contains("fire"))
			{
				Logger.write(LogLevel.INFO, "It's a " + manufacturer + " device.");
				return true;
			}
		}
		
		return false;
	}
	
	
	
	/* Stop Controller Service on Exit of the Application */
	public static void stopControllerService(Context context)
	{
		try
		{
			Intent intent = null;
			// Setting the package makes the intent explicit to this app, so only its own service
			// that handles the action is affected.
			intent = new Intent(CONTROLLER_SERVICE_ACTION).setPackage(context.getPackageName());
			// stopService returns false when no matching service was running; that result is only
			// logged.
			boolean ret = context.stopService(intent);
			Logger.write(LogLevel.DEBUG, "SERVICE STOPPED ::: " + ret);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Logger.writeException("StopService", ex);
		}
	}
	
	
	/* Start Controller Service on Entry to the Application */
	public static void startControllerService(Context context)
	{
		try
		{
			Intent intent = new Intent(CONTROLLER_SERVICE_ACTION).setPackage(context.getPackageName());
			// A null component name means no service matched the intent; this is logged, not
			// treated as an error.
			ComponentName compName = context.startService(intent);
			Logger.write(LogLevel.DEBUG, "SERVICE STARTED ::: " + compName);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Logger.writeException("StartService", ex);
		}
	}
	
	/**
	 * Named values for setScreenLock's argument: ACQUIRE is true and RELEASE is false.
	 */
	public static boolean ACQUIRE = true;
	public static boolean RELEASE = false;
	
	/** Screen state  	*/
	private static PowerManager.WakeLock _gWakeLock = null; 
	
	
	
	public static void setScreenLock(boolean state)
	{
		Logger.write(LogLevel.DEBUG,  "setScreenLock :: " + gContext + " : " + _gWakeLock);
		
		// Without a context no PowerManager can be reached, so the call does nothing.
		if(gContext == null)
			return;
		
		// The lock is created lazily and reused across calls until a release sets it back to null.
		if(_gWakeLock == null)
		{
			PowerManager powerManager =  (PowerManager)gContext.getSystemService(Context.POWER_SERVICE);
    		_gWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Launcher");
		}
		
		if(state)
		{
			Logger.write(LogLevel.DEBUG,  "ON :: Screen Lock HELD ::  " + _gWakeLock.isHeld());
			
			// Wake locks are reference-counted by default, so this isHeld check keeps repeated
			// ACQUIRE calls from stacking acquisitions that one release would not undo.
			if(_gWakeLock.isHeld() == false)
			{
				_gWakeLock.acquire();
				Logger.write(LogLevel.DEBUG, "Screen Lock ACQUIRED "); 
			}
		}
		else
		{
			Logger.write(LogLevel.DEBUG,  "OFF :: Screen Lock HELD ::  " + _gWakeLock.isHeld());
			
			if(_gWakeLock.isHeld() == true)
			{
				_gWakeLock.release();
				Logger.write(LogLevel.DEBUG, "Screen Lock RELEASED"); 
			}
			// Dropping the reference means the next ACQUIRE builds a fresh lock; a RELEASE with no
			// lock held creates one and then discards it.
			_gWakeLock = null;
		}
	}

	/** Get current logged in google account	*/
	public static String getGoogleAccountEmail()
	{
		if(gContext != null)
		{
			AccountManager am = AccountManager.get(gContext);
			if(am != null)
			{
				String account_type = "com.google";
				// Kindle devices use a different account type for Google accounts, so the type is
				// switched before the lookup.
				if(isKindleFireDevice())
				{
					account_type = "com.amazon.pim.account.google";
				}
				Account[] accounts = am.getAccountsByType(account_type);
				
				if(accounts != null)
				{
					if(accounts.length > 0 && accounts[0] != null)
					{
						return accounts[0].name;
					}
				}
				
				// If no account of the chosen type exists, the first account of any type is
				// returned instead; with no accounts at all, or no context, the result is the
				// empty string.
				Account[] allAccounts = am.getAccounts();
				if(allAccounts != null)
				{
					if(allAccounts.length > 0 && allAccounts[0] != null)
					{
						return allAccounts[0].name;
					}
				}
			}
		}
		
		return "";
	}
	
	/** KEYBOARD OPERATIONS 	*/
	public static void hideKeyBoard(Activity activity, View edittext)
	{
		if(activity != null && edittext != null)
		{
			InputMethodManager in = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    	// The window token comes from the passed view, so the view must be attached to a
	    	// window for the keyboard to be hidden.
	    	in.hideSoftInputFromWindow(edittext.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
		
	/** KEYBOARD OPERATIONS		*/
	public static void showKeyBoard(Activity activity, EditText edittext)
	{
		if(activity != null && edittext != null)
		{
	    	InputMethodManager in = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    	in.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	/** InputFilter for restricting the input character to 4 at a time 	*/
	public static InputFilter _lengthFilter = new InputFilter.LengthFilter(4);
	
	/** InputFilter for letters and digits only allowed 	*/
	public static InputFilter _alphaNumericfilter = new InputFilter() 
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
        {
            // Returning "" drops the whole inserted chunk if any one character is not a letter or
            // digit, so pasting "ab-1" inserts nothing at all; returning null keeps the input
            // unchanged.
            for (int i = start; i < end; i++) 
            {
                if (!Character.isLetterOrDigit(source.charAt(i))) 
                {
                    return "";
                }
            }
            return null;
        }
    };
   
    public static boolean canInstallFromOtherSources(Context context)
	 {
	        boolean canInstallFromOtherSources = false;

	        try 
	        {
	            // Only a stored value of 1 means allowed; if the setting cannot be read, the
	            // exception is printed and the result stays false.
	            if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1) 
	            {
	            	canInstallFromOtherSources = true;
	            } 
	            else 
	            {
	            	canInstallFromOtherSources = false;
	            }
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }

	        return canInstallFromOtherSources;
	 }
    
    
    public static void removeStatusBarNotification(Context cxt)
    {
    	if(cxt != null)
    	{
    		String ns = Context.NOTIFICATION_SERVICE;
    		NotificationManager notificationManager = (NotificationManager) cxt.getSystemService(ns);
    		// Cancels only the connection-status notification, using the ID from Constants; other
    		// notifications are left alone.
    		notificationManager.cancel(Constants.CONNECTIONSTATUS_NOTIFICATION_ID);
    	}
    }
    
    public static boolean isBluetoothEnabled()
    {
    	BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth hardware, so it is reported as
        // disabled.
        if (ba == null) 	//devices without bluetooth
        {
        	Logger.write(LogLevel.INFO, "******** There is no bluetooth, we shoudn't be calling this method. *****");
            return false;
        }
        else
        {
            return ba.isEnabled();
            
        }
		
    }

    public static boolean isPivotRunning(Context context) 
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list is scanned by each task's base activity package, compared to this app's package
        // ignoring case; the first match returns true.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE); 
        for (ActivityManager.RunningTaskInfo task : taskInfo) 
        {
            if (task.baseActivity.getPackageName().equalsIgnoreCase("com.vallerel.pivot.mogapgp")) 
            {
            	Logger.write(LogLevel.INFO, "Pivot Application is running.");
                return true;
            }
        }
        return false;
    }
    
    
    /* 
     * Prepare Launch Intent and Set Launch State Logic
     */
    public static Intent getIntent_SetupProcess(GamepadConfigurator act)
    {
    	Intent result;
    	ActivityLaunchManager.getIntent_Home(act);
    	
    	// Order matters: missing hardware is checked before the enabled state, and only with both
    	// present does pairing and connection decide the screen. Each branch sets the launch state
    	// before choosing its intent.
    	if(act.hasBluetooth() == false)	//devices without bluetooth
		{
			GamepadConfigurator.setLaunchState(LaunchState.BLUETOOTH_NOT_AVAILABLE);
			Logger.write(LogLevel.WARN, " ***  BLUETOOTH IS NOT AVAILABLE *** ");
			result = ActivityLaunchManager.getIntent_BTNotDetected(act);
		}
    	else if(isBluetoothEnabled() == false)
    	{
    		GamepadConfigurator.setLaunchState(LaunchState.BLUETOOTH_DISABLED);
    		Logger.write(LogLevel.WARN, " ***  BLUETOOTH IS NOT ENABLED *** ");
    		result = ActivityLaunchManager.getIntent_EnableBT(act);
    	}
    	else
    	{
    		result = getIntent_SetupProcess_BTEnabled(act);
    	}
    	
    	return result;
    }
    
	public static Intent getIntent_SetupProcess_BTEnabled(GamepadConfigurator act)
	{
		Intent result;
		
		// NONE means no controller is paired, and the user is sent to controller selection.
		PairedMogaMode mode = MogaFunctions.getPairedMogaMode(null);
		
		if(mode == PairedMogaMode.NONE)
		{
			GamepadConfigurator.setLaunchState(LaunchState.NOT_PAIRED);
			Logger.write(LogLevel.WARN, " ***  NO MOGA IS PAIRED *** ");
			
			result = ActivityLaunchManager.getIntent_SelectMoga(act, false);
		}
		else
		{
			int count = MogaFunctions.getConnectedMOGACount(act);
			Logger.write(LogLevel.WARN, " ***  MOGA CONNECTED COUNT *** ::  " + count);
			// Exactly one connected controller leads to the success screen; more than one is
			// handled just below.
			if(count == 1)
			{
				GamepadConfigurator.setLaunchState(LaunchState.ROCK_N_ROLL);
				Logger.write(LogLevel.WARN, " ***  GAMEPAD IS CONNECTED *** ");
				
				result = ActivityLaunchManager.getIntent_Success(act);
			}
			else
			{
				if(count > 1)	// Set launch state as connected. 
				{			
					GamepadConfigurator.setLaunchState(LaunchState.ROCK_N_ROLL);
					Logger.write(LogLevel.WARN, " ***  MULTIPLE GAMEPAD IS CONNECTED *** ");
					// With several controllers connected, the multi-controller screen is started
					// here directly and null is returned, so callers must allow a null intent.
					result = null;	//To avoid Success Page...
					ActivityLaunchManager.launchMultiMogaScreen(act, MogaMode.NONE, PairingMogaMode.NONE, false, null);
				}
				else
				{		
					// Reached for a count of zero or less: paired but not connected.
					GamepadConfigurator.setLaunchState(LaunchState.DISCONNECTED);
					
					boolean isProAdShown = ApplicationPrefs.getProAdShown(act);
					if(mode == PairedMogaMode.MOGA1)
					{
						// The ad screen is shown only once, after the release date, and only to a
						// MOGA1 pairing; the flag is stored right after the intent is built so
						// later launches skip it.
						if(afterProReleaseDate() == true && isProAdShown == false)
						{
							Logger.write("Moga PRO is released & ad screen is not shown yet...");
							
							//Indicate Moga Pro Is Available Screen Loading ...
							result = ActivityLaunchManager.getIntent_MogaProAvailable(act);
							ApplicationPrefs.setProAdShown(act, true);
						}
						else
						{	
							Logger.write(LogLevel.WARN, " ***  GAMEPAD IS NOT CONNECTED *** ");
							//Indication Moga Connection Pair/Retry if not connected
							result = ActivityLaunchManager.getIntent_Connecting(act, MogaMode.NONE, PairingMogaMode.NONE, false, null, false);
						}
					}
					else
					{
						// Other paired modes never see the ad, so the flag is set now to keep it
						// from appearing later.
						ApplicationPrefs.setProAdShown(act, true);
						
						Logger.write(LogLevel.WARN, " ***  GAMEPAD IS NOT CONNECTED *** ");
						//Moga Connection Pair/Retry if not connected
						result = ActivityLaunchManager.getIntent_Connecting(act, MogaMode.NONE, PairingMogaMode.NONE, false, null, false);
					}					
				}
			}
		}
		
		return result;
    }
	
	public static boolean afterProReleaseDate()
	{
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Formatting the current time and parsing it back removes the time of day, so only
			// calendar dates are compared; for example, any time on the release day itself
			// compares as equal and returns true.
			String currentTS = sdf.format(System.currentTimeMillis());
			
			Logger.write("Today's Date :: " + currentTS);		

			Date today = sdf.parse(currentTS);
			// A ParseException here is caught below and gives false.
			Date releaseDate = sdf.parse(PRO_RELEASED_DATE);
	
			Calendar todayCal = Calendar.getInstance();
			Calendar releaseCal = Calendar.getInstance();		
	
			todayCal.setTime(today);
			releaseCal.setTime(releaseDate);
	
			if (todayCal.after(releaseCal))
			{
				Logger.write(LogLevel.INFO,"Today Date is after May 15. ");
				return true;
			}
			else if (todayCal.before(releaseCal)) 
			{
				Logger.write(LogLevel.INFO,"Today Date is before May 15");
				return false;
			}
			else if (todayCal.equals(releaseCal))
			{
				Logger.write(LogLevel.INFO,"Today Date is equal May 15");
				return true;
			}
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		return false;		
	}
	
	/**
	 * Parsed with the same yyyy-MM-dd pattern used for today's date in afterProReleaseDate.
	 */
	private final static String PRO_RELEASED_DATE = "2013-04-15";
	
	public static void killSettingsApp(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if(am != null)
		{
			String settingsPackage = "com.android.settings";
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			boolean isFound = false;
			if(processes != null)
			{
				for (ActivityManager.RunningAppProcessInfo info : processes)
				{
					if(info == null)
						continue;
					
					if(isFound == false)
					{
						if(info.pkgList != null)
						{
							for(String packagename : info.pkgList) 
							{
								// Package names are lowercased and checked with contains, so any
								// package whose name includes the settings package matches. The
								// first matching process is stopped in three ways: a package
								// restart, killing its pid and killing background processes.
								if(packagename.toLowerCase().contains(settingsPackage))
								{
									isFound = true;
									am.restartPackage(settingsPackage);
									
									android.os.Process.killProcess(info.pid);							
									am.killBackgroundProcesses(packagename);
									Logger.write(LogLevel.DEBUG, "Settings killed :: " + info.pid);
									break;
								}
							}	
						}						
					}
					else
					{
						// After the first match the outer loop stops, so at most one process is
						// acted on.
						break;
					}
				}
			}
		}
	}
	
	
	public static boolean isHIDSupported()
	{
		int version = getAndroidAPIVersion();
		
		// A result of 0 means no VERSION_CODES constant matched the running SDK, and it is treated
		// as supported. Otherwise API 12 (HONEYCOMB_MR1) or above passes; API 10, for example,
		// returns false.
		if(version == 0 || version >= Build.VERSION_CODES.HONEYCOMB_MR1)
			return true;
		
		return false;
	}
	
	public static int getAndroidAPIVersion()
	{
		int sdkVersion = 0;
		
		StringBuilder builder = new StringBuilder();
        builder.append("android : ").append(Build.VERSION.RELEASE); 
 
        // The SDK level is found by reflection: each public VERSION_CODES field is read and
        // compared with Build.VERSION.SDK_INT, and the matching value is returned.
        Field[] fields = Build.VERSION_CODES.class.getFields();        
 
        for (Field field : fields) 
        {
            String fieldName = field.getName();
            int fieldValue = -1;
 
            try 
            {
                // These fields are static, so getInt ignores the object passed in; a field that
                // cannot be read keeps -1 and does not match.
                fieldValue = field.getInt(new Object());
            } 
            catch (IllegalArgumentException e) 
            {
                e.printStackTrace();
            } 
            catch (IllegalAccessException e) 
            {
                e.printStackTrace();
            } 
            catch (NullPointerException e) 
            {
                e.printStackTrace();
            }
 
            // If several constants share the running level, each one writes the same value, so the
            // result is unchanged.
            if (fieldValue == Build.VERSION.SDK_INT) 
            {
                builder.append(" : ").append(fieldName).append(" : ");
                builder.append("sdk=").append(fieldValue);
                
                sdkVersion = fieldValue;
            }
        }
 
        System.out.println("SDKVersion: " + sdkVersion);
        
        return sdkVersion;
	}
	
	public static void sendBroadcast_CatalogUpdated(Context context)
	{
		Intent intent = new Intent();
		intent.setAction("action.update");
		// With a null data URI and only a MIME type set, receivers must declare this exact type in
		// their intent filter to get the broadcast.
		intent.setDataAndType(null, "com.vallerel.pivot.mogapgp/update");
		context.sendBroadcast(intent);
	}

	public static String getTimeStamp(long ticks) 
	{
		// The pattern gives millisecond precision and an RFC 822 zone offset, for example
		// 2010-01-02T03:04:05.678+0000 in UTC. Digits follow the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String currentTS = sdf.format(new Date(ticks));
        return currentTS;
	}
	
	public static String getTimeStamp() 
	{
        return getTimeStamp(System.currentTimeMillis());
	}

	public static int getControllerServiceDelayTime() 
	{
		// isMotorolaHtcDevice returns false in every case, so the 30000 ms branch is never taken
		// and the delay stays 20000 ms.
		int timeToReturn = 20000;
		
		if(isMotorolaHtcDevice())
		{
			timeToReturn = 30000;
		}
		
		return timeToReturn;
	}

	public static long daysBetween(Calendar startDate, Calendar endDate) 
	{
        // The start date is cloned so the caller's Calendar is not moved. Counting is done one day
        // at a time, so an unfinished day counts as a whole one: from day 1 at 10:00 to day 3 at
        // 09:00 gives 2. A start on or after the end gives 0.
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;
        while (date.before(endDate)) 
        {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }
	
	public static String getBuildDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd. MMM. yyyy", Locale.getDefault());
        // The Date constructor takes years from 1900 and a zero-based month, so BUILD_YEAR has
        // 1900 taken off and BUILD_MONTH of 4 becomes month index 3; the month name is in the
        // default locale.
        String currentTS = sdf.format(new Date(BUILD_YEAR - 1900, BUILD_MONTH - 1, BUILD_DAY));
        return currentTS;
	}
	
	public static String getLocaleLanguage()
	{
		// Returns only the language code, such as "en", with no country part.
		String locale = Locale.getDefault().getLanguage();
		return locale;
	}
	
	
	
	////=====================Kindle Devices Issue====================================
	
	public static boolean isKindleIssueIdentified = false;
	///=========================================================
}
