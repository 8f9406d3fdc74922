/*
 * Holds the state shared by the list adapters: a LayoutInflater and context, one
 * TouchClickListener used for every row, and _viewArray, with one cached view slot per item. The
 * constructor sizes _viewArray from its list. The BaseAdapter methods return empty values, so
 * subclasses supply the real count, items and views.
 */
package com.vallerel.pivot.mogapgp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vallerel.pivot.mogapgp.customcontrols.TouchClickListener;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {
	protected LayoutInflater _layoutInflater = null;
	protected Context _context = null;
	protected View _prevView = null;
	protected View[] _viewArray = null;
	protected TouchClickListener _touchClickListener = null;

	public CustomAdapter(Context context, ArrayList listdata, int orientation) {
		_context = context;
		_layoutInflater = LayoutInflater.from(context);

		_touchClickListener = new TouchClickListener();

		// A null list leaves _viewArray null until a subclass sizes it.
		if (listdata != null) {
			int count = listdata.size();
			_viewArray = new View[count];
			for (int i = 0; i < count; i++) {
				_viewArray[i] = null;
			}
		}

	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * _prevView is never assigned here, so this returns null unless a subclass sets it.
	 */
	public View getPrevView() {
		return _prevView;
	}

}
