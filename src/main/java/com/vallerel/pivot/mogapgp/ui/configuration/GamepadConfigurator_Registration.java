/*
 * Registration form screen: it collects name, email, birth date, location, gender, a mailing
 * opt-in and an optional three-part redeem code, then validates them and starts a
 * RegistrationTask. validateEntries does the core work. It resets the validated fields and checks
 * each input in form order. It appends messages to _strErrMessage, shows error icons and focuses
 * the first bad view. It then either shows an invalid-entry alert or saves the form and runs the
 * task. getData and writeIntoStorage serialize the form on stop, on submit and before an
 * orientation change. readFromStorage and populateData read it back after that change. Alert
 * results come back through onActivityResult.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.RegistrationData;
import com.vallerel.pivot.mogapgp.core.RegistrationTask;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamepadConfigurator_Registration extends GamepadConfigurator {
	
	private EditText _etFirstName, _etLastName, _etEmail, _etDay, _etYear,
	_etRedeemCode1, _etRedeemCode2, _etRedeemCode3;
	private ImageView _ivErrorName, _ivErrorEmail, _ivErrorDate;
	private Spinner _spMonth, _spGender, _spLocation;

	/**
	 * Validated copies of the inputs. validateEntries resets each to null and sets it only when
	 * its check passes, so registration goes ahead only when none is null. _month first holds the
	 * spinner's text and becomes the 1-based month number only when the birth date passes. _gender
	 * falls back to an empty string and so never blocks submission.
	 */
	private String _fname = null, _lname = null, _email = null,
			_month = null, _day = null, _year = null, _location = null,
			_gender = null;
	private CheckBox _cbWantToRecvMails;
	/**
	 * Whether the redeem code is checked and sent. validateEntries sets it from its argument and
	 * clears it when all three code boxes are empty.
	 */
	private boolean _withRedeemCode = false;
	
	/**
	 * validateEntries treats parsed years below this the same as text that is not a number.
	 */
	private static final int MINIMUM_YEAR     = 1901;
	private static final int MAX_NAME_LENGTH  = 30;
	private static final int MAX_EMAIL_LENGTH = 80;
	
	/**
	 * Error text gathered over one validateEntries pass and shown in the invalid-entry alert. It
	 * is cleared at the start of each pass.
	 */
	private String _strErrMessage = "";

	// ===========================================================
	// Override methods
	// ===========================================================

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_Registration");
		setupControllerService();
		// Builds the layout and looks up the views; every later method relies on the view fields
		// set here.
		doInitialization();
	}

	@Override
	protected void doInitialization() {
		setContentView(R.layout.registeration);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		TextView tvRegisteration = (TextView) findViewById(R.id.tv_registeration_id);
		TextFonts.NormalText(tvRegisteration);
		TextView tvName = (TextView) findViewById(R.id.tv_name_id);
		TextFonts.NormalText(tvName);

		TextView tvEmail = (TextView) findViewById(R.id.tv_email_id);
		TextFonts.NormalText(tvEmail);

		TextView tvBday = (TextView) findViewById(R.id.tv_bday_id);
		TextFonts.NormalText(tvBday);

		TextView tvLocation = (TextView) findViewById(R.id.tv_location_id);
		TextFonts.NormalText(tvLocation);

		TextView tvGender = (TextView) findViewById(R.id.tv_gender_id);
		TextFonts.NormalText(tvGender);

		TextView tvPromocode = (TextView) findViewById(R.id.tv_promocode_id);
		TextFonts.NormalText(tvPromocode);

		TextView tvRequired = (TextView) findViewById(R.id.tv_required_id);
		TextFonts.NormalText(tvRequired);
		TextView tvPrivacy = (TextView) findViewById(R.id.tv_privacy_btn_id);
		setOrangeUnderlinedText(tvPrivacy);
		tvPrivacy.setTypeface(TextFonts._tfSegoe);
		tvPrivacy.setOnTouchListener(_touchListener);

		
		TextView tvBtn1 = (TextView) findViewById(R.id.tv_btn1_id);
		tvBtn1.setOnTouchListener(_touchListener);
		TextFonts.NormalText(tvBtn1);		
		TextView tvBtn2 = (TextView) findViewById(R.id.tv_btn2_id);
		tvBtn2.setOnTouchListener(_touchListener);
		TextFonts.NormalText(tvBtn2);
		CheckBox cbRecvMails = (CheckBox) findViewById(R.id.cb_recv_mails);
		cbRecvMails.setOnTouchListener(_touchListener);
		TextFonts.NormalText(cbRecvMails);

		_ivErrorName = (ImageView) findViewById(R.id.iv_error_name_id);
		_ivErrorName.setVisibility(View.GONE);

		_ivErrorEmail = (ImageView) findViewById(R.id.iv_error_email_id);
		_ivErrorEmail.setVisibility(View.GONE);

		_ivErrorDate = (ImageView) findViewById(R.id.iv_error_date_id);
		_ivErrorDate.setVisibility(View.GONE);

		// The first name box gets initial focus.
		_etFirstName = (EditText) findViewById(R.id.et_first_id);
		_etFirstName.requestFocus();
		_etLastName = (EditText) findViewById(R.id.et_last_id);
		_etEmail = (EditText) findViewById(R.id.et_email_id);

		_etRedeemCode1 = (EditText) findViewById(R.id.et_code1_id);
		_etRedeemCode2 = (EditText) findViewById(R.id.et_code2_id);
		_etRedeemCode3 = (EditText) findViewById(R.id.et_code3_id);

		// One filter array is shared by all three code boxes.
		InputFilter[] redeemCode = new InputFilter[] 
				{ Common._lengthFilter, Common._alphaNumericfilter  };

		_etRedeemCode1.setFilters(redeemCode);
		_etRedeemCode2.setFilters(redeemCode);
		_etRedeemCode3.setFilters(redeemCode);

		_etDay = (EditText) findViewById(R.id.et_day_id);
		_etYear = (EditText) findViewById(R.id.et_year_id);

		_spLocation = (Spinner) findViewById(R.id.sp_location_id);

		_spLocation.setFocusable(true);
		_spLocation.setFocusableInTouchMode(true);
		_spLocation.setOnTouchListener(_touchListener);
		String[] spinnerArray = getResources().getStringArray(R.array.locations);
		ArrayList<String> listArray = new ArrayList<String>();
		for (String inString: spinnerArray)
			listArray.add(inString);

		// Entries are sorted alphabetically. The selection becomes the last entry whose lowercase
		// name occurs within the default locale's lowercase country display name; with no match,
		// the first entry stays selected. For example, if the display country is "Canada" and the
		// list holds "Canada", that entry's sorted index is chosen.
		int i = 0, selectedPosition = 0;
		Collections.sort(listArray);
		for (String inString: listArray) {
			String country = Locale.getDefault().getDisplayCountry().toLowerCase();
			if (country.contains(inString.toLowerCase()))
				selectedPosition = i;
			i++;
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, listArray);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spLocation.setAdapter(spinnerArrayAdapter);
		_spLocation.setSelection(selectedPosition);

		_spGender = (Spinner) findViewById(R.id.sp_gender_id);

		_spGender.setFocusable(true);
		_spGender.setFocusableInTouchMode(true);
		_spGender.setOnTouchListener(_touchListener);

		_spMonth = (Spinner) findViewById(R.id.sp_month_id);

		_spMonth.setFocusable(true);
		_spMonth.setFocusableInTouchMode(true);
		_spMonth.setOnTouchListener(_touchListener);
		
		_cbWantToRecvMails = (CheckBox) findViewById(R.id.cb_recv_mails);
		_cbWantToRecvMails.setOnTouchListener(_touchListener);
	}

	// ===========================================================
	// Handling click events
	// ===========================================================
	@Override
	public void onButtonClick(View v) {
		// handling button click event here
		switch (v.getId()) {
			// Submit runs full validation, including the redeem code.
			case R.id.tv_btn1_id:
				register();
				break;
			// The second button leaves with RESULT_OK without validating or registering.
			case R.id.tv_btn2_id:
				setResult(RESULT_OK);
				finish();
				break;
			// Privacy shows the leave-app alert for the configured privacy URL.
			case R.id.tv_privacy_btn_id: {
					String strUrl = GamepadApplication.getConfiguration().getPrivacyUrl();
					AlertDialogManager.showLeaveFromAppAlert(this, strUrl);
				}
				break;
		}
		// The base handler runs for every id, including the ones handled above.
		super.onButtonClick(v);
	}

	// ===========================================================
	// Other private methods
	// ===========================================================
	private void register()
	{
		// A normal submit validates the redeem codes; onActivityResult can retry with false to
		// skip them.
		validateEntries(true);
	}		
	/**
	 * Validating user entries
	 */
	private void validateEntries(boolean withRedeemCode) {
		boolean ret = false;
		// Holds the first input that fails, in form order, so focus moves there once at the end.
		View focusedView = null;
		_strErrMessage = "";
		
		// Cleared so that a value from an earlier pass cannot satisfy the final all-fields check.
		_fname = null;
		_lname = null;
		_email = null;
		_month = null;
		_day = null;
		_year = null;
		_location = null;
		_gender = null;

		EditText et = _etFirstName;
		String text = et.getText().toString();			
		ret = validateName(et,text);
		if (ret)
			_fname = text;
		else
		if (focusedView == null){
			focusedView = et;
		}

		et = _etLastName;			
		text = et.getText().toString();			
		ret = validateName(et,text);
		if (ret)
			_lname = text;
		else
		if (focusedView == null){
			focusedView = et;
		}
		// Both name fields share one error icon.
		if (_fname != null && _lname != null)
			_ivErrorName.setVisibility(View.GONE);
		else
			_ivErrorName.setVisibility(View.VISIBLE);

		et = _etEmail;			
		text = et.getText().toString();			
		ret = validateEmail(et,text);
		if (ret)
			_email = text;
		else
		if (focusedView == null){
			focusedView = et;
		}
		if (_email != null)
			_ivErrorEmail.setVisibility(View.GONE);
		else
			_ivErrorEmail.setVisibility(View.VISIBLE);
		
		Spinner spinner = _spMonth;
		// The month is the 0-based spinner position, matching Date and Calendar months; it stays 0
		// if no item is selected.
		int iMonth = 0;
		_month = (String)spinner.getSelectedItem();
		if (spinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
			iMonth = spinner.getSelectedItemPosition();
		else
		if (focusedView == null){
			focusedView = spinner;
		}
		
		et = _etDay;			
		text = et.getText().toString();			
		// A day that fails to parse stays 0, which the day range check in validateDaysInMonth
		// rejects.
		int iDay = 0; 
		try {
			iDay = Integer.parseInt(text);
		}catch(Exception e){
			_ivErrorDate.setVisibility(View.VISIBLE);
			if(focusedView == null){
				focusedView = et;
			}
		}			
		et = _etYear;			
		text = et.getText().toString();			
		// A year that fails to parse stays -1, which validateDaysInMonth rejects.
		int iYear = -1;
		try {
			iYear = Integer.parseInt(text);
			// Parsed years before MINIMUM_YEAR are set to -1 so they fail the same way as
			// unparsable text.
			if(iYear < MINIMUM_YEAR){
				iYear = -1;
				_ivErrorDate.setVisibility(View.VISIBLE);
				if(focusedView == null){
					focusedView = et;
				}			
			}
		}catch(Exception e){
			_ivErrorDate.setVisibility(View.VISIBLE);
			if(focusedView == null){
				focusedView = et;
			}
		}
		// The date icon is hidden only when the full date passes and the age is at least 13, so a
		// parse error shown above stays visible otherwise.
		ret = validateDaysInMonth(iYear, iMonth, iDay);
		if (ret){
			// getAge takes the 0-based month, so the month is made 1-based only after the age
			// check. An age under 13 adds the birthday message and leaves _year null.
			int age = getAge(iYear + "", iMonth + "", iDay + "");
			
			if (age < 13)
			{
				_strErrMessage += getString(R.string.bday_text) + getString(R.string.invalid);
				_ivErrorDate.setVisibility(View.VISIBLE);
			}
			else
			{
				_ivErrorDate.setVisibility(View.GONE);
				_year = iYear + "";
				// Pre-increment stores the 1-based month; for example, position 0 becomes "1".
				_month = ++iMonth + "";
				_day = iDay + "";		
			}
		}
		
		spinner = _spLocation;
		if (spinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
			_location = (String)spinner.getSelectedItem();
		else
		if (focusedView == null){
			focusedView = spinner;
		}
		
		// Gender may be left unselected; it then becomes an empty string rather than null.
		spinner = _spGender;
		if (spinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
			_gender = (String)spinner.getSelectedItem();
		else
			_gender = "";
		
		if (focusedView != null)
			focusedView.requestFocus();
		_withRedeemCode = withRedeemCode;
		// Submission needs every validated field. _year is non-null only when the date exists and
		// the age is at least 13.
		if (_fname != null && _lname != null && _email != null && _month != null && 
			_day != null && _year != null && _location != null && _gender != null){
				// The three boxes are joined only to detect an all-empty code, which turns the
				// redeem-code path off.
				String offercode = _etRedeemCode1.getText().toString() + 
   					_etRedeemCode2.getText().toString() + 
   					_etRedeemCode3.getText().toString();
				if(offercode == null || offercode.length() == 0){
					_withRedeemCode = false;
				}
				// Each box must pass validateCode, and checking stops at the first failure. A
				// failure shows the invalid-code alert and returns before anything is saved or
				// sent.
				if (_withRedeemCode)
				{
					ret = validateCode(_etRedeemCode1.getText().toString());
					if (ret)
					{
						ret = validateCode(_etRedeemCode2.getText().toString());
						if (ret)
						{
							ret = validateCode(_etRedeemCode3.getText().toString());
						}
					}					
					if (!ret)
					{
						AlertDialogManager.showAlertInvalidCode(this);
						return;
					}
				}
				// The form is saved before the task starts. The task gets the flag and the three
				// code boxes themselves rather than their text.
				writeIntoStorage(getData());
				new RegistrationTask(this, _withRedeemCode).execute(null, _etRedeemCode1, _etRedeemCode2, _etRedeemCode3);
		}
		else{
			AlertDialogManager.showAlertInvalidEntry(this, _strErrMessage);
		}

	}
	
	/**
	 * A code box passes only when it is not blank and holds exactly 4 characters; the length
	 * counts the untrimmed text.
	 */
	private boolean validateCode(String text){
		boolean ret = false;
		if (text != null && text.trim().length() != 0){
			if (text.length() == 4)
				ret = true;				
		}
		return ret;
	}
	
	/**
	 * Computes whole years from the birth date to now. It takes the year difference, then
	 * subtracts one if the birth month is still ahead this year, or if it is this month and the
	 * birth day is still ahead. For example, now at month index 5 day 10 and a birth at month
	 * index 5 day 20 give ageMo 0 and ageDt -10, so one year is taken off.
	 */
	private int getAge(String year, String month, String day)
	{
		Calendar calDOB = new GregorianCalendar();
		calDOB.set(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
		Calendar calNow = new GregorianCalendar();					
		int ageYr = calNow.get(Calendar.YEAR) - calDOB.get(Calendar.YEAR);
		
		int ageMo = calNow.get(Calendar.MONTH) - calDOB.get(Calendar.MONTH);
		if (ageMo < 0){
			--ageYr;
		}
		else if (ageMo == 0){
			// the day only matters within the birth month
			int ageDt = calNow.get(Calendar.DATE) - calDOB.get(Calendar.DATE);
			if (ageDt < 0)
				--ageYr;
		}
		
		return ageYr;
	}
	
	/**
	 * Checks that the day exists in the month. Date rolls an overflowing day into another month,
	 * so the month read back differs. For example, month 1 (February) day 30 lands in month 2 and
	 * fails. Days outside 1 to 31 fail outright, and a -1 in any part fails with the birthday
	 * message.
	 */
	private boolean validateDaysInMonth(int year, int month, int day)
	{
		boolean ret = true;
		if (year != -1 && month != -1 && day != -1)
		{			
			Date date = new Date(year - 1900, month, day);
			if (day < 1 || day > 31 || date.getMonth() != month)
			{
				_strErrMessage += getString(R.string.bday_text) + getString(R.string.invalid);
				ret = false;
			}
		}
		else
		{
			_strErrMessage += getString(R.string.bday_text) + getString(R.string.invalid);
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Blank text gets the left-blank message. Text failing the pattern gets the invalid message.
	 * Matching text longer than MAX_EMAIL_LENGTH gets the too-long message. Each message uses the
	 * field's hint as its label.
	 */
	private boolean validateEmail(EditText et, String text){
		boolean ret = false;
		if (text != null && text.trim().length() != 0){
			if (isValidEmailAddress(text))
			if (text.length() <= MAX_EMAIL_LENGTH)
				ret = true;			
			else			
				_strErrMessage += et.getHint() + getString(R.string.too_long);				
			else
				_strErrMessage += et.getHint() + getString(R.string.invalid);
		}
		else
		{
			_strErrMessage += et.getHint() + getString(R.string.left_blank);
		}
		return ret;
	}

	public static boolean isValidEmailAddress(String email) {
	        String emailPattern = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
	        Pattern pattern = Pattern.compile(emailPattern);
	        Matcher matcher = pattern.matcher(email);
	        return matcher.matches();
	    }

	/**
	 * Blank names get the left-blank message and names over MAX_NAME_LENGTH get the too-long
	 * message. When the hint differs from the name_text string, that string is added after the
	 * hint.
	 */
	private boolean validateName(EditText et, String text){
		boolean ret = false;
		if (text != null && text.trim().length() != 0)
		{
			if (text.length() <= MAX_NAME_LENGTH)
				ret = true;			
			else{
				if (et.getHint().equals(getString(R.string.name_text)))
					_strErrMessage += et.getHint() + " " + getString(R.string.too_long);		
				else
					_strErrMessage += et.getHint() + " " + getString(R.string.name_text) + getString(R.string.too_long);										
			}
		}
		else
		{
			if (et.getHint().equals(getString(R.string.name_text)))
				_strErrMessage += et.getHint() + " " + getString(R.string.left_blank);
			else
				_strErrMessage += et.getHint() + " " + getString(R.string.name_text) + getString(R.string.left_blank);
		}
		return ret;
	}

	// ===========================================================
	// Override native methods
	// ===========================================================

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The left button reruns validation without the redeem code. The right button clears the
		// code boxes and focuses the first one for re-entry.
		switch (requestCode) {
		// The left and right buttons of the alert RegistrationTask shows when registering fails.
		case Constants.REQ_SHOW_REGFAILED:
			switch (resultCode) {
			case Constants.RES_ALERT_LEFT_CLICKED:
				validateEntries(false);
				break;
			case Constants.RES_ALERT_RIGHT_CLICKED:				
				_etRedeemCode1.setText("");
				_etRedeemCode2.setText("");
				_etRedeemCode3.setText("");		
				_etRedeemCode1.requestFocus();
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Replaces the registration file with a serialized copy of data. Submit, onStop and
	 * orientation changes all call it. Any failure is only logged, so callers get no sign that the
	 * write did not happen.
	 */
	public static void writeIntoStorage(RegistrationData data)
    {
        ObjectOutputStream objectOutput;
        try 
        {
        	Common.createCommonFolder();            
            // readFromStorage reads this same file. Both must change together.
            File file = new File(Common.getCommonFolderPath() + Constants.REGISTRATION_FILE);
            if(file.exists()){
                file.delete();
            }           
            file.createNewFile();
            FileOutputStream fileoutputstream = new FileOutputStream(file);
            objectOutput = new ObjectOutputStream(fileoutputstream);
            objectOutput.writeObject(data);
            objectOutput.flush();
            objectOutput.close();
            fileoutputstream.flush();
            fileoutputstream.close();
        } catch (Exception excep) 
        {
            Logger.writeException("writeIntoStorage : ", excep);
        }
    }
	
	/**
	 * Returns the deserialized form, or null when the file is missing or cannot be read; callers
	 * must check for null.
	 */
	public static RegistrationData readFromStorage()
    {
		RegistrationData data = null;
        try 
        {            
        	Common.createCommonFolder();
        	FileInputStream fileinputstream = new FileInputStream(Common.getCommonFolderPath() + Constants.REGISTRATION_FILE);
        	try
        	{
            ObjectInputStream objectinputstream = new ObjectInputStream(fileinputstream);
            data = (RegistrationData) objectinputstream.readObject();
            objectinputstream.close();
        	}
        	finally
        	{
            fileinputstream.close(); 
        	}
        } catch (Exception excep) 
        {
            // no stored profile: return what was read so far
        }
        return data;
    }
    
    @Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Each stop writes the current form to the file, whether or not it was submitted.
	 */
	@Override
    protected void onStop() {    	
        super.onStop();
        RegistrationData data = getData();
        writeIntoStorage(data);
    }
        
    /**
     * Snapshots the views. Text fields are taken as typed and the month as its 0-based position;
     * gender and location are stored as both position and text.
     */
    private RegistrationData getData()
    {
    	RegistrationData data = new RegistrationData();
    	data.set_firstName(_etFirstName.getText().toString());
    	data.set_lastName(_etLastName.getText().toString());
    	data.set_emailAddress(_etEmail.getText().toString());
    	data.set_day(_etDay.getText().toString());
    	data.set_year(_etYear.getText().toString());
    	data.set_code1(_etRedeemCode1.getText().toString());
    	data.set_code2(_etRedeemCode2.getText().toString());
    	data.set_code3(_etRedeemCode3.getText().toString());
    	data.set_genderIndex(_spGender.getSelectedItemPosition());
    	data.set_gender((String)_spGender.getSelectedItem());
    	data.set_locationIndex(_spLocation.getSelectedItemPosition());
    	data.set_location((String) _spLocation.getSelectedItem());
    	data.set_month(_spMonth.getSelectedItemPosition());
    	data.setWantToRecvMails(_cbWantToRecvMails.isChecked());

    	return data;
    }
        
    /**
     * Restores a snapshot, setting spinners by position, so a restored gender or location depends
     * on the adapter order being unchanged. A null snapshot leaves the form alone.
     */
    private void populateData(RegistrationData data) {    
    	if(data != null){
	        _etFirstName.setText(data.get_firstName());
	        _etLastName.setText(data.get_lastName());
	        _etEmail.setText(data.get_emailAddress());
	        _etDay.setText(data.get_day());
	        _etYear.setText(data.get_year());
	        _etRedeemCode1.setText(data.get_code1());
	    	_etRedeemCode2.setText(data.get_code2());
	    	_etRedeemCode3.setText(data.get_code3());
	    	_spGender.setSelection(data.get_genderIndex());
	    	_spLocation.setSelection(data.get_locationIndex());
	    	_spMonth.setSelection(data.get_month());
	    	_cbWantToRecvMails.setChecked(data.isWantToRecvMails());
	    	
    	}
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	// getData must run before the super call and populateData after it. Only an orientation
    	// different from _screenOrientation triggers the round trip through the file.
    	boolean flag = false;
		// keep the entered values across the layout reload on rotation
		if(newConfig.orientation != _screenOrientation){
			flag = true;
			RegistrationData data = getData();
			writeIntoStorage(data);
		}
		super.onConfigurationChanged(newConfig);
		if(flag){
			RegistrationData data = readFromStorage();
			if(data != null){
				populateData(data);
			}
		} 

	}
    
    /**
     * Closes without setting a result, unlike the second button, which returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {
    	finish();
    } 
}
