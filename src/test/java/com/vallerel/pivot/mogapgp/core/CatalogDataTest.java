/*
 * Tests how the app's catalog data is read from bundled data when offline, refreshed from the
 * replacement server, and cached for images. Each test clears the app's static instance, starts
 * the replacement server from stubs/server-data and reports a network. A test that goes offline
 * stops the server itself and nulls the field, so tearDown does not stop it twice. The helpers
 * read the Shop's list by clicking its A-Z tab and walking each row's views for text. They read
 * alerts as started activities and take a string extra from each.
 */
package com.vallerel.pivot.mogapgp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.Network;
import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Settings;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Shop;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogDataTest {

	/**
	 * The field is null once a test has stopped the server itself.
	 */
	private ReplacementServer _server = null;

	@Before
	public void setUp() throws IOException {
		// Robolectric keeps the app's statics from test to test: each test starts as a new process.
		ReflectionHelpers.setStaticField(GamepadApplication.class, "gApplication", null);
		// Port 80 is the default port for plain http URLs such as the icon URL checked later.
		_server = new ReplacementServer(80, new File("stubs/server-data")).start();
		// The network is up for every test. Offline tests turn it off themselves after this.
		Network.set(true);
	}

	@After
	public void tearDown() {
		// Skips a server that the test already stopped and nulled.
		if (_server != null)
			_server.stop();
	}

	@Test
	public void firstStartOfflineReadsBundledData() {
		// Without the server or a network, the Shop must come up from bundled data alone. The
		// field is nulled so tearDown skips it.
		_server.stop();
		_server = null;
		Network.set(false);
		// With the GamePAK marked installed, the test expects Pinball Pack in the data holder but
		// not in the Shop's list.
		ApplicationPrefs.setGamePakInstalled(RuntimeEnvironment.getApplication(), true);

		GamepadMain_Shop shop = Robolectric.buildActivity(GamepadMain_Shop.class).setup().get();

		List<String> listed = listed(shop);
		assertTrue(listed.contains("Star Racer"));
		assertTrue(listed.contains("Block Drop"));
		assertFalse("hidden game", listed.contains("Court Kings"));
		assertFalse("GamePAK game", listed.contains("Pinball Pack"));
		// The GamePAK game stays in the data holder, so it is left out only from the list shown.
		assertTrue(names(GamepadApplication.getDataHolder().getListGames()).contains("Pinball Pack"));
		assertEquals(3, GamepadApplication.getDataHolder().get_listPlayHelp().size());
		assertEquals(3, GamepadApplication.getDataHolder().get_listShopHelp().size());
		assertEquals(3, GamepadApplication.getDataHolder().get_listSetupHelp().size());

		// A later start in French falls back to the English help pages, copied already, and leaves
		// no asset open.
		RuntimeEnvironment.setQualifiers("fr");
		// The asset manager's reference count is read before the restart and compared after it, so
		// any asset the restart left open would change the count.
		int openAssets = ReflectionHelpers.getField(shop.getAssets(), "mNumRefs");
		// Clearing the static instance and calling init(false) acts as a later process start
		// without building a new activity.
		ReflectionHelpers.setStaticField(GamepadApplication.class, "gApplication", null);
		GamepadApplication.init(false);
		assertEquals(3, GamepadApplication.getDataHolder().get_listPlayHelp().size());
		assertEquals(openAssets, (int) ReflectionHelpers.getField(shop.getAssets(), "mNumRefs"));
	}

	@Test
	public void settingsRefreshDownloadsTheServerCatalog() {
		// AsyncTask work runs inline on the calling thread, so the refresh completes within the
		// click and the idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GamepadMain_Shop shop = Robolectric.buildActivity(GamepadMain_Shop.class).setup().get();
		// Nova Drift is not in the data present before the refresh.
		assertFalse(listed(shop).contains("Nova Drift"));
		GamepadMain_Settings settings = Robolectric.buildActivity(GamepadMain_Settings.class).setup().get();

		settings.findViewById(R.id.tv_refresh_catalog_id).performClick();
		// Idling the main looper delivers what the refresh posted back, including the start of the
		// alert.
		shadowOf(Looper.getMainLooper()).idle();

		// alerts drains every started activity, so the check after the second click sees only that
		// click's alert.
		assertTrue(alerts(settings, "title").contains(settings.getString(R.string.catalog_update_done)));
		assertTrue(listed(shop).contains("Nova Drift"));

		// With the server gone, the same click must report failure in the alert's message extra
		// rather than its title.
		_server.stop();
		_server = null;
		settings.findViewById(R.id.tv_refresh_catalog_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(alerts(settings, "message").contains(settings.getString(R.string.catalog_update_failed)));
	}

	@Test
	public void catalogIconIsDownloadedOnceThenReadFromCache() throws IOException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Common is given a context before init, because no app screen has run in this test.
		Common.setContext(activity);
		GamepadApplication.init(false);
		String iconUrl = null;
		for (GameDetails game : GamepadApplication.getDataHolder().getListGames())
			if (game.get_name().equals("Star Racer"))
				iconUrl = game.get_iconUrl();
		// The test expects the cache file under the app's images folder, named after the icon
		// URL's last path segment.
		File cached = new File(activity.getDir(Constants.IMAGES_FOLDER, Context.MODE_PRIVATE), "star_racer_mdp.png");
		assertEquals("http://storage.example/general/icons/star_racer_mdp.png", iconUrl);
		assertFalse(cached.exists());

		// The first download comes from the server and must write the cache file.
		assertNotNull(ImageDownloader.downloadImage_Synchronous(iconUrl));
		assertTrue(cached.exists());
		_server.stop();
		_server = null;
		// The server is stopped, so a bitmap here has to come from the cache file.
		assertNotNull(ImageDownloader.downloadImage_Synchronous(iconUrl));
		assertFalse("cache file left open", held(cached));
	}

	// Whether the process still has the file open.
	private static boolean held(File file) throws IOException {
		// /proc/self/fd holds one link per open descriptor. Canonical paths resolve those links to
		// the files they point at.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().equals(file.getCanonicalPath()))
				return true;
		return false;
	}

	// The given text of each alert started since the last call.
	private static List<String> alerts(Activity activity, String extra) {
		List<String> texts = new ArrayList<String>();
		// getNextStartedActivity removes each intent it returns, so the loop empties the queue.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;)
			texts.add(next.getStringExtra(extra));
		return texts;
	}

	private static List<String> names(List<GameDetails> games) {
		List<String> names = new ArrayList<String>();
		for (GameDetails game : games)
			names.add(game.get_name());
		return names;
	}

	// The texts of the Shop's A-Z list, row by row.
	private static List<String> listed(GamepadMain_Shop shop) {
		// The A-Z tab is clicked before the list is read, so the list holds the alphabetical rows.
		shop.findViewById(R.id.iv_alpha_id).performClick();
		ListView list = (ListView) shop.findViewById(R.id.mainList_id);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			collectTexts(adapter.getView(i, null, list), texts);
		return texts;
	}

	/**
	 * A view that is both a TextView and a ViewGroup gives its own text and then its children's
	 * texts.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
