package com.vallerel.pivot.mogapgp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
