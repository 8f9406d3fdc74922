/*
 * Keeps three remote callback lists, two for input listeners and one for state listeners, and
 * delivers controller events to them on the service's handler thread. Each broadcast method wraps
 * its event in a Runnable and posts it to mService.mHandler, so the caller returns without waiting
 * on any remote call. Registration, delivery and kill() each lock the list they touch, so work on
 * one list never interleaves. Key and motion events go to both input lists. State events go either
 * to the state list or, through narrowcastState, to a single listener.
 */
package com.vallerel.controller.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;

import com.vallerel.controller.IControllerListener;
import com.vallerel.controller.KeyEvent;
import com.vallerel.controller.MotionEvent;
import com.vallerel.controller.StateEvent;

/**
 * Implements the service-side registration management and callback broadcasting
 * for <link>IControllerListener</link> instances.
 *
 */
class ListenerManager {
    
    /**
     * Receives motion events, and key events in which X and Y carry the legacy key codes.
     */
    final RemoteCallbackList<IControllerListener> mInputCallbacks = new RemoteCallbackList<IControllerListener>();
    /**
     * Receives the same motion events as mInputCallbacks, but key events keep the unchanged
     * framework key code.
     */
    final RemoteCallbackList<IControllerListener> mInputCallbacks2 = new RemoteCallbackList<IControllerListener>();
    /**
     * Every listener passed to register or register2 lands here, whatever its flags.
     */
    final RemoteCallbackList<IControllerListener> mStateCallbacks = new RemoteCallbackList<IControllerListener>();
    final ControllerService mService;
    
    public ListenerManager(ControllerService service) {
        mService = service;
    }
    
    /**
     * The event is built in the runnable's constructor, so its timestamp is the time of this call,
     * not of delivery.
     */
    public void broadcastKey(int controllerId, int keycode, int direction) {
        mService.mHandler.post(new BroadcastKeyRunnable(controllerId, keycode, direction));
    }
    
    public void broadcastMotion(int controllerId, int[] axisKeys, float[] axisValues, int[] precisionKeys, float[] precisionValues) {
        mService.mHandler.post(new BroadcastMotionRunnable(controllerId, axisKeys, axisValues, 
                precisionKeys, precisionValues));
    }
    
    public void broadcastState(int controllerId, int state, int action) {
        mService.mHandler.post(new BroadcastStateRunnable(controllerId, state, 
                action));
    }
        
    /**
     * RemoteCallbackList.kill drops every callback, and later register calls on that list return
     * false, so nothing can be added after this.
     */
    public void kill() {
        synchronized(mInputCallbacks) {
            mInputCallbacks.kill();
        }

        synchronized(mInputCallbacks2) {
            mInputCallbacks2.kill();
        }
        
        synchronized(mStateCallbacks) {
            mStateCallbacks.kill();
        }
    }
    
    /**
     * Delivers to callback alone, whether or not it is in any list.
     */
    public void narrowcastState(int controllerId, int state, int action, 
            IControllerListener callback) {
        mService.mHandler.post(new NarrowcastStateRunnable(controllerId, state, 
                action, callback));
    }
        
    /**
     * Flags 5 adds callback to mInputCallbacks and 6 removes it; other values leave that list
     * alone. Every case then registers callback for state events, so register(cb, 6) drops cb from
     * input but keeps it in mStateCallbacks. A repeat registration keeps one entry, keyed by the
     * listener's binder.
     */
    public void register(IControllerListener callback, int flags) {
        if(flags == 5)
        {
            synchronized(mInputCallbacks) {
                mInputCallbacks.register(callback);
            }
        }
        else if(flags == 6)
        {
            synchronized(mInputCallbacks) {
                mInputCallbacks.unregister(callback);
            }
        }
        
        synchronized(mStateCallbacks) {
            mStateCallbacks.register(callback);
        }        
    }
    
    /**
     * Same flag handling as register but on mInputCallbacks2, so these listeners get unmapped key
     * codes.
     */
    public void register2(IControllerListener callback, int flags) {
        if(flags == 5)
        {
            synchronized(mInputCallbacks2) {
                mInputCallbacks2.register(callback);
            }
        }
        else if(flags == 6)
        {
            synchronized(mInputCallbacks2) {
                mInputCallbacks2.unregister(callback);
            }
        }
        
        synchronized(mStateCallbacks) {
            mStateCallbacks.register(callback);
        }        
    }

    /**
     * Removes callback from all three lists, ignoring flags; a list that never held it is
     * unchanged.
     */
    public void unregister(IControllerListener callback, int flags) {
        synchronized(mInputCallbacks) {
            mInputCallbacks.unregister(callback);
        }
        
        synchronized(mInputCallbacks2) {
            mInputCallbacks2.unregister(callback);
        }
  
        synchronized(mStateCallbacks) {
            mStateCallbacks.unregister(callback);
        }        
    }
    
    class BroadcastMotionRunnable implements Runnable
    {
        final MotionEvent mEvent;
        
        public BroadcastMotionRunnable(int controllerId, int[] axisKeys, float[] axisValues, 
                int[] precisionKeys, float[] precisionValues)
        {
            mEvent = new MotionEvent(SystemClock.uptimeMillis(), controllerId, axisKeys, 
                    axisValues, precisionKeys, precisionValues);            
        }
        
        public void run()
        {
            int n;
            IControllerListener callback;
            
            synchronized(mInputCallbacks)
            {
                // beginBroadcast snapshots the listeners and returns their count, and
                // finishBroadcast must run before the next beginBroadcast on this list; the lock
                // keeps two runnables from overlapping.
                n = mInputCallbacks.beginBroadcast();
                // Walks indices n-1 down to 0; with no listeners the loop is skipped but
                // finishBroadcast still runs.
                while(n > 0)
                {
                    n--;
                    // A RemoteException, such as one from a dead listener process, is swallowed so
                    // the remaining listeners still get the event.
                    try
                    {
                        callback = mInputCallbacks.getBroadcastItem(n);
                        callback.onMotionEvent(mEvent);
                    } catch(RemoteException ex) {}
                }
                mInputCallbacks.finishBroadcast();
            }
            
            synchronized(mInputCallbacks2)
            {
                n = mInputCallbacks2.beginBroadcast();
                while(n > 0)
                {
                    n--;
                    try
                    {
                        callback = mInputCallbacks2.getBroadcastItem(n);
                        callback.onMotionEvent(mEvent);
                    } catch(RemoteException ex) {}
                }
                mInputCallbacks2.finishBroadcast();
            }
        }
    }
    
    class BroadcastKeyRunnable implements Runnable
    {
        final KeyEvent mEvent;
        final KeyEvent mEvent2;
        
        public BroadcastKeyRunnable(int controllerId, int key, int direction)
        {
            final long time = SystemClock.uptimeMillis();
            mEvent2 = new KeyEvent(time, controllerId, key, direction);
            
            // Only X and Y get a separate event. For example, X down becomes a KeyEvent with
            // LEGACY_KEYCODE_BUTTON_X for the first list, and other keys share the mEvent2
            // instance.
            switch(key)
            {
                case android.view.KeyEvent.KEYCODE_BUTTON_X:
                {
                    mEvent = new KeyEvent(time, controllerId, ControllerService.LEGACY_KEYCODE_BUTTON_X, direction);
                    break;
                }
                case android.view.KeyEvent.KEYCODE_BUTTON_Y:
                {
                    mEvent = new KeyEvent(time, controllerId, ControllerService.LEGACY_KEYCODE_BUTTON_Y, direction);
                    break;
                }
                default:
                {
                    mEvent = mEvent2;
                    break;
                }
            }
        }
        
        public void run()
        {
            int n;
            IControllerListener callback;
            
            synchronized(mInputCallbacks)
            {
                n = mInputCallbacks.beginBroadcast();
                while(n > 0)
                {
                    n--;
                    try
                    {
                        callback = mInputCallbacks.getBroadcastItem(n);
                        callback.onKeyEvent(mEvent);
                    } catch(RemoteException ex) {}
                }
                mInputCallbacks.finishBroadcast();
            }
            
            synchronized(mInputCallbacks2)
            {
                n = mInputCallbacks2.beginBroadcast();
                while(n > 0)
                {
                    n--;
                    try
                    {
                        callback = mInputCallbacks2.getBroadcastItem(n);
                        callback.onKeyEvent(mEvent2);
                    } catch(RemoteException ex) {}
                }
                mInputCallbacks2.finishBroadcast();
            }
        }
    }
    
    class BroadcastStateRunnable implements Runnable
    {
        final StateEvent mEvent;
        
        public BroadcastStateRunnable(int controllerId, int state, 
                int action)
        {
            mEvent = new StateEvent(SystemClock.uptimeMillis(), controllerId, state, 
                    action);
        }
        
        public void run()
        {
            int n;
            IControllerListener callback;
            
            synchronized(mStateCallbacks)
            {
                n = mStateCallbacks.beginBroadcast();
                while(n > 0)
                {
                    n--;
                    try
                    {
                        callback = mStateCallbacks.getBroadcastItem(n);
                        callback.onStateEvent(mEvent);
                    } catch(RemoteException ex) {}
                }
                mStateCallbacks.finishBroadcast();
            }
        }
    }

    /**
     * Calls its one listener without any list lock or registration check; a RemoteException is
     * dropped.
     */
    class NarrowcastStateRunnable implements Runnable
    {
        final StateEvent mEvent;
        final IControllerListener mCallback;
        
        public NarrowcastStateRunnable(int controllerId, int state, 
                int action, IControllerListener callback)
        {
            mEvent = new StateEvent(SystemClock.uptimeMillis(), controllerId, state, 
                    action);
            mCallback = callback;
        }
        
        public void run()
        {
            try
            {
                mCallback.onStateEvent(mEvent);
            } catch(RemoteException ex) {}
        }
    }    
}
