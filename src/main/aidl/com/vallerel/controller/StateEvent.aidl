package com.vallerel.controller;

parcelable StateEvent;
