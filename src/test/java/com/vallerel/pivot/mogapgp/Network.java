/*
 * Replaces the mobile and Wi-Fi entries reported by the shadowed connectivity service, so a test
 * chooses whether the app sees a connection. At most the mobile entry is ever connected, and each
 * call overwrites both entries.
 */
package com.vallerel.pivot.mogapgp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Sets the phone's networks for a test: the mobile one connected or none. Robolectric's own
 * networks have no type name, which Common.HaveNetworkConnection reads.
 */
public class Network {

	public static void set(boolean connected) {
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		String[] names = { "MOBILE", "WIFI" };
		int[] types = { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI };
		for (int i = 0; i < types.length; i++) {
			// Only index 0, the mobile entry, can be on. With connected false, both entries are
			// disconnected.
			boolean on = connected && i == 0;
			NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
					types[i], 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			// The shadow factory takes no type name, so the field is written by reflection.
			ReflectionHelpers.setField(info, "mTypeName", names[i]);
			connectivity.setNetworkInfo(types[i], info);
		}
	}
}
