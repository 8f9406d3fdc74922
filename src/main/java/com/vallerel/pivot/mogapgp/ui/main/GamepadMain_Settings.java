/*
 * Drives a settings screen that swaps one content area between four views: a main menu, a list of
 * bonded Bluetooth controllers, a three-field code redemption form and a help menu. The integer
 * _mode picks the view, and updateLayout rebuilds the content to match it. A back press returns to
 * the main menu. In the synced view, bonded devices are sorted by name into three lists and shown
 * as rows with sync or unsync buttons; a click stores the chosen device in fields and opens a
 * confirmation alert, and onActivityResult reads those fields to either unpair on a worker thread
 * or launch pairing. Bluetooth broadcasts rebuild the list, and the typed codes are saved to
 * storage on stop and on configuration change.
 */
package com.vallerel.pivot.mogapgp.ui.main;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.ApplicationPrefs;
import com.vallerel.pivot.mogapgp.core.CatalogUpdateTask;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.IMEHandler;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.core.RegistrationData;
import com.vallerel.pivot.mogapgp.core.RegistrationTask;
import com.vallerel.pivot.mogapgp.receiver.BondStateListener;
import com.vallerel.pivot.mogapgp.ui.configuration.GamepadConfigurator_Registration;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.Enumerators.LaunchState;
import com.vallerel.pivot.mogapgp.utils.Enumerators.MogaType;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairedMogaMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairingMogaMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairingUiMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.SetupLauncherMode;
import com.vallerel.pivot.mogapgp.utils.LaunchHelper;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.PackageHelper;
import com.vallerel.pivot.mogapgp.utils.TextFonts;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Set;

/**
 * The class is also the Flurry ad listener. It uses members inherited from GamepadMain, such as
 * _touchListener, getLaunchState and exitApp.
 */
public class GamepadMain_Settings extends GamepadMain implements FlurryAdListener{
	/**
	 * This single receiver instance is registered for two actions in onCreate. It is nulled after
	 * unregistering in onDestroy, so it can never be unregistered twice.
	 */
	private BondStateListener	_bondStateListener = null;
	/**
	 * Attached to the synced-controllers row each time the main view is built. It switches views
	 * only when the row's text equals the synced_controllers string.
	 */
	private View.OnClickListener _syncListener;

	/**
	 * These values are read by updateLayout's switch. Any other value matches no case, so the
	 * content is left as it is and focus is still requested.
	 */
	private static final int MODE_DEFAULT_VIEW = 1;
	private static final int MODE_SYNCED_VIEW = 2;
	private static final int MODE_REDEEM_VIEW = 3;
	private static final int MODE_HELP_VIEW = 4;

	
	/**
	 * Set before each call to updateLayout, and reset to the default by onBackPressed.
	 * queryBluetoothDevices and addSection also check it, so they only build device rows while the
	 * synced view is active.
	 */
	private int _mode = MODE_DEFAULT_VIEW;

	private TextView	_tvSyncedControllers = null;
	private TextView	_tvAboutPyntail = null;
	private TextView	_tvEnterCode = null;
	private TextView	_tvExitApp = null;
	private TextView	_tvSelectIM = null;
	
	private LinearLayout	_mainLayout = null;
	private LinearLayout	_secondLayout = null;
	private LinearLayout	_versionLayout = null;

	/**
	 * Shown while an unpair is in progress. queryBluetoothDevices dismisses it and clears it at
	 * the start of every call, so any refresh ends the wait dialog.
	 */
	private ProgressDialog	_progressDlg = null;
	/**
	 * Set by the last sync or unsync click from the buttons' keyed tags and read later in
	 * onActivityResult. _btDevice2 is unpaired only when it is non-null.
	 */
	private BluetoothDevice _btDevice1 = null, _btDevice2 = null;
	/**
	 * These stay null until the redeem form is first built. readPromoCode and writePromoCode use a
	 * null _etRedeemCode1 as their guard. The fields are not cleared when leaving that view, so
	 * later saves still write their contents.
	 */
	private EditText _etRedeemCode1 = null,
					 _etRedeemCode2 = null,
					 _etRedeemCode3 = null;
	/**
	 * Reset to 1 whenever the redeem form is built, and increased by one before each retry chosen
	 * in the retry alert.
	 */
	private int _redeemTry = 1;
	/**
	 * Copied from the clicked button's plain tag in the sync branch. MOGA1 chooses the
	 * single-device pairing path in onActivityResult.
	 */
	private MogaType _selectedMogaMode = MogaType.NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_bondStateListener = new BondStateListener(this);
		// The string literals are the platform's bond-state and adapter-state actions.
		// onBondStateChanged compares against the same actions through BluetoothDevice and
		// BluetoothAdapter constants.
		registerReceiver(_bondStateListener, new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED"));
		registerReceiver(_bondStateListener, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));

		// This must be created before doInitialization. That call runs initComponents, then
		// updateLayout, then createSettingsMainLayout, which attaches _syncListener to the row; if
		// it were created later, the row would get a null listener.
		_syncListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = ((TextView)v).getText().toString();
				if(text.equals(getString(R.string.synced_controllers))){
			    	_mode = MODE_SYNCED_VIEW;
					updateLayout();
				}
			}
		};
		doInitialization();
	}

	@Override
	protected void doInitialization()
	{
		// The layout must be inflated before initComponents, because every findViewById there
		// reads from it.
		setContentView(R.layout.settingscreen);

		initComponents();
	}

	@Override
	protected void initComponents()
	{
		super.initComponents();

		_mainLayout = (LinearLayout)findViewById(R.id.settingscontent_layout_id);
		_secondLayout = (LinearLayout)findViewById(R.id.settingscontent2_layout_id);
		// Starts visible for the main view. Every other view builder hides it, and
		// createSettingsMainLayout shows it again.
		_secondLayout.setVisibility(View.VISIBLE);

		_versionLayout = (LinearLayout)findViewById(R.id.settings_version_layout_id);
		_versionLayout.setVisibility(View.GONE);

		_tvSyncedControllers = (TextView)findViewById(R.id.tv_syncedcontrollers_id);
		_tvSyncedControllers.setOnTouchListener(_touchListener);
		_tvSyncedControllers.setText(getString(R.string.synced_controllers));

		_tvAboutPyntail = (TextView)findViewById(R.id.tv_aboutpyntail);
		_tvAboutPyntail.setOnTouchListener(_touchListener);
		_tvAboutPyntail.setText(getString(R.string.about_pyntail));

		_tvEnterCode = (TextView)findViewById(R.id.tv_enter_code_id);
		_tvEnterCode.setOnTouchListener(_touchListener);
		_tvEnterCode.setText(getString(R.string.enter_code));
		
		// The Enter Code row is hidden in developer builds. In other builds it is hidden only when
		// the app is registered both at all and with a code.
		if(Common.BUILD_MODE == Enumerators.BuildMode.DEVELOPER_BUILD){
			_tvEnterCode.setVisibility(View.GONE);
		}else{
			if(ApplicationPrefs.isRegistered(this) && ApplicationPrefs.isRegisteredWithCode(this)){
				_tvEnterCode.setVisibility(View.GONE);
			}
		}
		
		
		_tvExitApp = (TextView)findViewById(R.id.tv_exit_app_id);
		_tvExitApp.setOnTouchListener(_touchListener);
		_tvExitApp.setText(getString(R.string.exit));
		
		_tvSelectIM = (TextView)findViewById(R.id.tv_select_im);
		_tvSelectIM.setOnTouchListener(_touchListener);
		// Hidden from the start, even though createSettingsMainLayout still gives it a click
		// listener that toggles the input method.
		_tvSelectIM.setVisibility(View.GONE);
		
		TextView tvBuildVersion = (TextView)findViewById(R.id.tv_settings_buildversion_id);
		tvBuildVersion.setText(getString(R.string.current_sw_version) + PackageHelper.getPackageVersion(this));
		TextFonts.BoldText(tvBuildVersion);
		
		TextView tvSettingsHeader = (TextView)findViewById(R.id.tv_settings_header_id);
		TextFonts.BoldText(tvSettingsHeader);
		
		TextView tvLastUpdate = (TextView)findViewById(R.id.tv_settings_builddate_id);
		tvLastUpdate.setText(getString(R.string.last_update) + Common.getBuildDate());
		TextFonts.NormalText(tvLastUpdate);

		TextView tvHelp = (TextView)findViewById(R.id.tv_help_id);
		tvHelp.setText(getString(R.string.help));
		TextFonts.BoldText(tvHelp);
		tvHelp.setOnTouchListener(_touchListener);
		tvHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_mode = MODE_HELP_VIEW;
				updateLayout();
			}
		});

		TextView tvUpdateCatalog = (TextView)findViewById(R.id.tv_refresh_catalog_id);
		tvUpdateCatalog.setText(getString(R.string.refresh_catalog));
		TextFonts.BoldText(tvUpdateCatalog);
		tvUpdateCatalog.setOnTouchListener(_touchListener);
		tvUpdateCatalog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CatalogUpdateTask updateCatalogTask = new CatalogUpdateTask(GamepadMain_Settings.this, false);
				updateCatalogTask.execute(new Void[0]);
			}
		});
		
		TextView tvNotifications = (TextView)findViewById(R.id.tv_notifications_id);
		tvNotifications.setText(getString(R.string.notifications));
		TextFonts.BoldText(tvNotifications);
		tvNotifications.setVisibility(View.GONE);
		
		// With the default mode, queryBluetoothDevices only dismisses any progress dialog, because
		// it lists devices only in the synced view.
		updateLayout();
		queryBluetoothDevices();
	}

	/**
	 * Rebuilds the content for the current _mode and shows the version block only in the default
	 * view. Callers set _mode first; for example, the Help click sets MODE_HELP_VIEW and then
	 * calls this to reach createHelpLayout.
	 */
	private void updateLayout(){
		switch(_mode){
			case MODE_DEFAULT_VIEW:
				createSettingsMainLayout();
				_versionLayout.setVisibility(View.VISIBLE);
				break;
	
			case MODE_SYNCED_VIEW:
				createSettingsSyncedLayout();
				_versionLayout.setVisibility(View.GONE);
				break;
	
			case MODE_REDEEM_VIEW:
				createRedeemLayout();
				_versionLayout.setVisibility(View.GONE);
				break;
			
			case MODE_HELP_VIEW:
				createHelpLayout();
				_versionLayout.setVisibility(View.GONE);
				break;
				
			default:
				break;
		}
		// Focus moves to the rebuilt content after every switch, including when the mode matched
		// no case.
		_mainLayout.requestFocus();
	}
	
    /**
     * Assigned only when the Enter Code row is clicked, and read by spaceDidReceiveAd as the
     * container the ad is shown in.
     */
    FrameLayout adLayout;

	/**
	 * _mode is already MODE_SYNCED_VIEW when this runs, so queryBluetoothDevices passes its mode
	 * check and fills the emptied layout.
	 */
	private void createSettingsSyncedLayout()
	{
		TextView tvSyncedControllerHeader = (TextView)findViewById(R.id.tv_settings_header_id);
		tvSyncedControllerHeader.setText(getString(R.string.synced_controllers2));
		TextFonts.BoldText(tvSyncedControllerHeader);

		_mainLayout.removeAllViews();
		_secondLayout.setVisibility(View.GONE);

		queryBluetoothDevices();
	}

	/**
	 * Clears the shared content area and puts back only the synced-controllers row. The other menu
	 * rows live in _secondLayout, which is made visible again. Listeners are attached anew on each
	 * rebuild.
	 */
	private void createSettingsMainLayout()
	{
		_mainLayout.removeAllViews();
		
		_tvSyncedControllers.setText(getString(R.string.synced_controllers));
		_tvSyncedControllers.setOnClickListener(_syncListener);
		TextFonts.BoldText(_tvSyncedControllers);

		_tvEnterCode.setText(getString(R.string.enter_code));
		TextFonts.BoldText(_tvEnterCode);
		_tvEnterCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {


				adLayout = (FrameLayout) findViewById(R.id.adLayout);
				// Requests a full-screen ad for this space. Display happens later, in
				// spaceDidReceiveAd, into the same adLayout.
				FlurryAds.fetchAd(GamepadMain_Settings.this, "MogaFullScreen", adLayout, FlurryAdSize.FULLSCREEN);

				// An unregistered app opens an external web page. A registered app switches to the
				// redeem form.
				if (!ApplicationPrefs.isRegistered(GamepadMain_Settings.this)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.product.example/"));
					startActivity(browserIntent);
				}	
				else {
					_mode = MODE_REDEEM_VIEW;
					updateLayout();
				}
			}
		});

		_tvExitApp.setText(getString(R.string.exit));
		TextFonts.BoldText(_tvExitApp);
		_tvExitApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitApp();
			}
		});
		
		_tvAboutPyntail.setText(getString(R.string.about_pyntail));
		TextFonts.BoldText(_tvAboutPyntail);
		_tvAboutPyntail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/"));
				startActivity(browserIntent);
			}
		});
		
		TextFonts.BoldText(_tvSelectIM);
		_tvSelectIM.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IMEHandler.toggleIME(GamepadMain_Settings.this);
			}
		});
		
		
		TextView tvSettingsHeader = (TextView)findViewById(R.id.tv_settings_header_id);
		tvSettingsHeader.setText(getString(R.string.settings2));
		TextFonts.BoldText(tvSettingsHeader);

		_mainLayout.addView(_tvSyncedControllers);
		_secondLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Builds the code form: three filtered fields filled from storage and a button that saves,
	 * then validates and submits.
	 */
	private void createRedeemLayout()
	{
		_mainLayout.removeAllViews();
		_secondLayout.setVisibility(View.GONE);

		TextView tvRedeemHeader = (TextView)findViewById(R.id.tv_settings_header_id);
		tvRedeemHeader.setText(getString(R.string.redeem2));
		TextFonts.BoldText(tvRedeemHeader);

		_redeemTry = 1;
		
		// The row is inflated without a parent and then inserted at index 0 of the cleared
		// content.
		View v = getLayoutInflater().inflate(R.layout.redeem_row, null);

		_etRedeemCode1 = (EditText)v.findViewById(R.id.et_code1_id);
		_etRedeemCode2 = (EditText)v.findViewById(R.id.et_code2_id);
		_etRedeemCode3 = (EditText)v.findViewById(R.id.et_code3_id);
		// The same two shared filters from Common are applied to all three fields.
		InputFilter[] filters = new InputFilter[]{Common._lengthFilter, Common._alphaNumericfilter};
		_etRedeemCode1.setFilters(filters);
		_etRedeemCode2.setFilters(filters);
		_etRedeemCode3.setFilters(filters);

		// Must run after the three fields are assigned, because its guard checks _etRedeemCode1.
		readPromoCode();

		Button btn = (Button)v.findViewById(R.id.redeem_btn_id);
		TextFonts.NormalText(btn);
		btn.setOnTouchListener(_touchListener);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// Saving comes before redeemCode, so the typed values are stored even when
					// validation fails or an exception stops the submit.
					writePromoCode();
					redeemCode();
				}catch(Exception ex){
					Logger.writeException("On PAIR/UNPAIR Click", ex);
				}
			}
		});
		
		TextView tvName = (TextView)v.findViewById(R.id.tv_offercode_id);
		TextFonts.BoldText(tvName);

		_mainLayout.addView(v, 0);
		btn.requestFocus();
	}

	/**
	 * Builds four help rows, each followed by a gray divider. Each row launches its own screen or
	 * the feedback action.
	 */
	private void createHelpLayout()
	{
		_mainLayout.removeAllViews();
		_secondLayout.setVisibility(View.GONE);

		TextView tvHeader = (TextView)findViewById(R.id.tv_settings_header_id);
		tvHeader.setText(getString(R.string.help2));
		TextFonts.BoldText(tvHeader);
		
		TextView tv = (TextView)getLayoutInflater().inflate(R.layout.settings_screen_row, null);
		tv.setText(getString(R.string.faq));
		TextFonts.BoldText(tv);
		tv.setOnTouchListener(_touchListener);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityLaunchManager.launchFAQScreen(GamepadMain_Settings.this);
			}
		});
		_mainLayout.addView(tv);
		
		View v = getLayoutInflater().inflate(R.layout.gray_line, null);
		_mainLayout.addView(v);

		tv = (TextView)getLayoutInflater().inflate(R.layout.settings_screen_row, null);
		tv.setText(getString(R.string.customer_support));
		TextFonts.BoldText(tv);
		tv.setOnTouchListener(_touchListener);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityLaunchManager.launchCustomerSupportScreen(GamepadMain_Settings.this);
			}
		});
		_mainLayout.addView(tv);

		v = getLayoutInflater().inflate(R.layout.gray_line, null);
		_mainLayout.addView(v);

		tv = (TextView)getLayoutInflater().inflate(R.layout.settings_screen_row, null);
		tv.setText(getString(R.string.feedback));
		TextFonts.BoldText(tv);
		tv.setOnTouchListener(_touchListener);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LaunchHelper.sendFeedback(GamepadMain_Settings.this);
			}
		});
		_mainLayout.addView(tv);

		v = getLayoutInflater().inflate(R.layout.gray_line, null);
		_mainLayout.addView(v);

		tv = (TextView)getLayoutInflater().inflate(R.layout.settings_screen_row, null);
		tv.setText(getString(R.string.about_hid));
		TextFonts.BoldText(tv);
		tv.setOnTouchListener(_touchListener);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityLaunchManager.launchAboutHIDScreen(GamepadMain_Settings.this);
			}
		});
		_mainLayout.addView(tv);

		v = getLayoutInflater().inflate(R.layout.gray_line, null);
		_mainLayout.addView(v);
		

	}

	/**
	 * Marks the field with an error and returns false when the code is null or only whitespace
	 * (entry_required), or when its untrimmed length is not exactly 4 (invalid_code). For example,
	 * "AB1" has length 3 and fails, while " AB1" has length 4 and passes.
	 */
	private boolean validateCode(EditText et, String code)
	{
		boolean ret = false;
		if(code == null || code.trim().length() == 0)
		{
			et.setError(getString(R.string.entry_required));
			return false;
		}
		
		if(code.length() != 4)
		{
			et.setError(getString(R.string.invalid_code));
			return false;
		}
		ret = true;
		return ret;
	}

	/**
	 * Validates the fields in order and stops at the first failure, leaving et pointing at the
	 * failed field. On success it starts a RegistrationTask with a null first argument followed by
	 * the three EditText views. The retry alert result calls it again.
	 */
	private boolean redeemCode()
	{
		EditText et = _etRedeemCode1;
		String code = et.getText().toString();
		boolean ret = validateCode(et, code);

		if(ret)
		{
			et = _etRedeemCode2;
			code = et.getText().toString();
			ret = validateCode(et, code);

			if(ret)
			{
				et = _etRedeemCode3;
				code = et.getText().toString();
				ret = validateCode(et, code);
			}
		}
		
		if(!ret)
		{
			// The alert text is the error that validateCode just set on the failed field.
			String msg = et.getError().toString();
			AlertDialogManager.showAlert(this, R.drawable.error_icon, msg, "", false, getString(R.string.ok), "");
		}
		else
		{
			new RegistrationTask(this, true).execute(null, _etRedeemCode1, _etRedeemCode2, _etRedeemCode3);
		}

		return ret;
	}

	/**
	 * Every call first ends any unpair progress dialog. Devices are listed only in the synced
	 * view; without an adapter, the content becomes a single centered message row followed by a
	 * divider.
	 */
	private void queryBluetoothDevices()
	{
		if(_progressDlg != null)
		{
			_progressDlg.dismiss();
			_progressDlg = null;
		}
		
		if(_mode == MODE_SYNCED_VIEW)
		{
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			if(ba == null)
			{
				Logger.write(Logger.LogLevel.DEBUG, "Bluetooth is not supported.");
				
				View v = getLayoutInflater().inflate(R.layout.settings_row, null);
				
				TextView tv = (TextView)v.findViewById(R.id.tv_devicename_id);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				param.gravity = Gravity.CENTER;
				tv.setLayoutParams(param);
				tv.setBackgroundResource(R.drawable.game_row_bg);
				TextFonts.BoldText(tv);
				String text = getString(R.string.bt_not_supported);
				tv.setText(Html.fromHtml(text));
				tv.setGravity(Gravity.CENTER);
				
				// The text view is taken out of its inflated row before being added to
				// _mainLayout, because a view that already has a parent cannot be added to another
				// one. Only LinearLayout parents are handled.
				if(tv.getParent() != null){
					ViewParent vp = tv.getParent();
					System.out.println("PArent :: " + vp);
					if(vp instanceof LinearLayout){
						((LinearLayout)vp).removeView(tv);
					}
				}

				_mainLayout.removeAllViews();
				_secondLayout.setVisibility(View.GONE);

				_mainLayout.addView(tv);
				_mainLayout.addView(getLayoutInflater().inflate(R.layout.gray_line, null));
				
				return;
			}
	
			// Each bonded device goes into at most one list, tested in the order PGP, Pro SPP, Pro
			// HID. Names matching none of these are not shown.
			Set<BluetoothDevice> pairedDevices = ba.getBondedDevices();

			ArrayList<BluetoothDevice> listMoga1 = new ArrayList<BluetoothDevice>();
			ArrayList<BluetoothDevice> listSPP = new ArrayList<BluetoothDevice>();
			ArrayList<BluetoothDevice> listHID = new ArrayList<BluetoothDevice>();

			// An empty bond set leaves all three lists empty, so addSection shows only the add-new
			// row.
			if(pairedDevices.size() > 0)
			{
				for(BluetoothDevice device : pairedDevices)
				{
					String deviceName = device.getName();
					if(MogaFunctions.isPGPDevice(deviceName))
					{
						listMoga1.add(device);
					}
					else if(MogaFunctions.isProSPPDevice(deviceName))
					{
						listSPP.add(device);
					}
					else if(MogaFunctions.isProHIDDevice(deviceName))
					{
						listHID.add(device);
					}
				}
			}

			addSection(listMoga1, listSPP, listHID);
		}
	}

	/**
	 * Layout by list: each MOGA1 device gets one numbered row. Each SPP device gets a title row,
	 * an A row and a B row. Each HID device left unmatched gets the same three rows. The add-new
	 * button comes last. Nothing is built outside the synced view.
	 */
	private void addSection(ArrayList<BluetoothDevice> listMoga1, ArrayList<BluetoothDevice> listSPP, ArrayList<BluetoothDevice> listHID)
	{
		if(_mode == MODE_SYNCED_VIEW)
		{
			_mainLayout.removeAllViews();
			_secondLayout.setVisibility(View.GONE);

			// Numbers the MOGA1 rows from 1. Two such devices show as "<moga_pocket> 1" and
			// "<moga_pocket> 2".
			int i = 1;
			for(BluetoothDevice device : listMoga1)
			{
				View v = getLayoutInflater().inflate(R.layout.settings_row, null);

				TextView tvName = (TextView)v.findViewById(R.id.tv_devicename_id);
				tvName.setText(getString(R.string.moga_pocket) + " " + i);
				TextFonts.BoldText(tvName);
				
				Button btn = (Button)v.findViewById(R.id.unpair_btn_id);
				btn.setOnTouchListener(_touchListener);
				btn.setOnClickListener(new UnPairBtnClickListener());
				// setTag(Object) and setTag(int, Object) fill separate slots. The click listener
				// reads the MogaType from the plain tag and the device from the DEVICE1_ID slot.
				btn.setTag(MogaType.MOGA1);
				btn.setTag(R.id.DEVICE1_ID, device);
				btn.setText(getString(R.string.unsync));
				TextFonts.NormalText(btn);

				_mainLayout.addView(v);

				i++;
			}

			// fill SPP
			int iPro = 1, iPower = 1, iHero  =1;
			// iPro, iPower and iHero are shared with the HID loop below, so numbering continues
			// across both lists. An SPP "pro" device and an unmatched HID "pro" device become Pro
			// 1 and Pro 2.
			for(BluetoothDevice device : listSPP)
			{
				View v = getLayoutInflater().inflate(R.layout.settings_row, null);

				TextView tvName = (TextView)v.findViewById(R.id.tv_devicename_id);

				String name = device.getName();
				// Names are matched case-insensitively as substrings, in the order hero, power,
				// pro. A name containing both "power" and "pro" is labelled power. A name with
				// none of the three keeps the layout's default text.
				if(name.toLowerCase().contains("hero"))
				{
					tvName.setText(getString(R.string.moga_hero) + " " + iHero);
					iHero++;
				}
				else if(name.toLowerCase().contains("power"))
				{
					tvName.setText(getString(R.string.moga_power) + " " + iPower);
					iPower++;
				}
				else if(name.toLowerCase().contains("pro"))
				{
					tvName.setText(getString(R.string.moga_pro) + " " + iPro);
					iPro++;
				}

				TextFonts.BoldText(tvName);

				Button btn = (Button)v.findViewById(R.id.unpair_btn_id);
				// The title row hides its button and divider, so the title, A and B rows read as
				// one group.
				btn.setVisibility(View.GONE);
				v.findViewById(R.id.gray_line_id).setVisibility(View.GONE);
				_mainLayout.addView(v);

				//Ui for <Moga> A
				v = getLayoutInflater().inflate(R.layout.settings_row, null);

				tvName = (TextView)v.findViewById(R.id.tv_devicename_id);
				tvName.setText("");

				// The A row has no text, only a tab image. Its unsync button targets the SPP
				// device itself.
				tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pro_a_tab, 0);

				btn = (Button)v.findViewById(R.id.unpair_btn_id);
				btn.setTag(R.id.DEVICE1_ID, device);
				btn.setText(getString(R.string.unsync));
				
				v.findViewById(R.id.gray_line_id).setVisibility(View.GONE);

				TextFonts.NormalText(btn);
				btn.setOnClickListener(new UnPairBtnClickListener());
				btn.setOnTouchListener(_touchListener);
				// Setting the plain tag after the keyed tag is harmless, because the two are
				// stored separately.
				btn.setTag(MogaType.MOGA2);
				_mainLayout.addView(v);
				
				//Ui for <Moga> B
				BluetoothDevice hidDevice = MogaFunctions.getMOGAHIDDeviceFromSPP(listHID, device);
				// If a matching HID device is found, the B row offers unsync for that device.
				// Otherwise it offers sync for the SPP device.
				v = getLayoutInflater().inflate(R.layout.settings_row, null);

				tvName = (TextView)v.findViewById(R.id.tv_devicename_id);
				tvName.setText("");
				tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pro_b_tab, 0);

				btn = (Button)v.findViewById(R.id.unpair_btn_id);
				if(hidDevice != null)
				{
					btn.setTag(R.id.DEVICE1_ID, hidDevice);
					btn.setText(getString(R.string.unsync));
					// The matched HID device is removed from listHID so the HID loop below does
					// not list it a second time. Only listHID changes here, while the loop walks
					// listSPP.
					listHID.remove(hidDevice);
				}
				else
				{
					btn.setTag(R.id.DEVICE1_ID, device);
					btn.setText(getString(R.string.sync));
				}

				TextFonts.NormalText(btn);
				btn.setOnClickListener(new UnPairBtnClickListener());
				btn.setOnTouchListener(_touchListener);
				btn.setTag(MogaType.MOGA2);
				_mainLayout.addView(v);
				
			}

			// fill HID
			for(BluetoothDevice device : listHID)
			{
				// HID devices reaching this loop had no SPP partner. Their A row offers sync and
				// their B row offers unsync, with both rows targeting the HID device.
				View v = getLayoutInflater().inflate(R.layout.settings_row, null);

				TextView tvName = (TextView)v.findViewById(R.id.tv_devicename_id);

				String name = device.getName();
				if(name.toLowerCase().contains("hero"))
				{
					tvName.setText(getString(R.string.moga_hero) + " " + iHero);
					iHero++;
				}
				else if(name.toLowerCase().contains("power"))
				{
					tvName.setText(getString(R.string.moga_power) + " " + iPower);
					iPower++;
				}
				else if(name.toLowerCase().contains("pro"))
				{
					tvName.setText(getString(R.string.moga_pro) + " " + iPro);
					iPro++;
				}

				TextFonts.BoldText(tvName);

				Button btn = (Button)v.findViewById(R.id.unpair_btn_id);
				btn.setVisibility(View.GONE);
				v.findViewById(R.id.gray_line_id).setVisibility(View.GONE);
				_mainLayout.addView(v);

				//Ui for <Moga> A
				v = getLayoutInflater().inflate(R.layout.settings_row, null);

				tvName = (TextView)v.findViewById(R.id.tv_devicename_id);
				tvName.setText("");

				tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pro_a_tab, 0);

				btn = (Button)v.findViewById(R.id.unpair_btn_id);
				btn.setTag(R.id.DEVICE1_ID, device);
				btn.setText(getString(R.string.sync));

				TextFonts.NormalText(btn);
				btn.setOnClickListener(new UnPairBtnClickListener());
				btn.setOnTouchListener(_touchListener);
				btn.setTag(MogaType.MOGA2);
				
				v.findViewById(R.id.gray_line_id).setVisibility(View.GONE);
				_mainLayout.addView(v);
				
				//Ui for <Moga> B
				v = getLayoutInflater().inflate(R.layout.settings_row, null);

				tvName = (TextView)v.findViewById(R.id.tv_devicename_id);
				tvName.setText("");
				tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pro_b_tab, 0);

				btn = (Button)v.findViewById(R.id.unpair_btn_id);
				btn.setTag(R.id.DEVICE1_ID, device);
				btn.setText(getString(R.string.unsync));

				TextFonts.NormalText(btn);
				btn.setOnClickListener(new UnPairBtnClickListener());
				btn.setOnTouchListener(_touchListener);
				btn.setTag(MogaType.MOGA2);
				_mainLayout.addView(v);
			}

			//Add new Moga
			View v = getLayoutInflater().inflate(R.layout.add_new_moga, null);
			// Adding a controller is refused with a toast when there is no adapter or it is off,
			// and with an alert when the launch state is ROCK_N_ROLL. Otherwise the launcher mode
			// is set before the select screen opens.
			Button btn = (Button)v.findViewById(R.id.add_moga_btn_id);
			btn.setOnTouchListener(_touchListener);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
					if(ba == null)
					{
						Toast.makeText(GamepadMain_Settings.this, Html.fromHtml(getString(R.string.bt_not_available)), Toast.LENGTH_SHORT).show();
					}
					else if(!ba.isEnabled()) {
						Toast.makeText(GamepadMain_Settings.this, Html.fromHtml(getString(R.string.bt_not_enabled)), Toast.LENGTH_SHORT).show();
					}
					else if(getLaunchState() == LaunchState.ROCK_N_ROLL){
						AlertDialogManager.showMOGAAlreadyConnected(GamepadMain_Settings.this);
					}
					else
					{
						GamepadApplication.setLauncherMode(SetupLauncherMode.ADD_NEW_MOGA);
						ActivityLaunchManager.launchSelectMogaScreen(GamepadMain_Settings.this, false);
					}
				}
			});

			_mainLayout.addView(v);
		}
	}

	@Override
	protected void onDestroy()
	{
		// One unregister call removes this receiver from both filters it was registered with in
		// onCreate.
		if(_bondStateListener != null)
		{
			unregisterReceiver(_bondStateListener);
			_bondStateListener = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles results from alerts started for a result. The base class still receives every
		// result afterwards.
		switch(requestCode){
			case Constants.REQ_SHOW_ALERT_UNSYNC:
				if(resultCode == Constants.RES_ALERT_RIGHT_CLICKED){
					// Disconnect from Moga
					if(MogaFunctions.isMOGADevice(_btDevice1.getName()) && !MogaFunctions.isProHIDDevice(_btDevice1.getName()))
					{
						// This broadcast is sent only when the name passes isMOGADevice and is not
						// a Pro HID name.
						Intent intent = new Intent("com.vallerel.pivot.mogapgp/disconnect_moga");
						sendBroadcast(intent);
					}
	
					// The last argument makes the dialog cancelable by the user. It is dismissed
					// by the next queryBluetoothDevices call.
					_progressDlg = ProgressDialog.show(GamepadMain_Settings.this, "", getString(R.string.unsyncing), false, true);
	
					// The unpair runs off the UI thread and then waits 10 s (10 * 1000 ms). It
					// then refreshes on the UI thread, and that refresh also dismisses
					// _progressDlg, also after an exception ends the unpair or the wait early.
					new Thread(new Runnable() {
					
						@Override
						public void run() {
							try{
								// Unpair Moga A
								MogaFunctions.unpairController(_btDevice1);
					
								// Unpair Moga B
								if(_btDevice2 != null){
									MogaFunctions.unpairController(_btDevice2);
								}
								Thread.sleep(10 * 1000);
							}catch(Exception ex){
								ex.printStackTrace();
							}
							// The refresh rebuilds views, so it is posted back to the UI thread
							// from the worker.
							runOnUiThread(new Runnable() {
	
								@Override
								public void run() {
									queryBluetoothDevices();
								}
							});
						}
					}).start();
				}
				break;
		
			case Constants.REQ_SHOW_ALERT_SYNC:
				if(resultCode == Constants.RES_ALERT_RIGHT_CLICKED){
					// The launcher mode is set before any pairing screen is launched.
					GamepadApplication.setLauncherMode(SetupLauncherMode.SETTINGS_LAUNCHING);
		
					if(_selectedMogaMode == Enumerators.MogaType.MOGA1){
						// Pair Moga 1
						ActivityLaunchManager.launchPrepareForPairingScreen(this, PairingUiMode.SWITCH_ON, false, PairingMogaMode.MOGA1, null, -1);
					} 
					else{
						// The side to pair comes from what is already paired. A MOGA2_SPP result
						// means the A side is bonded, so the B side is prepared. Any other result
						// prepares the A side.
						PairedMogaMode pairedMode = MogaFunctions.getPairedMogaMode(_btDevice1);
						PairingUiMode uiMode = PairingUiMode.SWITCH_A;
						PairingMogaMode pairingMode = PairingMogaMode.MOGA2_A;
						
						if(PairedMogaMode.MOGA2_SPP == pairedMode)
						{
							uiMode = PairingUiMode.SWITCH_B;
							pairingMode = PairingMogaMode.MOGA2_B;
						}
		
						// SWITCH ON MOGA FOR SYNCING
						ActivityLaunchManager.launchPrepareForPairingScreen(this, uiMode, false, pairingMode, _btDevice1, -1);
					}
				}
				break;
		
			case Constants.REQ_SHOW_REDEEM_RETRY:
				// The left button retries: the counter goes up and redeemCode runs again on the
				// fields' current contents.
				if(resultCode == Constants.RES_ALERT_LEFT_CLICKED){
					_redeemTry++;
					redeemCode();
				}
				break;
		
			case Constants.REQ_SHOW_REGISTRATION:
				// A registration without a code shows a thanks alert. A registration with a code
				// shows a check-mail alert.
				if(resultCode == Constants.RES_REGISTER_WITHOUT_CODE){
					AlertDialogManager.showThanksForRegistrationAlert(this);
				}
				else if(resultCode == Constants.RES_REGISTER_WITH_CODE){
					AlertDialogManager.showCheckMailAlert(this);
				}
				break;
		
			default:
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The typed codes are saved before the base class handles the change.
		writePromoCode();
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The button's current label decides the action: unsync asks for confirmation to unpair, and
	 * any other label starts the sync confirmation. The target device comes from the button's
	 * DEVICE1_ID tag.
	 */
	private final class UnPairBtnClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v)
		{
			try{
				BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
				if(ba == null)
				{
					Toast.makeText(GamepadMain_Settings.this, Html.fromHtml(getString(R.string.bt_not_available)), Toast.LENGTH_SHORT).show();
				}
				else if(!ba.isEnabled()) {
					Toast.makeText(GamepadMain_Settings.this, Html.fromHtml(getString(R.string.bt_not_enabled)), Toast.LENGTH_SHORT).show();
				}
				else
				{
					_btDevice1 = (BluetoothDevice)v.getTag(R.id.DEVICE1_ID);
					_btDevice2 = (BluetoothDevice)v.getTag(R.id.DEVICE2_ID);
					Button btn = (Button)v;
					// The label set when the rows were built is what separates the two branches,
					// so the row text and the sync/unsync strings must stay in step.
					if(btn.getText().equals(getString(R.string.unsync)))
					{
						// Without a tagged device, no alert is shown and the click does nothing.
						if(_btDevice1 != null)
						{
							AlertDialogManager.showAlertForResult(GamepadMain_Settings.this, R.drawable.warning_icon, getString(R.string.unsync_confirmation_msg), "", false, getString(R.string.go_back), getString(R.string.unsync), Constants.REQ_SHOW_ALERT_UNSYNC);
						}
					}
					else//SYNC CASE...
					{
						// Syncing is refused while the launch state is ROCK_N_ROLL.
						if(getLaunchState() == LaunchState.ROCK_N_ROLL){
							AlertDialogManager.showMOGAAlreadyConnected(GamepadMain_Settings.this);
						} else{
							_selectedMogaMode = (MogaType)v.getTag();
							String title = "";
							// The alert title depends on which side is paired. MOGA2_HID asks for
							// A, and MOGA2_SPP asks for B but stops with an alert when the device
							// lacks HID support. Any other mode uses the general sync message.
							PairedMogaMode mode = MogaFunctions.getPairedMogaMode(_btDevice1);
							if(mode == PairedMogaMode.MOGA2_HID){
								// Moga B is paired, Moga A is not
								title = getString(R.string.pro_a_not_paired);
							} else if(mode == PairedMogaMode.MOGA2_SPP){
								title = getString(R.string.pro_b_not_paired);
								if(!Common.isHIDSupported()){
									Logger.write("HID is not supported on this device.");
									AlertDialogManager.showHIDNotSupportedAlert(GamepadMain_Settings.this);
									return;
								}
							} else{
								title = getString(R.string.sync_confirmation_msg);
							}
							AlertDialogManager.showAlertForResult(GamepadMain_Settings.this, R.drawable.warning_icon, title, "", false, getString(R.string.go_back), getString(R.string.sync), Constants.REQ_SHOW_ALERT_SYNC);
						}
					}
				}
			}catch(Exception ex){
				// Any exception in the click is logged and the click is ignored.
				Logger.writeException("On PAIR/UNPAIR Click", ex);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Registers this activity as the ad listener and starts an analytics session. The session
		// is ended in onStop.
		FlurryAds.setAdListener(this);
		
		FlurryAgent.setLogEnabled(true);
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
	}

	@Override
	public void onBackPressed()
	{
		// Back from any inner view returns to the menu. The following query only ends a pending
		// progress dialog, because the mode is now the default.
		if(_mode != MODE_DEFAULT_VIEW)
		{
			_mode = MODE_DEFAULT_VIEW;
			updateLayout();
			queryBluetoothDevices();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onStop() {
		// Saves the codes before stopping, so the form is refilled from storage the next time it
		// is built.
		writePromoCode();
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Refreshes on the UI thread after a bond change for a device whose name passes isMOGADevice,
	 * and after any adapter state change. A null intent, or any other action, is ignored.
	 */
	@Override
	public void onBondStateChanged(Intent intent) {

		Logger.write(Logger.LogLevel.DEBUG, "SettingScreen :: onBondStateChanged :: " + intent);

		if(intent != null)
		{
			String action = intent.getAction();

			if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
			{
				Logger.write(Logger.LogLevel.DEBUG, "SettingScreen :: ***  ACTION_BOND_STATE_CHANGED *** ");

				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				String deviceName = device.getName();

				Logger.write(Logger.LogLevel.DEBUG, "SettingScreen :: Bluetooth DeviceName :: " + deviceName);

				if(deviceName != null && MogaFunctions.isMOGADevice(deviceName)){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							queryBluetoothDevices();
						}
					});
				}
			}
			else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
			{
				Logger.write(Logger.LogLevel.DEBUG, "SettingScreen :: ****** " + action);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						queryBluetoothDevices();
					}
				});
			}
		}
	}
	
	

	/**
	 * Runs only once the redeem fields exist. If nothing is stored, the fields keep whatever they
	 * already hold.
	 */
	private void readPromoCode(){
		if(_etRedeemCode1 != null){ // redeem layout	
			RegistrationData data = GamepadConfigurator_Registration.readFromStorage();
			if(data != null){
				_etRedeemCode1.setText(data.get_code1());
				_etRedeemCode2.setText(data.get_code2());
				_etRedeemCode3.setText(data.get_code3());
			}
		}
	}
	
	/**
	 * Updates only a record that already exists. When readFromStorage returns null, nothing is
	 * written.
	 */
	private void writePromoCode(){
		if(_etRedeemCode1 != null){ // redeem layout	
			RegistrationData data = GamepadConfigurator_Registration.readFromStorage();
			if(data != null){
				data.set_code1(_etRedeemCode1.getText().toString());
				data.set_code2(_etRedeemCode2.getText().toString());
				data.set_code3(_etRedeemCode3.getText().toString());
				GamepadConfigurator_Registration.writeIntoStorage(data);
			}
		}
	}

	/**
	 * The remaining ad callbacks are empty and only satisfy the listener interface.
	 */
	@Override
	public void onAdClicked(String space) {
	}

	@Override
	public void onAdClosed(String space) {
	}

	@Override
	public void onAdOpened(String space) {
	}

	@Override
	public void onApplicationExit(String space) {
	}

	@Override
	public void onRenderFailed(String space) {
	}

	@Override
	public void onRendered(String space) {
	}

	@Override
	public void onVideoCompleted(String space) {
	}

	@Override
	public boolean shouldDisplayAd(String space, FlurryAdType type) {
		// Every ad space and ad type is allowed to display.
		return true;
	}

	@Override
	public void spaceDidFailToReceiveAd(String space) {
	}

	@Override
	public void spaceDidReceiveAd(String space) {
		// Shows the received ad in adLayout, the container assigned by the most recent Enter Code
		// click.
		FlurryAds.displayAd(this, space, adLayout);
	}
}
