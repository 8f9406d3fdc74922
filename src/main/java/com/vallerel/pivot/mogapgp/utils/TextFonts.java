/*
 * Loads three typefaces from assets on first use and keeps them in static fields. The TextView
 * helpers apply the fields directly, so they set null until the matching getter or initFonts has
 * run.
 */
package com.vallerel.pivot.mogapgp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TextFonts
{
	public static Typeface _tfSegoe = null;
	public static Typeface _tfSegoeBold = null;
	public static Typeface _tfSegoeBoldItalic = null;
	
	public static Typeface SEGOE()
	{
		if (_tfSegoe == null)
		{
			_tfSegoe = Typeface.createFromAsset(Common.getContext().getAssets(),"fonts/Segoe.ttf");
		}
		return _tfSegoe;
	}
	
	public static Typeface SEGOE_BOLD()
	{
		if (_tfSegoeBold == null)
		{
			_tfSegoeBold = Typeface.createFromAsset(Common.getContext().getAssets(),"fonts/SegoeBold.ttf");
		}
		return _tfSegoeBold;
	}
	
	public static Typeface SEGOE_BOLD_ITALIC()
	{
		if (_tfSegoeBoldItalic == null)
		{
			_tfSegoeBoldItalic = Typeface.createFromAsset(Common.getContext().getAssets(),"fonts/SegoeBoldItalic.ttf");
		}
		return _tfSegoeBoldItalic;
	}
	
	public static void BoldText(TextView tv){
		tv.setTypeface(_tfSegoeBold);
	}

	public static void NormalText(TextView tv){
		tv.setTypeface(_tfSegoe);
	}
	
	public static void BoldItalicText(TextView tv){
		tv.setTypeface(_tfSegoeBoldItalic);
	}

	/**
	 * Loads through Common.getContext() rather than the context argument, so the common context
	 * must already be set.
	 */
	public static void initFonts(Context context)
	{
		SEGOE();
		SEGOE_BOLD();
		SEGOE_BOLD_ITALIC();
	}
}
