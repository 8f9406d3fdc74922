/*
 * Loads the game catalog, app configuration, advertisement campaigns and help lists into the
 * DataHolder and Configuration objects that callers read through the two getters. readData drives
 * the load. Outside developer builds it can fetch the config XML, then parses it, fetches and
 * parses the catalog (flagging newly added games and appending GamePAK games), fetches and parses
 * the advertisement file, and then loads the three help files. Developer builds instead scan
 * installed packages and a local game config file. Each download shown goes through
 * validateResponse, which replaces the local file only when the expected element is present; the
 * config, catalog, GamePAK and help parsers fall back to a bundled asset copy when the local file
 * is missing.
 */
package com.vallerel.pivot.mogapgp.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.vallerel.pivot.mogapgp.utils.AssetHelper;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.ImageDownloader;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.PackageHelper;
import com.vallerel.pivot.mogapgp.utils.StorageHelper;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.BasicManagedEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the parsed state in two fields that every parse method writes into, so the order of calls
 * in readData decides what later steps can see.
 */
class DataEngine {

	/**
	 * Upper bound on the persisted "new games" list; createNewGamesList keeps only the first ten
	 * entries after sorting newest first.
	 */
	private static final int MAX_NEW_GAMES_NUMBER = 10;

	/**
	 * File names are resolved under Common.getCommonFolderPath(), and bundled defaults are copied
	 * from assets with the same names.
	 */
	public static final String ADVERTISEMENT_FILE = "Advertisement.xml";
	private static final String CONFIG_FILE = "Config.xml";
	private static final String GAMEPAK_CONFIG_FILE = "GamePAK.xml";
	private static final String XML_EXTENSION = ".xml";
	private static final String CATALOG = "Catalog_";
	/**
	 * Fallback catalog used when no locale-specific catalog has been downloaded, whatever the
	 * device locale.
	 */
	private static final String DEFAULT_CATALOG_FILE = "Catalog_" + "en_US" + XML_EXTENSION;
	/**
	 * Asset subdirectory searched first on devices for which Common.isKindleFireDevice() is true.
	 */
	private static final String ASSETS_KINDLE_DIR = "kindle/";

	/**
	 * These five names are XML attribute names on help "item" elements, not child element names.
	 */
	private static final String ID = "id";
	private static final String QUESTION = "question";
	private static final String ANSWER = "answer";
	private static final String URL = "url";
	private static final String TYPE = "mogatype";

	/**
	 * Class-name prefix that loadDeveloperGames looks for inside other installed packages' dex
	 * files.
	 */
	private static final String CONTROLLER_PACKAGE = "com.vallerel.controller.";

	private static final String ROOT_GAME = "Game";
	private static final String ITEM = "item";
	private static final String ROOT_BANNERAPI_MODEL = "BannerApiModel";
	private static final String ROOT_CAMPAIGNAPI_MODEL = "CampaignApiModel";

	/**
	 * NODE_BUYURL and NODE_URL share the tag "Url", and NODE_PACKAGENAME and NODE_PACKAGE_NAME
	 * share "PackageName", so in each pair both read the same element.
	 */
	private static final String NODE_BUYURL = "Url";
	private static final String NODE_IS_POPULAR = "is_popular";
	private static final String NODE_IS_PURCHASED = "is_purchased";
	private static final String NODE_EMULATOR = "emulator";

	private static final String NODE_VISIBLE = "Visible";
	private static final String NODE_PACKAGENAME = "PackageName";
	private static final String NODE_STARTDATE = "StartDate";
	private static final String NODE_NAME = "Label";
	private static final String NODE_IMAGE = "Image";
	private static final String NODE_IS_INTERNAL = "IsInternal";
	private static final String NODE_URL = "Url";
	private static final String NODE_ID = "Name";
	private static final String NODE_PRICE = "Price";
	private static final String NODE_PNAME = "Publisher";
	private static final String NODE_DESCRIPTION = "Description";
	private static final String ROOT_CONFIGURATION = "configuration";
	private static final String NODE_MAX_TIME_TO_WAIT = "max_time_to_wait_for_server_response";
	private static final String NODE_BUY_MOGA_URL = "buy_moga_url";
	private static final String NODE_POWERA_URL = "powera_url";
	private static final String NODE_POWERA_PRIVACY_URL = "powera_privacy_url";
	private static final String NODE_FAQ_BASE_URL = "faq_base_url";
	private static final String NODE_FAQ_BASE_URL_KINDLE = "faq_base_url_kindle";
	private static final String NODE_COMPATIBLE_DEVICES = "CompatibleDevices";

	/**
	 * Exact, case-sensitive CampaignType values that decide which Configuration slot a campaign
	 * fills.
	 */
	private static final String NODE_VAL_BANNER = "Banner";
	private static final String NODE_VAL_INTERSTIALS = "Interstitial";

	private static final String NODE_WEIGHT = "Weight";
	private static final String NODE_PACKAGE_NAME = "PackageName";
	private static final String ROOT_STORE_ITEM = "StoreItem";

	private static final String NODE_CLASS_NAME = "ClassName";
	private static final String NODE_GENRE = "Genre";
	private static final String NODE_PAID_PACKAGE_NAME = "PaidVersionPackageName";

	private static final String NODE_ICON = "IconUrl";

	/**
	 * The icon URL is built from IconBaseUrl plus the game id plus a density suffix chosen from
	 * the comma-separated IconFormats list.
	 */
	private static final String NODE_ICON_BASE = "IconBaseUrl";

	private static final String NODE_ICON_FORMATS = "IconFormats";

	/**
	 * Latest published app versions; when absent, parseConfigFile falls back to the installed
	 * package's own version.
	 */
	private static final String NODE_CURRENT_VERSION = "current_version";

	private static final String NODE_CURRENT_VERSION_AMAZON = "amazon_current_version";

	private static final String NODE_STORE_NAME = "StoreName";

	private static final String NODE_ROM_FILENAME = "romfilename";

	private static final String NODE_CAMPAIGN_TYPE = "CampaignType";

	private static final String NODE_STAR_RATINGS = "Ratings";

	private static final String NODE_TOTAL_RATINGS = "TotalRatings";

	private static final String NODE_TRIAL_VERSION = "IsTrialVersion";

	private static final String NODE_MOGA_MODE = "MogaMode";

	private static final String NODE_METHOD = "Method";

	private static final String NODE_FEATURED = "Featured";

	private static final String NODE_PUBLISHED_DATE = "PublishDate";

	private static final String NODE_MAPPING_FILE = "MappingFile";

	/**
	 * Filled by parseConfigFile and parseCampaignModel; readData reads its timeout before the
	 * config file is re-parsed.
	 */
	private Configuration _configuration = null;

	/**
	 * Receives the game list and the three help lists; parsers replace or append to its game list.
	 */
	private DataHolder _dataHolder = null;

	/**
	 * Both holders start empty and are populated only when readData or updateCatalog runs.
	 */
	public DataEngine() {

		_dataHolder = new DataHolder();
		_configuration = new Configuration();
	}

	public DataHolder getDataHolder() {

		return _dataHolder;
	}

	public Configuration getConfiguration() {

		return _configuration;
	}

	/**
	 * getElementsByTagName searches all descendants, so the first matching tag anywhere under the
	 * element wins, including tags nested in StoreItem children. A missing tag yields item(0) ==
	 * null and therefore an empty string rather than an exception. After trimming, inner line
	 * breaks are removed too, so "Foo\nBar" becomes "FooBar".
	 */
	private String getValue(Element fElement, String tagName) {
		return getElementValue(fElement.getElementsByTagName(tagName).item(0))
				.trim().replace("\n", "").replace("\r", "");
	}

	/**
	 * Returns only the first TEXT_NODE child; a value written only as CDATA gives an empty string,
	 * because CDATA sections have a different node type.
	 */
	private final String getElementValue(Node elem) {
		Node child;
		if (elem != null && elem.hasChildNodes()) {
			for (child = elem.getFirstChild(); child != null; child = child
					.getNextSibling()) {
				if (child.getNodeType() == Node.TEXT_NODE) {
					return child.getNodeValue();
				}
			}
		}
		return "";
	}

	/**
	 * Turns each Game element into a GameDetails and appends it to the caller's list. Every field
	 * is read in its own try block, so one bad field never drops the game. The only reason to skip
	 * a game is an empty name or publisher, checked at the end.
	 */
	private void parseGameObjects(NodeList root_element,
			ArrayList<GameDetails> list, GameDetails.GAME_TYPE type) {

		for (int i = 0; i < root_element.getLength(); i++) {
			Element subroot_el = (Element) root_element.item(i);
			GameDetails item = new GameDetails();

			try {
				item.set_Id(getValue(subroot_el, NODE_ID));
			} catch (Exception e) {
				item.set_Id("");
			}

			// URLDecoder turns '+' into a space and %xx sequences into characters; a malformed
			// escape throws, and the name falls back to empty, which later makes the game be
			// skipped.
			try {
				item.set_name(URLDecoder.decode(getValue(subroot_el, NODE_NAME)));
			} catch (Exception e) {
				item.set_name("");
			}
			try {
				item.setPublisherName(URLDecoder.decode(getValue(subroot_el,
						NODE_PNAME)));
			} catch (Exception e) {
				item.setPublisherName("");
			}
			try {

				// The id is appended right after the base URL, so the id must already have been
				// read above.
				String ImageBaseURL = getValue(subroot_el, NODE_ICON_BASE);
				ImageBaseURL += item.get_Id();
				String density = "mdp";
				String arrSuffix = getValue(subroot_el, NODE_ICON_FORMATS);
				
				// Screen density can only be read through an Activity's window manager; with any
				// other context, or at a density not listed in the switch, the suffix stays "mdp".
				if (Common.getContext() instanceof Activity) {
					DisplayMetrics dm = new DisplayMetrics();
					((Activity) Common.getContext()).getWindowManager()
							.getDefaultDisplay().getMetrics(dm);
					// Each density case uses its own suffix if IconFormats lists it, otherwise the
					// first listed format. Example: IconFormats "ldp,xhdp" on a high-density
					// screen gives "ldp".
					switch (dm.densityDpi) {
					case DisplayMetrics.DENSITY_MEDIUM:
						if(arrSuffix.contains("mdp")){
							density = "mdp";
						}else{
							density = arrSuffix.split(",")[0];
						}
						break;
					case DisplayMetrics.DENSITY_HIGH:
						// The high-density case compares whole comma-separated tokens, because a
						// substring test would also match "xhdp".
						if(Arrays.asList(arrSuffix.split(",")).contains("hdp")){
							density = "hdp";
						}else{
							density = arrSuffix.split(",")[0];
						}
						break;
					case DisplayMetrics.DENSITY_XHIGH:
						if(arrSuffix.contains("xhdp")){
							density = "xhdp";
						}else{
							density = arrSuffix.split(",")[0];
						}
						break;
					case DisplayMetrics.DENSITY_LOW:
						if(arrSuffix.contains("ldp")){
							density = "ldp";
						}else{
							density = arrSuffix.split(",")[0];
						}
						break;
					}
				}
				
				ImageBaseURL += "_" + density + ".png";

				item.set_iconUrl(ImageBaseURL);
			} catch (Exception e) {

			}

			// An explicit icon URL overrides the one built from the base URL.
			try {
				String IconUrl = getValue(subroot_el, NODE_ICON);

				if (IconUrl != null && IconUrl.length() > 0) {
					item.set_iconUrl(IconUrl);
				}

			} catch (Exception e) {

			}

			try {
				String strDescription = URLDecoder
						.decode(getValue(subroot_el, NODE_DESCRIPTION));
				item.set_description(strDescription);
			} catch (Exception e) {
				item.set_description("");
			}

			// Each StoreItem becomes one StoreDetails. An exception in any item discards the whole
			// store list for this game and leaves it empty.
			try {
				NodeList arrStoreItem = subroot_el
						.getElementsByTagName(ROOT_STORE_ITEM);
				ArrayList<StoreDetails> listStoreItem = new ArrayList<StoreDetails>();

				for (int j = 0; j < arrStoreItem.getLength(); j++) {
					Element subroot_el_storeitem = (Element) arrStoreItem
							.item(j);

					StoreDetails packObj = new StoreDetails();
					packObj.set_storeId(getValue(subroot_el_storeitem,
							NODE_STORE_NAME));
					packObj.set_price(getValue(subroot_el_storeitem,
							NODE_PRICE));
					packObj.set_purchaseURL(getValue(subroot_el_storeitem,
							NODE_BUYURL));
					packObj.set_packageName(getValue(subroot_el_storeitem,
							NODE_PACKAGE_NAME));

					// Only the text "true" in any letter case marks a trial version; a missing tag
					// reads as "" and so gives false.
					packObj.set_isTrialVersion(getValue(
							subroot_el_storeitem, NODE_TRIAL_VERSION)
							.equalsIgnoreCase("true"));

					packObj.set_paidGameId(getValue(subroot_el_storeitem,
							NODE_PAID_PACKAGE_NAME));

					packObj.set_imageUrl(getValue(subroot_el_storeitem, NODE_IMAGE));

					// The store image is downloaded synchronously while parsing, so catalog
					// parsing time grows with the number of store items.
					Drawable drawable = downloadImage(packObj.get_imageUrl());

					packObj.set_imageDrawable(drawable);

					listStoreItem.add(packObj);
				}

				item.set_storeList(listStoreItem);

			} catch (Exception e) {
				item.set_storeList(new ArrayList<StoreDetails>());
			}

			try {
				item.set_targetClass(getValue(subroot_el, NODE_CLASS_NAME));
			} catch (Exception e) {
				item.set_targetClass("");
			}

			try {
				// A missing or non-numeric rating makes parseFloat throw, giving a rating of 0.
				item.setStarRating(Float.parseFloat(getValue(subroot_el,
						NODE_STAR_RATINGS)));
			} catch (Exception e) {
				item.setStarRating(0f);
			}

			try {
				item.setTotalRatings(Long.parseLong(getValue(subroot_el,
						NODE_TOTAL_RATINGS)));
			} catch (Exception e) {
				item.setTotalRatings(1127);
			}

			// Because getValue returns "" for a missing tag, the "Other" default applies only if
			// reading throws.
			try {
				item.set_genre(getValue(subroot_el, NODE_GENRE));
			} catch (Exception e) {
				item.set_genre("Other");
			}

			try {
				item.set_isPopular(getValue(subroot_el, NODE_IS_POPULAR)
						.equalsIgnoreCase("true"));
			} catch (Exception e) {
				item.set_isPopular(false);
			}

			try {
				item.set_isPurchased(getValue(subroot_el, NODE_IS_PURCHASED)
						.equalsIgnoreCase("true"));
			} catch (Exception e) {
				item.set_isPurchased(false);
			}

			try {
				// The prefix is always added, so a game with no emulator tag gets the path
				// "emulators/".
				item.setEmulatorPath("emulators/"
						+ getValue(subroot_el, NODE_EMULATOR));
			} catch (Exception e) {
				item.setEmulatorPath("");
			}

			// An empty CompatibleDevices list means every device is compatible; otherwise the game
			// is compatible only when the list text contains Build.MODEL as a substring.
			try {
				String strCompatibleDevice = getValue(subroot_el,
						NODE_COMPATIBLE_DEVICES);
				boolean isCompatibleGame = true;
				if (strCompatibleDevice != null
						&& strCompatibleDevice.length() > 0) {
					if (strCompatibleDevice.contains(android.os.Build.MODEL)) {
						isCompatibleGame = true;
					} else {
						isCompatibleGame = false;
					}
				}
				item.set_isCompaibleGame(isCompatibleGame);
			} catch (Exception e) {
				// If we do not have this value. Consider the game as compatible
				item.set_isCompaibleGame(true);
			}

			try {
				item.set_mappingFile(getValue(subroot_el, NODE_MAPPING_FILE));
			} catch (Exception e) {
				item.set_mappingFile("");
			}
			
			try {
				item.set_mogaMode(getValue(subroot_el, NODE_MOGA_MODE));
			} catch (Exception e) {
				item.set_mogaMode("");
			}
			
			try {
				String romFileName = getValue(subroot_el, NODE_ROM_FILENAME);
				item.set_romFileName(Constants.ROM_GAMES_FOLDER + romFileName);
				
				// An asset stored with an extra ".mp3" suffix is copied without it.
				String newFileName = romFileName;
				// indexOf finds the first ".mp3", so "game.bin.mp3" becomes "game.bin".
				if(romFileName.endsWith(".mp3")){
					newFileName = romFileName.substring(0, romFileName.indexOf(".mp3"));
					item.set_romFileName(Constants.ROM_GAMES_FOLDER + newFileName);
				}
				
				// The name is resolved canonically, and the asset is copied only when the result
				// stays inside the ROM folder; a name such as "../x" clears the ROM path instead.
				if (isInsideFolder(Constants.ROM_GAMES_FOLDER, newFileName)) {
					AssetHelper.createFileFromAssets("roms/" + romFileName, newFileName,
							Constants.ROM_GAMES_FOLDER);
				} else {
					item.set_romFileName("");
				}
			} catch (Exception e) {
				item.set_romFileName("");
			}

			try {
				item.set_featured(getValue(subroot_el, NODE_FEATURED)
						.equalsIgnoreCase("true"));
			} catch (Exception e) {
				item.set_featured(false);
			}

			item.set_type(type);
			try {
				// Visibility defaults to true: only the exact text "false", in any case, hides a
				// game, so a missing tag keeps it visible.
				item.set_Visible(!getValue(subroot_el, NODE_VISIBLE)
						.equalsIgnoreCase("false"));
			} catch (Exception e) {
				item.set_Visible(true);
			}

			try {
				item.set_publishedDate(getValue(subroot_el, NODE_PUBLISHED_DATE));
			} catch (Exception e) {
				item.set_publishedDate("");
			}

			// Name and publisher are mandatory; a game missing either is left out of the list.
			if (item.get_name() != null && item.get_name().length() != 0
					&& item.getPublisherName() != null
					&& item.getPublisherName().length() != 0) {
				list.add(item);
			} else {
				System.out.println("Mandatory game attributes are missing, so just skip this game.");
			}
		}
	}

	/**
	 * Compares canonical paths, so "." and ".." segments and symbolic links are resolved before
	 * the prefix check. Adding the separator prevents a sibling folder such as "roms2" from
	 * matching base "roms".
	 */
	private static boolean isInsideFolder(String folder, String name) throws IOException {
		File base = new File(folder).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		return target.equals(base)
				|| target.getPath().startsWith(base.getPath() + File.separator);
	}

	/**
	 * Each CampaignApiModel element is stored in the Banner or Interstitial slot of _configuration
	 * according to its type; a later campaign of the same type overwrites an earlier one, and
	 * other types are discarded after parsing.
	 */
	private void parseCampaignModel(NodeList root_element) {
		for (int i = 0; i < root_element.getLength(); i++) {
			Element subroot_el = (Element) root_element.item(i);

			CampaignModel item = new CampaignModel();

			try {
				item.set_type(getValue(subroot_el, NODE_CAMPAIGN_TYPE));
			} catch (Exception e) {
				item.set_type("");
			}

			try {
				item.set_method(getValue(subroot_el, NODE_METHOD));
			} catch (Exception e) {
				item.set_method("");
			}

			try {
				// A missing Label reads as "", so the "first" default is used only when reading
				// throws.
				item.set_name(getValue(subroot_el, NODE_NAME).toLowerCase());
			} catch (Exception e) {
				item.set_name("first");
			}

			try {
				item.set_startDate(getValue(subroot_el, NODE_STARTDATE));
			} catch (Exception e) {
				item.set_startDate("");
			}

			// getElementsByTagName collects BannerApiModel elements at any depth below the
			// campaign, not just direct children.
			NodeList root_banners = subroot_el
					.getElementsByTagName(ROOT_BANNERAPI_MODEL);
			ArrayList<BannerModel> listBanner = new ArrayList<BannerModel>();
			parseBanners(root_banners, listBanner);

			item.set_listBanners(listBanner);

			if (item.get_type().equals(NODE_VAL_BANNER)) {
				_configuration.setCampaignModel_Banner(item);
			} else if (item.get_type().equals(NODE_VAL_INTERSTIALS)) {
				_configuration.setCampaignModel_Interstitials(item);
			}
		}

		// Images are downloaded only for the two campaigns that ended up stored, after all
		// campaigns are parsed, so overwritten campaigns never trigger downloads.
		if (_configuration.getCampaignModel_Banner() != null) {
			ArrayList<BannerModel> bannerList = _configuration
					.getCampaignModel_Banner().get_listBanners();

			if (bannerList != null)
				for (BannerModel model : bannerList) {
					Drawable drawable = downloadImage(model.get_image());
					model.set_drawable(drawable);
				}
		}

		if (_configuration.getCampaignModel_Interstitials() != null) {
			ArrayList<BannerModel> bannerList = _configuration
					.getCampaignModel_Interstitials().get_listBanners();

			if (bannerList != null)
				for (BannerModel model : bannerList) {
					Drawable drawable = downloadImage(model.get_image());
					model.set_drawable(drawable);
				}
		}
	}

	/**
	 * Every BannerApiModel element yields one BannerModel, even when all its fields are empty.
	 */
	private void parseBanners(NodeList root_element,
			ArrayList<BannerModel> list) {
		for (int i = 0; i < root_element.getLength(); i++) {
			Element subroot_el = (Element) root_element.item(i);

			BannerModel item = new BannerModel();

			try {
				item.set_image(getValue(subroot_el, NODE_IMAGE));
			} catch (Exception e) {
				item.set_image("");
				item.set_drawable(null);
			}

			try {
				// Lower-casing first makes "TRUE" and "True" count as internal; a missing tag
				// gives "" and so false, while true is used only when reading throws.
				item.set_isInternal(getValue(subroot_el, NODE_IS_INTERNAL)
						.toLowerCase().equals("true"));
			} catch (Exception e) {
				item.set_isInternal(true);
			}

			try {
				item.set_packageName(getValue(subroot_el, NODE_PACKAGENAME));
			} catch (Exception e) {
				item.set_packageName("");
			}

			try {
				item.set_url(getValue(subroot_el, NODE_URL));
			} catch (Exception e) {
				item.set_url("");
			}

			try {
				// A missing or non-numeric weight makes parseInt throw, giving 0.
				item.set_weight(Integer.parseInt(getValue(subroot_el,
						NODE_WEIGHT)));
			} catch (Exception e) {
				item.set_weight(0);
			}

			list.add(item);
		}
	}

	/**
	 * Entry point for the whole load. isOnline decides whether the config, catalog, advertisement
	 * and help files are fetched or only read from local copies and assets.
	 */
	public void readData(boolean isOnline) {
		String strCatalogFilePath = null;
		if (Common.BUILD_MODE != Enumerators.BuildMode.DEVELOPER_BUILD) {
			// The timeout is read before parseConfigFile runs, so both requests here use the value
			// already held in _configuration from an earlier parse or its initial state.
			int timeOut = _configuration.getMaxTimeToWaitForServerResponse();
			if (isOnline == true) {
				// The response replaces Config.xml only if it contains a "configuration" element;
				// otherwise the previous local file stays and is parsed below.
				InputStream stream = SDKManager.getConfig(timeOut);
				if (stream != null)
					validateResponse(stream, "configuration", Common.getCommonFolderPath() + CONFIG_FILE);
			}
			// Runs whether or not a download happened; with no local file it copies the bundled
			// Config.xml first.
			parseConfigFile();

			// Returns the locale-specific catalog path whether or not the download succeeded, so
			// parsing may use an older copy or the bundled default.
			strCatalogFilePath = downloadCatalogFileNew(isOnline,
					"http://storage.example/general/games.xml");
			parseCatalogFile(strCatalogFilePath);
			
			// Delete any previously stored advertisement file, then fetch the current one.
			File file = new File(Common.getCommonFolderPath() + ADVERTISEMENT_FILE);
			// Deleting first means that a failed or invalid fetch leaves no advertisement file, so
			// no stale campaigns are parsed.
			file.delete();
			
			if (isOnline == true) {
				// The stored update time is passed to the request and is refreshed only after a
				// response containing CampaignApiModel has been saved.
				InputStream stream = SDKManager.getAdvertisment(ApplicationPrefs.getAdUpdateTime(Common.getContext()), timeOut);
				if (stream != null && validateResponse(stream, "CampaignApiModel", file.getPath()))
					ApplicationPrefs.setAdUpdateTime(Common.getContext(), System.currentTimeMillis());
				parseAdvertisementFile();
			}
			getFAQFiles(isOnline);
		} else {
			// Developer builds skip all network access: installed packages are scanned first, then
			// parseGameConfigFile appends games from the local config file to that list.
			loadDeveloperGames();
			parseGameConfigFile();
		}
	}
	
	/**
	 * Load data of current developer version
	 */
	private void loadDeveloperGames() {
		// Without a context nothing is loaded and the existing game list stays as it is.
		if (Common.getContext() != null) {

			PackageManager pm = Common.getContext().getPackageManager();

			// get the list of installed apps.
			List<ApplicationInfo> apps = pm.getInstalledApplications(0);

			if (apps != null) {
				ArrayList<GameDetails> listGames = new ArrayList<GameDetails>();

				for (ApplicationInfo apInfo : apps) {
					/** If we get the app, then make a game object and add it to the games list**/
					try {

						// This app's own package is skipped; each other package is inspected by
						// opening its dex file.
						if (!apInfo.packageName
								.equals(Common.getContext().getPackageName())) {

							// Opening a package's dex can throw, for example when its source file
							// is unreadable; the catch below skips only that package and lets the
							// scan continue.
							DexFile df = new DexFile(apInfo.publicSourceDir);
							if (df != null) {

								Enumeration<String> entries = df.entries();
								if (entries != null) {
									while (entries.hasMoreElements()) {
										String elem = entries.nextElement();
										// One match is enough: the package becomes a single game
										// entry and the break stops scanning its remaining
										// classes.
										if (elem
												.startsWith(DataEngine.CONTROLLER_PACKAGE)) {

											GameDetails obj = new GameDetails();
											obj.set_name(apInfo.loadLabel(pm).toString());
											obj.set_Visible(true);
											obj.setPublisherName("Publisher");
											obj.set_icon(apInfo.loadIcon(pm));
											
											ArrayList<StoreDetails> list = new ArrayList<StoreDetails>();
											
											StoreDetails store = new StoreDetails();
											store.set_packageName(apInfo.packageName);
											list.add(store);
											obj.set_installedPackage(list);
											obj.set_genre("Arcade & Action");
											obj.set_type(GameDetails.GAME_TYPE.DEVICE);
											obj.set_isPurchased(true);
											listGames.add(obj);

											// Leaving the loop still reaches df.close() below, so
											// each opened dex file is closed after a match too.
											break;
										}

									}
								}
								df.close();
							}
						}
					} catch (Exception e) {
					}
				}

				// The holder's list is replaced only when at least one controller package was
				// found.
				if (listGames != null && listGames.size() > 0) {
					_dataHolder.setListGames(listGames);
				}
			}
		}
	}

	private void parseGameConfigFile() {

		// for developer version, if there is a configuration file, we need to parse it's newly added gamepack configuration. 
		
		Logger.write(Logger.LogLevel.INFO, "Common.BUILD_MODE  :: "
				+ Common.BUILD_MODE);

		// Repeats the build-mode check, so a call in any other build mode does nothing.
		if (Common.BUILD_MODE == Enumerators.BuildMode.DEVELOPER_BUILD) {
			File file = new File(Constants.GAME_CONFIG_FILEPATH);
			Logger.write(Logger.LogLevel.DEBUG, "Developer GameConfig File exists :: " + file.exists());
			
			if (file.exists() == false) {
			}
			
			if (file.exists()) {
				
				String sourceUriPrefix = Uri.fromFile(file).toString();
				DocumentBuilderFactory dbf = null;
				DocumentBuilder db = null;
				Document doc = null;
				try {
					dbf = DocumentBuilderFactory.newInstance();
					db = dbf.newDocumentBuilder();
					doc = db.parse(sourceUriPrefix);
					doc.getDocumentElement().normalize();

					// First read the current Games then parse file and update.
					ArrayList<GameDetails> listGames = _dataHolder.getListGames();

					// Games parsed here are appended to the list loaded from installed packages
					// instead of replacing it.
					NodeList root_element = doc.getElementsByTagName("Game");
					parseGameObjects(root_element, listGames,
							GameDetails.GAME_TYPE.DEVICE);

					_dataHolder.setListGames(listGames);

				} catch (Exception e) {

					if (!(e instanceof FileNotFoundException)) {
						// File not found exception is ok.
						Logger.writeException(
								"Exception during parsing of Gameconfig file ",
								e);
					}
				}
			}
		}
	}

	/**
	 * A null path does nothing at all: no parse, no GamePAK merge and no updateGameList.
	 */
	private void parseCatalogFile(String strFilePath) {

		if (strFilePath != null) {

			File file = new File(strFilePath);

			// When no downloaded catalog exists for the current locale, the bundled catalog is
			// copied into the common folder and parsed instead.
			if (file.exists() == false) {
				String strFileResourceName = DEFAULT_CATALOG_FILE;

				if (Common.isKindleFireDevice() == true) {
					strFileResourceName = ASSETS_KINDLE_DIR + DEFAULT_CATALOG_FILE;
				} 
				
				String strFileCreated = AssetHelper.createFileFromAssets(
						strFileResourceName, DEFAULT_CATALOG_FILE,
						Common.getCommonFolderPath());
				Logger.write(Logger.LogLevel.DEBUG,
						"Created Config file from default.");
				file = new File(strFileCreated);
			}

			String sourceUriPrefix = Uri.fromFile(file).toString();
			DocumentBuilderFactory dbf = null;
			DocumentBuilder db = null;
			Document doc = null;
			try {
				dbf = DocumentBuilderFactory.newInstance();
				db = dbf.newDocumentBuilder();
				// Parse failures are logged and leave the holder's existing game list unchanged,
				// but the GamePAK merge and updateGameList below still run.
				doc = db.parse(sourceUriPrefix);
				doc.getDocumentElement().normalize();

				try {
					ArrayList<GameDetails> listGames = new ArrayList<GameDetails>();

					NodeList root_element = doc.getElementsByTagName("Game");
					parseGameObjects(root_element, listGames,
							GameDetails.GAME_TYPE.DEVICE);
					
					// Now we have new list of "listGames", which is all the latest games.. Now getting old list..
					ArrayList<GameDetails> listOldGames = _dataHolder.getListGames();
					
					// Must run before setListGames, because it compares the holder's previous list
					// with the freshly parsed one and flags new games in place.
					createNewGamesList(listOldGames, listGames);

					_dataHolder.setListGames(listGames);
					Logger.write(Logger.LogLevel.DEBUG,
							"Catalog file parsing done SUCCESSFULLY.");

				} catch (Exception e) {
					Logger.writeException("XML PARSING -> Configuration  ", e);
					e.printStackTrace();
				}

			} catch (Exception e) {
				Logger.writeException("ERROR in XMLParsing", e);
				e.printStackTrace();
			}
			
			Context context = Common.getContext();

			// GamePAK games are appended only after the new catalog list is in place, so they are
			// added to the current list.
			if (context != null && ApplicationPrefs.isGamePakInstalled(context)) {
				parseGamePAKFile(context);
			}
			
			_dataHolder.updateGameList();
		}
	}
	
	/**
	 * Add to create the latest Games List.. :)
	 * */
	private void createNewGamesList(
			ArrayList<GameDetails> listOldGames,
			ArrayList<GameDetails> listNewGames) {

		System.out.println("Create New Games list");
		
		// With an empty or null old list (for example the first run) or an empty new list, nothing
		// is flagged as new and the stored new-games list is neither read nor written.
		if (listOldGames == null || listOldGames.size() == 0 || listNewGames == null || listNewGames.size() == 0) {
			System.out.println("Create New Games list : Old Games : " + (listOldGames == null ? 0 : listOldGames.size()));
			System.out.println("Create New Games list : New Games : " + (listNewGames == null ? 0 : listNewGames.size()));
			return;
		}

		// Steps 1 to 3 collect ids present in the new list but not in the old one, each id once.
		// Example: old ids {A,B} and new ids {A,B,C,C} give [C].
		ArrayList<GameDetails> listNewlyAddedGames = new ArrayList<GameDetails>();

		for (GameDetails newGame : listNewGames) {

			// 1. If we find newGame in oldGames list, ignore it. 
			GameDetails oldGame = DoesGamelistContain(listOldGames, newGame);
			if (oldGame == null) {
				// 2. if we find newGame in newGamesList, ignore it as well
				GameDetails addedGame = DoesGamelistContain(listNewlyAddedGames, newGame);
				if (addedGame == null) {
					// 3. Otherwise add this newGame to the list of newlyAddedGames
					listNewlyAddedGames.add(newGame);
				}
			}
		}

		System.out.println("New Games Added by server : " + listNewlyAddedGames.size());

		// Now read the list made from previously added news games.
		ArrayList<GameDetails> listReadNewGames = StorageHelper.readNewGamesList();

		System.out.println("New Games already found : " + (listReadNewGames == null ? 0 : listReadNewGames.size()));

		// if list is null, just create the list.
		if (listReadNewGames == null) {
			// Newly found games are merged into the persisted list by id, so a game that is
			// already stored is not added twice.
			listReadNewGames = new ArrayList<GameDetails>();
		}

		// Add the newly added games list elements to readed new list.. and ignore duplicates.
		for (GameDetails newlyAddedGame : listNewlyAddedGames) {
			GameDetails readGame = DoesGamelistContain(listReadNewGames,
					newlyAddedGame);
			if (readGame == null) {
				listReadNewGames.add(newlyAddedGame);
			}
		}

		System.out.println("Now total newgames : " + listReadNewGames.size());

		// 4. extract the updated list of previously found new games list.
		// check the games entries and remove extra games.
		ArrayList<GameDetails> listToRemoveGames = new ArrayList<GameDetails>();

		// Entries whose id is no longer in the server list are queued for removal. For the rest,
		// another entry with the same id that is not equal to it is queued, so repeated ids
		// collapse.
		for (GameDetails newGame : listReadNewGames) {

			GameDetails gameFound = null;
			gameFound = DoesGamelistContain(listNewGames, newGame);
			// 5. if this previously found game is not in the latest server response, remove it.
			if (gameFound == null) {
				System.out.println("Remove the game : " + newGame.get_name());
				// remove the "newGame"
				listToRemoveGames.add(newGame);
			}

			if (listToRemoveGames.contains(newGame) == false) {
				// 6. If another entry has the same game id, remove that other entry.
				gameFound = DoesGamelistContain(listReadNewGames, newGame, newGame);
				if (gameFound != null) {
					System.out.println("Remove the game : " + gameFound.get_name());
					listToRemoveGames.add(gameFound);
				}
			}
		}

		// remove the games that are not needed anymore..

		listReadNewGames.removeAll(listToRemoveGames);

		System.out.println("Now total newgames size after deletion : " + listReadNewGames.size());

		// Sorts by publish date in descending order, so the newest games come first and the later
		// trim drops the oldest.
		Comparator<GameDetails> comperator = new Comparator<GameDetails>() {
			@Override
			public int compare(GameDetails object1, GameDetails object2) {
				Date startDate1 = object1.getPublishDate();
				Date startDate2 = object2.getPublishDate();
				return startDate2.compareTo(startDate1);
			}

		};

		Collections.sort(listReadNewGames, comperator);

		// 7. If we have more elements in newGamesList list than needed len (10) removed old ones. That is last ones.
		if (listReadNewGames.size() > MAX_NEW_GAMES_NUMBER) {

			// Example: with 13 entries, indexes 10 to 12 are queued and removed, leaving the 10
			// newest.
			int length = listReadNewGames.size();

			listToRemoveGames = new ArrayList<GameDetails>();

			for (int i = MAX_NEW_GAMES_NUMBER; i < length; i++) {
				listToRemoveGames.add(listReadNewGames.get(i));
			}

			listReadNewGames.removeAll(listToRemoveGames);
		}

		// this list needs to be saved in the file again
		StorageHelper.writeNewGamesList(listReadNewGames);

		// Mark the stored new games in the current games list.
		for (GameDetails game : listReadNewGames) {
			System.out.println("New Game is : " + game.get_name());
			// Flags are set on the objects in the freshly parsed list that parseCatalogFile
			// installs next, matched by id, not on the persisted copies.
			GameDetails gd = DoesGamelistContain(listNewGames, game);
			if (gd != null) {
				gd.set_isNewGame(true);
			}
		}		
	}

	/**
	 * Linear search by get_Id() equality that returns the first match, or null when no entry
	 * shares the id.
	 */
	private GameDetails DoesGamelistContain(ArrayList<GameDetails> listGames,
			GameDetails gameToBeSearched) {
		GameDetails returnValue = null;
		for (GameDetails game : listGames) {
			if (game.get_Id().equals(gameToBeSearched.get_Id())) {
				returnValue = game;
				break;
			}
		}
		return returnValue;
	}
	
	/**
	 * Same search, but entries equal to gameToSkip are passed over, which lets a game find another
	 * entry with its own id.
	 */
	private GameDetails DoesGamelistContain(ArrayList<GameDetails> listGames,
			GameDetails gameToBeSearched, GameDetails gameToSkip) {
		GameDetails returnValue = null;
		for (GameDetails game : listGames) {
			if (game.get_Id().equals(gameToBeSearched.get_Id())){
				if (!gameToSkip.equals(game)) {
					returnValue = game;
					break;
				}
			}
		}
		return returnValue;
	}

	/**
	 * Fills _configuration from Config.xml. Each value has its own default, so a missing tag, an
	 * empty element or even a missing configuration root still leaves every setting assigned.
	 */
	private void parseConfigFile() {

		File file = new File(Common.getCommonFolderPath() + CONFIG_FILE);

		// A missing local file is replaced by the bundled asset before parsing.
		if (file.exists() == false) {

			String strFileCreated = AssetHelper.createFileFromAssets(
					CONFIG_FILE, CONFIG_FILE, Common.getCommonFolderPath());
			Logger.write(Logger.LogLevel.DEBUG,
					"Created Config file from default.");
			file = new File(strFileCreated);

		}

		String sourceUriPrefix = Uri.fromFile(file).toString();
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		Document doc = null;
		try {
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
			doc = db.parse(sourceUriPrefix);
			doc.getDocumentElement().normalize();

			try {
				
				// If there is no configuration element, subroot_el is null and every lookup below
				// throws inside its own try, so each setting takes its default.
				Element subroot_el = (Element) doc.getElementsByTagName(
						ROOT_CONFIGURATION).item(0);
				NodeList nodeList;
				try {
					nodeList = subroot_el
							.getElementsByTagName(NODE_MAX_TIME_TO_WAIT);
					// The value is the first child's text; a missing tag makes item(0) null, and a
					// non-number makes parseInt throw, and both cases use
					// Constants.DEFAULT_TIMEOUT_VAL.
					_configuration.setMaxTimeToWaitForServerResponse(Integer
							.parseInt(nodeList.item(0).getFirstChild()
									.getNodeValue()));
				} catch (Exception e) {
					_configuration.setMaxTimeToWaitForServerResponse(Constants.DEFAULT_TIMEOUT_VAL);
				}

				try {
					nodeList = subroot_el.getElementsByTagName(NODE_POWERA_URL);
					_configuration.setPoweraUrl(nodeList.item(0)
							.getFirstChild().getNodeValue());
				} catch (Exception e) {
					_configuration.setPoweraUrl("http://vendor.example/MOGA");
				}
				try {
					nodeList = subroot_el
							.getElementsByTagName(NODE_BUY_MOGA_URL);
					_configuration.setBuyMogaUrl(nodeList.item(0)
							.getFirstChild().getNodeValue());
				} catch (Exception e) {
					_configuration.setBuyMogaUrl("http://www.vendor.example/Browse/PROD_MOB/MOB_ANDR");
				}

				try {
					nodeList = subroot_el
							.getElementsByTagName(NODE_POWERA_PRIVACY_URL);
					_configuration.setPoweraPrivacyUrl(nodeList.item(0)
							.getFirstChild().getNodeValue());
				} catch (Exception e) {
					_configuration
							.setPoweraPrivacyUrl("http://vendor.example/privacypolicy");
				}

				try {
					nodeList = subroot_el
							.getElementsByTagName(NODE_FAQ_BASE_URL);
					_configuration.setBaseFAQUrl(nodeList.item(0)
							.getFirstChild().getNodeValue());
				} catch (Exception e) {
					_configuration.setBaseFAQUrl("http://storage.example/general/faq/");
				}

				try {
					nodeList = subroot_el
							.getElementsByTagName(NODE_FAQ_BASE_URL_KINDLE);
					_configuration.setBaseFAQUrlKindle(nodeList.item(0)
							.getFirstChild().getNodeValue());
				} catch (Exception e) {
					_configuration
							.setBaseFAQUrlKindle("http://storage.example/general/kindle/faq/");
				}

				// Play Store version

				try {
					nodeList = subroot_el
							.getElementsByTagName(NODE_CURRENT_VERSION);
					_configuration.setVersionAvailableOnGoogle(nodeList.item(0)
							.getFirstChild().getNodeValue());
				} catch (Exception e) {
					// Falling back to the installed package's version makes the published version
					// equal the current one when the tag is absent.
					_configuration
							.setVersionAvailableOnGoogle(PackageHelper
									.getPackageVersion(Common.getContext()));
				}

				try {
					nodeList = subroot_el
							.getElementsByTagName(NODE_CURRENT_VERSION_AMAZON);
					_configuration.setVersionAvailableOnAmazon(nodeList.item(0)
							.getFirstChild().getNodeValue());
				} catch (Exception e) {
					_configuration
							.setVersionAvailableOnAmazon(PackageHelper
									.getPackageVersion(Common.getContext()));
				}

				Logger.write(Logger.LogLevel.DEBUG,
						"Config file parsing done SUCCESSFULLY.");
			} catch (Exception e) {
				Logger.writeException("XML PARSING -> Configuration  ", e);
				e.printStackTrace();
			}

		} catch (Exception e) {
			Logger.writeException("ERROR in XMLParsing", e);
			e.printStackTrace();
		}
	}

	/**
	 * Parses only an already-saved file and never falls back to an asset, so without a valid
	 * downloaded file no campaigns are set.
	 */
	private void parseAdvertisementFile() {

		File file = new File(Common.getCommonFolderPath() + ADVERTISEMENT_FILE);

		if (file.exists() == true) {
			String sourceUriPrefix = Uri.fromFile(file).toString();
			DocumentBuilderFactory dbf = null;
			DocumentBuilder db = null;
			Document doc = null;
			try {
				dbf = DocumentBuilderFactory.newInstance();
				db = dbf.newDocumentBuilder();
				doc = db.parse(sourceUriPrefix);
				doc.getDocumentElement().normalize();

				try {

					NodeList root_element = doc
							.getElementsByTagName(ROOT_CAMPAIGNAPI_MODEL);
					parseCampaignModel(root_element);
					Logger.write(Logger.LogLevel.DEBUG,
							"AD file parsing done SUCCESSFULLY.");

				} catch (Exception e) {
					Logger.writeException(
							"XML PARSING -> parseAdvertisementFile  ", e);
					e.printStackTrace();
				}

			} catch (Exception e) {
				Logger.writeException(
						"ERROR in XMLParsing : parseAdvertisementFile", e);
				e.printStackTrace();
			}
			// The file is deleted after every parse attempt, successful or not, so each download
			// is parsed at most once.
			file.delete();
		}
	}

	/**
	 * Blocks until the image is fetched; the parsers call it once per store item or banner while
	 * parsing.
	 */
	private Drawable downloadImage(String url) {
		return ImageDownloader.downloadImage_Synchronous(url);
	}

	/**
	 * This method downloads the data xml (in stream) and saves it into file name place. Here it validates for root_str element. If response is as expected it
	 * keeps in that file otherwise deletes that data file.
	 * 
	 * @param is
	 * @param root_str
	 * @param place
	 * @return
	 */
	private boolean validateResponse(InputStream is, String root_str,
			String place) {

		boolean ret = false;
		File tempFile = null;
		FileOutputStream fos = null;
		FileInputStream fin = null;
		try {
			tempFile = File.createTempFile("temp", null);

			// The whole stream is saved to the temp file and the stream closed whatever the
			// result, so the caller cannot read it again.
			boolean isValidResp = checkResponseValidation(is, tempFile, root_str);

			// On an invalid response the existing file at place is left as it was, so earlier data
			// survives a bad download.
			if (!isValidResp) {
				Logger.write("NOT A VALID RESPONSE");

				tempFile.delete();

				return ret;

			} else {
				Logger.write("VALID RESPONSE");

			}

			// The old file is removed and rewritten only after validation passed, copying the temp
			// file 1024 bytes at a time.
			File file = new File(place);
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);

			fin = new FileInputStream(tempFile);
			int count;
			byte data[] = new byte[1024];
			while ((count = fin.read(data)) != -1) {
				fos.write(data, 0, count);
			}

			is.close();
			fos.close();
			fin.close();

			tempFile.delete();

			Logger.write(Logger.LogLevel.INFO, "VALID RESPONSE : DOWNLOADING DONE ");

			ret = true;

		} catch (Exception e) {
			e.printStackTrace();
			Logger.writeException("Download Config Data", e);
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (fin != null)
					fin.close();
			} catch (IOException e) {
			}
			if (tempFile != null)
				tempFile.delete();
		}

		return ret;

	}

	// Returns path for Catalog file and downloads accordingly...
	public String downloadCatalogFileNew(boolean isOnline, String urlStr) {

		// The name carries the full default locale string, for example "Catalog_en_US.xml" for
		// Locale en_US.
		String fileName = Common.getCommonFolderPath() + CATALOG
				+ Locale.getDefault().toString() + XML_EXTENSION;
		String place = fileName;

		if (isOnline == true) {

			if (Common.HaveNetworkConnection() == false) {
				Logger.write(Logger.LogLevel.WARN,
						"Internet connection is not available :: So not able to download catalog file.");
			} else {
				try {
					downloadFileNewCat(urlStr, place);
				} catch (Exception e) {
					Logger.writeException("Download Catalog Data", e);
				}
			}
		}
		// The same path is returned whether or not anything was downloaded.
		return place;
	}
	
	
	// Downloads the catalog file and replaces the local copy if the response is valid.
	
	private boolean downloadFileNewCat(String urlStr, String place) {
		// The do/while(false) block lets "break" on a null stream jump straight to the final
		// return false.
		do {

			Logger.write(Logger.LogLevel.DEBUG,
					"Downloading File from :: " + urlStr);

			if (Common.HaveNetworkConnection() == false) {
				Logger.write(Logger.LogLevel.WARN,
						"Internet connection is not available :: ");

				return true;
			}

			HttpGet httpGet = null;
			HttpParams httpParameters = null;
			int timeoutConnection = Constants.DEFAULT_TIMEOUT_VAL;
			int timeoutSocket = Constants.DEFAULT_TIMEOUT_VAL;

			// DEFAULT_TIMEOUT_VAL is in seconds and the HTTP parameters need milliseconds; for
			// example 30 becomes 30000.
			timeoutConnection = timeoutConnection * 1000;

			timeoutSocket = timeoutSocket * 1000;

			try {
				Logger.write("URL :: " + urlStr);

				httpGet = new HttpGet(urlStr);

				httpGet.setHeader("content-type", "application/xml");

				// Set the timeout in milliseconds until a connection is
				// established.
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);

				BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient
						.execute(httpGet);
				BasicManagedEntity entity = (BasicManagedEntity) httpResponse
						.getEntity();
				InputStream is = entity.getContent();

				if (is == null)
					break;

				// The catalog is accepted only if it contains at least one "Game" element, and
				// only a saved file updates the catalog timestamp.
				boolean isSaved = validateResponse(is, "Game", place);
				if (isSaved == true) {
					ApplicationPrefs.setCatalogUpdateTime(Common.getContext(),
							System.currentTimeMillis());
				}

				Logger.write(Logger.LogLevel.INFO, "FAQ Downloading finished");

				return isSaved;

			} catch (Exception e) {
				Logger.writeException("Download Data", e);
			}

		} while (false);

		return false;
	}

	
	/**
	 * Copies the stream into the given file and reports whether the parsed document contains at
	 * least one root_str element. The search covers the whole document, so the element need not be
	 * the document root. Any read or parse error returns false, and the stream is closed in all
	 * cases.
	 */
	private boolean checkResponseValidation(InputStream is, File file,
			String root_str) {

		boolean ret = false;
		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(file);
			int count;
			byte data[] = new byte[1024];
			while ((count = is.read(data)) != -1) {
				fos.write(data, 0, count);
			}

			is.close();
			fos.close();

			DocumentBuilderFactory dbf = null;
			DocumentBuilder db = null;
			Document doc = null;

			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
			// Parsing the saved copy instead of the stream means the bytes are still on disk for
			// validateResponse to copy afterwards.
			doc = db.parse(file);
			doc.getDocumentElement().normalize();

			NodeList root_element = doc.getElementsByTagName(root_str);

			if (root_element != null) {

				if (root_element.getLength() > 0) {
					ret = true;
				}
			}

		} catch (Exception e) {
			Logger.writeException("Response Validation", e);
		} finally {
			try {
				if (fos != null)
					fos.close();
				is.close();
			} catch (IOException e) {
			}
		}

		return ret;
	}

	/**
	 * Parses GamePAK.xml (copied from assets if missing), marks each parsed game as a PAK game and
	 * appends them to the holder's list. It also records the GamePAK as installed and broadcasts a
	 * catalog update. The parsed games are returned even when they were not merged.
	 */
	public ArrayList<GameDetails> parseGamePAKFile(Context context) {

		ArrayList<GameDetails> listGamePAKFileGames = new ArrayList<GameDetails>();

		File file = new File(Common.getCommonFolderPath() + GAMEPAK_CONFIG_FILE);

		// If the copy fails and the file still does not exist, the block below is skipped, so
		// neither the installed flag nor the broadcast is set.
		if (file.exists() == false) {

			String strFileCreated = AssetHelper.createFileFromAssets(
					GAMEPAK_CONFIG_FILE, GAMEPAK_CONFIG_FILE,
					Common.getCommonFolderPath());
			Logger.write(Logger.LogLevel.DEBUG,
					"Created PAK Config file from default.");
			file = new File(strFileCreated);
		}

		if (file.exists()) {
			String sourceUriPrefix = Uri.fromFile(file).toString();
			DocumentBuilderFactory dbf = null;
			DocumentBuilder db = null;
			Document doc = null;

			try {
				dbf = DocumentBuilderFactory.newInstance();
				db = dbf.newDocumentBuilder();
				doc = db.parse(sourceUriPrefix);
				doc.getDocumentElement().normalize();

				NodeList root_element = doc.getElementsByTagName(ROOT_GAME);

				parseGameObjects(root_element, listGamePAKFileGames,
						GameDetails.GAME_TYPE.DEVICE);

			} catch (Exception e) {

				if (!(e instanceof FileNotFoundException)) {
					// File not found exception is ok.
					Logger.writeException(
							"Exception during parsing of GAMEPAK file ", e);
				}
			}
			
			
			// Update shared values with PAKInstalled Flag..
			ApplicationPrefs.setGamePakInstalled(context, true);

			// Games are merged only when some parsed and the holder already has a list; otherwise
			// the holder is left as it was.
			if (listGamePAKFileGames != null && listGamePAKFileGames.size() > 0) {
				ArrayList<GameDetails> listGames = _dataHolder.getListGames();
				if (listGames != null) {
					
					//update the pak games object so that it can be seperated out
					//in game list if required
					for(GameDetails details : listGamePAKFileGames){
						details.set_PAKGame(true);					
					}
					
					listGames.addAll(listGamePAKFileGames);
					_dataHolder.setListGames(listGames);
				}
			}
			
			try {
				// Listeners are told about the catalog change only after updateGameList has run on
				// the merged list.
				_dataHolder.updateGameList();
				
				Common.sendBroadcast_CatalogUpdated(context);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return listGamePAKFileGames;
	}

	/**
	 * Without a connection it returns ERROR_CODE_NO_INTERNET; otherwise FAILURE unless the catalog
	 * download validates.
	 */
	public Enumerators.ReturnCode updateCatalog(){
		
		Enumerators.ReturnCode returnCd = Enumerators.ReturnCode.FAILURE;
		if (Common.HaveNetworkConnection() == false) {
			returnCd = Enumerators.ReturnCode.ERROR_CODE_NO_INTERNET;
		} else {
			
			// Passing false only computes the locale-specific catalog path; the actual download is
			// the next call.
			String strCatalogFilePath = downloadCatalogFileNew(false,
					"http://storage.example/general/games.xml");

			// Only a validated download is parsed and followed by a help-file refresh; on failure
			// the current lists remain.
			if (downloadFileNewCat("http://storage.example/general/games.xml", strCatalogFilePath)) {
				
				returnCd = Enumerators.ReturnCode.SUCCESS;
				parseCatalogFile(strCatalogFilePath);
				
				getFAQFiles(true);
			}
		}
		
		return returnCd;
	}
	
	// Downloads the file at the URL given and puts it at the place given
	public boolean downloadFile(String urlStr, String place) {
		// Same flow as downloadFileNewCat, except that the response must contain an "item" element
		// and no update time is recorded.
		do {

			Logger.write(Logger.LogLevel.DEBUG, "Downloading File from :: " + urlStr);

			if (Common.HaveNetworkConnection() == false) {
				Logger.write(Logger.LogLevel.WARN,
						"Internet connection is not available :: ");

				return true;
			}

			HttpGet httpGet = null;
			HttpParams httpParameters = null;
			int timeoutConnection = Constants.DEFAULT_TIMEOUT_VAL;
			int timeoutSocket = Constants.DEFAULT_TIMEOUT_VAL;

			timeoutConnection = timeoutConnection * 1000;

			timeoutSocket = timeoutSocket * 1000;

			try {
				Logger.write("URL :: " + urlStr);

				httpGet = new HttpGet(urlStr);

				httpGet.setHeader("content-type", "application/xml");

				// Set the timeout in milliseconds until a connection is
				// established.
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);

				BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient
						.execute(httpGet);
				BasicManagedEntity entity = (BasicManagedEntity) httpResponse
						.getEntity();
				InputStream is = entity.getContent();

				if (is == null)
					break;

				boolean isSaved = validateResponse(is, "item", place);
				
				Logger.write(Logger.LogLevel.INFO, "FAQ Downloading finished");

				return isSaved;

			} catch (Exception e) {
				Logger.writeException("Download Data", e);
			}

		} while (false);

		return false;

	}
	
	public void getFAQFiles(boolean isOnline) {

		// Get the Play help File
		String strPlayHelpPath = downloadFAQFile(isOnline, GamepadApplication.getConfiguration().getPlayFAQurl(), "play_help");
		// The help URLs come from GamepadApplication.getConfiguration(), and each local file is
		// named by its prefix plus the device language.
		if(strPlayHelpPath != null){
			ArrayList<HelpItemDetails> listPlayHelp = parseFAQFile(
					strPlayHelpPath, "play_help_en.xml");

			if (listPlayHelp != null) {
				_dataHolder.set_listPlayHelp(listPlayHelp);
			}
		}

		// Get the Shop help File
		String strShopHelpPath = downloadFAQFile(isOnline, GamepadApplication.getConfiguration().getShopFAQurl(), "shop_help");
		if(strShopHelpPath != null){
			ArrayList<HelpItemDetails> listShopHelp = parseFAQFile(
					strShopHelpPath, "shop_help_en.xml");

			if (listShopHelp != null) {
				_dataHolder.set_listShopHelp(listShopHelp);
			}
		}
		

		// Get the Setup help file
		String strSetupPath = downloadFAQFile(isOnline, GamepadApplication.getConfiguration().getSetupFAQurl(), "setup_help");
		if(strSetupPath != null){
			ArrayList<HelpItemDetails> listSetupHelp = parseFAQFile(
					strSetupPath, "setup_help_en.xml");

			if (listSetupHelp != null) {
				_dataHolder.set_listSetupHelp(listSetupHelp);
			}
		}
		
	}
	
	/**
	 * 
	 * @param strFilePath
	 * @param defaultFileName
	 * @return
	 */
	private ArrayList<HelpItemDetails> parseFAQFile(String strFilePath, String defaultFileName) {

		// Returns null only for a null path; otherwise a list, which is empty when parsing fails.
		ArrayList<HelpItemDetails> returnList = null;
		
		File file = null;

		if (strFilePath == null) {
			return returnList;
		}
		
		
		file = new File(strFilePath);

		// A missing local file is tried first as an asset of the same name, and then as the
		// English default. Example: "play_help_fr.xml" missing both on disk and in assets ends up
		// as a copy of "play_help_en.xml".
		if (file.exists() == false) {

			String localFileName = strFilePath.substring(strFilePath.lastIndexOf("/") + 1);
			String strSource = localFileName;
			
			if(Common.isKindleFireDevice()==true)
				strSource = ASSETS_KINDLE_DIR + strSource;
			
			System.out.println("LocalFAQ File Name : " + strSource);
			
			String strFileResourceName = Common.getCommonFolderPath();
			String strFileCreated = AssetHelper.createFileFromAssets(strSource, strSource,
					strFileResourceName);
			
			// An empty or null result from the first copy means no matching asset, so the default
			// file name is used instead.
			if (strFileCreated == null || strFileCreated.length() == 0) {
				strSource = defaultFileName;
				
				if(Common.isKindleFireDevice()==true)
					strSource = ASSETS_KINDLE_DIR + strSource;
				
				strFileCreated = AssetHelper.createFileFromAssets(strSource, defaultFileName,
						strFileResourceName);
				Logger.write(Logger.LogLevel.DEBUG,
						"Created FAQ file from default.");
			}
			
			file = new File(strFileCreated);

		}
		

		// Create the array of help items..
		returnList = new ArrayList<HelpItemDetails>();
		
		// Help entries are the "item" elements, found at any depth in the document.
		String sourceUriPrefix = Uri.fromFile(file).toString();
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		Document doc = null;
		try {
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
			doc = db.parse(sourceUriPrefix);
			doc.getDocumentElement().normalize();

			try {

				NodeList root_element = doc.getElementsByTagName(ITEM);
				parseHelpItem(root_element, returnList);
				Logger.write(Logger.LogLevel.INFO, "Total Help Items :: "
						+ returnList.size());
			} catch (Exception e) {
				Logger.writeException("HELP XML PARSING ->  ", e);
				e.printStackTrace();
			}

		} catch (Exception e) {
			Logger.writeException("ERROR in XMLParsing", e);
			e.printStackTrace();
		}

		return returnList;

	}

	/**
	 * Fields come from attributes of each item element; a missing attribute makes getAttributeNode
	 * return null, and the field is set to "".
	 */
	private void parseHelpItem(NodeList root_element,
			ArrayList<HelpItemDetails> list) {

		for (int i = 0; i < root_element.getLength(); i++) {
			Element subroot_el = (Element) root_element.item(i);

			HelpItemDetails item = new HelpItemDetails();

			try {
				item.set_id(subroot_el.getAttributeNode(ID).getNodeValue());
			} catch (Exception e) {
				item.set_id("");
			}

			try {
				item.set_question(subroot_el.getAttributeNode(QUESTION)
						.getNodeValue());
			} catch (Exception e) {
				item.set_question("");
			}

			try {
				String strAnswer = subroot_el.getAttributeNode(ANSWER)
						.getNodeValue();
				// The XML escaping is undone by the parser, so a "<br/>" written escaped in the
				// attribute value arrives here as literal text and becomes a newline.
				strAnswer = strAnswer.replaceAll("<br/>", "\n");
				item.set_answer(strAnswer);
			} catch (Exception e) {
				item.set_answer("");
			}

			try {
				item.set_url(subroot_el.getAttributeNode(URL).getNodeValue());
			} catch (Exception e) {
				item.set_url("");
			}

			try {
				item.set_mogaType(subroot_el.getAttributeNode(TYPE)
						.getNodeValue());
			} catch (Exception e) {
				item.set_mogaType("");
			}

			list.add(item);
		}
	}

	/**
	 * Builds the path from the prefix and the language, for example "play_help_en.xml" when
	 * Common.getLocaleLanguage() gives "en".
	 */
	public String downloadFAQFile(boolean isOnline, String urlStr, String reqdPrefix) {

		String fileName = Common.getCommonFolderPath() + reqdPrefix + "_" + Common.getLocaleLanguage() + XML_EXTENSION;
		String place = fileName;

		if (isOnline == true) {

			if (Common.HaveNetworkConnection() == false) {
				Logger.write(Logger.LogLevel.WARN,
						"Internet connection is not available :: So not able to download catalog file.");
			} else {
				try {
					// The result of downloadFile is ignored; a rejected response leaves the
					// previous local file, which parseFAQFile then reads.
					downloadFile(urlStr, place);
					Logger.write(Logger.LogLevel.INFO,
							"FAQ Downloading finished");
				} catch (Exception e) {
					Logger.writeException("Download Catalog Data", e);
				}
			}
		}
		// The path is returned even if no file exists there, so parseFAQFile decides whether to
		// copy an asset.
		return place;
	}

}
