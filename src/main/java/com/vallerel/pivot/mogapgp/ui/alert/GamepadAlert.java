package com.vallerel.pivot.mogapgp.ui.alert;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.ui.GamepadBaseActivity;

/**
 * Base for the alert screens. Each alert sets its own layout in doInitialization, whose root is
 * alert_layout_id, and calls it itself from onCreate.
 */
public abstract class GamepadAlert extends GamepadBaseActivity {

    protected void initComponents() {
        //empty
    }

    @Override
    protected void freeResources() {
        unbindDrawables(findViewById(R.id.alert_layout_id));
    }
}
