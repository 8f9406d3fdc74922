/*
 * Stand-in for the Flurry ads size type (com.flurry.android.FlurryAdSize): the one size the app asks for.
 */
package com.flurry.android;

public enum FlurryAdSize {
	FULLSCREEN
}
