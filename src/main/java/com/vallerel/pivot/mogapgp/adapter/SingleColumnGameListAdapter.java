/*
 * Shows games one per row. The constructor can sort the caller's list in place. setList sizes a
 * cache with one view per position, getView inflates each row once and fills it through
 * updateColumnView, and recycleAll recycles each cached row's icon and then drops the cache. The
 * cache is indexed by position, so setList must have run for the current list before getView is
 * called, and again after recycleAll.
 */
package com.vallerel.pivot.mogapgp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.GameDetails;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The set of games to be show in Single Column should use this adapter.
 * This class extends {@link GameListAdapter}
 *
 */
public class SingleColumnGameListAdapter extends GameListAdapter
{

	public SingleColumnGameListAdapter(Context context, ArrayList<GameDetails> listdata, boolean donotSort, int orientation)
	{
		super(context, listdata, donotSort, orientation);
		// Collections.sort reorders the caller's own list in place, using the natural ordering of
		// GameDetails.
		if(!donotSort)
		{
			// sorting to be applied only to the list
			Collections.sort(listdata);
		}
		this._listItems = listdata;
	}

	public int getCount() 
	{
		return _listItems.size();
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
		// convertView is ignored, so each position keeps its own inflated row for as long as the
		// cache lives.
		if(_viewArray[position] == null)
		{
			//inflate the view
			_viewArray[position] = _layoutInflater.inflate(R.layout.gamedetails_row, null);
		}

		View tempLayout = _viewArray[position];
		ViewHolder holder = (ViewHolder) tempLayout.getTag(R.id.COL1_ID);

		updateColumnView(tempLayout, tempLayout, holder, (position), R.id.COL1_ID);

		return tempLayout;
	}

	public ArrayList<GameDetails> getList()
	{
		return _listItems;
	}

	@Override
	public void setList(ArrayList<GameDetails> listItems)
	{
		_listItems = listItems;
		if(listItems != null)
		{
			int size = listItems.size();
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
					if(_viewArray[i].getTag(R.id.COL1_ID) instanceof ViewHolder)
					{
						ViewHolder holder = ((ViewHolder)_viewArray[i].getTag(R.id.COL1_ID));
						holder.icon.recycle();
					}
				}
			}
			_viewArray = null;
		}
	}
	
}
