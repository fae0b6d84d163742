/*
 * Builds a recordings list. buildContent walks the shared recordings, keeps the ones isListed
 * accepts at one fixed current time, sorts them with m_Order and hands them to the list adaptor.
 * list_createView makes rows that open a detail panel. Subclasses change the list by overriding
 * isListed and replacing m_Order and m_Heading in their constructors, before content is built.
 */
package com.galdemex.sherbet.ui.watchlist;

import android.content.Context;
import android.view.View;

import com.galdemex.sherbet.data.Recording;
import com.galdemex.sherbet.data.Recordings;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.on_demand.OnDemandFolderContentPanel;
import com.galdemex.sherbet.ui.shared.ListItem;
import com.galdemex.sherbet.utils.Screen;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Lists the recordings still to come (or under way), soonest first, one row each; a row opens the
 * recording's detail panel.
 */
public class WatchlistRecordingsScheduledContentPanel extends WatchlistRecordingsBaseContentPanel {

    protected String m_Heading = "SCHEDULED RECORDINGS";
    /**
     * Reversing the newest-first comparator gives ascending dates, so the earliest start comes
     * first.
     */
    protected Comparator<Recording> m_Order = Collections.reverseOrder(Recording.cmpByDateDesc);

    public WatchlistRecordingsScheduledContentPanel(Context context) {
        super(context);
    }

    protected boolean isListed(Recording recording, Date currentDateTime) {
        return recording.getTimeStatus(currentDateTime) != -1;
    }

    @Override
    protected void buildContent() {
        Recordings recordings = new Recordings();
        // Taken once, so every recording in the pass is judged against the same moment.
        Date currentDateTime = new Date();
        for (Recording recording : SherbetData.getInstance().getRecordings()) {
            if (isListed(recording, currentDateTime)) {
                recordings.add(recording);
            }
        }
        Collections.sort(recordings, m_Order);

        m_ContentList.clear();
        // On tablets the heading string is the first list entry, so the list mixes a String with
        // Recording items. Phones get no heading row.
        if (Screen.isTablet()) {
            m_ContentList.add(m_Heading);
        }
        m_ContentList.addAll(recordings);
        m_ListAdaptor.notifyDataSetChanged();

        doLayout();
    }

    @Override
    protected ListItem.View list_createView() {
        OnDemandFolderContentPanel.ItemView itemView = new OnDemandFolderContentPanel.ItemView(getContext());
        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Object item = ((OnDemandFolderContentPanel.ItemView) v).m_Item;
                // Only Recording items open a detail panel; any other item, such as the heading
                // string, is ignored.
                if (item instanceof Recording) {
                    pushContentPanel(new WatchlistRecordingDetailContentPanel(getContext(), (Recording) item));
                }
            }
        });
        return itemView;
    }
}
