/*
 * Robolectric tests drive the app's main screens (play, shop, category, search, game details,
 * settings and help) by building each activity, clicking its views, and reading back list rows,
 * section headers and the intents the screens start. setUp clears two static fields and sets
 * preferences, the Bluetooth permission, the network flag and an enabled adapter. Each test then
 * calls startApp before building any screen, because the screens read the data that
 * GamepadApplication.init loads. Helpers find rows by their visible text, drain the started-intent
 * queue, and poll with sleeps and looper idling for work that finishes off the main thread.
 */
package com.vallerel.pivot.mogapgp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.Network;
import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.adapter.SeparatedListAdapter;
import com.vallerel.pivot.mogapgp.adapter.ThreeColumnGameListAdapter;
import com.vallerel.pivot.mogapgp.adapter.TwoColumnGameListAdapter;
import com.vallerel.pivot.mogapgp.core.ApplicationPrefs;
import com.vallerel.pivot.mogapgp.core.GameDetails;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.ui.GamepadBaseActivity;
import com.vallerel.pivot.mogapgp.ui.SplashScreen;
import com.vallerel.pivot.mogapgp.ui.alert.GamepadAlert_BuyOptions;
import com.vallerel.pivot.mogapgp.ui.alert.GamepadAlert_Common;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Enumerators.LaunchState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Android framework calls run against Robolectric shadows, which the helpers reach through
 * shadowOf to configure or inspect.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

	/**
	 * The default adapter, taken fresh in setUp; controller() creates devices from it, and the
	 * tests set its bonded devices, which the settings screen lists as synced controllers.
	 */
	private BluetoothAdapter _adapter;

	@Before
	public void setUp() throws Exception {
		// The app's statics outlive a test: each test starts as a new process.
		reset(GamepadApplication.class, "gApplication");
		// With the launch state cleared, the play screen starts out without a controller, which
		// the play test's first game click relies on.
		reset(GamepadBaseActivity.class, "gLaunchState");
		// Written before any test calls startApp, so the value is already in preferences when the
		// app initialises.
		ApplicationPrefs.setGamePakInstalled(RuntimeEnvironment.getApplication(), true);
		// Granted up front because the settings tests read bonded devices and remove a bond, which
		// need this permission on newer Android levels.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// Every test begins from the same network flag, whatever an earlier test left in this
		// static.
		Network.set(false);
		_adapter = BluetoothAdapter.getDefaultAdapter();
		// Turned on so the screens see Bluetooth as enabled from the start.
		shadowOf(_adapter).setEnabled(true);
	}

	@Test
	public void playListsInstalledGamesAndStartsThemOnlyWithAController() {
		// Installed before startApp so the package is already present when the app reads the
		// catalog; without it the play list would show only bundled games.
		install("com.example.starracer", "Star Racer");
		startApp();
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views and adapters exist before the first click.
		GamepadMain_Play play = Robolectric.buildActivity(GamepadMain_Play.class).setup().get();

		// By category: one section per genre of the installed and bundled games.
		click(play, R.id.iv_categories_id);
		// Exactly two genre headers are expected, in this order, so an extra or missing section
		// fails the test.
		assertEquals(Arrays.asList("Arcade & Action", "Racing"), sections(play));

		// A-Z: a letter for each first letter; a letter selects its section's first game, as a
		// header can't be selected, and keys pass over the headers too.
		click(play, R.id.iv_alpha_id);
		LinearLayout letters = (LinearLayout) play.findViewById(R.id._ll_alpha_Search);
		assertEquals(View.VISIBLE, play.findViewById(R.id.scrollViewAlpha).getVisibility());
		// Child 1 is S, so one letter comes before it in the A-Z strip.
		assertEquals("S", ((TextView) letters.getChildAt(1)).getText().toString());
		letters.getChildAt(1).performClick();
		ListView list = (ListView) play.findViewById(R.id.mainList_id);
		int selected = list.getSelectedItemPosition();
		// The header sits directly above the selection, so the letter moved the selection to the
		// first game under its header rather than onto the header itself.
		assertEquals("S", list.getAdapter().getItem(selected - 1));
		assertEquals("Star Racer", ((GameDetails) list.getSelectedItem()).get_name());
		// Queued main-looper work runs first, so the key event below acts on the settled
		// selection.
		idle();
		list.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		// Moving up skips the header: if Star Racer is at 5, the S header is at 4, and the
		// selection lands on 3.
		assertEquals(selected - 2, list.getSelectedItemPosition());

		// Recently played: nothing played yet.
		click(play, R.id.iv_recent_id);
		// Before any game is played, the recent view has a single never-played section.
		assertEquals(Collections.singletonList(play.getString(R.string.never_played)), sections(play));

		// No controller: the not-connected alert, and no game starts.
		row(play, "Star Racer").performClick();
		// Drains every intent the click started, so later calls see only newer ones.
		List<Intent> started = started(play);
		// The alert is recognised by its title extra, the text of the not-connected message.
		assertTrue(titles(started).contains(play.getString(R.string.you_wont_have_experience)));
		assertFalse(packages(started).contains("com.example.starracer"));

		// With a controller the game starts and moves to the recently played.
		GamepadBaseActivity.setLaunchState(LaunchState.ROCK_N_ROLL);
		row(play, "Star Racer").performClick();
		assertTrue(packages(started(play)).contains("com.example.starracer"));
		click(play, R.id.iv_categories_id);
		// Recent is chosen again by way of categories, and then shows a most-played section above
		// never-played.
		click(play, R.id.iv_recent_id);
		assertEquals(Arrays.asList(play.getString(R.string.most_played), play.getString(R.string.never_played)), sections(play));
	}

	@Test
	public void shopListsTheCatalogAndOpensCategoriesAndGames() {
		startApp();
		GamepadMain_Shop shop = Robolectric.buildActivity(GamepadMain_Shop.class).setup().get();

		click(shop, R.id.iv_categories_id);
		// Collects every visible text of every row, so category names and any other row texts all
		// appear in one flat list.
		List<String> categories = texts(shop);
		// The free category is always the first row of the category view.
		assertEquals(shop.getString(R.string.free_category), categories.get(0));
		assertTrue(categories.containsAll(Arrays.asList("Brain", "Racing")));
		assertFalse("hidden game's genre", categories.contains("Sports"));

		// A category row opens the category screen; the intent is taken from the shadow and then
		// built as its own activity.
		row(shop, "Racing").performClick();
		Intent intent = shadowOf(shop).getNextStartedActivity();
		assertEquals(GamepadMain_Category.class.getName(), intent.getComponent().getClassName());
		GamepadMain_Category category = Robolectric.buildActivity(GamepadMain_Category.class, intent).setup().get();
		// The category screen lists a featured header followed by the genre's games.
		assertEquals(Arrays.asList(shop.getString(R.string.featured), "Star Racer"), names(category));
		// The resource id the category icon was loaded from shows that the screen picked the
		// selected-state drawable for racing.
		assertEquals(R.drawable.racing_selected, drawable(category, R.id.iv_category_id));

		click(shop, R.id.iv_recent_id);
		// The shop's recent view shows the game without any header row.
		assertEquals(Collections.singletonList("Star Racer"), names(shop));
		row(shop, "Star Racer").performClick();
		intent = shadowOf(shop).getNextStartedActivity();
		assertEquals(GamepadMain_GameDetails.class.getName(), intent.getComponent().getClassName());
		// The game travels to the details screen as a serializable extra under this key.
		assertEquals("Star Racer", ((GameDetails) intent.getSerializableExtra("game_details_obj")).get_name());
	}

	@Test
	public void gameDetailsBuyOffersTheStoresOrLeavesTheApp() {
		startApp();
		// One store: its price on the button, and buying leaves the app for the store.
		GamepadMain_GameDetails details = details("Star Racer");
		Button buy = (Button) details.findViewById(R.id.buy_btn1_id);
		assertEquals("$1.99", buy.getText().toString());
		// With only one store, the second buy button is hidden entirely rather than left empty.
		assertEquals(View.GONE, details.findViewById(R.id.buy_btn2_id).getVisibility());
		buy.performClick();
		// Buying starts the common alert carrying the store link, not the store itself.
		Intent alert = lastStarted(details);
		assertEquals(GamepadAlert_Common.class.getName(), alert.getComponent().getClassName());
		// The link is built from the game's package name.
		assertEquals("https://play.google.com/store/apps/details?id=com.example.starracer", alert.getStringExtra("launchUrl"));

		// Two stores give it free: the buy options list both.
		details = details("Block Drop");
		buy = (Button) details.findViewById(R.id.buy_btn1_id);
		// A free game shows the free label on its button in place of a price.
		assertEquals(details.getString(R.string.free), buy.getText().toString());
		buy.performClick();
		Intent options = lastStarted(details);
		assertEquals(GamepadAlert_BuyOptions.class.getName(), options.getComponent().getClassName());
		// With more than one store, the buy options alert gets the full store list as a
		// serializable extra.
		assertEquals(2, ((List<?>) options.getSerializableExtra("store_list")).size());
	}

	@Test
	public void searchFiltersByNameIgnoringCaseThenByPlayOrShop() {
		install("com.example.starracer", "Star Racer");
		startApp();
		GamepadMain_Search search = Robolectric.buildActivity(GamepadMain_Search.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.searchList_id);

		// Matching ignores case and position: every listed name contains an r or R somewhere, for
		// example Block Drop through its capital D's neighbour r.
		type(search, "R");
		assertEquals(Arrays.asList("Block Drop", "Iron Fist Arena", "Star Racer"), names(list));
		// The play filter keeps only installed games, leaving Star Racer.
		click(search, R.id.tv_play_id);
		assertEquals(Collections.singletonList("Star Racer"), names(list));
		click(search, R.id.tv_shop_id);
		// The shop filter keeps the games that are not installed.
		assertEquals(Arrays.asList("Block Drop", "Iron Fist Arena"), names(list));
		// The no-filter tab is chosen again before typing, so the next search covers the whole
		// catalog.
		click(search, R.id.tv_none_id);
		type(search, "pinBALL");
		assertEquals(Collections.singletonList("Pinball Pack"), names(list));

		type(search, "zzz");
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty_layout_id).getVisibility());
		// With no match, the empty layout replaces the list instead of the list being shown empty.
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void settingsListsTheSyncedControllersAndUnsyncsOne() {
		BluetoothDevice pocket = controller("00:11:22:33:44:55", "MOGA Pocket");
		shadowOf(_adapter).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singletonList(pocket)));
		startApp();
		GamepadMain_Settings settings = Robolectric.buildActivity(GamepadMain_Settings.class).setup().get();

		click(settings, R.id.tv_syncedcontrollers_id);
		ViewGroup rows = (ViewGroup) settings.findViewById(R.id.settingscontent_layout_id);
		// Each synced controller row shows the type's name followed by a running number.
		assertEquals(settings.getString(R.string.moga_pocket) + " 1", text(rows.getChildAt(0), R.id.tv_devicename_id));

		rows.getChildAt(0).findViewById(R.id.unpair_btn_id).performClick();
		IntentForResult confirm = shadowOf(settings).getNextStartedActivityForResult();
		// The confirmation is started for a result, with this request code identifying the unsync
		// question.
		assertEquals(12, confirm.requestCode);
		assertEquals(settings.getString(R.string.unsync_confirmation_msg), confirm.intent.getStringExtra("title"));
		// The confirmation's result code is handed straight back to the settings screen, as if the
		// user had answered it.
		shadowOf(settings).receiveResult(confirm.intent, 501, null);
		// The bond is removed on another thread, so the state is polled for up to 100 times 20 ms,
		// two seconds, before the assertion.
		for (int i = 0; i < 100 && pocket.getBondState() != BluetoothDevice.BOND_NONE; i++)
			sleep(20);
		assertEquals(BluetoothDevice.BOND_NONE, pocket.getBondState());
		// The unsync thread then waits 10 s to refresh the list itself; the bond change below does it now.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			for (StackTraceElement frame : thread.getStackTrace())
				if (frame.getClassName().startsWith(GamepadMain_Settings.class.getName()))
					thread.interrupt();

		// The system reports the bond change: the list drops the controller.
		shadowOf(_adapter).setBondedDevices(new HashSet<BluetoothDevice>());
		// The bond-state broadcast carries the device, as the system's own broadcast does.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, pocket));
		// The broadcast is delivered on the main looper, so idling it makes the receiver run
		// before the row count is read.
		idle();
		// The only child left is the row with the add-controller button.
		assertEquals(1, rows.getChildCount());
		assertNotNull(rows.findViewById(R.id.add_moga_btn_id));
	}

	@Test
	public void settingsHelpOpensFaqSupportAndAboutAndExitReturnsToSplash() {
		// A single bonded controller decides which help topics the FAQ shows.
		shadowOf(_adapter).setBondedDevices(new HashSet<BluetoothDevice>(
				Collections.singletonList(controller("00:11:22:33:44:55", "MOGA Pocket"))));
		startApp();
		GamepadMain_Settings settings = Robolectric.buildActivity(GamepadMain_Settings.class).setup().get();

		click(settings, R.id.tv_help_id);
		ViewGroup rows = (ViewGroup) settings.findViewById(R.id.settingscontent_layout_id);
		// Help rows sit at fixed positions: 0 opens the FAQ, 2 customer support, 6 the HID page.
		rows.getChildAt(0).performClick();
		// open() asserts the intent's target class before building it, so a wrong screen fails
		// here and not later.
		GamepadMain_FAQ faq = open(GamepadMain_FAQ.class, shadowOf(settings).getNextStartedActivity());
		// The Pocket is paired: help meant only for the Pro is left out.
		assertEquals(Arrays.asList("How do I start a game?", "How do I switch the controller's mode?"), questions(faq));
		click(faq, R.id.tv_shop_id);
		// The shop topic has three questions, one more than the play topic.
		assertEquals(3, questions(faq).size());
		ViewGroup help = (ViewGroup) faq.findViewById(R.id.helpcontent_layout_id);
		// Questions are the even children, so child 4 is the third question's row, and clicking it
		// starts an alert with a link.
		help.getChildAt(4).performClick();
		assertEquals("http://vendor.example/controllers", lastStarted(faq).getStringExtra("launchUrl"));

		rows.getChildAt(2).performClick();
		GamepadMain_CustomerSupport support = open(GamepadMain_CustomerSupport.class, shadowOf(settings).getNextStartedActivity());
		assertEquals(support.getString(R.string.customer_support), text(support, R.id.tv_play_id));
		// The support text is shown without raw link markup.
		assertFalse(text(support, R.id.tv_text_id).contains("<a"));
		rows.getChildAt(6).performClick();
		GamepadMain_AboutHID about = open(GamepadMain_AboutHID.class, shadowOf(settings).getNextStartedActivity());
		assertTrue(text(about, R.id.tv_text_id).startsWith("In HID mode"));

		// Back is pressed on settings before the exit tab is clicked.
		settings.onBackPressed();
		click(settings, R.id.tv_exit_app_id);
		IntentForResult confirm = shadowOf(settings).getNextStartedActivityForResult();
		// The exit confirmation uses its own request code, distinct from the unsync one.
		assertEquals(15, confirm.requestCode);
		// A different result code from the unsync answer is returned here, and the screen then
		// starts the splash.
		shadowOf(settings).receiveResult(confirm.intent, 500, null);
		Intent splash = shadowOf(settings).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		// The splash is told to exit through a boolean extra.
		assertTrue(splash.getBooleanExtra("exit", false));
	}

	@Test
	public void gameListsUseTwoColumnsInLandscapeAndThreeOnXlargeLandscape() {
		startApp();
		// Qualifiers must be set before the activity is built, because the layout and adapter
		// choice happen during setup.
		RuntimeEnvironment.setQualifiers("land");
		GamepadMain_Shop shop = Robolectric.buildActivity(GamepadMain_Shop.class).setup().get();
		click(shop, R.id.iv_recent_id);
		ListView list = (ListView) shop.findViewById(R.id.mainList_id);
		assertTrue(list.getAdapter() instanceof TwoColumnGameListAdapter);
		// With convertView null the adapter builds a fresh row, whose children are the columns.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		assertEquals("Star Racer", text(row.getChildAt(0), R.id.tv_name_id));
		// With only one recent game, the column at child 2 has nothing to show and is invisible.
		assertEquals(View.INVISIBLE, row.getChildAt(2).getVisibility());

		// Changing the qualifiers applies only to activities built afterwards, so a new shop is
		// built.
		RuntimeEnvironment.setQualifiers("xlarge-land");
		shop = Robolectric.buildActivity(GamepadMain_Shop.class).setup().get();
		click(shop, R.id.iv_alpha_id);
		list = (ListView) shop.findViewById(R.id.mainList_id);
		SeparatedListAdapter sections = (SeparatedListAdapter) list.getAdapter();
		assertTrue(sections.getSectionAdapter("B") instanceof ThreeColumnGameListAdapter);
		// Position 1 is the first row under the B header; its five children hold the three
		// columns, with Block Drop in the first.
		row = (ViewGroup) sections.getView(1, null, list);
		assertEquals(5, row.getChildCount());
		assertEquals("Block Drop", text(row.getChildAt(0), R.id.tv_name_id));
	}

	// What the splash does first: the app reads its catalog, help pages and settings.
	private static void startApp() {
		// A plain built activity serves as the context that Common hands to the rest of the app.
		Common.setContext(Robolectric.buildActivity(Activity.class).setup().get());
		GamepadApplication.init(false);
	}

	/**
	 * Sets a static field to null through reflection; the null receiver works only for static
	 * fields, and a final field would throw.
	 */
	private static void reset(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	// An installed game answers to its store package, with its catalog name as label, and can be launched.
	private static void install(String packageName, String label) {
		// The package manager then reports the package as installed, labelled with its catalog
		// name.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		// A MAIN and LAUNCHER filter on an activity lets the package manager resolve a launch
		// intent for the package, which starting the game depends on.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/**
	 * Devices come from the test's adapter and are reported as bonded, so they count as synced
	 * controllers.
	 */
	private BluetoothDevice controller(String address, String name) {
		BluetoothDevice device = _adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(device).setCreatedBond(true);
		return device;
	}

	/**
	 * Looks the game up by exact name in the loaded catalog and passes it with its genre, as the
	 * list screens do; a name that is not found throws AssertionError, failing the test with that
	 * name.
	 */
	private static GamepadMain_GameDetails details(String name) {
		for (GameDetails game : GamepadApplication.getDataHolder().getListGames())
			if (game.get_name().equals(name))
				return Robolectric.buildActivity(GamepadMain_GameDetails.class, new Intent(RuntimeEnvironment.getApplication(),
						GamepadMain_GameDetails.class).putExtra("game_details_obj", game).putExtra("category_name", game.get_genre()))
						.setup().get();
		throw new AssertionError(name + " not in the catalog");
	}

	/**
	 * Asserting the target class first makes a wrong navigation fail with both class names shown.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * getNextStartedActivity removes each intent it returns, so the loop empties the queue; with
	 * nothing started, the list is empty.
	 */
	private static List<Intent> started(Activity screen) {
		List<Intent> started = new ArrayList<Intent>();
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;)
			started.add(next);
		return started;
	}

	private static List<String> titles(List<Intent> intents) {
		List<String> titles = new ArrayList<String>();
		for (Intent intent : intents)
			titles.add(intent.getStringExtra("title"));
		return titles;
	}

	/**
	 * An explicit intent gives its component's package; otherwise the intent's own package, so
	 * both kinds of game launch are counted.
	 */
	private static List<String> packages(List<Intent> intents) {
		List<String> packages = new ArrayList<String>();
		for (Intent intent : intents)
			packages.add(intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage());
		return packages;
	}

	/**
	 * Keeps only the most recent intent and discards the earlier ones; returns null if nothing was
	 * started.
	 */
	private static Intent lastStarted(Activity screen) {
		Intent last = null;
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;)
			last = next;
		return last;
	}

	// Types into the search field and waits for the search to come back.
	private static void type(GamepadMain_Search search, String text) {
		// The adapter is cleared and the empty view hidden first, so the loop can tell a fresh
		// result from the previous one.
		ListView list = (ListView) search.findViewById(R.id.searchList_id);
		View empty = search.findViewById(R.id.empty_layout_id);
		list.setAdapter(null);
		empty.setVisibility(View.GONE);
		((EditText) search.findViewById(R.id.edit_search_id)).setText(text);
		// Polls up to 200 times 10 ms, two seconds, idling the looper so posted results apply; if
		// neither signal appears, it returns and the caller's assertions fail.
		for (int i = 0; i < 200 && list.getAdapter() == null && empty.getVisibility() != View.VISIBLE; i++) {
			sleep(10);
			idle();
		}
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static String text(Activity screen, int id) {
		// Searching from the decor view reaches any view in the window.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int drawable(Activity screen, int id) {
		// The resource id a drawable was created from identifies which image is shown.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void idle() {
		// Runs every task queued on the main looper, including ones posted from other threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep(long millis) {
		try {
			// An interrupt turns into a RuntimeException, which fails the test.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	// The section headers of the main list.
	private static List<String> sections(Activity screen) {
		// Copied into a list so it can be compared with expected lists by equality.
		return new ArrayList<String>(((SeparatedListAdapter) ((ListView) screen.findViewById(R.id.mainList_id)).getAdapter()).getSections());
	}

	// The view of the main list row (or game column) that shows the text.
	private static View row(Activity screen, String text) {
		ListView list = (ListView) screen.findViewById(R.id.mainList_id);
		// Rows are built fresh through getView instead of being taken from the screen; clicking a
		// built row still runs the listeners the adapter attached.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			List<String> texts = new ArrayList<String>();
			collect(view, texts);
			// The first row showing the text wins, so a duplicate text later in the list is never
			// reached.
			if (texts.contains(text))
				return view;
		}
		throw new AssertionError(text + " not listed");
	}

	// The texts of the main list, row by row.
	private static List<String> texts(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.mainList_id);
		List<String> texts = new ArrayList<String>();
		// Row texts are appended in list order, each row's texts in depth-first order.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			collect(list.getAdapter().getView(i, null, list), texts);
		return texts;
	}

	// The game names and section headers of a list.
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// A null adapter gives an empty list instead of a failure, which covers searches that have
		// not filled the list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) view.findViewById(R.id.tv_name_id);
			// A row without a name view is taken to be a header, whose view is itself the
			// TextView.
			names.add(name != null ? name.getText().toString() : ((TextView) view).getText().toString());
		}
		return names;
	}

	private static List<String> names(Activity screen) {
		return names((ListView) screen.findViewById(R.id.mainList_id));
	}

	private static List<String> questions(GamepadMain_FAQ faq) {
		ViewGroup help = (ViewGroup) faq.findViewById(R.id.helpcontent_layout_id);
		List<String> questions = new ArrayList<String>();
		// Children alternate between question and answer, so only even positions are read.
		for (int i = 0; i < help.getChildCount(); i += 2)
			questions.add(text(help.getChildAt(i), R.id.tv_question_id));
		return questions;
	}

	private static void collect(View view, List<String> texts) {
		// Only the TextView's own visibility is checked; a Button is a TextView, so its label
		// counts too.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			texts.add(((TextView) view).getText().toString());
		// Recurses depth-first into children, including those of a hidden parent group.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
