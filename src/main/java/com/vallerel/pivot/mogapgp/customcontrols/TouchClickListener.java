package com.vallerel.pivot.mogapgp.customcontrols;

import android.view.MotionEvent;
import android.view.View;

public class TouchClickListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean flag = true;

        // ACTION_DOWN is consumed, and ACTION_UP focuses and clicks the view. Any other action
        // returns false and is not consumed.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN)
        {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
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
