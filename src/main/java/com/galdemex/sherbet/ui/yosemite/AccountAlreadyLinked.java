/*
 * Offers two ways out when the TV account is bound to another user. One button logs out through
 * MainFrame so that a different user can sign in. The other leaves through the shared exit
 * listener.
 */
package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;
import android.view.View;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.ui.MainFrame;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Utils;

/**
 * The TV account is linked to another user: sign out to sign in as that one, or leave.
 */
public class AccountAlreadyLinked extends YosemiteBase {
	public TextButtonControl m_SignOutButton;
	public TextButtonControl m_CloseButton;

	public AccountAlreadyLinked(Context context) {
		super(context, "This TV's account is already connected",
			String.format("It is connected to another %s account. Sign in with that account to rent and watch here.", App.appTitle));

		m_SignOutButton = addButton("SIGN IN AS ANOTHER USER", Utils.scheduleGradientColors(), new View.OnClickListener() {
			public void onClick(View v) {
				MainFrame.getInstance().logout();
			}
		});
		// The exit listener leaves the app rather than stepping back within the flow.
		m_CloseButton = addButton("CLOSE", Utils.neutralGradientColors(), onClickExit);
	}

	@Override
	public int getType() {
		return 12;
	}
}
