/*
 * Shows a customer support page on the shared main layout: the play title becomes a static
 * heading, the shop and setup entries are hidden, and the support text is rendered from HTML with
 * tappable links. It adds no buttons or click handling of its own.
 */
package com.vallerel.pivot.mogapgp.ui.main;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadMain_CustomerSupport extends GamepadMain {

	//------------------------------------------------------------
	// Overridden methods
	//------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doInitialization();
	}

	@Override
	protected void doInitialization() {
		setContentView(R.layout.customer_support);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		TextView tv = (TextView) findViewById(R.id.tv_play_id);
		tv.setText(getString(R.string.customer_support));
		TextFonts.BoldText(tv);
		// Disabling click and focus keeps the heading out of touch and key navigation.
		tv.setClickable(false);
		tv.setFocusable(false);
		tv.setFocusableInTouchMode(false);

		tv = (TextView) findViewById(R.id.tv_shop_id);
		tv.setVisibility(View.GONE);

		tv = (TextView) findViewById(R.id.tv_setup_id);
		tv.setVisibility(View.GONE);

		tv = (TextView) findViewById(R.id.tv_text_id);
		tv.setText(Html.fromHtml(getResources().getString(R.string.customer_service_text)));
		TextFonts.NormalText(tv);
		// Without this movement method the links in the HTML text would be shown but would not
		// respond to taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
