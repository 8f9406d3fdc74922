/*
 * Refreshes the game catalog off the main thread while a progress dialog is shown, then reports
 * the outcome. onPreExecute shows the dialog on the UI thread, doInBackground calls
 * GamepadApplication.updateCatalog on a worker thread, and onPostExecute dismisses the dialog and
 * picks an alert from the returned code. A SUCCESS result also broadcasts that the catalog
 * changed.
 */
package com.vallerel.pivot.mogapgp.core;

import android.app.Activity;
import android.os.AsyncTask;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.ui.ProgressScreen;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Enumerators;

public class CatalogUpdateTask extends AsyncTask<Void, Void, Enumerators.ReturnCode> {
	private Activity 			_activity			= null;
	private ProgressScreen 		_taskProgress 		= null;
	
	public CatalogUpdateTask(Activity act, boolean bForceUpdate) {
		_activity = act;
	}

	@Override
	protected void onPostExecute(Enumerators.ReturnCode result) {
		// Dismissed before any alert so the alert does not appear beneath it; nulling makes a
		// second dismissal a no-op.
		if(_taskProgress != null) {
			_taskProgress.dismiss();
			_taskProgress = null;
		}
		// Codes other than the three checked here show no alert at all.
		if(result == Enumerators.ReturnCode.ERROR_CODE_NO_INTERNET){
			AlertDialogManager.showAlert(_activity, R.drawable.error_icon
					, _activity.getString(R.string.refresh_catalog)
					, _activity.getString(R.string.check_connection)
					, false
					, _activity.getString(R.string.ok)
					, "");
		}
		else if(result == Enumerators.ReturnCode.FAILURE){
			AlertDialogManager.showAlert(_activity, R.drawable.error_icon
					, _activity.getString(R.string.refresh_catalog)
					, _activity.getString(R.string.catalog_update_failed)
					, false
					, _activity.getString(R.string.ok)
					, "");
		}
		else if(result == Enumerators.ReturnCode.SUCCESS){
			AlertDialogManager.showAlert(_activity, R.drawable.success
					, _activity.getString(R.string.catalog_update_done)
					, ""
					, false
					, _activity.getString(R.string.ok)
					, "");
			// Sent only on success, after the alert is queued, so receivers learn that new catalog
			// data is in place.
			Common.sendBroadcast_CatalogUpdated(_activity);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		_taskProgress = new ProgressScreen(_activity);
		_taskProgress.setMessage(_activity.getString(R.string.updating_games));
		_taskProgress.setTitle(_activity.getString(R.string.refresh_catalog));
		// The user cannot close it while the update runs; only onPostExecute removes it.
		_taskProgress.setCancelable(false);
		_taskProgress.show();
		super.onPreExecute();
	}

	@Override
	protected Enumerators.ReturnCode doInBackground(Void... params) {
		return GamepadApplication.updateCatalog();
	}
}
