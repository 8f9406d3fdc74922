/*
 * Gathers the app's shared constants: intent actions and extra keys, folder and file names,
 * request and result codes for activity results, help and store addresses, device name strings and
 * the separator used in stored text. Most are literals. GAMEPAD_ROOT and the paths built on it are
 * computed once, when the class is first initialized, from the external storage directory at that
 * moment. Request codes (11 to 37) and result codes (500 to 511) form ranges that do not overlap.
 */
package com.vallerel.pivot.mogapgp.utils;

import android.os.Environment;

public class Constants {

	//Required Keys
	public static final String KEY_MODE = "mode";
	
	//Intents
	public static final String ACTION_MOGA_STATUS_CHANGED = "com.vallerel.moga.intent.action.STATUS_UPDATE";
	
	public static final String ACTION_CONTENT_UPDATE = "action.update";
	
	public static final String ACTION_CONTENT_UPDATE_TYPE = "com.vallerel.pivot.mogapgp/update";
	
	//FOLDER NAMES
	
	public static final String COMMON_FOLDER_NAME = "General";

	/**
	 * Passed to Context.getDir in ImageDownloader, which opens or creates a private directory
	 * named "app_Images". This is not the same as ASSETS_IMAGES_FOLDER, the lower-case asset
	 * folder that missing images are copied from.
	 */
	public static final String IMAGES_FOLDER = "Images";
	
	/**
	 * Writes out by hand the directory Context.getDir gives for COMMON_FOLDER_NAME, using the
	 * package's data path and the "app_" prefix. Nothing derives this literal, so it must change
	 * along with the package name or COMMON_FOLDER_NAME.
	 */
	public static final String GENERAL_DIR = "/data/data/com.vallerel.pivot.mogapgp/app_" + COMMON_FOLDER_NAME + "/";
	
	/**
	 * Evaluated once at class initialization, so a later change of storage location is not seen.
	 * The trailing slash lets names be appended directly: a root of "/sdcard" gives
	 * "/sdcard/gamepad/".
	 */
	public static final String GAMEPAD_ROOT = String.format("%s/gamepad/",  Environment.getExternalStorageDirectory().getAbsolutePath());

	public static final String ROM_GAMES_FOLDER = GAMEPAD_ROOT + "roms/";

	public static final String ASSETS_IMAGES_FOLDER = "images";
	
	public static final String ASSETS_EMULATORS_FOLDER = "emulators";
	
	//FILE NAMES
	
	public static final String GAME_CONFIG_FILE = "game_config.xml";

	public static final int REDEEM_CODE_LENGTH = 4;

	public static final String REGISTRATION_FILE = "RegistrationProfile.dat";
	
	/**
	 * In seconds. ImageDownloader multiplies it by 1000 for both the connection and the socket
	 * timeout, so 10 gives 10000 ms for each.
	 */
	public static final int DEFAULT_TIMEOUT_VAL = 10;
	
	//ALERT KEYS
	
	public static final String KEY_ALERT_TITLE = "title";

	public static final String KEY_ALERT_MESSAGE = "message";

	public static final String KEY_ALERT_HTML_MSG = "htmlMessage";

	public static final String KEY_ALERT_ICON = "iconId";

	public static final String KEY_ALERT_LAUNCH_URL = "launchUrl";

	public static final String KEY_ALERT_LEFT_BTN_TEXT = "btn1Text";

	public static final String KEY_ALERT_RIGHT_BTN_TEXT = "btn2Text";
	
	//RESULT CODES
	
	public static final int RES_ALERT_LEFT_CLICKED = 500;
	
	/**
	 * Result codes run from 500 to 511 with no gaps and stay clear of Activity.RESULT_OK (-1) and
	 * RESULT_CANCELED (0). A new code should take the next free value so that no two outcomes
	 * share one.
	 */
	public static final int RES_ALERT_RIGHT_CLICKED = 501;
	
	public static final int RES_HID_CONNECTED = 502;
	
	public static final int RES_REGISTER_WITH_CODE = 503;
	
	public static final int RES_REGISTER_WITHOUT_CODE = 504;
	
	public static final int RES_CONNECT_PGP = 505;
	
	public static final int RES_CONNECT_MOGA2_A = 506;
	
	public static final int RES_CONNECT_MOGA2_B = 507;
	
	public static final int RES_SWITCH_MODE = 508;
	
	public static final int RES_SKIP_PRESSED = 509;
	
	public static final int RES_A_CONFIG_ERROR = 510;
	
	public static final int RES_B_CONFIG_ERROR = 511;
	
	
	//REQ CODES

	public static final int REQ_SHOW_ALERT_NOT_CONNECTED = 11;

	/**
	 * LaunchHelper passes REQ_SHOW_TURNON_BT (16) and REQ_SHOW_IME_SETTINGS (23) to
	 * startActivityForResult. The receiving onActivityResult can tell requests apart only by
	 * value, so a duplicate would merge two flows.
	 */
	public static final int REQ_SHOW_ALERT_UNSYNC = 12;
	public static final int REQ_SHOW_ALERT_SYNC = 13;
	public static final int REQ_ENABLE_BT = 14;
	public static final int REQ_SHOW_ALERT_EXIT = 15;
	public static final int REQ_SHOW_TURNON_BT = 16;
	public static final int REQ_SHOW_INSTALLER = 17;
	public static final int REQ_SHOW_REGFAILED = 18;
	public static final int REQ_SHOW_REDEEM_RETRY = 19;
	public static final int REQ_SHOW_ALERT_REGISTER = 20;
	public static final int REQ_SHOW_REGISTRATION = 21;
	public static final int REQ_SHOW_ALERT_INSTALL_BLOCKED = 22;
	public static final int REQ_SHOW_IME_SETTINGS = 23;
	public static final int REQ_SHOW_IM_SCREEN = 24;
	public static final int REQ_SHOW_ALERT_IM_SWITCH = 25;
	public static final int REQ_SHOW_ALERT_IM_MISSING = 26;
	public static final int REQ_SHOW_ALERT_TRIAL_VERSION = 27;
	public static final int REQ_SHOW_ALERT_PRO_OPTIONS = 28;
	public static final int REQ_SHOW_SWITCH_MODE_SCREEN = 29;
	public static final int REQ_SHOW_OTHERMODE_PAIR_ALERT = 30;
	public static final int REQ_SHOW_OTHERMODE_CONNECT_ALERT = 31;
	public static final int REQ_SHOW_UPDATE_ALERT = 32;
	public static final int REQ_SHOW_HID_SETTINGS_ALERT = 33;
	public static final int REQ_SHOW_MULTI_MOGA_ALERT = 34;
	public static final int REQ_SHOW_SELECT_MOGA = 35;
	public static final int REQ_SHOW_COMMON_ALERT = 36;
	public static final int REQ_SHOW_NEW_GAMES_ALERT = 37;
	
	public static final String KEY_APP_RESTARTED = "is_application_restarted";
	
	public static final String KEY_IN_PAIRING = "is_in_pairing";
	
	public static final String KEY_SHOW_REGISTRATION_ALERT = "show_reg_alert";
	
	public static final String KEY_BT_DEVICE = "bt_device";
	
	//KEYS
	public static final String KEY_MESSAGE = "msg";

	public static final String KEY_RESULT_REQUIRE = "result_require";

	public static final String KEY_FINISH = "finish";

	public static final String KEY_EXIT = "exit";

	public static final String KEY_MOGA_MODE = "moga_mode";

	public static final String KEY_PAIRING_MOGA_MODE = "pairing_moga_mode";
	
	public static final String KEY_JUST_PAIRED = "just_paired";

	public static final String KEY_PAIRING_UI_MODE = "pairing_ui_mode";

	public static final String KEY_GAME_DETAILS_OBJ = "game_details_obj";

	public static final String KEY_CATEGORY_NAME = "category_name";

	public static final String KEY_CATEGORY_LIST = "category_list";

	public static final String KEY_STORE_LIST = "store_list";

	//URLS
	public static final String CATALOG_BASE_URL = "http://content.example/general/games.xml";

	public static final String DEFAULT_SHOP_FAQ_NAME = "shop_help_en.xml";

	public static final String DEFAULT_PLAY_FAQ_NAME = "play_help_en.xml";

	public static final String DEFAULT_SETUP_FAQ_NAME = "setup_help_en.xml";

	public static final String PLAY_HELP = "play_help";

	public static final String SETUP_HELP = "setup_help";

	public static final String SHOP_HELP = "shop_help";

	/**
	 * FAQ_BASE_URL and FAQ_BASE_URL_KINDLE both end in a slash, so a help file name can be
	 * appended without adding one.
	 */
	public static final String FAQ_BASE_URL = "http://content.example/general/faq/";
	
	public static final String FAQ_BASE_URL_KINDLE = "http://content.example/general/kindle/faq/";
	
	public static final String POWERA_PRIVACY_URL = "http://vendor.example/privacypolicy";
	
	
	public static final String XML_EXTENSION = ".xml";

	public static final String KEY_DEVICE_NAME = "device_name";

	// The name of the file that contains the game list.
	public static final String GAME_LISTFILE = "GameList.dat";
	
	public static final String NEW_GAMES_LISTFILE = "NewGamesList.dat";
	
	//Url's
	public static final String POWERA_URL = "http://vendor.example/controllers";
	
	public static final String MOGA_ANYWHERE_URL = "http://www.gamepadsite.example";
	
	public static final String BUY_MOGA_URL = "http://www.vendor.example/Browse/PROD_MOB/MOB_ANDR";
	
	public static final String GET_PRO_URL = "http://www.gamepadsite.example/system/pro-model";
	
	public static final String BT_DEVICE_PREFIX = "BT_";
	
	public static final String CUSTOMER_SERVICE_EMAIL = "support@vendor.example";
	
	public static final String MOGA_PLUS = "MOGA+";
	
	public static final String MOGA_PRO = "MOGA PRO";
	
	public static final String MOGA_PRO2 = "MOGA PRO 2";
	
	public static final String MOGA_PRO_HID = "MOGA PRO HID";
	
	public static final String MOGA_PRO_PLUS = "MOGA PRO+";
	
	public static final String MOGA_PRO_HID_PLUS = "MOGA PRO HID+";
	
	public static final String MOGA_2 = "MOGA 2";
	
	public static final String MOGA_2_HID = "MOGA 2 HID";
	
	public static final String MOGA_PRO_2_HID = "MOGA PRO 2 HID";
	
	/**
	 * Built from GAMEPAD_ROOT, which is not a compile-time constant, so it must stay declared
	 * below it; a forward reference would not compile. With root "/sdcard" the result is
	 * "/sdcard/gamepad/game_config.xml".
	 */
	public static final String GAME_CONFIG_FILEPATH = GAMEPAD_ROOT + GAME_CONFIG_FILE;
	
	public static final String HID_CONFIG_FILE = "hid_config.xml";
	
	public static final String HID_GAME_LIST = "HidGameList";
	
	/**
	 * The literal is "HIDConnected" followed by the same three characters as SEPERATOR_STRING.
	 * They are written out rather than concatenated, so changing the separator leaves this key
	 * unchanged.
	 */
	public static final String HID_CONNECTED_KEY = "HIDConnected,:;";
	
	public static final String MOGA_HID = "MOGA HID";

	
	//connection status notification ID
	public static final int CONNECTIONSTATUS_NOTIFICATION_ID = 102;
	
	public static final String CONNECTION_STATUS = "Connection_Status";
	
	//Update constants
	public static final String ACTION_UPDATE_CONTROLLER_SERVICE = "com.vallerel.pivot.mogapgp/update_moga";
	public static final String ACTION_STOP_CONTROLLER_SERVICE = "com.vallerel.pivot.mogapgp/disconnect_moga";
	public static final String ACTION_STOP_UPDATE_CONTROLLER_SERVICE = "com.vallerel.pivot.mogapgp/disconnect_moga_start_after_sometime";
	
	/**
	 * Header names are given in lower case. HTTP header names compare case-insensitively.
	 */
	public static final String CONTENT_TYPE = "content-type";
	public static final String CONTENT_LENGTH = "content-length";
	public static final String CONTENT_TYPE_XML = "application/xml";
	

	public static final String MOGA_PGP1 = "moga";
	public static final String MOGA_PGP2 = "bda";
	public static final String MOGA_PGP3 = "bd&a";
	
	public static final String SEPERATOR_STRING = ",:;";
	/**
	 * Must equal SEPERATOR_STRING.length(), which for ",:;" is 3. It is a literal, so the two have
	 * to be edited together.
	 */
	public static final int SEPERATOR_STRING_LEN = 3;
}
