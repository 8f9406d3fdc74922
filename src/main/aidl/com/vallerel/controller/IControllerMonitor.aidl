package com.vallerel.controller;

oneway interface IControllerMonitor {
	void onLog(int level, int id, String message);
}
