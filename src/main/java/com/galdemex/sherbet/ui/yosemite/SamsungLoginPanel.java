/*
 * Collects email and password and passes them to the shared data's login. The email field is
 * pre-filled from the default shared preferences key user_email. updateStatus, called on each
 * status change, drives the label and button: status 60 disables the button with progress, 61
 * shows the error, and anything else clears the label.
 */
package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Utils;

/**
 * The sign-in form of a launch for a movie. It stays up while signing in (60) and after a
 * failure (61), which it reports; the user is remembered.
 */
public class SamsungLoginPanel extends YosemiteBase {
	public EditText m_UserEmailEdit;
	public EditText m_UserPasswordEdit;
	public TextView m_StatusLabel;
	public TextButtonControl m_LoginButton;

	public SamsungLoginPanel(Context context) {
		super(context, "Sign in", String.format("Sign in with your %s account.", App.appTitle));

		m_UserEmailEdit = addEdit(PreferenceManager.getDefaultSharedPreferences(context).getString("user_email", ""),
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		m_UserEmailEdit.setHint("Email");
		m_UserPasswordEdit = addEdit("", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		m_UserPasswordEdit.setHint("Password");
		// Added after the edits and before the button, so the column shows the status text between
		// the fields and SIGN IN.
		m_StatusLabel = Utils.createLabel(this, "", fontSize, 0xFFE5E5E5, 3);
		m_LoginButton = addButton("SIGN IN", Utils.scheduleGradientColors(), new View.OnClickListener() {
			public void onClick(View v) {
				SherbetData.getInstance().login(m_UserEmailEdit.getText().toString(), m_UserPasswordEdit.getText().toString(), true);
			}
		});
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public boolean goBack() {
		return stepBackTo(1);
	}

	@Override
	public void updateStatus() {
		int status = SherbetData.getInstance().getStatus();
		m_StatusLabel.setText(status == 60 ? "Please Wait..." : status == 61 ? "Incorrect email/password" : "");
		// Any status other than 60 enables the button again, so a failed attempt can be retried.
		m_LoginButton.setEnabled(status != 60);
		m_LoginButton.setProgress(status == 60);
	}
}
