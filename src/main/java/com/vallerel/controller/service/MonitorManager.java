/*
 * Keeps a remote callback list of log monitors and forwards log messages to them on the service's
 * handler thread. broadcast posts a BroadcastLogRunnable carrying level, controller id and
 * message, and the runnable walks the list under its lock. register, unregister and kill take the
 * same lock.
 */
package com.vallerel.controller.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.vallerel.controller.IControllerMonitor;

class MonitorManager {
    
    final RemoteCallbackList<IControllerMonitor> mCallbacks = new RemoteCallbackList<IControllerMonitor>();
    final ControllerService mService;
    
    public MonitorManager(ControllerService service) {
        mService = service;
    }
    
    /**
     * A null message posts nothing, so monitors never receive null.
     */
    public void broadcast(int level, int controllerId, final String message) {
        if(message != null)
        {
            mService.mHandler.post(new BroadcastLogRunnable(level, controllerId, message));
        }
    }
    
    public void kill() {
        synchronized(mCallbacks) {
            mCallbacks.kill();
        }
    }
    
    /**
     * Returns RemoteCallbackList.register's result, which is false once kill() has run or if the
     * monitor's process is already gone.
     */
    public boolean register(IControllerMonitor monitor, int level) {
        boolean result;
        synchronized(mCallbacks) {
            result = mCallbacks.register(monitor);
        }
         
        return result;
    }
    
    public void unregister(IControllerMonitor monitor, int level) {
        if(monitor != null)
        {
            synchronized(mCallbacks) {
                mCallbacks.unregister(monitor);
            }
        }
    }
    
    class BroadcastLogRunnable implements Runnable
    {
        final int mLevel;
        final int mId;
        final String mMessage;
        
        public BroadcastLogRunnable(int level, int id, String message)
        {
            mLevel = level;
            mId = id;
            mMessage = message;
        }
        
        public void run()
        {
            int n;
            IControllerMonitor callback;
            
            synchronized(mCallbacks)
            {
                // Walks the snapshot backwards; a monitor that throws RemoteException is skipped
                // and the rest still get the message.
                n = mCallbacks.beginBroadcast();
                while(n > 0)
                {
                    n--;
                    try
                    {
                        callback = mCallbacks.getBroadcastItem(n);
                        callback.onLog(mLevel, mId, mMessage);
                    } catch(RemoteException ex) {}
                }
                mCallbacks.finishBroadcast();
            }
        }
    }
}
