/*
 * Stand-in for the com.fortytwo web-API client library (SDK), which cannot be had here. It keeps
 * only the members the app calls. The common API does its work over HTTP against the replacement
 * server (stubs/server), at the address the system property "fortytwo.server" gives, by default
 * http://api.fortytwo.example, a name that stubs/hosts maps to this machine. The analytics calls
 * record their events in the log.
 */
package com.fortytwo;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SDK {

	private static final String TAG = "FortyTwoSDK";

	private static final int POST_TIMEOUT = 10;

	private static SDK gInstance = null;

	private final Context mContext;

	private String mServer = null;

	private CommonAPIManager mCommonAPIManager = null;

	private AnalyticsManager mAnalyticsManager = null;

	private SDK(Context context) {
		mContext = context;
	}

	public static synchronized SDK getInstance(Context context) {
		if (gInstance == null)
			gInstance = new SDK(context);
		return gInstance;
	}

	public void Initialize() {
		mServer = System.getProperty("fortytwo.server", "http://api.fortytwo.example");
		mCommonAPIManager = new CommonAPIManager();
		mAnalyticsManager = new AnalyticsManager();
		Log.i(TAG, "initialized against " + mServer);
	}

	public void Exit() {
		synchronized (SDK.class) {
			if (gInstance == this)
				gInstance = null;
		}
		mCommonAPIManager = null;
		mAnalyticsManager = null;
		Log.i(TAG, "exited");
	}

	public CommonAPIManager getCommonAPIManager() {
		return mCommonAPIManager;
	}

	public AnalyticsManager getAnalyticsManager() {
		return mAnalyticsManager;
	}

	private HttpURLConnection open(String path, int timeOut) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(mServer + path).openConnection();
		connection.setConnectTimeout(timeOut * 1000);
		connection.setReadTimeout(timeOut * 1000);
		return connection;
	}

	private static String query(String... pairs) throws IOException {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			if (i > 0)
				query.append('&');
			query.append(pairs[i]).append('=');
			query.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
		}
		return query.toString();
	}

	/** Web calls; each answer is the server's XML document, or null when it refuses. */
	public class CommonAPIManager {

		public InputStream requestGameCatalog(long clientVersion, String locale, String product, int timeOut) throws IOException {
			return get("/sdk/catalog?" + query("clientVersion", "" + clientVersion, "locale", locale, "product", product), timeOut);
		}

		public InputStream requestAdvertisment(long clientVersion, int timeOut) throws IOException {
			return get("/sdk/advertisement?" + query("clientVersion", "" + clientVersion), timeOut);
		}

		public InputStream requestConfig(int timeOut) throws IOException {
			return get("/sdk/config", timeOut);
		}

		public boolean registerUser(String first, String last, String gender, String email, String birthDate,
				String location, String optOutOfEmails, String redeemCode) throws IOException {
			return post("/sdk/register/user", query("first_name", first, "last_name", last, "gender", gender,
					"email", email, "birth_date", birthDate, "location", location,
					"opt_out_of_emails", optOutOfEmails, "redeem_code", redeemCode));
		}

		public boolean registerDevice() throws IOException {
			String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			return post("/sdk/register/device", query("device_id", deviceId, "model", Build.MODEL, "product", Build.PRODUCT));
		}

		private InputStream get(String path, int timeOut) throws IOException {
			HttpURLConnection connection = open(path, timeOut);
			int code = connection.getResponseCode();
			Log.i(TAG, "GET " + path + " -> " + code);
			if (code != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return null;
			}
			return connection.getInputStream();
		}

		private boolean post(String path, String body) throws IOException {
			HttpURLConnection connection = open(path, POST_TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			connection.disconnect();
			Log.i(TAG, "POST " + path + " -> " + code);
			return code == HttpURLConnection.HTTP_OK;
		}
	}

	/** Analytics events; the stand-in records each in the log. */
	public class AnalyticsManager {

		public void logGamePlayed(String packageName) {
			Log.i(TAG, "game played: " + packageName);
		}

		public void logCrash(Exception e) {
			Log.i(TAG, "crash: " + e);
		}

		public void logGameInstalled(String packageName) {
			Log.i(TAG, "game installed: " + packageName);
		}

		public void logAdShown(String packageName) {
			Log.i(TAG, "ad shown: " + packageName);
		}

		public void logAdClicked(String packageName) {
			Log.i(TAG, "ad clicked: " + packageName);
		}

		public void logControllerFound(String type, String mac, String userId) {
			Log.i(TAG, "controller found: " + type + " " + mac + " " + userId);
		}

		public void associateUser(String userId) {
			Log.i(TAG, "user: " + userId);
		}
	}
}
