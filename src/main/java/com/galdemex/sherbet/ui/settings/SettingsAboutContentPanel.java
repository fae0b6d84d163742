/*
 * A settings page that lists application details: the package version, the environment, the user
 * email, and a player section shown only when the player is enabled and an instance exists. The
 * player section holds the player version, a UUID and a network logging checkbox. Clicking that
 * checkbox toggles its state and forwards the new value to the player.
 */
package com.galdemex.sherbet.ui.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.User;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.controls.CheckboxButtonControl;
import com.galdemex.sherbet.utils.Screen;

public class SettingsAboutContentPanel extends SettingsListContentPanel
{
	public SettingsAboutContentPanel(Context context)
	{
		super(context);

		// The item heights are set before initContentList runs because the player section's spacer
		// heading is sized from m_HeadingItemHeight.
		m_AllowSelectionChange = false;
		
		// The spacer heading is half this height: 25 on tablets, 21 otherwise.
		m_HeadingItemHeight = (Screen.isTablet()) ? 50 : 42;
		m_ContentItemHeight = (Screen.isTablet()) ? 50 : 42;
		
		m_Category = SettingsCategories.About;
		
		// init content list
		initContentList();
		
		// create content views
		create();
		
	}


	protected View.OnClickListener m_OnClickNetworkLogging = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// default to failure
			CheckboxButtonControl button = null;

			// try set the button
			try
			{
				// Clicks from views that are not checkbox buttons are ignored.
				button = ((v != null) && (v instanceof CheckboxButtonControl)) ? (CheckboxButtonControl)v : null;
			}
			catch(Exception e)
			{
				// do nothing
			}
			
			if (button != null)
			{
				boolean checked = !button.getChecked();
				// The checkbox flips even when no player is available to receive the change.
				button.setChecked(checked);
				
				// test method access
				final SherbetPlayerControl sherbetPlayer = (App.movePlayerEnabled) ? SherbetPlayerControl.getInstance() : null;
				
				if (sherbetPlayer != null)
				{
					sherbetPlayer.setNetworkLoggingEnabled(checked);
				}
			}
		}
	};

	
	public void initContentList()
	{
		SherbetData sherbetData = SherbetData.getInstance();
		
		// get package info
		PackageInfo packageInfo = null;
		try
		{
			Context context = this.getContext();
		    // Any failure leaves packageInfo null, so the Version row gets a null value.
		    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} 
		catch (Exception e)
		{
		}

		// init data
		this.m_ContentList.add(new ListHeadingItem("Application"));
		this.m_ContentList.add(new ListContentItem("Version", (packageInfo != null) ? packageInfo.versionName : null));
		String environment = sherbetData.getEnvironmentDisplayName();
		// Missing environment or user values show as "-".
		this.m_ContentList.add(new ListContentItem("Environment", (environment != null) ? environment : "-"));
		
		User user = sherbetData.getUser();
		String userEmail = ((user != null) ? user.email() : null);
		this.m_ContentList.add(new ListContentItem("User", (userEmail != null) ? userEmail : "-"));

		
		// test method access
		final SherbetPlayerControl sherbetPlayer = (App.movePlayerEnabled) ? SherbetPlayerControl.getInstance() : null;
		if (sherbetPlayer != null)
		{
			// A heading item built from half the heading height goes before the Player heading.
			this.m_ContentList.add(new ListHeadingItem(m_HeadingItemHeight / 2));
			this.m_ContentList.add(new ListHeadingItem("Player"));
	
			String version = (App.movePlayerEnabled) ? sherbetPlayer.getPlayerVersion() : null;
			if (version != null) this.m_ContentList.add(new ListContentItem("Version", version));
	
			String uuid = (App.movePlayerEnabled) ? sherbetPlayer.getPlatformUUID() : null;
			if (uuid != null) this.m_ContentList.add(new ListContentItem("UUID", uuid));
	
			// The checkbox starts from the player's current logging state.
			boolean logging = (sherbetPlayer != null) ? sherbetPlayer.isNetworkLoggingEnabled() : false;
			ListCheckboxItem listCheckboxItem = new ListCheckboxItem("Enable Network Logging");
			listCheckboxItem.m_Checked = logging;
			listCheckboxItem.m_CheckListener = m_OnClickNetworkLogging;
			this.m_ContentList.add(listCheckboxItem);
		}
		
	}


}
