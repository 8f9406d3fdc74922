/*
 * Shows a chooser of stores for one game, built from the GameDetails and the StoreDetails list
 * passed in the intent extras. Each store gets one inflated row, and the row's price button
 * carries its StoreDetails as a tag. A click reads the store back from that tag. For a compatible
 * game it hands the store's purchase URL to the leave-app alert; otherwise it shows the
 * not-compatible alert. In both cases the chooser finishes.
 */
package com.vallerel.pivot.mogapgp.ui.alert;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.AlertDialogManager;
import com.vallerel.pivot.mogapgp.core.GameDetails;
import com.vallerel.pivot.mogapgp.core.StoreDetails;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

import java.util.ArrayList;

/**
 *
 * Lists the stores that offer a game, one row each with the store's icon and price. Choosing a
 * store buys the game there, as the game details screen does when there is only one store.
 *
 */
public class GamepadAlert_BuyOptions extends GamepadAlert {

    private GameDetails _gameDetailsObj = null;
    private ArrayList<StoreDetails> _storeList = null;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if(b != null) {
            _gameDetailsObj = (GameDetails) b.get("game_details_obj");
            _storeList = (ArrayList<StoreDetails>) b.get("store_list");
        }

        // Both extras are required. Without either one the activity finishes before any layout is
        // set, so initComponents never runs with null data.
        if(_gameDetailsObj == null || _storeList == null) {
            finish();
        } else {
            doInitialization();
        }
    }

    @Override
    protected void doInitialization() {

        setContentView(R.layout.buy_options_alert);

        initComponents();
    }

    @Override
    protected void initComponents() {

        super.initComponents();

        TextView title = (TextView) findViewById(R.id.tv_alert_title_id);
        TextFonts.BoldText(title);
        title.setText(_gameDetailsObj.get_name());

        LinearLayout listLayout = (LinearLayout) findViewById(R.id.listoption_layout_id);
        for(StoreDetails store : _storeList) {

            // Passing listLayout with attachToRoot false gives the row layout params from that
            // parent without adding it; addView below adds it once the row is filled.
            View row = getLayoutInflater().inflate(R.layout.store_item, listLayout, false);

            ImageView icon = (ImageView) row.findViewById(R.id.iv_store_icon_id);
            icon.setImageDrawable(store.get_imageDrawable());

            // The price button carries its store, for onButtonClick.
            Button price = (Button) row.findViewById(R.id.btn_store_price_id);
            TextFonts.BoldText(price);
            // A trial store shows the "try" text in place of a price.
            price.setText(store.is_isTrialVersion() ? getString(R.string.try1) : store.get_price());
            price.setTag(store);
            price.setOnTouchListener(_touchListener);

            listLayout.addView(row);
        }

        // The first store gets initial focus.
        View first = findViewById(R.id.btn_store_price_id);
        // With an empty store list no row exists and findViewById returns null, so focus is left
        // where it was.
        if(first != null) {
            first.requestFocus();
        }
    }

    @Override
    public void onButtonClick(View v) {

        // Every row's button shares this id, so the id only tells that a store was chosen; the tag
        // tells which store.
        if(v.getId() == R.id.btn_store_price_id) {

            StoreDetails store = (StoreDetails) v.getTag();
            if(_gameDetailsObj.is_isCompaibleGame()) {

                //While leaving our application showing the exit alert
                AlertDialogManager.showLeaveFromAppAlert(this, store.get_purchaseURL());
            }
            else {

                AlertDialogManager.showNotCompatibleGameAlert(this);
            }
            // Reached after either alert call, so the chooser closes whichever branch ran.
            finish();
        }
    }
}
