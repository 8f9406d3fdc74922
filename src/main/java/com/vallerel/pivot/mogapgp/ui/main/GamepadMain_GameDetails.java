package com.vallerel.pivot.mogapgp.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.ActivityLaunchManager;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.GameDetails;
import com.vallerel.pivot.mogapgp.core.StoreDetails;
import com.vallerel.pivot.mogapgp.customcontrols.LoaderImageView;
import com.vallerel.pivot.mogapgp.utils.LaunchHelper;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

import java.util.ArrayList;

/**
 * GamepadMain_GameDetails class implements Game Details screen of MOGA App. 
 * This class initializes all UI component and sets details based on selected game. 
 */

public class GamepadMain_GameDetails extends GamepadMain {

	
	private GameDetails _gameDetailsObj = null;
	private String _txtCategoryName = "";
	
	private ArrayList<StoreDetails> _listTrial = null, 
									_listFree = null,
									_listBuy = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		Bundle b = null;
		if(i != null ){
			
			b = this.getIntent().getExtras();
			if(b != null){
				
				_gameDetailsObj = (GameDetails)b.get("game_details_obj");
				_txtCategoryName = (String)b.get("category_name");
			}
		}	
		
		// Both extras are checked before doInitialization, so initComponents never runs without a
		// game object. A missing game closes the screen, while a missing or empty category goes
		// back instead.
		if(_gameDetailsObj == null){
			
			finish();
		}
		else if(_txtCategoryName == null || _txtCategoryName.length() == 0){
			
			onBackPressed();
		}
		else{
			
			// The category extra is replaced by its localized form before the category button uses
			// it.
			_txtCategoryName = getLocalizedCategory(_txtCategoryName);
			doInitialization();
		}
	}
	
	protected void doInitialization(){
		
		setContentView(R.layout.gamedetails_screen);
		
		initComponents();
	}
	
	protected void initComponents(){
		
		super.initComponents();
		
		//Back button
		ImageView backButton = (ImageView)findViewById(R.id.iv_back_id);
		backButton.setOnTouchListener(_touchListener);
		backButton.setFocusable(true);
		backButton.setFocusableInTouchMode(true);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				onBackPressed();
			}
		});
		
		//Category Button
		ImageView imgCategory = (ImageView)findViewById(R.id.iv_category_id);
		updateCategoryButton(imgCategory, _txtCategoryName);		
		
		// Game Name
		TextView tvName = (TextView)findViewById(R.id.tv_details_name_id);		
		tvName.setText(_gameDetailsObj.get_name());
		TextFonts.BoldText(tvName);
		
		// Publisher Name
		TextView tvPublisher = (TextView)findViewById(R.id.tv_details_pname_id);		
		tvPublisher.setText(_gameDetailsObj.getPublisherName());
		TextFonts.NormalText(tvPublisher);
		
		//Game Description
		TextView tvDetails = (TextView)findViewById(R.id.tv_details_desc_id);
		tvDetails.setText(_gameDetailsObj.get_description());
		TextFonts.NormalText(tvDetails);
		
		// Rating		
		RatingBar rb =(RatingBar)findViewById(R.id.details_rating_id);
		float rating = _gameDetailsObj.getStarRating();
		rb.setRating(rating);	
		
		//Ratings Value
		TextView tvInstalls = (TextView)findViewById(R.id.tv_details_installs_id);		
		// The total is joined directly to the localized ratings label, so any spacing must come
		// from that string.
		tvInstalls.setText(_gameDetailsObj.getTotalRatings() + getString(R.string.ratings));
		TextFonts.NormalText(tvInstalls);
		
		// Buy Buttons
		Button btn1 = (Button)findViewById(R.id.buy_btn1_id);
		btn1.setOnTouchListener(_touchListener);
		TextFonts.BoldText(btn1);
		Button btn2 = (Button)findViewById(R.id.buy_btn2_id);
		btn2.setOnTouchListener(_touchListener);
		TextFonts.BoldText(btn2);
		
		ArrayList<StoreDetails> list = _gameDetailsObj.get_storeList();
		int size = list.size();
		// With no stores both buy buttons are hidden. The three lists are created only when there
		// is at least one store; otherwise they stay null.
		if(size > 0){
			
			_listTrial = new ArrayList<StoreDetails>();
			_listFree = new ArrayList<StoreDetails>();
			_listBuy = new ArrayList<StoreDetails>();
			// With exactly one store, btn1 shows its price, and the "price" tag makes
			// onBuyButtonClicked buy that store directly.
			if(size == 1){
			
				//Only one buy / List of size 1
				btn2.setVisibility(View.GONE);
				StoreDetails details = list.get(0);
				btn1.setText(details.get_price());
				btn1.setTag("price");
			}
			else{
				
				//More than one buy / List size > 1
				btn1.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
				
				// Both buttons start hidden and reappear only if a store whose package is not
				// already installed falls into a category.
				for(StoreDetails details :list){
					
					//Skipping stores whose package is already installed.
					if(_gameDetailsObj.get_installedPackage().contains(details)){
						
						System.out.println("Already installed");
						continue;
					} 
					
					// Trial and free stores share btn1, so its label and tag follow the last such
					// store in list order. A store counts as free when its price text contains the
					// localized "free" string.
					if(details.is_isTrialVersion()){
						
						//Trial Version by this store for this game
						btn1.setVisibility(View.VISIBLE);
						btn1.setText(getString(R.string.try1));
						btn1.setTag("try");
						_listTrial.add(details);
					}
					else if(details.get_price().contains(getString(R.string.free))){
						
						//Free version by this store for this game
						btn1.setVisibility(View.VISIBLE);
						btn1.setText(getString(R.string.free));
						btn1.setTag("free");
						_listFree.add(details);
					}
					else{
						
						//Only Buy Version by this store
						btn2.setVisibility(View.VISIBLE);
						_listBuy.add(details);
						btn2.setTag("buy");
						// A single buy store shows its price. From the second one on, the label
						// becomes the generic buy text, e.g. two paid stores show buy, and a tap
						// opens the options screen.
						if(_listBuy.size() > 1){
						
							btn2.setText(getString(R.string.buy));
						}	
						else{
							
							btn2.setText(details.get_price());
						}
						
					}
				}				
			}
		}
		else{
			
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
		}
		
		// Tell a friend option
		TextView tell = (TextView)findViewById(R.id.tv_details_tellfriend_id);
		setOrangeUnderlinedText(tell);
		tell.setOnTouchListener(_touchListener);
		tell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				String subject = "Subject";
				// The mail opens with an empty recipient for the user to fill in.
				LaunchHelper.sendEmail(GamepadMain_GameDetails.this, "", subject);				
			}
		});
		
		// Game Icon
		LoaderImageView icon = (LoaderImageView)findViewById(R.id.game_details_icon_id);		
		icon.setImageDrawable(_gameDetailsObj.get_iconUrl(), _gameDetailsObj);	
	}
	
	/**
	 * This method will be called when buy button is clicked
	 *
	 * @param v (View which user has pressed)
	 */
	public void onBuyButtonClicked(View v){
		
		ArrayList<StoreDetails> list = _gameDetailsObj.get_storeList();
		String tag = (String)v.getTag();
		
		// Each of try, free and buy is set together with an add to its list, so the list passed on
		// holds at least one store.
		if(tag.equals("price")){
			
			//Only one buy/List of size 1 
			buyGame(list.get(0).get_purchaseURL());
		}
		else if(tag.equals("try")){
			
			//Trial Version by this store for this game
			showOptionsDialog(_listTrial);
		}
		else if(tag.equals("free")){
			
			//Free version by this store for this game
			showOptionsDialog(_listFree);
		}
		else if(tag.equals("buy")){
			
			//Only Buy Version by this store
			showOptionsDialog(_listBuy);
		}
	}
	
	/**
	 * More than one store opens the options screen, while a single store is bought at once.
	 */
	private void showOptionsDialog(ArrayList<StoreDetails> list){		
		
		if(list.size() > 1){
			
			//show Choose Available Options
			ActivityLaunchManager.launchBuyOptionsScreen(this, _gameDetailsObj, list);
		}
		else{
			
			//Only one version, no option for user to choose
			buyGame(list.get(0).get_purchaseURL());
		}
	}
	
	/**
	 * The URL is used only for compatible games; otherwise the not-compatible alert is shown
	 * instead.
	 */
	private void buyGame(String url){
		
		if(_gameDetailsObj.is_isCompaibleGame()){
			
			//While leaving our application showing the exit alert
			AlertDialogManager.showLeaveFromAppAlert(this, url);
	    }
	    else{
	    	
	    	AlertDialogManager.showNotCompatibleGameAlert(this);
	    }
	}

}
