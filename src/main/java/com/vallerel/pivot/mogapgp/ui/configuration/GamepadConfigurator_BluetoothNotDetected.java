/*
 * Shows a screen saying Bluetooth was not found, with three text buttons. onCreate logs and then
 * runs doInitialization, which must set the layout before initComponents looks up views by id.
 * onButtonClick routes by view id: the first button opens the home screen and finishes, the second
 * shows a leave-app alert with the configured URL, and the third hands off to the inherited
 * shopGames.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

/**
 *
 * Shows bluetooth not detected alert
 *
 */
public class GamepadConfigurator_BluetoothNotDetected extends GamepadConfigurator {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // super.onCreate must run first, because the parent acquires the screen lock there.
        super.onCreate(savedInstanceState);

        Logger.write(Logger.LogLevel.INFO, "GamepadConfigurator_BluetoothNotDetected");
        doInitialization();
    }

    @Override
    protected void doInitialization() {

        setContentView(R.layout.bluetooth_not_detected);

        initComponents();
    }

    @Override
    protected void initComponents() {

        // The parent's initComponents is empty, so this call changes nothing today.
        super.initComponents();

        TextView tvMiddleText = (TextView)findViewById(R.id.tv_middletext_id);
        TextFonts.NormalText(tvMiddleText);

        TextView tvBtn1 = (TextView)findViewById(R.id.tv_btn1_id);
        tvBtn1.setOnTouchListener(_touchListener);
        // Focus starts on the first button, so key input lands there first.
        tvBtn1.requestFocus();
        TextFonts.NormalText(tvBtn1);

        TextView tvBtn2 = (TextView)findViewById(R.id.tv_btn2_id);
        tvBtn2.setOnTouchListener(_touchListener);
        TextFonts.NormalText(tvBtn2);

        TextView tvBtn3 = (TextView)findViewById(R.id.tv_btn3_id);
        tvBtn3.setOnTouchListener(_touchListener);
        TextFonts.NormalText(tvBtn3);
    }

    @Override
    public void onButtonClick(View v) {

        switch (v.getId()) {

            case R.id.tv_btn1_id:
                ActivityLaunchManager.launchHomeScreen(this);
                finish();
                break;

            case R.id.tv_btn2_id:
                // This screen stays open; only the alert is shown over it.
                AlertDialogManager.showLeaveFromAppAlert(this,GamepadApplication.getConfiguration().getPoweraUrl());
                break;

            case R.id.tv_btn3_id:
                // With false for the disconnect flag, shopGames launches the shop or play screen
                // when the caller is this app; otherwise it closes with OK if the controller count
                // is above zero and CANCELED if not.
                shopGames(false);
                break;

            default:
                break;
        }
    }
}
