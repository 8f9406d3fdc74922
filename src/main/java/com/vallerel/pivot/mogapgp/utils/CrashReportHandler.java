package com.vallerel.pivot.mogapgp.utils;

import android.content.Context;
import android.content.Intent;

import com.vallerel.pivot.mogapgp.ui.CrashReportActivity;
import com.vallerel.pivot.mogapgp.ui.GamepadBaseActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Installed as the process-wide default handler. On any uncaught exception it logs the trace,
 * opens CrashReportActivity and passes the exception on to the default handler it replaced.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	static Thread.UncaughtExceptionHandler gHandler = null;
	 private Context _context=null;

	 private CrashReportHandler( Context context ) {
		 _context = context;
	}
	 
	 public static void attach(Context context)
	 {
		 // Read the current default before replacing it, or the earlier handler is lost; one of
		 // ours from an earlier attach is not kept, or a crash would be handled over and over.
		 if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler))
			 gHandler = Thread.getDefaultUncaughtExceptionHandler();
		 Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler (context));
	 }


	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter stackTrace = new StringWriter();
		ex.printStackTrace(new PrintWriter(stackTrace));
		
		Logger.write(Logger.LogLevel.ERR,"Unhandled crash occured :: "+stackTrace.toString());
		// _context is later cast to GamepadBaseActivity, so attach must be given such an activity.
		Intent intentCrash = new Intent(_context, CrashReportActivity.class);
		_context.startActivity(intentCrash);
		((GamepadBaseActivity)_context).exitApplication();
		if(gHandler != null)
			gHandler.uncaughtException(thread, ex);
	}

}
