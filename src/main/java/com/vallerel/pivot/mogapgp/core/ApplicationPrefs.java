package com.vallerel.pivot.mogapgp.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.PackageHelper;

/**
 * Every accessor reopens the named preferences file and writes with commit(), which blocks until
 * the value is stored; the returned success flag is ignored everywhere. General settings live in
 * PREFS_NAME and per-device Bluetooth entries live in BT_RECEIVER, so a key written to one file is
 * never read from the other.
 */
public class ApplicationPrefs {
	
	// Shared preference file key to store application setting parameters.
	public static final String PREFS_NAME = "GamePadPrefsFile";
	// Shared preference file key to store values of BTReceiver
	public static final String BT_RECEIVER = "BTReceiver";
	
	// Key to store if application launched for the first time
	private static final String KEY_INITIAL_LAUNCH = "IsInitialLaunch";
	
	private static final String KEY_CATALOG_UPDATE_TIME = "CatalogUpdateTime";
	
	private static final String KEY_AD_UPDATE_TIME = "AdUpdateTime";
	
	// Key to store application version
	private static final String KEY_APP_VERSION = "ApplicationVersion";
	
	// Key to store whether User rated the application
	private static final String KEY_USER_RATED_THE_APP = "IsUserRatedTheApp";
	
	// Key to store whether Rating dialog is displayed or not
	private static final String KEY_RATING_ALERT_SHOWN = "IsRatingAlertShown";
	
	// Key to store whether User donot want to rate the application
	private static final String KEY_DONT_ASK_TO_RATE = "DoNotAskToRate";
	
	// Key to store game launch count
	private static final String KEY_GAME_LAUNCH_COUNT = "GameLaunchCount";
	
	// Key to store number of times application launched
	private static final String KEY_APP_LAUNCH_COUNT = "AppLaunchCount";
	
	// Key to store first launch date of the application
	private static final String KEY_FIRST_LAUNCH_DATE = "FirstLaunchDate";
	
	// Key to store if the dialog is already displayed for Pro marketing 
	private static final String KEY_PRO_AD_SHOWN = "ProMarketingAdShown";

	/**
	 * To store application first launch date and reset all the values 
	 */
	public static void resetAllRatingSettings(Context context){
		
		// All values go in one commit, so they are stored together or not at all. The launch count
		// starts at 1 so that it counts the current launch, while the game count starts at 0.
		// KEY_RATING_ALERT_SHOWN is left unchanged.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Store application version
		editor.putString(KEY_APP_VERSION, PackageHelper.getPackageVersion(context));
		editor.putLong(KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis());
		// Initialize launch counts
		editor.putLong(KEY_APP_LAUNCH_COUNT, 1);
		editor.putLong(KEY_GAME_LAUNCH_COUNT, 0);
		// By default user has not rated the application
		editor.putBoolean(KEY_USER_RATED_THE_APP, false);
		// By default User can be asked for rating the application
		editor.putBoolean(KEY_DONT_ASK_TO_RATE, false);
		editor.commit();
	}
	
	/**
	 * To store whether user rated the application or not
	 * @param rateApp true = user rated the app.
	 */
	public static void updateAppRating(Context context, boolean rateApp){
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_USER_RATED_THE_APP, rateApp);
		editor.commit();
	}
	
	/**
	 * To retrieve whether user rated the application or not
	 * @return boolean: returns true if user rated the app
	 */
	public static boolean getAppRating(Context context){
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(KEY_USER_RATED_THE_APP, false);
	}
	
	/**
	 * To get status of do not not ask for rating the application
	 */
	public static boolean getDoNotAsk(Context context){
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(KEY_DONT_ASK_TO_RATE, false);
	}
	
	/**
	 * To store status of do not ask for rating
	 * @param rate true = user don't want to rate the app
	 */
	public static void updateDoNotAskForRating(Context context, boolean rate){
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_DONT_ASK_TO_RATE, rate);
		editor.commit();
	}
	
	/**
	 * Check whether rating alert is shown or not
	 * @return boolean: true = rating alert has displayed
	 */
	public static boolean getRatingAlertShown(Context context){
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(KEY_RATING_ALERT_SHOWN, false);
	}
	
	/**
	 * To update the status of rating alert
	 * @param shown true = rating alert has displayed
	 */
	public static void updateRatingAlertShown(Context context, boolean shown){
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_RATING_ALERT_SHOWN, shown);
		editor.commit();
	}
	
	/**
	 * To retrieve total number of games launched
	 * @return long: returns number of games launched
	 */
	public static long getGameLaunchCount(Context context){
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);		
		return settings.getLong(KEY_GAME_LAUNCH_COUNT, 0);
	}
	
	/**
	 * To store count of total number of games launched
	 * @param count number of games launched
	 */
	public static void updateGameLaunchCount(Context context, long count){
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(KEY_GAME_LAUNCH_COUNT, count);
		editor.commit();
	}
	
	/**
	 * To retrieve total number of times application launched
	 * @return long: returns number of times application launched
	 */
	public static long getAppLaunchCount(Context context){
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// This returns 0 only if resetAllRatingSettings never ran, because that method starts the
		// count at 1.
		return settings.getLong(KEY_APP_LAUNCH_COUNT, 0);
	}
	
	/**
	 * To update application launch count value
	 */
	public static void updateAppLaunchCount(Context context, long count){
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(KEY_APP_LAUNCH_COUNT, count);
		editor.commit();		
	}
	
	/**
	 * To get first launch date of the application
	 * @return long: returns first launch date of the application
	 */
	public static long getFirstLaunchDate(Context context){
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// When nothing is stored this defaults to the current time. Until resetAllRatingSettings
		// has run, the time elapsed since first launch therefore always comes out as about zero.
		return settings.getLong(KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis());
	}

	// Returns the first launch flag
	public static boolean isFirstLaunch(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// "IsFirstLaunch" is a separate flag from KEY_INITIAL_LAUNCH ("IsInitialLaunch"). Both
		// default to true, and setting one does not change the other.
		return settings.getBoolean("IsFirstLaunch", true);
	}

	// Initialize/update is first Launch Flag
	public static void setFirstLaunch(Context context, boolean isFirstLaunch) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("IsFirstLaunch", isFirstLaunch);
		editor.commit();
	}

	// Returns the catalog update time
	public static long getCatalogUpdateTime(Context context) {

		// A null context reads as 0, the same value as a time that was never stored, so callers
		// cannot tell the two cases apart. The setter below does nothing when the context is null.
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			return settings.getLong(KEY_CATALOG_UPDATE_TIME, 0);
		}
		return 0;

	}

	// Sets the catalog update time
	public static void setCatalogUpdateTime(Context context, long time) {

		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(KEY_CATALOG_UPDATE_TIME, time);
			editor.commit();
		}
	}

	// Returns the ad update time
	public static long getAdUpdateTime(Context context) {

		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			return settings.getLong(KEY_AD_UPDATE_TIME, 0);
		}
		return 0;
	}

	// Sets the ad update time
	public static void setAdUpdateTime(Context context, long time) {

		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(KEY_AD_UPDATE_TIME, time);
			editor.commit();
		}
	}

	/**
	 * The MOGA name itself is used as the key, in the same file as the settings, so a name equal
	 * to any other key here would share that entry. A null context reads as false.
	 */
	public static boolean isMogaLogged(Context context, String mogaName){
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			return settings.getBoolean(mogaName, false);
		}
		return false;
	}

	public static void setMogaLogged(Context context, String mogaName, boolean isMogaLogged){
		// Unlike isMogaLogged, this does not check for a null context.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(mogaName, isMogaLogged);
		editor.commit();
	}

	public static boolean isFirstTimeSetup(Context context) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("IsFirstTimeSetup", true);
	}

	// Initialize/update is first time setup Flag
	public static void setFirstTimeSetup(Context context, boolean isFirstSetup) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean("IsFirstTimeSetup", isFirstSetup);
		editor.commit();
	}

	public static boolean isGamePakInstalled(Context context) {

		// Developer builds always report the gamepak as installed, whatever is stored. The stored
		// flag only matters in other builds, where a null context reads as false.
		if(Common.BUILD_MODE == Enumerators.BuildMode.DEVELOPER_BUILD) {
			return true;
		} else {
			if(context != null) {
				SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				return settings.getBoolean("IsGamepakInstalled", false);
			}
			return false;
		}
	}
	
	// Initialize/update is gamepak installed Flag
	public static void setGamePakInstalled(Context context,boolean state) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean("IsGamepakInstalled", state);
		editor.commit();
	}

	// Initialize/update is Registration
	public static void setRegistered(Context context, boolean isTrue, boolean isRegWithCode) {
		// Both flags are written in one commit, so IsRegisteredWithCode is overwritten even when
		// only the registration state is meant to change.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		//Flag to indicate if the user is registered.
		editor.putBoolean("IsRegistered", isTrue);
		editor.putBoolean("IsRegisteredWithCode", isRegWithCode);
		editor.commit();
	}
	
	// Initialize/update is device Registration
	public static void setDeviceRegistered(Context context, boolean isRegistered) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		//Flag to indicate if the device is registered.
		editor.putBoolean("IsDeviceRegistered", isRegistered);
		editor.commit();
	}

	// Returns true if registered else false.
	public static boolean isRegistered(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("IsRegistered", false);
	}
	
	// Returns true if the device is registered else false.
	public static boolean isDeviceRegistered(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("IsDeviceRegistered", false);
	}

	// Returns true if registered with code else false.
	public static boolean isRegisteredWithCode(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("IsRegisteredWithCode", false);
	}

	/**
	 * Gives the stored timeout.
	 * 
	 * @return Timeout, 10 if not set.
	 */
	public static int getTimeOut(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		// This returns 10 until setTimeOut stores a value.
		return settings.getInt("TimeOut", Constants.DEFAULT_TIMEOUT_VAL);
	}

	/**
	 * Saves the timeout.
	 * @param context Application Context.
	 * @param timeOut Timeout to be set.
	 */
	public static void setTimeOut(Context context, int timeOut) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("TimeOut", timeOut);
		editor.commit();
	}

	/**
	 * Remove the bluetooth device which has been disconnected from the shared pref.
	 * @param context Application Context.
	 * @param btMac Mac address of the disconnected device.
	 */
	public static void removeHIDConnected(Context context ,String btMac) {

		// The key is "HIDConnected,:;" plus the address. setHIDConnected and getHIDConnected must
		// build it the same way, with the address in the same letter case, or the entry is never
		// found or removed.
		SharedPreferences settings = context.getSharedPreferences(BT_RECEIVER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("HIDConnected,:;" + btMac);
		editor.commit();
	}

	/**
	 * Save the bluetooth device name in the shared pref.
	 * @param context Application Context.
	 * @param btDevice Bluetooth device who's name needs to be set.
	 */
	public static void setBTConnectedDevice(Context context, BluetoothDevice btDevice) {
		SharedPreferences settings = context.getSharedPreferences(BT_RECEIVER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// BluetoothDevice.getName() can return null, and putString with a null value removes the
		// key, so such a device leaves no "BT_" entry.
		editor.putString("BT_" + btDevice.getAddress(), btDevice.getName());
		editor.commit();
	}

	/**
	 * Remove the BT device from the shared preference which has been disconnected.
	 * @param context Application Context.
	 * @param btMac Mac address of the disconnect device.
	 */
	public static void removeBTConnectedDevice(Context context, String btMac) {
		SharedPreferences settings = context.getSharedPreferences(BT_RECEIVER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("BT_" + btMac);
		editor.commit();
	}

	/**
	 * @param context Application Context.
	 * @param btDevice Bluetooth Device who's name needs to be set.
	 * Save the bluetooth device name in the shared pref.
	 */
	public static void setHIDConnected(Context context, BluetoothDevice btDevice) {
		SharedPreferences settings = context.getSharedPreferences(BT_RECEIVER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// As with the "BT_" entry, a null device name stores nothing, and getHIDConnected then
		// returns "" for this address.
		editor.putString("HIDConnected,:;" + btDevice.getAddress(),btDevice.getName());
		editor.commit();
	}

	/**
	 * @param context Application Context.
	 * @param address Address of the device to be checked if HIID connected or not.
	 * @return Return the name of the connected device and returns empty string if no device connected..
	 */
	public static String getHIDConnected(Context context, String address) {
		SharedPreferences settings = context.getSharedPreferences(BT_RECEIVER, Context.MODE_PRIVATE);
		// This returns "" when no entry exists for the address, so an empty result means the
		// device is not recorded as HID connected.
		return settings.getString("HIDConnected,:;" + address, "");
	}

	/**
	 * @param context Application Context.
	 * To retrieve the application version
	 */
	public static String getAppVersion(Context context) 
	{
		// A null result means neither setAppVersion nor resetAllRatingSettings has stored a
		// version yet.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,	Context.MODE_PRIVATE);
		//Read version if stored, If not return the value as null.
		return settings.getString(KEY_APP_VERSION, null);
	}
	
	/**
	 * @param context Application Context.
	 * To store the application version
	 */
	public static void setAppVersion(Context context) 
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// This stores the running package version, the same value resetAllRatingSettings writes,
		// so comparing it with getAppVersion later shows whether the app has been updated since.
		editor.putString(KEY_APP_VERSION,PackageHelper.getPackageVersion(context));
		editor.commit();
	}

	public static boolean getProAdShown(Context context){
		boolean ret = false;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		ret = settings.getBoolean(KEY_PRO_AD_SHOWN, false);
		return ret;
	}

	public static void setProAdShown(Context context, boolean shown){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_PRO_AD_SHOWN, shown);
		editor.commit();
	}

	public static boolean isInitialLaunch(Context context){
		boolean ret = true;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// This defaults to true, so a fresh install counts as an initial launch until
		// setInitialLaunch(false) is called.
		ret = settings.getBoolean(KEY_INITIAL_LAUNCH, true);
		return ret;
	}

	public static void setInitialLaunch(Context context, boolean isLaunch){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_INITIAL_LAUNCH, isLaunch);
		editor.commit();
	}
}
