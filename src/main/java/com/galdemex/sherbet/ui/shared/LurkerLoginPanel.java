/*
 * Runs a sign-in form and drives a multi-step login through SherbetData callbacks. onLogin
 * registers sherbetDataListener and calls reLogin. onUserReLogin then reaches processUserLogin,
 * which on success stops the player and refreshes the user, on migration hands off through
 * onUserMigrated, and on failure resets the form. onUserProfileUpdated reaches processUserProfile,
 * which asks for the user data, and onUpdateDataStatus reaches checkUserDataLoaded; once the main
 * data is loaded, checkUserDataLoaded starts playback and reports completion. Four boolean flags,
 * checked by the callback handlers, decide which phase is active, so a repeated or out-of-phase
 * callback is ignored. Cancel, forgot-password and sign-up taps go to the Listener.
 */
package com.galdemex.sherbet.ui.shared;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.MainFrame;
import com.galdemex.sherbet.ui.controls.GridLayout;
import com.galdemex.sherbet.ui.controls.SpacingView;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class LurkerLoginPanel extends LinearLayout {

    protected Listener m_Listener = null;
    /**
     * Opaque value held for the caller; the panel never reads it.
     */
    protected Object m_Data = null;

    protected TextView m_Title = null;
    protected TextView m_UserEmailLabel = null;
    protected EditText m_UserEmailEdit = null;
    protected TextView m_UserPasswordLabel = null;
    protected EditText m_UserPasswordEdit = null;
    protected TextView m_StatusLabel = null;
    protected ProgressBar m_ProgressBar = null;
    protected Button m_LoginButton = null;
    protected Button m_CancelButton = null;
    protected TextView m_ForgotPasswordLabel = null;
    protected TextView m_ExplainTitleLabel = null;
    protected TextView m_ExplainDescriptionLabel = null;

    /**
     * True only from onLogin until processUserLogin handles the first re-login result.
     */
    protected boolean m_LoggingIn = false;
    /**
     * True for the whole attempt; cleared on failure, on migration, or when checkUserDataLoaded
     * finishes. While it is true, onLogin ignores further taps.
     */
    protected boolean m_Processing = false;
    /**
     * Set at most once per attempt by processUserProfile; it opens the data-loading phase and lets
     * cancel be reported.
     */
    protected boolean m_UserProfileUpdated = false;
    /**
     * Set by onCancel; once set, onComplete no longer reports a finished sign-in for this attempt.
     */
    protected boolean m_Cancelled = false;

    /**
     * The title text comes from the caller; every other label is fixed.
     */
    public LurkerLoginPanel(Context context, String title, Listener listener) {
        super(context);

        m_Listener = listener;

        SherbetData sherbetData = SherbetData.getInstance();

        int fontSize, titleFontSize;

        int innerTitleGutter = 32;
        int innerControlGutter = 16;

        fontSize = 16;
        int submitButtonFontSize = 22;
        int hintFontSize = 14;
        titleFontSize = 24;

        // Only the title grows on tablets, from 24 to 28.
        if (Screen.isTablet())
            titleFontSize = 28;

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        m_Title = Utils.createLabel(this, title, titleFontSize, 0xfff0f0f0, 5, false);
        m_Title.setPadding(0, 0, 0, Screen.ddpY(innerTitleGutter));

        m_UserEmailLabel = Utils.createLabel(this, "Email address", fontSize, 0xff979797, 3);
        m_UserEmailLabel.setPadding(0, 0, 0, Screen.ddpY(8));

        m_UserEmailEdit = Utils.createEdit(this, "", fontSize, 0xff000000, 5);
        m_UserEmailEdit.setBackgroundColor(0xffb5b5b5);
        m_UserEmailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Next moves focus on to the password field. No editor-action listener is set on either
        // field, so sign-in starts only from the button.
        m_UserEmailEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        m_UserPasswordLabel = Utils.createLabel(this, "Password", fontSize, 0xff979797, 3);
        m_UserPasswordLabel.setPadding(0, Screen.ddpY(innerControlGutter), 0, Screen.ddpY(8));

        m_UserPasswordEdit = Utils.createEdit(this, "", fontSize, 0xff000000, 5);
        m_UserPasswordEdit.setBackgroundColor(0xffb5b5b5);
        // The password variation masks the typed characters.
        m_UserPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        m_UserPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        LinearLayout submitLayout = new LinearLayout(context);
        submitLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        submitLayout.setOrientation(LinearLayout.HORIZONTAL);
        submitLayout.setPadding(0, Screen.ddpY(innerControlGutter), 0, Screen.ddpY(innerControlGutter));
        addView(submitLayout);

        m_StatusLabel = Utils.createLabel(submitLayout, "", fontSize, 0xfff0f0f0, 5);
        // Zero width with weight 1 lets the status text fill the row beside the spinner.
        m_StatusLabel.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        m_StatusLabel.setPadding(0, 0, Screen.ddpX(5), 0);

        m_ProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // INVISIBLE keeps the spinner's space reserved, so the status text does not move when it
        // appears.
        m_ProgressBar.setVisibility(INVISIBLE);
        submitLayout.addView(m_ProgressBar);

        // Two-column grid holding the sign-in and cancel buttons, with 10-unit gutters.
        GridLayout gridLayout = new GridLayout(context);
        gridLayout.setColCount(2);
        gridLayout.setGutterX(Screen.ddpX(10));
        gridLayout.setGutterY(Screen.ddpY(10));
        gridLayout.setPadding(0, 0, 0, Screen.ddpY(innerControlGutter));

        m_LoginButton = Utils.createButton(gridLayout, "sign in",
                Utils.scheduleGradientColors(),
                submitButtonFontSize,
                0xffffffff,
                5);

        m_CancelButton = Utils.createButton(gridLayout, "cancel",
                0xff3f3f3f,
                submitButtonFontSize,
                0xff999999,
                5);

        addView(gridLayout);

        m_ForgotPasswordLabel = Utils.createLabel(this, "Forgot your password?", hintFontSize, 0xff55c6ff, 3);
        m_ForgotPasswordLabel.setPadding(0, Screen.ddpY(4), 0, Screen.ddpY(innerControlGutter));

        m_ExplainTitleLabel = Utils.createLabel(this, "Not a member? Please sign-up!", fontSize, 0xff5fd3fc, 5, false);
        m_ExplainTitleLabel.setPadding(0, Screen.ddpY(8), 0, Screen.ddpY(4));

        m_ExplainDescriptionLabel = Utils.createLabel(this, "Please visit the Reelhouse site to sign-up. It's fast and easy! No commitment and you can cancel anytime.",
                fontSize, 0xffb9b9b9, 3, false);

        if (Screen.isPhone()) {
            // Extra blank space on phones only, half the longer screen side; for example 1080 by
            // 1920 gives 960.
            int bottomSpacingHeight = Math.max(Screen.width(), Screen.height()) / 2;

            SpacingView spacingView = new SpacingView(getContext(), 0, bottomSpacingHeight);
            addView(spacingView);
        }

        // Background taps only dismiss the keyboard and clear focus from both fields.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        m_LoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onLogin();
            }
        });

        m_CancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onCancel();
            }
        });

        m_ForgotPasswordLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onForgotPassword();
            }
        });

        String signupUrl = sherbetData.getSignupUrl();
        // The sign-up line becomes tappable only when SherbetData has a non-empty sign-up URL;
        // otherwise it is plain text.
        if (signupUrl != null && signupUrl.length() > 0) {
            m_ExplainTitleLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    onSignup();
                }
            });
        }
    }

    /**
     * As in the other notify methods here, any exception from the listener is caught and
     * discarded.
     */
    protected void onUserMigrated()
    {
        try {
            if (m_Listener != null)
                m_Listener.onUserMigrated(this);
        }
        catch (Exception exception) {

        }
    }
    protected void onForgotPassword()
    {
        try {
            if (m_Listener != null)
                m_Listener.onForgotPassword(this);
        }
        catch (Exception exception) {

        }
    }

    protected void onSignup()
    {
        try {
            if (m_Listener != null)
                m_Listener.onSignup(this);
        }
        catch (Exception exception) {

        }
    }

    protected void onCancel()
    {
        // Cancel is reported only when no login is running, or once the login phase is over and
        // the profile has updated. That is also the point where the cancel button is enabled
        // again. Passes aborted = true. A sign-in still loading its data goes on (it starts the
        // player), but the owner hears nothing more of it.
        if (!m_Processing || (!m_LoggingIn && m_UserProfileUpdated)) {
            m_Cancelled = true;
            try {
                if (m_Listener != null)
                    m_Listener.onCompleted(this, true);
            }
            catch (Exception exception) {

            }
        }
    }

    protected void onComplete()
    {
        // Same guard as onCancel, but reports aborted = false. It is reached from
        // checkUserDataLoaded after m_Processing has been cleared, so the guard passes unless the
        // user has cancelled.
        if (!m_Cancelled && (!m_Processing || (!m_LoggingIn && m_UserProfileUpdated))) {
            try {
                if (m_Listener != null)
                    m_Listener.onCompleted(this, false);
            }
            catch (Exception exception) {

            }
        }
    }

    protected void onLogin()
    {
        // Ignored while an attempt is already in progress. All four flags are reset here, so
        // nothing from an earlier attempt carries over.
        if (!m_Processing) {

            m_Processing = true;
            m_LoggingIn = true;
            m_UserProfileUpdated = false;
            m_Cancelled = false;

            m_StatusLabel.setText("Signing In...");
            m_StatusLabel.setTextColor(0xff808080);
            m_StatusLabel.requestLayout();
            m_ProgressBar.setVisibility(VISIBLE);
            m_ProgressBar.requestLayout();

            // Both buttons stay disabled through the login phase. Cancel is re-enabled in
            // processUserProfile; sign-in is re-enabled only in the failure and migration branches
            // of processUserLogin.
            m_LoginButton.setEnabled(false);
            m_CancelButton.setEnabled(false);

            // The listener is registered before reLogin is called, so a result reported while
            // reLogin is still running is still received.
            SherbetData.getInstance().addListener(sherbetDataListener);
            SherbetData.getInstance().reLogin(m_UserEmailEdit.getText().toString(), m_UserPasswordEdit.getText().toString(), true);
        }
    }

    /**
     * Handles one result per attempt: clearing m_LoggingIn makes any later onUserReLogin return
     * early. The outcomes are tested in order: success, then migration, then failure.
     */
    protected void processUserLogin()
    {
        if (!m_Processing || !m_LoggingIn)
            return;

        m_LoggingIn = false;

        if (SherbetData.getInstance().getLoggingUserSucceeded()) {
            m_StatusLabel.setText("Signing Succeeded. Please wait...");
            m_StatusLabel.setTextColor(0xfff0f0f0);
            m_StatusLabel.requestLayout();

            // Stops playback and clears the previous user's data before refreshUser. m_Processing
            // stays true, so the attempt now waits for onUserProfileUpdated.
            SherbetPlayerControl player = SherbetPlayerControl.getInstance();

            if (player != null)
                player.stop();

            SherbetData.getInstance().clearUserData();
            SherbetData.getInstance().refreshUser();
        }
        else if (SherbetData.getInstance().getLoggingUserMigrated()) {

            // Migration ends the attempt like a failure, but the status is left empty. The owner
            // is told through onUserMigrated only after the data listener has been removed.
            m_Processing = false;

            m_StatusLabel.setText("");
            m_StatusLabel.setTextColor(0xffe00000);
            m_StatusLabel.requestLayout();
            m_ProgressBar.setVisibility(INVISIBLE);
            m_ProgressBar.requestLayout();

            m_LoginButton.setEnabled(true);
            m_CancelButton.setEnabled(true);

            SherbetData.getInstance().removeListener(sherbetDataListener);

            onUserMigrated();
        }
        else {

            // Failure ends the attempt: the form is usable again, and the fields keep what was
            // typed.
            m_Processing = false;

            m_StatusLabel.setText("Signing Failed.");
            m_StatusLabel.setTextColor(0xffe00000);
            m_StatusLabel.requestLayout();
            m_ProgressBar.setVisibility(INVISIBLE);
            m_ProgressBar.requestLayout();

            m_LoginButton.setEnabled(true);
            m_CancelButton.setEnabled(true);

            SherbetData.getInstance().removeListener(sherbetDataListener);
        }
    }

    /**
     * Acts only after the login phase and only once per attempt. Setting m_UserProfileUpdated is
     * what lets onCancel's guard pass while the data is still loading.
     */
    protected void processUserProfile()
    {
        if (!m_Processing || m_LoggingIn || m_UserProfileUpdated)
            return;

        m_UserProfileUpdated = true;

        m_CancelButton.setEnabled(true);
        // From here checkUserDataLoaded waits for SherbetData to report its main data loaded.
        SherbetData.getInstance().refreshUserData();
    }

    protected void checkPlayerStartup()
    {
        MainFrame mainFrame = MainFrame.getInstance();
        SherbetData data = SherbetData.getInstance();
        SherbetPlayerControl player = SherbetPlayerControl.getInstance();

        // Does nothing when there is no main frame or player, or playback has already started.
        if (mainFrame == null || player == null || player.isStarted())
            return;

        Channel channel = SherbetData.getInstance().getCurrentChannel();

        // With no current channel there is nothing to start, so playback is left alone.
        if (channel == null)
            return;

        mainFrame.play(data.getCurrentChannel());
    }

    /**
     * Needs both the profile step and loaded main data. If called earlier it does nothing, and a
     * later onUpdateDataStatus tries again.
     */
    protected void checkUserDataLoaded()
    {
        if (m_UserProfileUpdated && SherbetData.getInstance().mainDataLoaded()) {

            m_Processing = false;

            m_StatusLabel.setText("Signing Complete.");
            m_StatusLabel.setTextColor(0xfff0f0f0);
            m_StatusLabel.requestLayout();
            m_ProgressBar.setVisibility(INVISIBLE);
            m_ProgressBar.requestLayout();

            // The attempt is over, as on failure: the panel stops listening.
            SherbetData.getInstance().removeListener(sherbetDataListener);

            checkPlayerStartup();

            // The one millisecond timer runs on a timer thread, and Utils.runOnUiThread posts
            // onComplete back to the UI thread. So the listener is called outside this data-status
            // callback, after checkPlayerStartup. The timer then ends its thread.
            Timer timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    Utils.runOnUiThread(LurkerLoginPanel.this, new Runnable() {
                        @Override
                        public void run() {
                            onComplete();
                        }
                    });
                }
            }, 1);
        }
    }

    /**
     * Registered in onLogin and removed on failure, on migration or on completion; each callback
     * forwards to the handler for its phase.
     */
    protected SherbetData.Listener sherbetDataListener = new SherbetData.Listener() {

        @Override
        public void onUserReLogin() {
            processUserLogin();
        }

        @Override
        public void onUserProfileUpdated() {
            processUserProfile();
        }

        @Override
        public void onUpdateDataStatus() {
            // Ignores data-status changes outside the data-loading phase, for example those that
            // arrive while the re-login result is still pending.
            if (m_Processing && !m_LoggingIn && m_UserProfileUpdated)
                checkUserDataLoaded();
        }
    };

    public String getUserEmail()
    {
        // Reads the live field text, so it reflects any edits made after setUserEmail.
        return m_UserEmailEdit.getText().toString();
    }
    public void setUserEmail(String value)
    {
        m_UserEmailEdit.setText(value);
    }

    public Object getData() {
        return m_Data;
    }
    public void setData(Object value) { m_Data = value; }

    protected void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard for either field and then clears focus from both, so no cursor
        // remains.
        imm.hideSoftInputFromWindow(m_UserEmailEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(m_UserPasswordEdit.getWindowToken(), 0);

        m_UserEmailEdit.clearFocus();
        m_UserPasswordEdit.clearFocus();
    }

    public interface Listener
    {
        /**
         * aborted is true when the call comes from a cancel, and false when it comes from a
         * finished sign-in.
         */
        void onCompleted(LurkerLoginPanel loginPanel, boolean aborted);
        void onForgotPassword(LurkerLoginPanel loginPanel);
        void onSignup(LurkerLoginPanel loginPanel);
        void onUserMigrated(LurkerLoginPanel loginPanel);
    }
}
