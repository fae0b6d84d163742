/*
 * Shows a fixed welcome-back message asking the user to update the password, with a back arrow and
 * a back-to-login text beneath it. Both back controls call notifyBackToLogin, which hands the
 * panel to the Listener. Apart from the listener, the panel holds only an opaque data value for
 * its owner.
 */
package com.galdemex.sherbet.ui.shared;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.ui.controls.ImageButtonControl;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

public class LurkerMigrationPanel extends LinearLayout {

    /**
     * Held for the caller through getData and setData; the panel never reads it.
     */
    Object m_Data = null;

    Listener m_Listener = null;

    protected TextView m_Title = null;
    protected TextView m_Description = null;

    protected ImageButtonControl m_BackIcon;
    protected TextButtonControl m_BackText;

    public LurkerMigrationPanel(Context context, Listener listener)
    {
        super(context);

        m_Listener = listener;

        int fontSize, titleFontSize, descriptionFontSize;

        int innerTitleGutter = 32;
        int innerControlGutter = 16;

        fontSize = 16;
        descriptionFontSize = 18;
        titleFontSize = 24;

        // Only the title grows on tablets, from 24 to 28.
        if (Screen.isTablet())
            titleFontSize = 28;

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        m_Title = Utils.createLabel(this, "Welcome back!", titleFontSize, 0xffe5e5e5, 5, false);
        m_Description = Utils.createLabel(this, "Please update your password to use the new Reelhouse Play. An email with instructions has just been send to the email address registered to your account.",
                descriptionFontSize, 0xffa1a1a1, 3, false);
        // Bottom padding separates the message from the back row.
        m_Description.setPadding(0, 0, 0, Screen.ddpY(innerTitleGutter));

        LinearLayout backLayout = new LinearLayout(context);
        backLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        backLayout.setOrientation(LinearLayout.HORIZONTAL);
        backLayout.setPadding(0, Screen.ddpY(innerControlGutter), 0, 0);

        m_BackIcon = new ImageButtonControl(backLayout, R.drawable.btn_back_arrow_gray);
        LinearLayout.LayoutParams backIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Centres the arrow vertically against the back text beside it.
        backIconParams.gravity = Gravity.CENTER_VERTICAL;
        m_BackIcon.setLayoutParams(backIconParams);

        m_BackText = new TextButtonControl(backLayout, " BACK TO LOGIN", fontSize, 0xff808080, 3);

        addView(backLayout);

        // There is no text field here, so unlike the other panels no keyboard is hidden before
        // notifying.
        m_BackIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyBackToLogin();
            }
        });
        m_BackText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyBackToLogin();
            }
        });
    }

    /**
     * A null listener is skipped, and any exception it throws is caught and discarded.
     */
    protected void notifyBackToLogin()
    {
        try {
            if (m_Listener != null)
                m_Listener.onBackToLogin(this);
        }
        catch (Exception exception) {

        }
    }

    public Object getData() {
        return m_Data;
    }
    public void setData(Object data) {
        m_Data = data;
    }

    /**
     * Called when either back control is tapped; the panel does not navigate by itself.
     */
    public interface Listener
    {
        void onBackToLogin(LurkerMigrationPanel migrationPanel);
    }
}
