/*
 * Appends timestamped lines to a single log file through one lazily created static instance. Any
 * static write call starts logging on demand. Starting recreates the file empty and records device
 * and display details. Each accepted line then opens the file in append mode, writes and closes
 * it. stopLogging drops the instance, so a later write begins a fresh session and empties the file
 * again.
 */
package com.vallerel.pivot.mogapgp.utils;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger{
	public enum LogLevel
	{
		ERR,
		WARN,
		INFO,
		DEBUG
	}
	private static final boolean LOGGING_ENABLED = true;
	private static final String LOG_FILE_PATH = Constants.GAMEPAD_ROOT + "GamePadLogs.txt"; 
	/**
	 * Messages pass only when their level is at or before this one in enum order (ERR, WARN, INFO,
	 * DEBUG). At ERR only ERR lines are written, and INFO, WARN and DEBUG are dropped.
	 */
	private static final LogLevel LOG_MODE = LogLevel.ERR; 
	
	private static Logger gLogger = null;

	private File _logFile = null;
	
	public static Logger startLogging()
	{
		if(gLogger == null)
		{
			// The instance is stored before initFile and the writes below, so those nested write
			// calls see a non-null gLogger instead of starting logging again.
			gLogger = new Logger();
			gLogger.initFile();
			write(LogLevel.INFO ,"Log Started ::  " + System.currentTimeMillis());
			printSystemInfo();
		}
		return gLogger;
	}

	public static void printSystemInfo()
	{		
		write(LogLevel.ERR ,"\n===============================\n");
		
		String buildVersion = "Build Version : v1.2.5.160430";
		String serviceVersion = "Service Version : v1.3.0d.130412";
		write(LogLevel.ERR ,"Build Version :: "+buildVersion);
		write(LogLevel.ERR ,"Service Version :: "+serviceVersion);
		write(LogLevel.ERR ,"\n===============================\n");
		
		String deviceInfo = "Device: " + Build.MANUFACTURER + " Product:  "+ Build.PRODUCT + " " + Build.DEVICE;
		String osVersion = "OS: " + Build.VERSION.RELEASE; 
		write(LogLevel.ERR ,deviceInfo);
		write(LogLevel.ERR ,osVersion);
		
    	DisplayMetrics metrics = new DisplayMetrics();
    	// Without a context the metrics keep their zero defaults, so the log shows 0 for height,
    	// width and density.
    	if(Common.getContext() != null)    	
    		((Activity)Common.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
    	write(LogLevel.ERR ,"Height: "+metrics.heightPixels );
    	write(LogLevel.ERR ,"Width: "+metrics.widthPixels );
    	write(LogLevel.ERR ,"Device Density :: "+metrics.densityDpi );
    	
		write(LogLevel.ERR ,"\n===============================\n");				
	}
	
	public static void stopLogging()
	{
		if(gLogger != null)
		{
			gLogger.closeFile();
			gLogger = null;
		}
	}
	
	private void closeFile() 
	{
		if(_logFile != null)
		{
			write(LogLevel.INFO ,"Log Finished.");
			_logFile = null;
		}
	}

	private void initFile()
	{	
	    // mkdirs creates the missing parent folders but also a directory at the log path itself.
	    // The delete that follows removes that empty directory, or an earlier log, so
	    // createNewFile can make an empty file there.
	    _logFile = new File(LOG_FILE_PATH);
	    if(!_logFile.exists())
	        _logFile.mkdirs();
	    _logFile.delete();
	    
	    try 
	    {
			_logFile.createNewFile();
		}
	    catch (IOException e)
		{
	    	e.printStackTrace();
		}
	}

	public static void write(String logText)
	{
		write(LogLevel.DEBUG , logText);
	}
	
	public static void write(LogLevel mode , String logText)
	{	
		if(logText != null && mode.compareTo(LOG_MODE) <= 0)
		{
			String s = System.currentTimeMillis()+" :: "+logText;
			if(LOGGING_ENABLED)
			{
				if (gLogger == null) 
				{
					Logger.startLogging();
				}
					
				if(gLogger._logFile != null)
				{
					try
					{
						// The writer is opened in append mode and closed for each line, so every
						// line reaches the file at once. I/O failures are dropped silently.
						BufferedWriter buf = new BufferedWriter(new FileWriter(gLogger._logFile, true));
						buf.append(s);
						buf.newLine();
						buf.close();
					}
					catch (IOException e) {}
				}
			}
		}
	}	
	
	public static void writeException(String method , Exception e)
	{
		write(LogLevel.ERR ,"\n****************************************\n");
		write(LogLevel.ERR ,"Exceptioin in: "+method);
		write(LogLevel.ERR ,e.toString());
		write(LogLevel.ERR ,"\n****************************************\n");
	}
}
