/*
 * Extracts bundled APK assets to the gamepad root, launches the system installer for them, and
 * asks PackageManager whether packages are installed and at which version. gTempFileName holds the
 * path of the last extracted APK. installAPK and checkPackageArchive set it, and removeTempApkFile
 * deletes that file and clears it. It also finds ROM files by a recursive, case-insensitive name
 * search.
 */
package com.vallerel.pivot.mogapgp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.vallerel.pivot.mogapgp.core.GameDetails;
import com.vallerel.pivot.mogapgp.core.StoreDetails;

import java.io.File;
import java.util.ArrayList;

public class PackageHelper
{
	/**
	 * Empty when no extracted APK is pending; it is cleared only after removeTempApkFile finds and
	 * deletes the file.
	 */
	private static String gTempFileName = "";

	public static String createApkFile(String filename)
	{
		String installationFileName = filename;
		// A name without the .apk suffix has everything from its first dot replaced, so
		// game.v2.bin becomes game.apk. A name with no dot makes substring throw, which both
		// callers catch.
		if(!filename.endsWith(".apk"))
			installationFileName = filename.substring(0 ,filename.indexOf("."))+".apk";
	
		String path = AssetHelper.createFileFromAssets(filename ,installationFileName ,Constants.GAMEPAD_ROOT);

		return path;
	}
	
	public static boolean installAPK(Context context ,String apkFileName,int code)
	{
		boolean bRet = true;
		try
		{
			gTempFileName = createApkFile(apkFileName);
			
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setDataAndType(Uri.fromFile(new File(gTempFileName)), "application/vnd.android.package-archive");
		    ((Activity)context).startActivityForResult(intent , code);
		    
		    // Reached only when startActivityForResult did not throw. So false means the installer
		    // was launched, and true means an exception was logged. The context must be an
		    // Activity.
		    bRet = false;
		}
		catch (Exception e)
		{
			Logger.writeException("InstallAPK" ,e);
		}
		return bRet;
	}
	
	public static boolean checkPackageArchive(Context context ,String archiveFilePath)
	{
		boolean bRet = false;
		
		if(!validatePath(archiveFilePath))
        	return bRet;
		
		PackageManager pm = context.getPackageManager();
		
		try
		{
			gTempFileName = createApkFile(archiveFilePath);
			// Reads the package name and version from the extracted file and compares them with
			// the installed package. The extracted file is deleted only on an exact version match
			// and kept otherwise; any exception gives false.
			PackageInfo pInfo = pm.getPackageArchiveInfo(gTempFileName , 0);
			
			if(pInfo != null)
				bRet = checkInstalledVersion(context, pInfo.packageName ,pInfo.versionCode ,pInfo.versionName);
		
			if(bRet)
				removeTempApkFile();
		}
		catch (Exception ex) 
		{
		}
		return bRet;
	}
	
	public static boolean checkInstalledVersion(Context context ,GameDetails gameDetailsObj) 
	{
		boolean bRet = false;
		String package_name = null;
		PackageManager pm = null;
		PackageInfo pInfo = null;
		ArrayList<StoreDetails> list = new ArrayList<StoreDetails>();
		
		ArrayList<StoreDetails> storeList =  gameDetailsObj.get_storeList();
		
		if(storeList != null)
		{
			for (StoreDetails store : storeList)
			{
				package_name = store.get_packageName();
				// A store with an empty or null package name is skipped.
				if(!validatePath(package_name))
		        	continue;
				else
				{	
					pm = context.getPackageManager();
					
					try
					{
						pInfo = pm.getPackageInfo(package_name ,0);
						
						if(pInfo != null)
						{
							bRet = true;

							// Each installed store is recorded once, and every installed one
							// overwrites the game's icon and name, so the last installed store in
							// list order wins.
							if(!list.contains(store))
								list.add(store);
							
							if(pInfo.applicationInfo != null)
							{
								gameDetailsObj.setDrawable(pInfo.applicationInfo.loadIcon(pm));
								gameDetailsObj.set_name(pInfo.applicationInfo.loadLabel(pm).toString());
							}
						}
					} 
					catch (Exception ex) 
					{
					}
				}
			}
		}
		
		// Set even when nothing is installed, which leaves an empty list on the game.
		gameDetailsObj.set_installedPackage(list);
		
		return bRet;
	}
	
	public static boolean checkInstalledVersion(Context context ,String package_name ,int versionCode ,String versionName) 
	{
		boolean bRet = false;
		
		if(!validatePath(package_name))
        	return bRet;
		
		PackageManager packageManager = context.getPackageManager();
		
		try
		{
			PackageInfo pInfo = packageManager.getPackageInfo(package_name ,0);
			
			if(pInfo != null)
			{	
				// Both versionCode and versionName must equal the installed ones. A package that
				// is not installed throws NameNotFoundException and yields false.
				if(pInfo.versionCode == versionCode && pInfo.versionName.equals(versionName))
					bRet = true;
				else
					Logger.write(Logger.LogLevel.INFO, "Version Mismatch !!!! ");					
			}
		} 
		catch (PackageManager.NameNotFoundException ex) 
		{	
		}
		return bRet;
	}
	
	public static boolean checkInstalledVersion(Context context, String pkgName) 
	{
		boolean bRet = false;
		
		if(!validatePath(pkgName))
        	return bRet;
		
		PackageManager packageManager = context.getPackageManager();
		
		try
		{
			PackageInfo pInfo = packageManager.getPackageInfo(pkgName, 0);
			
			if(pInfo != null)
				bRet = true;
			
		} 
		catch (PackageManager.NameNotFoundException ex) 
		{	
		}
		return bRet;
	}
	
	public static String checkFileAvailable(Context context ,String romFileName)
	{
		String filepath = "";
		if(!validatePath(romFileName))
        	return filepath;
		
		try
		{
			File rootDir = new File(Constants.ROM_GAMES_FOLDER);
			// Returns the absolute path of the first match under the ROM folder. It returns an
			// empty string when the name is empty, nothing matches or the search throws.
			filepath = searchFile(rootDir ,romFileName);
		} 
		catch (Exception ex) 
		{
		}
		return filepath;
	}
	
	private static boolean validatePath(String path)
	{
		if(path != null && path.length()>0)
			return true;
		else
			return false;
	}
	
	private static String searchFile(File rootDir ,String romFileName)
	{
		String returnString = "";
		if(rootDir != null && rootDir.exists() && rootDir.isDirectory())
		{
			File[] files = rootDir.listFiles();
			if(files != null)
			{	
				for (int i = 0; i < files.length; i++)
				{
					if(files[i] != null)
					{
						// The search is depth-first: a subdirectory is searched fully before later
						// entries, and a hit there ends the loop. So the first match in listFiles
						// order wins, and names are compared ignoring case.
						if(files[i].isDirectory())
						{
							String s = searchFile(files[i] ,romFileName);
							if(s != null && s.length() > 0)
							{
								returnString = s;
								break;
							}
						}
						else if(files[i].getName().equalsIgnoreCase(romFileName))
						{
							Logger.write(Logger.LogLevel.DEBUG, "FILE FOUND ::: "+files[i].getAbsolutePath());
							returnString = files[i].getAbsolutePath();
							break;
						}
					}
				}
			}
		}
		return returnString;
	}
	
	public static void removeTempApkFile()
	{
		try
		{
			String filename = gTempFileName;
			
			if(validatePath(filename))
			{
				File file = new File(filename);
				// If the file is already gone, the stored path is left unchanged.
				if(file != null && file.exists())
				{
					file.delete();
					gTempFileName = "";
				}
			}
		} 
		catch (Exception e) 
		{
				
		}
	}
	
	public static String getPackageVersion(Context context)
	{
		// Returned when the package lookup fails; the exception is logged.
		String version = "1.2.5";
		
		PackageInfo pInfo;
		try
		{
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = pInfo.versionName;
		} 
		catch (Exception e)
		{
			Logger.writeException("GetPackageVersion" ,e);
		}
		
		return version;
	}
}
