package com.vallerel.pivot.mogapgp.customcontrols;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Watches an activity's touches for horizontal swipes and double taps and reports them to its
 * listener. The activity passes every touch in from dispatchTouchEvent.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    public final static int SWIPE_LEFT = 3;
    public final static int SWIPE_RIGHT = 4;

    // Transparent: the touches are only watched and always go on to the views.
    public final static int MODE_TRANSPARENT = 0;

    // Shortest horizontal distance of a swipe, in dp
    private final static int SWIPE_MIN_DISTANCE = 50;

    private GestureDetector _detector = null;
    private SimpleGestureListener _listener = null;
    private boolean _enabled = true;
    private int _mode = MODE_TRANSPARENT;
    private float _minDistance = 0;

    public interface SimpleGestureListener {
        void onSwipe(int direction);
        void onDoubleTap();
    }

    public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
        _detector = new GestureDetector(context, this);
        _listener = listener;
        _minDistance = SWIPE_MIN_DISTANCE * context.getResources().getDisplayMetrics().density;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    public void setMode(int mode) {
        _mode = mode;
    }

    /**
     * @return true if the touch was used here and is not to reach the views; never in
     * transparent mode.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!_enabled) {
            return false;
        }
        boolean handled = _detector.onTouchEvent(event);
        return _mode != MODE_TRANSPARENT && handled;
    }

    /**
     * GestureDetector calls this only for a fast enough move. It counts as a swipe when it is
     * mostly horizontal and long enough; vertical flings are ignored.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dx) < _minDistance || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        _listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        _listener.onDoubleTap();
        return true;
    }
}
