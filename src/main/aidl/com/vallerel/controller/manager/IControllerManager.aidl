package com.vallerel.controller.manager;

interface IControllerManager {
	int getInt(int id, int what);
	long getLong(int id, int what);
	void registerClient();
	void unregisterClient();
	void dropConnections();
	void setActiveDevices(String id1, String id2, String id3, String id4);
	void killService();
}
