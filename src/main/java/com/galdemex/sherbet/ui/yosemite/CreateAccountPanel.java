/*
 * Offers sign-up and sign-in. The SIGN UP button is created only when the configured sign-up URL
 * is non-empty, so m_SignupButton can stay null and code using it must check. SIGN IN sets status
 * 2, and back steps to status 1 once.
 */
package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.MainActivity;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Utils;

/**
 * Sign up: the sign-up page opens in the browser (when the configuration has one), then the user
 * signs in (status 2).
 */
public class CreateAccountPanel extends YosemiteBase {
	public TextButtonControl m_SignupButton = null;
	public TextButtonControl m_LoginButton;

	public CreateAccountPanel(Context context) {
		super(context, "Create your account", String.format("Sign up for %s, then sign in here to rent and watch.", App.appTitle));

		// Final so the click listener can capture it. The URL is read once, when the panel is
		// built, not at click time.
		final String signupUrl = SherbetData.getInstance().getSignupUrl();
		if (signupUrl != null && signupUrl.length() > 0) {
			m_SignupButton = addButton("SIGN UP", Utils.vodGradientColors(), new View.OnClickListener() {
				public void onClick(View v) {
					MainActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(signupUrl)));
				}
			});
		}
		m_LoginButton = addButton("SIGN IN", Utils.scheduleGradientColors(), setDataStatus(2));
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public boolean goBack() {
		return stepBackTo(1);
	}
}
