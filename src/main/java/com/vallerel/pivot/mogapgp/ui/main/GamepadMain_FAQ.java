/*
 * Shows an FAQ screen with three tabs (play, shop and setup). Tapping a tab label, or calling
 * prevTab or nextTab, sets _currMode, restyles the three labels and rebuilds the content layout
 * from the matching help list in the application's data holder. Each help item becomes an inflated
 * row with a question, an HTML answer and an optional go image whose tag holds a URL. The go image
 * is routed through onButtonClick to a leave-app alert.
 */
package com.vallerel.pivot.mogapgp.ui.main;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.GamepadApplication;
import com.vallerel.pivot.mogapgp.core.HelpItemDetails;
import com.vallerel.pivot.mogapgp.core.MogaFunctions;
import com.vallerel.pivot.mogapgp.customcontrols.ImageGetterHtml;
import com.vallerel.pivot.mogapgp.utils.Enumerators;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

import java.util.ArrayList;

/**
 * GamepadMain_FAQ class implements MOGA FAQ screen of MOGA App. 
 * This class initializes all UI components, and also handles 
 * the navigation between tabs.
 */

public class GamepadMain_FAQ extends GamepadMain{
	
    /**
     * The mode values are consecutive (1 to 3), so prevTab and nextTab can move between tabs by
     * adding or subtracting one.
     */
    protected static final int PLAY_SCREEN = 1, SHOP_SCREEN = 2, SETUP_SCREEN = 3;
    private static final String MOGA_TYPE_PGP ="pgp";
	private static final String MOGA_TYPE_PRO ="pro";
	private LinearLayout _mainLayout=null;
	private TextView _tvPlay=null, _tvShop=null, _tvSetup=null;
	/**
	 * Starts on Play, so the openTab call at the end of initComponents shows the Play tab first.
	 */
	private int _currMode = PLAY_SCREEN;
	
	/**
	 * Called when the activity is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		doInitialization();
	}
	
	protected void doInitialization(){
		
		// The layout must be set before initComponents, because findViewById returns null until
		// then.
		setContentView(R.layout.faqscreen);
		
		initComponents();
	}
	
	protected void initComponents(){
		
		super.initComponents();
		
		_mainLayout = (LinearLayout)findViewById(R.id.helpcontent_layout_id);
		
		_tvPlay = (TextView)findViewById(R.id.tv_play_id);
		_tvPlay.setOnTouchListener(_touchListener);
		_tvPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showPlayHelp();	
			}
		});
		
		_tvShop = (TextView)findViewById(R.id.tv_shop_id);
		_tvShop.setOnTouchListener(_touchListener);
		_tvShop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showShopHelp();				
			}
		});
		
		_tvSetup = (TextView)findViewById(R.id.tv_setup_id);
		_tvSetup.setOnTouchListener(_touchListener);
		_tvSetup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showSetupHelp();
			}
		});
		
		// Runs last because every show method styles all three labels, so all of them must already
		// be assigned.
		openTab();		
	}	
	
	private void openTab(){
		
		boolean flag = false;		
		if(_currMode == SHOP_SCREEN){
			
			//Shop
			showShopHelp();
			flag = true;
		}
		else if(_currMode == SETUP_SCREEN){
			
			//Setup
			showSetupHelp();
			flag = true;
		}		
		// Any mode other than Shop or Setup falls back to Play.
		if(!flag){
			
			//Play
			showPlayHelp();
		} 
		_mainLayout.requestFocus();
	}
	
	private void showShopHelp(){
		
		_currMode = SHOP_SCREEN;
		
		setOrangeText(_tvShop);
		
		TextFonts.BoldText(_tvPlay);
		_tvPlay.setTextColor(getResources().getColor(R.color.dark_gray));
		
		TextFonts.BoldText(_tvSetup);
		_tvSetup.setTextColor(getResources().getColor(R.color.dark_gray));
		
		ArrayList<HelpItemDetails> list = GamepadApplication.getDataHolder().get_listShopHelp();
		// When the list is null, addSection is not called, so the rows from the previous tab stay
		// on screen under the new tab label.
		if(list != null){

			addSection(list);
		}	
	}
	
	private void showPlayHelp(){
		
		_currMode = PLAY_SCREEN;
		
		setOrangeText(_tvPlay);
		
		TextFonts.BoldText(_tvShop);
		_tvShop.setTextColor(getResources().getColor(R.color.dark_gray));
		
		TextFonts.BoldText(_tvSetup);
		_tvSetup.setTextColor(getResources().getColor(R.color.dark_gray));
		
		ArrayList<HelpItemDetails> list = GamepadApplication.getDataHolder().get_listPlayHelp();
		if(list != null){

			addSection(list);
		}
	}
	
	private void showSetupHelp(){
		
		_currMode = SETUP_SCREEN;
		
		setOrangeText(_tvSetup);
		
		TextFonts.BoldText(_tvPlay);
		_tvPlay.setTextColor(getResources().getColor(R.color.dark_gray));
		
		TextFonts.BoldText(_tvShop);
		_tvShop.setTextColor(getResources().getColor(R.color.dark_gray));
		
		ArrayList<HelpItemDetails> list = GamepadApplication.getDataHolder().get_listSetupHelp();
		if(list != null){

			addSection(list);
		}
	}
	
	private void addSection(ArrayList<HelpItemDetails> list){
		
		// Clears the old rows first, so switching tabs replaces the content instead of appending
		// to it.
		_mainLayout.removeAllViews();
		if(list == null || list.size() <= 0){
			
		}	
		else{
			
			Enumerators.PairedMogaMode pairMode=null;
			TextView tvQuestion=null, tvAnswer=null;
			ImageView goImage = null;
			for(HelpItemDetails item :list){
				
				if(item == null){
					
					continue;
				}
				
				// Items with no controller type are always shown. When the paired mode is MOGA1,
				// items typed "pro" are skipped. For the three MOGA2 modes, items typed "pgp" are
				// skipped. When nothing is paired (NONE), every item is shown.
				if(item.get_mogaType() != null){
					
					// The paired mode is queried again for each typed item, not once per list.
					pairMode = MogaFunctions.getPairedMogaMode(null);
					if(pairMode != Enumerators.PairedMogaMode.NONE){
						
						if(pairMode == Enumerators.PairedMogaMode.MOGA1){
							
							if(item.get_mogaType().equalsIgnoreCase(MOGA_TYPE_PRO)){
								
								continue;
							}
						}
						else if(pairMode == Enumerators.PairedMogaMode.MOGA2 || pairMode == Enumerators.PairedMogaMode.MOGA2_HID || pairMode == Enumerators.PairedMogaMode.MOGA2_SPP){
							
							if(item.get_mogaType().equalsIgnoreCase(MOGA_TYPE_PGP)){
								
								continue;
							}
						}
					}
				}
				
				View v = getLayoutInflater().inflate(R.layout.faq_row, null);
				// A row tap is forwarded to the go image only while its layout is visible, which
				// is only when the item has a non-blank URL.
				v.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						
						View layout = v.findViewById(R.id.faq_layout_go_id);
						if(layout != null && layout.getVisibility() == View.VISIBLE){
							
							ImageView imgView = (ImageView)v.findViewById(R.id.iv_faq_go_id);
							imgView.performClick();
						}
					}
				});
				
				tvQuestion = (TextView)v.findViewById(R.id.tv_question_id);
				tvQuestion.setText(item.get_question());
				TextFonts.BoldText(tvQuestion);
				
				tvAnswer = (TextView)v.findViewById(R.id.tv_answer_id);
				// The answer is parsed as HTML, and ImageGetterHtml supplies drawables for any
				// image tags it contains.
				tvAnswer.setText(Html.fromHtml(item.get_answer(), new ImageGetterHtml(this), null));
				TextFonts.NormalText(tvAnswer);
				
				goImage = (ImageView)v.findViewById(R.id.iv_faq_go_id);
				// A null URL or one that is only whitespace, such as "  ", hides the go area. A
				// tap on that row then does nothing.
				if(item.get_url() == null || item.get_url().trim().length() == 0){
					
					View layout = v.findViewById(R.id.faq_layout_go_id);
					layout.setVisibility(View.GONE);
				}
				else{
					
					// The tag carries the URL that onButtonClick reads back when it shows the
					// leave-app alert.
					goImage.setTag(item.get_url());
					goImage.setFocusable(true);
					goImage.setFocusableInTouchMode(true);
					goImage.setClickable(true);
					goImage.setOnTouchListener(_touchListener);
				}		
				
				_mainLayout.addView(v);
				
				View seperator = new View(this);
	            // Adds a full-width divider 2 pixels high after every row, including the last one.
	            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
	            seperator.setLayoutParams(params);
	            _mainLayout.addView(seperator);				
			}
		}
		
	}
	
	/**
	 * This method will be called when user presses a button
	 *
	 * @param v (View which user has pressed)
	 */
	public void onButtonClick(View v){
		
		int id = v.getId();
		
		switch(id){
		
			case R.id.iv_faq_go_id:
				// There is no break here, so after the alert control falls through to default and
				// the base handler also receives the go image.
				AlertDialogManager.showLeaveFromAppAlert(this, (String)v.getTag());
				
			default:
				super.onButtonClick(v);
				break;
				
			case R.id.header_settings_id:
				super.onBackPressed();
				break;
		}		
		
	}
	
	protected void prevTab(){
		
		// Steps back only from Setup or Shop. For example, mode 3 becomes 2 and opens Shop, while
		// mode 1 stays unchanged. super.prevTab runs in every case.
		if(_currMode >SETUP_SCREEN || _currMode <=PLAY_SCREEN){
			
		}
		else{
			
			_currMode--;
			openTab();
		}
		
		super.prevTab();
	}
	
	protected void nextTab(){
		
		// Steps forward only from Play or Shop. For example, mode 2 becomes 3 and opens Setup.
		// super.nextTab runs in every case.
		if(_currMode <PLAY_SCREEN || _currMode >= SETUP_SCREEN){
			
		}
		else{
			
			_currMode++;
			openTab();
		}
		
		super.nextTab();
	}

}
