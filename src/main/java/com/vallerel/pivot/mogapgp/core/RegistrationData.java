/*
 * Holds the values of the registration form as a serializable bean. Two getters fill in defaults
 * lazily and store them: an empty email becomes the Google account email, and an unset location
 * index becomes 224. The month is kept as an int, while day and year are strings. RegistrationTask
 * reads this object and formats those three values into a birth date.
 */
package com.vallerel.pivot.mogapgp.core;

import com.vallerel.pivot.mogapgp.utils.Common;

import java.io.Serializable;

public class RegistrationData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String 		_firstName 		= "";
	private String 		_lastName 		= "";
	private String 		_emailAddress 	= "";
	/**
	 * Zero-based as used: RegistrationTask adds 1 before formatting, so 0 is sent as "01" and 11
	 * as "12".
	 */
	private int 		_month 			= 0; 
	private String 		_day 			= "";
	private String 		_year 			= "";
	/**
	 * -1 marks that no location was chosen; get_locationIndex replaces it on read, so callers of
	 * the getter never see -1.
	 */
	private int 		_locationIndex 	= -1;
	private String		_location		= "";
	private int 		_genderIndex 	= 0;
	private String		_gender			= "";
	private String		_redeemCode1 	= "";
	private String		_redeemCode2 	= "";
	private String		_redeemCode3 	= "";
	private boolean		_wantToRecvMails= false;
	
	
	public String get_firstName() {
		return _firstName;
	}
	
	public void set_firstName(String _firstName) {
		this._firstName = _firstName;
	}
	
	public String get_lastName() {
		return _lastName;
	}
	
	public void set_lastName(String _lastName) {
		this._lastName = _lastName;
	}
	
	public String get_emailAddress() {
		// The getter has a side effect: a null or empty value is replaced by the account email and
		// written back. An empty string set through set_emailAddress therefore does not stay empty
		// once it is read.
		if(_emailAddress == null || _emailAddress.length() == 0)
			_emailAddress = Common.getGoogleAccountEmail();
		return _emailAddress;
	}
	
	public void set_emailAddress(String _emailAddress) {
		this._emailAddress = _emailAddress;
	}
	
	public int get_month() {
		return _month;
	}
	
	public void set_month(int _month) {
		this._month = _month;
	}
	
	public String get_day() {
		return _day;
	}
	
	public void set_day(String _day) {
		this._day = _day;
	}
	
	public String get_year() {
		return _year;
	}
	
	public void set_year(String _year) {
		this._year = _year;
	}
	
	public int get_locationIndex() {
		// fall back to the default location entry when none was chosen
		if(_locationIndex == -1)
			_locationIndex = 224;
		
		return _locationIndex;
	}
	
	public void set_locationIndex(int locationIndex) {
		_locationIndex = locationIndex;
	}
	
	public int get_genderIndex() {
		return _genderIndex;
	}
	
	public void set_genderIndex(int genderIndex) {
		_genderIndex = genderIndex;
	}
	public String get_location() {
		return _location;
	}
	public void set_location(String _location) {
		this._location = _location;
	}
	public String get_gender() {
		return _gender;
	}
	public void set_gender(String _gender) {
		this._gender = _gender;
	}
	public String get_code1() {
		return _redeemCode1;
	}
	public void set_code1(String _code) {
		this._redeemCode1 = _code;
	}
	public String get_code2() {
		return _redeemCode2;
	}
	public void set_code2(String _code) {
		this._redeemCode2 = _code;
	}
	public String get_code3() {
		return _redeemCode3;
	}
	public void set_code3(String _code) {
		this._redeemCode3 = _code;
	}
	public boolean isWantToRecvMails() {
		return _wantToRecvMails;
	}
	public void setWantToRecvMails(boolean wantToRecvMails) {
		this._wantToRecvMails = wantToRecvMails;
	}
	
}
