package com.galdemex.sherbet.ui.watchlist;

import android.content.Context;

import com.galdemex.sherbet.ui.ContentPanel;

/**
 * Base of the panels WatchlistCategoryWrapperContentPanel shows under its heading, one per
 * watchlist category.
 */
public class WatchlistCategoryBaseContentPanel extends ContentPanel {

    public WatchlistCategoryBaseContentPanel(Context context) {
        super(context);
    }
}
