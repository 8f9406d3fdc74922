/*
 * Shared base for the launcher's tabbed game screens. onCreate registers a receiver for the update
 * broadcast, builds a swipe detector and loads the stored game launch count, and initComponents
 * then binds the header tabs, the ad banner and the main list. createAlphaList groups games into
 * letter sections and records each section's header position in a map, which the alphabet bar's
 * buttons use to scroll the list. Controller input arrives through the controllerKey methods and
 * onKeyDown, which move focus between header views and the list or replay d-pad events into the
 * list. A game launch runs playGame, startEmulator, launchGameWithAlert and launchTheGame in turn,
 * and dialog results come back through onActivityResult, which acts on the game held in
 * _clickedGame.
 */
package com.vallerel.pivot.mogapgp.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.adapter.CustomAdapter;
import com.vallerel.pivot.mogapgp.adapter.GameListAdapter;
import com.vallerel.pivot.mogapgp.adapter.SeparatedListAdapter;
import com.vallerel.pivot.mogapgp.adapter.SingleColumnGameListAdapter;
import com.vallerel.pivot.mogapgp.adapter.ThreeColumnGameListAdapter;
import com.vallerel.pivot.mogapgp.adapter.TwoColumnGameListAdapter;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.ApplicationPrefs;
import com.vallerel.pivot.mogapgp.core.BannerModel;
import com.vallerel.pivot.mogapgp.core.CampaignModel;
import com.vallerel.pivot.mogapgp.core.GameDetails;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.IMEHandler;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.core.SDKManager;
import com.vallerel.pivot.mogapgp.customcontrols.SimpleGestureFilter;
import com.vallerel.pivot.mogapgp.customcontrols.SimpleGestureFilter.SimpleGestureListener;
import com.vallerel.pivot.mogapgp.ui.GamepadBaseActivity;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_PrepareForPairing;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Enumerators.LaunchState;
import com.vallerel.pivot.mogapgp.utils.Enumerators.SetupLauncherMode;
import com.vallerel.pivot.mogapgp.utils.LaunchHelper;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.Logger.LogLevel;
import com.vallerel.pivot.mogapgp.utils.PackageHelper;
import com.vallerel.pivot.mogapgp.utils.RoundRobin;
import com.vallerel.pivot.mogapgp.utils.StorageHelper;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Abstract base activity extended by the Play, Shop, Search and Settings
 * screens. It handles the header tabs, the ad banner, the alphabet search bar
 * and controller navigation.
 */
public abstract class GamepadMain extends GamepadBaseActivity implements
		SimpleGestureListener {

	/**
	 * Tab image currently shown as selected. It is static, so it outlives the screen that set it;
	 * updateTabView deselects the previous one before selecting a new one, and onDestroy clears it
	 * when it belongs to the screen being destroyed.
	 */
	protected static ImageView gTabView = null;

	/**
	 * Set by the first showWelcomeAlert call in the process; once true, the welcome screen and the
	 * no-MOGA alert are not considered again.
	 */
	public static boolean gIsWelcomeShown = false;
	/**
	 * Set by the first showRegisterAlert call that runs with _showRegisterAlert true, so the
	 * registration check runs once per process.
	 */
	protected static boolean gAlertRegisterShown = false;
	/**
	 * Number of game launches; -1 means it has not been read from preferences yet. onCreate loads
	 * it once, launchTheGame increments and stores it, and shouldShowRatingAlert reads it or
	 * resets it to 0.
	 */
	public static long gGameLaunchCount = -1;
	protected static boolean gAlertNewGamesShown = false;

	/**
	 * Full game list for the screen; showWelcomeAlert shows a welcome alert only when this is
	 * non-null and non-empty.
	 */
	protected ArrayList<GameDetails> _al_AllGames = null;

	protected ListView _mainListView = null;
	protected RelativeLayout _mainContentsLayout = null;
	protected LinearLayout _noEntryLayout = null;
	private TextView _tvAlphaText = null;
	/**
	 * Alphabet bar container; createAlphaSearchBar fills it with one button per letter, and
	 * updateTabView hides it.
	 */
	protected LinearLayout _ll_alphaSearch = null;
	protected ScrollView _sc_alphaSearch = null;
	/**
	 * Letter to list position of that letter's section header. moveToAlphaText reads this field,
	 * while createAlphaList fills whatever map it is given, so jumps only work when the caller
	 * passes this map.
	 */
	protected HashMap<String, Integer> _mapAlpha = null;
	/**
	 * Receives every touch event from dispatchTouchEvent and reports swipes back through onSwipe.
	 */
	private SimpleGestureFilter _detector = null;
	private ContentUpdateReceiver _contentUpdateReceiver = null;
	/**
	 * Game that the current launch or dialog flow applies to; several onActivityResult branches
	 * act on it once the dialog returns.
	 */
	protected GameDetails _clickedGame = null;

	/**
	 * When true, showRegisterAlert may show the registration alert before the welcome alert.
	 */
	protected boolean _showRegisterAlert = false;
	/**
	 * Set by updateHIDTab from the paired controller mode and Bluetooth state.
	 */
	protected boolean _showHIDGamesInPlayScreen = false;
	protected boolean _showHIDGamesInShopScreen = false;

	// ###################################################
	// ## ACTIVITY METHODS
	// ###################################################

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The base activity runs first, so getLaunchState and setupControllerService below can
		// rely on its setup.
		super.onCreate(savedInstanceState);

		// The screen lock is released with RELEASE unless the launch state is ROCK_N_ROLL.
		if (getLaunchState() != LaunchState.ROCK_N_ROLL) {
			Common.setScreenLock(Common.RELEASE);
		}
		this.setupControllerService();

		// The filter matches only intents with action "action.update" and this MIME type, so a
		// sender must set both for manipulateData to run; onDestroy unregisters it.
		_contentUpdateReceiver = new ContentUpdateReceiver();
		try {
			registerReceiver(_contentUpdateReceiver, new IntentFilter(
					"action.update", "com.vallerel.pivot.mogapgp/update"));
		} catch (MalformedMimeTypeException e) {
			e.printStackTrace();
		}

		// The filter gets this activity as context and listener; MODE_TRANSPARENT is passed and
		// events still go on to normal dispatch in dispatchTouchEvent.
		_detector = new SimpleGestureFilter(this, this);
		_detector.setEnabled(true);
		_detector.setMode(SimpleGestureFilter.MODE_TRANSPARENT);

		// Loaded only on the first screen created in the process; later screens reuse the static
		// value kept up to date by launchTheGame.
		if (gGameLaunchCount == -1) {
			gGameLaunchCount = ApplicationPrefs.getGameLaunchCount(this);
		}

		// Each time a main screen is created, the pairing screen's retry counter starts over from
		// zero.
		GamepadConfigurator_PrepareForPairing.gRetryCount = 0;
	}

	/**
	 * This method finds the top level components of the screen and set the
	 * listeners accordingly
	 */
	private void updateGameListComponents() {

		// Layouts without the alphabet bar leave both bar fields null; the scroll view is looked
		// up only when the bar exists.
		_ll_alphaSearch = (LinearLayout) findViewById(R.id._ll_alpha_Search);
		if (_ll_alphaSearch != null) {
			_sc_alphaSearch = (ScrollView) findViewById(R.id.scrollViewAlpha);
		}

		_mainContentsLayout = (RelativeLayout) findViewById(R.id.maincontent_id);
		_mainListView = (ListView) findViewById(R.id.mainList_id);

		// The list and its items are made focusable so controller navigation and getCurrentFocus
		// can land inside it.
		if (_mainListView != null) {
			_mainListView.setFocusable(true);
			_mainListView.setFocusableInTouchMode(true);
			_mainListView.setItemsCanFocus(true);
			_mainListView.setClickable(true);
			_mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
	}

	/**
	 * Binds the header tabs and marks the one matching the concrete screen class as selected and
	 * focused; that selected state is what controllerKeyL1 and controllerKeyR1 read to find the
	 * current tab.
	 */
	protected void initComponents() {

		updateGameListComponents();

		View view = findViewById(R.id.header_play_id);
		view.setOnTouchListener(_touchListener);
		if (this instanceof GamepadMain_Play) {
			view.setSelected(true);
			view.requestFocus();
		}
		// The Shop tab is also marked for the category and game details screens, which count as
		// part of the shop.
		view = findViewById(R.id.header_shop_id);
		view.setOnTouchListener(_touchListener);
		if (this instanceof GamepadMain_Shop
				|| this instanceof GamepadMain_Category
				|| this instanceof GamepadMain_GameDetails) {
			view.setSelected(true);
			view.requestFocus();
		}
		view = findViewById(R.id.header_search_id);
		view.setOnTouchListener(_touchListener);
		if (this instanceof GamepadMain_Search) {
			view.setSelected(true);
			view.requestFocus();
		}
		view = findViewById(R.id.header_settings_id);
		view.setOnTouchListener(_touchListener);
		// The about, support, FAQ and settings screens all mark the Settings tab.
		if (this instanceof GamepadMain_AboutHID
				|| this instanceof GamepadMain_CustomerSupport
				|| this instanceof GamepadMain_FAQ
				|| this instanceof GamepadMain_Settings) {
			view.setSelected(true);
			view.requestFocus();
		}
		// The MOGA icon is kept out of focus so focusSearch passes over it, but it still takes
		// touches through the shared listener.
		view = findViewById(R.id.header_moga_id);
		if (view != null) {
			view.setFocusable(false);
			view.setFocusableInTouchMode(false);
			view.setOnTouchListener(_touchListener);
		}
		// true makes the first banner display log an ad impression; manipulateData refreshes with
		// false.
		updateAdLayout(true);
		updateSecondHeader();

		// Developer builds disable the Shop and Search tabs through updateViews.
		if (Common.BUILD_MODE == Enumerators.BuildMode.DEVELOPER_BUILD) {
			updateViews();
		}
	}

	/**
	 * This method handles Advertisement layout
	 * 
	 * @param shouldLogged
	 */
	private void updateAdLayout(boolean shouldLogged) {

		// Both the banner image and its container are shown only when updateAdImage placed a
		// banner; on failure or no banner both are set to GONE.
		View view = this.findViewById(R.id.iv_ad_id);

		if (view != null) {
			view.setOnTouchListener(_touchListener);

			View v = this.findViewById(R.id.ad_layout_id);
			if (!this.updateAdImage(shouldLogged)) {
				view.setVisibility(View.GONE);

				if (v != null)
					v.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				if (v != null)
					v.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Update the Ad Banner with some image.
	 */
	private boolean updateAdImage(boolean shouldLogged) {

		// Returns true only when a banner was picked and drawn. The chosen BannerModel is kept as
		// the view's tag so onButtonClick can find what was tapped. Any exception leaves the
		// result false, so updateAdLayout hides the ad area.
		boolean ret = false;
		try {
			View v = this.findViewById(R.id.iv_ad_id);
			if (v != null) {
				CampaignModel model = GamepadApplication.getConfiguration()
						.getCampaignModel_Banner();
				if (model != null) {
					ArrayList<BannerModel> banners = model.get_listBanners();

					// RoundRobin picks the banner from the campaign's list using the campaign's
					// method value; null means nothing to show.
					BannerModel bannerAd = RoundRobin.getNextAdIndex(
							1, this, model.get_method(), banners);
					if (bannerAd != null) {
						v.setTag(bannerAd);

						((ImageView) v).setImageDrawable(bannerAd
								.get_drawable());

						// The tag was just set to this banner, so whether an impression is logged
						// here depends on shouldLogged.
						if (shouldLogged || v.getTag() == null
								|| v.getTag() != bannerAd) {
							SDKManager.logAdShown(bannerAd.get_packageName());
						}
						ret = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Groups games by the first character of their filtering string and rebuilds the sectioned
	 * adapter and the alphabet bar. Example: "Angry", "Asphalt" and "Bat" give keys A and B; map
	 * gets A to 0 and B to 3, because section A takes one header row plus two game rows. Returns
	 * the given adapter, refilled, or a new one when null.
	 */
	protected SeparatedListAdapter createAlphaList(
			HashMap<String, Integer> map,
			SeparatedListAdapter listadapter,
			ArrayList<GameDetails> arrayList) {

		ArrayList<GameDetails> listDetails;

		// Create a data structure mapping initial letters to the games
		// starting with them
		TreeMap<String, ArrayList<GameDetails>> alphaMap = new TreeMap<String, ArrayList<GameDetails>>();

		// Fill the map, retrieving the app into an appropriately keyed
		// ArrayList
		for (GameDetails obj : arrayList) {

			String name = obj.get_name();
			// Only the first character of the filtering string is used as the section key; an
			// empty name makes charAt(0) throw inside getGameListFilteringString.
			String letter = getGameListFilteringString(this, name).charAt(0)
					+ "";
			if (alphaMap.containsKey(letter)) {
				ArrayList<GameDetails> list = alphaMap.get(letter);
				list.add(obj);
			} else {
				ArrayList<GameDetails> list = new ArrayList<GameDetails>();
				list.add(obj);
				alphaMap.put(letter, list);
			}
		}

		if (alphaMap != null) {
			Set<String> keys = alphaMap.keySet();
			ArrayList<String> listKeys = new ArrayList<String>();
			listKeys.addAll(keys);
			Collections.sort(listKeys);

			// The bar is built from the same keys as the sections, so every letter button has a
			// map entry.
			createAlphaSearchBar(listKeys);

			// A passed-in adapter is recycled and emptied before reuse, so no section from an
			// earlier list survives.
			if (listadapter == null) {
				listadapter = new SeparatedListAdapter(this);
			} else {
				listadapter.recycleAll();
				listadapter.removeAll();
			}
			int size = 0;
			for (String key : listKeys) {

				listDetails = alphaMap.get(key);

				// The position is stored before the section is added, so it points at the
				// section's header row, which moveToAlphaText then moves to.
				map.put(key, size);

				// When a section for this letter is still present, its list is replaced in place,
				// and a section whose adapter ends up empty is removed.
				GameListAdapter adapter = listadapter.getSectionAdapter(key);

				if (adapter != null) {
					adapter.setList(listDetails);
					adapter.notifyDataSetChanged();

					if (adapter.getCount() <= 0) {
						listadapter.removeSection(key);
					}
				} else {
					// Only the Play screen builds its sections as installed games.
					if (listDetails.size() > 0) {
						boolean installed = false;
						if (this instanceof GamepadMain_Play) {
							installed = true;
						}
						listadapter
								.addSection(
										key,
										getGameListAdapter(this, listDetails,
												installed, _screenOrientation));
					}
				}

				// The running position advances by the section's rows plus one header row, which
				// is what makes the next map entry point at the next header.
				size = size + listadapter.getSectionAdapter(key).getCount() + 1;
			}
			// One change notification after all sections are in place refreshes the whole list.
			listadapter.notifyDataSetChanged();
			return listadapter;
		}
		return listadapter;
	}

	/**
	 * Builds the upper-case string used to file a game under an alphabet
	 * section.
	 * 
	 * @param name
	 * @return filtering string
	 */
	public static String getGameListFilteringString(Context context, String name) {

		String str;
		String letter = name.charAt(0) + "";
		str = name;
		int index = 1;
		// The loop stops when the current character matches or the index reaches the end; if
		// nothing matches, str is the last remaining suffix.
		while (!letter.matches(context
				.getString(R.string.alpha_regular_expression))
				&& index < name.length()) {
			int spaceIndex = name.indexOf(' ', index);
			if (spaceIndex != -1 && spaceIndex + 1 < name.length()) {
				letter = name.charAt(spaceIndex + 1) + "";
				str = name.substring(spaceIndex + 1);
				index = spaceIndex + 2;
			} else {
				letter = name.charAt(index) + "";
				str = name.substring(index);
				index = index + 1;
			}
		}

		String lowerName = name.toLowerCase();
		// This check runs on the whole name and overrides whatever the loop chose when the name
		// starts with an article.
		if (lowerName.startsWith("a ") || lowerName.startsWith("an ")
				|| lowerName.startsWith("the ")) {
			int spaceIndex = lowerName.indexOf(' ');
			if (spaceIndex != -1) {
				letter = lowerName.charAt(spaceIndex + 1) + "";
				str = lowerName.substring(spaceIndex + 1);
				letter.toUpperCase();
			}
		}

		str = str.toUpperCase();
		return str;
	}

	/**
	 * create alpha search bar
	 * 
	 * @param list
	 */
	protected void createAlphaSearchBar(List<String> list) {

		_ll_alphaSearch.removeAllViews();

		Collections.sort(list);
		for (String text : list) {

			final TextView tv = (TextView) getLayoutInflater().inflate(
					R.layout.alphatextview, null);
			tv.setText(text);
			tv.setTextColor(Color.WHITE);
			TextFonts.BoldText(tv);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String startChar = tv.getText().toString();
					if (_tvAlphaText != null) {
						_tvAlphaText.setTextColor(getResources().getColor(
								R.color.white));
						_tvAlphaText.setBackgroundColor(Color.TRANSPARENT);
					}
					_tvAlphaText = (TextView) v;
					_tvAlphaText.setTextColor(getResources().getColor(
							R.color.orange));
					_tvAlphaText.setBackgroundColor(getResources().getColor(
							R.color.white));
					moveToAlphaText(startChar);
				}
			});
			_ll_alphaSearch.addView(tv);
		}
	}

	/**
	 * This method moves to the next Alphabet
	 * 
	 * @param text
	 *            Next Alphabet
	 */
	protected void moveToAlphaText(String text) {

		// Does nothing when the list, the map or the letter's entry is missing.
		if (_mainListView != null && _mapAlpha != null) {
			Integer pos = _mapAlpha.get(text);
			if (pos != null) {
				// Focus is cleared and taken again from touch before setSelection, so the list is
				// focused when it jumps to the section header.
				_mainListView.clearFocus();
				_mainListView.requestFocusFromTouch();
				_mainListView.setSelection(pos.intValue());
			}
		}
	}

	// ###################################################
	// ## OVERRIDE METHODS
	// ###################################################

	@Override
	public void onButtonClick(View v) {

		// Central click handler for the ad banner, header tabs and MOGA icon.
		switch (v.getId()) {

		case R.id.iv_ad_id:

			// Internal banners open the details screen for the advertised package when the data
			// holder knows it; other banners ask before leaving for the banner URL.
			if (v.getTag() != null && v.getTag() instanceof BannerModel) {

				BannerModel bannerAd = (BannerModel) v.getTag();

				if (bannerAd.is_isInternal()) {
					GameDetails obj = GamepadApplication.getDataHolder()
							.getGameDetails(bannerAd.get_packageName());
					if (obj != null) {
						ActivityLaunchManager.launchDetailsScreen(this, obj,
								obj.get_genre());
					}
				} else {
					AlertDialogManager.showLeaveFromAppAlert(this,
							bannerAd.get_url());
				}
			}
			break;

		case R.id.iv_ad_cancel_id:

			// Closing the ad only hides the container on this screen instance; a new screen runs
			// updateAdLayout again.
			View view = this.findViewById(R.id.ad_layout_id);
			view.setVisibility(View.GONE);
			break;

		case R.id.header_play_id:

			// Opening Play or Shop from another screen finishes the current screen, so the new tab
			// replaces it.
			if (this instanceof GamepadMain_Play) {
				Logger.write(LogLevel.DEBUG, "Already in PLAY");
			} else {
				Logger.write(LogLevel.DEBUG, "HEADER PLAY");
				ActivityLaunchManager.launchPlayScreen(this, false);
				finish();
			}

			break;

		case R.id.header_shop_id:

			if (this instanceof GamepadMain_Shop) {
				Logger.write(LogLevel.DEBUG, "Already in SHOP");
			} else {
				Logger.write(LogLevel.DEBUG, "HEADER SHOP");
				ActivityLaunchManager.launchShopScreen(this, false);
				finish();
			}
			break;

		// The navigation MOGA button behaves like a tap on the Shop tab.
		case R.id.iv_nav_moga_id:
			if (this.findViewById(R.id.header_shop_id) != null) {
				this.findViewById(R.id.header_shop_id).performClick();
			}

			break;

		case R.id.header_search_id:

			if (this instanceof GamepadMain_Search) {
				Logger.write(LogLevel.DEBUG, "Already in Search");
			} else {
				Logger.write(LogLevel.DEBUG, "HEADER SEARCH");
				ActivityLaunchManager.launchSearchScreen(this);
				// Search and Settings opened from Play or Shop keep that screen on the back stack;
				// from any other screen the current one is finished.
				if (!(this instanceof GamepadMain_Play)
						&& !(this instanceof GamepadMain_Shop)) {
					finish();
				}
			}
			break;

		case R.id.header_settings_id:

			if (this instanceof GamepadMain_Settings) {
				Logger.write(LogLevel.DEBUG, "Already in Settings");
			} else {
				Logger.write(LogLevel.DEBUG, "HEADER SETTINGS");
				ActivityLaunchManager.launchSettingsScreen(this);
				if (!(this instanceof GamepadMain_Play)
						&& !(this instanceof GamepadMain_Shop)) {
					finish();
				}
			}
			break;

		case R.id.header_moga_id:

			v.clearFocus();
			// The tag is set by updateSecondHeader: "OFF" starts pairing, "BUY" asks before
			// opening the buy URL, and "A", "B" or "MOGA" do nothing.
			String tag = (String) v.getTag();

			if (tag != null) {
				if (tag.equals("OFF")) {
					MogaFunctions.pairController(this,
							SetupLauncherMode.SETUP_LAUNCHING);
				} else if (tag.equals("A") || tag.equals("B")) {

				} else {
					if (tag.equals("BUY")) {
						AlertDialogManager.showLeaveFromAppAlert(this,
								GamepadApplication.getConfiguration()
										.getBuyMogaUrl());
					}
				}
			}
			break;
		}
	}

	protected void exitApp() {

		// The user's answer returns through onActivityResult as REQ_SHOW_ALERT_EXIT.
		AlertDialogManager.showAlertExitApp(this, Constants.REQ_SHOW_ALERT_EXIT);
	}

	@Override
	protected void onDestroy() {

		// The receiver was registered in onCreate and must be unregistered before the activity
		// goes away.
		if (_contentUpdateReceiver != null) {
			this.unregisterReceiver(_contentUpdateReceiver);
			_contentUpdateReceiver = null;
		}
		// The selected tab, if it is this screen's, must not keep the screen once it is gone.
		if (gTabView != null && gTabView.getContext() == this) {
			gTabView = null;
		}

		super.onDestroy();
	}

	/**
	 * Creating TabView which populates the content on the pages
	 * 
	 * @param adapter
	 */
	protected void createTabView(BaseAdapter adapter) {

		// Shows the list with the adapter when it has rows; a null or empty adapter hides the list
		// and content area and shows the no-entry layout. _mainListView must already be bound.
		if (adapter != null && adapter.getCount() > 0) {
			if (_mainContentsLayout != null) {
				_mainContentsLayout.setVisibility(View.VISIBLE);
			}

			_mainListView.setAdapter(adapter);
			_mainListView.setVisibility(View.VISIBLE);

			if (_noEntryLayout != null)
				_noEntryLayout.setVisibility(View.GONE);
		} else {

			if (_mainContentsLayout != null) {
				_mainContentsLayout.setVisibility(View.GONE);
			}
			_mainListView.setVisibility(View.GONE);

			if (_noEntryLayout != null)
				_noEntryLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * populate view on the basis of adapter if size > 0
	 * 
	 * @param adapter
	 */
	protected void createGenre(BaseAdapter adapter) {

		// With rows, shows the alphabet bar and clears the previous letter highlight before the
		// list is filled; with no rows the bar's visibility is left unchanged. Both bar fields
		// must be non-null when rows exist.
		if (adapter != null && adapter.getCount() > 0) {
			_ll_alphaSearch.setVisibility(View.VISIBLE);
			_sc_alphaSearch.setVisibility(View.VISIBLE);

			if (_tvAlphaText != null) {
				_tvAlphaText.setTextColor(getResources().getColor(
						R.color.white));
				_tvAlphaText.setBackgroundColor(Color.TRANSPARENT);
				_tvAlphaText = null;
			}
		}
		createTabView(adapter);

	}

	/**
	 * create font in orange
	 * 
	 * @param tv
	 */
	protected void setOrangeText(TextView tv) {

		// Setting the text again from toString() drops any styling spans it carried, so only the
		// new color and typeface apply.
		if (tv != null) {
			tv.setTextColor(getResources().getColor(R.color.orange));
			tv.setTypeface(TextFonts._tfSegoeBold);
			String text = tv.getText().toString();
			tv.setText(text);
		}
	}

	/**
	 * set font to normal
	 * 
	 * @param tv
	 */
	protected void setWhiteNormalText(TextView tv) {

		if (tv != null) {
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setTypeface(TextFonts._tfSegoe);
			String text = tv.getText().toString();
			tv.setText(text);
		}
	}

	/**
	 * set font to normal
	 * 
	 * @param tv
	 */
	protected void setBlackNormalText(TextView tv) {

		if (tv != null) {
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setTypeface(TextFonts._tfSegoe);
			String text = tv.getText().toString();
			tv.setText(text);
		}
	}

	/**
	 * style italic
	 * 
	 * @param tv
	 */
	protected void setOrangeItalicText(TextView tv) {

		// The current text is parsed as HTML, so markup in it becomes styling.
		if (tv != null) {
			String text = tv.getText().toString();
			tv.setText(Html.fromHtml(text));
			tv.setTextColor(getResources().getColor(R.color.orange));
			tv.setTypeface(TextFonts._tfSegoeBoldItalic);
		}
	}

	/**
	 * set style
	 * 
	 * @param tv
	 */
	protected void setUnderLinedBoldText(TextView tv) {

		// The text is wrapped in an underline tag and parsed as HTML, so any markup characters in
		// the text are interpreted too.
		if (tv != null) {
			String text = tv.getText().toString();
			tv.setText(Html.fromHtml("<u>" + text + "</u>"));
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setTypeface(TextFonts._tfSegoeBold);
		}
	}

	/**
	 * The header is refreshed on every start so a controller connected or paired while the screen
	 * was hidden shows up; the rating check runs only on the Play screen.
	 */
	@Override
	protected void onStart() {

		// Re-update the second Header
		updateSecondHeader();

		if (this instanceof GamepadMain_Play && shouldShowRatingAlert()) {
			ActivityLaunchManager.launchRatingScreen(this);
		}

		super.onStart();
	}

	/**
	 * disable views if developer mode
	 */
	private void updateViews() {

		// Each view goes through disableView, which acts only in a developer build; the Shop tab
		// is passed twice, and the later call with resource 0 sets its final image.
		View v = findViewById(R.id.header_shop_id);
		disableView(v, R.drawable.shop_normal);
		v = findViewById(R.id.header_shop_id);
		disableView(v, 0);
		v = findViewById(R.id.header_search_id);
		disableView(v, R.drawable.header_search);
	}

	/**
	 * This method disables the view
	 */
	private void disableView(View v, int resId) {

		// Disables the view and sets its image only in a developer build and only for ImageViews.
		if (v != null && (Common.BUILD_MODE == Enumerators.BuildMode.DEVELOPER_BUILD)) {
			v.setEnabled(false);
			if (v instanceof ImageView) {
				((ImageView) v).setImageResource(resId);
			}
		}
	}

	/**
	 * Method to update the Second header.
	 */
	@Override
	protected void updateSecondHeader() {

		// Update the Moga Icon at the top
		ImageView iv = (ImageView) findViewById(R.id.header_moga_id);
		// Sets the MOGA icon image and tag and the Play tab image from the connection state. When
		// connected: tag "MOGA", or "B" for a Pro HID device, or "A" for a Pro SPP device, with
		// the icon disabled. When not connected: tag "OFF" if a MOGA is paired or pairing is set
		// up, "BUY" if nothing is paired, with the icon enabled.
		ImageView ivPlay = (ImageView) findViewById(R.id.header_play_id);

		if (iv != null)
			iv.setImageResource(R.drawable.disconnected_tab);

		// Every branch below overwrites the disconnected image set just before, except when the
		// icon view is missing.
		if (getLaunchState() == LaunchState.ROCK_N_ROLL) {

			if (iv != null) {
				iv.setTag("MOGA");
				iv.setImageResource(R.drawable.moga_tab);
			}
			if (ivPlay != null)
				ivPlay.setImageResource(R.drawable.header_play_moga);

			String deviceName = MogaFunctions.getConnectedMOGAName(this);
			if (deviceName != null && MogaFunctions.isProHIDDevice(deviceName)) {
				if (iv != null) {
					iv.setImageResource(R.drawable.pro_b_tab);
					iv.setTag("B");
				}
				if (ivPlay != null) {
					ivPlay.setImageResource(R.drawable.header_play_pro);
				}

			} else if (deviceName != null
					&& MogaFunctions.isProSPPDevice(deviceName)) {

				if (iv != null) {
					iv.setImageResource(R.drawable.pro_a_tab);
					iv.setTag("A");
				}
				if (ivPlay != null) {
					ivPlay.setImageResource(R.drawable.header_play_pro);
				}
			}
			if (iv != null)
				iv.setEnabled(false);

		} else {
			if (iv != null)
				iv.setEnabled(true);

			if (ivPlay != null)
				ivPlay.setImageResource(R.drawable.header_play_moga);

			if (iv != null) {
				// A paired but unconnected controller shows the disconnected image; only the mode
				// NONE case offers buying.
				if (MogaFunctions.isMOGAPaired()) {
					iv.setImageResource(R.drawable.disconnected_tab);
					iv.setTag("OFF");
				} else {
					Enumerators.PairedMogaMode mode = MogaFunctions
							.getPairedMogaMode(null);
					if (mode == Enumerators.PairedMogaMode.NONE) {
						iv.setImageResource(R.drawable.buy_tab);
						iv.setTag("BUY");
					} else {
						iv.setImageResource(R.drawable.setup_tab);
						iv.setTag("OFF");
					}
				}
			}
		}
		// Update the HID Tab also once the second header is updated.
		updateHIDTab();
	}

	/**
	 * get category
	 * 
	 * @param genre
	 * @return
	 */
	protected String getLocalizedCategory(String genre) {

		// Picks a localized category string by keyword in the lower-cased genre and capitalizes
		// its first letter. Example: "Racing Games" becomes the racing_category string; a genre
		// with no keyword is returned as given, capitalized. An empty genre makes substring throw.
		String cat = genre.toLowerCase();

		if (cat.contains("sports")) {
			genre = getString(R.string.sports_category);
		} else if (cat.contains("racing")) {
			genre = getString(R.string.racing_category);
		} else if (cat.contains("arcade")) {
			genre = getString(R.string.arcade_category);

		} else if (cat.contains("brain")) {
			genre = getString(R.string.brain_category);

		} else if (cat.contains("cards")) {
			genre = getString(R.string.cards_category);

		} else if (cat.contains("casual")) {
			genre = getString(R.string.casual_category);
		}
		genre = genre.substring(0, 1).toUpperCase() + genre.substring(1);

		return genre;
	}

	/***
	 * Sets the category button image matching the category name.
	 * 
	 * @param iv
	 * @param categoryName
	 */
	protected void updateCategoryButton(ImageView iv, String categoryName) {

		// The arcade image is the default, and the first matching category wins. The first six
		// checks ignore case, while the HID, free, pro and new games checks compare
		// case-sensitively.
		iv.setImageResource(R.drawable.arcade_selected);

		if (categoryName
				.toLowerCase()
				.contains(
						this.getString(R.string.sports_category).toLowerCase())) {
			iv.setImageResource(R.drawable.sports_selected);
		} else if (categoryName.toLowerCase().contains(
				this.getString(R.string.racing_category).toLowerCase())) {
			iv.setImageResource(R.drawable.racing_selected);
		} else if (categoryName
				.toLowerCase()
				.contains(
						this.getString(R.string.arcade_category).toLowerCase())) {
			iv.setImageResource(R.drawable.arcade_selected);
		} else if (categoryName.toLowerCase().contains(
				this.getString(R.string.brain_category).toLowerCase())) {
			iv.setImageResource(R.drawable.brain_selected);
		} else if (categoryName.toLowerCase().contains(
				this.getString(R.string.cards_category).toLowerCase())) {
			iv.setImageResource(R.drawable.cards_selected);
		} else if (categoryName.toLowerCase().contains(
				this.getString(R.string.casual_category).toLowerCase())) {
			iv.setImageResource(R.drawable.casual_selected);
		} else if (categoryName.contains(this
				.getString(R.string.hid_category))) {
			iv.setImageResource(R.drawable.hid_selected);
		} else if (categoryName.contains(this.getString(R.string.free_category))) {
			iv.setImageResource(R.drawable.free_selected);
		} else if (categoryName.contains(this.getString(R.string.pro_category))) {
			iv.setImageResource(R.drawable.pro_selected);
		} else if (categoryName.contains(this
				.getString(R.string.new_games_category))) {
			iv.setImageResource(R.drawable.new_selected);
		}
	}

	/**
	 * This method updates the HID Tab visibility and should be called every
	 * time when the second header is updated.
	 */
	private void updateHIDTab() {

		// Sets both HID flags together: true when nothing is paired and Bluetooth is on, or when
		// any mode including MOGA2 is paired; false when nothing is paired and Bluetooth is off,
		// or when only MOGA1 is paired. Any other mode leaves the flags as they were.
		Enumerators.PairedMogaMode pairedMode = MogaFunctions
				.getPairedMogaMode(null);

		if (pairedMode == Enumerators.PairedMogaMode.NONE) {
			// If no MOGA is paired.
			if (Common.isBluetoothEnabled()) {
				_showHIDGamesInPlayScreen = true;
				_showHIDGamesInShopScreen = true;
			} else {
				_showHIDGamesInPlayScreen = false;
				_showHIDGamesInShopScreen = false;
			}
		} else if (pairedMode == Enumerators.PairedMogaMode.MOGA1) {
			// If MOGA 1 is paired.
			_showHIDGamesInPlayScreen = false;
			_showHIDGamesInShopScreen = false;
		} else if ((pairedMode == Enumerators.PairedMogaMode.MOGA2)
				|| (pairedMode == Enumerators.PairedMogaMode.MOGA1_MOGA2)
				|| (pairedMode == Enumerators.PairedMogaMode.MOGA1_MOGA2_HID)
				|| (pairedMode == Enumerators.PairedMogaMode.MOGA1_MOGA2_SPP)
				|| (pairedMode == Enumerators.PairedMogaMode.MOGA2_HID)
				|| (pairedMode == Enumerators.PairedMogaMode.MOGA2_SPP)) {
			// If MOGA 2 is paired.
			// If MOGA 1 and MOGA 2 is paired.
			// If MOGA 1, MOGA 2 and HID is paired.
			// If MOGA 1, MOGA 2 and Pro SPP is paired.
			// If MOGA 2 and HID is paired.
			// If MOGA 2 and Pro SPP is paired.
			System.out.println("Pro Paired, Not Connected.");

			_showHIDGamesInPlayScreen = true;
			_showHIDGamesInShopScreen = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Routes dialog and screen results back into the flows that opened them; most launch cases
		// act on _clickedGame. super still receives every result.
		switch (requestCode) {

		case Constants.REQ_SHOW_ALERT_EXIT:

			if (resultCode == Constants.RES_ALERT_LEFT_CLICKED) {
				exitApplication();
			}
			break;

		case Constants.REQ_SHOW_ALERT_INSTALL_BLOCKED:

			if (resultCode == Constants.RES_ALERT_LEFT_CLICKED) {

				// Ice Cream Sandwich and later go to the security settings, older versions to the
				// application settings.
				if (Common.getAndroidAPIVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					LaunchHelper.launchSecuritySetting(this);
				} else {
					LaunchHelper.launchApplicationSetting(this);
				}
			}
			break;

		case Constants.REQ_SHOW_ALERT_IM_SWITCH: {
			// Runs the keyboard launch with toggle set whatever the result code was.
			launchTheGame_VK(_clickedGame, true);
		}
			break;

		case Constants.REQ_SHOW_ALERT_IM_MISSING: {

			if (resultCode == Constants.RES_ALERT_LEFT_CLICKED) {
				// The left button goes back to the premium check in startEmulator; anything else
				// skips straight to the controller checks.
				startEmulator(_clickedGame);
			} else {
				launchGameWithAlert(_clickedGame);
			}
		}
			break;

		case 27: {

			// Result 500 opens the details screen and 501 runs the controller checks before
			// launching.
			if (resultCode == 500) {
				ActivityLaunchManager.launchDetailsScreen(this, _clickedGame,
						_clickedGame.get_genre());
			} else if (resultCode == 501) {
				launchGameWithAlert(_clickedGame);
			}
		}
			break;

		case Constants.REQ_SHOW_OTHERMODE_PAIR_ALERT: {

			if (resultCode == Constants.RES_ALERT_LEFT_CLICKED) {
				// The left button starts pairing, the right one launches the game without it.
				MogaFunctions.pairController(this,
						SetupLauncherMode.SETUP_LAUNCHING);
			} else if (resultCode == Constants.RES_ALERT_RIGHT_CLICKED) {
				launchTheGame(_clickedGame);
			}
		}
			break;

		case Constants.REQ_SHOW_OTHERMODE_CONNECT_ALERT: {

			if (resultCode == Constants.RES_ALERT_LEFT_CLICKED) {
				launchTheGame(_clickedGame);
			}
		}
			break;

		case Constants.REQ_SHOW_IM_SCREEN: {

			// After the input method screen returns, the game starts only when the MOGA input
			// method is both enabled and selected; otherwise an alert explains which step is
			// missing.
			if (IMEHandler.isMOGA_IME_Enabled(this)) {
				if (IMEHandler.isIMESet(this)) {
					launchTheGame_VK(_clickedGame, false);
				} else {
					AlertDialogManager.showIMERequiredAlert(this);
				}
			} else {
				AlertDialogManager.showAlertIMENotAvailable(this);
			}
		}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Does nothing in this class.
	 */
	public void notifyListItemClick(GameDetails gameDetails) {

	}

	/**
	 * Refreshes the HID tab and the ad banner when the content is updated.
	 * Subclasses extend this to refresh their own data.
	 */
	protected void manipulateData() {

		// Runs on every update broadcast through ContentUpdateReceiver; the false argument
		// refreshes the banner without logging an impression.
		Logger.write(LogLevel.INFO, "Base Data manipulation.");

		this.updateHIDTab();
		updateAdLayout(false);

	}

	/**
	 * Update tab view which is common across all screens
	 * 
	 * @param view
	 */
	protected void updateTabView(View view) {

		// All changes are skipped when the screen has no main list. The tapped image becomes the
		// static selected tab after the previous one is deselected, and NO_ID clears its fixed
		// focus-down target.
		if (_mainListView != null) {
			if (view != null && view instanceof ImageView) {
				if (gTabView != null)
					gTabView.setSelected(false);
				gTabView = (ImageView) view;
				gTabView.setSelected(true);
				gTabView.setNextFocusDownId(View.NO_ID);
			}
			_mainListView.setVisibility(View.VISIBLE);

			if (_mainContentsLayout != null) {
				_mainContentsLayout.setVisibility(View.VISIBLE);
			}

			// The alphabet bar is hidden and scrolled back to the top so the next genre view
			// starts clean.
			if (_ll_alphaSearch != null) {
				_ll_alphaSearch.setVisibility(View.GONE);
			}

			if (_sc_alphaSearch != null) {
				_sc_alphaSearch.setVisibility(View.GONE);
				_sc_alphaSearch.fullScroll(ScrollView.FOCUS_UP);
			}

			ImageView btn = (ImageView) findViewById(R.id.iv_ad_cancel_id);
			if (btn != null) {
				btn.setOnTouchListener(_touchListener);
			}

			// The Play screen hides its ad container on every tab change; that layout must exist
			// there.
			if (this instanceof GamepadMain_Play) {
				this.findViewById(R.id.ad_layout_id)
						.setVisibility(View.GONE);
			}
		}
	}

	// ###################################################
	// ## CONTROLLER METHODS
	// ###################################################

	/**
	 * Controller Key down
	 * 
	 */
	@Override
	protected void controllerKeyDown() {

		// When focus is in the list (the list, an item or an item's child), a DPAD_DOWN is always
		// replayed into the list; on the last row a focus search below also runs first, so focus
		// can leave the list. Outside the list, setFocusToView moves focus to the next enabled
		// view below.
		Logger.write(LogLevel.DEBUG, "controllerKeyDown");

		View focusedView = this.getCurrentFocus();
		if (focusedView != null) {
			System.out.println("Current View :: " + focusedView
					+ "Current View Parent :: " + focusedView.getParent());
			if (focusedView instanceof ListView
					|| focusedView.getParent() instanceof ListView
					|| (focusedView.getParent() != null && (focusedView
							.getParent().getParent() instanceof ListView))) {
				View v = focusedView;
				if (v != null) {
					// The position is compared with the list's row count to detect the last row.
					int pos = _mainListView.getPositionForView(v);
					System.out.println("Postion : " + pos + ":"
							+ _mainListView.getCount());
					if (pos >= _mainListView.getCount() - 1) {
						View view = this.setFocusToView(focusedView,
								View.FOCUS_DOWN);
						if (view != null) {
							System.out.println("now focus given to :: "
									+ view.getParent());
							if (view instanceof ListView
									|| view.getParent() instanceof ListView) {
								dispatchEventToList(KeyEvent.KEYCODE_DPAD_DOWN);
							} else {
								view.requestFocus();
								focusedView.clearFocus();
							}
						}
					}
				}
				dispatchEventToList(KeyEvent.KEYCODE_DPAD_DOWN);
			} else {
				View view = this.setFocusToView(focusedView, View.FOCUS_DOWN);
				if (view != null) {
					System.out.println("now focus given to :: "
							+ view.getParent());
					if (focusedView instanceof ListView
							|| focusedView.getParent() instanceof ListView) {
						dispatchEventToList(KeyEvent.KEYCODE_DPAD_DOWN);
					} else {
						view.requestFocus();
					}
				}
			}
		}
	}

	/**
	 * Sends a key down and key up pair to the main list.
	 * 
	 * @param keyCode
	 */
	private void dispatchEventToList(int keyCode) {

		KeyEvent event = new KeyEvent(System.currentTimeMillis(),
				System.currentTimeMillis(), KeyEvent.ACTION_DOWN, keyCode, 0,
				0, 11, 0,
				KeyEvent.FLAG_FALLBACK, InputDevice.SOURCE_JOYSTICK);
		_mainListView.dispatchKeyEvent(event);

		event = new KeyEvent(System.currentTimeMillis(),
				System.currentTimeMillis(), KeyEvent.ACTION_UP, keyCode, 0, 0,
				11, 0, KeyEvent.FLAG_FALLBACK,
				InputDevice.SOURCE_JOYSTICK);
		_mainListView.dispatchKeyEvent(event);
	}

	@Override
	protected void controllerKeyUp() {

		// Mirrors controllerKeyDown upwards; the top row is position 0, or position 1 with
		// SeparatedListAdapter because position 0 there is the first section's header.
		Logger.write(LogLevel.DEBUG, "controllerKeyUp");

		View focusedView = this.getCurrentFocus();
		if (focusedView != null) {
			System.out.println("Current View :: " + focusedView
					+ "Current View Parent :: " + focusedView.getParent());
			if (focusedView instanceof ListView
					|| focusedView.getParent() instanceof ListView
					|| (focusedView.getParent() != null && (focusedView
							.getParent().getParent() instanceof ListView))) {
				View v = focusedView;
				if (v != null) {
					int pos = _mainListView.getPositionForView(v);
					System.out.println("Postion : " + pos + ":"
							+ _mainListView.getCount());
					if (pos == 0
							|| ((_mainListView.getAdapter() instanceof SeparatedListAdapter) && (pos == 1))) {
						View view = this
								.setFocusToView(focusedView, View.FOCUS_UP);
						if (view != null) {
							System.out.println("now focus given to :: "
									+ view.getParent());
							if (view instanceof ListView
									|| view.getParent() instanceof ListView) {
								dispatchEventToList(KeyEvent.KEYCODE_DPAD_UP);
							} else {
								focusedView.clearFocus();
								// Focus is taken from touch so a view above the list, such as a
								// header tab, gets it.
								view.requestFocusFromTouch();
							}
						}
					}
				}
				dispatchEventToList(KeyEvent.KEYCODE_DPAD_UP);
			} else {
				View view = this.setFocusToView(focusedView, View.FOCUS_UP);
				if (view != null) {
					System.out.println("now focus given to :: "
							+ view.getParent());
					if (focusedView instanceof ListView
							|| focusedView.getParent() instanceof ListView) {
						dispatchEventToList(KeyEvent.KEYCODE_DPAD_UP);
					} else {
						view.requestFocus();
					}
				}
			}
		}
	}

	@Override
	protected void controllerKeyLeft() {

		// Inside the list, left always goes to the list as DPAD_LEFT; outside it, focus moves to
		// the next enabled view to the left.
		Logger.write(LogLevel.DEBUG, "controllerKeyLeft");

		View focusedView = this.getCurrentFocus();
		if (focusedView != null) {
			System.out.println("Current View :: " + focusedView
					+ "Current View Parent :: " + focusedView.getParent());
			if (focusedView instanceof ListView
					|| focusedView.getParent() instanceof ListView
					|| (focusedView.getParent() != null && (focusedView
							.getParent().getParent() instanceof ListView))) {
				dispatchEventToList(KeyEvent.KEYCODE_DPAD_LEFT);
			} else {
				View view = setFocusToView(focusedView, View.FOCUS_LEFT);
				if (view != null) {
					System.out.println("now focus given to :: "
							+ view.getParent());
					if (view instanceof ListView
							|| view.getParent() instanceof ListView) {
						dispatchEventToList(KeyEvent.KEYCODE_DPAD_LEFT);
					} else {
						focusedView.clearFocus();
						view.requestFocus();
					}
				}
			}
		}
	}

	@Override
	protected void controllerKeyRight() {

		// Inside the list, right always goes to the list as DPAD_RIGHT; outside it, focus moves to
		// the next enabled view to the right.
		Logger.write(LogLevel.DEBUG, "controllerKeyRight");

		View focusedView = this.getCurrentFocus();
		if (focusedView != null) {
			System.out.println("Current View :: " + focusedView
					+ "Current View Parent :: " + focusedView.getParent());
			if (focusedView instanceof ListView
					|| focusedView.getParent() instanceof ListView
					|| (focusedView.getParent() != null && (focusedView
							.getParent().getParent() instanceof ListView))) {
				dispatchEventToList(KeyEvent.KEYCODE_DPAD_RIGHT);
			} else {
				View view = this.setFocusToView(focusedView, View.FOCUS_RIGHT);
				if (view != null) {
					System.out.println("now focus given to :: "
							+ view.getParent());
					if (view instanceof ListView
							|| view.getParent() instanceof ListView) {
						dispatchEventToList(KeyEvent.KEYCODE_DPAD_RIGHT);
					} else {
						focusedView.clearFocus();
						view.requestFocus();
					}
				}
			}
		}
	}

	/**
	 * set focus to a visible view
	 * 
	 * @param view1
	 * @param direction
	 * @return
	 */
	@Override
	protected View setFocusToView(View view1, int direction) {

		// Follows focusSearch in the given direction, skipping disabled views, and focuses the
		// first enabled one; returns null when the search runs out. An EditText gets the keyboard
		// shown and a synthetic tap at its origin; any other view hides the keyboard.
		View view = null;
		if (view1 != null) {
			view = view1.focusSearch(direction);
			while (view != null) {

				if (view.isEnabled()) {
					view.requestFocus();

					if (view instanceof EditText) {
						EditText et = (EditText) view;
						Common.showKeyBoard(this, et);
						this.getWindow().setSoftInputMode(
								LayoutParams.SOFT_INPUT_STATE_VISIBLE);
						// A down and up pair at (0,0) acts as a tap, so the field reacts as if
						// touched.
						view.dispatchTouchEvent(MotionEvent.obtain(
								SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(),
								MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0));
						view.dispatchTouchEvent(MotionEvent.obtain(
								SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(),
								MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));
					} else {
						Common.hideKeyBoard(this, view);
						this.getWindow().setSoftInputMode(
								LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					}
					return view;
				} else {
					view = view.focusSearch(direction);
				}
			}
		}
		return view;
	}

	/**
	 * from a listview item by clicking
	 * 
	 * @param view
	 */
	protected void selectListViewItem(final ListView view) {

		// Only a visible list is acted on, and only when its adapter is a CustomAdapter; the view
		// that adapter returns from getPrevView is clicked on the UI thread if enabled.
		if (view != null && view.getVisibility() == View.VISIBLE) {

			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (view.getAdapter() instanceof CustomAdapter) {

						CustomAdapter adapter = (CustomAdapter) view
								.getAdapter();
						View v = adapter.getPrevView();
						if (v != null && v.isEnabled()) {
							v.performClick();
						}
					}
				}
			});
		}
	}

	@Override
	protected void controllerKeySelect() {

		// A focused list is handed to selectListViewItem, any other focused view is clicked;
		// nothing happens without focus or when the focused view is disabled.
		Logger.write(LogLevel.DEBUG, "controllerKeySelect");

		View focusedView = this.getCurrentFocus();
		if (focusedView != null) {
			if (focusedView.isEnabled()) {
				if (focusedView instanceof ListView) {
					selectListViewItem(_mainListView);
				} else {
					focusedView.performClick();
				}
			}
		}
	}

	@Override
	protected void controllerKeyL1() {
		// Cycles tabs leftwards: Shop to Play, Search to Shop, Settings to Search, Play to
		// Settings. A disabled target falls through to the next check, ending with a click on
		// Play.
		Logger.write(LogLevel.DEBUG, "controllerKeyL1");

		// Get the current view which contains the focus.
		View focusedView = this.getCurrentFocus();
		if (focusedView != null && focusedView.isEnabled()) {
			focusedView.clearFocus();

			// If Shop Tab is selected set the focus to Play Tab.
			View view = this.findViewById(R.id.header_shop_id);
			if (view != null && view.isSelected()) {
				view = this.findViewById(R.id.header_play_id);
				if (view != null && view.isEnabled()) {
					view.requestFocus();
					view.performClick();
					return;
				}
			}

			// If the Search Tab is selected set the focus to Shop Tab.
			View view1 = this.findViewById(R.id.header_search_id);
			if (view1 != null && view1.isSelected()) {
				view1 = this.findViewById(R.id.header_shop_id);
				if (view1 != null && view1.isEnabled()) {
					view1.requestFocus();
					view1.performClick();
					return;
				}
			}

			// If the Setting Tab is selected set the focus to Search Tab.
			view1 = this.findViewById(R.id.header_settings_id);
			if (view1 != null && view1.isSelected()) {
				view1 = this.findViewById(R.id.header_search_id);
				if (view1 != null && view1.isEnabled()) {
					view1.requestFocus();
					view1.performClick();
					return;
				}
			}

			view1 = this.findViewById(R.id.header_play_id);
			if (view1 != null && view1.isSelected()) {
				view1 = this.findViewById(R.id.header_settings_id);
				if (view1 != null && view1.isEnabled()) {
					view1.requestFocus();
					view1.performClick();
					return;
				}
			}

			view1 = this.findViewById(R.id.header_play_id);
			if (view1 != null && view1.isEnabled()) {
				view1.requestFocus();
				view1.performClick();
				return;
			}

		}
	}

	@Override
	protected void controllerKeyR1() {

		// Cycles tabs rightwards: Shop to Search, Search to Settings, Settings to Play, Play to
		// Shop, again ending with a click on Play when no target was usable.
		Logger.write(LogLevel.DEBUG, "controllerKeyR1");

		// Get the current view which contains the focus.
		View focusedView = this.getCurrentFocus();
		if (focusedView != null && focusedView.isEnabled()) {
			focusedView.clearFocus();

			// If Shop Tab is selected set the focus to Search Tab.
			View view = this.findViewById(R.id.header_shop_id);
			if (view != null && view.isSelected()) {
				view = this.findViewById(R.id.header_search_id);
				if (view != null && view.isEnabled()) {
					view.requestFocus();
					view.performClick();
					return;
				}
			}

			// If the Search Tab is selected set the focus to Settings Tab.
			View view1 = this.findViewById(R.id.header_search_id);
			if (view1 != null && view1.isSelected()) {
				view1 = this.findViewById(R.id.header_settings_id);
				if (view1 != null && view1.isEnabled()) {
					view1.requestFocus();
					view1.performClick();
					return;
				}
			}

			view1 = this.findViewById(R.id.header_settings_id);
			if (view1 != null && view1.isSelected()) {
				view1 = this.findViewById(R.id.header_play_id);
				if (view1 != null && view1.isEnabled()) {
					view1.requestFocus();
					view1.performClick();
					return;
				}
			}

			view1 = this.findViewById(R.id.header_play_id);
			if (view1 != null && view1.isSelected()) {
				view1 = this.findViewById(R.id.header_shop_id);
				if (view1 != null && view1.isEnabled()) {
					view1.requestFocus();
					view1.performClick();
					return;
				}
			}

			view1 = this.findViewById(R.id.header_play_id);
			if (view1 != null && view1.isEnabled()) {
				view1.requestFocus();
				view1.performClick();
			}

		}
	}

	@Override
	protected void controllerKeyL2() {
		Logger.write(LogLevel.DEBUG, "controllerKeyL2");
		// prevTab and nextTab do nothing in this class, so these buttons only act on screens that
		// override them.
		prevTab();
	}

	@Override
	protected void controllerKeyR2() {
		Logger.write(LogLevel.DEBUG, "controllerKeyR2");
		nextTab();

	}

	/**
	 * Controller Key Start
	 * 
	 */
	@Override
	protected void controllerKeyStart() {
		// Start behaves exactly like Select.
		this.controllerKeySelect();
	}

	/**
	 * Opens the settings tab when the options panel is prepared.
	 * 
	 * @see android.app.Activity#onPreparePanel(int, android.view.View,
	 *      android.view.Menu)
	 */

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {

		// Opening the options panel clicks the Settings tab each time before the default panel
		// handling runs.
		View v = findViewById(R.id.header_settings_id);
		if (v != null) {
			v.performClick();
		}

		return super.onPreparePanel(featureId, view, menu);
	}

	public boolean onTouch(View v, MotionEvent event) {
		Logger.write(LogLevel.DEBUG, "onTouch : " + v);
		// Returning false leaves the touch unconsumed.
		return false;
	}

	/**
	 * Passes touch events to the gesture detector.
	 * 
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {

		// The detector sees every touch first, but its result is ignored, so the event always
		// continues to normal dispatch.
		if (_detector != null) {
			_detector.onTouchEvent(me);
		}
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {

		Logger.write(LogLevel.DEBUG, "onSwipe : " + direction);

		switch (direction) {

		// A left swipe moves to the next tab and a right swipe to the previous one.
		case SimpleGestureFilter.SWIPE_LEFT:
			nextTab();
			break;

		case SimpleGestureFilter.SWIPE_RIGHT:
			prevTab();
			break;

		}
	}

	/**
	 * Moves to the next tab; subclasses override this.
	 */
	protected void nextTab() {
		// Override
	}

	/**
	 * Moves to the previous tab; subclasses override this.
	 */
	protected void prevTab() {
		// Override
	}

	@Override
	public void onDoubleTap() {
		Logger.write(LogLevel.DEBUG, "PropertyDetails : OnDoubleTap");
	}

	/**
	 * Method to show the registration alert once.
	 */
	protected boolean showRegisterAlert(boolean showFlag) {

		// Returns the updated flag. With _showRegisterAlert set, only the first call per process
		// does anything: on a first launch without registration it shows the registration alert
		// instead of the welcome; otherwise it goes to showWelcomeAlert. Later calls return
		// showFlag unchanged.
		if (_showRegisterAlert) {
			if (!gAlertRegisterShown) {
				gAlertRegisterShown = true;

				boolean isFirstLaunch = ApplicationPrefs.isFirstLaunch(this);
				if (isFirstLaunch) {
					if (!ApplicationPrefs.isRegistered(this)) {
						AlertDialogManager.showAlertForRegistration(this);
					} else {
						showFlag = showWelcomeAlert(showFlag);
					}
				} else {

					showFlag = showWelcomeAlert(showFlag);
				}
			}
		} else {
			showFlag = showWelcomeAlert(showFlag);
		}
		return showFlag;
	}

	/**
	 * method to show welcome alert if required
	 * 
	 * @return
	 */
	protected boolean showWelcomeAlert(boolean showFlag) {

		// A false showFlag means the welcome alert check has not run yet; it is then set true and,
		// on a first launch with games, the Shop or Play welcome alert appears. The return value
		// is true in every path.
		if (!showFlag) {

			showFlag = true;
			boolean isFirstLaunch = ApplicationPrefs.isFirstLaunch(this);

			if (isFirstLaunch) {
				if (_al_AllGames != null && _al_AllGames.size() > 0) {
					if (this instanceof GamepadMain_Shop) {
						AlertDialogManager.showAlertWelcomeToShop(this);
					} else {
						AlertDialogManager.showAlertWelcomeToPlay(this);
					}
				}
			}
		}

		// Show the Welcome screen once, on the first setup.
		if (!gIsWelcomeShown) {
			gIsWelcomeShown = true;
			if (ApplicationPrefs.isFirstTimeSetup(this)
					&& getLaunchState() == LaunchState.ROCK_N_ROLL) {
				ApplicationPrefs.setFirstTimeSetup(this, false);
				ActivityLaunchManager.launchWelcomeScreen(this);
			}

			if (getLaunchState() != LaunchState.ROCK_N_ROLL) {
				AlertDialogManager.showAlert_MogaNotHave(this);
			}
		}
		return showFlag;
	}

	/**
	 * start the emulator
	 * 
	 * @param obj
	 */
	public void playGame(GameDetails obj) {

		// When the installed version check fails, the game's emulator APK is installed if unknown
		// sources are allowed, otherwise the install-blocked alert appears and returns as
		// REQ_SHOW_ALERT_INSTALL_BLOCKED. Any exception is printed and the launch stops.
		if (obj != null) {
			try {

				if (!PackageHelper.checkInstalledVersion(this, obj)) {

					// Check whether installs from other sources are allowed
					if (Common.canInstallFromOtherSources(this)) {
						PackageHelper.installAPK(this, obj.getEmulatorPath(),
								Constants.REQ_SHOW_INSTALLER);
					} else {
						AlertDialogManager.showAlertInstallBlocked(this);
					}

				} else {
					startEmulator(obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * start the emulator
	 */
	private void startEmulator(GameDetails obj) {

		if (obj != null) {
			try {

				// Without the premium version a trial alert is shown instead of continuing the
				// launch.
				if (!obj.isPremiumVersionInstalled()) {
					// Show the Trial Version Alert
					AlertDialogManager
							.showAlertTrialVersion(GamepadMain.this);

				} else {
					launchGameWithAlert(obj);
				}
			} catch (Exception e) {
				Logger.write(LogLevel.ERR,
						"Exception in starting Game in PLAY : " + e.toString());
				Logger.writeException("Launch Game", e);
			}
		}
	}

	/**
	 * This method checks for the Connected MOGA Mode and HID Configuration
	 * before launching the Game
	 */
	private void launchGameWithAlert(GameDetails obj) {

		// With no connected device name, the game launches directly. HID games with an SPP-style
		// pairing get a pairing alert, and with a MOGA2 pairing they launch only when the
		// connected device is a Pro HID device, otherwise a connect alert appears. Other games
		// with an HID-style pairing get a pairing alert, and with the remaining MOGA2 pairings
		// they launch only on a Pro SPP or PGP device.
		Enumerators.PairedMogaMode mode = MogaFunctions.getPairedMogaMode(null);
		String deviceName = MogaFunctions.getConnectedMOGAName(this);
		Logger.write("Connected Device Name : " + deviceName);

		if (deviceName != null && deviceName.length() != 0) {

			if (obj.get_mogaMode().equalsIgnoreCase("HID")) {

				// With nothing or only MOGA1 paired, an HID game is not launched; a message is
				// only printed.
				if (mode == Enumerators.PairedMogaMode.NONE
						|| mode == Enumerators.PairedMogaMode.MOGA1) {
					System.out
							.println("HID Game, only Pro1 is paired."
									);
				} else if (mode == Enumerators.PairedMogaMode.MOGA1_MOGA2_SPP
						|| mode == Enumerators.PairedMogaMode.MOGA2_SPP) {
					AlertDialogManager.showPairOtherMogaAlert(this,
							R.string.complete_pairing_b);
				} else if (mode == Enumerators.PairedMogaMode.MOGA2
						|| mode == Enumerators.PairedMogaMode.MOGA1_MOGA2_HID
						|| mode == Enumerators.PairedMogaMode.MOGA2_HID
						|| mode == Enumerators.PairedMogaMode.MOGA1_MOGA2) {

					if (MogaFunctions.isProHIDDevice(deviceName)) {
						System.out
								.println("HID is already connected.");
						launchTheGame(obj);
					} else if (MogaFunctions.isProSPPDevice(deviceName)) {
						AlertDialogManager.showConnectOtherMogaAlert(this,
								this.getString(R.string.game_requires_b), "",
								"b");
					} else {
						AlertDialogManager.showConnectOtherMogaAlert(this,
								this.getString(R.string.switch_on_pro),
								this.getString(R.string.game_requires_b1), "b");
					}
				} else {
					launchTheGame(obj);
				}
			} else {

				if (mode == Enumerators.PairedMogaMode.MOGA1_MOGA2_HID
						|| mode == Enumerators.PairedMogaMode.MOGA2_HID) {
					AlertDialogManager.showPairOtherMogaAlert(this,
							R.string.complete_pairing_a);
				} else if (mode == Enumerators.PairedMogaMode.MOGA2
						|| mode == Enumerators.PairedMogaMode.MOGA1_MOGA2_SPP
						|| mode == Enumerators.PairedMogaMode.MOGA2_SPP
						|| mode == Enumerators.PairedMogaMode.MOGA1_MOGA2) {

					if (MogaFunctions.isProSPPDevice(deviceName)
							|| MogaFunctions.isPGPDevice(deviceName)) {
						System.out
								.println("HID is already connected.");
						launchTheGame(obj);
					} else {
						AlertDialogManager.showConnectOtherMogaAlert(this,
								this.getString(R.string.game_requires_a), "",
								"a");
					}
				} else {
					launchTheGame(obj);
				}
			}
		} else {
			launchTheGame(obj);
		}
	}

	/**
	 * Launches the game and updates the launch statistics.
	 */
	private void launchTheGame(GameDetails obj) {

		// The game is started through its launch package, then the recent list, the temporary APK
		// and the stored launch count are updated.
		if (obj != null) {

			String packageName = obj.get_launchPackageName();

			PackageManager pm = getPackageManager();
			Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
			// An uninstalled game, or one with no launch activity, has nothing to start.
			if (launchIntent == null) {
				return;
			}
			startActivity(launchIntent);

			StorageHelper.updateRecentlyPlayedData(obj.get_name());

			PackageHelper.removeTempApkFile();
			// The count stored here is what shouldShowRatingAlert compares against 3.
			gGameLaunchCount = gGameLaunchCount + 1;
			ApplicationPrefs.updateGameLaunchCount(this,
					gGameLaunchCount);
		}
	}

	/**
	 * Launches the game through the MOGA IME on a background thread.
	 */
	private void launchTheGame_VK(final GameDetails obj,
			final boolean toggle) {

		// Runs on a new thread because of the sleeps. With toggle set and the MOGA input method
		// not active, it waits 1 s, switches input methods and waits 5 s before checking again. If
		// the method is active, the IME handler is started with the game's package and mapping
		// file before the game starts; this path does not change the launch count.
		if (obj != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						if (toggle) {
							if (!IMEHandler.isIMESet(GamepadMain.this)) {
								Thread.sleep(1000);
								IMEHandler.toggleIME(GamepadMain.this);
								Thread.sleep(5000);
							}
						}

						if (!IMEHandler.isIMESet(GamepadMain.this)) {
							AlertDialogManager
									.showAlertIMENotAvailable(GamepadMain.this);
						} else {
							IMEHandler.startIMEHandler(GamepadMain.this);

							String packageName = obj.get_launchPackageName();
							IMEHandler.updateRunningPackage(packageName,
									obj.get_mappingFile());

							PackageManager pm = getPackageManager();
							// A package with no launch intent makes startActivity throw, and the
							// catch below logs it.
							startActivity(pm
									.getLaunchIntentForPackage(packageName));

							StorageHelper.updateRecentlyPlayedData(obj
									.get_name());

							PackageHelper.removeTempApkFile();
						}
					} catch (Exception e) {
						Logger.writeException("LaunchTheGame", e);
						Logger.write(LogLevel.ERR,
								"Exception in launchGame : " + e.toString());
					}
				}
			}).start();
		}
	}

	/**
	 * Method to start game.
	 */
	protected void startGame() {

		// Needs _clickedGame set; without a connected controller only the not-connected alert is
		// shown.
		if (_clickedGame != null) {

			LaunchState state = getLaunchState();
			if (state == LaunchState.ROCK_N_ROLL) {
				playGame(_clickedGame);
			} else {
				AlertDialogManager.showAlert_MogaNotConnected(this);
			}
		}
	}

	/**
	 * This method validates whether to show the rating alert or not.
	 */
	private boolean shouldShowRatingAlert() {

		// Returns true only when a MOGA is paired, the network is up, a stored app version exists,
		// at least 3 full days have passed since the first launch, there were at least 3 game
		// launches and 5 app launches, and the user has neither rated nor chosen not to be asked.
		// A missing version resets the rating settings and the game count instead.
		System.out.println("shouldShowRatingAlert >>");
		boolean ret = false;

		boolean isPaired = MogaFunctions.isMOGAPaired();
		if (!isPaired) {
			System.out.println("MOGA is not already paired.");
			ret = false;
		} else if (!Common.HaveNetworkConnection()) {
			System.out.println("Internet connection is not available.");
			ret = false;
		} else {

			// Get the stored App Version.
			String version = ApplicationPrefs.getAppVersion(this);

			if (version == null) {
				System.out.println("First Launch : ");

				// First time launch. Reset the rating settings.
				ApplicationPrefs.resetAllRatingSettings(this);
				ApplicationPrefs.updateRatingAlertShown(this, false);

				gGameLaunchCount = 0;
				ret = false;

			} else {
				ApplicationPrefs.setAppVersion(this);

				System.out.println("First Launch : NOT ");

				// Get the First Launch Date
				long firstLaunchDate = ApplicationPrefs
						.getFirstLaunchDate(this);

				// Calculate the Difference today and Prev Date.
				long todayDate = System.currentTimeMillis();

				System.out.println("Today Date ::  " + todayDate
						+ " : FirstLaunchDate :" + firstLaunchDate);

				if ((todayDate != firstLaunchDate)
						&& (todayDate > firstLaunchDate)) {
					// Calculate the Days from the FirstLaunchDate
					int days = (int) ((todayDate - firstLaunchDate) / (24 * 60 * 60 * 1000));

					// Get the App Launch Count.
					long appLaunchCount = ApplicationPrefs
							.getAppLaunchCount(this);

					System.out.println("Days : " + days
							+ " : gGameLaunchCount : " + gGameLaunchCount
							+ ": AppLaunchCount : " + appLaunchCount);

					if (days >= 3 && gGameLaunchCount >= 3) {
						if (appLaunchCount >= 5) {

							// Find whether the user has already rated the
							// application or not.
							boolean isRated = ApplicationPrefs
									.getAppRating(this);
							System.out.println("Is User Rated ?? " + isRated);
							if (!isRated) {
								// Find whether the user has not pressed the
								// Don't Ask me Again button.
								boolean doNotAsk = ApplicationPrefs
										.getDoNotAsk(this);
								System.out.println("Do not ask ?? " + doNotAsk);
								if (!doNotAsk) {
									ret = true;
								}
							}
						}
					}
				}
			}
			System.out.println("shouldShowRatingAlert >>");
		}
		return ret;
	}

	/**
	 * Maps the buttons of HID gamepads to the controller actions.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Keys from devices whose name contains "hid", ignoring case, are remapped: A selects, B
		// goes back, L1, R1, L2 and R2 run the tab actions, and X and Y are swallowed. Each mapped
		// key returns true; all other keys and devices go to the default handling.
		boolean handled = true;
		if (event != null && event.getDevice() != null
				&& event.getDevice().getName() != null) {
			System.out.println("KEYDOWN : " + keyCode + "Event action : "
					+ event.getAction() + "Code : " + event.getKeyCode()
					+ "source : " + event.getSource() + " Name: "
					+ event.getDevice().getName());
			if (event.getDevice().getName().toLowerCase().contains("hid")) {

				if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						System.out.println("A mapped to SELECT");
						controllerKeySelect();
					}
					return handled;
				}

				if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						System.out.println("B mapped to BACK");
						this.onBackPressed();
					}
					return handled;
				}

				if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						System.out.println("L1 mapped to LEFT TOP");
						controllerKeyL1();
					}
					return handled;
				}

				if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						System.out.println("R1 mapped to RIGHT TOP");
						controllerKeyR1();
					}
					return handled;
				}

				if (keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						System.out.println("L2 mapped to LEFT SECOND");
						controllerKeyL2();
					}
					return handled;
				}

				if (keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						System.out.println("R2 mapped to RIGHT SECOND");
						controllerKeyR2();
					}
					return handled;
				}

				if (keyCode == KeyEvent.KEYCODE_BUTTON_X) {
					System.out.println("X IGNORED");
					return handled;
				}

				if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
					System.out.println("Y IGNORED");
					return handled;
				}
			}
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	protected void freeResources() {

		// Releases the drawables under the main layout root.
		unbindDrawables(findViewById(R.id.main1_layout_id));
	}

	/**
	 * Chooses the column count from orientation and screen size: landscape xlarge gets three
	 * columns, other landscape and portrait xlarge get two, other portrait gets one. The choice
	 * reads the activity's own _screenOrientation, while the orientation argument is only passed
	 * on to the adapter; _screenSize must be non-null.
	 */
	protected GameListAdapter getGameListAdapter(Context context,
			ArrayList<GameDetails> al_featured, boolean installed,
			int orientation) {

		GameListAdapter adapter;
		System.out.println("gScreenSize :: " + _screenSize);
		if (_screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (_screenSize.equals("xlarge")) {
				adapter = new ThreeColumnGameListAdapter(context, al_featured,
						installed, orientation);
			} else {
				adapter = new TwoColumnGameListAdapter(context, al_featured,
						installed, orientation);
			}
		} else {
			if (_screenSize.equals("xlarge")) {
				adapter = new TwoColumnGameListAdapter(context, al_featured,
						installed, orientation);
			} else {
				adapter = new SingleColumnGameListAdapter(context, al_featured,
						installed, orientation);
			}
		}
		return adapter;
	}

	@Override
	public boolean onSearchRequested() {

		// The search key clicks the Search tab before the default search handling runs.
		View v = this.findViewById(R.id.header_search_id);
		if (v != null) {
			v.performClick();
		}

		return super.onSearchRequested();
	}

	// ##################################################################
	// CONTENT UPDATE RECEIVER CLASS
	// ##################################################################

	private final class ContentUpdateReceiver extends BroadcastReceiver {

		/**
		 * Registered without a handler, so onReceive runs on the main thread and may touch views;
		 * subclasses that override manipulateData get their refresh through here.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			manipulateData();
		}/* End of onReceive() */
	}/* End of ContentUpdateReceiver Class */
}
