/*
 * Hosts a CategoriesPanel filled from ChannelCategories and turns each selection into navigation.
 * Main ids push a channel list, the sign-out and sign-in ids go to the main frame, and Settings
 * pushes the settings categories panel. While active it listens to SherbetData and refreshes the
 * panel on relogin, data status change or channel update, so the list follows the state that
 * CategoryAvailable reads. activate and deactivate are meant to be called in pairs, so that the
 * listener is added and removed once each.
 */
package com.galdemex.sherbet.ui.guide;

import android.content.Context;

import com.galdemex.sherbet.MainActivity;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.MainFrame;
import com.galdemex.sherbet.ui.settings.SettingsCategoriesContentPanel;
import com.galdemex.sherbet.ui.shared.CategoriesPanel;

public class ChannelCategoriesContentPanel extends ContentPanel
{
    protected ChannelCategories m_Categories = null;
    protected CategoriesPanel m_CategoriesPanel = null;
    
    public ChannelCategoriesContentPanel(Context context)
    {
        super(context);

        // This one ChannelCategories instance supplies both the panel's list and its names.
        m_Categories = new ChannelCategories();
        
        m_CategoriesPanel = new CategoriesPanel(getContext(), m_Categories,
        		new CategoriesPanel.Listener()
        {
            @Override
            public void onSelect(int category)
            {
                processCategory(category);
            }
        });
        m_CategoriesPanel.setBackgroundColor(m_BackgroundColor); 
        addView(m_CategoriesPanel);
    }

	@Override
	public void activate()
	{
		super.activate();
		SherbetData.getInstance().addListener(sherbetDataListener);
	}

	@Override
	public void deactivate()
	{
		super.deactivate();
		SherbetData.getInstance().removeListener(sherbetDataListener);
	}
	
    @Override
    protected void doLayout(int width, int height)
    {
        // The categories panel fills the whole content area.
        m_CategoriesPanel.layout(0, 0, width, height);
    }

    public void processCategory(int category)
    {
    	// This is the same range as isCategoryMain, so All, Rewind and every genre id open a
    	// ChannelsContentPanel for that id.
    	if (category >= 0 && category < ChannelCategories.GenreBase + SherbetData.getInstance().getChannels().genres().size())
    	{ pushContentPanel(new ChannelsContentPanel(getContext(), category)); }
    	else if (category == ChannelCategories.LogoutUser && !SherbetData.getInstance().isLurkerUser())
    	{
    		// Sign out acts only for a non-lurker, and sign in only for a lurker, matching the
    		// checks in CategoryAvailable. A selection made before the login state changed
    		// therefore falls through and does nothing.
    		MainFrame mainFrame = MainActivity.getInstanceMainFrame(getContext());
    		// When no main frame is found, the selection is ignored.
    		if (mainFrame != null) { mainFrame.showLogout(); }
    	}
    	else if (category == ChannelCategories.LoginLurker && SherbetData.getInstance().isLurkerUser())
    	{
    		MainFrame mainFrame = MainActivity.getInstanceMainFrame(getContext());
    		if (mainFrame != null) { mainFrame.showLoginLurker(); }
    	}
		else if (category == ChannelCategories.Settings)
		{
			pushContentPanel(new SettingsCategoriesContentPanel(getContext()));
		}
	}
    
    /**
     * This object is created once with the panel, so the one removed in deactivate is the same one
     * added in activate.
     */
    private SherbetData.Listener sherbetDataListener = new SherbetData.Listener()
    	{
			@Override
			public void onUserReLogin()
			{
				m_CategoriesPanel.refreshContent();
			}

			@Override
			public void onUpdateDataStatus()
			{
				m_CategoriesPanel.refreshContent();
			}

			@Override
			public void onChannelsUpdated()
			{
				m_CategoriesPanel.refreshContent();
			}
    	};
}
