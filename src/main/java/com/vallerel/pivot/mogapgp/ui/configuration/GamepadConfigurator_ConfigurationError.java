/*
 * Shows a configuration error for a controller mode that is not set up and offers Continue or
 * Skip. onCreate reads the pairing_ui_mode extra into _pairingUiMode before building the views,
 * because both the message and the Continue target depend on it. Continue relaunches
 * prepare-for-pairing with MOGA2_A for SWITCH_A and MOGA2_B otherwise, then finishes. Skip goes
 * through the inherited onSkipPress.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

/**
 *
 * Shows configuration error.
 *
 */
public class GamepadConfigurator_ConfigurationError extends GamepadConfigurator {

    /**
     * SWITCH_A is the value used when the intent carries no extras at all.
     */
    private Enumerators.PairingUiMode _pairingUiMode = Enumerators.PairingUiMode.SWITCH_A;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Logger.write(Logger.LogLevel.INFO,"GamepadConfigurator_ConfigurationError");
        if(getIntent() != null) {
            if(getIntent().getExtras() != null) {
                // If extras exist but this key is absent, the cast yields null, and the B text and
                // mode are then used.
                _pairingUiMode  = (Enumerators.PairingUiMode) getIntent().getExtras().get("pairing_ui_mode");
            }
        }

        doInitialization();
    }

    @Override
    protected void doInitialization() {

        // The skip_warning layout is reused, so the icon, header and button labels are overwritten
        // below.
        setContentView(R.layout.skip_warning);

        initComponents();
    }

    @Override
    protected void initComponents() {

        super.initComponents();

        ImageView icon = (ImageView)findViewById(R.id.iv_alert_icon);
        icon.setImageResource(R.drawable.error_icon);


        TextView header_txt = (TextView)findViewById(R.id.tv_header_id);
        // The header view is null-checked before use, and a null header is simply skipped.
        if(header_txt!=null)
        {
            header_txt.setText(getString(R.string.conf_error));
            TextFonts.BoldText(header_txt);
        }

        TextView tvMiddleText = (TextView) findViewById(R.id.tv_middletext_id);
        // Any value other than SWITCH_A, null included, selects the B message.
        if (_pairingUiMode == Enumerators.PairingUiMode.SWITCH_A)
            tvMiddleText.setText(Html.fromHtml(getString(R.string.a_not_configured)));
        else
            tvMiddleText.setText(Html.fromHtml(getString(R.string.b_not_configured)));
        TextFonts.NormalText(tvMiddleText);

        TextView tvBtn1 = (TextView)findViewById(R.id.tv_btn1_id);
        tvBtn1.requestFocus();
        tvBtn1.setOnTouchListener(_touchListener);
        tvBtn1.setText(getString(R.string.continue_text));
        TextFonts.NormalText(tvBtn1);

        TextView tvBtn2 = (TextView)findViewById(R.id.tv_btn2_id);
        tvBtn2.setOnTouchListener(_touchListener);
        tvBtn2.setText(getString(R.string.skip));
        TextFonts.NormalText(tvBtn2);

    }

    @Override
    public void onButtonClick(View v) {

        switch (v.getId()) {

            case R.id.tv_btn1_id:
            {
                // NONE is only a starting value; the branch below always replaces it.
                Enumerators.PairingMogaMode mode = Enumerators.PairingMogaMode.NONE;

                if (_pairingUiMode == Enumerators.PairingUiMode.SWITCH_A)
                {
                    mode = Enumerators.PairingMogaMode.MOGA2_A;
                }
                else
                {
                    mode = Enumerators.PairingMogaMode.MOGA2_B;
                }

                ActivityLaunchManager.launchPrepareForPairingScreen(this,_pairingUiMode, false, mode, null,-1);
                // Finishing here keeps this error screen from staying behind the new pairing
                // screen.
                finish();
                break;
            }

            case R.id.tv_btn2_id:
                // onSkipPress launches the skip warning screen and finishes this one, since it is
                // not the splash screen.
                onSkipPress();
                break;

            default:
                break;
        }
    }
}
