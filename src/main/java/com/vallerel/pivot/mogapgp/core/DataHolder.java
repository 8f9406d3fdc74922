/*
 * Keeps the game catalog and three help lists in memory, with every public method synchronized on
 * the instance so loaders and screens share one view. setListGames replaces the catalog and
 * rebuilds a de-duplicated list of all target package names. getGameDetails checks that list
 * first, then scans the games for the first one that targets the package. updateGameList marks
 * each device or ROM game as purchased or not, based on what is installed on this device.
 */
package com.vallerel.pivot.mogapgp.core;

import android.app.Activity;

import com.vallerel.pivot.mogapgp.ui.GamepadBaseActivity;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.PackageHelper;

import java.util.ArrayList;

public class DataHolder{
	private ArrayList<HelpItemDetails>	_listPlayHelp				= null;
	private ArrayList<HelpItemDetails>	_listShopHelp				= null;
	private ArrayList<HelpItemDetails>	_listSetupHelp				= null;
	private ArrayList<GameDetails>		_listGames					= null;
	private ArrayList<String>			_listPackage				= null;

	/**
	 * Constructor.
	 */
	public DataHolder() {
		// _listPackage stays null until setListGames runs, so until then getListPackage returns
		// null and getGameDetails returns null for any name.
		_listGames 		= new ArrayList<GameDetails>();
		_listPlayHelp	= new ArrayList<HelpItemDetails>();
		_listSetupHelp	= new ArrayList<HelpItemDetails>();
		_listShopHelp	= new ArrayList<HelpItemDetails>();
	}

	public synchronized ArrayList<HelpItemDetails> get_listPlayHelp() {
		// Recreated if a setter stored null, so the list getters never return null.
		if(_listPlayHelp == null)
			_listPlayHelp = new ArrayList<HelpItemDetails>();
		return _listPlayHelp;
	}

	public synchronized void set_listPlayHelp(
			ArrayList<HelpItemDetails> _listPlayHelp) {
		this._listPlayHelp = _listPlayHelp;
	}

	public synchronized ArrayList<HelpItemDetails> get_listShopHelp() {
		if(_listShopHelp == null)
			_listShopHelp = new ArrayList<HelpItemDetails>();
		return _listShopHelp;
	}

	public synchronized void set_listShopHelp(
			ArrayList<HelpItemDetails> _listShopHelp) {
		this._listShopHelp = _listShopHelp;
	}

	public synchronized ArrayList<HelpItemDetails> get_listSetupHelp() {
		if(_listSetupHelp == null)
			_listSetupHelp = new ArrayList<HelpItemDetails>();
		return _listSetupHelp;
	}

	public synchronized void set_listSetupHelp(
			ArrayList<HelpItemDetails> _listSetupHelp) {
		this._listSetupHelp = _listSetupHelp;
	}

	/**
	 * This will update list of games with proper file location and download status.
	 */
	public synchronized void updateGameList() {
		ArrayList<GameDetails> list = getListGames();
		if(list != null){
			for (GameDetails obj : list) {
				// Types other than DEVICE and ROM keep their current flag.
				switch (obj.get_type()) {
				case DEVICE:
					checkForAndroidGame(obj);
					break;
				case ROM:
					checkForRomGame(obj);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * This will check for Android game.
	 * @param obj
	 */
	private synchronized void checkForAndroidGame(GameDetails obj) {
		if(obj != null){
			// The flag is set on every call, in either direction, so an outdated true is cleared
			// when the installed-version check fails.
			if(PackageHelper.checkInstalledVersion(Common.getContext(), obj)){
				obj.set_isPurchased(true);
			}
			else{
				obj.set_isPurchased(false);
			}
		}
	}

	/**
	 * This will check for the ROM game file.
	 * @param obj
	 */
	private synchronized void checkForRomGame(GameDetails obj) {
		if(obj != null){
			String path = obj.get_romFileName();
			// Keeps only the part after the first slash, e.g. "roms/game.zip" becomes "game.zip",
			// before looking for the file.
			if(path.indexOf("/") != -1){
				path = path.substring(path.indexOf("/") + 1);
			}
			String dirPath = PackageHelper.checkFileAvailable(Common.getContext(), path);
			if(dirPath != null && dirPath.length() > 0){
				if(PackageHelper.checkInstalledVersion(Common.getContext(), obj)){
					obj.set_isPurchased(true);
					// On success the stored name is replaced by the location returned from
					// checkFileAvailable.
					obj.set_romFileName(dirPath);
				}
				else{
					obj.set_isPurchased(false);
				}
			}
			else{
				obj.set_isPurchased(false);
			}
		}
	}

	/**
	 * This will create default game list by initializing the application.
	 * @param context
	 */
	public synchronized void createDefaultGameList(Activity context) {
		try {
			// The cast throws if the activity is not a GamepadBaseActivity; the exception is only
			// printed.
			GamepadBaseActivity act = (GamepadBaseActivity) context;
			act.initApplication();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized ArrayList<GameDetails> getListGames() {
		if(_listGames == null)
			_listGames = new ArrayList<GameDetails>();
		return _listGames;
	}

	public synchronized void setListGames(ArrayList<GameDetails> _listGames) {
		this._listGames = _listGames;
		// The package list is rebuilt from scratch, so it matches the new games.
		if(_listPackage != null){
			_listPackage.clear();
			_listPackage = null;
		}
		if(_listPackage == null){
			_listPackage = new ArrayList<String>();
			for (GameDetails obj : _listGames) {
				ArrayList<String> list = obj.get_targetPackages();
				for (String pkg : list) {
					// contains keeps each name once, e.g. two games that both target p add p a
					// single time.
					if(!_listPackage.contains(pkg)){
						_listPackage.add(pkg);
					}
				}
			}
		}
	}

	public synchronized ArrayList<String> getListPackage() {
		return _listPackage;
	}

	public synchronized GameDetails getGameDetails(String packageName) {
		GameDetails obj = null;
		if(_listGames != null && _listPackage != null && _listPackage.contains(packageName)){
			for (GameDetails game : _listGames) {
				// The first game in list order that targets the package wins.
				if(game.get_targetPackages().contains(packageName)){
					obj = game;
					break;
				}
			}
		}
		return obj;
	}
}
