/*
 * Picks an ad from a list by a random or round-robin index and returns the first pick whose
 * package is not installed and whose drawable is loaded, or null. Type 1 and all other types keep
 * separate static counters.
 */
package com.vallerel.pivot.mogapgp.utils;

import android.content.Context;

import com.vallerel.pivot.mogapgp.core.BannerModel;

import java.util.ArrayList;
import java.util.Random;

public class RoundRobin
{
	int index = 0;
	
	private static RoundRobin gRoundRobinBanner = null;
	private static RoundRobin gRoundRobinInter = null;
	
	public RoundRobin(int startIndex)
	{
		this.index = startIndex;
	}
	
	/**
	 * Advances before returning and wraps at size: from 2 with size 3 it yields 0, and from start
	 * index 0 the first call yields 1.
	 */
	public int nextInt(int size)
	{
		index = index+1;
		if(index >= size)
		{ 
			index = 0; 
			//Reinitialize index.
		}	
		return index;
	}	
	
	public interface AdMethod
	{
		public String RANDOM = "Random";
    	public String WEIGHTED = "Weighted";
    	public String ROUND_ROBIN = "RoundRobin";
	}

	public static BannerModel getNextAdIndex(int type, Context context ,String method ,ArrayList<BannerModel> banners)
	{
		if(banners != null && banners.size() > 0 )
		{	
			Random rand = new Random();
			
			int size = banners.size();
			
			for(int i= 0 ; i< size ; i++)
			{				
				int index = 0;
				
				if(method.equals(AdMethod.RANDOM))
				{	
					index =  rand.nextInt(size);
				}
				else if(method.equals(AdMethod.ROUND_ROBIN))
				{	
					// The first round-robin call only creates the counter and uses index 0; later
					// calls advance it. Any method other than Random or RoundRobin keeps index 0.
					if(type == 1)
					{
						if(gRoundRobinBanner == null)
							gRoundRobinBanner = new RoundRobin(0);
						else
							index = gRoundRobinBanner.nextInt(size);
					}
					else
					{
						if(gRoundRobinInter == null)
							gRoundRobinInter = new RoundRobin(0);
						else
							index = gRoundRobinInter.nextInt(size);
					}
				}
				
				BannerModel bannerAd = banners.get(index);
				
				if(bannerAd != null)
				{	
					String packageName = bannerAd.get_packageName();
					
					//check which game is not installed on the device.
					if(!PackageHelper.checkInstalledVersion(context, packageName) && bannerAd.get_drawable() != null)
					 {	
						return bannerAd;
					 }
				}
			}
		}
		return null;
	}
}
