/*
 * Holds app-wide settings: the server response timeout, several web URLs, the latest app version
 * for two stores, and two campaign models. Every accessor is synchronized on the instance, so
 * background loaders and the UI read and write whole values. The device type decides which store
 * version and which FAQ base URL is returned. The three FAQ URLs are rebuilt on each call from
 * that base and the current locale language.
 */
package com.vallerel.pivot.mogapgp.core;

import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.PackageHelper;

public class Configuration {

	private CampaignModel _campaignModel_Banner			= null;
	private CampaignModel _campaignModel_Interstitials	= null;
	private String	_versionAvailableOnGoogle					= "";
	private String	_versionAvailableOnAmazon					= "";
	/**
	 * Read from stored preferences when the object is built, so Common.getContext must already be
	 * available at that point.
	 */
	private int		_maxTimeToWaitForServerResponse 			= ApplicationPrefs.getTimeOut(Common.getContext());
	private String	_poweraUrl									= "http://vendor.example/MOGA";
	private String	_buyMogaUrl									= "http://www.vendor.example/Browse/PROD_MOB/MOB_ANDR";
	private String	_poweraPrivacyUrl							= "http://vendor.example/privacypolicy";
	private String	_baseFAQurl									= "http://storage.example/general/faq/";
	private String	_baseFAQurlKindle									= "http://storage.example/general/kindle/faq/";
	private String	_playFAQurl									= "";
	private String	_shopFAQurl									= "";
	private String	_setupFAQurl								= "";
	
	public Configuration(){
		// Both store versions start as the installed package version, so until a server value is
		// set, getVersionAvailableOnServer reports the current version.
		_versionAvailableOnGoogle = PackageHelper.getPackageVersion(Common.getContext());
		_versionAvailableOnAmazon = PackageHelper.getPackageVersion(Common.getContext());
		_campaignModel_Banner = null;
		_campaignModel_Interstitials = null;
	}
	public synchronized int getMaxTimeToWaitForServerResponse() {
		return _maxTimeToWaitForServerResponse;
	}

	public synchronized void setMaxTimeToWaitForServerResponse(int maxTimeToWaitForServerResponse) {
		this._maxTimeToWaitForServerResponse = maxTimeToWaitForServerResponse;
		// Persisting here keeps the timeout across restarts, because the field initializer reads
		// it back.
		ApplicationPrefs.setTimeOut(Common.getContext(), maxTimeToWaitForServerResponse);
	}

	public synchronized String getPoweraUrl() {
		return _poweraUrl;
	}
	public synchronized String getBuyMogaUrl() {
		return _buyMogaUrl;
	}
	public synchronized String getPrivacyUrl() {
		return _poweraPrivacyUrl;
	}
	public synchronized void setPoweraUrl(String poweraUrl) {
		this._poweraUrl = poweraUrl;
	}
	public synchronized void setBuyMogaUrl(String buyMogaUrl) {
		this._buyMogaUrl = buyMogaUrl;
	}
	public synchronized void setPoweraPrivacyUrl(String url) {
		this._poweraPrivacyUrl = url;
	}
	public synchronized String getBaseFAQUrl() {
		// Kindle Fire devices get the separate Kindle base; setBaseFAQUrl changes only the other
		// one.
		return Common.isKindleFireDevice() ? _baseFAQurlKindle : _baseFAQurl;
	}
	public synchronized void setBaseFAQUrl(String url) {
		this._baseFAQurl = url;
	}
	public synchronized void setBaseFAQUrlKindle(String url) {
		this._baseFAQurlKindle = url;
	}
	public synchronized String getPlayFAQurl() {
		// Built fresh on each call so that a locale change takes effect. For example, base
		// .../faq/ with language en gives .../faq/en/play_help.xml; the field only keeps the last
		// result.
		_playFAQurl = getBaseFAQUrl() + Common.getLocaleLanguage() + "/" + "play_help" + ".xml";
		return _playFAQurl;
	}
	public synchronized String getShopFAQurl() {
		_shopFAQurl = getBaseFAQUrl() + Common.getLocaleLanguage() + "/" + "shop_help" + ".xml";
		return _shopFAQurl;
	}
	public synchronized String getSetupFAQurl() {
		_setupFAQurl = getBaseFAQUrl()+ Common.getLocaleLanguage() + "/" + "setup_help" + ".xml";
		return _setupFAQurl;
	}
	public synchronized String getVersionAvailableOnGoogle() {
		return _versionAvailableOnGoogle;
	}
	public synchronized void setVersionAvailableOnGoogle(
			String version) {
		this._versionAvailableOnGoogle = version;
	}	
	public synchronized String getVersionAvailableOnAmazon() {
		return _versionAvailableOnAmazon;
	}
	public synchronized void setVersionAvailableOnAmazon(
			String version) {
		this._versionAvailableOnAmazon = version;
	}
	public synchronized String getVersionAvailableOnServer() {
		// Returns the Amazon value on Kindle Fire devices and the Google value on all others.
		return Common.isKindleFireDevice() ? _versionAvailableOnAmazon : _versionAvailableOnGoogle;
	}
	public synchronized CampaignModel getCampaignModel_Banner() {
		return _campaignModel_Banner;
	}
	public synchronized void setCampaignModel_Banner(CampaignModel campaignModel_Banner) {
		this._campaignModel_Banner = campaignModel_Banner;
	}
	public synchronized CampaignModel getCampaignModel_Interstitials() {
		return _campaignModel_Interstitials;
	}
	public synchronized void setCampaignModel_Interstitials(CampaignModel campaignModel_Interstitials) {
		this._campaignModel_Interstitials = campaignModel_Interstitials;
	}
}
