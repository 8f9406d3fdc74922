package com.vallerel.pivot.mogapgp.core;

import android.content.Context;

import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Thin wrapper around FlurryAgent. Every event carries the Category, Action, Label and DateTime
 * entries from createMap, plus keys specific to that event. All methods share one lock, so events
 * from different threads are logged one at a time.
 */
public class FlurryManager
{
	public final static String	API_KEY			= "FLURRY_API_KEY_PLACEHOLDER";

	public final static String KEY_CONTROLLER_TYPE 	= "ControllerType";
	public final static String KEY_USER 			= "User";
	
	// Category List
	public final static String CATEGORY_GAME 	= "game";
	public final static String CATEGORY_PAGE 	= "page";
	public final static String CATEGORY_ERROR 	= "error";
	public final static String CATEGORY_AD 		= "ad";
	public final static String CATEGORY_CONTROLLER 	= "controller";
	public final static String CATEGORY_LOG = "log";

	// Action List
	public final static String ACTION_PLAYED 	= "played";
	public final static String ACTION_INSTALLED = "installed"; 
	public final static String ACTION_VIEWED 	= "viewed"; 
	public final static String ACTION_SHOWN 	= "shown"; 
	public final static String ACTION_THROWN 	= "thrown";
	public final static String ACTION_STARTED 	= "started";
	public final static String ACTION_STOPPED 	= "stopped";
	public final static String ACTION_FOUND 	= "found";
	public final static String ACTION_INFO 	= "info";
	public final static String ACTION_DUMP 		= "dump";
	
	// Label List
	public final static String LABEL_GAMEPLAYED 	= "Game Played";
	public final static String LABEL_GAMEINSTALLED 	= "Game Installed";
	public final static String LABEL_PAGEVIEWED 	= "Page Viewed";
	public final static String LABEL_ADVIEWED 	= "Ad Viewed";
	public final static String LABEL_ADSHOWN 	= "Ad Shown";
	public final static String LABEL_EXCEPTION 	= "Uncaught Exception";
	public final static String LABEL_MOGAFOUND 	= "Moga Found";
	public final static String LABEL_DEBUGLOG = "Debug Log";
	public final static String LABEL_INFOLOG = "Info Log";
	public final static String LABEL_WARNLOG = "Warn Log";
	public final static String LABEL_ERRORLOG = "Error Log";
	public final static String LABEL_GAMESTARTED = "Game Started";
	public final static String LABEL_GAMESTOPPED = "Game Stopped";

	// Key List
	public final static String KEY_TEXT = "text";
	public final static String KEY_FILE_NAME = "fileName";
	public final static String KEY_CLASS_NAME = "className";
	public final static String KEY_METHOD_NAME = "methodName";
	public final static String KEY_LINE_NUMBER = "lineNumber";
	public final static String KEY_ID = "id";
	
	private final static String CATEGORY 		= "Category";
	private final static String ACTION 			= "Action";
	private final static String	LABEL			= "Label";
	private final static String TIME 			= "DateTime";
	
	private Context				_context			= null;

	/**
	 * Exit ends the session on the context stored here. If Exit runs before Initialize, it passes
	 * null.
	 */
	public synchronized void Initialize(Context context) {
		
		_context = context;

		FlurryAgent.onStartSession(_context , API_KEY);
		
		Logger.write("FLURRY sessioon started");
	}
	
	public synchronized void Exit() {
		
		FlurryAgent.onEndSession(_context);
		
		Logger.write("FLURRY sessioon stopped");
	}

	/**
	 * The same map is logged twice. The plain label gives a total across all games. The label with
	 * "_" and the id, e.g. "Game Played_42", gives a count for that one game. A null id gives
	 * "Game Played_null".
	 */
	public synchronized void logGamePlayed(String uniq_id) {
		//creating a map for the game played event
		HashMap<String, String> map = createMap(CATEGORY_GAME, ACTION_PLAYED, LABEL_GAMEPLAYED,"" + Common.getTimeStamp());
		
		//add more info as required
		map.put(KEY_ID, uniq_id);
		
		//Log record for all games played
		FlurryAgent.logEvent(LABEL_GAMEPLAYED, map);
		
		//Log record for this particular game played
		FlurryAgent.logEvent(LABEL_GAMEPLAYED + "_" + uniq_id, map);
	}

	public synchronized void logGameInstalled(String uniq_id) {
		//creating a map for the game installed event
		HashMap<String, String> map = createMap(CATEGORY_GAME, ACTION_INSTALLED, LABEL_GAMEINSTALLED, "" + Common.getTimeStamp()); 
		
		//add more info as required
		map.put(KEY_ID, uniq_id);
		
		//Log record for all games installed
		FlurryAgent.logEvent(LABEL_GAMEINSTALLED, map);
		
		//Log record for this particular game installed
		FlurryAgent.logEvent(LABEL_GAMEINSTALLED + "_" + uniq_id, map);
	}
	
	public synchronized void logAdShown(String uniq_id) {
		//creating a map for the ad shown event
				HashMap<String, String> map = createMap(CATEGORY_AD, ACTION_SHOWN, LABEL_ADSHOWN, "" + Common.getTimeStamp());
				
				//add more info as required
				map.put(KEY_ID, uniq_id);
				
				//Log record for all ads shown
				FlurryAgent.logEvent(LABEL_ADSHOWN, map);
				
				//Log record for this particular ad shown
				FlurryAgent.logEvent(LABEL_ADSHOWN + "_" + uniq_id, map);
	}
	
	public synchronized void logAdClicked(String uniq_id) {
		//creating a map for the ad viewed event
				HashMap<String, String> map = createMap(CATEGORY_AD, ACTION_VIEWED, LABEL_ADVIEWED, "" + Common.getTimeStamp());
				
				//add more info as required
				map.put(KEY_ID, uniq_id);
				
				//Log record for all ads viewed
				FlurryAgent.logEvent(LABEL_ADVIEWED, map);
				
				//Log record for this particular ad viewed
				FlurryAgent.logEvent(LABEL_ADVIEWED + "_" + uniq_id, map);
	}
	
	/**
	 * Null throws IllegalArgumentException. When the exception wraps a cause, the cause's text and
	 * top frame are reported instead of the wrapper's. Only one level is unwrapped.
	 */
	public synchronized void logCrash(Exception ex) {
		
		if(ex == null)
			throw new IllegalArgumentException("Null Parameter !");
		
		//creating a map for the exception event
		HashMap<String, String> map = createMap(CATEGORY_ERROR, ACTION_THROWN, LABEL_EXCEPTION, "" + Common.getTimeStamp());
		
		//add more info as required
		Throwable cause = ex.getCause();
		
		StackTraceElement []stack = null;
		if(cause != null)
		{
			String msg = cause.toString();

			map.put(KEY_TEXT, msg);
			
			stack = cause.getStackTrace();
		}
		else
		{
			map.put(KEY_TEXT, ex.toString());
			
			stack = ex.getStackTrace();
		}
		
		// Only the top frame is kept. The file name may be null, and the line number is negative
		// when it is unknown.
		if(stack != null && stack.length > 0)
		{
			map.put(KEY_CLASS_NAME, stack[0].getClassName());
			
			map.put(KEY_FILE_NAME, stack[0].getFileName());
			
			map.put(KEY_METHOD_NAME, stack[0].getMethodName());
			
			map.put(KEY_LINE_NUMBER, "" + stack[0].getLineNumber());
		}
		
		//Log crash event
		FlurryAgent.logEvent(LABEL_EXCEPTION, map);
	
	}
	
	/**
	 * This event is logged only under the shared label, with no per-id event.
	 */
	public synchronized void logControllerFound(String type, String mac_id, String email) {
		//creating a map for the controller found event
		HashMap<String, String> map = createMap(CATEGORY_CONTROLLER, ACTION_FOUND, LABEL_MOGAFOUND, "" + Common.getTimeStamp());
		
		//add more info as required
		map.put(KEY_ID, mac_id);
		
		map.put(KEY_CONTROLLER_TYPE, type);
		
		map.put(KEY_USER, email);
		
		//Log record for all controllers found
		FlurryAgent.logEvent(LABEL_MOGAFOUND, map);
	}
	
	/**
	 * Callers add their own keys after this. Their public key names differ from these four, so the
	 * base entries are never overwritten.
	 */
	private HashMap<String, String> createMap(String category, String action, String label, String time)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put(CATEGORY, category);
		
		map.put(ACTION, action);
		
		map.put(LABEL, label);
		
		map.put(TIME, time);
		
		return map;
	}
}
