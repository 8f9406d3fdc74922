/*
 * Progress dialog with its own layout, whose title and message views are filled from strings
 * captured by the overridden setTitle and setMessage. Those setters store the text before calling
 * super. onCreate then inflates the layout and copies the stored strings in, so they must be set
 * before the dialog is first shown.
 */
package com.vallerel.pivot.mogapgp.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

public class ProgressScreen extends ProgressDialog {

	private String _title = "";
	private String _message = "";

	public ProgressScreen(final Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		doInitialization();
	}

	private void doInitialization() {
		setContentView(R.layout.progress_dialog);

		TextView tv = (TextView) findViewById(R.id.tv_alert_title_id);
		TextFonts.BoldText(tv);
		tv.setText(_title);

		tv = (TextView) findViewById(R.id.tv_alert_text_id);
		TextFonts.NormalText(tv);
		tv.setText(_message);
	}

	@Override
	public void setMessage(CharSequence strMessage) {
		// A null message throws here because of toString.
		_message = strMessage.toString();
		super.setMessage(strMessage);
	}

	@Override
	public void setTitle(CharSequence strTitle) {
		_title = strTitle.toString();
		super.setTitle(strTitle);
	}
}
