/*
 * Runs the play screen, which lists owned games under three tabs: by genre, alphabetical, and
 * recently/never played. manipulateData rebuilds everything. It filters the game list from the
 * application data holder, groups it by genre into the category adapter, fills the alphabetical
 * and recent adapters, then reopens the tab stored in the static _tabNumber. Tab changes come from
 * touches routed through onButtonClick, or from prevTab/nextTab, which step _tabNumber by one and
 * call openTab. onActivityResult chains the register, registration and welcome alerts, and the
 * static gAlertOneShown flag carries their state across activity instances.
 */
package com.vallerel.pivot.mogapgp.ui.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.adapter.GameListAdapter;
import com.vallerel.pivot.mogapgp.adapter.SeparatedListAdapter;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.GameDetails;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.customcontrols.ImageGetterHtml;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.LaunchHelper;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.StorageHelper;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class GamepadMain_Play extends GamepadMain {

	/**
	 * Tab numbers must stay consecutive from 1 to 3, because prevTab and nextTab step _tabNumber
	 * by one within that range.
	 */
	private static final int CATEGORY_TAB = 1;
	private static final int ALPHA_TAB = 2;
	private static final int RECENT_TAB = 3;
	private SeparatedListAdapter _categoryListAdapter = null;
	private SeparatedListAdapter _alphaListAdapter = null;

	private SeparatedListAdapter _recentListAdapter = null;
	private ArrayList<GameDetails> _al_RecentPlayed = null;
	private ArrayList<GameDetails> _al_NeverPlayed = null;

	/**
	 * Static, so a new instance of this screen reopens the last tab shown; the recent tab is the
	 * default.
	 */
	private static int _tabNumber = RECENT_TAB;

	public static boolean gAlertOneShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		if (null != intent && intent.getExtras() != null) {
			// Defaults to false when the extra is absent; the flag is read later by
			// showRegisterAlert in onStart.
			_showRegisterAlert = intent.getExtras().getBoolean("show_reg_alert", false);
		}

		doInitialization();

	}

	@Override
	protected void doInitialization() {

		// The layout must be set before initComponents, because every findViewById there depends
		// on it.
		setContentView(R.layout.gamescreen);
		initComponents();
	}

	@Override
	protected void initComponents() {

		super.initComponents();
		final ImageView iv_categoryTab = (ImageView) findViewById(R.id.iv_categories_id);
		iv_categoryTab.setOnTouchListener(_touchListener);
		final ImageView iv_alphaTab = (ImageView) findViewById(R.id.iv_alpha_id);
		iv_alphaTab.setOnTouchListener(_touchListener);
		final ImageView iv_recentTab = (ImageView) findViewById(R.id.iv_recent_id);
		iv_recentTab.setImageResource(R.drawable.recent_tab_bg);
		iv_recentTab.setOnTouchListener(_touchListener);

		_noEntryLayout = (LinearLayout) findViewById(R.id.no_entry_list_id);

		final TextView noGameText = (TextView) findViewById(R.id.tv_no_game_installed_id);
		setOrangeItalicText(noGameText);

		final TextView clickOnShopTextView = (TextView) findViewById(R.id.tv_click_on_shop_id);

		String text = getString(R.string.click_on_shop);
		// ImageGetterHtml turns image tags in the string resource into drawables inside the text.
		clickOnShopTextView.setText(Html.fromHtml(text, new ImageGetterHtml(
				this), null));
		TextFonts.NormalText(clickOnShopTextView);
		// Runs last, after the list view and the empty-list layout are looked up, because it fills
		// them and opens the current tab.
		manipulateData();

	}

	private void openTab() {

		// Does nothing until the list view exists, and unknown tab numbers are ignored.
		if (_mainListView != null) {
			View view = null;
			switch (_tabNumber) {
			case CATEGORY_TAB:
				view = findViewById(R.id.iv_categories_id);
				onFirstTab(view);

				break;
			case ALPHA_TAB:
				view = findViewById(R.id.iv_alpha_id);
				onSecondTab(view);
				break;

			case RECENT_TAB:
				view = findViewById(R.id.iv_recent_id);
				onThirdTab(view);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rebuilds both recent lists. Stored names that no longer match a game are dropped, and every
	 * game is split by whether its name is stored. The recent list follows the stored order.
	 * Example: stored [B, X, A] with games A, B, C gives recent [B, A] and never played [C].
	 */
	private void updateRecentList() {
		if (_al_RecentPlayed != null) {
			_al_RecentPlayed.clear();
			_al_RecentPlayed = null;

		}
		if (_al_NeverPlayed != null) {
			_al_NeverPlayed.clear();
			_al_NeverPlayed = null;

		}

		_al_RecentPlayed = new ArrayList<GameDetails>();
		_al_NeverPlayed = new ArrayList<GameDetails>();

		final ArrayList<String> list = StorageHelper.readRecentlyPlayedData();
		final HashMap<String, GameDetails> mapList = new HashMap<String, GameDetails>();

		if (_al_AllGames != null && list != null) {
			int size = list.size();

			final ArrayList<String> listGames = new ArrayList<String>();

			for (GameDetails details : _al_AllGames) {
				listGames.add(details.get_name());
			}

			// After a removal the following items shift down, so k and size are stepped back to
			// test the new item at the same index. Example: [X, Y, A] with X and Y missing removes
			// X, rechecks index 0, then removes Y.
			for (int k = 0; k < size; k++) {
				try {
					if (!listGames.contains(list.get(k))) {
						Logger.write(Logger.LogLevel.DEBUG,
								"Game is not available in main list :"
										+ list.get(k));
						list.remove(k);
						k--;
						size--;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			size = _al_AllGames.size();

			for (int i = 0; i < size; i++) {

				String name = _al_AllGames.get(i).get_name();

				// list.contains is a linear search, so this loop costs the product of both list
				// sizes.
				if (list.contains(name)) {

					mapList.put(name, _al_AllGames.get(i));

				} else {

					_al_NeverPlayed.add(_al_AllGames.get(i));
				}

			}
		}

		if (_al_AllGames != null && list != null) {
			int size = list.size();

			for (int i = 0; i < size; i++) {

				// If two games share a name, the map keeps the last one. A name stored twice adds
				// the same object twice.
				GameDetails obj = mapList.get(list.get(i));
				_al_RecentPlayed.add(obj);
			}

		}

		if (_recentListAdapter == null) {
			_recentListAdapter = new SeparatedListAdapter(this);
		}

		// An existing section is refilled and dropped once it is empty; a missing section is added
		// only when its list is non-empty.
		GameListAdapter adapter = _recentListAdapter
				.getSectionAdapter(getString(R.string.most_played));

		if (adapter != null) {
			adapter.setList(_al_RecentPlayed);
			adapter.notifyDataSetChanged();

			if (adapter.getCount() <= 0) {
				_recentListAdapter.removeSection(getString(R.string.most_played));
			}

		} else {
			if (_al_RecentPlayed.size() > 0) {
				// Removing never-played here means the block below finds no adapter for it and
				// adds it again with the fresh list, after most played.
				_recentListAdapter
						.removeSection(getString(R.string.never_played));
				_recentListAdapter.addSection(getString(R.string.most_played),
						getGameListAdapter(GamepadMain_Play.this,
								_al_RecentPlayed, true, _screenOrientation));
			}
		}

		adapter = _recentListAdapter
				.getSectionAdapter(getString(R.string.never_played));

		if (adapter != null) {
			adapter.setList(_al_NeverPlayed);
			adapter.notifyDataSetChanged();

			if (adapter.getCount() <= 0) {
				_recentListAdapter
						.removeSection(getString(R.string.never_played));
			}

		} else {

			if (_al_NeverPlayed.size() > 0) {
				_recentListAdapter.addSection(
						getString(R.string.never_played),
						getGameListAdapter(GamepadMain_Play.this,
								_al_NeverPlayed, true, _screenOrientation));
			}

		}

		_recentListAdapter.notifyDataSetChanged();
	}

	private void createAllGamesList() {

		// The list is always rebuilt from the data holder, never reused.
		if (_al_AllGames != null) {
			_al_AllGames.clear();
			_al_AllGames = null;
		}

		Enumerators.PairedMogaMode playMode = MogaFunctions
				.getPairedMogaMode(null);
		// The paired mode is only logged and does not affect the filtering.
		Logger.write("Play mode :: " + playMode);
		if (_al_AllGames == null) {
			_al_AllGames = new ArrayList<GameDetails>();

			ArrayList<GameDetails> list = GamepadApplication.getDataHolder()
					.getListGames();
			// Falls back to the default game list when the holder has none.
			if (list == null || list.size() == 0) {
				GamepadApplication.getDataHolder().createDefaultGameList(this);
				list = GamepadApplication.getDataHolder().getListGames();
			}
			if (!Common.isHIDSupported()) {
				// This method only ever sets the flag to true, never back to false.
				_showHIDGamesInPlayScreen = true;
			}
			if (list != null && list.size() > 0) {
				Iterator<GameDetails> iterator = list.iterator();

				// Keep purchased, PAK or downloaded games; HID games only
				// when they may be shown on the play screen
				while (iterator.hasNext()) {
					GameDetails obj = iterator.next();

					if (obj.is_isPurchased() || obj.is_PAKGame()
							|| obj.is_Downloaded()) {
						if (obj.is_HIDgame()) {
							if (_showHIDGamesInPlayScreen) {
								_al_AllGames.add(obj);
							}
						} else {
							_al_AllGames.add(obj);
						}
					}
				}
			}
		}
	}

	@Override
	public void notifyListItemClick(GameDetails obj) {
		// The clicked game is stored so that a later REQ_SHOW_ALERT_NOT_CONNECTED result can still
		// play it.
		_clickedGame = obj;
		startGame();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case Constants.REQ_SHOW_ALERT_REGISTER:
			// A left click opens registration. Any other result moves on to the welcome alert,
			// whose return value updates gAlertOneShown.
			if (resultCode == Constants.RES_ALERT_LEFT_CLICKED) {
				ActivityLaunchManager.launchRegistrationScreen(this);
			} else {
				gAlertOneShown = showWelcomeAlert(gAlertOneShown);
			}
			break;
		case Constants.REQ_SHOW_REGISTRATION:
			if (resultCode == Constants.RES_REGISTER_WITHOUT_CODE) {
				// Both registration outcomes show a follow-up alert under REQ_SHOW_COMMON_ALERT,
				// and its result in turn leads to the welcome alert.
				AlertDialogManager.showThanksForRegistrationAlert(this,
						Constants.REQ_SHOW_COMMON_ALERT);
			} else if (resultCode == Constants.RES_REGISTER_WITH_CODE) {
				AlertDialogManager.showCheckMailAlert(this,
						Constants.REQ_SHOW_COMMON_ALERT);
			} else {
				gAlertOneShown = showWelcomeAlert(gAlertOneShown);
			}
			break;
		case Constants.REQ_SHOW_ALERT_NOT_CONNECTED:
			// Left plays the remembered game anyway; right offers to leave for the configured URL.
			// Any other result does nothing.
			if (resultCode == Constants.RES_ALERT_LEFT_CLICKED) {
				playGame(_clickedGame);
			} else if (resultCode == Constants.RES_ALERT_RIGHT_CLICKED) {
				AlertDialogManager.showLeaveFromAppAlert(this,
						GamepadApplication.getConfiguration().getPoweraUrl());
			}
			break;
		case Constants.REQ_SHOW_COMMON_ALERT:
			gAlertOneShown = showWelcomeAlert(gAlertOneShown);
			break;

		default:
			break;
		}

		// The base handler runs for every request code, after this screen's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Assumes the list view was found during initComponents.
		_mainListView.requestFocusFromTouch();
	}

	private void onFirstTab(View view) {
		_tabNumber = CATEGORY_TAB;
		updateTabView(view);
		createTabView(_categoryListAdapter);
	}

	private void onSecondTab(View view) {
		_tabNumber = ALPHA_TAB;
		updateTabView(view);
		// Keys come from _mapAlpha, which manipulateData fills through createAlphaList, and are
		// sorted for the search bar.
		Set<String> keys = _mapAlpha.keySet();
		ArrayList<String> listKeys = new ArrayList<String>();
		listKeys.addAll(keys);
		Collections.sort(listKeys);
		createAlphaSearchBar(listKeys);
		createGenre(_alphaListAdapter);
	}

	private void onThirdTab(View view) {
		_tabNumber = RECENT_TAB;
		updateTabView(view);
		updateRecentList();
		createTabView(_recentListAdapter);
	}

	@Override
	public void onButtonClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.iv_categories_id:
			// Tapping the tab already shown does not rebuild it; the base handler still runs.
			if (v != gTabView) {
				onFirstTab(v);
			}
			break;
		case R.id.iv_alpha_id:
			if (v != gTabView) {
				onSecondTab(v);
			}
			break;
		case R.id.iv_recent_id:
			if (v != gTabView) {
				onThirdTab(v);
			}
			break;
		default:
			break;
		}
		super.onButtonClick(v);
	}

	@Override
	protected void manipulateData() {
		// Without a list view nothing is rebuilt and no tab is opened.
		if (_mainListView != null) {
			super.manipulateData();
			if (_categoryListAdapter != null) {
				// Old adapters are recycled and dropped, so every section below is built from
				// scratch.
				_categoryListAdapter.recycleAll();
				_categoryListAdapter.removeAll();
				_categoryListAdapter = null;
			}
			if (_alphaListAdapter != null) {
				_alphaListAdapter.recycleAll();
				_alphaListAdapter.removeAll();
				_alphaListAdapter = null;
			}

			if (_recentListAdapter != null) {
				_recentListAdapter.recycleAll();
				_recentListAdapter.removeAll();
				_recentListAdapter = null;
			}
			createAllGamesList();
			if (_al_AllGames != null) {
				// Sorting first means each genre list keeps GameDetails' natural order.
				Collections.sort(_al_AllGames);
				// TreeMap groups games by genre, and the sorted key list gives sections in
				// ascending genre order.
				TreeMap<String, ArrayList<GameDetails>> map = new TreeMap<String, ArrayList<GameDetails>>();
				for (Iterator<GameDetails> iterator = _al_AllGames.iterator(); iterator
						.hasNext();) {
					final GameDetails obj = iterator.next();

					final String genre = obj.get_genre();
					if (map.containsKey(genre)) {
						final ArrayList<GameDetails> list = map.get(genre);
						list.add(obj);
					} else {
						final ArrayList<GameDetails> list = new ArrayList<GameDetails>();
						list.add(obj);
						map.put(genre, list);
					}
				}

				if (map != null) {
					Set<String> keys = map.keySet();
					ArrayList<String> listKeys = new ArrayList<String>();
					listKeys.addAll(keys);
					Collections.sort(listKeys);

					if (_categoryListAdapter == null) {
						_categoryListAdapter = new SeparatedListAdapter(this);
					}

					for (String strSection : listKeys) {

						GameListAdapter adapter = _categoryListAdapter
								.getSectionAdapter(strSection);
						if (adapter != null) {
							adapter.setList(map.get(strSection));
							adapter.notifyDataSetChanged();

							if (adapter.getCount() <= 0) {
								_categoryListAdapter.removeSection(strSection);
							}
						} else {

							// Empty genre lists produce no section.
							if (map.get(strSection).size() > 0) {
								adapter = getGameListAdapter(this,
										map.get(strSection), true,
										_screenOrientation);
								_categoryListAdapter.addSection(strSection,
										adapter);
							}
						}
					}

					_categoryListAdapter.notifyDataSetChanged();
				}

				// The map is created once and cleared before createAlphaList fills it for the
				// alphabetical tab.
				if (_mapAlpha == null) {
					_mapAlpha = new HashMap<String, Integer>();
				}
				_mapAlpha.clear();
				_alphaListAdapter = createAlphaList(_mapAlpha, _alphaListAdapter,
						_al_AllGames);

				updateRecentList();
			}
			// Opens whichever tab _tabNumber names, so the rebuilt adapters are shown at once.
			openTab();
		}
	}

	@Override
	protected void onStart() {

		// The recent tab re-reads stored play history on each start; other tabs keep their data.
		if (_tabNumber == RECENT_TAB) {
			updateRecentList();
			createTabView(_recentListAdapter);
		}

		// The register alert decision is made before the base onStart runs.
		gAlertOneShown = showRegisterAlert(gAlertOneShown);
		super.onStart();
	}

	@Override
	protected void prevTab() {
		// Example: tab 3 becomes 2; at tab 1 nothing changes. The base handler runs either way.
		if (_tabNumber <= RECENT_TAB) {
			if (_tabNumber > CATEGORY_TAB) {
				_tabNumber--;
				openTab();
			}
		}
		super.prevTab();
	}

	@Override
	protected void nextTab() {
		// Example: tab 2 becomes 3; at tab 3 nothing changes. The base handler runs either way.
		if (_tabNumber >= CATEGORY_TAB) {
			if (_tabNumber < RECENT_TAB) {
				_tabNumber++;
				openTab();
			}
		}
		super.nextTab();
	}

	@Override
	public void onBackPressed() {
		// Back shows the home page and does not call the base onBackPressed, so the default finish
		// is skipped.
		LaunchHelper.showHomePage(this);
	}
}
