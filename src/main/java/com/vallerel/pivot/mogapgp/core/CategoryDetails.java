/*
 * A serializable category name that sorts by String.compareTo on the name, so ordering is
 * case-sensitive and by character value.
 */
package com.vallerel.pivot.mogapgp.core;

import java.io.Serializable;

public class CategoryDetails implements Serializable, Comparable<CategoryDetails>{
	private static final long serialVersionUID = 1L;
	private String					_name					= "";

	public CategoryDetails() {
		_name = "";
	}
	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}
	@Override
	public int compareTo(CategoryDetails another) {
		return this._name.compareTo(another._name);
	}
}
