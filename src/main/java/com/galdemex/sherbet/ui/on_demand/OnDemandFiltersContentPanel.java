package com.galdemex.sherbet.ui.on_demand;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ScrollView;

import com.galdemex.sherbet.data.folder.FolderFilter;
import com.galdemex.sherbet.ui.ContentPanel;

/**
 * Phone form of the filters popup: the filters panel on its own content panel. Popping it hands
 * the panel to the listener, as dismissing the popup does on tablets.
 */
public class OnDemandFiltersContentPanel extends ContentPanel {

    public static class Listener {
        public void onFilterPanelPop(OnDemandFiltersPanel filtersPanel) {
        }
    }

    protected Listener m_Listener = null;
    protected ScrollView m_ScrollView = null;
    protected OnDemandFiltersPanel m_FiltersPanel = null;

    public OnDemandFiltersContentPanel(Context context, Listener listener) {
        super(context);
        m_Listener = listener;

        // always start from the saved filter
        int folderFilterData = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("folder_filter", 0);
        m_FiltersPanel = new OnDemandFiltersPanel(getContext(), new FolderFilter(folderFilterData));

        m_ScrollView = new ScrollView(getContext());
        m_ScrollView.setBackgroundColor(0xFF282828);
        m_ScrollView.addView(m_FiltersPanel);
        addView(m_ScrollView);
    }

    @Override
    public void onPanelWillPop() {
        super.onPanelWillPop();
        if (m_Listener != null) {
            m_Listener.onFilterPanelPop(m_FiltersPanel);
        }
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        m_ScrollView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        m_ScrollView.layout(0, 0, contentWidth, contentHeight);
    }
}
