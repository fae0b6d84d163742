/*
 * Lists the past recordings of one series: the parent's buildContent filters through the isListed
 * override and sorts with the order and heading that this constructor replaces, newest first.
 */
package com.galdemex.sherbet.ui.watchlist;

import android.content.Context;

import com.galdemex.sherbet.data.Recording;

import java.util.Date;

/**
 * The existing recordings of one series, newest first, one row each.
 */
public class WatchlistRecordingsFranchiseContentPanel extends WatchlistRecordingsScheduledContentPanel {

    protected String m_FranchiseGuid = null;

    public WatchlistRecordingsFranchiseContentPanel(Context context, String franchiseGuid) {
        super(context);
        m_FranchiseGuid = franchiseGuid;
        m_Order = Recording.cmpByDateDesc;
        m_Heading = "EXISTING RECORDINGS";
    }

    @Override
    protected boolean isListed(Recording recording, Date currentDateTime) {
        // Time status -1 is the past, so a recording of the series that is airing now or still to
        // come is left out.
        return m_FranchiseGuid.equals(recording.franchise_guid()) && (recording.getTimeStatus(currentDateTime) == -1);
    }
}
