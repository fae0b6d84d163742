/*
 * Shows the signed-in user's email and the environment name as two rows under a Support heading,
 * with a dash for either one that is missing.
 */
package com.galdemex.sherbet.ui.settings;

import android.content.Context;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.User;
import com.galdemex.sherbet.utils.Screen;

/**
 * Support: what a support call asks for, the account and the environment it runs against.
 */
public class SettingsSupportContentPanel extends SettingsListContentPanel
{
	public SettingsSupportContentPanel(Context context)
	{
		super(context);

		// Selection is locked, so the rows only display values.
		m_AllowSelectionChange = false;

		// Value rows here are as short as headings.
		m_HeadingItemHeight = (Screen.isTablet()) ? 50 : 42;
		m_ContentItemHeight = (Screen.isTablet()) ? 50 : 42;

		m_Category = SettingsCategories.Support;

		initContentList();

		create();
	}

	public void initContentList()
	{
		SherbetData sherbetData = SherbetData.getInstance();
		User user = sherbetData.getUser();
		String userEmail = (user != null) ? user.email() : null;
		String environment = sherbetData.getEnvironmentDisplayName();

		m_ContentList.add(new ListHeadingItem("Support"));
		m_ContentList.add(new ListContentItem("User", (userEmail != null) ? userEmail : "-"));
		m_ContentList.add(new ListContentItem("Environment", (environment != null) ? environment : "-"));
	}
}
