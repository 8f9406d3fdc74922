/*
 * Refreshes the game list when a broadcast names a package in the data holder's package list.
 * Installs are logged through SDKManager, and a catalog update is broadcast. Broadcasts are
 * ignored when they have no data, when the Common context or the data holder does not exist yet,
 * or when the package is not listed.
 */
package com.vallerel.pivot.mogapgp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.SDKManager;
import com.vallerel.pivot.mogapgp.utils.Common;

import java.util.ArrayList;

public class PackageInstallerListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null)
			return;

		System.out.println("PackageInstallerListener Received :: "+intent.getAction());
		
		if (intent.getData() == null)
			return;
		
		System.out.println("PackageInstallerListener Data :: "+intent.getData().toString());
		
		String packageInstalled = intent.getData().toString();
		// Strips the scheme from the data URI: "package:com.example.game" becomes
		// "com.example.game".
		packageInstalled = packageInstalled.substring("package:".length());

		if(Common.getContext() == null)
			return;
		if(GamepadApplication.getDataHolder() == null)
			return;
		
		ArrayList<String> gamePackages = GamepadApplication.getDataHolder().getListPackage();
		
		if(gamePackages == null)
			return;
		if(gamePackages.contains(packageInstalled) == false)
			return;
		
		GamepadApplication.getDataHolder().updateGameList();
		
		// Only an added package is logged; other actions only refresh the list and broadcast.
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
		{
			SDKManager.logGameInstalled(packageInstalled);
		}		
				
		try {
			Common.sendBroadcast_CatalogUpdated(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
