package com.vallerel.pivot.mogapgp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.BasicManagedEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Image cache kept in the private "Images" directory. It is seeded from the assets and filled from
 * the network on a miss.
 */
public class ImageDownloader {
	/**
	 * Loads an image from the local images folder, copying it from the
	 * assets first if it is not there yet
	 * 
	 * @param img
	 *            - The image URL or file name
	 * @return The image, or null if it could not be loaded
	 */
	
	public static Drawable loadImageFromLocal( String img) {
		Drawable image = null ;
		try {
			File imagesDir = Common.getContext().getDir(Constants.IMAGES_FOLDER, Context.MODE_PRIVATE);
			if ((imagesDir != null) && (!imagesDir.exists() )){
				imagesDir.mkdirs();
			}

			String img_filename = img;
			// Only the text after the last '/' is used, so "a/b/logo.png" becomes "logo.png".
			// Different URLs ending in the same name share one cache file.
			if (img.contains("/"))
				img_filename = img.substring( img.lastIndexOf("/")+1);

			File imageFile = new File(imagesDir,img_filename);

			if ((imageFile != null)){
				// If the asset is missing too, the file still does not exist and null is returned.
				if (!imageFile.exists())
					AssetHelper.createFileFromAssets(Constants.ASSETS_IMAGES_FOLDER + "/" + img_filename, img_filename, imagesDir.getAbsolutePath() + "/");
				if (imageFile.exists()){
					FileInputStream in = new FileInputStream(imageFile);
					try {
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						if (bitmap != null)
							image = new BitmapDrawable(bitmap);
					} finally {
						in.close();
					}
				}
			}
		} catch (Exception e) {
			// Any failure gives null, including a null img, which makes contains throw.
			e.printStackTrace();
		}
		return image;
	}
	
	
	
	/**
	 * This function returns the InputStream when user downloads an Image
	 * 
	 * @param urlString
	 *            - The server url
	 * @return InputStream
	 * 
	 * @throws Exception
	 */
	private static InputStream getImageBitmapData(String urlString)
			throws Exception {

		InputStream content = null;

		// Returns null without a connection; the caller then treats this as no image.
		if (!Common.HaveNetworkConnection()) {
			Logger.write("NO CONNECTION AVAILABLE");
			return null;
		} else {
			Logger.write("URL :: " + urlString);
			HttpGet httpget = new HttpGet(urlString);
			HttpParams httpParameters = new BasicHttpParams();
			
			// 10 s × 1000 = 10000 ms.
			int timeoutConnection = Constants.DEFAULT_TIMEOUT_VAL * 1000;
			
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			
			int timeoutSocket = Constants.DEFAULT_TIMEOUT_VAL * 1000;
			
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			BasicHttpResponse response = (BasicHttpResponse) httpClient
					.execute(httpget);

			BasicManagedEntity entity = (BasicManagedEntity) response
					.getEntity();
			content = entity.getContent();
		}

		return content;
	}

	/**
	 * Returns the image, loading it locally if possible, otherwise
	 * downloading it and saving it to the local images folder
	 * 
	 * @param urlString
	 *            - The Server Image URL
	 * @return The image, or null if it could not be obtained
	 */
	

	public static Drawable downloadImage_Synchronous(String urlString) {

		if ((urlString == null) || (urlString.length() == 0))
			return null;

		Bitmap bitmap;

		// A local copy wins. The network is used only on a cache miss.
		Drawable image = loadImageFromLocal(urlString);
		if (image != null)
			return image;

		if (!Common.HaveNetworkConnection() ) {
			Logger.write(Logger.LogLevel.WARN,"Internet is not available");
			return null;
		}
		
		try {

			InputStream inputStream = getImageBitmapData(urlString);

			if (inputStream != null) {
				try {
					bitmap = BitmapFactory.decodeStream(inputStream);
				} finally {
					inputStream.close();
				}
				if (bitmap != null) {
					image = new BitmapDrawable(bitmap);
					File imagesDir = Common.getContext().getDir(Constants.IMAGES_FOLDER, Context.MODE_PRIVATE);
					// The same name derivation as loadImageFromLocal, so the next call finds this
					// file.
					String img_filename = urlString.substring( urlString.lastIndexOf("/")+1);
					FileOutputStream fOut = new FileOutputStream(new File(imagesDir,img_filename));
					try {
					    bitmap =((BitmapDrawable)image).getBitmap();
					    // Always re-encoded as PNG whatever the source format. PNG is lossless, so the
					    // quality value has no effect.
					    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					    fOut.flush();
					} finally {
					    fOut.close();
					}
				}
			}
		} catch (OutOfMemoryError oomEx) {
			Logger.write(Logger.LogLevel.ERR,":: OutOfMemoryError Occured : " + oomEx.getMessage());
		} catch (Exception e) {
			// If saving fails after decoding, image is already set and the image is still
			// returned; only the cache write is lost.
			Logger.write(Logger.LogLevel.ERR,":: Exception in getImage from url: " + e.toString());
		}

		Logger.write(Logger.LogLevel.DEBUG,"downloadImage returns :: " + urlString);
		return image;
	}
}
