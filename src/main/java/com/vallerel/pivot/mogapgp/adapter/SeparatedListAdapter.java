package com.vallerel.pivot.mogapgp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import com.vallerel.pivot.mogapgp.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A custom adapter that shows several game list adapters, each under a section header
 *
 */
public final class SeparatedListAdapter extends CustomAdapter
{
	/**
	 * Header rows use view type 0. Section rows are shifted to 1 and above so their types never
	 * collide with a header's.
	 */
	private static final int TYPE_SECTION_HEADER = 0;

	// Map of section header to the adapter holding that section's rows
	private final Map<String, GameListAdapter> _mapSections = new LinkedHashMap<String, GameListAdapter>();

	private ArrayAdapter<String> _adapterHeaders = null;

	public SeparatedListAdapter(Context context)
	{
		super(context, null, 0);
		// create the array adapter
		_adapterHeaders = new ArrayAdapter<String>(context, R.layout.sectionview, R.id.tv_headername_id);
	}

	/**
	 * This helps to add the sections
	 *
	 * @param sectionHeader
	 * @param sectionAdapter
	 */
	public void addSection(String sectionHeader, GameListAdapter sectionAdapter)
	{
		// if this is null or empty, just ignore
		if ((sectionAdapter != null) && (sectionAdapter.getCount() > 0))
		{
			// Headers go into _adapterHeaders in the same order as the map keys, because getView
			// uses the section's index to pick the header view. Sections that are null or have no
			// rows are never added, so every section has at least one row.
			_adapterHeaders.add(sectionHeader);
			_mapSections.put(sectionHeader, sectionAdapter);
		}
	}
	
	/**
	 * Get all the sections
	 * 
	 * @return
	 */
	public Set<String> getSections()
	{
		// This is a live view of the map in insertion order, which is also the on-screen order of
		// the sections.
		return _mapSections.keySet();
	}
	
	/**
	 * Get the child adapter based on the section name
	 * 
	 * @param sectionHeader
	 * @return
	 */
	public GameListAdapter getSectionAdapter(String sectionHeader)
	{
		GameListAdapter gameListAdapter = null;
		// Returns null if no section has this header.
		if (_mapSections != null && _mapSections.containsKey(sectionHeader))
		{
			gameListAdapter = _mapSections.get(sectionHeader);
		}
		return gameListAdapter;
	}

	/**
	 * Remove a section by providing the section header
	 *
	 * @param sectionHeader
	 */
	public void removeSection(String sectionHeader)
	{
		// Remove from both collections so the header list stays in step with the map order.
		_adapterHeaders.remove(sectionHeader);
		_mapSections.remove(sectionHeader);
	}

	/**
	 * Remove all data
	 */
	public void removeAll()
	{
		_adapterHeaders.clear();
		_mapSections.clear();
	}

	/**
	 * Positions are flattened: each section has its header, then its rows. With sections of 2 and
	 * 3 rows, 0 is header A, 1-2 are A's rows, 3 is header B and 4-6 are B's rows.
	 */
	@Override
	public Object getItem(int position)
	{
		for (Object section : this._mapSections.keySet())
		{
			Adapter adapter = _mapSections.get(section);
			// Each section takes up its row count plus one slot for its header.
			int size = adapter.getCount() + 1;

			// Check if position inside this section
			if (position == 0)
			{
				return section;
			}
			if (position < size)
			{
				return adapter.getItem(position - 1);
			}

			// otherwise jump into next section
			position -= size;
		}
		// A position past the last section gives null.
		return null;
	}

	@Override
	public int getCount()
	{
		// total together all sections, plus one for each section header
		int total = 0;
		for (Adapter adapter : this._mapSections.values())
		{
			// Example: sections of 2 and 3 rows give (2+1)+(3+1) = 7.
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount()
	{
		// assume that headers count as one, then total all sections
		int total = 1;
		// Example: a section with 1 view type and a section with 2 give 1+1+2 = 4.
		for (Adapter adapter : this._mapSections.values())
		{
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Type 0 is reserved for headers, so the first section's types start at 1. If A has 1 type
		// and B has 2, A's rows use 1 and B's rows use 2-3.
		int type = 1;
		for (Object section : this._mapSections.keySet())
		{
			Adapter adapter = this._mapSections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			// otherwise jump into next section
			position -= size;
			type += adapter.getViewTypeCount();
		}
		// A position past the last section gives -1.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Headers are disabled, so they cannot be clicked or selected.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		int sectionnum = 0;
		for (Object section : this._mapSections.keySet())
		{
			Adapter adapter = this._mapSections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0)
			{
				// sectionnum is this section's index in map order, which matches its index in
				// _adapterHeaders.
				view = this._adapterHeaders.getView(sectionnum, convertView, parent);
				return view;
			}
			if (position < size)
			{
				view = adapter.getView(position - 1, convertView, parent);
				return view;
			}

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the flattened position.
		return position;
	}

	/**
	 * Recycles the bitmaps held by all the section adapters
	 */
	public void recycleAll()
	{
		for (Object section : this._mapSections.keySet())
		{
			GameListAdapter adapter = this._mapSections.get(section);
			adapter.recycleAll();
		}
	}
	
	/**
	 * Walks all sections and accumulates the flattened position, counting the
	 * given adapter's section only up to the given position
	 *
	 * @param element
	 * @param position
	 */
	public void resetAllAdapters(GameListAdapter element, int position)
	{
		int selectedPos = 0;
		Object section;
		GameListAdapter adapter;
		int size = 0;
		for (Iterator<String> it = _mapSections.keySet().iterator(); it.hasNext();)
		{
			section = it.next();
			adapter = _mapSections.get(section);
			// Sections are compared by reference, so only this exact adapter instance counts up to
			// the given position.
			if(adapter == element)
			{
				selectedPos += position + 1;
			}
			else
			{
				size = adapter.getCount() + 1;
				selectedPos += size;
			}
		}
	}

}
