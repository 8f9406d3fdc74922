package com.vallerel.controller.ime;

/**
 * Holds the key-map profile in force: the name of an asset of the app, or the path of a file.
 */
public class Listener {
	static String sProfile = "moga.xml";

	public static synchronized void setProfile(String asset) {
		sProfile = asset;
	}

	public static synchronized void setExternalProfile(String path) {
		sProfile = path;
	}

	public static synchronized String getProfile() {
		return sProfile;
	}
}
