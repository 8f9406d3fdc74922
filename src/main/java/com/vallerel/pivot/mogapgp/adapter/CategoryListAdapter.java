/*
 * Shows one row per category name and, on click, opens that category's games. Each position
 * inflates its row once and keeps it in _viewArray, ignoring convertView. The row's ViewHolder is
 * kept as its tag. The click handler looks the name up in the constructor's map and passes the
 * matching games to ActivityLaunchManager.launchCategoryScreen.
 */
package com.vallerel.pivot.mogapgp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.GameDetails;
import com.vallerel.pivot.mogapgp.customcontrols.LoaderImageView;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryListAdapter extends CustomAdapter {
	private ArrayList<String> _listItems = null;
	private HashMap<String, ArrayList<GameDetails>> _mapItems = null;

	public CategoryListAdapter(Context context, ArrayList<String> listdata,
			HashMap<String, ArrayList<GameDetails>> map, int orientation) {
		super(context, listdata, orientation);
		_listItems = listdata;
		_mapItems = map;
	}

	@Override
	public int getCount() {
		return _listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return _listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured by the click listener, which reads the name from the current _listItems at
		// click time, not at bind time.
		int pos = position;
		View view = null;

		// _viewArray needs an entry for every position, so a longer list has to be installed
		// through setList, which resizes it.
		if (_viewArray[position] == null) {
			_viewArray[position] = _layoutInflater.inflate(
					R.layout.category_row, null);
		}

		view = _viewArray[position];

		CategoryListAdapter.ViewHolder holder = (CategoryListAdapter.ViewHolder) view
				.getTag();
		if (holder == null) {
			holder = new CategoryListAdapter.ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.tv_categoryname_id);
			TextFonts.BoldText(holder.name);
			view.setTag(holder);
		}

		String name = _listItems.get(position);
		holder.name.setText(name);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing launches with a non-Activity context, and a name missing from the map
				// passes a null games list.
				if (_context instanceof Activity) {
					Activity parent = (Activity) _context;
					String name = _listItems.get(pos);
					ActivityLaunchManager
							.launchCategoryScreen(parent, name,
									_mapItems
											.get(name));
				}
			}
		});
		
		view.setOnTouchListener(_touchClickListener);
		return view;
	}

	public ArrayList<String> getList() {
		return _listItems;
	}

	/**
	 * Replaces the list and discards every cached row; a null list keeps the old cache.
	 */
	public void setList(ArrayList<String> list) {
		_listItems = list;

		if (_listItems != null) {
			int count = _listItems.size();
			_viewArray = new View[count];
			for (int i = 0; i < count; i++) {
				_viewArray[i] = null;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		// one view type, whatever the list's length, since no row is recycled
		return 1;
	}

	/**
	 * -1 is the framework's ignore value, so no row gets recycling: each keeps its own cached view.
	 */
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	public static class ViewHolder {
		TextView name;
		LoaderImageView icon;
		int position;
		ImageView showDetails;
	}

}
