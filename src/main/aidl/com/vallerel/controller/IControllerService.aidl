package com.vallerel.controller;

import com.vallerel.controller.IControllerListener;
import com.vallerel.controller.IControllerMonitor;

interface IControllerService {
	float getAxisValue(int id, int axis);
	int getInfo(int what);
	int getKeyCode(int id, int key);
	int getKeyCode2(int id, int key);
	int getState(int id, int state);
	void registerListener(IControllerListener listener, int flags);
	void registerListener2(IControllerListener listener, int flags);
	void registerMonitor(IControllerMonitor monitor, int level);
	void sendMessage(int message, int code);
	void unregisterListener(IControllerListener listener, int flags);
	void unregisterMonitor(IControllerMonitor monitor, int level);
	void allowNewConnections();
	void disallowNewConnections();
	boolean isAllowingNewConnections();
}
