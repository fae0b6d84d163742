package com.galdemex.sherbet.ui.settings;

import android.content.Context;

import com.galdemex.sherbet.ui.ContentPanel;

/**
 * Base of the panels of one settings category. The phone's settings heading shows its title.
 */
public class SettingsCategoryContentPanel extends ContentPanel
{
	protected int m_Category = -1;

	public SettingsCategoryContentPanel(Context context)
	{
		super(context);
	}

	public String getCategoryTitle()
	{
		// Upper-cased like the tablet wrapper's heading.
		String title = SettingsCategories.CategoryName(m_Category);
		return (title != null) ? title.toUpperCase() : null;
	}
}
