/*
 * Shows the prompt to rate the application and turns the user's choice into stored preferences.
 * onCreate marks the prompt as shown and builds the layout through doInitialization and
 * initComponents. onButtonClick handles the two buttons, and either one finishes the alert.
 */
package com.vallerel.pivot.mogapgp.ui.alert;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ApplicationPrefs;
import com.vallerel.pivot.mogapgp.utils.LaunchHelper;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

/**
 *
 * Asks the user to rate the application. "Yes" stores the rating and opens the store page, "No"
 * stores that the user is not to be asked again; back leaves both unset.
 *
 */
public class GamepadAlert_Rating extends GamepadAlert {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Marked before any answer, so leaving with back still counts as shown.
        ApplicationPrefs.updateRatingAlertShown(this, true);
        doInitialization();
    }

    @Override
    protected void doInitialization() {

        setContentView(R.layout.rating_alertdialog);

        initComponents();
    }

    @Override
    protected void initComponents() {

        // The parent's setup runs before the views here are styled and wired to the touch
        // listener.
        super.initComponents();

        TextView title = (TextView) findViewById(R.id.tv_alert_title_id);
        TextFonts.BoldText(title);

        TextView message = (TextView) findViewById(R.id.tv_alert_text_id);
        TextFonts.NormalText(message);

        Button rateButton = (Button) findViewById(R.id.btn1_id);
        TextFonts.NormalText(rateButton);
        rateButton.setOnTouchListener(_touchListener);
        // Focus starts on the rate button, so a gamepad lands on it first.
        rateButton.requestFocus();

        Button noButton = (Button) findViewById(R.id.btn2_id);
        TextFonts.NormalText(noButton);
        noButton.setOnTouchListener(_touchListener);
    }

    @Override
    public void onButtonClick(View v) {

        switch (v.getId()) {

        case R.id.btn1_id:

            ApplicationPrefs.updateAppRating(this, true);
            // The store page opened is this app's own, found by its package name.
            LaunchHelper.launchPlayStore(this, getPackageName());
            finish();
            break;

        case R.id.btn2_id:

            ApplicationPrefs.updateDoNotAskForRating(this, true);
            finish();
            break;

        default:
            break;
        }
    }
}
