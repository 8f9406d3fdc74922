/*
 * Supplies bundled drawables for image tags when Html renders text. Each recognised source name
 * maps to one drawable resource, and any other name returns null.
 */
package com.vallerel.pivot.mogapgp.customcontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.vallerel.pivot.mogapgp.R;

public class ImageGetterHtml implements Html.ImageGetter {
	private Context _context = null;

	public ImageGetterHtml(Context context) {
		_context = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		int id = 0;
		if (source.equals("powera")) {
			id = R.drawable.sm_powera_logo;
		} else if (source.equals("back")) {
			id = R.drawable.backbtn;
		} else if (source.equals("shop")) {
			id = R.drawable.shop_icon;
		} else if (source.equals("play")) {
			id = R.drawable.play;
		} else if (source.equals("settings")) {
			id = R.drawable.settings;
		} else if (source.equals("hid_device")) {
			id = R.drawable.moga_pro_hid;
		} else
			return null;
		Drawable drawable = _context.getResources().getDrawable(id);

		// Bounds set to the intrinsic size make the image draw at its natural size in the text. A
		// drawable's default bounds are empty, so without this nothing would show.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

		return drawable;

	}
}
