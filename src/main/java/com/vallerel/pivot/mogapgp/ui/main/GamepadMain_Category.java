/*
 * Lists the games of one category, split into featured and other sections. onCreate takes the
 * category name and game list from the intent extras and leaves the screen when the name is null
 * or empty; otherwise it localizes the name and builds the layout. initComponents wires the back
 * arrow and category image, then manipulateData sorts the list and sets an adapter built from the
 * featured split and the screen orientation. Tapping a game opens its details screen with the
 * localized category name.
 */
package com.vallerel.pivot.mogapgp.ui.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.adapter.CustomAdapter;
import com.vallerel.pivot.mogapgp.adapter.GameListAdapter;
import com.vallerel.pivot.mogapgp.adapter.SeparatedListAdapter;
import com.vallerel.pivot.mogapgp.adapter.SingleColumnGameListAdapter;
import com.vallerel.pivot.mogapgp.adapter.ThreeColumnGameListAdapter;
import com.vallerel.pivot.mogapgp.adapter.TwoColumnGameListAdapter;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.GameDetails;

import java.util.ArrayList;
import java.util.Collections;

public class GamepadMain_Category extends GamepadMain {

	/**
	 * Starts empty so that a missing extra leads to onBackPressed; it is replaced by its localized
	 * form before the layout is built.
	 */
	private String _txtCategoryName = "";
	/**
	 * Adapter currently on the list view, kept so its items can be recycled before a new adapter
	 * replaces it.
	 */
	private CustomAdapter _listAdapter = null;

	//------------------------------------------------------------
	// Overridden methods
	//------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				_txtCategoryName = (String) bundle.get("category_name");
				// Stored in the inherited game list field, which manipulateData sorts in place.
				_al_AllGames = (ArrayList<GameDetails>) bundle.get("category_list");
			}
		}

		if (_txtCategoryName == null || _txtCategoryName.length() == 0) {
			// No layout is built in this branch.
			onBackPressed();
		} else {
			_txtCategoryName = getLocalizedCategory(_txtCategoryName);
			doInitialization();
		}
	}

	@Override
	protected void doInitialization() {
		setContentView(R.layout.categoryscreen);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		ImageView ivBack = (ImageView) findViewById(R.id.iv_back_id);
		ivBack.setOnTouchListener(_touchListener);
		ivBack.setFocusable(true);
		ivBack.setFocusableInTouchMode(true);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ImageView iv = (ImageView) findViewById(R.id.iv_category_id);
		updateCategoryButton(iv, _txtCategoryName);

		manipulateData();
		_mainListView.requestFocus();
	}

	@Override
	protected void manipulateData() {

		// Returns early when there is no list view yet, for example before the layout is set.
		if (_mainListView == null) {
			return;
		}
		super.manipulateData();

		// Releases the previous adapter's items before a new adapter is made; a sectioned adapter
		// also drops its sections.
		if (_listAdapter != null) {

			if (_listAdapter instanceof SeparatedListAdapter) {

				SeparatedListAdapter adapter = (SeparatedListAdapter) _listAdapter;
				adapter.recycleAll();
				adapter.removeAll();
			} else if (_listAdapter instanceof SingleColumnGameListAdapter
					|| _listAdapter instanceof TwoColumnGameListAdapter
					|| _listAdapter instanceof ThreeColumnGameListAdapter) {

				GameListAdapter adapter = (GameListAdapter) _listAdapter;
				adapter.recycleAll();
			}
		}

		// With a null or empty list nothing new is set, so the list view keeps its current
		// adapter.
		if (_al_AllGames != null
				&& _al_AllGames.size() > 0) {

			// Relies on GameDetails being Comparable; the sorted order carries into both sections.
			Collections.sort(_al_AllGames);

			ArrayList<GameDetails> al_featured = new ArrayList<GameDetails>();
			ArrayList<GameDetails> al_nonfeatured = new ArrayList<GameDetails>();

			int total = _al_AllGames.size();
			for (int i = 0; i < total; i++) {
				GameDetails obj = _al_AllGames.get(i);

				// Null entries are skipped here, but the branch with no featured games below uses
				// the whole list instead of these two lists.
				if (obj != null) {
					if (obj.is_featured()) {
						al_featured.add(obj);
					} else {
						al_nonfeatured.add(obj);
					}
				}
			}

			// Example: five games with two featured give a Featured section of two and a Genre
			// section of three; with none featured, a single plain adapter shows all five.
			if (al_featured.size() > 0) {
				SeparatedListAdapter adapter = new SeparatedListAdapter(this);
				_listAdapter = adapter;

				adapter.addSection(getString(R.string.featured), getGameListAdapter(this, al_featured, false, _screenOrientation));
				if (al_nonfeatured.size() > 0) {
					adapter.addSection(getString(R.string.genre), getGameListAdapter(this, al_nonfeatured, false, _screenOrientation));
				}
			} else {
				_listAdapter = getGameListAdapter(this, _al_AllGames, false, _screenOrientation);
			}

			_mainListView.setAdapter(_listAdapter);
		}
	}

	@Override
	public void notifyListItemClick(GameDetails obj) {
		// Passes the localized category name, not the raw extra.
		ActivityLaunchManager.launchDetailsScreen(this, obj, _txtCategoryName);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refocuses the list after a configuration change, entering touch mode if needed.
		_mainListView.requestFocusFromTouch();
	}
}
