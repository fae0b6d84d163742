/*
 * Builds a vertical password-reset form with a title, an email field, a status row with a small
 * spinner, a send button and a back-to-login row. Tapping send hides the keyboard, disables the
 * button and posts the typed email to the server's password_reset endpoint through a
 * ContentRequest. The request's completion callback re-enables the button and reports the outcome
 * in the status label. The back arrow and the back text both hide the keyboard and hand control to
 * the Listener, which decides what replaces this panel. Tapping the panel's own background only
 * dismisses the keyboard.
 */
package com.galdemex.sherbet.ui.shared;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.controls.ImageButtonControl;
import com.galdemex.sherbet.ui.controls.SpacingView;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;

public class LurkerForgotPasswordPanel extends LinearLayout {

    /**
     * Opaque value held for the caller through getData and setData; the panel itself never reads
     * it.
     */
    Object m_Data = null;

    /**
     * May be null; notifyBackToLogin checks it before calling.
     */
    Listener m_Listener = null;

    protected TextView m_Title = null;
    protected TextView m_Description = null;
    protected TextView m_UserEmailLabel = null;
    protected EditText m_UserEmailEdit = null;
    protected TextView m_StatusLabel = null;
    protected ProgressBar m_ProgressBar = null;
    protected Button m_SendButton = null;

    protected ImageButtonControl m_BackIcon;
    protected TextButtonControl m_BackText;

    public LurkerForgotPasswordPanel(Context context, Listener listener)
    {
        super(context);

        m_Listener = listener;

        int fontSize, titleFontSize, descriptionFontSize;

        int innerTitleGutter = 32;
        int innerControlGutter = 16;
        int sendButtonFontSize = 22;

        fontSize = 16;
        descriptionFontSize = 18;
        titleFontSize = 24;

        // Only the title grows on tablets, from 24 to 28; every other size stays fixed.
        if (Screen.isTablet())
            titleFontSize = 28;

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        m_Title = Utils.createLabel(this, "Forgot your password?", titleFontSize, 0xffe5e5e5, 5, false);
        m_Description = Utils.createLabel(this, "Enter your email address and we will send you a password reset",
                descriptionFontSize, 0xffa1a1a1, 3, false);
        // Bottom padding separates the description from the email label below it.
        m_Description.setPadding(0, 0, 0, Screen.ddpY(innerTitleGutter));

        m_UserEmailLabel = Utils.createLabel(this, "Email address", fontSize, 0xff979797, 3);
        m_UserEmailLabel.setPadding(0, 0, 0, Screen.ddpY(8));

        m_UserEmailEdit = Utils.createEdit(this, "", fontSize, 0xff000000, 5);
        m_UserEmailEdit.setBackgroundColor(0xffb5b5b5);
        // Email keyboard variant with a Done key, since this is the form's only field; no
        // editor-action listener is set, so sending starts only from the button.
        m_UserEmailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        m_UserEmailEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        LinearLayout submitLayout = new LinearLayout(context);
        submitLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        submitLayout.setOrientation(LinearLayout.HORIZONTAL);
        submitLayout.setPadding(0, Screen.ddpY(innerControlGutter), 0, Screen.ddpY(innerControlGutter));
        addView(submitLayout);

        m_StatusLabel = Utils.createLabel(submitLayout, "", fontSize, 0xfff0f0f0, 5);
        // Zero width with weight 1 gives the status text all the row width the spinner leaves, so
        // long messages wrap beside the spinner instead of pushing it off.
        m_StatusLabel.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        m_StatusLabel.setPadding(0, 0, Screen.ddpX(5), 0);

        m_ProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // INVISIBLE rather than GONE keeps the spinner's space reserved, so the status text does
        // not shift when the spinner appears.
        m_ProgressBar.setVisibility(INVISIBLE);
        submitLayout.addView(m_ProgressBar);

        m_SendButton = Utils.createButton(this, "SEND",
                Utils.scheduleGradientColors(),
                sendButtonFontSize,
                0xffffffff,
                5);
        // A view keeps a single click listener, so this one is replaced by the listener set
        // further down and never runs.
        m_SendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordReset();
            }
        });

        LinearLayout backLayout = new LinearLayout(context);
        backLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        backLayout.setOrientation(LinearLayout.HORIZONTAL);
        backLayout.setPadding(0, Screen.ddpY(innerControlGutter), 0, 0);

        m_BackIcon = new ImageButtonControl(backLayout, R.drawable.btn_back_arrow_gray);
        LinearLayout.LayoutParams backIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backIconParams.gravity = Gravity.CENTER_VERTICAL;
        m_BackIcon.setLayoutParams(backIconParams);

        m_BackText = new TextButtonControl(backLayout, " BACK TO LOGIN", fontSize, 0xff808080, 3);

        addView(backLayout);

        if (Screen.isPhone()) {
            // Blank space added on phones only, half the longer screen side; for example a width
            // of 1080 and a height of 1920 give 960.
            int bottomSpacingHeight = Math.max(Screen.width(), Screen.height()) / 2;

            SpacingView spacingView = new SpacingView(getContext(), 0, bottomSpacingHeight);
            addView(spacingView);
        }

        // Taps on the panel background dismiss the keyboard and take focus off the email field.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        // Replaces the earlier listener: the keyboard is hidden first, then the request starts.
        m_SendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                requestPasswordReset();
            }
        });

        m_BackIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                notifyBackToLogin();
            }
        });
        m_BackText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                notifyBackToLogin();
            }
        });
    }

    /**
     * Locks the send button and shows the spinner until didRequestPasswordReset runs. The email is
     * sent exactly as typed with no local check, so an empty field still produces a request.
     */
    protected void requestPasswordReset()
    {
        m_SendButton.setEnabled(false);
        m_StatusLabel.setText("Please Wait...");
        m_ProgressBar.setVisibility(VISIBLE);

        String userEmail = m_UserEmailEdit.getText().toString();

        ContentRequest request = new ContentRequest();
        // The endpoint path is appended to the server URL of the current environment held by
        // SherbetData.
        request.setUrl(String.format("%s/v3/user/password_reset.json", SherbetData.getInstance().getEnvironment().getServerUrl()));
        request.setListener(new ContentRequest.Listener() {
            @Override
            public void onComplete(ContentRequest contentRequest) {
                didRequestPasswordReset(contentRequest);
            }
        });
        ContentRequest.PostData postData = new ContentRequest.PostData();
        postData.add(new BasicNameValuePair("email", userEmail));

        request.setPostData(postData);
        request.setMethod("POST");
        request.setOAuthSign(ContentRequest.SignType.signNoAuth);
        request.execute();
    }

    protected void didRequestPasswordReset(ContentRequest request)
    {
        // Only 200 or 201 count as success; any other response code leads to the no-account
        // message.
        boolean succeeded = request.getResponseCode() == HttpStatus.SC_OK || request.getResponseCode() == HttpStatus.SC_CREATED;

        // On failure the button is re-enabled and stays visible, so the user can correct the email
        // and try again.
        m_SendButton.setEnabled(true);
        m_ProgressBar.setVisibility(INVISIBLE);
        m_StatusLabel.setText(succeeded ? "Email has been sent." : "Sorry, there's no Reelhouse account with this email.");
        // On success the button is set GONE. Only this method changes its visibility, and only
        // after a request, so it stays hidden for the rest of this panel's life.
        m_SendButton.setVisibility(succeeded ? GONE : VISIBLE);
    }

    /**
     * Any exception thrown by the listener is caught and discarded, so a failing handler never
     * escapes the click callback.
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
     * Reads the live field text, so it reflects edits made after setUserEmail.
     */
    public String getUserEmail()
    {
        return m_UserEmailEdit.getText().toString();
    }
    public void setUserEmail(String value)
    {
        m_UserEmailEdit.setText(value);
    }

    /**
     * Uses the email field's window token to close the keyboard, then clears focus so no cursor
     * remains in the field.
     */
    protected void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_UserEmailEdit.getWindowToken(), 0);

        m_UserEmailEdit.clearFocus();
    }

    /**
     * Called when either back control is tapped; the panel does not navigate by itself.
     */
    public interface Listener
    {
        void onBackToLogin(LurkerForgotPasswordPanel forgotPanel);
    }
}
