/*
 * Lazily created singleton that pairs the context from Common.getContext() with one DataEngine and
 * exposes static wrappers over it. Each wrapper creates the instance on first use and then
 * delegates to the engine, returning FAILED or null only when no instance exists after creation.
 * The caller flag and the launcher mode are static and live outside the instance, so they work
 * before any creation. initModule sets up fonts and the common folder before the first data read.
 */
package com.vallerel.pivot.mogapgp.core;

import android.content.Context;

import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

import java.util.ArrayList;

public class GamepadApplication
{
	private static GamepadApplication	gApplication		= null;

	private static boolean				gIsCallerGamePad	= true;
	
	private Context						_context			= null;

	private static Enumerators.SetupLauncherMode	gLauncherMode		= Enumerators.SetupLauncherMode.INITIAL_LAUNCHING;
	
	private DataEngine				_dataEngine		= null;

	private GamepadApplication(Context context)
	{
		// The context is captured once at creation; later changes to Common's context do not reach
		// this instance.
		_context = context;

		_dataEngine = new DataEngine();
	}

	// Singleton class
	public static GamepadApplication createApplication()
	{
		// Creates the instance only on the first call; later calls return that same instance.
		if (gApplication == null)
			gApplication = new GamepadApplication(Common.getContext());

		return gApplication;
	}

	// Static methods to call the singleton methods
	public static void init(boolean isOnline)
	{
		if (gApplication == null)
			createApplication();

		if (gApplication != null)
			gApplication.initModule(isOnline);
	}

	public static void getLatestData()
	{
		if (gApplication == null)
			createApplication();

		if (gApplication != null)
			gApplication.checkForLatestData();
	}

	public static ArrayList<GameDetails> parseGamePAKFile(Context context)
	{
		if (gApplication == null)
			createApplication();

		// Passes the caller's context to the engine, not the stored one.
		if (gApplication != null)
			return gApplication._dataEngine.parseGamePAKFile(context);

		return null;
	}

	public static void getServerData()
	{
		if (gApplication == null)
			createApplication();

		// Same as getLatestData: both force an online read through checkForLatestData.
		if (gApplication != null)
			gApplication.checkForLatestData();
	}

	public void initModule(boolean isOnline)
	{
		// Runs fonts, then the common folder, then a data read with the given online flag; calling
		// it again repeats all three steps.
		Logger.write(Logger.LogLevel.INFO, "Core Initialization >>");

		// Initialize Text fonts
		TextFonts.initFonts(_context);

		// Create commons folder on device
		Common.createCommonFolder();

		// Initialize Data
		_dataEngine.readData(isOnline);

		Logger.write(Logger.LogLevel.INFO, "Core Initialization <<");
	}

	private void checkForLatestData()
	{
		Logger.write(Logger.LogLevel.INFO, "checkForLatestData >>");

		// Read data in online mode
		_dataEngine.readData(true);

		Logger.write(Logger.LogLevel.INFO, "checkForLatestData <<");
	}

	public static boolean getIsCallerGamePad()
	{
		return gIsCallerGamePad;
	}

	public static void setIsCallerGamePad(boolean flag)
	{
		gIsCallerGamePad = flag;
	}

	public static Enumerators.SetupLauncherMode getLauncherMode()
	{
		// Reads Common's caller flag, not gIsCallerGamePad, and returns INITIAL_LAUNCHING whenever
		// that flag is false, whatever mode is stored.
		if (!Common.getIsCallerGamePad())
			return Enumerators.SetupLauncherMode.INITIAL_LAUNCHING;

		return gLauncherMode;
	}

	public static void setLauncherMode(Enumerators.SetupLauncherMode flag)
	{
		gLauncherMode = flag;
	}

	public static Enumerators.ReturnCode updateCatalog()
	{
		// Starts at FAILED, so FAILED comes back only when no instance exists; otherwise the
		// engine's code is returned.
		Enumerators.ReturnCode status = Enumerators.ReturnCode.FAILED;

		if (gApplication == null)
			createApplication();

		if (gApplication != null)
		{
			status = gApplication._dataEngine.updateCatalog();
		}

		return status;
	}

	public static Configuration getConfiguration()
	{
		if (gApplication == null)
			createApplication();

		if (gApplication != null)
		{
			return gApplication._dataEngine.getConfiguration();
		}
		return null;
	}

	public static DataHolder getDataHolder()
	{
		if (gApplication == null)
			createApplication();

		if (gApplication != null)
		{
			return gApplication._dataEngine.getDataHolder();
		}
		return null;
	}
}
