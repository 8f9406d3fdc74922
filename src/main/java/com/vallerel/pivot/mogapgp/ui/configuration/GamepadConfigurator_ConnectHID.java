/*
 * Shown after mode B pairs, this screen tells the user to connect the controller as an input
 * device. The message HTML is rendered with inline images through ImageGetterHtml. Each button
 * sets a result code and finishes, so the result goes back to whichever activity started this one
 * for a result.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.customcontrols.ImageGetterHtml;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

/**
 *
 * Shows connecting hid option.
 *
 */
public class GamepadConfigurator_ConnectHID extends GamepadConfigurator {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_ConnectHID");
        doInitialization();
    }

    @Override
    protected void doInitialization() {

        setContentView(R.layout.pairing_success);

        initComponents();
    }

    @Override
    protected void initComponents() {

        super.initComponents();

        TextView headerText = (TextView) findViewById(R.id.tv_header_id);
        headerText.setText(getString(R.string.mode_b_paired));
        TextFonts.BoldText(headerText);

        TextView tvMiddleText = (TextView) findViewById(R.id.tv_middletext_id);
        // Image tags in the string are resolved by ImageGetterHtml; the null tag handler means
        // other unknown tags are left to Html's defaults.
        tvMiddleText.setText(Html.fromHtml(getString(R.string.connect_hid), new ImageGetterHtml(this),null));
        TextFonts.NormalText(tvMiddleText);

        TextView tvBtn1 = (TextView) findViewById(R.id.tv_btn1_id);
        tvBtn1.setOnTouchListener(_touchListener);
        tvBtn1.requestFocus();
        TextFonts.NormalText(tvBtn1);

        TextView tvBtn2 = (TextView) findViewById(R.id.tv_btn2_id);
        tvBtn2.setOnTouchListener(_touchListener);
        // The second button is hidden, so the only reachable action on screen is the first button.
        tvBtn2.setVisibility(View.GONE);
    }

    @Override
    public void onButtonClick(View v) {

        switch (v.getId()) {

            case R.id.tv_btn1_id:

                // The result must be set before finish, or the caller would not receive this code.
                setResult(Constants.RES_HID_CONNECTED);
                finish();

                break;

            case R.id.tv_btn2_id:

                setResult(Constants.RES_SKIP_PRESSED);
                finish();

                break;

            default:
                break;
        }
    }
}
