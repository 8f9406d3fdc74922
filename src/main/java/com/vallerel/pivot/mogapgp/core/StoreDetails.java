/*
 * Serializable description of one game's store listing. Two getters fill in values lazily and keep
 * them. Price becomes the localized "free" string when it is empty or "0". The icon is loaded from
 * local storage by its URL and, failing that, by a store-wide icon chosen from substrings of the
 * store id. Because the drawable is transient, it is reloaded on demand after deserialization.
 */
package com.vallerel.pivot.mogapgp.core;

import android.graphics.drawable.Drawable;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.ImageDownloader;

import java.io.Serializable;

public class StoreDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private String 		_packageName 		= null;
	private String 		_storeId 			= null;
	private String 		_purchaseURL 		= null;
	private String 		_price 				= null;
	private boolean 	_isTrialVersion		= false;
	/**
	 * Not serialized; after deserialization it is null, and get_imageDrawable loads it again.
	 */
	private transient Drawable	_imageDrawable	= null;
	private String		_imageUrl		= null;
	private String 		_paidGameId 		= null;
	
	public StoreDetails() {
		_packageName 	= "";
		_storeId 		= "";
		_purchaseURL 	= "";
		_price 			= "";
		_paidGameId 	= "";
		_isTrialVersion	= false;
		_imageDrawable	= null;
		_imageUrl		= "";
	}
	
	public boolean is_isTrialVersion() {
		return _isTrialVersion;
	}

	public void set_isTrialVersion(boolean _isTrialVersion) {
		this._isTrialVersion = _isTrialVersion;
	}
	
	public String get_paidGameId() {
		return _paidGameId;
	}
	
	public void set_paidGameId(String _paidGameId) {
		this._paidGameId = _paidGameId;
	}
	
	public String get_packageName() {
		return _packageName;
	}
	
	public void set_packageName(String _packageName) {
		this._packageName = _packageName;
	}
	
	public String get_storeId() {
		return _storeId;
	}

	public void set_storeId(String _storeId) {
		this._storeId = _storeId;
	}

	public String get_purchaseURL() {
		return _purchaseURL;
	}

	public void set_purchaseURL(String _purchaseURL) {
		this._purchaseURL = _purchaseURL;
	}

	public String get_price() {
		// Only an exact "0" counts, so "0.00" is returned unchanged. The replacement text is
		// written back and is later serialized in its localized form.
		if(_price == null || _price.length() == 0 || _price.equals("0")) {
			_price = Common.getContext().getResources().getString(R.string.free);
		}
		return _price;
	}
	public void set_price(String _price) {
		this._price = _price;
	}

	public Drawable get_imageDrawable() {
		
		if(_imageDrawable == null) {
			// Only local storage is consulted here; nothing is downloaded.
			_imageDrawable = ImageDownloader.loadImageFromLocal(_imageUrl);
			if(_imageDrawable == null) {
				
				// Use the store's common icon 
				String str = _storeId.toLowerCase();
				if(str.contains("google"))
					_imageDrawable = ImageDownloader.loadImageFromLocal("google.png");
				else if(str.contains("gameloft"))
					_imageDrawable = ImageDownloader.loadImageFromLocal("gameloft.png");
				else if(str.contains("amazon"))
					_imageDrawable = ImageDownloader.loadImageFromLocal("amazon.png");
			}
		}
		return _imageDrawable;
	}

	public void set_imageDrawable(Drawable _imageDrawable) {
		this._imageDrawable = _imageDrawable;
	}

	public String get_imageUrl() {
		return _imageUrl;
	}

	public void set_imageUrl(String _imageUrl) {
		this._imageUrl = _imageUrl;
	}
}
