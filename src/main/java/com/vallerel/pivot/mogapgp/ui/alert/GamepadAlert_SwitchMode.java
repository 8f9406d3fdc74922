package com.vallerel.pivot.mogapgp.ui.alert;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

/**
 *
 * Asks the user to switch the Pro controller to mode A ("a") or B ("b"). It returns 500 as soon as
 * that mode connects or when the user confirms; back returns RESULT_CANCELED.
 *
 */
public class GamepadAlert_SwitchMode extends GamepadAlert {

    private String _mode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        _mode = getIntent().getStringExtra("mode");
        doInitialization();
    }

    @Override
    protected void doInitialization() {

        setContentView(R.layout.alertdialog);

        initComponents();
    }

    @Override
    protected void initComponents() {

        super.initComponents();

        boolean modeA = "a".equals(_mode);

        ImageView icon = (ImageView) findViewById(R.id.iv_alert_icon_id);
        icon.setImageResource(modeA ? R.drawable.controller_a : R.drawable.controller_b);

        TextView title = (TextView) findViewById(R.id.tv_alert_title_id);
        TextFonts.BoldText(title);
        title.setText(getIntent().getStringExtra("title"));

        // Without a message of its own the alert tells how to set the mode.
        TextView message = (TextView) findViewById(R.id.tv_alert_text_id);
        TextFonts.NormalText(message);
        String text = getIntent().getStringExtra("message");
        if(text == null || text.length() == 0) {
            text = getString(modeA ? R.string.make_sure_moga_in_spp : R.string.make_sure_moga_in_hid);
        }
        message.setText(text);

        Button leftButton = (Button) findViewById(R.id.btn_alert_left_id);
        TextFonts.NormalText(leftButton);
        leftButton.setText(getString(R.string.switch_to, modeA ? "A" : "B"));
        leftButton.setOnTouchListener(_touchListener);
        leftButton.requestFocus();

        findViewById(R.id.btn_alert_right_id).setVisibility(View.GONE);
    }

    @Override
    protected void onMOGAConnectedEvent() {

        // Mode A is the SPP half of the Pro, mode B its HID half.
        if(("a".equals(_mode) && MogaFunctions.isProSPPConnected(this))
                || ("b".equals(_mode) && MogaFunctions.isProHIDConnected(this))) {
            Logger.write("Switched to mode " + _mode);
            setResult(Constants.RES_ALERT_LEFT_CLICKED);
            finish();
        }
    }

    @Override
    public void onButtonClick(View v) {

        if(v.getId() == R.id.btn_alert_left_id) {
            setResult(Constants.RES_ALERT_LEFT_CLICKED);
            finish();
        }
    }
}
