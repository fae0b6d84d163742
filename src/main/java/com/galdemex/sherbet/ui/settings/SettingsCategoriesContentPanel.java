/*
 * The root settings screen, with a titled heading bar on top and a categories panel filling the
 * rest. Choosing a category builds the matching category panel and pushes it as nested content.
 * While a category panel is pushed, the heading shows that panel's title, and it goes back to
 * "SETTINGS" when the panel pops. Pushing and popping this screen also updates the main frame's
 * content-mode selection.
 */
package com.galdemex.sherbet.ui.settings;

import android.content.Context;

import com.galdemex.sherbet.MainActivity;
import com.galdemex.sherbet.data.ParentalControls;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.MainFrame;
import com.galdemex.sherbet.ui.shared.CategoriesPanel;
import com.galdemex.sherbet.utils.Screen;

public class SettingsCategoriesContentPanel extends ContentPanel
{
	protected RootHeadingBar m_HeadingBar = null;
	protected CategoriesPanel m_CategoriesPanel = null;
	protected SettingsCategories m_Categories = null;


	public SettingsCategoriesContentPanel(Context context)
	{
		super(context);
		
		// initialize views
		
		//
		// headline bar
		//
		
		m_HeadingBar = new RootHeadingBar(this.getContext());
		m_HeadingBar.setTitle("SETTINGS");
		addView(m_HeadingBar);
		
		//
		// categories panel
		//
		
		m_Categories = new SettingsCategories();
		// Selections go to processCategory, which creates and pushes the category panel.
		m_CategoriesPanel = new CategoriesPanel(this.getContext(), m_Categories, new CategoriesPanel.Listener() {
			@Override
			public void onSelect(int category)
			{
				SettingsCategoriesContentPanel.this.processCategory(category);
			}
		});
		m_CategoriesPanel.setBackgroundColor(m_BackgroundColor);
		addView(m_CategoriesPanel);
	}


	@Override
	public int getNestedContentOffsetY()
	{
		// Nested panels start below the heading bar, using the same height that doLayout gives the
		// bar.
		return Screen.ddpY(m_HeadingBar.m_ContentHeight);		
	}
	
	
	@Override
	public void onPanelDidPush()
	{
		super.onPanelDidPush();

		MainFrame mainFrame = MainActivity.getInstanceMainFrame(this.getContext());
		// Skipped when no main frame is found for this context.
		if (mainFrame != null) mainFrame.updateContentModeSelectionUI(MainFrame.ContentMode.Settings);

	}

	@Override
	public void onPanelWillPop()
	{
		super.onPanelWillPop();

		MainFrame mainFrame = MainActivity.getInstanceMainFrame(this.getContext());
		if (mainFrame != null) mainFrame.updateContentModeSelectionUI();

	}


	@Override
	public void onPanelDidPush(ContentPanel panel)
	{
		super.onPanelDidPush(panel);

		SettingsCategoryContentPanel categoryPanel = null;
		try
		{
			// Panels that are not category panels yield null, and the title falls back to
			// "SETTINGS".
			categoryPanel = ((panel != null) && (panel instanceof SettingsCategoryContentPanel)) ? (SettingsCategoryContentPanel)panel : null;
		}
		catch(Exception e)
		{
			// just in case
		}

		// update header panel
		String title = (categoryPanel != null) ? categoryPanel.getCategoryTitle() : null;
		m_HeadingBar.setTitle((title != null) ? title : "SETTINGS");
		
	}


	@Override
	public void onPanelWillPop(ContentPanel panel)
	{
		super.onPanelWillPop(panel);
		
		// update header panel
		m_HeadingBar.setTitle("SETTINGS");
		
	}


	@Override
	protected void doLayout(int cx, int cy)
	{
		// The heading height is converted through Screen.ddpY, and the categories panel takes the
		// remaining height, cy minus that value.
		int headingBarH = Screen.ddpY(m_HeadingBar.m_ContentHeight);
		m_HeadingBar.layout(0, 0, cx, headingBarH);
		
		int workH = cy - headingBarH;
		m_CategoriesPanel.layout(0, headingBarH, cx, headingBarH + workH);
	
	}

	
	public void processCategory(int category)
	{
		Context context = this.getContext();
		SettingsCategoryContentPanel categoryPanel = SettingsCategoriesContentPanel.createCategoryContentPanel(context, category);
		// Unknown ids produce no panel, so nothing is pushed.
		if (categoryPanel != null)
		{
			pushContentPanel(categoryPanel);
		}	
	}
	
	
	public static SettingsCategoryContentPanel createCategoryContentPanel(Context context, int category)
	{
		SettingsCategoryContentPanel contentPanel = null;

		switch(category)
		{
			case SettingsCategories.ParentalControls: 
			{
				SherbetData sherbetData = SherbetData.getInstance();
				ParentalControls parentalControls = sherbetData.getParentalControls();
				// Shows the main parental controls panel when the controls already exist;
				// otherwise it opens the panel for creating a password.
				contentPanel = (parentalControls.exist()) ? new SettingsParentalControlsMainPanel(context) : new SettingsParentalControlsCreatePasswordPanel(context);
				break;
			}
			case SettingsCategories.Connection: contentPanel = new SettingsConnectionContentPanel(context); break;
			case SettingsCategories.About: contentPanel = new SettingsAboutContentPanel(context); break;
			case SettingsCategories.Support: contentPanel = new SettingsSupportContentPanel(context); break;			
		}
		
		// Null for any id not handled above.
		return contentPanel;
	}

}
