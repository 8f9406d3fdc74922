/*
 * Shows the app's alert screens by launching activities rather than building dialogs in place.
 * Most helpers choose an icon resource, a localized title and message, and button labels, then
 * pass them to one of three generic launchers. The two showAlert overloads start
 * GamepadAlert_Common with startActivity, so no answer comes back. The eight-argument overload
 * also adds a launchUrl extra. showAlertForResult starts the same activity with
 * startActivityForResult, so the caller's onActivityResult sees the supplied request code. Only
 * showConnectOtherMogaAlert targets GamepadAlert_SwitchMode, and the class holds no state: each
 * launch builds a fresh Intent.
 */
package com.vallerel.pivot.mogapgp.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.ui.alert.GamepadAlert_Common;
import com.vallerel.pivot.mogapgp.ui.alert.GamepadAlert_SwitchMode;
import com.vallerel.pivot.mogapgp.utils.Constants;

public class AlertDialogManager {
	
	/**
	 * Only this helper and showLeaveFromAppAlert pass true for isHTMLMessage, so these are the
	 * only alerts whose message goes out with htmlMessage set to true.
	 */
	public static void showHIDNotSupportedAlert(Context context){
		
		showAlert(context, R.drawable.error_icon, context.getString(R.string.hid_not_supported_title), context.getString(R.string.hid_not_supported_text), true, context.getResources().getString(R.string.ok), "");
	}
	
	public static void showNotCompatibleGameAlert(Context context){
		
		showAlert(context, R.drawable.error_icon, context.getString(R.string.not_compatible_game),"",false, context.getResources().getString(R.string.ok), "");
	}	
	
	public static void showCongratulationsAlert(Context context){
		
		// Passes -1 as iconId instead of a drawable resource id; showAlertTrialVersion does the
		// same.
		showAlert(context, -1, context.getString(R.string.congratulations_text),"",false,context.getResources().getString(R.string.continue_text), "");
	}
	
	/**
	 * With eight arguments this resolves to the overload that stores url as the launchUrl extra;
	 * the caller's url sits between the HTML flag and the button labels.
	 */
	public static void showLeaveFromAppAlert(Context context, String url){
		
		showAlert(context, R.drawable.warning_icon, context.getString(R.string.you_are_abt_leave), context.getString(R.string.tap_on_device), true, url, context.getResources().getString(R.string.ok), "");
	}
	
	public static void showKindleBTissueAlert(Context context){
		
		showAlert(context, R.drawable.error_icon, context.getString(R.string.kindle_issue), context.getString(R.string.kindle_bt_issue), false, context.getResources().getString(R.string.ok), "");
	}
	
	/**
	 * The request code is fixed to Constants.REQ_SHOW_UPDATE_ALERT, so the calling activity's
	 * onActivityResult must test that constant to tell which of the two buttons closed this alert.
	 */
	public static void showAlertUpdateAvailable(Activity context){		
		
		showAlertForResult(context, R.drawable.warning_icon,
				context.getString(R.string.update_available), "", false,
				context.getResources().getString(R.string.update), context.getString(R.string.continue_text), Constants.REQ_SHOW_UPDATE_ALERT);
	}
	
	/**
	 * The caller supplies the request code, so different screens can each recognise this alert's
	 * result under their own code.
	 */
	public static void showEnableBluetoothAlert(Activity context, int requestCode){	
	
		showAlertForResult(context, R.drawable.warning_icon, context.getString(R.string.not_turnon), "", false, context.getResources().getString(R.string.return_setup), context.getString(R.string.continue_text), requestCode);
			
	}
	
	public static void showMOGAAlreadyConnected(Context context){
		// The starting 0 never reaches showAlert, because every branch of the chain below assigns
		// an icon.
		int iconId = 0; 
		String mogaName = MogaFunctions.getConnectedMOGAName(context);
		// The null or empty check comes first so the device-type tests never receive null. The
		// tests then run in order and the first match wins; for example, a name accepted by both
		// isProHIDDevice and isPGPDevice gets pro_b_tab, and a name none accept falls through to
		// error_icon.
		if(mogaName == null || mogaName.length() == 0)
		{
			iconId = R.drawable.error_icon;
		}
		else if(MogaFunctions.isProHIDDevice(mogaName)) 
		{
			iconId = R.drawable.pro_b_tab;
		}
		else if(MogaFunctions.isProSPPDevice(mogaName)) 
		{
			iconId = R.drawable.pro_a_tab;
		}
		else if(MogaFunctions.isPGPDevice(mogaName)) 
		{
			iconId = R.drawable.moga_tab;
		}
		else 
		{
			iconId = R.drawable.error_icon;
		}
		
		showAlert(context, iconId, context.getString(R.string.moga_connected), context.getString(R.string.off_connected_moga),false, context.getResources().getString(R.string.ok),"");
	}
	
	public static void showMOGAJustConnected(Context context){
		showAlert(context, R.drawable.error_icon, context.getString(R.string.prev_moga_connected), context.getString(R.string.off_connected_moga),false, context.getResources().getString(R.string.ok),"");
	}
	
	public static void showMultiMOGAConnected(Context context){
		showAlert(context, R.drawable.warning_icon, context.getString(R.string.multi_moga_connected), context.getString(R.string.off_moga_for_best_exp),false, context.getResources().getString(R.string.ok),"");
	}
	
	/**
	 * Delegates with request code -1; startActivityForResult delivers no result for a negative
	 * request code, so this variant behaves like a plain launch.
	 */
	public static void showThanksForRegistrationAlert(Activity context) {
		showThanksForRegistrationAlert(context, -1);	
	}
	public static void showThanksForRegistrationAlert(Activity context, int requestCode) {
		showAlertForResult(context, R.drawable.success,
				context.getString(R.string.thanks_reg_title),
				"", false,
				context.getResources().getString(R.string.ur_welcome), "", requestCode);
	}
	/**
	 * Same -1 pattern as showThanksForRegistrationAlert: no result reaches the caller unless the
	 * two-argument form is used with a non-negative code.
	 */
	public static void showCheckMailAlert(Activity context) {
		showCheckMailAlert(context, -1);	
	}

	public static void showCheckMailAlert(Activity context,  int requestCode) {

		showAlertForResult(context, R.drawable.warning_icon,
				context.getString(R.string.check_mail_title),
				context.getString(R.string.it_may_take), false,
				context.getResources().getString(R.string.ok), "", requestCode);
	}

	
	public static void showAlert_MogaNotConnected(Activity context)
	{
		showAlertForResult(context,R.drawable.warning_icon, context.getString(R.string.you_wont_have_experience),
				"", false,context.getString(R.string.continue_text), context.getString(R.string.learn_more_online),
				Constants.REQ_SHOW_ALERT_NOT_CONNECTED); 
	}
	
	
	public static void showAlertInstallBlocked(Activity context)
	{
				
		showAlertForResult(context,R.drawable.error_icon,context.getString(R.string.install_blocked_title),
				context.getString(R.string.install_blocked_msg),false,context.getString(R.string.ok),
				"",Constants.REQ_SHOW_ALERT_INSTALL_BLOCKED); 
	}
	
	public static void showIMERequiredAlert(Activity context)
	{
		
		showAlertForResult(context,R.drawable.warning_icon, context.getString(R.string.im_switch_message),
				"", false, context.getString(R.string.ok),
				"",Constants.REQ_SHOW_ALERT_IM_SWITCH); 
	}
	
	
	/**
	 * The first button is yes and the second is no, so the caller reads the answer in
	 * onActivityResult under requestCode.
	 */
	public static void showAlertExitApp(Activity context, int requestCode) {
		String strTitle = context.getString(R.string.app_close_confirmation);
		showAlertForResult(context, R.drawable.warning_icon, strTitle, "", false, context.getString(R.string.yes), context.getString(R.string.no), requestCode);
	}
	
	
	/**
	 * Uses the eight-argument showAlert, so the configuration's URL travels as launchUrl next to
	 * the continue and learn-more buttons; no result comes back.
	 */
	public static void showAlert_MogaNotHave(Activity context)
	{
		
		showAlert(context,R.drawable.warning_icon, context.getString(R.string.not_have),
				"", false, GamepadApplication.getConfiguration().getPoweraUrl(),context.getString(R.string.continue_pivot),
				context.getString(R.string.learn_more_online)); 
		
	}	
	
	public static void showPairOtherMogaAlert(Activity context, int titleId){
		
		// titleId must be a string resource id, because getString throws
		// Resources.NotFoundException for anything else.
		showAlert(context,R.drawable.warning_icon, context.getString(titleId), "", false, context.getString(R.string.ok), "");
	}
	
	/**
	 * Shows the alert for switching to another MOGA mode.
	 * @param context : Calling activity's context
	 * @param title : Dialog title
	 * @param message : Dialog message
	 * @param mode : Dialog mode
	 */
	public static void showConnectOtherMogaAlert(Activity context, String title, String message, String mode){
		
		// Only the title, message and mode extras are passed. The key strings must match what
		// GamepadAlert_SwitchMode reads, so renaming one here means changing it there too.
		Intent alert_connectOtherActivity = new Intent(context, GamepadAlert_SwitchMode.class);
		alert_connectOtherActivity.putExtra("title", title);
		alert_connectOtherActivity.putExtra("message", message);
		alert_connectOtherActivity.putExtra("mode", mode);
		// The result always arrives under Constants.REQ_SHOW_OTHERMODE_CONNECT_ALERT, whatever
		// mode was passed.
		context.startActivityForResult(alert_connectOtherActivity, Constants.REQ_SHOW_OTHERMODE_CONNECT_ALERT);
	}
	
	
	public static void showAlertIMENotAvailable(Activity context)
	{
		
		showAlertForResult(context,R.drawable.warning_icon,context.getString(R.string.not_on),
				"", false, context.getString(R.string.tryagain),
				context.getString(R.string.continue_text), Constants.REQ_SHOW_ALERT_IM_MISSING);
	}	
	
	
	public static void showAlertTrialVersion(Activity context)
	{
		
		// Uses the literal 27 as request code rather than a Constants value, so onActivityResult
		// must compare against 27. The title and message are empty and the iconId is -1.
		showAlertForResult(context, -1,"","",false,context.getString(R.string.buy),
				context.getString(R.string.play),27); 
		
	}	
	
	public static void showAlertNotAvailableForPurchase(Activity context)
	{		
		
		// Same shape as showAlert_MogaNotHave: the configuration URL goes as launchUrl, with a
		// continue button and a more-info button.
		showAlert(context,R.drawable.error_icon,context.getString(R.string.not_for_purchase),
				"",false,GamepadApplication.getConfiguration().getPoweraUrl(), context.getString(R.string.continue_text),
				context.getString(R.string.more_info_text));		
	}
	
	public static void showAlertForRegistration(Activity context)
	{		
		showAlertForResult(context,R.drawable.warning_icon,context.getString(R.string.unique_offer_title), 
				context.getString(R.string.unique_offer_msg),false,context.getString(R.string.reg_redeem),context.getString(R.string.skip),Constants.REQ_SHOW_ALERT_REGISTER);
	}
	
	
	public static void showAlertWelcomeToShop(Activity context)
	{
		
		showAlert(context,R.drawable.shop_normal,context.getString(R.string.welcome_shop),
				context.getString(R.string.you_can_browse),false,context.getString(R.string.ok),"");
	}
	
	public static void showAlertWelcomeToPlay(Activity context)
	{
		
		showAlert(context,R.drawable.success,context.getString(R.string.great_news),
				context.getString(R.string.you_have_games),false,context.getString(R.string.game_on),"");
	}
	
	public static void showAlertInvalidEntry(Activity context, String message)
	{
		
		// The caller's message is passed unchanged, with the HTML flag false.
		showAlert(context,R.drawable.error_icon, context.getString(R.string.invalid_entry_header),
				message,false,context.getString(R.string.ok),"");
	}

	public static void showAlertInvalidCode(Activity context)
	{
		
		showAlert(context,R.drawable.error_icon, context.getString(R.string.invalid_code),
				"",false,context.getString(R.string.ok),"");
	}

	
	/**
	 * Seven-argument launcher; it never sets launchUrl, so alerts started here carry no URL extra.
	 */
	public static void showAlert(Context context,int iconId, String title, String message, boolean isHTMLMessage, String btn1Text, String btn2Text){
		
		Intent alertActivity = new Intent(context, GamepadAlert_Common.class);
		alertActivity.putExtra("iconId",iconId);
		alertActivity.putExtra("title", title);
		alertActivity.putExtra("message", message);
		alertActivity.putExtra("htmlMessage", isHTMLMessage);
		alertActivity.putExtra("btn1Text", btn1Text);
		alertActivity.putExtra("btn2Text", btn2Text);
			
		
		context.startActivity(alertActivity);
	}

	/**
	 * The url parameter comes before the two button labels. Since all of them are Strings,
	 * swapping arguments still compiles and silently shows the wrong text.
	 */
	public static void showAlert(Context context, int iconId, String title, String message,
			boolean isHTMLMessage, String url, String btn1Text, String btn2Text) {

		Intent alertActivity = new Intent(context, GamepadAlert_Common.class);
		alertActivity.putExtra("iconId", iconId);
		alertActivity.putExtra("title", title);
		alertActivity.putExtra("htmlMessage", isHTMLMessage);
		alertActivity.putExtra("launchUrl", url);
		alertActivity.putExtra("message", message);
		alertActivity.putExtra("btn1Text", btn1Text);
		alertActivity.putExtra("btn2Text", btn2Text);	
		

		context.startActivity(alertActivity);
	}
	
	/**
	 * Needs an Activity because startActivityForResult is an Activity method. Like the
	 * seven-argument showAlert, it never sets launchUrl, and a negative requestCode means no
	 * result is delivered.
	 */
	public static void showAlertForResult(Activity context,int iconId, String title, String message, boolean isHTMLMessage, String btn1Text, String btn2Text, int requestCode){

		Intent alertActivity = new Intent(context, GamepadAlert_Common.class);
		alertActivity.putExtra("iconId",iconId);
		alertActivity.putExtra("title", title);
		alertActivity.putExtra("htmlMessage", isHTMLMessage);
		alertActivity.putExtra("message", message);
		alertActivity.putExtra("btn1Text", btn1Text);
		alertActivity.putExtra("btn2Text", btn2Text);			

		context.startActivityForResult(alertActivity, requestCode);
	}
	
	/**
	 * The result arrives under the fixed Constants.REQ_SHOW_NEW_GAMES_ALERT, with only a game-on
	 * button label and an empty second label.
	 */
	public static void showAlertNewGames(Activity context)
	{		
		showAlertForResult(context,R.drawable.success, context.getString(R.string.great_news),
				context.getString(R.string.new_games_available), false, context.getString(R.string.game_on),
				"", Constants.REQ_SHOW_NEW_GAMES_ALERT); 
		
	}
}
