/*
 * Android service that exposes two binder interfaces, both forwarding to a DeviceManager: one for
 * controller input queries and listener registration, and one for device management. On creation
 * it reads timeouts and debug flags from a bundled XML asset and an optional XML file on external
 * storage. It reads include and exclude name lists from the asset and falls back to built-in lists
 * when both come back empty, then starts a background handler thread and initialises the device
 * manager. The three XML readers share one path-tracking parse loop and only look at the name and
 * value attributes of property elements directly under the root. On destruction it stops
 * listeners, monitors, the device manager and the thread, then writes the current filter lists
 * back out as XML.
 */
package com.vallerel.controller.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.vallerel.controller.IControllerListener;
import com.vallerel.controller.IControllerMonitor;
import com.vallerel.controller.IControllerService;
import com.vallerel.controller.manager.IControllerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final
class ControllerService extends Service {
    // Constants
    static final UUID CONTROLLER_SERVICE_UUID = UUID.fromString (
            "00001101-0000-1000-8000-00805F9B34FB");
    static final long RECEIVE_TIMEOUT = 1000;
    static final long SEND_TIMEOUT = 1000;
    static final long DISCONNECT_TIMEOUT = 30000;

    /**
     * Uppercased name entries to accept; filled by setFilterLists or by the defaults in onCreate,
     * and written out by saveSettings.
     */
    final HashSet<String> mIncludes = new HashSet<String> ();
    /**
     * Uppercased name entries to reject; always cleared and refilled together with mIncludes.
     */
    final HashSet<String> mExcludes = new HashSet<String> ();
    /**
     * Default 3 * 60 * 1000 = 180000; not final because the timeout.pause property in the asset
     * may replace it.
     */
    long PAUSE_TIMEOUT = 3 * 60 * 1000;
    /**
     * Default 180000 as well; the timeout.shutdown property may replace it.
     */
    long SHUTDOWN_TIMEOUT = 3 * 60 * 1000;

    static final int MAX_ID = 8;
    static final int MIN_ID = 1;

    /**
     * Key codes as sent by older clients; getKeyCode maps them onto the platform's button codes.
     */
    static final int LEGACY_KEYCODE_BUTTON_X = 98;
    static final int LEGACY_KEYCODE_BUTTON_Y = 99;

    // Members
    final IControllerServiceStub mServiceBinder = new IControllerServiceStub ();

    final IControllerManagerStub mManagerBinder = new IControllerManagerStub ();

    final DeviceManager mDeviceManager = new DeviceManager (this);

    final ListenerManager mListenerManager = new ListenerManager (this);

    final MonitorManager mMonitorManager = new MonitorManager (this);

    final ShutdownManager mShutdownManager = new ShutdownManager (this);

    /**
     * Background thread with an empty name and priority 0; it is started in onCreate and its
     * looper backs mHandler.
     */
    final HandlerThread mThread = new HandlerThread ("", 0);

    /**
     * Null until onCreate has started mThread, so anything posting to it, such as killService,
     * relies on onCreate having run.
     */
    Handler mHandler = null;

    PowerManager mPowerManager = null;

    final BlockingQueue<String> connectQueue = new LinkedBlockingQueue<String> ();

    final int BUILD_TYPE = BuildOptions.BUILD_FOR_RELEASE;

    /**
     * Loads the asset first so its timeouts apply even when the external file is absent; the
     * external file can then only change debug flags. If opening the external file throws, the
     * catch sees internalInput already set and does not reload. Only when the asset itself failed
     * to open is it tried once more, and if that also fails the default timeouts stay.
     */
    void loadConfiguration () {
        InputStream externalInput = null;
        InputStream internalInput = null;

        try {
            internalInput = getAssets ().open ("com.vallerel.controller.service.xml");

            loadConfiguration (internalInput);

            // A file at the root of external storage; when it is absent the FileInputStream
            // constructor throws FileNotFoundException into the catch below.
            externalInput = new FileInputStream (new File (
                    Environment.getExternalStorageDirectory (), "mogaconfig.xml"));

            loadDebugConfiguration (externalInput);
        } catch (IOException exception) {
            Log.d ("loadconfig", "Exception!");
            try {
                if (internalInput == null) {
                    internalInput = getAssets ().open ("com.vallerel.controller.service.xml");

                    loadConfiguration (internalInput);
                }
            } catch (IOException ioException) {
                // Keep the default timeouts
            }
        } finally {
            // Both streams are closed here whichever path was taken; close failures are dropped.
            if (internalInput != null) {
                try {
                    internalInput.close ();
                } catch (IOException exception) {
                    // Ignore
                }
            }
            if (externalInput != null) {
                try {
                    externalInput.close ();
                } catch (IOException exception) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Parses the same property format as loadConfiguration but only reads debug.monitor, debug.log
     * and debug.dev into the static BuildOptions flags. Values go through Boolean.valueOf, so
     * anything but a case-insensitive true, e.g. yes, gives false. An IO or XML error is printed
     * and ends parsing, keeping flags already set.
     */
    void loadDebugConfiguration (InputStream input) {
        try {
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance ();
            XmlPullParser parser = pullFactory.newPullParser ();
            // A null encoding lets the parser detect it from the stream.
            parser.setInput (input, null);
            int eventType = parser.getEventType ();
            // Slash-joined path of the open elements; it starts empty so the root becomes
            // /controller-service.
            String namePath = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Appends the element name, e.g. opening controller-service then property
                    // gives /controller-service/property; only that exact path is read, so
                    // property elements nested deeper or under another root are ignored.
                    namePath = String.format ("%s/%s", namePath, parser.getName ());
                    if ("/controller-service/property".equals (namePath)) {
                        String property = parser.getAttributeValue (null, "name");
                        if (property != null) {
                            String value = parser.getAttributeValue (null, "value");
                            if (value != null) {
                                if ("debug.monitor".equals (property)) {
                                    try {
                                        BuildOptions.MONITOR = Boolean.valueOf (value);
                                    } catch (NumberFormatException exception) {
                                        // Ignore
                                    }
                                } else if ("debug.log".equals (property)) {
                                    try {
                                        BuildOptions.LOG = Boolean.valueOf (value);
                                    } catch (NumberFormatException exception) {
                                        // Ignore
                                    }
                                } else if ("debug.dev".equals (property)) {
                                    try {
                                        BuildOptions.DEV = Boolean.valueOf (value);
                                    } catch (NumberFormatException exception) {
                                        // Ignore
                                    }
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Drops the last segment on each closing tag, e.g.
                    // /controller-service/property back to /controller-service; the pull parser
                    // reports an END_TAG even for empty elements, so the path stays in step with
                    // nesting.
                    namePath = namePath.substring (0, namePath.lastIndexOf ('/'));
                    break;
                }
                eventType = parser.next ();
            }
        } catch (IOException exception) {
            exception.printStackTrace ();
        } catch (XmlPullParserException exception) {
            exception.printStackTrace ();
        }
    }

    /**
     * Reads timeout.pause and timeout.shutdown into PAUSE_TIMEOUT and SHUTDOWN_TIMEOUT and skips
     * other names. A value Long.valueOf cannot parse, e.g. 3m, leaves that timeout unchanged. An
     * IO or XML error stops parsing but keeps timeouts already read.
     */
    void loadConfiguration (InputStream input) {
        try {
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance ();
            XmlPullParser parser = pullFactory.newPullParser ();
            parser.setInput (input, null);
            int eventType = parser.getEventType ();
            String namePath = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    namePath = String.format ("%s/%s", namePath, parser.getName ());
                    if ("/controller-service/property".equals (namePath)) {
                        String property = parser.getAttributeValue (null, "name");
                        if (property != null) {
                            String value = parser.getAttributeValue (null, "value");
                            if (value != null) {
                                if ("timeout.pause".equals (property)) {
                                    try {
                                        // Each match overwrites the field, so the last entry with
                                        // a given name wins.
                                        PAUSE_TIMEOUT = Long.valueOf (value);
                                    } catch (NumberFormatException exception) {
                                        // Ignore
                                    }
                                } else if ("timeout.shutdown".equals (property)) {
                                    try {
                                        SHUTDOWN_TIMEOUT = Long.valueOf (value);
                                    } catch (NumberFormatException exception) {
                                        // Ignore
                                    }
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    namePath = namePath.substring (0, namePath.lastIndexOf ('/'));
                    break;
                }
                eventType = parser.next ();
            }
        } catch (IOException exception) {
            exception.printStackTrace ();
        } catch (XmlPullParserException exception) {
            exception.printStackTrace ();
        }
    }

    /**
     * Reads the filter lists from the bundled asset only; if the asset cannot be opened the
     * current lists are kept.
     */
    void loadFilterList () {
        InputStream mogaConfigInputStream = null;
        try {
            mogaConfigInputStream = getAssets ().open ("com.vallerel.controller.service.xml");
            loadFilterList (mogaConfigInputStream);
        } catch (IOException exception) {
            // Keep the current filter lists
        } finally {
            if (mogaConfigInputStream != null) {
                try {
                    mogaConfigInputStream.close ();
                } catch (IOException exception) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Collects uppercased entries: controller.prefix and controller.include both go to the include
     * list, controller.exclude to the exclude list, and empty values are skipped. The finally
     * block hands whatever was gathered to setFilterLists, so a parse error midway still applies
     * the entries read before it.
     */
    void loadFilterList (InputStream mogaConfigInputStream) {
        List<String> includes = new ArrayList<String> ();
        List<String> excludes = new ArrayList<String> ();
        // catch the exceptions here so we can parse as much as possible
        try {
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance ();
            XmlPullParser parser = pullFactory.newPullParser ();
            parser.setInput (mogaConfigInputStream, null);
            int eventType = parser.getEventType ();
            String namePath = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    namePath = String.format ("%s/%s", namePath, parser.getName ());
                    if ("/controller-service/property".equals (namePath)) {
                        String property = parser.getAttributeValue (null, "name");
                        if (property != null) {
                            String value = parser.getAttributeValue (null, "value");
                            if (value != null) {
                                if ("controller.prefix".equals (property)) {
                                    if (value.length () > 0) {
                                        // Uppercased so entries differing only in case, e.g. abc
                                        // and ABC, collapse into one set element once copied into
                                        // mIncludes.
                                        includes.add (value.toUpperCase ());
                                    }
                                } else if ("controller.include".equals (property)) {
                                    if (value.length () > 0) {
                                        includes.add (value.toUpperCase ());
                                    }
                                } else if ("controller.exclude".equals (property)) {
                                    if (value.length () > 0) {
                                        excludes.add (value.toUpperCase ());
                                    }
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    namePath = namePath.substring (0, namePath.lastIndexOf ('/'));
                    break;
                }
                eventType = parser.next ();
            }
        } catch (IOException exception) {
            // Use whatever was parsed so far
        } catch (XmlPullParserException exception) {
            // Use whatever was parsed so far
        } finally {
            setFilterLists (includes, excludes);
        }
    }

    /**
     * Chooses the binder by the intent action: the service interface also tells the shutdown
     * manager of the bind, the manager interface does not, and any other action gets null so no
     * interface is returned.
     */
    @Override
    public
    IBinder onBind (Intent intent) {
        IBinder binder = null;

        if (IControllerService.class.getName ().equals (intent.getAction ())) {
            mShutdownManager.onBind ();
            binder = mServiceBinder;
        } else if (IControllerManager.class.getName ().equals (intent.getAction ())) {
            binder = mManagerBinder;
        }

        return binder;
    }

    /**
     * Configuration and filter lists are loaded before they are logged and before the device
     * manager starts, and the thread is started before its looper is taken for mHandler.
     */
    @Override
    public
    void onCreate () {
        super.onCreate ();

        Log.v ("Service", "OnCreate");

        mPowerManager = (PowerManager) getSystemService (Context.POWER_SERVICE);

        loadConfiguration ();

        loadFilterList ();

        // Built-in lists apply only when the asset gave no include and no exclude entries; an
        // asset with a single exclude keeps both lists from the asset, leaving the include set
        // empty.
        if (mIncludes.isEmpty () && mExcludes.isEmpty ()) {
            mIncludes.add ("BD&A");
            mIncludes.add ("BDA");
            mIncludes.add ("MOGA");
            mIncludes.add ("MOGA+");
            mExcludes.add ("MOGA HID");
            mExcludes.add ("MOGA 2");
            mIncludes.add ("MOGA PRO");
            mExcludes.add ("MOGA PRO HID");
            mIncludes.add ("MOGA PRO+");
            mExcludes.add ("MOGA PRO HID+");
        }

        Log.v ("Pause", String.valueOf (PAUSE_TIMEOUT));
        Log.v ("Shutdown", String.valueOf (SHUTDOWN_TIMEOUT));

        for (String include : mIncludes) {
            Log.v ("Include", include);
        }

        for (String exclude : mExcludes) {
            Log.v ("Exclude", exclude);
        }

        Log.v ("Monitor", String.valueOf (BuildOptions.MONITOR));
        Log.v ("Log", String.valueOf (BuildOptions.LOG));
        Log.v ("Dev", String.valueOf (BuildOptions.DEV));

        // HandlerThread.getLooper only returns a looper once the thread is running, so start must
        // come first.
        mThread.start ();
        mHandler = new Handler (mThread.getLooper ());

        // Runs last, after mHandler exists and the filter lists and timeouts are set.
        mDeviceManager.init ();
    }

    /**
     * Stops listener and monitor delivery before shutting down the device manager, then ends the
     * thread's looper; the filter lists are saved last so their current contents are written out.
     */
    @Override
    public
    void onDestroy () {
        mListenerManager.kill ();
        mMonitorManager.kill ();
        mDeviceManager.exit ();

        mThread.quit ();

        saveFilterList ();

        Log.v ("Service", "OnDestroy");
        super.onDestroy ();
    }

    @Override
    public
    void onRebind (Intent intent) {
        if (IControllerService.class.getName ().equals (intent.getAction ())) {
            mShutdownManager.onBind ();
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, without
     * redelivering the intent.
     */
    @Override
    public
    int onStartCommand (Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Returning true makes the system call onRebind for later binds, which is where the shutdown
     * manager hears of them again.
     */
    @Override
    public
    boolean onUnbind (Intent intent) {
        if (IControllerService.class.getName ().equals (intent.getAction ())) {
            mShutdownManager.onUnbind ();
        }

        return true;
    }

    /**
     * Writes the lists to the app's private storage under the same name as the asset, replacing
     * any earlier file because of MODE_PRIVATE; if the file cannot be opened nothing is written.
     */
    void saveFilterList () {
        FileOutputStream mogaConfigOutputStream = null;
        OutputStreamWriter writer = null;

        try {
            mogaConfigOutputStream = openFileOutput ("com.vallerel.controller.service.xml",
                    Context.MODE_PRIVATE);
            writer = new OutputStreamWriter (mogaConfigOutputStream);
            saveSettings (writer);
        } catch (FileNotFoundException exception) {
            // The filter lists are not saved
        } finally {
            // The writer is closed first so its buffered text is flushed; closing it also closes
            // the stream beneath, so the second close has nothing left to do.
            if (writer != null) {
                try {
                    writer.close ();
                } catch (IOException exception) {
                    // Ignore
                }
            }
            if (mogaConfigOutputStream != null) {
                try {
                    mogaConfigOutputStream.close ();
                } catch (IOException exception) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Serialises a controller-service root with one property element per include and exclude
     * entry, named controller.include and controller.exclude, matching the format the loaders
     * read. Prefix entries were merged into includes on load and come back as controller.include.
     * Errors are swallowed and may leave a partial document.
     */
    void saveSettings (Writer writer) {
        try {
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance ();
            XmlSerializer serializer = pullFactory.newSerializer ();
            serializer.setOutput (writer);
            // Declares UTF-8 and standalone=true in the XML header.
            serializer.startDocument ("UTF-8", true);
            serializer.startTag (null, "controller-service");

            for (String include : mIncludes) {
                serializer.startTag (null, "property");
                serializer.attribute (null, "name", "controller.include");
                serializer.attribute (null, "value", include);
                serializer.endTag (null, "property");
            }

            for (String exclude : mExcludes) {
                serializer.startTag (null, "property");
                serializer.attribute (null, "name", "controller.exclude");
                serializer.attribute (null, "value", exclude);
                serializer.endTag (null, "property");
            }

            serializer.endTag (null, "controller-service");
            serializer.endDocument ();
        } catch (IOException exception) {
            // Ignore, the settings are not saved
        } catch (XmlPullParserException exception) {
            // Ignore, the settings are not saved
        }
    }

    /**
     * Replaces both sets only when at least one list has entries, so an empty or unreadable asset
     * leaves the current sets alone. When it does replace, both sets are cleared, so e.g. includes
     * [A] with no excludes empties mExcludes.
     */
    void setFilterLists (List<String> includes, List<String> excludes) {
        if (!includes.isEmpty () || !excludes.isEmpty ()) {
            mIncludes.clear ();
            for (String include : includes) {
                mIncludes.add (include);
            }
            mExcludes.clear ();
            for (String exclude : excludes) {
                mExcludes.add (exclude);
            }
        }
    }

    /**
     * Binder returned for the manager action; each call forwards to mDeviceManager.
     */
    class IControllerManagerStub
            extends
            IControllerManager.Stub {
        @Override
        public
        int getInt (int id, int property) throws RemoteException {
            return mDeviceManager.getInt (id, property);
        }

        @Override
        public
        long getLong (int id, int property) throws RemoteException {
            return mDeviceManager.getLong (id, property);
        }

        @Override
        public
        void registerClient () throws RemoteException {
            // Do nothing
        }

        @Override
        public
        void unregisterClient () throws RemoteException {
            // Do nothing
        }

        @Override
        public
        void dropConnections () throws RemoteException {
            mDeviceManager.dropConnections ();
        }

        @Override
        public
        void setActiveDevices (String id1, String id2, String id3, String id4) throws RemoteException {
            mDeviceManager.setActiveDevices (id1, id2, id3, id4);
        }

        @Override
        public
        void killService () throws RemoteException {
            // Posts the device manager's stop runnable to the service thread rather than running
            // it on the calling thread.
            mDeviceManager.mService.mHandler.post (mDeviceManager.mStopRunnable);
        }
    }

    /**
     * Binder returned for the service action; calls forward to the device manager, listener
     * manager and monitor manager.
     */
    class IControllerServiceStub
            extends
            IControllerService.Stub {
        @Override
        public
        float getAxisValue (int id, int code) throws RemoteException {
            return mDeviceManager.getAxisValue (id, code);
        }

        @Override
        public int getInfo (int code) {
            return mDeviceManager.getInfo(code);
        }

        @Override
        public
        int getKeyCode (int id, int code) throws RemoteException {
            // Only the two legacy codes are rewritten: 98 becomes KEYCODE_BUTTON_X and 99 becomes
            // KEYCODE_BUTTON_Y. Because the switch matches the incoming code once, 99 is taken as
            // the legacy Y even though the platform's KEYCODE_BUTTON_X has that value. Other codes
            // pass unchanged, and getKeyCode2 skips this mapping entirely.
            switch (code) {
            case LEGACY_KEYCODE_BUTTON_X:
                // Legacy key codes are shifted up by one
                code = KeyEvent.KEYCODE_BUTTON_X;
                break;
            case LEGACY_KEYCODE_BUTTON_Y:
                code = KeyEvent.KEYCODE_BUTTON_Y;
                break;
            default:
                break;
            }
            return mDeviceManager.getKeyCode (id, code);
        }

        @Override
        public int getKeyCode2 (int id, int code) throws RemoteException {
            return mDeviceManager.getKeyCode (id, code);
        }

        @Override
        public
        int getState (int id, int state) throws RemoteException {
            return mDeviceManager.getState (id, state);
        }

        @Override
        public
        void registerListener (IControllerListener listener, int code) throws RemoteException {
            // Null listeners are ignored; after registering, the listener gets the current state
            // through narrowcastState instead of waiting for the next change.
            if (listener != null) {
                mListenerManager.register (listener, code);
                mDeviceManager.narrowcastState (listener);
            }
        }

        @Override
        public
        void registerListener2 (IControllerListener listener, int code) throws RemoteException {
            // Same as registerListener but registers through register2.
            if (listener != null) {
                mListenerManager.register2 (listener, code);
                mDeviceManager.narrowcastState (listener);
            }
        }

        @Override
        public
        void registerMonitor (IControllerMonitor monitor, int param) throws RemoteException {
            if (monitor != null) {
                mMonitorManager.register (monitor, param);
            }
        }

        @Override
        public
        void sendMessage (int message, int code) throws RemoteException {
            // Only message 1 is handled; every other message number is ignored.
            switch (message) {
            case 1:
                // Activity state change
                mDeviceManager.setActivityState (code);
                break;
            default:
                break;
            }
        }

        @Override
        public
        void unregisterListener (IControllerListener listener, int code) throws RemoteException {
            if (listener != null) {
                mListenerManager.unregister (listener, code);
            }
        }

        @Override
        public
        void unregisterMonitor (IControllerMonitor monitor, int param) throws RemoteException {
            if (monitor != null) {
                mMonitorManager.unregister (monitor, param);
            }
        }

        @Override
        public 
        void allowNewConnections() throws RemoteException 
        {
	        // The three connection calls forward directly to the device manager with no checks
	        // here.
	        mDeviceManager.allowNewConnections();
		}

		@Override
        public 
        void disallowNewConnections() throws RemoteException 
        {
	        mDeviceManager.disallowNewConnections();
        }

		@Override
		public 
		boolean isAllowingNewConnections() throws RemoteException 
		{
			return mDeviceManager.isAllowingNewConnections();
		}
    }
}
