/*
 * Shows a one-button welcome dialog. onCreate calls doInitialization, which sets the layout before
 * initComponents looks up views by id. initComponents styles the heading, message and button and
 * wires the button to the inherited touch listener, and onButtonClick closes the dialog when that
 * button's id arrives.
 */
package com.vallerel.pivot.mogapgp.ui.alert;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

/**
 *
 * Shows welcome alert which shows moga modes
 *
 */
public class GamepadAlert_Welcome extends GamepadAlert {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        doInitialization();
    }

    @Override
    protected void doInitialization() {

        setContentView(R.layout.welcome_alertdialog);

        initComponents();
    }

    @Override
    protected void initComponents() {

        super.initComponents();

        TextView tv = (TextView) findViewById(R.id.tv_welcome1_id);
        TextFonts.BoldText(tv);

        TextView alertMessage1 = (TextView) findViewById(R.id.tv_alert_text_id);
        TextFonts.NormalText(alertMessage1);
        alertMessage1.setText(getString(R.string.you_can_use_moga));

        Button leftButton = (Button)findViewById(R.id.btn_alert_left_id);
        TextFonts.NormalText(leftButton);
        leftButton.setOnTouchListener(_touchListener);
        // Focus starts on the only button, so key input reaches it without moving focus first.
        leftButton.requestFocus();
    }

    @Override
    public void onButtonClick(View v) {

        // Any other view id is ignored and the dialog stays open.
        if(v.getId()==R.id.btn_alert_left_id) {
            finish();
        }
    }
}
