package com.vallerel.controller;

parcelable MotionEvent;
