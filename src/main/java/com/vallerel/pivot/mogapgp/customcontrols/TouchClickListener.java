package com.vallerel.pivot.mogapgp.customcontrols;

import android.view.MotionEvent;
import android.view.View;

public class TouchClickListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean flag = true;

        // Action 0 (down) is consumed, and 1 (up) focuses and clicks the view. Any other action
        // returns false and is not consumed.
        if (motionEvent.getAction() != 0)
        {
            if (motionEvent.getAction() == 1) {
                view.requestFocus();
                view.performClick();
                return flag;
            } else {
                flag = false;
            }
        }
        return flag;
    }
}
