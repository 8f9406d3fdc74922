package com.vallerel.pivot.mogapgp.ui.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.adapter.GameListAdapter;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.GameDetails;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

import java.util.ArrayList;
import java.util.Collections;

public class GamepadMain_Search extends GamepadMain {

	private TextView _tvAll = null; 
	private TextView _tvPlay = null; 
	private TextView _tvShop = null;
	protected EditText _editSearch = null;
	protected ArrayList<GameDetails> _listSearch =null;

	protected int _searchFilterType = 0;
	
	private boolean shouldStop = false;	
	private ProcessingThread searchThread_ = null;	
	private TextView _tabTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doInitialization();
	}
	
	@Override
	protected void doInitialization() {
		//Display the layout for this activity.
		setContentView(R.layout.searchscreen);
		initComponents();
	}

	@Override
	protected void initComponents() {		
		super.initComponents();	
		
		_mainListView = (ListView) findViewById(R.id.searchList_id);
		if(_mainListView != null){
			_mainListView.setFocusable(true);
			_mainListView.setFocusableInTouchMode(true);
			_mainListView.setItemsCanFocus(true);
			_mainListView.setClickable(true);
			_mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		
		//If not good result found for search
		TextView tv = (TextView) findViewById(R.id.tv_no_result_found_id);
		setOrangeItalicText(tv);
		
		//Close button
		Button btn = (Button) findViewById(R.id.btn_close_search_id);
		setBlackNormalText(btn);
		btn.setOnTouchListener(_touchListener);
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Closing search is done by clicking the shop header, so it follows the same path
				// as that button.
				findViewById(R.id.header_shop_id).performClick();				
			}
		});
		
		//Tab view - all tabs
		_tvAll = (TextView) findViewById(R.id.tv_none_id);
		_tvAll.setOnTouchListener(_touchListener);
		_tvAll.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				
				//All tab view on click				
				_searchFilterType = 0;
				
				//update the search results
				updateSearchResults(v);
			}
		});
		_tabTextView = _tvAll;
		setOrangeText(_tvAll);
		
		_tvPlay = (TextView) findViewById(R.id.tv_play_id);
		_tvPlay.setOnTouchListener(_touchListener);
		_tvPlay.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				//Play Now tab view on click
				_searchFilterType = 1;
				
				//update the search results
				updateSearchResults(v);
			}
		});		
		TextFonts.BoldText(_tvPlay);
		
		_tvShop = (TextView) findViewById(R.id.tv_shop_id);
		_tvShop.setOnTouchListener(_touchListener);
		_tvShop.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				//Shop tab view on click
				_searchFilterType = 2;
				
				//update the search results
				updateSearchResults(v);		
				
			}
		});		
		TextFonts.BoldText(_tvShop);
		
		//Edit filed for key board
		View view = findViewById(R.id.search_layout_id);
		if(view != null) {
			
			view.setVisibility(View.VISIBLE);			
			
			_editSearch = (EditText) findViewById(R.id.edit_search_id);
			_editSearch.addTextChangedListener(textWatcher);
			// The watcher is already attached here, so this call also starts a search for empty
			// text.
			_editSearch.setText("");
			_editSearch.setHint(getString(R.string.search_games));
			_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean isProcessed = false;
					switch (actionId) {
					case EditorInfo.IME_ACTION_DONE:
					case EditorInfo.IME_ACTION_NEXT:
					case EditorInfo.IME_ACTION_PREVIOUS:
						// Done, Next and Previous only hide the keyboard and are consumed. Other
						// actions return false so default handling still runs.
						Common.hideKeyBoard(GamepadMain_Search.this, _editSearch);
						isProcessed = true;
						break;					
					default:
						break;
					}
					return isProcessed;
				}
			});
		}
		
		manipulateData();
	}
	
	/**
	 * Type 0 returns every match, 1 purchased or PAK games, 2 the rest that are visible. Any other
	 * type, or no search yet, gives an empty list.
	 */
	public ArrayList<GameDetails> filterSearchResults() {
		
		ArrayList<GameDetails> list = new ArrayList<GameDetails>();
		if(_listSearch != null){
			switch (_searchFilterType) {
			case 0:	
				
				//ALL
				list.addAll(_listSearch);
				
				break;
			case 1:		
				
				//Play Now				
				for(GameDetails obj : _listSearch){
					if(obj.is_isPurchased() || obj.is_PAKGame()){
						list.add(obj);
					}
				}
				
				break;
			case 2:				
				
				//Shop
				for(GameDetails obj : _listSearch){
					if(!obj.is_isPurchased() && !obj.is_PAKGame() && obj.is_Visible()){
						list.add(obj);
					}
				}
				break;
			default:
				break;
			}
		}
		return list;
	}

	protected void updateSearchResults(View v) {
		
		//Reset last selected
		if(_tabTextView != null){
			TextFonts.BoldText(_tabTextView);
			_tabTextView.setTextColor(getResources().getColor(R.color.dark_gray));
		}
		
		//New selection state
		_tabTextView = (TextView) v;
		setOrangeText(_tabTextView);
		
		if(_mainListView != null){
			ArrayList<GameDetails> list = filterSearchResults();
			GameListAdapter searchListAdapter = getGameListAdapter(this, list, false,  _screenOrientation);
			// An empty filter result detaches the adapter. The empty layout is switched only by
			// the handler.
			if(searchListAdapter.getCount() > 0){	
				_mainListView.setAdapter(searchListAdapter);				
			}else{
				_mainListView.setAdapter(null);
			}
		}
	}

	private void createAllGamesList() {
		//call all list to null
		if(_al_AllGames != null){
			_al_AllGames.clear();
			_al_AllGames = null;
		}
		
		if(_al_AllGames == null){
			
			_al_AllGames = new ArrayList<GameDetails>();

			ArrayList<GameDetails> list = GamepadApplication.getDataHolder().getListGames();
			// When the data holder has no games, the default list is created and read again.
			if(list == null || list.size() == 0){
				
				//load default game details
				GamepadApplication.getDataHolder().createDefaultGameList(this);
				
				list = GamepadApplication.getDataHolder().getListGames();
			}
			
			//If HID is not supported, HID games are not added to the search list,
			//so they show up in none of the tabs.
			
			Enumerators.PairedMogaMode mode = MogaFunctions.getPairedMogaMode(null);
			Logger.write("Play mode :: " + mode);
			// These flags stay false once cleared. HID games are then left out of every tab, not
			// just hidden from one.
			if(!Common.isHIDSupported()){
				_showHIDGamesInPlayScreen = false;
				_showHIDGamesInShopScreen = false;
			
			}
			
			if(list != null && list.size() > 0){
				for(GameDetails obj : list){
					// A game enters the search list only if it belongs on the play screen or is a
					// visible shop item. Hidden, unpurchased, non-PAK games are never searchable.
					if((obj.is_isPurchased() || obj.is_PAKGame())){
						
						//HID games only when they are shown in the play screen
						if(!obj.is_HIDgame()){
							_al_AllGames.add(obj);
						}else{
							if(_showHIDGamesInPlayScreen){
								_al_AllGames.add(obj);
							}
						}
						
					}
					else if(!obj.is_isPurchased() && !obj.is_PAKGame() && obj.is_Visible()){
						
						//HID games only when they are shown in the shop screen
						if(!obj.is_HIDgame()){
							_al_AllGames.add(obj);
						}else{
							if(_showHIDGamesInShopScreen){
								_al_AllGames.add(obj);
							}
						}
						
					}					
				}
			}
		}
	}

	@Override
	public void notifyListItemClick(GameDetails obj) {
		
		_clickedGame = obj;
		
		if(obj.is_isPurchased() || obj.is_PAKGame()){	
			startGame();
		}else{
			ActivityLaunchManager.launchDetailsScreen(this, obj, obj.get_genre());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode) {
		case Constants.REQ_SHOW_ALERT_NOT_CONNECTED:
			// Result 500 plays the clicked game if it is owned or PAK, otherwise it reopens its
			// details. Result 501 shows the leave-app alert. super is called for every request.
			if(resultCode == Constants.RES_ALERT_LEFT_CLICKED) {
				// play the game
				if(_clickedGame.is_isPurchased() || _clickedGame.is_PAKGame()) {
					playGame(_clickedGame);
				} else {
					ActivityLaunchManager.launchDetailsScreen(this, _clickedGame, _clickedGame.get_genre());
				}
			} else if(resultCode == Constants.RES_ALERT_RIGHT_CLICKED) {
				//Leave from App scenario
				AlertDialogManager.showLeaveFromAppAlert(this, GamepadApplication.getConfiguration().getPoweraUrl());								
			}
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		boolean flag = false;
		String searchText = "";
		
		if(newConfig.orientation != _screenOrientation){
			
			flag = true;
			
			//Get the current search text and remove listener
			searchText = _editSearch.getText().toString();
			_editSearch.removeTextChangedListener(textWatcher);
		}
		
		//Call the super
		super.onConfigurationChanged(newConfig);
		
		if(flag) {
			//Restore search text and re-select the current filter tab
			_editSearch.setText(searchText);
			TextView tv = _tvAll; 
			if(_searchFilterType == 1){
				tv = _tvPlay;
			}else if(_searchFilterType == 2){
				tv = _tvShop;
			}
			// performClick goes through updateSearchResults, which restores the tab highlight and
			// rebuilds the adapter for the new orientation.
			tv.performClick();
			tv.requestFocus();
		}
		
		_mainListView.requestFocusFromTouch();
	}
	
	@Override
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_id:
			
			//hide key board on click of search button
			Common.hideKeyBoard(this, _editSearch);
			break;
		default:
			break;
		}
		
		super.onButtonClick(v);
	}
	
	@Override
	protected void manipulateData() {
		
		super.manipulateData();
		createAllGamesList();	
		
		if(_al_AllGames != null){
			// This uses the natural ordering of GameDetails, so results come out in that order.
			Collections.sort(_al_AllGames);
		}
		
		//Apply search is text is available
		if(_editSearch != null && _editSearch.getText() != null && _mainListView != null) {
			String searchText = _editSearch.getText().toString().trim();
			if(searchText != null && searchText.length() > 0) {
				// Setting the trimmed text again fires the watcher. This reruns the search against
				// the rebuilt and re-sorted game list, but only when the trimmed text is not
				// empty.
				_editSearch.setText(searchText);
			}
		}
	}
	
	
	/*************************************************************************************************
	 * 
	 * Handler operations
	 * 
	 *************************************************************************************************/
	
	private final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case 100:{	
				
				//Search text is empty - Remove the adapter
				_mainListView.setAdapter(null);
				
				//Hide view show no result found for
				_mainListView.setVisibility(View.VISIBLE);
				findViewById(R.id.empty_layout_id).setVisibility(View.GONE);				
				break;
			}			
			case 101:{
				_mainListView.setAdapter(null);
				if(msg.obj instanceof ArrayAdapter<?> ){
					
					//No good result found for search text string
					_mainListView.setAdapter(null);
					_mainListView.setVisibility(View.GONE);
					findViewById(R.id.empty_layout_id).setVisibility(View.VISIBLE);	
					
				}else{
					
					//Handle the display of no result found view
					_mainListView.setVisibility(View.VISIBLE);
					findViewById(R.id.empty_layout_id).setVisibility(View.GONE);
					
					// Here msg.obj is not an ArrayAdapter and is cast as a result adapter. An
					// empty one leaves the list cleared by the call above.
					GameListAdapter searchListAdapter = (GameListAdapter)msg.obj;
					if(searchListAdapter.getCount() > 0){	
						_mainListView.setAdapter(searchListAdapter);				
					}					
				}						
		    }
				break;
			default:
				break;
			}
		}
	};
	
	/*************************************************************************************************
	 * 
	 * Custom thread to handle the searching on change of the search text
	 * 
	 *************************************************************************************************/
	private final class ProcessingThread extends Thread {

		private String strText = "";

		public ProcessingThread(String txt) {
			strText = txt;
		}

		@Override
		public void run() {

			try {
				if (shouldStop || isInterrupted()) {
					throw new Exception("Thread requires to stop");
				}

				Message msg;
				if(_al_AllGames != null){						
										
					if(strText != null && strText.length() != 0){
					
						// Built apart and shared only when done, as a tab click reads _listSearch
						// on the UI thread.
						ArrayList<GameDetails> listSearch = new ArrayList<GameDetails>();
						for(GameDetails obj : _al_AllGames){
							// This is a case-insensitive substring match on the name, so "ma"
							// finds "Mario" and "Batman". Empty text never gets here.
							if(obj.get_name().toLowerCase().contains(strText.toLowerCase())){ //Search criteria to be put in here
								listSearch.add(obj);
							}
						}
						
						//Code to display no result found        
						if(listSearch.size() == 0) {
							_listSearch = listSearch;
							
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(GamepadMain_Search.this,
									R.layout.noentryview); 
							adapter.add("0 Games Found");
							// Only the type of msg.obj is read by the handler. An ArrayAdapter
							// means "no match" and switches to the empty layout; the adapter
							// itself is never attached to the list.
							msg = handler.obtainMessage(101, adapter);
							handler.sendMessage(msg);
						
						}else { //Good result found
							
							// The matches are sorted before filtering because filterSearchResults
							// keeps their order in every tab.
							Collections.sort(listSearch);
							_listSearch = listSearch;
							
							//Filter based on what's selected (ALL, PLAY, SHOP)
							ArrayList<GameDetails> list = filterSearchResults();
							
							GameListAdapter searchListAdapter = getGameListAdapter(GamepadMain_Search.this, list, false,  _screenOrientation);
							msg = handler.obtainMessage(101, searchListAdapter);
							handler.sendMessage(msg);
						}						
					}else{
						
						//Empty search text is available
						msg = handler.obtainMessage(100);							
						handler.sendMessage(msg);	
						// Clearing the results makes filterSearchResults return an empty list. Tab
						// clicks after an empty search then leave the list without an adapter.
						_listSearch = null; //Remove the contents
						
					}
				}

				if (shouldStop || isInterrupted()) {
					throw new Exception("Thread requires to stop");
				}

			} catch (Exception e) {
				Logger.write(Logger.LogLevel.INFO, "Thread is interrupted ***  : "
						+ e.toString());
				e.printStackTrace();
			}
		}
	}
	
	 TextWatcher textWatcher = new TextWatcher() {		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {	
			
			try {
				
				if (searchThread_ != null) {
					// Interrupting is what lets a superseded search notice it should stop, as
					// shouldStop is cleared again below. run reads both only before and after its
					// search, so a search already past the first check still finishes and posts
					// its message.
					shouldStop = true;
					searchThread_.interrupt();
					searchThread_ = null;
			    }
										
				//And if some text is available in edit filed - Perform search
				searchThread_ = new ProcessingThread(s.toString());
				// This reset must come after the old thread is dropped and before start. Otherwise
				// the new search would see the stop request meant for the previous one and end at
				// once.
				shouldStop = false;
				searchThread_.start();
				
			} catch (Exception e) {	
				Logger.write(Logger.LogLevel.DEBUG, "Exception in onTextChanged : " + e.toString());
			}
	    }
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
		}

		@Override
		public void afterTextChanged(Editable s) {		
		}

	};
	
	@Override
	protected void prevTab() {
		// The type stays within 0..2, so at the first tab nothing is clicked, though super.prevTab
		// still runs.
		if(_searchFilterType <= 2 && _searchFilterType > 0) {
			_searchFilterType--;
			View v = getView(_searchFilterType);
			v.performClick();
		}
		super.prevTab();
	}
		
	@Override
	protected void nextTab() {
		if(_searchFilterType >= 0 && _searchFilterType < 2) {
			_searchFilterType++;
			View v = getView(_searchFilterType);
			v.performClick();
		}
		super.nextTab();
	}
	
	private View getView(int type) {
		// Unknown types fall back to the first tab.
		View v = _tvAll;
		switch (type) {
		case 0:
			v = _tvAll;
			break;
		case 1:
			v = _tvPlay;
			break;
		case 2:
			v = _tvShop;
			break;
		default:
			break;				
		}
		return v;
	}
}
