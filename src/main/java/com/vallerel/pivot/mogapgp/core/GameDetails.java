/*
 * Holds one catalog entry for a game, either an installed Android app or a ROM, and orders entries
 * by name through compareTo. Plain fields are filled by setters, while several values are derived
 * when read: the description, publisher, target package list, launch package and publish date fall
 * back to a default or are computed from other fields. The type name and the icons are recomputed
 * whenever the type or favourite flag changes. Icon fields are transient, so the icon getters
 * rebuild them lazily after deserialization. The store lists feed the package, premium and free
 * checks.
 */
package com.vallerel.pivot.mogapgp.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain;
import com.vallerel.pivot.mogapgp.utils.Common;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GameDetails implements Serializable, Comparable<GameDetails>
{
	/**
	 * Fixed so that serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	public enum GAME_TYPE
	{
		DEVICE,
		ROM;
	}
	
	private String	_name;
	
	/**
	 * Transient: Drawables are not written during serialization, so this field and the other
	 * Drawable fields are null after deserialization.
	 */
	private transient Drawable _icon;
	
	private String _iconUrl;
	
	private String _description;
	
	private String _genre;
	
	private String _publisherName;
	
	private float _star_ratings;
	
	private long _total_ratings;
	
	private int _total_installs;
	
	private String _publishedDate; 
	
	private boolean _isFav;
	
	private boolean _isPopular;
	
	private boolean _isNewGame;

	private boolean _featured;
	
	private boolean _isPurchased;

	private String _targetClass;
	
	private String _appId;
	
	private String _gameId;
	
	/**
	 * Every store entry the game is offered in; get_targetPackages and is_FREEgame read it.
	 */
	private ArrayList<StoreDetails> _listStores;
	
	/**
	 * Cache built lazily by get_targetPackages from the store list; null means it has not been
	 * built yet.
	 */
	private ArrayList<String> _targetPackages;
	
	/**
	 * Installed store entries; get_launchPackageName and isPremiumVersionInstalled scan this list.
	 */
	private ArrayList<StoreDetails> _listInstalledPackages;

	private boolean _isDownloaded;

	private boolean _shouldVisible;
	
	private boolean _isCompaibleGame;
	
	/**
	 * Free-form mode text; is_IMEgame, is_HIDgame and is_PROgame test it case-insensitively by
	 * substring.
	 */
	private String _mogaMode;
	
	private String _mappingFile;

	private boolean _isPAKgame;
	
	private transient Drawable _drawable;
	
	private transient Drawable _typeicon;
	
	private transient Drawable _favicon;
	
	private GAME_TYPE _type;
	
	private String _typeName;
	
	private String _romFileName;
	
	private String _emulatorPath;
	
	private static final String MOGA_MODE_PRO = "PRO";
	private static final String MOGA_MODE_HID = "HID";
	private static final String MOGA_MODE_IME = "IME";
	
	public GameDetails()
	{
		_targetClass = "";
		
		_listStores = new ArrayList<StoreDetails>();
		
		_name = "";
		_icon = null;
		_isFav = false;
		set_favIcon();
		// _type must be assigned before set_typeIcon and set_typeName, which switch on it;
		// switching on a null enum throws whenever a context is available.
		_type = GAME_TYPE.DEVICE;
		set_typeIcon();
		set_typeName();
		_iconUrl = null;
		_description = "";
		_isPurchased = false;
		_isPopular = false;
		_genre = "Other";
		_publisherName = "";
		_star_ratings = 0;
		_total_ratings = 0;
		_total_installs = 0;
		_targetClass = "";
		_listStores = new ArrayList<StoreDetails>();
		_targetPackages = null;
		_listInstalledPackages = new ArrayList<StoreDetails>();
		_drawable = null;
		_romFileName = "";
		_featured = false;
		_isPAKgame = false;
		_isDownloaded = false;
		_shouldVisible = true;
		_mogaMode = "";
		_isCompaibleGame = true;
		_isNewGame = false;
		_publishedDate = "";
		
	}
	
	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
		
		//Remove extra spaces and next line from name
		if(this._name!=null){
			// Trimming runs first, so it cuts only outer whitespace; inner line breaks are then
			// deleted without adding a space, e.g. " a\n b " becomes "a\n b" and then "a b".
			this._name = this._name.trim();
			this._name = this._name.replace("\n", "").replace("\r", "");
		}
		
	}

	public Drawable get_icon()
	{
	    return _icon;
	}
	
	public void set_icon(Drawable icon)
	{
	    _icon = icon;
	}

	public String get_iconUrl() {
		return _iconUrl;
	}

	public void set_iconUrl(String _iconUrl) {
		this._iconUrl = _iconUrl;
	}

	public String get_description() {
		// A null or empty description is replaced by one built from the current name and stored,
		// so a later set_name does not change it until set_description is called.
		if(_description == null || _description.length() == 0)
		{
			_description = "This is the description of Game :: " + _name;
		}
		
		return _description;
	}

	public void set_description(String _description) {
		this._description = _description;
	}
	
	public GAME_TYPE get_type() {
		return _type;
	}
	
	public String get_typeName() {
		return _typeName;
	}

	public void set_typeName() {
		
		// The name stays empty when Common.getContext() returns null; otherwise DEVICE gives
		// "Android" and ROM gives "ROM".
		_typeName = "";
		
		Context cxt = Common.getContext();
		
		if(cxt != null)
		{
			switch (_type) {
			case DEVICE:
				_typeName = "Android";
				break;
	
			case ROM:
				_typeName = "ROM";
				break;

			default:
				break;
			}
		}
	}

	public Drawable get_typeIcon() {
		// Rebuilds the icon on demand, which is needed after deserialization because the field is
		// transient.
		if(_typeicon == null)
			set_typeIcon();
		
		return _typeicon;
	}
	
	public void set_typeIcon() {

		_typeicon = null;
		
		Context cxt = Common.getContext();
		
		if(cxt != null)
		{
			switch (_type) {			
			case DEVICE:
				break;
	
			case ROM:
				break;

			default:
				break;
			}
		}
	}

	public Drawable get_favIcon() {
		if(_favicon == null)
			set_favIcon();
		
		return _favicon;
	}
	
	public void set_favIcon() {
		
		_favicon = null;
		
		Common.getContext();
	}
	
	public void set_type(GAME_TYPE _type) {
		this._type = _type;
		// Keeps the derived type name and type icon in step with the new type.
		set_typeName();
		set_typeIcon();
	}

	public boolean is_isPurchased() {
		return _isPurchased;
	}

	public void set_isPurchased(boolean _isPurchased) {
		this._isPurchased = _isPurchased;
	}
	
	public boolean get_isFav() {
		return _isFav;
	}

	public void set_isFav(boolean _isFav) {
		this._isFav = _isFav;
		// Refreshes the favourite icon so that it follows the new flag.
		set_favIcon();
	}

	public boolean get_isPopular() {
		return _isPopular;
	}

	public void set_isPopular(boolean _isPopular) {
		this._isPopular = _isPopular;
	}

	public String get_genre() {
		return _genre;
	}

	public void set_genre(String _genre) {
		this._genre = _genre;
	}

	@Override
	public int compareTo(GameDetails another) 
	{
		String one_name = this._name;
		
		String two_name = another._name;
		
		// Orders by the strings that GamepadMain.getGameListFilteringString returns for each name
		// under the shared context, not by the raw names; String.compareTo then makes the order
		// case-sensitive.
		one_name = GamepadMain.getGameListFilteringString(Common.getContext(), one_name);
		
		two_name = GamepadMain.getGameListFilteringString(Common.getContext(), two_name);
				
		return one_name.compareTo(two_name);
	}
	
	public float getStarRating() {
		return _star_ratings;
	}

	public void setStarRating(float _star_ratings) {
		this._star_ratings = _star_ratings;
	}

	public long getTotalRatings() {
		return _total_ratings;
	}

	public void setTotalRatings(long _total_ratings) {
		this._total_ratings = _total_ratings;
	}

	public String getPublisherName() {
		
		// A null or empty publisher yields a fixed default name; the field itself is left
		// unchanged.
		if(_publisherName == null || _publisherName.length() == 0)
			return "Electronic Arts Inc";
		
		return _publisherName;
	}

	public void setPublisherName(String _publisherName) {
		this._publisherName = _publisherName;
	}

	public int getInstalls() {
		return _total_installs;
	}

	public void setInstalls(int _total_installs) {
		this._total_installs = _total_installs;
	}

	public String get_targetClass() {
		return _targetClass;
	}

	public void set_targetClass(String _targetClass) {
		this._targetClass = _targetClass;
	}

	public ArrayList<StoreDetails> get_storeList() {
		return _listStores;
	}

	public void set_storeList(ArrayList<StoreDetails> _listStores) {
		this._listStores = _listStores;
	}
	
	public ArrayList<StoreDetails> get_installedPackage() {
		return _listInstalledPackages;
	}

	public void set_installedPackage(ArrayList<StoreDetails> _listInstalledPackages) {
		this._listInstalledPackages = _listInstalledPackages;
	}

	public ArrayList<String> get_targetPackages() {
		// Built once from _listStores in first-seen order without duplicates, e.g. store packages
		// a, b, a give [a, b]. Later changes to the store list are not seen unless
		// set_targetPackages(null) clears the cache.
		if(_targetPackages == null)
		{			
			_targetPackages = new ArrayList<String>();
			
			if(_listStores != null)
			{
				for (StoreDetails obj : _listStores) 
				{
					String name = obj.get_packageName();
					
					if(_targetPackages.contains(name) == false)
						_targetPackages.add(name);
				}
			}
		}
		
		return _targetPackages;
	}

	public void set_targetPackages(ArrayList<String> _targetPackages) {
		this._targetPackages = _targetPackages;
	}

	public void setDrawable(Drawable drawable) {
		this._drawable = drawable;
	}

	public Drawable getDrawable() {
		return _drawable;
	}
	
	public String get_romFileName() {
		return _romFileName;
	}

	public void set_romFileName(String _romFileName) {
		this._romFileName = _romFileName;
	}

	public boolean is_featured() {
		return _featured;
	}
	
	public void set_featured(boolean featured) {
		this._featured = featured;
	}

	public boolean is_PAKGame() {
		return _isPAKgame;
	}
	
	public void set_PAKGame(boolean paked) {
		this._isPAKgame = paked;
	}
	
	public boolean is_Downloaded() {
		return _isDownloaded;
	}
	
	public void set_Downloaded(boolean down) {
		this._isDownloaded = down;
	}
	
	public boolean is_Visible() {
		return _shouldVisible;
	}
	
	public void set_Visible(boolean visible) {
		this._shouldVisible = visible;
	}
	
	public void setAppID(String appid) {
		this._appId = appid;
	}
	public String getAppID() {
		return _appId;
	}

	public String getEmulatorPath() {
		return _emulatorPath;
	}

	public void setEmulatorPath(String mEmulatorPath) {
		this._emulatorPath = mEmulatorPath;
	}
	
	public boolean is_isCompaibleGame() {
		return _isCompaibleGame;
	}

	public void set_isCompaibleGame(boolean _isCompaibleGame) {
		this._isCompaibleGame = _isCompaibleGame;
	}
	
	public String get_mogaMode() {
		return _mogaMode;
	}

	public void set_mogaMode(String _mogaMode) {
		this._mogaMode = _mogaMode;
	}

	public String get_mappingFile() {
		return _mappingFile;
	}

	public void set_mappingFile(String _mappingFile) {
		this._mappingFile = _mappingFile;
	}
	
	public void set_Id(String id) {
		_gameId = id;
	}

	public String get_Id() {
		return _gameId;
	}
	
	public String get_launchPackageName() {
		
		// Keeps the first installed package as a fallback, then lets each non-trial package
		// override it, so the last non-trial one wins: [trial A, full B, full C] gives C, [trial
		// A] gives A, and an empty list gives "".
		String pkgName = "";
		
		// Any exception during the scan, such as iterating a null list, is printed, and the value
		// found so far is returned.
		try {
			for (StoreDetails store : _listInstalledPackages) {
				
				 if(pkgName == null || pkgName.length() == 0)
					pkgName = store.get_packageName();
				
				 // A non-trial package takes precedence
				 if(store.is_isTrialVersion() == false)
				 {
					 pkgName = store.get_packageName();
				 }
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return pkgName;
	}
	
	public boolean isPremiumVersionInstalled() {
		
		boolean installed = false;

		try {
			for (StoreDetails store : _listInstalledPackages) {

				// True when any installed entry is not a trial; the loop keeps running, but the
				// result never goes back to false.
				if (store.is_isTrialVersion() == false) {
					installed = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return installed;
	}
	
	public boolean is_IMEgame() {
		
		// Substring test on the upper-cased mode, so a mode such as "pro+hid" makes both
		// is_PROgame and is_HIDgame true.
		return _mogaMode.toUpperCase().contains(MOGA_MODE_IME);
	}
	
	public boolean is_HIDgame() {

		return _mogaMode.toUpperCase().contains(MOGA_MODE_HID);
	}
	
	public boolean is_PROgame() {
		
		return _mogaMode.toUpperCase().contains(MOGA_MODE_PRO);
	}
	
	public boolean is_FREEgame() {
		
		boolean isFree = false;
		
		if(this._listStores != null) {
			
			for(StoreDetails obj : this._listStores) {
				
				// A store counts as free when the installed list's contains does not find it and
				// its price text contains the localized "free" string; the first such store ends
				// the loop.
				if(this.get_installedPackage().contains(obj) == false &&
						obj.get_price().contains(Common.getContext().getResources().getString(R.string.free))) {
					isFree = true;
					break;
				}
			}
		}
		
		return isFree;
	}

	public boolean is_NEWGame() {
		return _isNewGame;
	}

	public void set_isNewGame(boolean _isNewGame) {
		this._isNewGame = _isNewGame;
	}


	public Date getPublishDate() {
		// Starts as the current time, which is returned when parsing fails, including for the
		// empty default.
		Date publishDate = new Date();
			try {

				// Expects milliseconds and a numeric zone offset such as +0000 after the seconds.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSSZ");

				publishDate = format.parse(_publishedDate);
				
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			return publishDate;

	}

	public String get_publishedDate() {
		return _publishedDate;
	}

	public void set_publishedDate(String _publishedDate) {
		this._publishedDate = _publishedDate;
	}
}
