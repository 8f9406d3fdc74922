/*
 * Stops the service some time after its last client unbinds. onBind counts a client and cancels
 * any pending stop, and onUnbind schedules stopSelf SHUTDOWN_TIMEOUT later when the count reaches
 * zero.
 */
package com.vallerel.controller.service;

class ShutdownManager {
    
    final ShutdownRunnable mRunnable = new ShutdownRunnable();
    final ControllerService mService;
    int mReferenceCount = 0;
    
    public ShutdownManager(ControllerService service) {
        mService = service;
    }
    
    public synchronized void onBind() {
        mReferenceCount++;
        mService.mHandler.removeCallbacks(mRunnable);
    }
    
    public synchronized void onUnbind() {
        mReferenceCount--;
        if(mReferenceCount == 0)
        {
            mService.mHandler.postDelayed(mRunnable, mService.SHUTDOWN_TIMEOUT);
        }
    }
    
    class ShutdownRunnable implements Runnable {
        public void run() {
            mService.stopSelf();
        }
    }
}
