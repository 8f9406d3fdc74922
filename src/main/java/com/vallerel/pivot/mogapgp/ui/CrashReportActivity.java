package com.vallerel.pivot.mogapgp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;

/**
 * Opened by CrashReportHandler in a task of its own after an uncaught exception, while the rest
 * of the application exits. It tells the user that the application stopped; its button closes it.
 */
public class CrashReportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alertdialog);

		findViewById(R.id.iv_alert_icon_id).setVisibility(View.GONE);
		findViewById(R.id.tv_alert_text_id).setVisibility(View.GONE);
		findViewById(R.id.btn_alert_right_id).setVisibility(View.GONE);

		TextView title = (TextView) findViewById(R.id.tv_alert_title_id);
		title.setText(getString(R.string.app_crashed));

		Button button = (Button) findViewById(R.id.btn_alert_left_id);
		button.setText(getString(R.string.ok));
		button.requestFocus();
	}

	public void onButtonClick(View v) {
		finish();
	}
}
