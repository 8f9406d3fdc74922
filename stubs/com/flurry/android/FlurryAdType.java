/*
 * Stand-in for the Flurry ads type (com.flurry.android.FlurryAdType), which the app only receives
 * in FlurryAdListener.shouldDisplayAd. The stand-in shows no ads, so it has no values.
 */
package com.flurry.android;

public enum FlurryAdType {
}
