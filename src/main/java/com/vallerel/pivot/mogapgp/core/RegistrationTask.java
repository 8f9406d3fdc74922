/*
 * Runs user registration off the UI thread. onPreExecute shows a progress screen the user cannot
 * cancel. doInBackground reads the stored RegistrationData, builds the birth date and redeem code
 * strings, and calls SDKManager.registerUser. onPostExecute dismisses the progress screen and
 * handles the return code, acting differently when the host activity is
 * GamepadConfigurator_Registration (it sets a result and finishes) than elsewhere (it finishes and
 * opens settings). The redeem code fields are captured in doInBackground and used again in
 * onPostExecute.
 */
package com.vallerel.pivot.mogapgp.core;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.EditText;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.ui.ProgressScreen;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_Registration;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;

public class  RegistrationTask extends AsyncTask<EditText, Void, Enumerators.ReturnCode> {
	
	private Activity 		_activity 				= null;
	private ProgressScreen 	_registrationProgress 	= null;
	private EditText		_etRedeemCode1 			= null;
	private EditText		_etRedeemCode2 			= null;
	private EditText		_etRedeemCode3 			= null;
	/**
	 * Decides whether the joined code is sent. It is also passed to ApplicationPrefs.setRegistered
	 * on success, and on failure inside the registration screen.
	 */
	private boolean			_withRedeemCode			= false;
		
	public RegistrationTask(Activity act, boolean withCode) {
		_activity = act;
		_withRedeemCode = withCode;
	}
	
	@Override
	protected void onPostExecute(Enumerators.ReturnCode result) {
            
		if (_registrationProgress != null) {
			_registrationProgress.dismiss();
			_registrationProgress = null;
		}
            
		// A missing connection only shows an alert; the registered flag in ApplicationPrefs is
		// left unchanged.
		if (result == Enumerators.ReturnCode.ERROR_CODE_NO_INTERNET) {
			AlertDialogManager.showAlert(_activity, R.drawable.error_icon, _activity.getString(R.string.internet_not_available), _activity.getString(R.string.check_connection), false, _activity.getString(R.string.ok), "");
		} else if (result == Enumerators.ReturnCode.FAILURE) {
			// Each code field that was captured is cleared and focused in turn, so the last
			// non-null one ends up holding focus.
			if(_etRedeemCode1 != null) {
				_etRedeemCode1.setText("");
				_etRedeemCode1.requestFocus();
			}
			if(_etRedeemCode2 != null) {
				_etRedeemCode2.setText("");
				_etRedeemCode2.requestFocus();
			}
			if(_etRedeemCode3 != null) {
				_etRedeemCode3.setText("");
				_etRedeemCode3.requestFocus();
			}
			
			// In the registration screen a failure is recorded as not registered. The result
			// dialog, tagged REQ_SHOW_REGFAILED, offers to register without a code or to try
			// again.
			if(_activity instanceof GamepadConfigurator_Registration) {
				ApplicationPrefs.setRegistered(_activity, false, _withRedeemCode);
				
				AlertDialogManager.showAlertForResult(_activity, R.drawable.error_icon,
					_activity.getString(R.string.sorry_registration_failed), "", false, _activity.getString(R.string.reg_wo_code),
					_activity.getString(R.string.tryagain), Constants.REQ_SHOW_REGFAILED);
			} else {
				// Outside the registration screen a failure is still stored as registered, with
				// the code flag false.
				ApplicationPrefs.setRegistered(_activity, true, false);
				AlertDialogManager.showAlert(_activity, R.drawable.error_icon, _activity.getString(R.string.sorry_registration_failed), "", false, _activity.getString(R.string.tryagain), "");
				_etRedeemCode1.requestFocus();
			}
		} 
		else if (result == Enumerators.ReturnCode.SUCCESS) {
			ApplicationPrefs.setRegistered(_activity, true, _withRedeemCode);
			if(_activity instanceof GamepadConfigurator_Registration) {
			
				// The result code tells the calling activity which path succeeded.
				if(_withRedeemCode)
					_activity.setResult(Constants.RES_REGISTER_WITH_CODE);
				else
					_activity.setResult(Constants.RES_REGISTER_WITHOUT_CODE);
				_activity.finish();
			} 
			else {
				// Outside the registration screen the activity is finished before the settings
				// screen is launched and the mail notice is shown, using the same activity
				// reference.
				_activity.finish();
				ActivityLaunchManager.launchSettingsScreen(_activity);
				AlertDialogManager.showAlert(_activity, R.drawable.warning_icon, _activity.getString(R.string.check_mail_title), _activity.getString(R.string.it_may_take), false, _activity.getString(R.string.ok), "");
			}
		}
	    
		super.onPostExecute(result);
	}


	@Override
	protected void onPreExecute() {

		_registrationProgress = new ProgressScreen(_activity);
		_registrationProgress.setMessage(_activity.getString(R.string.registering));
		_registrationProgress.setTitle(_activity.getString(R.string.registeration));
		_registrationProgress.setCancelable(false);
		_registrationProgress.show();

		super.onPreExecute();
	}


	@Override
	protected Enumerators.ReturnCode doInBackground(EditText... edittexts) {
		
		// Index 0 is never read, so the caller must pass at least four fields, with the code
		// fields at positions 1 to 3. Their text is read even when no code is wanted.
		_etRedeemCode1 = edittexts[1];
		_etRedeemCode2 = edittexts[2];
		_etRedeemCode3 = edittexts[3];

		// For example, "AB", "CD" and "EF" give "AB-CD-EF"; this becomes "" when _withRedeemCode
		// is false.
		String redeemCode = _etRedeemCode1.getText().toString() + "-" + _etRedeemCode2.getText().toString() + "-" + _etRedeemCode3.getText().toString();
		if(!_withRedeemCode) {
			redeemCode = "";
		}

		RegistrationData data = GamepadConfigurator_Registration.readFromStorage();
		String wantToRecvMails = "";
		if(data.isWantToRecvMails()) wantToRecvMails = "true";
		else wantToRecvMails = "false";
		
		// get Month
		String month = "" + (data.get_month() + 1);
		while(month.length() < 2) month = "0" + month;
		
		// get Day
		String day = "" + data.get_day();
		while(day.length() < 2) day = "0" + day;
		
		// get Year
		String year = "" + data.get_year();
		while(year.length() < 2) year = "0" + year;
		
		Enumerators.ReturnCode registrationResultCode = SDKManager.registerUser(data.get_firstName(), data.get_lastName(), data.get_gender(), data.get_emailAddress(), 
				month+"/"+day+"/"+year, data.get_location(), wantToRecvMails, redeemCode);

		return registrationResultCode;
	}

}
