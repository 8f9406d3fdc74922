package com.vallerel.pivot.mogapgp.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Functional interface which helps to copy contents from 
 *	asset files to application directories.
 */

public class AssetHelper 
{
	/** File count that has been created from assets	*/
	private static int gCurrFileCount = 0;
	
	/** Copies the bundled ROM files from assets into the ROM games folder  	*/
	@SuppressWarnings("unused")
	private static void dumpAssets(Context context)
	{		
		// Each asset is copied under its own name; createFileFromAssets appends the name to the
		// folder without a separator, so ROM_GAMES_FOLDER must end with one.
		createFileFromAssets("goldaxe2.smd", "goldaxe2.smd", Constants.ROM_GAMES_FOLDER);
		createFileFromAssets("gunstar.smd", "gunstar.smd", Constants.ROM_GAMES_FOLDER);
		createFileFromAssets("mk.smd", "mk.smd", Constants.ROM_GAMES_FOLDER);
		createFileFromAssets("Sonic the Hedgehog.smd", "Sonic the Hedgehog.smd", Constants.ROM_GAMES_FOLDER);
		createFileFromAssets("sor2.smd", "sor2.smd", Constants.ROM_GAMES_FOLDER);
		createFileFromAssets("Super Street Fighter II - The New Challengers (E) [c][!].smd", "Super Street Fighter II - The New Challengers (E) [c][!].smd", Constants.ROM_GAMES_FOLDER);
		createFileFromAssets("X-Men.smd", "X-Men.smd", Constants.ROM_GAMES_FOLDER);
	}
	
	/** Copies the asset images into the application's Images directory  	*/
	public static void dumpGameImages(Context context)
	{
		try
		{
			// The destination comes from the stored application context, while the assets are read
			// through the context passed in.
			File dirImages = Common.getContext().getDir("Images", Context.MODE_PRIVATE);
			String imagesRootPath = dirImages.getAbsolutePath();
			
			AssetManager assets = context.getAssets();
			if(assets != null)
			{
				final String[] files = assets.list("images");

				// Every call walks all the entries; files already copied are kept as they are.
				for(int i = 0; i < files.length; i++)
	            {
	            	// The trailing slash is needed because createFileFromAssets joins folder and
	            	// name directly.
	            	createFileFromAssets("images/" + files[i], files[i], imagesRootPath + "/");
	            }
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/** Currently performs no work and always reports success  	*/
	public static boolean installROMPackage(Context context, int packageRequest)
	{
		boolean isInstalling = true;
		if(Common.BUILD_MODE != Enumerators.BuildMode.DEVELOPER_BUILD)
		{
		}
     	
		return isInstalling;
	}
	
	/** Install Emulators in the tablet  	*/
	@SuppressWarnings("unused")
	private static boolean installEmulators(Context context, int packageRequest)
	{
		boolean isInstalling = true;
		 
		try
		{
			AssetManager assets = context.getAssets();
			if(assets != null)
			{
				final String[] files = assets.list("emulators");
				
		        for(int i = gCurrFileCount; i < files.length; i++)
				{
		        	gCurrFileCount++;
		        	if(files[i].endsWith(".apk"))
					{
						if(PackageHelper.checkPackageArchive(context, "emulators/" + files[i]) == false)
						{
							isInstalling = PackageHelper.installAPK(context, "emulators/" + files[i], packageRequest);
							// Stops at the first APK that checkPackageArchive reports as false, so
							// each call starts at most one install, and its result is returned.
							break;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			
		}
     	
		return isInstalling;
	}
	
	/** Creates file from assets directory to system directory along with same file name 	*/
	public static String createFileFromAssets(String assetFilePath, String newFileName, String destFolder)
	{
		String filePath = "";
		InputStream inStream = null;
		FileOutputStream outStream = null;
		File file = null;
		try
		{
			Context context = Common.getContext();
			
			inStream = context.getAssets().open(assetFilePath);
			file = new File(destFolder + newFileName);
			
			// An existing file is kept as it is and only its path is returned; the contents are
			// never compared.
			if(!file.exists())
			{
				// mkdirs also creates a directory at the file's own path; deleting it lets
				// createNewFile put a regular file there.
				file.mkdirs();
				if(file.exists())
					file.delete();
		        
				file.createNewFile();

				outStream = new FileOutputStream(file);
		        byte[] buffer = new byte[4096];
		        int length = inStream.read(buffer, 0, buffer.length);
			    // A negative count from read means end of stream; a zero count also stops the
			    // copy.
			    while (length > 0)
			    {
			        outStream.write(buffer, 0, length);
			        length = inStream.read(buffer, 0, buffer.length);
			    }
			
			    outStream.flush();
			    outStream.close();
			    inStream.close();
		    
			    filePath = file.getAbsolutePath();
			}
			else
			{
				filePath = file.getAbsolutePath();
			}
			
			return filePath;
		}
		catch(Exception e)
		{
			// A partial copy is deleted, or later calls would take it for the whole file.
			if(file != null && filePath.length() == 0)
				file.delete();
		}
		finally
		{
			try
			{
				if(outStream != null)
					outStream.close();
				if(inStream != null)
					inStream.close();
			}
			catch(IOException e)
			{
			}
		}
		
		// Any failure returns the path still at its initial value, which is never an absolute
		// path.
		return filePath;
	}

	
}
