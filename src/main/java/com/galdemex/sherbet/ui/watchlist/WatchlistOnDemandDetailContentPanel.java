package com.galdemex.sherbet.ui.watchlist;

import android.content.Context;

import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.WatchItem;
import com.galdemex.sherbet.data.folder.FolderAsset;
import com.galdemex.sherbet.ui.on_demand.OnDemandDetailContentPanel;

/**
 * A movie's detail opened from the watchlist. It keeps the watch-list entry it was opened with, so
 * removing the movie from the watch list closes the page.
 */
public class WatchlistOnDemandDetailContentPanel extends OnDemandDetailContentPanel {

    protected WatchItem m_WatchItem = null;

    public WatchlistOnDemandDetailContentPanel(Context context, FolderAsset asset) {
        super(context, asset);
        m_PlayType = ContentItem.PlayType.WATCHLIST;
        m_WatchItem = (asset != null) ? SherbetData.getInstance().getWatchList().find(asset.guid()) : null;
    }

    @Override
    protected WatchItem getWatchItem() {
        return m_WatchItem;
    }
}
