/*
 * Plain holder for one campaign: a list of banners plus type, method, name and start date, all
 * kept as strings. Getters and setters pass values through with no checks; Configuration holds one
 * instance for banners and one for interstitials.
 */
package com.vallerel.pivot.mogapgp.core;

import java.util.ArrayList;

public class CampaignModel {
	/**
	 * Starts null, unlike the string fields which start empty, so callers must set it before
	 * iterating.
	 */
	private ArrayList<BannerModel>	_listBanners 					= null;
	private String					_type							= "";
	private String					_method							= "";
	private String					_name							= "";
	private String					_startDate						= "";
	
	public ArrayList<BannerModel> get_listBanners() {
		return _listBanners;
	}
	public void set_listBanners(ArrayList<BannerModel> _listBanners) {
		this._listBanners = _listBanners;
	}
	public String get_type() {
		return _type;
	}
	public void set_type(String _type) {
		this._type = _type;
	}
	public String get_method() {
		return _method;
	}
	public void set_method(String _method) {
		this._method = _method;
	}
	public String get_name() {
		return _name;
	}
	public void set_name(String _name) {
		this._name = _name;
	}
	public String get_startDate() {
		return _startDate;
	}
	public void set_startDate(String _startDate) {
		this._startDate = _startDate;
	}
}
