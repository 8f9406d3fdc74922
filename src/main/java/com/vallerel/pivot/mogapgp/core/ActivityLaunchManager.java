/*
 * Builds explicit Intents for the app's configuration, main and alert screens, then starts them
 * from a caller Activity. Each launcher creates an Intent for one screen class and attaches extras
 * under string keys, which the target screen must read back under the same names. It sets
 * FLAG_ACTIVITY_CLEAR_TOP, then either starts the Intent or starts it for a result with a request
 * code from Constants. Some launchers delegate to the getIntent_ builders at the bottom, which
 * return the configured Intent unstarted so other callers can start it themselves. Every launcher
 * catches any Exception and only prints the stack trace, so a failed launch never reaches the
 * caller.
 */
package com.vallerel.pivot.mogapgp.core;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.vallerel.pivot.mogapgp.ui.SplashScreen;
import com.vallerel.pivot.mogapgp.ui.alert.GamepadAlert_BuyOptions;
import com.vallerel.pivot.mogapgp.ui.alert.GamepadAlert_Rating;
import com.vallerel.pivot.mogapgp.ui.alert.GamepadAlert_Welcome;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_BluetoothNotDetected;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_ConfigurationError;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_ConnectHID;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_Connecting;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_EnableBluetooth;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_EnableIM;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_GamePak;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_Home;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_Marketing;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_MogaProAvailable;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_MultiMoga;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_PairNConnect;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_PairingSuccess;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_PrepareForPairing;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_ReadyToSync;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_Registration;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_SelectMoga;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_SetupMogaPro;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_SkipWarning;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_Success;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_AboutHID;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Category;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_CustomerSupport;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_FAQ;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_GameDetails;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Play;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Search;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Settings;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain_Shop;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators.MogaMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairingMogaMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairingUiMode;
import com.vallerel.pivot.mogapgp.utils.Logger;

import java.util.ArrayList;

/**
 * Stateless: every member is static, so callers use it without an instance. Screens started for a
 * result report back through the caller's onActivityResult, under the request code used here.
 */
public class ActivityLaunchManager {
	/**
	 * Uses getIntent_Home, so this launch and any caller that starts the builder's Intent directly
	 * get the same target and flags.
	 */
	public static void launchHomeScreen(Activity ctx) {
			try {
				Intent intent = getIntent_Home(ctx);
				ctx.startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		
	}
	
	/**
	 * Enum modes go in through putExtra's Serializable overload, and the BluetoothDevice goes in
	 * as a Parcelable. The finish flag is only forwarded for the target screen to read; this
	 * method does not finish ctx.
	 */
	public static void launchPrepareForPairingScreen(Activity ctx,PairingUiMode pairingUiMode,boolean finish, PairingMogaMode mode, BluetoothDevice device, int request_code){
		try{
			Intent intent = new Intent(ctx,
					GamepadConfigurator_PrepareForPairing.class);
			intent.putExtra("pairing_ui_mode", pairingUiMode);
			intent.putExtra("finish", finish);
			intent.putExtra("pairing_moga_mode", mode);
			intent.putExtra("bt_device", device);
			// setFlags replaces any flags already on the Intent. CLEAR_TOP makes Android close the
			// activities stacked above an existing instance of the target in the task, rather than
			// pushing another copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// -1 means the caller does not expect a result
			if(request_code == -1){
				ctx.startActivity(intent);
				Logger.write("Prepare for pairing started with out code");
			}else{
				// Any value other than -1, including 0, is a request code. The PrepareForPairing
				// result then comes back to ctx under that code, and the log line names the caller
				// class so the code can be matched to its receiver.
				ctx.startActivityForResult(intent, request_code);
				Logger.write("Prepare for pairing started with code : "+request_code+" : context :"+ctx.getClass().getSimpleName());
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Thin wrapper: every argument is mapped to an extra by getIntent_Connecting, so the extra
	 * keys are defined in one place.
	 */
	public static void launchConnectingScreen(Activity ctx, MogaMode modeToLaunch, PairingMogaMode pairingMogaMode, boolean isFromPairing, BluetoothDevice device, boolean justPaired){
		try{
			Intent intent = getIntent_Connecting(ctx, modeToLaunch, pairingMogaMode, isFromPairing, device, justPaired);
			ctx.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void launchReadyToSyncScreen(Activity ctx) {
		try {
			Intent intent = new Intent(ctx,
					GamepadConfigurator_ReadyToSync.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The result comes back to ctx tagged REQ_SHOW_ALERT_PRO_OPTIONS. The caller's
			// onActivityResult must test for that constant to handle this screen's result.
			ctx.startActivityForResult(intent,
					Constants.REQ_SHOW_ALERT_PRO_OPTIONS);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void launchIMScreen(Activity ctx) {
		try {
			Intent intent = new Intent(ctx, GamepadConfigurator_EnableIM.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Result arrives under REQ_SHOW_IM_SCREEN; no extras are passed, so the screen works
			// only from its own state.
			ctx.startActivityForResult(intent, Constants.REQ_SHOW_IM_SCREEN);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void launchConnectHIDScreen(Activity ctx) {
		try {
			Intent intent = new Intent(ctx,
					GamepadConfigurator_ConnectHID.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Result arrives under REQ_SHOW_HID_SETTINGS_ALERT, which is the code the caller must
			// check for this screen.
			ctx.startActivityForResult(intent,
					Constants.REQ_SHOW_HID_SETTINGS_ALERT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void launchPairingSuccessScreen(Activity ctx,BluetoothDevice device,PairingUiMode mode) {
		try {
			Intent pairing_success = new Intent(ctx,
					GamepadConfigurator_PairingSuccess.class);
			pairing_success.putExtra("bt_device", device);
			pairing_success.putExtra("pairing_ui_mode", mode);
			// The pairing mode is fixed to MOGA2 here, whatever flow led to pairing success; only
			// the device and UI mode come from the caller.
			pairing_success.putExtra("pairing_moga_mode", PairingMogaMode.MOGA2);
			pairing_success.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// addFlags is used after setFlags so FROM_BACKGROUND is OR-ed in and CLEAR_TOP is
			// kept. Calling setFlags a second time would drop CLEAR_TOP.
			pairing_success.addFlags(Intent.FLAG_FROM_BACKGROUND);
			ctx.startActivity(pairing_success);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void launchConnectionSuccessScreen(Activity ctx) {
		try {
			// Same Intent that getIntent_Success hands out, started without a request code.
			Intent success = getIntent_Success(ctx);
			ctx.startActivity(success);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void launchPairNConnectScreen(Activity ctx, MogaMode moga_mode, boolean is_in_pairing, PairingMogaMode pairingMogaMode, BluetoothDevice device){
		try {
			// Uses the same extra keys as getIntent_Connecting (moga_mode, is_in_pairing,
			// pairing_moga_mode, bt_device) but adds no just_paired flag.
			Intent intent = new Intent(ctx,GamepadConfigurator_PairNConnect.class);
			intent.putExtra("moga_mode", moga_mode);
			intent.putExtra("is_in_pairing", is_in_pairing);
			intent.putExtra("pairing_moga_mode", pairingMogaMode);
			intent.putExtra("bt_device", device);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void launchMarketingScreen(Activity ctx) {
		try {
			Intent intent = new Intent(ctx,
					GamepadConfigurator_Marketing.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void launchMultiMogaScreen(Activity ctx, MogaMode moga_mode, PairingMogaMode pairing_moga_mode, boolean is_pairing, BluetoothDevice device){
		try{
			Intent multi_Moga = new Intent(ctx,
					GamepadConfigurator_MultiMoga.class);
			multi_Moga.putExtra("moga_mode", moga_mode);
			multi_Moga.putExtra("pairing_moga_mode", pairing_moga_mode);
			multi_Moga.putExtra("is_in_pairing", is_pairing);
			multi_Moga.putExtra("bt_device", device);
			multi_Moga.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Carries the same four pairing extras as launchPairNConnectScreen, but is started for
			// a result under REQ_SHOW_MULTI_MOGA_ALERT.
			ctx.startActivityForResult(multi_Moga,Constants.REQ_SHOW_MULTI_MOGA_ALERT);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void launchSelectMogaScreen(Activity ctx, boolean result_req){
		try{
			// Always started for a result under REQ_SHOW_SELECT_MOGA, even when result_req is
			// false. That flag only travels as the result_require extra for the target screen to
			// act on.
			Intent selectIntent = getIntent_SelectMoga(ctx, result_req);
			ctx.startActivityForResult(selectIntent, Constants.REQ_SHOW_SELECT_MOGA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void launchConfigurationErrorScreen(Activity ctx, PairingUiMode ui_mode){
		try {
			// Only the UI mode is passed, so the error screen cannot see which device or Moga mode
			// failed.
			Intent config_error = new Intent(ctx, GamepadConfigurator_ConfigurationError.class);
			config_error.putExtra("pairing_ui_mode", ui_mode);
			config_error.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(config_error);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void launchSetupProScreen(Activity ctx, BluetoothDevice device){
		try {
			Intent setup_pro = new Intent(ctx, GamepadConfigurator_SetupMogaPro.class);
			// The device is the only extra; the screen receives no MogaMode or PairingMogaMode.
			setup_pro.putExtra("bt_device", device);
			setup_pro.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(setup_pro);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void launchGamePakScreen(Activity ctx){
		try {
			Intent gamePakIntent = new Intent(ctx, GamepadConfigurator_GamePak.class);
			gamePakIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(gamePakIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void launchSkipWarningScreen(Activity ctx) {
		try {
			Intent skipWarning = new Intent(ctx, GamepadConfigurator_SkipWarning.class);
			skipWarning.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(skipWarning);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void launchBuyOptionsScreen(Activity ctx, GameDetails gameDetailsObj, ArrayList<StoreDetails> storeList) {
		try {
			Intent intent = new Intent(ctx, GamepadAlert_BuyOptions.class);
			// For this overload to compile, GameDetails must be Parcelable or Serializable. The
			// ArrayList goes through the Serializable overload, so each StoreDetails in it must be
			// serializable when the Intent is written for startActivity.
			intent.putExtra("game_details_obj", gameDetailsObj);
			intent.putExtra("store_list", storeList);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void launchRegistrationScreen(Activity ctx) {
		try {
			Intent intent = new Intent(ctx,
					GamepadConfigurator_Registration.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Result arrives under REQ_SHOW_REGISTRATION.
			ctx.startActivityForResult(intent, Constants.REQ_SHOW_REGISTRATION);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void launchFAQScreen(Activity ctx) {
		try {
			Intent intent = new Intent(ctx, GamepadMain_FAQ.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void launchCustomerSupportScreen(Activity ctx) {
		try {
			Intent intent = new Intent(ctx,
					GamepadMain_CustomerSupport.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void launchAboutHIDScreen(Activity ctx) {
		try {
			Intent intent = new Intent(ctx, GamepadMain_AboutHID.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void launchPlayScreen(Activity ctx, boolean isRegDone) {
		try {
			Intent intent = new Intent(ctx, GamepadMain_Play.class);
			// The caller's isRegDone value is stored unchanged under show_reg_alert. The Shop
			// screen reads the same key, so both screens get the value the same way.
			intent.putExtra("show_reg_alert", isRegDone);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void launchShopScreen(Activity ctx, boolean isRegDone) {
		try {
			Intent intent = new Intent(ctx, GamepadMain_Shop.class);
			intent.putExtra("show_reg_alert", isRegDone);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void launchCategoryScreen(Activity ctx, String categoryName, ArrayList<GameDetails> categoryList) {

		try {
			// Here the flag is set before the extras, unlike most launchers; the order does not
			// matter, because setFlags and putExtra touch separate parts of the Intent.
			Intent intent = new Intent(ctx, GamepadMain_Category.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("category_name", categoryName);
			// The list goes through the Serializable overload, so its GameDetails elements are
			// serialized into the Intent. A very large category list makes the Intent payload grow
			// with it.
			intent.putExtra("category_list", categoryList);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void launchSettingsScreen(Activity ctx) {
		try {
			Intent intent = new Intent(ctx,
					GamepadMain_Settings.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void launchSearchScreen(Activity ctx) {
		try {
			Intent intent = new Intent(ctx,
					GamepadMain_Search.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void launchRatingScreen(Activity ctx) {
		try {
			Intent intent = new Intent(ctx,
					GamepadAlert_Rating.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void launchDetailsScreen(Activity ctx, GameDetails gameDetails, String categoryName) {
		// A null gameDetails launches nothing and logs nothing, so the caller sees no sign that
		// the screen did not open.
		if (gameDetails != null) {
			try {
				Intent intent = new Intent(ctx,
						GamepadMain_GameDetails.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Same key as launchBuyOptionsScreen, so both screens read the game under
				// game_details_obj.
				intent.putExtra("game_details_obj", gameDetails);
				intent.putExtra("category_name", categoryName);
				ctx.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void launchWelcomeScreen(Activity ctx) {
		try {
			Intent intent = new Intent(ctx,
					GamepadAlert_Welcome.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void launchSplashScreen(Activity ctx){
		try {
			Intent intent = new Intent(ctx, SplashScreen.class);
			// With CLEAR_TOP, an existing SplashScreen in the task has every activity above it
			// closed. The exit extra, always true here, tells the splash screen it was reached
			// this way rather than by a normal start.
			intent.putExtra("exit", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the launchers, the builders neither start the Intent nor catch exceptions; the caller
	 * decides how to start it. For example, launchHomeScreen starts this one directly.
	 */
	public static Intent getIntent_Home(Activity ctx){
		Intent home = new Intent(ctx, GamepadConfigurator_Home.class);
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return home;
	}
	
	/**
	 * Returns a bare Intent with only CLEAR_TOP and no extras, ready for startActivity or
	 * startActivityForResult.
	 */
	public static Intent getIntent_BTNotDetected(Activity ctx) {
		Intent bt_not_detected = new Intent(ctx,
				GamepadConfigurator_BluetoothNotDetected.class);
		bt_not_detected.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return bt_not_detected;
	}
	
	/**
	 * Same shape as getIntent_BTNotDetected: no extras, only CLEAR_TOP.
	 */
	public static Intent getIntent_EnableBT(Activity ctx) {
		Intent enable_bluetooth = new Intent(ctx,
				GamepadConfigurator_EnableBluetooth.class);
		enable_bluetooth.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return enable_bluetooth;
	}
	
	public static Intent getIntent_SelectMoga(Activity ctx, boolean result_req) {
		Intent intent = new Intent(ctx,
				GamepadConfigurator_SelectMoga.class);
		// The boolean is stored under result_require, a key that differs from the parameter name;
		// the target screen must read that exact key.
		intent.putExtra("result_require", result_req);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	public static Intent getIntent_Success(Activity ctx) {
		Intent success = new Intent(ctx,
				GamepadConfigurator_Success.class);
		success.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return success;
	}
	
	/**
	 * No extras; the caller picks whether to start it for a result.
	 */
	public static Intent getIntent_MogaProAvailable(Activity ctx){
		Intent intent = new Intent(ctx, GamepadConfigurator_MogaProAvailable.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	/**
	 * Packs five extras under the keys moga_mode, pairing_moga_mode, just_paired, is_in_pairing
	 * and bt_device. For example, launchConnectingScreen(ctx, m, p, true, dev, false) yields
	 * is_in_pairing=true and just_paired=false, so the boolean arguments must be passed in this
	 * exact order to avoid swapping them.
	 */
	public static Intent getIntent_Connecting(Activity ctx, MogaMode modeToLaunch, PairingMogaMode pairingMogaMode, boolean isFromPairing, BluetoothDevice device, boolean justPaired){
		Intent intent = new Intent(ctx, GamepadConfigurator_Connecting.class);
		intent.putExtra("moga_mode", modeToLaunch);
		intent.putExtra("pairing_moga_mode", pairingMogaMode);
		intent.putExtra("just_paired", justPaired);
		intent.putExtra("is_in_pairing", isFromPairing);
		intent.putExtra("bt_device", device);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
}
