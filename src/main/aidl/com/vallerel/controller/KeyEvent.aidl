package com.vallerel.controller;

parcelable KeyEvent;
