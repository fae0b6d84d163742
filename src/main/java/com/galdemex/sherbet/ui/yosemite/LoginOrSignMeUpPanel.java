package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Utils;

/**
 * First panel of a launch for a movie without a saved user: sign in (status 2, the sign-in form)
 * or sign up (status 4).
 */
public class LoginOrSignMeUpPanel extends YosemiteBase {
	public TextButtonControl m_LoginButton;
	public TextButtonControl m_SignupButton;

	public LoginOrSignMeUpPanel(Context context) {
		super(context, "Sign in to rent and watch", String.format("Sign in with your %s account, or sign up for one.", App.appTitle));

		m_LoginButton = addButton("SIGN IN", Utils.scheduleGradientColors(), setDataStatus(2));
		m_SignupButton = addButton("SIGN ME UP", Utils.neutralGradientColors(), setDataStatus(4));
	}

	@Override
	public int getType() {
		return 3;
	}
}
