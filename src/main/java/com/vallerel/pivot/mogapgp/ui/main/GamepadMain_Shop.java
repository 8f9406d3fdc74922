/*
 * Shows the games that are not yet purchased in a shop screen with three tabs: categories,
 * alphabetical and featured. onCreate reads the registration-alert flag and calls
 * doInitialization. That sets the layout and runs initComponents, which wires the tab images and
 * then calls manipulateData. manipulateData rebuilds the game list from the application data
 * holder, groups it into genres and special categories, recreates the three adapters and finally
 * reopens the tab stored in the static _tabNumber, so the last tab survives a new instance. Alert
 * results come back through onActivityResult, which chains the next alert using the static
 * gAlertOneShown flag.
 */
package com.vallerel.pivot.mogapgp.ui.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.adapter.CategoryListAdapter;
import com.vallerel.pivot.mogapgp.adapter.GameListAdapter;
import com.vallerel.pivot.mogapgp.adapter.SeparatedListAdapter;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.GameDetails;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.LaunchHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class GamepadMain_Shop extends GamepadMain {

	// ===========================================================
	// Constants
	// ===========================================================
	private static final int CATEGORY_TAB=1;
	/**
	 * Tab ids must stay consecutive from CATEGORY_TAB to FEATURED_TAB, because prevTab and nextTab
	 * move _tabNumber by one and bound it with these values.
	 */
	private static final int ALPHA_TAB=2;
	private static final int FEATURED_TAB=3;

	// ===========================================================
	// Fields
	// ===========================================================
	private static int _tabNumber=ALPHA_TAB;

	/**
	 * All three adapters are released and rebuilt on every manipulateData call.
	 */
	private CategoryListAdapter _categoryListAdapter	=	null;
	private SeparatedListAdapter _alphaListAdapter		= 	null;
	private GameListAdapter _featuredListAdapter		=	null;

	/**
	 * Subset of _al_AllGames whose is_featured is true, replaced by a new list on each
	 * updateFeaturedList call.
	 */
	private ArrayList<GameDetails> _al_Featured			=	null;

	/**
	 * Static, so it persists across instances; it is passed to showRegisterAlert or
	 * showWelcomeAlert and replaced by their return value.
	 */
	public static boolean  gAlertOneShown=false;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In a developer build the shop is skipped: the layout is set only so the header play
		// button can be clicked, and the activity then finishes without initializing.
		if(Common.BUILD_MODE==Enumerators.BuildMode.DEVELOPER_BUILD){
			setContentView(R.layout.gamescreen);
			findViewById(R.id.header_play_id).performClick();
			finish();
		}else{
			Intent in = getIntent();
			if(in!=null){
				Bundle b = in.getExtras();
				if(b!=null){
					// A missing extra leaves _showRegisterAlert false.
					_showRegisterAlert = b.getBoolean("show_reg_alert", false);
				}
			}
			doInitialization();
		}
	}

	@Override
	protected void doInitialization() {		
		setContentView(R.layout.gamescreen);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		// The no-entry view is reused here to show a "no results" message in orange italics.
		_noEntryLayout = (LinearLayout)findViewById(R.id.no_entry_list_id);
		TextView txv=(TextView)findViewById(R.id.tv_no_game_installed_id);
		txv.setText(getString(R.string.no_results_found));	
		setOrangeItalicText(txv);

		((TextView)findViewById(R.id.tv_click_on_shop_id)).setVisibility(View.GONE);

		final ImageView ivCategories=(ImageView)findViewById(R.id.iv_categories_id);		
		// All three tab images share _touchListener; the clicks are routed to onButtonClick.
		ivCategories.setOnTouchListener(_touchListener);

		final ImageView ivAlpha=(ImageView)findViewById(R.id.iv_alpha_id);		
		ivAlpha.setOnTouchListener(_touchListener);

		final ImageView ivRecent=(ImageView)findViewById(R.id.iv_recent_id);		
		ivRecent.setOnTouchListener(_touchListener);

		// This must come after the views above are found, because it ends in openTab, which looks
		// up the tab image views.
		manipulateData();
	}

	private void openTab(){

		View view=null;
		// Any value other than the three tab ids opens no tab.
		switch (_tabNumber){
		case CATEGORY_TAB:
			view		=	findViewById(R.id.iv_categories_id);
			onFirstTab(view);
			break;
		case ALPHA_TAB:
			view		=	findViewById(R.id.iv_alpha_id);
			onSecondTab(view);
			break;
		case FEATURED_TAB:
			view		=	findViewById(R.id.iv_recent_id);
			onThirdTab(view);
			break;
		}
	}

	private void updateFeaturedList(){
		// The old list is cleared before replacement; a fresh list is handed to the adapter
		// through setList.
		if(_al_Featured!=null){
			_al_Featured.clear();
			_al_Featured=null;
		}
		_al_Featured=new ArrayList<GameDetails>();
		// If _al_AllGames is null, the featured adapter is left untouched and may stay null.
		if(_al_AllGames!=null){
			int total=_al_AllGames.size();
			for(int i=0;i<total;i++){
				GameDetails obj=_al_AllGames.get(i);
				if(obj!=null){
					if(obj.is_featured()) _al_Featured.add(obj);
				}			}
			// manipulateData nulls this adapter first, so a new adapter is created once per
			// rebuild; tab switches then reuse it through setList.
			if (_featuredListAdapter == null) {
				_featuredListAdapter		=	getGameListAdapter(this,_al_Featured,false,_screenOrientation);
			}else{
				_featuredListAdapter.setList(_al_Featured);
			}
			_featuredListAdapter.notifyDataSetChanged();
		}
	}

	private void createAllGamesList(){
		if(_al_AllGames!=null){
			_al_AllGames.clear();
			_al_AllGames=null;
		}
		// This check is always true after the reset above.
		if(_al_AllGames==null){
			_al_AllGames = new ArrayList<GameDetails>();

			ArrayList<GameDetails> all = GamepadApplication.getDataHolder().getListGames();
			// An empty or missing holder list is filled with the default game list before
			// filtering.
			if (all == null || all.size() == 0) {
				GamepadApplication.getDataHolder().createDefaultGameList(this);
				all = GamepadApplication.getDataHolder().getListGames();
			}
			// Devices without HID support never list HID games, whatever the flag held before.
			if(!Common.isHIDSupported()){
				_showHIDGamesInShopScreen=false;
			}
			if (all != null && all.size() > 0) {
				for (GameDetails obj : all) {
					// Only visible games that are neither purchased nor PAK games reach the shop.
					// For example, a visible unpurchased HID game is added only when
					// _showHIDGamesInShopScreen is true.
					if (obj.is_isPurchased()==false && obj.is_PAKGame()==false && obj.is_Visible()){

						if(obj.is_HIDgame()){
							if(_showHIDGamesInShopScreen){
								_al_AllGames.add(obj);
							}
						}else{
							_al_AllGames.add(obj);
						}

					}
				}
			}
		}
	}


	@Override
	public void notifyListItemClick(GameDetails obj) {
		// The clicked game is remembered before the details screen opens, keyed by its raw genre.
		_clickedGame=obj;
		ActivityLaunchManager.launchDetailsScreen(this, obj, obj.get_genre());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case Constants.REQ_SHOW_ALERT_REGISTER:
		{
			if(resultCode==Constants.RES_ALERT_LEFT_CLICKED){
				ActivityLaunchManager.launchRegistrationScreen(this);
			}else{
				gAlertOneShown=showWelcomeAlert(gAlertOneShown);
			}
		}
		break;

		case Constants.REQ_SHOW_REGISTRATION:
		{
			if(resultCode==Constants.RES_REGISTER_WITHOUT_CODE){
				AlertDialogManager.showThanksForRegistrationAlert(this,Constants.REQ_SHOW_COMMON_ALERT);
			}else if(resultCode==Constants.RES_REGISTER_WITH_CODE){
				AlertDialogManager.showCheckMailAlert(this,Constants.REQ_SHOW_COMMON_ALERT);
			}else{
				gAlertOneShown=showWelcomeAlert(gAlertOneShown);
			}
		}
		break;

		case Constants.REQ_SHOW_COMMON_ALERT:
		{
			gAlertOneShown=showWelcomeAlert(gAlertOneShown);
		}
		break;
		case Constants.REQ_SHOW_NEW_GAMES_ALERT:
		{
			System.out.println("REQ_SHOW_NEW_GAMES_ALERT : "+resultCode);
			// "Yes" on the new-games alert opens that category by clicking the first list row.
			// This relies on the new-games category being inserted at index 0, and the row's label
			// is checked first.
			if(resultCode==Constants.RES_ALERT_LEFT_CLICKED && _categoryListAdapter.getList().contains(getString(R.string.new_games_category)) && gAlertNewGamesShown){
				ViewGroup v=(ViewGroup) _mainListView.getChildAt(0);
				if(v!=null){
					View view=v.findViewById(R.id.tv_categoryname_id);
					if(view!=null && view instanceof TextView){
						if(((TextView)view).getText().equals(getString(R.string.new_games_category))){
							v.performClick();
						}
					}
				}
			}
		}
		break;
		}
		// Runs for every request code, after the handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		_mainListView.requestFocusFromTouch();
	}

	private void onFirstTab(View view){
		_tabNumber		=	CATEGORY_TAB;
		updateTabView(view);
		createTabView(this._categoryListAdapter);
		// The new-games alert is shown when the category tab opens, and only while
		// gAlertNewGamesShown is still false.
		if(this._categoryListAdapter!=null
				&& this._categoryListAdapter.getList()!=null
				&& this._categoryListAdapter.getList().contains(getString(R.string.new_games_category))
				&& !gAlertNewGamesShown){
			gAlertNewGamesShown=true;
			AlertDialogManager.showAlertNewGames(this);
		}
	}

	private void onSecondTab(View v){
		_tabNumber		=	ALPHA_TAB;
		updateTabView(v);
		// The keys of _mapAlpha are sorted into the letter list for the search bar.
		Set<String> keys=_mapAlpha.keySet();
		ArrayList<String> listKeys=new ArrayList<String>();
		listKeys.addAll(keys);
		Collections.sort(listKeys);
		createAlphaSearchBar(listKeys);
		createGenre(_alphaListAdapter);
	}

	private void onThirdTab(View v){
		_tabNumber		=	FEATURED_TAB;
		updateTabView(v);
		updateFeaturedList();
		createTabView(_featuredListAdapter);
	}

	@Override
	public void onButtonClick(View v) {
		switch (v.getId()) {

		case R.id.iv_categories_id:
			// Tapping the tab that is already active (gTabView) does not rebuild it.
			if(v!=gTabView)onFirstTab(v);
			break;

		case R.id.iv_alpha_id:
			if(v!=gTabView)onSecondTab(v);
			break;

		case R.id.iv_recent_id:
			if(v!=gTabView)onThirdTab(v);
			break;

		default:
			break;
		}
		super.onButtonClick(v);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void manipulateData() {
		super.manipulateData();

		if(_categoryListAdapter!=null) _categoryListAdapter=null;
		// The alpha and featured adapters recycle their items before being dropped; the category
		// adapter is simply dropped.
		if(_alphaListAdapter!=null) {_alphaListAdapter.recycleAll();_alphaListAdapter.removeAll();_alphaListAdapter=null;}

		if(_featuredListAdapter!=null){_featuredListAdapter.recycleAll();_featuredListAdapter=null;}

		createAllGamesList();

		if(_al_AllGames!=null){
			// Uses the natural ordering of GameDetails, which fixes the order of games inside each
			// category list.
			Collections.sort(_al_AllGames);
			// When the paired controller is in MOGA1 mode, the PRO category is never built.
			final Enumerators.PairedMogaMode currMogaMode   = MogaFunctions.getPairedMogaMode(null);

			HashMap<String,ArrayList<GameDetails>> mapCategories=new HashMap<String, ArrayList<GameDetails>>();
			ArrayList<String> listCategories=new ArrayList<String>();
			ArrayList<String> listCategoriesInternal=new ArrayList<String>();

			// Each game joins its localized genre list, plus one list for each special flag it
			// has. For example, a free, new HID game of genre "Action" lands in the Action, HID,
			// FREE and NEW lists.
			for(GameDetails obj:_al_AllGames){
				String genre=obj.get_genre();
				genre=getLocalizedCategory(genre);
				if(listCategories.contains(genre)){
					mapCategories.get(genre).add(obj);
				}else{
					listCategories.add(genre);
					ArrayList<GameDetails> list=new ArrayList<GameDetails>();
					list.add(obj);
					mapCategories.put(genre,list);
				}
				String category="";
				if(obj.is_HIDgame()){
					category=getString(R.string.hid_category);
					if(!listCategoriesInternal.contains(category)){
						listCategoriesInternal.add(category);
						ArrayList<GameDetails> list=new ArrayList<GameDetails>();
						list.add(obj);
						mapCategories.put(category,list);
					}else{
						mapCategories.get(category).add(obj);
					}
				}

				if(obj.is_PROgame()){
					category=getString(R.string.pro_category);
					if(currMogaMode != Enumerators.PairedMogaMode.MOGA1){
						if(!listCategoriesInternal.contains(category)){
							listCategoriesInternal.add(category);
							ArrayList<GameDetails> list=new ArrayList<GameDetails>();
							list.add(obj);
							mapCategories.put(category,list);
						}else{
							mapCategories.get(category).add(obj);
						}
					}
				}

				if(obj.is_FREEgame()){
					category=getString(R.string.free_category);
					if(!listCategoriesInternal.contains(category)){
						listCategoriesInternal.add(category);
						ArrayList<GameDetails> list=new ArrayList<GameDetails>();
						list.add(obj);
						mapCategories.put(category,list);
					}else{
						mapCategories.get(category).add(obj);
					}
				}

				if(obj.is_NEWGame()){
					category=getString(R.string.new_games_category);
					if(!listCategoriesInternal.contains(category)){
						listCategoriesInternal.add(category);
						ArrayList<GameDetails> list=new ArrayList<GameDetails>();
						list.add(obj);
						mapCategories.put(category,list);
					}else{
						mapCategories.get(category).add(obj);
					}
				}
			}
			if(listCategories!=null){
				// Genres are sorted alphabetically, then the special categories present are
				// inserted at the front in the fixed order New, Free, Pro, HID. For example,
				// [Racing, Action] with free and HID games becomes [Free, HID, Action, Racing].
				Collections.sort(listCategories);
				int index=0;

				if(listCategoriesInternal.contains(getString(R.string.new_games_category))){
					listCategories.add(index,getString(R.string.new_games_category));
					index++;
				}
				if(listCategoriesInternal.contains(getString(R.string.free_category))){
					listCategories.add(index,getString(R.string.free_category));
					index++;
				}
				if(listCategoriesInternal.contains(getString(R.string.pro_category))){
					listCategories.add(index,getString(R.string.pro_category));
					index++;
				}

				if(listCategoriesInternal.contains(getString(R.string.hid_category))){
					listCategories.add(index,getString(R.string.hid_category));
					index++;
				}

				if (_categoryListAdapter == null) {
					_categoryListAdapter		=	new CategoryListAdapter(this,listCategories,mapCategories,_screenOrientation);

				}else{
					_categoryListAdapter.setList(listCategories);
				}
				_categoryListAdapter.notifyDataSetChanged();
			}

			// The alpha map is emptied and refilled by createAlphaList, which also returns the new
			// alpha adapter.
			if(_mapAlpha==null){
				_mapAlpha=new HashMap<>();
			}
			_mapAlpha.clear();
			_alphaListAdapter		=	createAlphaList(_mapAlpha,_alphaListAdapter,_al_AllGames);
			updateFeaturedList();
		}

		// This runs even when no game list exists, so the saved tab is always reopened.
		openTab();

	}

	@Override
	protected void onStart() {
		// The registration alert is requested before super.onStart runs.
		gAlertOneShown=showRegisterAlert(gAlertOneShown);

		super.onStart();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	protected void prevTab(){
		// For example, from ALPHA_TAB (2) this moves to CATEGORY_TAB (1). At CATEGORY_TAB nothing
		// changes, but super.prevTab is still called.
		if(_tabNumber<=FEATURED_TAB && _tabNumber>CATEGORY_TAB){
			_tabNumber--;
			openTab();
		}
		super.prevTab();
	}

	@Override
	protected void nextTab(){
		// Mirrors prevTab: FEATURED_TAB is the upper bound, and the super call always runs.
		if(_tabNumber>=CATEGORY_TAB && _tabNumber<FEATURED_TAB){
			_tabNumber++;
			openTab();
		}
		super.nextTab();
	}

	@Override
	public void onBackPressed() {
		// Back opens the home page and does not call super, so the default back handling is
		// skipped.
		LaunchHelper.showHomePage(this);
	}
}
