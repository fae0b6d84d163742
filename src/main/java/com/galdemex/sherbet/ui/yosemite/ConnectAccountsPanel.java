/*
 * Asks the signed-in user to link the TV account. The icon is inserted at child index 0, so the
 * column layout places it above the title and message. CONNECT disables itself and shows progress
 * before starting the link on the shared data; this panel never turns the button back on itself.
 */
package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Utils;

/**
 * The signed-in user has no linked TV account: CONNECT links it (the account check then runs
 * again), NOT NOW leaves.
 */
public class ConnectAccountsPanel extends YosemiteBase {
	public ImageView m_IconView;
	public TextButtonControl m_ConnectButton;
	public TextButtonControl m_CancelButton;

	public ConnectAccountsPanel(Context context) {
		// The user's email is read while the panel is built, so a user must be signed in before it
		// is made.
		super(context, "Connect your accounts", String.format("Connect your %s account %s with your TV's account to rent and watch movies here.",
			App.appTitle, SherbetData.getInstance().getUser().email()));

		m_IconView = new ImageView(context);
		m_IconView.setImageResource(R.drawable.connect_accounts_icons);
		// Index 0 puts the icon before the title label the base constructor already added.
		addView(m_IconView, 0);
		m_ConnectButton = addButton("CONNECT", Utils.scheduleGradientColors(), new View.OnClickListener() {
			public void onClick(View v) {
				m_ConnectButton.setEnabled(false);
				m_ConnectButton.setProgress(true);
				SherbetData.getInstance().linkSamsungAccount();
			}
		});
		m_CancelButton = addButton("NOT NOW", Utils.neutralGradientColors(), onClickExit);
	}

	@Override
	public int getType() {
		return 2;
	}
}
