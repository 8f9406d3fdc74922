/*
 * A mutable pair of a banner string and a URL, set by the constructor and changed through plain
 * setters.
 */
package com.vallerel.pivot.mogapgp.core;

public class FeaturedInfo {
	private String _banner = "";
	private String _url = "";

	public FeaturedInfo(String banner, String url) {
		_banner = banner;
		_url = url;
	}

	public String getBanner() {
		return _banner;
	}

	public void setBanner(String banner) {
		this._banner = banner;
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		this._url = url;
	}
}
