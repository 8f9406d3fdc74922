package com.vallerel.controller;

/**
 * Receives a controller's events on the thread of the Handler given to Controller.setListener.
 */
public interface ControllerListener {
	void onKeyEvent(KeyEvent event);

	void onMotionEvent(MotionEvent event);

	void onStateEvent(StateEvent event);
}
