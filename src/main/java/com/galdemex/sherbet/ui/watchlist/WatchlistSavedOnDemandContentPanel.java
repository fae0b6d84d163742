package com.galdemex.sherbet.ui.watchlist;

import android.content.Context;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.WatchItem;
import com.galdemex.sherbet.data.folder.FolderAsset;

import java.util.ArrayList;

/**
 * Saved On Demand: the movies on the user's watch list, in the order they were saved.
 */
public class WatchlistSavedOnDemandContentPanel extends WatchlistOnDemandContentPanel {

    public WatchlistSavedOnDemandContentPanel(Context context) {
        super(context);
        m_Heading = "SAVED ON DEMAND";
    }

    @Override
    protected ArrayList<FolderAsset> contentAssets() {
        ArrayList<FolderAsset> assets = new ArrayList<FolderAsset>();
        for (WatchItem item : SherbetData.getInstance().getWatchList().items()) {
            assets.add(item.asset());
        }
        return assets;
    }
}
