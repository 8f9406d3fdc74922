/*
 * Holds the build-type constants and three global debug switches, which ControllerService can set
 * from an XML file.
 */
package com.vallerel.controller.service;

class BuildOptions {
    private BuildOptions () {
    }

    // Constants
    static final int BUILD_FOR_RELEASE = 0;
    static final int BUILD_INTERNAL = 1;

    static boolean LOG = false;
    static boolean MONITOR = false;
    static boolean DEV = false;
}
