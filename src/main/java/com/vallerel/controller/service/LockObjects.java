/*
 * Holds one package-visible static int, connectLock, starting at 0.
 */
package com.vallerel.controller.service;

public class LockObjects {
    static int connectLock = 0;
}
