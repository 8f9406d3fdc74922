/*
 * Acts only when the broadcast names this app's own package. It stops and then restarts the
 * controller service. If Common.isPivotRunning reports the app as running, it asks LaunchHelper to
 * relaunch the app and then kills the current process.
 */
package com.vallerel.pivot.mogapgp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.LaunchHelper;

public class PackageUpdatedListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null)
			return;

		System.out.println("PackageUpdatedListener Received :: "+intent.getAction());
		
		if (intent.getData() == null)
			return;
		
		System.out.println("PackageUpdatedListener Data :: "+intent.getData().toString());
		
		String packageUpdated = intent.getData().toString();
		// Strips the scheme from the data URI: "package:com.example.app" becomes
		// "com.example.app".
		packageUpdated = packageUpdated.substring("package:".length());
		
		if(packageUpdated!=null && context.getPackageName().equals(packageUpdated))
		{	
			System.out.println("Pivot Updated :: ");
			
			System.out.println("Stopping service :: ");
			// The service is stopped before it is started, so it is restarted rather than left
			// running.
			Common.stopControllerService(context);
			System.out.println("Stopped service :: ");
			
			System.out.println("Starting service :: ");
			Common.startControllerService(context);
			System.out.println("Started service :: ");
			
			boolean isPivotRunning = Common.isPivotRunning(context);
			System.out.println("is Pivot Running ? :: "+isPivotRunning);
			
			if(isPivotRunning){
				LaunchHelper.launchThisApp(context);
				// The launch is requested before the kill, because once the process is killed
				// nothing after that point runs.
				Process.killProcess(Process.myPid());
			}		
		}		
		
	}
}
