/*
 * Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent), which cannot be had
 * here. It keeps only the members the app calls; sessions and events go to the log, nowhere else.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static boolean gLogEnabled = false;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		gLogEnabled = enabled;
	}

	public static void onStartSession(Context context, String apiKey) {
		log("session started for " + context);
	}

	public static void onEndSession(Context context) {
		log("session ended for " + context);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		log("event " + eventId + " " + parameters);
	}

	private static void log(String message) {
		if (gLogEnabled)
			Log.i(TAG, message);
	}
}
