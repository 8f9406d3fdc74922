/*
 * Holds one banner's image path, link URL, package name, weight and internal flag, and loads and
 * caches the banner's drawable from the stored image path the first time it is requested.
 */
package com.vallerel.pivot.mogapgp.core;

import android.graphics.drawable.Drawable;

import com.vallerel.pivot.mogapgp.utils.ImageDownloader;

public class BannerModel {
	
	private String _image = "";
	private boolean _isInternal = false;
	private String _url = "";
	private String _packageName = "";
	private int _weight = 0;
	private Drawable _drawable = null;
	
	public Drawable get_drawable() {
		
		// Loads from _image only while no drawable is cached. If the load returns null, the next
		// call tries again; after a successful load, changing _image does not reload, unless
		// set_drawable(null) clears the cache first.
		if (_drawable == null) {
			_drawable = ImageDownloader.loadImageFromLocal(_image);
		}
		return _drawable;
	}
	
	public void set_drawable(Drawable _drawable) {
		this._drawable = _drawable;
	}
	
	public String get_image() {
		return _image;
	}
	
	public void set_image(String _image) {
		this._image = _image;
	}
	
	public boolean is_isInternal() {
		return _isInternal;
	}
	
	public void set_isInternal(boolean _isInternal) {
		this._isInternal = _isInternal;
	}
	
	public String get_url() {
		return _url;
	}
	
	public void set_url(String _url) {
		this._url = _url;
	}
	
	public String get_packageName() {
		return _packageName;
	}
	
	public void set_packageName(String _packageName) {
		this._packageName = _packageName;
	}
	
	public int get_weight() {
		return _weight;
	}
	
	public void set_weight(int _weight) {
		this._weight = _weight;
	}

}
