/*
 * Hosts a CategoriesPanel filling the whole content area and routes its selections to navigation
 * or account actions. While active it listens to SherbetData and refreshes the list when the
 * login, data status or VOD folders change; deactivate removes the listener, so no refreshes
 * happen while inactive.
 */
package com.galdemex.sherbet.ui.on_demand;

import android.content.Context;

import com.galdemex.sherbet.MainActivity;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.MainFrame;
import com.galdemex.sherbet.ui.settings.SettingsCategoriesContentPanel;
import com.galdemex.sherbet.ui.shared.CategoriesPanel;

public class OnDemandCategoriesContentPanel extends ContentPanel {

    protected OnDemandCategories      m_Categories      = null;
    protected CategoriesPanel         m_CategoriesPanel = null;

    public OnDemandCategoriesContentPanel(Context context) {
        super(context);

        m_Categories = new OnDemandCategories();
        m_CategoriesPanel = new CategoriesPanel(getContext(), m_Categories,
            new CategoriesPanel.Listener() {
                @Override
                public void onSelect(int category) {
                    processCategory(category);
                }
            }
        );
        m_CategoriesPanel.setBackgroundColor(m_BackgroundColor);
        addView(m_CategoriesPanel);
    }

    /**
     * Each event rebuilds the list because the folder count and lurker state decide which ids
     * appear.
     */
    private SherbetData.Listener sherbetDataListener = new SherbetData.Listener() {
        @Override
        public void onUserReLogin() {
            m_CategoriesPanel.refreshContent();
        }
        @Override
        public void onUpdateDataStatus() {
            m_CategoriesPanel.refreshContent();
        }
        @Override
        public void onVODFoldersUpdated() {
            m_CategoriesPanel.refreshContent();
        }
    };

    @Override
    public void activate() {
        super.activate();

        SherbetData system_data = SherbetData.getInstance();
        system_data.addListener(sherbetDataListener);
    }

    @Override
    public void deactivate() {
        super.deactivate();

        SherbetData system_data = SherbetData.getInstance();
        system_data.removeListener(sherbetDataListener);
    }

    @Override
    protected void doLayout(int width, int height) {
        m_CategoriesPanel.layout(0, 0, width, height);
    }

//----------------------------------------------------------------------------------------------------------------
// Process Interaction

    public void processCategory(int category) {
        // Compares the raw id against the folder count, which matches OnDemandCategories only
        // because FoldersBase is 0; a folder id opens that folder's content panel.
        if((category >= 0) && (category < SherbetData.getInstance().getVODFolderRoot().getFolderCount())) {
            pushContentPanel(new OnDemandContentPanel(getContext(), category));
        }

        // Each account action fires only if the lurker state still matches the entry, so a Sign
        // Out or Sign In chosen after the state changed does nothing. When no MainFrame is found,
        // nothing is shown.
        if((category == OnDemandCategories.LogoutUser) && (!SherbetData.getInstance().isLurkerUser())) {
            MainFrame main_frame = MainActivity.getInstanceMainFrame(getContext());
            if (main_frame != null)
                main_frame.showLogout();
        }
        else if((category == OnDemandCategories.LoginLurker) && (SherbetData.getInstance().isLurkerUser())) {
            MainFrame main_frame = MainActivity.getInstanceMainFrame(getContext());
            if (main_frame != null)
                main_frame.showLoginLurker();
        }
        else if(category == OnDemandCategories.Settings ) {
            pushContentPanel(new SettingsCategoriesContentPanel(getContext()));
        }
    }

}
