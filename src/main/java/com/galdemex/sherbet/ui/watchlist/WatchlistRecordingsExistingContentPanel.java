/*
 * Turns the recordings whose time status at the current moment is -1 into one list row per
 * franchise, each row showing its group's first recording and a count badge. buildContent groups
 * recordings by franchise guid, sorts each group and then the groups, and refills the shared
 * content list, with a heading String first on tablets. Tapping a row opens the franchise panel
 * when the group holds several recordings, or the detail panel when it holds one.
 * RecordingListItemView renders a group: apply stores it, and update fills the labels from its
 * first recording and lays the row out again.
 */
package com.galdemex.sherbet.ui.watchlist;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.widget.TextView;

import com.galdemex.sherbet.data.Recording;
import com.galdemex.sherbet.data.Recordings;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.shared.ListItem;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class WatchlistRecordingsExistingContentPanel extends WatchlistRecordingsBaseContentPanel {

    public WatchlistRecordingsExistingContentPanel(Context context) {
        super(context);
    }

    @Override
    protected void buildContent() {
        // Each entry is one franchise group; groups stay in insertion order until sorted below.
        ArrayList<Recordings> existingList = new ArrayList<Recordings>();

        // Collect all the existing recordings
        Date currentDateTime = new Date();

        // One Date is taken before the loop, so every recording is judged against the same
        // instant.
        for (Recording recording : SherbetData.getInstance().getRecordings()) {
            if (recording.getTimeStatus(currentDateTime) == -1) {
                Recordings existingGuidRecordings = null;
                // Linear search for the group whose first recording compares equal by franchise
                // guid, costing one comparison per existing group for each recording. Groups are
                // never empty here, because each one is created together with its first recording.
                for (Recordings existingRecordings : existingList) {
                    Recording existingRecording = (existingRecordings.size() > 0) ? existingRecordings.get(0) : null;
                    if (Recording.cmpByFranchiseGuidAsc.compare(recording, existingRecording) == 0) {
                        existingGuidRecordings = existingRecordings;
                        break;
                    }
                }
                // No match: start a new group; the add below puts the recording into it at once.
                if (existingGuidRecordings == null) {
                    existingGuidRecordings = new Recordings();
                    existingList.add(existingGuidRecordings);
                }
                existingGuidRecordings.add(recording);
            }
        }

        // Sort the recordings arraylist
        for (Recordings existingRecordings: existingList) {
            // Groups must be sorted internally first, because the outer sort below compares only
            // each group's element 0.
            Collections.sort(existingRecordings, Recording.cmpByDateDesc);
        }
        Collections.sort(existingList, new Comparator<Recordings>() {
            public int compare(Recordings lhs, Recordings rhs) {
                // A null or empty group compares as a null recording; how that orders is left to
                // Recording.cmpByDateDesc.
                Recording lhRecording = (lhs != null && lhs.size() > 0) ? lhs.get(0) : null;
                Recording rhRecording = (rhs != null && rhs.size() > 0) ? rhs.get(0) : null;
                return Recording.cmpByDateDesc.compare(lhRecording, rhRecording);
            }
        });

        // Build a heterogeneous arraylist
        // for each item in the recordings arraylist
        m_ContentList.clear();
        if (Screen.isTablet()) {
            // On tablets the list starts with a String, which the base adapter renders as a
            // heading row; phones get recording rows only.
            m_ContentList.add("EXISTING RECORDINGS");
        }
        for (Recordings existingRecordings: existingList) {
            m_ContentList.add(existingRecordings);
        }

        // Update the view
        m_ListAdaptor.notifyDataSetChanged();
        // Lays the panel out again after the adapter has been told the data changed.
        doLayout();
    }

    /* Listview data */

    @Override
    protected ListItem.View list_createView() {
        // Called only for content rows (type 0); headings use ListItem.HeadingView, so only
        // recording rows get this click handler.
        RecordingListItemView itemView = new RecordingListItemView(getContext());
        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickRecording(v);
            }
        });
        return itemView;
    }

    public void onClickRecording(View v) {
        // Any view that is not a RecordingListItemView, or has no group, ends with count 0 and
        // nothing happens.
        RecordingListItemView recordingListItemView = (v != null ? ((v instanceof RecordingListItemView) ? (RecordingListItemView) v : null) : null);
        Recordings recordings = (recordingListItemView != null ? recordingListItemView.m_Recordings : null);
        int recordingsCount = (recordings != null? recordings.size() : 0);
        Recording recording = (recordingsCount > 0 ? recordings.get(0) : null);
        // Groups of two or more drill into a franchise panel keyed by the first recording's guid,
        // and a null guid does nothing. A single recording goes straight to the detail panel.
        if (1 < recordingsCount) {
            // Drill down into the list of recordings for this franchise
            String franchise_guid = (recording != null ? recording.franchise_guid() : null);
            if (franchise_guid != null) {
                pushContentPanel(new WatchlistRecordingsFranchiseContentPanel(getContext(), franchise_guid));
            }
        } else if (recordingsCount == 1) {
            // push the recording detail panel
            pushContentPanel(new WatchlistRecordingDetailContentPanel(getContext(), recording));
        }
    }

    /**
     * Row for one franchise group: a rounded badge with the group's size at the right, title and
     * info on the first line, and the channel on the second.
     */
    protected static class RecordingListItemView extends ListItem.View {
        public TextView m_TitleView = null;
        public TextView m_InfoView = null;
        public TextView m_ChannelView = null;
        public TextView m_CountView = null;
        public View m_CountLayer = null;

        /**
         * Set by apply; null when the row holds anything other than Recordings.
         */
        public Recordings m_Recordings = null;

        public RecordingListItemView(Context context) {
            super(context);
        }

        @Override
        public void create() {
            super.create();

            int lightGrey = 0xFFBABABA;
            int darkGrey = 0xFF707070;
            int nearBlack = 0xFF0A0B19;
            // The badge fill and the title share the colour Utils gives for time status -1, the
            // same status buildContent filters on.
            int timeStatusColor = Utils.recordingTimeStatusColor(-1);

            // the count background
            {
                m_CountLayer = new View(getContext());
                // rounded corner rectangle drawable
                PaintDrawable bgDrawable = new PaintDrawable(timeStatusColor);
                // Corner radius is two-thirds of the smaller scaled badge padding: if those scale
                // to 8 and 6, the radius is 6*2/3 = 4. The gutter fields are initialised during
                // construction, before create() is called.
                bgDrawable.setCornerRadius(Math.min(Screen.ddpX(m_CountGutterX), Screen.ddpY(m_CountGutterY)) * 2 / 3);
                // Apply that to the view
                m_CountLayer.setBackgroundDrawable(bgDrawable);
                addView(m_CountLayer);
            }

            m_TitleView = Utils.createLabel(this, "", (Screen.isTablet() ? 20 : 18), timeStatusColor, 5);

            m_InfoView = Utils.createLabel(this, "", (Screen.isTablet() ? 20 : 18), lightGrey, 3);

            m_ChannelView = Utils.createLabel(this, "", (Screen.isTablet() ? 16 : 14), darkGrey, 4);

            m_CountView = Utils.createLabel(this, "", (Screen.isTablet() ? 16 : 14), nearBlack, 5);

        }

        /* layout */

        // Content View Constants
        public int m_ContentHeight = (Screen.isTablet() ? 65 : 50);

        /**
         * Padding between the count text and its badge edge, applied on each side after scaling
         * with Screen.ddpX and Screen.ddpY.
         */
        public int m_CountGutterX = 5;
        public int m_CountGutterY = 4;

        /**
         * Height is fixed at the scaled m_ContentHeight whatever the parent asks; width takes the
         * size from the parent's spec.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // Subviews must be measured before onMeasure() exits
            m_TitleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            m_InfoView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            m_ChannelView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            m_CountView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            // This is how you set the final view bounds:
            // This sets the dimension of *this* view, it doesn't change the size of any subviews
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Screen.ddpY(m_ContentHeight));
        }

        /**
         * Places the badge against the right edge first, then fits title, info and channel into
         * the width left.
         */
        @Override
        protected void doLayout(int contentWidth, int contentHeight) {

            // Default outercontent bounds
            int contentX = getOuterGutterX();
            int contentSpanX = contentWidth - (getOuterGutterX() * 2);
            int contentSpanY = contentHeight;

            // Layout the count layer, and count view
            {
                // Calculate the count layer bounds x origin
                int countViewMeasuredWidth = m_CountView.getMeasuredWidth();
                int countViewMeasuredHeight = m_CountView.getMeasuredHeight();
                int countViewSpanX = countViewMeasuredWidth;
                int countViewSpanY = countViewMeasuredHeight;

                int countLayerSpanX = 2 * Screen.ddpX(m_CountGutterX) + countViewSpanX;
                int countLayerSpanY = 2 * Screen.ddpY(m_CountGutterY) + countViewSpanY;
                // Measured from the content's right edge, contentX + contentSpanX. For example,
                // width 400 with a gutter of 10 gives span 380; a 30px badge then sits at 360..390,
                // leaving the 10px gutter to the right edge.
                int countLayerX = contentX + contentSpanX - countLayerSpanX;

                // Badge and count text are each centred on the row height, so the text sits in the
                // middle of the badge.
                int countLayerY = (contentSpanY - countLayerSpanY) / 2;

                // Since the badge span is the text width plus two paddings, this puts the text one
                // scaled X padding in from the badge's left edge.
                int countViewX = countLayerX + (countLayerSpanX - countViewSpanX) / 2;
                int countViewY = (contentSpanY - countViewSpanY) / 2;

                m_CountView.layout(countViewX, countViewY, countViewX + countViewSpanX, countViewY + countViewSpanY);
                // After this the text span shrinks by twice the badge width, floored at 0: a 380
                // span with a 30 badge leaves 320, keeping a gap as wide as the badge between the
                // text and the badge.
                m_CountLayer.layout(countLayerX, countLayerY, countLayerX + countLayerSpanX, countLayerY + countLayerSpanY);

                // Reduce the layout right bounds
                contentSpanX = Math.max(contentSpanX - 2 * countLayerSpanX, 0);
            }

            // Note: These are separate text layouts for greater control over the in-line component colours
            int titleViewMeasuredWidth = m_TitleView.getMeasuredWidth();
            int titleViewMeasuredHeight = m_TitleView.getMeasuredHeight();
            int infoViewMeasuredWidth = m_InfoView.getMeasuredWidth();
            int infoViewMeasuredHeight = m_InfoView.getMeasuredHeight();
            int channelViewMeasuredWidth = m_ChannelView.getMeasuredWidth();
            int channelViewMeasuredHeight = m_ChannelView.getMeasuredHeight();

            // center the title and info views vertically within the first line
            int titleViewSpanX = titleViewMeasuredWidth;
            int titleViewSpanY = titleViewMeasuredHeight;
            int infoViewSpanX = infoViewMeasuredWidth;
            int infoViewSpanY = infoViewMeasuredHeight;

            int channelViewSpanX = channelViewMeasuredWidth;
            int channelViewSpanY = channelViewMeasuredHeight;

            // Negative spacing pulls the channel line up, so the two lines overlap by a scaled 3.
            int spanLineSpacing = -Screen.ddpY(3);
            // Height of the two-line block, used to centre it: title and info 24, channel 19 and
            // spacing -4 give 24 - 4 + 19 = 39, so in a 65 row spanTopY is 13. An empty channel
            // (height 0) drops the second line from the total.
            int spanY = Math.max(titleViewSpanY, infoViewSpanY) + (channelViewSpanY > 0 ? (spanLineSpacing + channelViewSpanY) : 0);
            int spanTopY = (contentSpanY - spanY) / 2;

            // Line 0: title
            int titleViewX = contentX;
            // Title and info are each centred within the taller of the two, so their text shares a
            // middle line.
            int titleViewY = spanTopY + (Math.max(titleViewSpanY, infoViewSpanY) - titleViewSpanY) / 2;

            int infoViewY = spanTopY + (Math.max(titleViewSpanY, infoViewSpanY) - infoViewSpanY) / 2;
            int infoViewX;

            // Determine if we need to spill the title to content span x, or the info view is showing
            int titleInfoSpanX = contentSpanX;
            // If both fit side by side, info follows the title directly. Otherwise info is pinned
            // to the right of the reduced span and the title is given only the width left, floored
            // at 0.
            if (titleViewSpanX + infoViewSpanX < titleInfoSpanX) {
                infoViewX = titleViewX + titleViewSpanX;
            } else {
                infoViewX = contentX + contentSpanX - infoViewSpanX;
                titleViewSpanX = Math.max(contentSpanX - infoViewSpanX, 0);
            }

            m_TitleView.layout(titleViewX, titleViewY, titleViewX + titleViewSpanX, titleViewY + titleViewSpanY);
            m_InfoView.layout(infoViewX, infoViewY, infoViewX + infoViewSpanX, infoViewY + infoViewSpanY);

            // Line 1: channel
            int channelViewY = spanTopY + Math.max(titleViewSpanY, infoViewSpanY) + spanLineSpacing + (channelViewSpanY - channelViewMeasuredHeight) / 2;
            // The channel starts below the taller first-line view plus the negative spacing,
            // aligned with the title's left edge; the last term of channelViewY is 0 because span
            // and measured height are equal.
            int channelViewX = titleViewX;
            m_ChannelView.layout(channelViewX, channelViewY, channelViewX + channelViewSpanX, channelViewY + channelViewSpanY);
        }

        /* Data */

        @Override
        public void apply(Object contentItem) {
            super.apply(contentItem);
            try {
                // Anything other than Recordings, including a heading String, clears m_Recordings,
                // and update then blanks every label.
                m_Recordings = (contentItem != null ? ((contentItem instanceof Recordings) ? (Recordings) contentItem : null) : null);
            } catch (Exception e) {
                m_Recordings = null;
            }
            update();
        }

        @Override
        public void update() {
            // Acquire the recording
            Recording recording = null;
            try {
                // The first recording stands for the group; buildContent sorted each group with
                // cmpByDateDesc, so this is its first under that order.
                recording = (m_Recordings != null && m_Recordings.size() > 0 ? m_Recordings.get(0) : null);
            } catch (Exception e) {
            }

            // Update the view content
            String titleText = null;
            String infoText = null;
            String countText = null;
            String channelText = null;

            int infoTextColor = 0xFFBABABA;

            if (recording != null) {
                titleText = recording.title();
                // New episodes show " / NEW" in light grey. Otherwise a known original air date
                // shows " / " plus the date formatted with pattern yyyy, in the status colour.
                // With neither, info is empty.
                if (recording.new_episode()) {
                    infoText = " / NEW";
                    infoTextColor = 0xFFBABABA;
                } else if (recording.orig_air_date() != null) {
                    infoText = String.format(" / %s", Utils.formatDate(recording.orig_air_date(), "yyyy"));
                    infoTextColor = Utils.recordingTimeStatusColor(-1);
                }

                // The badge shows the group size, so a single recording shows 1.
                countText = String.format("%d", m_Recordings.size());

                channelText = recording.channel_name();
            }

            // Null texts become empty strings, so a recycled row never keeps a previous group's
            // text.
            m_TitleView.setText(titleText != null ? titleText : "");
            m_InfoView.setText(infoText != null ? infoText : "");
            m_InfoView.setTextColor(infoTextColor);
            m_CountView.setText(countText != null ? countText : "");
            m_ChannelView.setText(channelText != null ? channelText : "");

            // Adjust the layout
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), 0);
            // The new texts change the label widths, so the row was just measured again at its
            // current width (height spec 0, which onMeasure ignores) and is now laid out with
            // those sizes.
            doLayout();
        }
    }
}
