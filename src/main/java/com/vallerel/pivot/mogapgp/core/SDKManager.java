/*
 * Static facade over the external SDK and a FlurryManager. Both are created together, lazily, in
 * the synchronized getSDKInstance. The web API wrappers catch every exception and return null,
 * false or FAILURE instead. Each analytics call sends the event to the SDK and to Flurry in
 * separate try blocks, so a failure in one still lets the other run. exit shuts both down and
 * clears them, and the next call to any method re-creates them.
 */
package com.vallerel.pivot.mogapgp.core;

import android.os.Build;

import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.fortytwo.SDK;

import java.io.InputStream;
import java.util.Locale;

public class SDKManager {

	/**
	 * Assigned only in getSDKInstance and cleared only in exit.
	 */
	private static  SDK 		gSDKInstance = null;
	private static 	FlurryManager 	gFlurryManager = null;
	
	public static void initialize() {
	
		SDKManager.getSDKInstance();
	}
	
	/**
	 * Synchronized so that concurrent first calls build a single SDK and FlurryManager.
	 */
	private static synchronized SDK getSDKInstance() {
	
		if(gSDKInstance == null) {
		
			gSDKInstance = SDK.getInstance(Common.getContext());
			gSDKInstance.Initialize();
			gFlurryManager = new FlurryManager();
			gFlurryManager.Initialize(Common.getContext());
		}
		return gSDKInstance;
	}

	// Common Web APIs
	public static InputStream getGameCatalog(long clientVersion, int timeOut) {
		
		InputStream response = null;
		try {
			// Sends the default locale string (for example "en_US") and the device product name
			// along with the version and timeout.
			response = getSDKInstance().getCommonAPIManager().requestGameCatalog(clientVersion, Locale.getDefault().toString(), Build.PRODUCT, timeOut);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return response;
	}
	
	public static InputStream getAdvertisment(long clientVersion, int timeOut) {
		
		InputStream response = null;
		try {
			response = getSDKInstance().getCommonAPIManager().requestAdvertisment(clientVersion, timeOut);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public static Enumerators.ReturnCode registerUser(String inFirstName, String inLastName, String inGender, String inEmailAddress,
				String inBirthDate, String inLocation, String  inOptOutOfEmails, String inRedeemCode) {
		
		// The result stays FAILURE unless the SDK returns true. Both a false return and an
		// exception end as FAILURE; only the network check yields ERROR_CODE_NO_INTERNET, and it
		// returns before the SDK is touched.
		Enumerators.ReturnCode	retCode = Enumerators.ReturnCode.FAILURE;
		if(!Common.HaveNetworkConnection()) {
			
			retCode = Enumerators.ReturnCode.ERROR_CODE_NO_INTERNET;
			return retCode;
		}
		
		try {
			boolean ret = getSDKInstance().getCommonAPIManager().registerUser(inFirstName, inLastName, inGender, inEmailAddress, inBirthDate, inLocation, inOptOutOfEmails, inRedeemCode);
			if (ret) retCode = Enumerators.ReturnCode.SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCode;
	}
	
	public static boolean registerDevice() {
		
		boolean isSuccess = false;
		try {
			isSuccess = getSDKInstance().getCommonAPIManager().registerDevice();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	// Initialization
	public static InputStream getConfig(int timeOut) {
		
		InputStream response = null;
		try {
			response = getSDKInstance().getCommonAPIManager().requestConfig(timeOut);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// Analytics
	public static void logGamePlayed(String packageName) {
	
		try {
			getSDKInstance().getAnalyticsManager().logGamePlayed(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// This relies on the getSDKInstance call above having created gFlurryManager. If SDK
			// creation threw, the field stays null and this block catches the resulting exception.
			gFlurryManager.logGamePlayed(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void logCrash(Exception e) {
	
		try {
			getSDKInstance().getAnalyticsManager().logCrash(e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			gFlurryManager.logCrash(e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void logGameInstalled(String packageName) {
		
		try {
			getSDKInstance().getAnalyticsManager().logGameInstalled(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gFlurryManager.logGameInstalled(packageName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void logAdShown(String packageName) {
	
		try {
			getSDKInstance().getAnalyticsManager().logAdShown(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gFlurryManager.logAdShown(packageName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void logAdClicked(String packageName) {
	
		try {
			getSDKInstance().getAnalyticsManager().logAdClicked(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gFlurryManager.logAdClicked(packageName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void logControllerFound(String controllerType, String macAddress) {
		
		String userId = Common.getGoogleAccountEmail();
		
		try {
			getSDKInstance().getAnalyticsManager().logControllerFound(controllerType, macAddress, userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gFlurryManager.logControllerFound(controllerType, macAddress, userId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void exit() {
		try {
			// Calling this first means exit creates and initializes the SDK if it was never
			// started, then links the account email and shuts it down.
			getSDKInstance();
			if(gSDKInstance != null) {
				
				String userId = Common.getGoogleAccountEmail();
				if(userId != null && userId.length() > 0) {
					gSDKInstance.getAnalyticsManager().associateUser(userId);
				}
				gSDKInstance.Exit();
				// Clearing both fields lets a later getSDKInstance build fresh instances.
				gSDKInstance = null;
			}
			if(gFlurryManager != null) {
				gFlurryManager.Exit();
				gFlurryManager = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
