/*
 * Holds the service's version string as a constant; the class cannot be instantiated.
 */
package com.vallerel.controller.service;

public class VersionInfo {
    public static final String VERSION = "1.3.0d.130411";
    
    private VersionInfo() { }
}
