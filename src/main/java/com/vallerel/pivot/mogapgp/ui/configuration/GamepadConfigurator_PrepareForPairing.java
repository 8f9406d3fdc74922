/*
 * Screen that tells the user how to set a controller before pairing, picking one of several
 * layouts from the PairingUiMode passed in the launching intent. onCreate copies the intent extras
 * into fields, then doInitialization inflates the layout and initComponents fills the shared
 * header, picture, middle text and two buttons for that mode. Presses come back through
 * onButtonClick: the first button either returns a MogaMode to the caller (when the finish extra
 * is set) or opens the connecting screen, and the second button skips. The static gRetryCount
 * outlives each screen instance, so retry counts carry over between launches.
 */
package com.vallerel.pivot.mogapgp.ui.configuration;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.Enumerators.LaunchState;
import com.vallerel.pivot.mogapgp.utils.Enumerators.MogaMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairedMogaMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairingMogaMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairingUiMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.SetupLauncherMode;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.Logger.LogLevel;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

/*
 * Shows the instructions for putting a controller into the requested mode before pairing,
 * including the retry/skip screens shown when the controller could not be found.
 */
public class GamepadConfigurator_PrepareForPairing extends GamepadConfigurator {

	/**
	 * Static, so the count survives from one screen instance to the next. Starting at 1, the first
	 * retry from a not-found screen makes it 2 and the second makes 3, which trips the limit in
	 * onButtonClick; after a reset to 0 it takes three retries.
	 */
	public static int gRetryCount = 1;
	
	/**
	 * Chooses both the layout filled in initComponents and the branch taken in onButtonClick;
	 * SWITCH_A is used only when the intent has no extras.
	 */
	private PairingUiMode 		_pairingUiMode				= PairingUiMode.SWITCH_A;
	/**
	 * When true, the screen hands its outcome back through setResult instead of launching the next
	 * screen itself.
	 */
	private boolean				_shouldFinish				= false;
	private PairingMogaMode		_pairingMogaMode			= PairingMogaMode.NONE;
	/**
	 * Passed on unchanged to the connecting screen and to a relaunch of this screen, and read to
	 * work out what is already paired.
	 */
	private BluetoothDevice 	_btDevice					= null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Logger.write(LogLevel.INFO, "GamepadConfigurator_PrepareForPairing");
		
		// If extras exist, every key is read from them, so a caller that sends extras must include
		// pairing_ui_mode: a missing key leaves the field null and the switch in initComponents
		// throws NullPointerException.
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			Bundle bundle = getIntent().getExtras();
			
			_pairingUiMode	= (PairingUiMode)(bundle.get("pairing_ui_mode"));
			_shouldFinish	= bundle.getBoolean("finish", false);
			_pairingMogaMode= (PairingMogaMode)(bundle.get("pairing_moga_mode"));
			_btDevice = (BluetoothDevice)(bundle.get("bt_device"));
		}
		
		// Must run after the fields are set, because initComponents reads _pairingUiMode.
		doInitialization();
	}
		
	
	@Override
	protected void doInitialization() {
		
		// The layout has to be inflated before initComponents, since every case looks its views up
		// by id.
		setContentView(R.layout.prepare_for_paring);
		
		initComponents();
	}
		
	@Override
	protected void initComponents() {
		super.initComponents();
		
		// Each case reuses the same view ids; the not-found and error cases also show the error
		// and tip icons, set gray shrunken tip text, and relabel the buttons as Retry and Skip.
		switch (_pairingUiMode)
		{
			case SWITCH_A:
				{
					TextView header = (TextView)(findViewById(R.id.tv_header_id));
					
					header.setText(getString(R.string.turn_moga_pro));
					
					TextFonts.BoldText(header);
					
					((ImageView) findViewById(R.id.iv_moga_wire_id)).setImageResource(R.drawable.select_pro_a);
					
					
					TextView middleText2 = (TextView)(findViewById(R.id.tv_middletext3_id));
					TextFonts.NormalText(middleText2);
					middleText2.setText(Html.fromHtml(getString(R.string.indicator_light_green)));
					
					TextView btnText = (TextView)(findViewById(R.id.tv_btn1_id));
					// Giving the first button focus makes it the default target for non-touch
					// input.
					btnText.requestFocus();
					btnText.setOnTouchListener(_touchListener);
					TextFonts.NormalText(btnText);
					
					TextView btnText2 = (TextView)(findViewById(R.id.tv_btn2_id));
					btnText2.setOnTouchListener(_touchListener);
					TextFonts.NormalText(btnText2);
				}
				break;
				
			// Same as the SWITCH_A_ERR case below except for the header text, which says the
			// controller could not be located.
			case SWITCH_A_NOT_FOUND:
			{
				TextView header = (TextView) (findViewById(R.id.tv_header_id));
				header.setText(Html.fromHtml(getString(R.string.unable_to_locate_a)));
				TextFonts.BoldText(header);
				
				ImageView icon = (ImageView) (findViewById(R.id.iv_err_icon_id));
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.error_icon);

				((ImageView) findViewById(R.id.iv_moga_wire_id)).setImageResource(R.drawable.select_pro_a);
				
				TextView middleText2 = (TextView) (findViewById(R.id.tv_middletext3_id));
				TextFonts.NormalText(middleText2);

				middleText2.setText(Html.fromHtml(getString(R.string.err_tip_text)));
				// setLowerFont reads the current size, so it must be called once per view; a
				// second call would take another 5 off.
				setLowerFont(middleText2);
				middleText2.setTextColor(getResources().getColor(R.color.light_gray));

				ImageView tipIcon = (ImageView) (findViewById(R.id.iv_tip_icon_id));
				tipIcon.setVisibility(View.VISIBLE);
				tipIcon.setImageResource(R.drawable.tip_icon);

				TextView btnText = (TextView) (findViewById(R.id.tv_btn1_id));
				btnText.requestFocus();
				btnText.setOnTouchListener(_touchListener);
				btnText.setText(getString(R.string.retry));
				TextFonts.NormalText(btnText);

				TextView btnText2 = (TextView) (findViewById(R.id.tv_btn2_id));
				btnText2.setOnTouchListener(_touchListener);
				btnText2.setText(getString(R.string.skip));
				TextFonts.NormalText(btnText2);
				
			}
			break;

			// Error layout for position A; only the header string differs from the not-found case.
			case SWITCH_A_ERR:
			{
				TextView header = (TextView) (findViewById(R.id.tv_header_id));
				header.setText(Html.fromHtml(getString(R.string.switch_a)));
				TextFonts.BoldText(header);

				ImageView icon = (ImageView) (findViewById(R.id.iv_err_icon_id));
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.error_icon);

				((ImageView) findViewById(R.id.iv_moga_wire_id)).setImageResource(R.drawable.select_pro_a);

				TextView middleText2 = (TextView) (findViewById(R.id.tv_middletext3_id));
				TextFonts.NormalText(middleText2);

				middleText2.setText(Html.fromHtml(getString(R.string.err_tip_text)));
				setLowerFont(middleText2);
				middleText2.setTextColor(getResources().getColor(R.color.light_gray));

				ImageView tipIcon = (ImageView) (findViewById(R.id.iv_tip_icon_id));
				tipIcon.setVisibility(View.VISIBLE);
				tipIcon.setImageResource(R.drawable.tip_icon);

				TextView btnText = (TextView) (findViewById(R.id.tv_btn1_id));
				btnText.requestFocus();
				btnText.setOnTouchListener(_touchListener);
				btnText.setText(getString(R.string.retry));
				TextFonts.NormalText(btnText);

				TextView btnText2 = (TextView) (findViewById(R.id.tv_btn2_id));
				btnText2.setOnTouchListener(_touchListener);
				btnText2.setText(getString(R.string.skip));
				TextFonts.NormalText(btnText2);
			}
			break;

				case SWITCH_B:
				{
					TextView header = (TextView)(findViewById(R.id.tv_header_id));
					header.setText(getString(R.string.turn_moga_pro));
					TextFonts.BoldText(header);
					((ImageView) findViewById(R.id.iv_moga_wire_id)).setImageResource(R.drawable.select_pro_b);

					TextView middleText2 = (TextView)(findViewById(R.id.tv_middletext3_id));
					// Made visible explicitly here, unlike the position A cases.
					middleText2.setVisibility(View.VISIBLE);
					TextFonts.NormalText(middleText2);
					middleText2.setText(Html.fromHtml(getString(R.string.indicator_light_orange)));
				
					TextView btnText = (TextView)(findViewById(R.id.tv_btn1_id));
					btnText.requestFocus();
					btnText.setOnTouchListener(_touchListener);
					TextFonts.NormalText(btnText);
					
					TextView btnText2 = (TextView)(findViewById(R.id.tv_btn2_id));
					btnText2.setOnTouchListener(_touchListener);
					TextFonts.NormalText(btnText2);
				
				}
				break;
				
				
			case SWITCH_B_NOT_FOUND:
			{
				TextView header = (TextView) (findViewById(R.id.tv_header_id));
				header.setText(Html.fromHtml(getString(R.string.unable_to_locate_b)));
				TextFonts.BoldText(header);

				ImageView icon = (ImageView) (findViewById(R.id.iv_err_icon_id));
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.error_icon);

				((ImageView) findViewById(R.id.iv_moga_wire_id)).setImageResource(R.drawable.select_pro_b);

				TextView middleText2 = (TextView) (findViewById(R.id.tv_middletext3_id));
				middleText2.setVisibility(View.VISIBLE);
				TextFonts.NormalText(middleText2);

				middleText2.setText(Html.fromHtml(getString(R.string.err_tip_text)));
				setLowerFont(middleText2);				
				middleText2.setTextColor(getResources().getColor(R.color.light_gray));

				ImageView tipIcon = (ImageView) (findViewById(R.id.iv_tip_icon_id));
				tipIcon.setVisibility(View.VISIBLE);
				tipIcon.setImageResource(R.drawable.tip_icon);

				TextView btnText = (TextView) (findViewById(R.id.tv_btn1_id));
				btnText.requestFocus();
				btnText.setOnTouchListener(_touchListener);
				btnText.setText(getString(R.string.retry));
				TextFonts.NormalText(btnText);

				TextView btnText2 = (TextView) (findViewById(R.id.tv_btn2_id));
				btnText2.setOnTouchListener(_touchListener);
				btnText2.setText(getString(R.string.skip));
				TextFonts.NormalText(btnText2);
			}
			break;

				case SWITCH_B_ERR:
				{
					TextView header = (TextView) (findViewById(R.id.tv_header_id));
					header.setText(Html.fromHtml(getString(R.string.switch_b)));
					TextFonts.BoldText(header);

					ImageView icon = (ImageView) (findViewById(R.id.iv_err_icon_id));
					icon.setVisibility(View.VISIBLE);
					icon.setImageResource(R.drawable.error_icon);

					((ImageView) findViewById(R.id.iv_moga_wire_id)).setImageResource(R.drawable.select_pro_b);
					TextView middleText2 = (TextView) (findViewById(R.id.tv_middletext3_id));
					middleText2.setVisibility(View.VISIBLE);
					TextFonts.NormalText(middleText2);
					middleText2.setText(Html.fromHtml(getString(R.string.err_tip_text)));
					setLowerFont(middleText2);
					middleText2.setTextColor(getResources().getColor(R.color.light_gray));

					ImageView tipIcon = (ImageView) (findViewById(R.id.iv_tip_icon_id));
					tipIcon.setVisibility(View.VISIBLE);
					tipIcon.setImageResource(R.drawable.tip_icon);

					TextView btnText = (TextView) (findViewById(R.id.tv_btn1_id));
					btnText.requestFocus();
					btnText.setOnTouchListener(_touchListener);
					btnText.setText(getString(R.string.retry));
					TextFonts.NormalText(btnText);

					TextView btnText2 = (TextView) (findViewById(R.id.tv_btn2_id));
					btnText2.setOnTouchListener(_touchListener);
					btnText2.setText(getString(R.string.skip));
					TextFonts.NormalText(btnText2);
				}
				break;

			// Turning the controller off has no error variant; its first button becomes Continue
			// and later relaunches this screen in SWITCH_A mode.
			case SWITCH_OFF:
			{	
				((ImageView) findViewById(R.id.iv_moga_wire_id)).setImageResource(R.drawable.select_pro_off);
				
				TextView header = (TextView)(findViewById(R.id.tv_header_id));
				header.setText(getString(R.string.turn_off_moga));
				TextFonts.BoldText(header);
				
				TextView middleText2 = (TextView)(findViewById(R.id.tv_middletext3_id));
				middleText2.setText(getString(R.string.pro_tip_text));
				middleText2.setTextColor(getResources().getColor(R.color.light_gray));

				ImageView tipIcon = (ImageView) (findViewById(R.id.iv_tip_icon_id));
				tipIcon.setVisibility(View.VISIBLE);
				tipIcon.setImageResource(R.drawable.tip_icon);
				setLowerFont(middleText2);

				TextFonts.NormalText(middleText2);
				// Left-aligned because this tip is longer prose rather than a centered status
				// line.
				middleText2.setGravity(Gravity.LEFT);
				
				TextView btnText = (TextView)(findViewById(R.id.tv_btn1_id));
				btnText.setText(getString(R.string.continue_text));
				btnText.requestFocus();
				btnText.setOnTouchListener(_touchListener);
				TextFonts.NormalText(btnText);
				
				TextView btnText2 = (TextView)(findViewById(R.id.tv_btn2_id));
				btnText2.setOnTouchListener(_touchListener);
				TextFonts.NormalText(btnText2);
			}
				break;
				
				
			// Plain on-mode layout; uses the same green indicator text as SWITCH_A but a different
			// picture and header.
			case SWITCH_ON:
				{
					((ImageView) findViewById(R.id.iv_moga_wire_id)).setImageResource(R.drawable.select_moga_on);
					TextView header = (TextView)(findViewById(R.id.tv_header_id));
					header.setText(getString(R.string.turn_moga));
					TextFonts.BoldText(header);

					TextView middleText2 = (TextView)(findViewById(R.id.tv_middletext3_id));
					middleText2.setText(Html.fromHtml(getString(R.string.indicator_light_green)));
					TextFonts.NormalText(middleText2);

					TextView btnText = (TextView)(findViewById(R.id.tv_btn1_id));
					btnText.requestFocus();
					btnText.setOnTouchListener(_touchListener);
					TextFonts.NormalText(btnText);
					
					TextView btnText2 = (TextView)(findViewById(R.id.tv_btn2_id));
					btnText2.setOnTouchListener(_touchListener);
					TextFonts.NormalText(btnText2);
				}
				break;
				
			// Header is set from a plain string here, while the other not-found headers go through
			// Html.fromHtml.
			case SWITCH_ON_NOT_FOUND:
			{
				TextView header = (TextView) (findViewById(R.id.tv_header_id));
				header.setText(getString(R.string.unable_to_locate_moga));
				TextFonts.BoldText(header);

				ImageView icon = (ImageView) (findViewById(R.id.iv_err_icon_id));
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.error_icon);

				((ImageView) findViewById(R.id.iv_moga_wire_id)).setImageResource(R.drawable.select_moga_on);

				TextView middleText2 = (TextView) (findViewById(R.id.tv_middletext3_id));
				TextFonts.NormalText(middleText2);

				middleText2.setText(Html.fromHtml(getString(R.string.err_tip_text)));
				setLowerFont(middleText2);
				middleText2.setTextColor(getResources().getColor(R.color.light_gray));

				ImageView tipIcon = (ImageView) (findViewById(R.id.iv_tip_icon_id));
				tipIcon.setVisibility(View.VISIBLE);
				tipIcon.setImageResource(R.drawable.tip_icon);

				TextView btnText = (TextView) (findViewById(R.id.tv_btn1_id));
				btnText.requestFocus();
				btnText.setOnTouchListener(_touchListener);
				btnText.setText(getString(R.string.retry));
				TextFonts.NormalText(btnText);

				TextView btnText2 = (TextView) (findViewById(R.id.tv_btn2_id));
				btnText2.setOnTouchListener(_touchListener);
				btnText2.setText(getString(R.string.skip));
				TextFonts.NormalText(btnText2);
			}
			break;

		}
	}
	
	
	
	// Shrinks the text of the view by 5 scaled pixels.
	private void setLowerFont(TextView txtView) {

		DisplayMetrics dm = getApplicationContext().getResources()
				.getDisplayMetrics();
		// getTextSize is in pixels. Dividing by scaledDensity gives the size in scaled pixels,
		// which setTextSize(float) reads back. Example: 48 px at scaled density 3.0 gives 16,
		// which is set as 11.
		float applicationFont = txtView.getTextSize() / dm.scaledDensity;
		// Written to the app log so the computed scaled size can be checked against the display.
		Logger.write("Font 2: " + applicationFont);
		txtView.setTextSize(applicationFont - 5);

	}

	@Override
	public void onButtonClick(View v)
	{
		// Both buttons reach here through _touchListener, set on each of them in initComponents.
		switch (v.getId())
		{
		case R.id.tv_btn1_id:
			
			// In this launch state, unless pairing mode is MOGA2, the click ends after the dialog
			// when isProHIDConnected returns false, and none of the later steps run.
			if (getLaunchState() == LaunchState.ROCK_N_ROLL
					&& _pairingMogaMode != PairingMogaMode.MOGA2) {
				if (!MogaFunctions.isProHIDConnected(this)) {
					AlertDialogManager.showMOGAAlreadyConnected(this);
					break;
				}
			}
			

			// Only retries from the not-found screens count toward the limit; any other
			// first-button press resets the counter in the else branch.
			if ((_pairingUiMode == PairingUiMode.SWITCH_A_NOT_FOUND)
					|| (_pairingUiMode == PairingUiMode.SWITCH_B_NOT_FOUND)
					|| (_pairingUiMode == PairingUiMode.SWITCH_ON_NOT_FOUND)) {
				
				System.out.println("Common.isKindleFireDevice() :: " + Common.isKindleFireDevice());
				if(Common.isKindleFireDevice())  // Device is Kindle Fire
				{
					System.out.println("Error shown : " + gRetryCount);

					// Counted before the check, so with the counter starting at 1 the limit is
					// reached on the second retry.
					gRetryCount++;

					System.out.println("Error shown : " + gRetryCount
							+ " : Common.isKindleIssueIdentified : "
							+ Common.isKindleIssueIdentified);

					// Once the flag in Common is set, every later retry on that device type goes
					// straight to the alert, whatever the count.
					if (gRetryCount >= 3 || Common.isKindleIssueIdentified) {
						this.shopGames(false);
						// Set in shared state so later screens see it without counting again.
						Common.isKindleIssueIdentified = true;

						AlertDialogManager.showKindleBTissueAlert(this);
						finish();
						break;
					}
				}
			}else{
				// Leaving the not-found flow starts a fresh count of 0.
				gRetryCount = 0;
			}				
			
			
			
			// Return the selected mode to the caller on Continue/Retry
			if (_shouldFinish)
			{				
				// MOGA1 stays as the result for SWITCH_ON, SWITCH_ON_NOT_FOUND and SWITCH_OFF;
				// each A variant maps to MOGA2_A and each B variant to MOGA2_B.
				MogaMode mode = MogaMode.MOGA1;				
				if (_pairingUiMode == PairingUiMode.SWITCH_A || _pairingUiMode == PairingUiMode.SWITCH_A_NOT_FOUND
						|| _pairingUiMode == PairingUiMode.SWITCH_A_ERR)
					mode = MogaMode.MOGA2_A;
				else if(_pairingUiMode == PairingUiMode.SWITCH_B || _pairingUiMode == PairingUiMode.SWITCH_B_NOT_FOUND
						|| _pairingUiMode == PairingUiMode.SWITCH_B_ERR)
					mode = MogaMode.MOGA2_B;
				
				// The caller reads the mode from the moga_mode extra of this result.
				setResult(Constants.RES_SWITCH_MODE, new Intent().putExtra("moga_mode", mode));				
				finish();
			
			} else if (_pairingUiMode == PairingUiMode.SWITCH_A || 
					_pairingUiMode == PairingUiMode.SWITCH_B ||
					_pairingUiMode == PairingUiMode.SWITCH_A_ERR ||
					_pairingUiMode == PairingUiMode.SWITCH_B_ERR ||
					_pairingUiMode == PairingUiMode.SWITCH_A_NOT_FOUND || 
					_pairingUiMode == PairingUiMode.SWITCH_B_NOT_FOUND ||
					_pairingUiMode == PairingUiMode.SWITCH_ON ||
					_pairingUiMode == PairingUiMode.SWITCH_ON_NOT_FOUND)
			{
				// Tells the connecting screen whether to search for a new device instead of using
				// an existing pairing.
				boolean isDiscoverable = false;
				MogaMode mogaMode = MogaMode.NONE;
				
				// Works out what the device is already paired as, so the mode chosen below can
				// tell if a fresh discovery is needed.
				PairedMogaMode pairedMode = MogaFunctions.getPairedMogaMode(_btDevice);
				 
				// When adding a new controller, existing pairings are ignored, so every mode below
				// ends up discoverable.
				if(GamepadApplication.getLauncherMode() == SetupLauncherMode.ADD_NEW_MOGA){
					pairedMode = PairedMogaMode.NONE;
				}
				
				if(_pairingUiMode == PairingUiMode.SWITCH_A || 
						_pairingUiMode == PairingUiMode.SWITCH_A_NOT_FOUND
						|| _pairingUiMode == PairingUiMode.SWITCH_A_ERR)
				{
					// Position A needs discovery unless the paired mode already includes the SPP
					// or combined pairing; for example MOGA2_HID alone still gives true.
					if(!(pairedMode == PairedMogaMode.MOGA2_SPP || pairedMode == PairedMogaMode.MOGA1_MOGA2_SPP || 
							pairedMode == PairedMogaMode.MOGA1_MOGA2))
						isDiscoverable = true;
					
					mogaMode = MogaMode.MOGA2_A;
				}
				else if(_pairingUiMode == PairingUiMode.SWITCH_B || 
						_pairingUiMode == PairingUiMode.SWITCH_B_NOT_FOUND
						|| _pairingUiMode == PairingUiMode.SWITCH_B_ERR)
				{
					// Position B mirrors A with HID instead of SPP: MOGA2_SPP alone gives true,
					// MOGA1_MOGA2_HID gives false.
					if(!(pairedMode == PairedMogaMode.MOGA2_HID || pairedMode == PairedMogaMode.MOGA1_MOGA2_HID 
							|| pairedMode == PairedMogaMode.MOGA1_MOGA2))
						isDiscoverable = true;
					
					mogaMode = MogaMode.MOGA2_B;
				}
				else if(_pairingUiMode == PairingUiMode.SWITCH_ON || _pairingUiMode == PairingUiMode.SWITCH_ON_NOT_FOUND)
				{
					// The on mode skips discovery whenever the paired mode includes MOGA1 in any
					// combination; NONE or a MOGA2-only mode gives true.
					if(pairedMode == PairedMogaMode.MOGA1 || pairedMode == PairedMogaMode.MOGA1_MOGA2 ||
							pairedMode == PairedMogaMode.MOGA1_MOGA2_HID || pairedMode == PairedMogaMode.MOGA1_MOGA2_SPP)
						isDiscoverable = false;
					else
						isDiscoverable = true;
					
					mogaMode = MogaMode.MOGA1;
				}
				
				// This screen finishes right after, so going back from the connecting screen does
				// not return here.
				ActivityLaunchManager.launchConnectingScreen(this, mogaMode, _pairingMogaMode, isDiscoverable, _btDevice, false);				
				finish();
			} 
			else if (_pairingUiMode == PairingUiMode.SWITCH_OFF)
			{
				// After switching off, the flow restarts this screen in SWITCH_A mode for MOGA2
				// with the same device and the finish flag off, so Continue there opens the
				// connecting screen.
				ActivityLaunchManager.launchPrepareForPairingScreen(this, PairingUiMode.SWITCH_A, false, PairingMogaMode.MOGA2, _btDevice, -1);
				finish();
			}			
			
			break;
		
		case R.id.tv_btn2_id:
			
			// In finish mode the caller handles the skip from the RES_SKIP_PRESSED result;
			// otherwise onSkipPress decides where to go.
			if(_shouldFinish)
			{
				setResult(Constants.RES_SKIP_PRESSED);
				finish();
			} else
				onSkipPress();
			
			
			// Skipping ends the retry sequence, so the next not-found screen counts from 0.
			gRetryCount = 0;

			break;
		
		}
	}

}
