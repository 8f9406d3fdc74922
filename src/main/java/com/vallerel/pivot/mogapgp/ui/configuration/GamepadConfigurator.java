package com.vallerel.pivot.mogapgp.ui.configuration;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

import com.vallerel.controller.Controller;
import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.ui.GamepadBaseActivity;
import com.vallerel.pivot.mogapgp.ui.SplashScreen;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Logger;

/**
 * Base for configuration screens. It takes the screen lock on create, and on exit it either goes
 * back within setup or leaves the app with a result.
 */
public abstract class GamepadConfigurator extends GamepadBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Lock screen
        Common.setScreenLock(Common.ACQUIRE);
    }

    protected void initComponents() {
        //empty
    }

    /**
     * While another app waits for the setup's result, a setup screen hands it on to the next one.
     */
    @Override
    public void startActivity(Intent intent) {
        if (!Common.getIsCallerGamePad() && intent.getComponent() != null
                && intent.getComponent().getClassName().startsWith(GamepadConfigurator.class.getName())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        super.startActivity(intent);
    }

    /**
     * Call skip warning screen while skip press
     */
    protected void onSkipPress() {

        ActivityLaunchManager.launchSkipWarningScreen(this);
            // SplashScreen stays open here; every other screen finishes once the skip warning is
            // launched.
            if (!(this instanceof SplashScreen)) {
                finish();
            }
    }

    /**
     * Checks whether device has bluetooth or not
     * @return true if bluetooth is present in the device
     */
    public boolean hasBluetooth(){
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth hardware.
        if(ba == null){
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is handled as leaving without a connected controller.
        closeActivity(false);
    }

    @Override
    protected void freeResources() {
        unbindDrawables(findViewById(R.id.configurator_layout_id));
    }

    /**
     * Launch game shop
     */
    protected void shopGames(boolean mogaDisconnect) {

        // When the gamepad app is the caller, the shop opens. Otherwise the activity closes,
        // reporting RESULT_OK only if at least one controller is active.
        if(Common.getIsCallerGamePad()) {
            launchGameShop(mogaDisconnect);
        }else {
            // 2 = number of active controllers
            int count = Controller.getInstance(this).getInfo(2);
            Logger.write(Logger.LogLevel.INFO,"Active Device Count :: " + count);
            if(count > 0)
                closeActivity(true);
            else
                closeActivity(false);
        }
    }

    protected void playGames() {
        // Defaults to not flagging a MOGA disconnect.
        playGames(false);
    }

    /**
     *
     * Launch My Game
     */
    protected void playGames(boolean mogaDisconnect) {

        if(Common.getIsCallerGamePad()) {
            launchMyGames(mogaDisconnect);
        }else {
            // 2 = number of active controllers
            int count = Controller.getInstance(this).getInfo(2);
            Logger.write(Logger.LogLevel.INFO,"Active Device Count :: " + count);
            if(count > 0)
                closeActivity(true);
            else
                closeActivity(false);
        }
    }

    private void launchMyGames(boolean mogaDisconnect) {

        // In settings, setup or add-new-MOGA mode no play screen is launched and the activity only
        // finishes.
        if(GamepadApplication.getLauncherMode() == Enumerators.SetupLauncherMode.SETTINGS_LAUNCHING ||
                GamepadApplication.getLauncherMode() == Enumerators.SetupLauncherMode.SETUP_LAUNCHING ||
                GamepadApplication.getLauncherMode() == Enumerators.SetupLauncherMode.ADD_NEW_MOGA) {
        }else {
            ActivityLaunchManager.launchPlayScreen(this, mogaDisconnect);
        }

        finish();
    }

    private void launchGameShop(boolean mogaDisconnect) {

        //If Developer build then launch Play screen, else launch shop
        if (Common.BUILD_MODE == Enumerators.BuildMode.DEVELOPER_BUILD)
            ActivityLaunchManager.launchPlayScreen(this, false);
        else
            ActivityLaunchManager.launchShopScreen(this, mogaDisconnect);

        finish();
    }

    /**
     * Close current Activity
     */
    public void closeActivity(boolean isConnected) {

        // In setup-style launcher modes the activity goes back normally, and the screen lock is
        // released unless the launch state is ROCK_N_ROLL.
        if(GamepadApplication.getLauncherMode() == Enumerators.SetupLauncherMode.SETTINGS_LAUNCHING ||
                GamepadApplication.getLauncherMode() == Enumerators.SetupLauncherMode.SETUP_LAUNCHING ||
                GamepadApplication.getLauncherMode() == Enumerators.SetupLauncherMode.ADD_NEW_MOGA) {
            if(getLaunchState() != Enumerators.LaunchState.ROCK_N_ROLL){
                Common.setScreenLock(Common.RELEASE);
            }

            // Calls the base back handling directly, because this class's onBackPressed calls
            // closeActivity and would recurse.
            super.onBackPressed();
        } else {
            // The result is set before exitApplication. Another app's screen runs in that app's
            // task, which exitApplication does not clear, so it finishes to give the result.
            updateResult(isConnected);
            if(!Common.getIsCallerGamePad()) {
                finish();
            }
            Common.setIsCallerGamePad(true);
            exitApplication();
        }
    }

    /**
     * Update result
     */
    public void updateResult(boolean connected) {

        if(connected) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
    }
}
