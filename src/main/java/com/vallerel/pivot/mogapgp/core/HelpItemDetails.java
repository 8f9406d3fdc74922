package com.vallerel.pivot.mogapgp.core;

/**
 * One help (FAQ) entry. _mogaType tells which controller the entry is for, and an empty _url
 * means the entry links nowhere.
 */
public class HelpItemDetails {
	private String		_id			= null;
	private String		_question	= null;
	private String		_answer		= null;
	private String		_url		= null;
	private String		_mogaType	= null;

	public HelpItemDetails() {
		_id			= "";
		_question	= "";
		_answer		= "";
		_url		= "";
		_mogaType	= "";
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_question() {
		return _question;
	}

	public void set_question(String _question) {
		this._question = _question;
	}

	public String get_answer() {
		return _answer;
	}

	public void set_answer(String _answer) {
		this._answer = _answer;
	}

	public String get_url() {
		return _url;
	}

	public void set_url(String _url) {
		this._url = _url;
	}

	public String get_mogaType() {
		return _mogaType;
	}

	public void set_mogaType(String _mogaType) {
		this._mogaType = _mogaType;
	}
}
