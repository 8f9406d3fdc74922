package com.vallerel.pivot.mogapgp.ui.alert;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.utils.Constants;
import com.vallerel.pivot.mogapgp.utils.LaunchHelper;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

/**
 *
 * Shows the alerts of AlertDialogManager: an optional icon, a title, a message and one or two
 * buttons. The left button returns 500 and the right one 501; back returns RESULT_CANCELED.
 *
 */
public class GamepadAlert_Common extends GamepadAlert {

    // Opened by the left button when the alert was started with a url
    private String _launchUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        doInitialization();
    }

    @Override
    protected void doInitialization() {

        setContentView(R.layout.alertdialog);

        initComponents();
    }

    @Override
    protected void initComponents() {

        super.initComponents();

        Bundle b = getIntent().getExtras();
        _launchUrl = b.getString("launchUrl");

        // -1 means the alert has no icon.
        ImageView icon = (ImageView) findViewById(R.id.iv_alert_icon_id);
        int iconId = b.getInt("iconId", -1);
        if(iconId == -1) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(iconId);
        }

        TextView title = (TextView) findViewById(R.id.tv_alert_title_id);
        TextFonts.BoldText(title);
        setAlertText(title, b.getString("title"), false);

        TextView message = (TextView) findViewById(R.id.tv_alert_text_id);
        TextFonts.NormalText(message);
        setAlertText(message, b.getString("message"), b.getBoolean("htmlMessage", false));

        Button leftButton = (Button) findViewById(R.id.btn_alert_left_id);
        TextFonts.NormalText(leftButton);
        leftButton.setText(b.getString("btn1Text"));
        leftButton.setOnTouchListener(_touchListener);
        leftButton.requestFocus();

        // An empty text leaves the alert with one button.
        Button rightButton = (Button) findViewById(R.id.btn_alert_right_id);
        TextFonts.NormalText(rightButton);
        setAlertText(rightButton, b.getString("btn2Text"), false);
        rightButton.setOnTouchListener(_touchListener);
    }

    /**
     * Hides the view when the text is null or empty.
     */
    private void setAlertText(TextView tv, String text, boolean isHTML) {

        if(text == null || text.length() == 0) {
            tv.setVisibility(View.GONE);
        } else if(isHTML) {
            tv.setText(Html.fromHtml(text));
        } else {
            tv.setText(text);
        }
    }

    @Override
    public void onButtonClick(View v) {

        switch (v.getId()) {

        case R.id.btn_alert_left_id:

            if(_launchUrl != null) {
                LaunchHelper.launchURL(this, _launchUrl);
            }
            setResult(Constants.RES_ALERT_LEFT_CLICKED);
            finish();
            break;

        case R.id.btn_alert_right_id:

            setResult(Constants.RES_ALERT_RIGHT_CLICKED);
            finish();
            break;

        default:
            break;
        }
    }
}
