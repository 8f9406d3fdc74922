/*
 * Lays games out three to a row, so game index i sits in row i / 3 at column i % 3. Each row is a
 * horizontal LinearLayout holding three inflated game cells with a thin gray divider between
 * neighbours. Rows are built once per row position into a cache that setList sizes to the row
 * count. getView refills the three cells through updateColumnView, with each view holder kept as a
 * tag on the row under COL1_ID, COL2_ID or COL3_ID. recycleAll recycles every tagged icon and
 * drops the cache, so setList must run again before rows are shown.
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
 * The set of games to be show in Three Column should use this adapter.
 * This class extends {@link GameListAdapter}
 *
 */
public class ThreeColumnGameListAdapter extends GameListAdapter
{
	
	public ThreeColumnGameListAdapter(Context context, ArrayList<GameDetails> listdata, boolean donotSort, int orientation)
	{
		super(context, listdata, donotSort, orientation);
		if(!donotSort)
		{
			// sorting to be applied only to the list
			Collections.sort(listdata);
		}
		this._listItems = listdata;
		// Divider width in pixels, used for both dividers built in getView.
		_leftMargin = 1;
	}
	
	public int getCount() 
	{
		// The row count is size / 3 rounded up: for example, 7 games give 2 full rows plus 1
		// partial row, so 3 rows.
		int itemCount = _listItems.size() / 3;
		if(_listItems.size() % 3 > 0)
		{
			itemCount++;
		}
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
		if(_viewArray[position] == null)
		{
			_viewArray[position] = new LinearLayout(_context);
			((LinearLayout)_viewArray[position]).setOrientation(LinearLayout.HORIZONTAL);

			View row1View = _layoutInflater.inflate(R.layout.gamedetails_row, null);
			View row2View = _layoutInflater.inflate(R.layout.gamedetails_row, null);
			View row3View = _layoutInflater.inflate(R.layout.gamedetails_row, null);
			
			View seperator1 = new View(_context);
			LinearLayout.LayoutParams seperatorparams1 = new LinearLayout.LayoutParams(_leftMargin, LinearLayout.LayoutParams.MATCH_PARENT);
			seperator1.setLayoutParams(seperatorparams1);		
			seperator1.setBackgroundColor(_context.getResources().getColor(R.color.light_gray));
			
			View seperator2 = new View(_context);
			LinearLayout.LayoutParams seperatorparams2 = new LinearLayout.LayoutParams(_leftMargin, LinearLayout.LayoutParams.MATCH_PARENT);
			seperator2.setLayoutParams(seperatorparams2);		
			seperator2.setBackgroundColor(_context.getResources().getColor(R.color.light_gray));
			
			((LinearLayout)_viewArray[position]).addView(row1View);
			((LinearLayout)_viewArray[position]).addView(seperator1);
			((LinearLayout)_viewArray[position]).addView(row2View);		
			((LinearLayout)_viewArray[position]).addView(seperator2);
			((LinearLayout)_viewArray[position]).addView(row3View);
			
			// for buttons focus setting on left and right buttons
			row1View.setNextFocusRightId(row2View.getId());
			row2View.setNextFocusLeftId(row1View.getId());

			// These casts work only because addView above already gave each cell
			// LinearLayout.LayoutParams, which an inflated view with no parent lacks. Equal
			// weights of 1 split the row width evenly among the three cells.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) row1View.getLayoutParams();
			layoutParams.weight = 1;
			row1View.setLayoutParams(layoutParams);
			layoutParams = (LinearLayout.LayoutParams) row2View.getLayoutParams();
			layoutParams.weight = 1;
			row2View.setLayoutParams(layoutParams);
			layoutParams = (LinearLayout.LayoutParams) row3View.getLayoutParams();
			layoutParams.weight = 1;
			row3View.setLayoutParams(layoutParams);
		}

		LinearLayout tempLayout = (LinearLayout) _viewArray[position];
		// The children are cell, divider, cell, divider, cell, so the cells are child indexes 0, 2
		// and 4 and show game indexes position*3, +1 and +2. With 7 games, row 2 asks for indexes
		// 6, 7 and 8, two of them past the end of the list. A newly built LinearLayout has no
		// tags, so holder is null on its first pass.
		ViewHolder holder = (ViewHolder) tempLayout.getTag(R.id.COL1_ID);

		// update the ui for a column
		updateColumnView(tempLayout, tempLayout.getChildAt(0), holder, position*3, R.id.COL1_ID);

		holder = (ViewHolder) tempLayout.getTag(R.id.COL2_ID);
		updateColumnView(tempLayout, tempLayout.getChildAt(2), holder, (position*3)+1, R.id.COL2_ID);
		
		// if the second column of this row is hidden, do not show the divider after it
		if(tempLayout.getChildAt(2).getVisibility() == View.INVISIBLE)
		{
			// The divider at child 3 follows the visibility that updateColumnView left on the
			// middle cell.
			tempLayout.getChildAt(3).setVisibility(View.INVISIBLE);
		}
		
		holder = (ViewHolder) tempLayout.getTag(R.id.COL3_ID);
		updateColumnView(tempLayout, tempLayout.getChildAt(4), holder, (position*3)+2, R.id.COL3_ID);
		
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
			// getCount reads _listItems, so the field must be assigned first, and the cache holds
			// one entry per row rather than per game. A null list leaves the old cache in place.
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
				if(_viewArray[i] != null)
				{
					// The icon of every holder tagged on a cached row is recycled, and row
					// positions that were never built are skipped.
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
					if(ll.getTag(R.id.COL3_ID) != null && ll.getTag(R.id.COL3_ID) instanceof ViewHolder)
					{
						ViewHolder holder = ((ViewHolder)ll.getTag(R.id.COL3_ID));
						holder.icon.recycle();
					}
				}
			}
			_viewArray = null;
		}
	}
}
