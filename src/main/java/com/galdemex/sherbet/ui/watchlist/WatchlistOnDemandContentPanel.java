/*
 * Feeds a ListView from m_ContentList through the m_ListAdaptor adapter. The list holds an
 * optional heading string, on tablets only, followed by FolderAsset items. activate registers a
 * SherbetData listener and builds the list, and deactivate removes the listener, so updates
 * rebuild the list only while the panel is active. Heading strings get HeadingView rows and assets
 * get OnDemandFolderContentPanel.ItemView rows. Tapping an item row pushes a
 * WatchlistOnDemandDetailContentPanel for that asset.
 */
package com.galdemex.sherbet.ui.watchlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.folder.Entitlement;
import com.galdemex.sherbet.data.folder.FolderAsset;
import com.galdemex.sherbet.ui.on_demand.OnDemandFolderContentPanel;
import com.galdemex.sherbet.ui.shared.ListItem;
import com.galdemex.sherbet.utils.Screen;

import java.util.ArrayList;

/**
 * My Library: the movies the user has bought, and rented while the rental runs. A row opens the
 * movie's watchlist detail panel. Rebuilt when the entitlements or the watch list change.
 */
public class WatchlistOnDemandContentPanel extends WatchlistCategoryBaseContentPanel {

    protected ListView m_ListView = null;
    /**
     * Shared by buildContent and the adapter: a String entry is the heading, and any other entry
     * is an asset row.
     */
    protected ArrayList<Object> m_ContentList = new ArrayList<Object>();
    protected String m_Heading = "MY LIBRARY";

    /**
     * Both callbacks rebuild the whole list, not only the changed entries.
     */
    protected SherbetData.Listener m_SherbetDataListener = new SherbetData.Listener() {
        @Override
        public void onEntitlementsUpdated() {
            buildContent();
        }

        @Override
        public void onWatchListUpdated() {
            buildContent();
        }
    };

    public WatchlistOnDemandContentPanel(Context context) {
        super(context);

        m_ListView = new ListView(getContext());
        m_ListView.setBackgroundColor(m_BackgroundColor);
        // m_ListAdaptor is declared further down but, as a field initialiser, is already set when
        // the constructor body runs.
        m_ListView.setAdapter(m_ListAdaptor);
        addView(m_ListView);
    }

    @Override
    public void activate() {
        super.activate();
        SherbetData.getInstance().addListener(m_SherbetDataListener);
        // Rebuilt on every activation, so changes made while the panel was inactive appear.
        buildContent();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Once removed, the listener stops rebuilding the list of an inactive panel.
        SherbetData.getInstance().removeListener(m_SherbetDataListener);
    }

    /**
     * The movies to list, each a new asset that its detail panel loads in full.
     */
    protected ArrayList<FolderAsset> contentAssets() {
        ArrayList<FolderAsset> assets = new ArrayList<FolderAsset>();
        // Keeps entitlement order and skips any entitlement that has no asset or is not playable.
        for (Entitlement entitlement : SherbetData.getInstance().getEntitlements()) {
            FolderAsset asset = entitlement.asset();
            if ((asset != null) && entitlement.playable()) {
                assets.add(asset);
            }
        }
        return assets;
    }

    protected void buildContent() {
        m_ContentList.clear();
        if (Screen.isTablet()) {
            // Only tablets get the heading row; on phones the list starts with the first movie.
            m_ContentList.add(m_Heading);
        }
        m_ContentList.addAll(contentAssets());
        // The adapter is told about the change before the relayout, so the ListView lays out the
        // new rows.
        m_ListAdaptor.notifyDataSetChanged();

        doLayout();
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        m_ListView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        m_ListView.layout(0, 0, contentWidth, contentHeight);
    }

    protected BaseAdapter m_ListAdaptor = new BaseAdapter() {
        @Override
        public int getCount() {
            return m_ContentList.size();
        }

        @Override
        public Object getItem(int position) {
            return m_ContentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the ListView from recycling a heading row into an asset
            // position, or the other way round.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // a String is the heading row
            return (m_ContentList.get(position) instanceof String) ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every position reports disabled, so the ListView handles no item clicks itself;
            // opening a movie goes through each row's own click listener.
            return false;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            // A recycled view is reused; its type already matches because of getItemViewType.
            ListItem.View view = (itemView instanceof ListItem.View) ? (ListItem.View) itemView : null;
            if (view == null) {
                view = (getItemViewType(position) == 1) ? new ListItem.HeadingView(getContext()) : new OnDemandFolderContentPanel.ItemView(getContext());
                view.create();
                // Attached once, when the view is created. It reads m_Item at tap time, so a
                // recycled row opens whichever asset it is bound to now. Heading rows, which are
                // not ItemViews, do nothing.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object item = (v instanceof OnDemandFolderContentPanel.ItemView) ? ((OnDemandFolderContentPanel.ItemView) v).m_Item : null;
                        if (item instanceof FolderAsset) {
                            pushContentPanel(new WatchlistOnDemandDetailContentPanel(getContext(), (FolderAsset) item));
                        }
                    }
                });
            }
            // Binding runs on every call, for new and recycled views alike.
            view.apply(m_ContentList.get(position));
            return view;
        }
    };
}
