/*
 * Lays games out two to a row, so game index i sits in row i / 2 at column i % 2. Each row is a
 * horizontal LinearLayout of two inflated game cells with a thin gray divider between them. Rows
 * are built once per row position into a cache that setList sizes to the row count. getView
 * refills both cells through updateColumnView, with holders kept as tags on the row under COL1_ID
 * and COL2_ID. recycleAll recycles every tagged icon and drops the cache, so setList must run
 * again before rows are shown.
 */
package com.vallerel.pivot.mogapgp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.GameDetails;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The set of games to be show in Two Column should use this adapter.
 * This class extends {@link GameListAdapter}
 *
 */
public class TwoColumnGameListAdapter extends GameListAdapter
{

	public TwoColumnGameListAdapter(Context context, ArrayList<GameDetails> listdata, boolean donotSort, int orientation)
	{
		super(context, listdata, donotSort, orientation);
		if(!donotSort)
		{
			// sorting to be applied only to the list
			Collections.sort(listdata);
		}
		this._listItems = listdata;
		// Divider width in pixels for the single divider built in getView.
		_leftMargin = 1;
	}
	
	public int getCount() 
	{
		// The row count is size / 2 rounded up, because size % 2 adds one row for an odd leftover:
		// 5 games give 2 + 1 = 3 rows.
		int itemCount = (_listItems.size() / 2) + (_listItems.size() % 2);
		return itemCount;
	}

	public Object getItem(int position) 
	{
		return _listItems.get(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored, and each row position builds its layout once and reuses it until
		// the cache is dropped.
		if(_viewArray[position] == null)
		{
			_viewArray[position] = new LinearLayout(_context);
			((LinearLayout)_viewArray[position]).setOrientation(LinearLayout.HORIZONTAL);

			View row1View = _layoutInflater.inflate(R.layout.gamedetails_row, null);
			View row2View = _layoutInflater.inflate(R.layout.gamedetails_row, null);
			
			View seperator = new View(_context);
			LinearLayout.LayoutParams seperatorparams = new LinearLayout.LayoutParams(_leftMargin, LinearLayout.LayoutParams.MATCH_PARENT);
			seperator.setLayoutParams(seperatorparams);		
			seperator.setBackgroundColor(_context.getResources().getColor(R.color.light_gray));
			
			((LinearLayout)_viewArray[position]).addView(row1View);
			((LinearLayout)_viewArray[position]).addView(seperator);
			((LinearLayout)_viewArray[position]).addView(row2View);
			
			// for buttons focus setting on left and right buttons
			row1View.setNextFocusRightId(row2View.getId());
			row2View.setNextFocusLeftId(row1View.getId());

			// The casts depend on addView having already run, which gave each cell
			// LinearLayout.LayoutParams. Weights of 0.5 each split the row width evenly between
			// the two cells.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) row1View.getLayoutParams();
			layoutParams.weight = 0.5f;
			row1View.setLayoutParams(layoutParams);
			
			layoutParams = (LinearLayout.LayoutParams) row2View.getLayoutParams();
			layoutParams.weight = 0.5f;
			row2View.setLayoutParams(layoutParams);
			
		}

		LinearLayout tempLayout = (LinearLayout) _viewArray[position];
		// The cells are children 0 and 2, around the divider at 1, and show game indexes
		// position*2 and position*2+1. With 5 games, row 2 asks for indexes 4 and 5, and 5 is one
		// past the end of the list. A newly built row has no tags yet, so holder starts out null.
		ViewHolder holder = (ViewHolder) tempLayout.getTag(R.id.COL1_ID);

		updateColumnView(tempLayout, tempLayout.getChildAt(0), holder, position*2, R.id.COL1_ID);
		
		holder = (ViewHolder) tempLayout.getTag(R.id.COL2_ID);
		updateColumnView(tempLayout, tempLayout.getChildAt(2), holder, (position*2)+1, R.id.COL2_ID);
		
		return tempLayout;
	}
	
	public ArrayList<GameDetails> getList()
	{
		return _listItems;
	}

	@Override
	public void setList(ArrayList<GameDetails> listItems)
	{
		this._listItems = listItems;
		if(listItems != null)
		{
			// getCount reads the just-assigned _listItems, giving one cache entry per row, and a
			// null list leaves the old cache untouched.
			int size = getCount();
			_viewArray = new View[size];
			for(int i = 0; i < size; i++)
			{
				_viewArray[i] = null;	
			}
		}
	}
	
	@Override
	public void recycleAll()
	{
		if(_viewArray != null)
		{
			for(int i = 0; i < _viewArray.length; i++)
			{
				// Only row positions that were built are checked, and each tagged holder's icon is
				// recycled before the whole cache is released.
				if(_viewArray[i] != null)
				{
					LinearLayout ll = ((LinearLayout)_viewArray[i]);
					if(ll.getTag(R.id.COL1_ID) != null && ll.getTag(R.id.COL1_ID) instanceof ViewHolder)
					{
						ViewHolder holder = ((ViewHolder)ll.getTag(R.id.COL1_ID));
						holder.icon.recycle();
					}
					if(ll.getTag(R.id.COL2_ID) != null && ll.getTag(R.id.COL2_ID) instanceof ViewHolder)
					{
						ViewHolder holder = ((ViewHolder)ll.getTag(R.id.COL2_ID));
						holder.icon.recycle();
					}
				}
			}
			_viewArray = null;
		}
	}
	
}
