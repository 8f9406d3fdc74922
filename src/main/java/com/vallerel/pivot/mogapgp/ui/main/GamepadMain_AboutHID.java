/*
 * Presents an information page about HID mode on the shared main layout. initComponents turns the
 * play title into a static heading, hides the shop and setup entries, and renders the HTML body
 * text with tappable links. It also wires a Get Pro button to this activity's onClick, which hands
 * a fixed web address to a leave-the-app alert.
 */
package com.vallerel.pivot.mogapgp.ui.main;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class GamepadMain_AboutHID extends GamepadMain implements View.OnClickListener {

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
		setContentView(R.layout.about_hid);
		initComponents();
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		TextView tv = (TextView) findViewById(R.id.tv_play_id);
		tv.setText(getString(R.string.about_hid));
		TextFonts.BoldText(tv);
		// The title is made non-clickable and non-focusable so it works as a plain heading rather
		// than a navigation entry.
		tv.setClickable(false);
		tv.setFocusable(false);
		tv.setFocusableInTouchMode(false);

		tv = (TextView) findViewById(R.id.tv_shop_id);
		tv.setVisibility(View.GONE);

		tv = (TextView) findViewById(R.id.tv_setup_id);
		tv.setVisibility(View.GONE);

		tv = (TextView) findViewById(R.id.tv_text_id);
		tv.setText(Html.fromHtml(getResources().getString(R.string.about_hid_text)));
		TextFonts.NormalText(tv);
		// LinkMovementMethod makes the links inside the HTML text respond to taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		Button btn_getPro = (Button) findViewById(R.id.btn_get_pro_id);
		TextFonts.NormalText(btn_getPro);
		btn_getPro.setOnClickListener(this);
		// The button gets both this activity as click listener, for the action, and the shared
		// touch listener used by these screens.
		btn_getPro.setOnTouchListener(_touchListener);
	}

	@Override
	public void onClick(View v) {
		// Get Pro button click
		if (v.getId() == R.id.btn_get_pro_id) {
			String szUrl = "http://www.gamepad-vendor.example/system/pro";
			// The address is handed to AlertDialogManager rather than opened from here.
			AlertDialogManager.showLeaveFromAppAlert(GamepadMain_AboutHID.this, szUrl);
		}
	}
}
