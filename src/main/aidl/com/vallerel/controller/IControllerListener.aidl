package com.vallerel.controller;

import com.vallerel.controller.KeyEvent;
import com.vallerel.controller.MotionEvent;
import com.vallerel.controller.StateEvent;

oneway interface IControllerListener {
	void onKeyEvent(in KeyEvent event);
	void onMotionEvent(in MotionEvent event);
	void onStateEvent(in StateEvent event);
}
