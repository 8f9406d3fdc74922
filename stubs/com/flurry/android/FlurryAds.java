/*
 * Stand-in for the Flurry ads library (com.flurry.android.FlurryAds), which cannot be had here.
 * It has no ads to give: every fetch is answered with spaceDidFailToReceiveAd, and nothing is
 * ever displayed. No call throws.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public final class FlurryAds {

	private static final String TAG = "FlurryAds";

	private static FlurryAdListener gListener = null;

	private FlurryAds() {
	}

	public static void setAdListener(FlurryAdListener listener) {
		gListener = listener;
	}

	public static void fetchAd(Context context, String space, ViewGroup container, FlurryAdSize size) {
		Log.i(TAG, "no ad for space " + space);
		try {
			if (gListener != null)
				gListener.spaceDidFailToReceiveAd(space);
		} catch (RuntimeException e) {
			Log.w(TAG, "ad listener failed", e);
		}
	}

	public static void displayAd(Context context, String space, ViewGroup container) {
		Log.i(TAG, "nothing to display in space " + space);
	}
}
