/*
 * Stand-in for the Flurry ads listener interface (com.flurry.android.FlurryAdListener): the ten
 * callbacks the app implements.
 */
package com.flurry.android;

public interface FlurryAdListener {

	void onAdClicked(String space);

	void onAdClosed(String space);

	void onAdOpened(String space);

	void onApplicationExit(String space);

	void onRenderFailed(String space);

	void onRendered(String space);

	void onVideoCompleted(String space);

	boolean shouldDisplayAd(String space, FlurryAdType type);

	void spaceDidFailToReceiveAd(String space);

	void spaceDidReceiveAd(String space);
}
