/*
 * Static helpers that build Intents and start system settings screens, a browser, an email
 * chooser, an app store or this app's own launch activity. Each helper catches exceptions itself
 * and only logs them, so callers cannot tell whether a screen opened. launchPlayStore is the
 * exception: it returns whether startActivity succeeded, and launchURL uses that to fall back to a
 * browser. showIMESettings and enableBluetooth call startActivityForResult and so need an
 * Activity.
 */
package com.vallerel.pivot.mogapgp.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vallerel.pivot.mogapgp.R;

public class LaunchHelper
{
	
	/**
	 * Used by launchURL when the URL is null or empty. Since it has no scheme, HTTP_PREFIX is then
	 * prepended to it.
	 */
	private static final String DEFAULT_URL = "www.google.com";
	private static final String HTTP_PREFIX = "http://";
	private static final String HTTPS_PREFIX = "https://";
	private static final String GOOGLE_STORE_APP_DETAILS_URL = "https://play.google.com/store/apps/details?";
	private static final String AMAZON_STORE_APP_DETAILS_URL = "http://www.amazon.com/gp/mas/dl/android?p=";
	private static final String GOOGLE_STORE_APP_DETAILS_URI = "market://details?id=";
	/**
	 * launchURL takes everything after the first occurrence of this marker as the store arguments.
	 */
	private static final String GOOGLE_STORE_APP_ID = "id=";
	
	public static void launchApplicationSetting(Context context)
	{
		try {
		
		// NEW_TASK lets this start from a non-Activity context, which would otherwise throw. That
		// failure, like a missing settings screen, is caught and only printed.
		Intent in = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void launchSecuritySetting(Context context)
	{
		try {
		
		Intent in = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void launchBTSetting(Context context)
	{
		try {
		
		Intent in = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendFeedback(Context context)
	{
		sendEmail(context, Constants.CUSTOMER_SERVICE_EMAIL, context.getResources().getString(R.string.feedback_on_pivot));
		
	}
	
	public static void sendEmail(Context context, String to, String subject)
	{
		try {

			Intent i = new Intent(Intent.ACTION_SEND);
			String[] receptList = { to };
			i.putExtra(Intent.EXTRA_EMAIL, receptList);
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			i.putExtra(Intent.EXTRA_TEXT, "");
			i.setType("text/plain");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(Intent.createChooser(i,
					context.getString(R.string.sendemail)));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showHomePage(Activity context) {
		
		try {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Only moveTaskToBack takes effect. It sends the caller's whole task behind other
			// tasks, whether or not this activity is the task root.
			context.moveTaskToBack(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void launchURL(Context context, String url)
	{
		//Intercept play store link
		if ( url != null && url.startsWith(GOOGLE_STORE_APP_DETAILS_URL)) {
			
			// For example, a details URL ending "?id=com.example.game&hl=en" yields args
			// "com.example.game&hl=en", passed on whole. If launchPlayStore returns false, control
			// falls through and the original URL opens in a browser.
			int index = url.indexOf(GOOGLE_STORE_APP_ID);
			if (index != -1)
			{
				String args = url.substring( index + GOOGLE_STORE_APP_ID.length());
				boolean ret = LaunchHelper.launchPlayStore(context, args);
				if (ret)
					return;
			}
		}
		
		try
		{
			if ((url == null) || (url.length() == 0))
			{
				url = DEFAULT_URL;
			}
			
			if (!((url.startsWith(HTTP_PREFIX)) || (url.startsWith(HTTPS_PREFIX))))
			{
				url = HTTP_PREFIX + url;
			}

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(browserIntent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void showIMESettings(Context context)
	{
		 try {
			 	// The cast requires context to be an Activity; otherwise the exception is caught
			 	// and logged and no screen opens. The result comes back to that activity's
			 	// onActivityResult with REQ_SHOW_IME_SETTINGS.
			 	Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS); 
				((Activity)context).startActivityForResult(intent, Constants.REQ_SHOW_IME_SETTINGS);
		} catch (Exception e) {
			Logger.writeException("launchInputMethodSettings", e);
		}
	}

	public static void launchThisApp(Context context) {
		try {
			// getLaunchIntentForPackage returns null when the package has no launch activity; the
			// next call then throws and the catch swallows it. CLEAR_TOP finishes any activities
			// above an existing instance of the launch activity.
			Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean launchPlayStore(Context context, String appId)
	{
		boolean ret = false;
		try
		{
			
			Intent intent = null;
			
			// Picks the store URI by device type. ret becomes true only when startActivity returns
			// without throwing. If nothing handles the URI, the ActivityNotFoundException leaves
			// ret false.
			if(Common.isKindleFireDevice())
			{
			
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse( AMAZON_STORE_APP_DETAILS_URL +  appId));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
			
			}
			else{
			
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse( GOOGLE_STORE_APP_DETAILS_URI +  appId));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
			
			}
			
			
			
			context.startActivity(intent);
			ret = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	public static void enableBluetooth(Activity activity)
	{
		try {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The user's choice returns to activity.onActivityResult with REQ_SHOW_TURNON_BT (16).
			activity.startActivityForResult(intent, Constants.REQ_SHOW_TURNON_BT);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
