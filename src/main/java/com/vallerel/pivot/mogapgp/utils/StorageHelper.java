/*
 * Persists game lists, and a list of played game names with the most recent first, as
 * Java-serialized files in the common folder. Each file holds an int count followed by that many
 * objects, and the read methods rely on that layout. Recently played names are cached in a static
 * list loaded once from disk. Updates change the cache and then rewrite the whole file.
 */
package com.vallerel.pivot.mogapgp.utils;

import com.vallerel.pivot.mogapgp.core.GameDetails;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class StorageHelper
{
	/**
	 * Shared cache that is null until first read and then never reloaded from disk.
	 * readRecentlyPlayedData returns this same list object.
	 */
	private static ArrayList<String> gArryListRecentPlayedGames = null;
	
	private static final String RECENTLY_PLAYED_GAMES_FILE = "RecentlyPlayed.dat";
	
	public static void writeGameDetails(ArrayList<GameDetails> list)
	{
		try
		{
			String fileName = "GameList.dat";
			Common.createCommonFolder();
			File file = new File(Common.getCommonFolderPath()+fileName);
			// The old file is deleted and recreated so the stream starts on a fresh file. The
			// count is written first so readGameDetails knows how many objects follow.
			if (file.exists())
				file.delete();
			file.createNewFile();
			FileOutputStream outStream = new FileOutputStream(file);
			try
			{
				ObjectOutputStream objectOutStream = new ObjectOutputStream(outStream);
				objectOutStream.writeInt(list.size());
				for (GameDetails r : list) 
				{
					objectOutStream.writeObject(r);
				}
				objectOutStream.flush();
				objectOutStream.close();
				outStream.flush();
			}
			finally
			{
				outStream.close();
			}
		}
		catch (Exception e)
		{
			Logger.writeException("writeIntoStorage : ", e);
		}
	}
	
	public static ArrayList<GameDetails> readGameDetails()
	{
		// On any failure, including a missing file, the entries read before the error are
		// returned. So a truncated file yields a shorter list and nothing is logged.
		ArrayList<GameDetails> list = new ArrayList<GameDetails>();
		try 
		{
			String fileName = "GameList.dat";
			FileInputStream inStream = new FileInputStream(Common.getCommonFolderPath()+fileName);
			try
			{
				ObjectInputStream objectInStream = new ObjectInputStream(inStream);
				int count = objectInStream.readInt();
				for (int c = 0; c < count; ++c)
				{
	
					GameDetails r = (GameDetails) objectInStream.readObject();
					list.add(r);
				}
				objectInStream.close();
				return list;
			}
			finally
			{
				inStream.close();
			}
		}
		catch (Exception e) {}
		return list;
	}
	
	public static ArrayList<GameDetails> readNewGamesList()
	{
		ArrayList<GameDetails> list = new ArrayList<GameDetails>();
		try 
		{
			String fileName = "NewGamesList.dat";
			// Reads the layout written by writeNewGamesList, and swallows failures the same way
			// readGameDetails does.
			FileInputStream inStream = new FileInputStream(Common.getCommonFolderPath()+fileName);
			try
			{
				ObjectInputStream objectInStream = new ObjectInputStream(inStream);
				int count = objectInStream.readInt();
				for (int c = 0; c < count; ++c)
				{
	
					GameDetails r = (GameDetails) objectInStream.readObject();
					list.add(r);
				}
				objectInStream.close();
				return list;
			}
			finally
			{
				inStream.close();
			}
		}
		catch (Exception e) {}
		return list;
	}
	
	public static void writeNewGamesList(ArrayList<GameDetails> list)
	{
		try
		{
			String fileName = "NewGamesList.dat";
			Common.createCommonFolder();
			File file = new File(Common.getCommonFolderPath()+fileName);
			if (file.exists())
				file.delete();
			file.createNewFile();
			FileOutputStream outStream = new FileOutputStream(file);
			try
			{
				ObjectOutputStream objectOutStream = new ObjectOutputStream(outStream);
				objectOutStream.writeInt(list.size());
				for (GameDetails r : list) 
				{
					objectOutStream.writeObject(r);
				}
				objectOutStream.flush();
				objectOutStream.close();
				outStream.flush();
			}
			finally
			{
				outStream.close();
			}
		}
		catch (Exception e)
		{
			Logger.writeException("writeIntoStorage : ", e);
		}
	}
	
	public static void updateRecentlyPlayedData(String gameName)
	{
		try
		{
			if(gArryListRecentPlayedGames == null)
				readRecentlyPlayedData();		
			
			if(gArryListRecentPlayedGames != null)
			{
				// Moves the name to the front: with [A, B, C], playing B gives [B, A, C], and a
				// new D then gives [D, B, A, C]. The list has no size limit.
				if(gArryListRecentPlayedGames.contains(gameName))
				{	
					gArryListRecentPlayedGames.remove(gameName);
				}
				
				gArryListRecentPlayedGames.add(0, gameName);
				
				File file = new File(Common.getCommonFolderPath()+RECENTLY_PLAYED_GAMES_FILE);
				file.delete();
				file.createNewFile();
				FileOutputStream outStream;
				outStream = new FileOutputStream(file);
				
				try
				{
					ObjectOutputStream objectOutStream = new ObjectOutputStream(outStream);
					objectOutStream.writeInt(gArryListRecentPlayedGames.size());
				
					for (String r : gArryListRecentPlayedGames) 
					{
						objectOutStream.writeObject(r);
						Logger.write(Logger.LogLevel.DEBUG,"Recent game name is :: "+r);
					}
					Logger.write(Logger.LogLevel.DEBUG,"Total Fav games are : "+gArryListRecentPlayedGames.size());
				
					objectOutStream.flush();
					objectOutStream.close();
				}
				finally
				{
					outStream.close();
				}
			}
		}
		catch (Exception e) 
		{
			// FileNotFoundException is not logged, but other failures are. In both cases the cache
			// keeps the change even when the file write fails.
			if (!(e instanceof FileNotFoundException))
				Logger.writeException("updateRecentlyPlayedData :", e);
		}
	}
	
	public static ArrayList<String> readRecentlyPlayedData()
	{
		if(gArryListRecentPlayedGames == null)
		{
			try 
			{
				// The empty list is cached before the file is opened, so a missing file leaves an
				// empty non-null cache that is never read again. A failure midway keeps the names
				// read so far.
				gArryListRecentPlayedGames = new ArrayList<String>();
				FileInputStream inStream = new FileInputStream(Common.getCommonFolderPath()+RECENTLY_PLAYED_GAMES_FILE);
				try
				{
					ObjectInputStream objectInStream = new ObjectInputStream(inStream);
				
					int count = objectInStream.readInt();
				
					for (int c = 0; c < count ;c++)
					{
						String name = (String) objectInStream.readObject();
						gArryListRecentPlayedGames.add(name);
					}
					objectInStream.close();
				}
				finally
				{
					inStream.close();
				}
			}
			catch (Exception e)
			{ 
				if (!(e instanceof FileNotFoundException))
					Logger.writeException("readRecentlyPlayedData : ", e);
			}
		}
		
		return gArryListRecentPlayedGames;
	}
}
