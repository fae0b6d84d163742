/*
 * Hosts a list of recording content under a category panel, with a fixed-height space bar pinned
 * to the bottom on tablets. While the panel is active it listens to SherbetData and calls
 * buildContent on activation and on every recordings update. Subclasses fill m_ContentList there,
 * and the adapter reads it through the overridable list_ methods. The list mixes item kinds: a
 * String renders as a heading row (view type 1) and anything else as a content row (type 0).
 * doLayout measures the bar first, then gives the list whatever height is left above it.
 */
package com.galdemex.sherbet.ui.watchlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.controls.BasicView;
import com.galdemex.sherbet.ui.shared.ListItem;
import com.galdemex.sherbet.utils.Screen;

import java.util.ArrayList;

public class WatchlistRecordingsBaseContentPanel extends WatchlistCategoryBaseContentPanel {

    protected ListView m_ListView = null;
    /**
     * Created only on tablets and null otherwise; every use checks for null, so on phones the list
     * takes the full height.
     */
    protected RecordingsSpaceBar m_FooterBar = null;

    /**
     * Shared with subclasses: buildContent rewrites it and the adapter reads it by position.
     */
    protected ArrayList<Object> m_ContentList = null;
    /**
     * Registered in activate and removed in deactivate, so rebuilds happen only while the panel is
     * active.
     */
    protected SherbetData.Listener m_SherbetDataListener = new SherbetData.Listener() {
        @Override
        public void onRecordingsUpdated() {
            buildContent();
        }
    };

    public WatchlistRecordingsBaseContentPanel(Context context) {
        super(context);

        m_ContentList = new ArrayList<Object>();

        // Listview
        m_ListView = new ListView(getContext());
        m_ListView.setBackgroundColor(m_BackgroundColor);
        // m_ListAdaptor is a field initializer, so it has already run when this constructor body
        // executes, even though it is declared further down.
        m_ListView.setAdapter(m_ListAdaptor);
        addView(m_ListView);

        // Footer bar (tablet only)
        if (Screen.isTablet()) {
            m_FooterBar = new RecordingsSpaceBar(getContext());
            addView(m_FooterBar);
        }
    }

    /* Content panel lifecycle events */

    @Override
    public void activate() {
        super.activate();

        // Work with the data to build the content
        SherbetData.getInstance().addListener(m_SherbetDataListener);

        if (m_FooterBar != null) {
            m_FooterBar.update();
        }

        // Builds after registering the listener and refreshing the bar, so the list shows current
        // data at once rather than waiting for the next update callback.
        buildContent();
    }

    @Override
    public void deactivate() {
        super.deactivate();

        // Stop working with the data
        SherbetData.getInstance().removeListener(m_SherbetDataListener);
    }

    @Override
    public int getNestedContentResizeY() {
        // With a footer, nested content is resized by the bar's height, 42 scaled through
        // Screen.ddpY; without one the parent's value is used.
        return m_FooterBar != null ? Screen.ddpY(RecordingsSpaceBar.ContentHeight) : super.getNestedContentResizeY();
    }

    /*
        for implementers to override
     */

    protected void buildContent() {
        // for implementers to override
    }

    /* View layout */

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        // Layout the footer bar
        int contentUsedY = 0;
        int contentSpanY = contentHeight;

        if (m_FooterBar != null) {
            int spacebarWidth = contentWidth;
            int spacebarMeasuredHeight;

            // Get the height of the bar
            m_FooterBar.measure(MeasureSpec.makeMeasureSpec(spacebarWidth, MeasureSpec.EXACTLY), 0);
            spacebarMeasuredHeight = m_FooterBar.getMeasuredHeight();

            // reduce the remaining content height
            contentUsedY = spacebarMeasuredHeight;
            contentSpanY -= contentUsedY;

            int spacebarX = 0;
            // The bar sits flush with the bottom: for contentHeight 800 and a measured bar of 63,
            // the bar spans 737..800 and the list gets 0..737.
            int spacebarY = contentSpanY;
            int spacebarSpanX = spacebarWidth;
            int spacebarSpanY = spacebarMeasuredHeight;
            m_FooterBar.layout(spacebarX, spacebarY, spacebarX + spacebarSpanX, spacebarY + spacebarSpanY);
        }

        // Layout the listview
        if (m_ListView != null) {
            // A height spec of 0 is UNSPECIFIED; the list's real height comes from the layout call
            // below, which uses the span left after the bar.
            m_ListView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), 0);

            int listviewX = 0;
            int listviewY = 0;
            int listviewSpanX = contentWidth;
            int listviewSpanY = contentSpanY;
            m_ListView.layout(listviewX, listviewY, listviewX + listviewSpanX, listviewY + listviewSpanY);
        }
    }

    /* Listview Data Adaptor */

    protected BaseAdapter m_ListAdaptor = new BaseAdapter() {
        // Each count, item and type query is delegated to a list_ method, so subclasses change the
        // list by overriding those rather than the adapter.
        @Override
        public int getCount() {
            return list_getCount();
        }

        @Override
        public Object getItem(int position) {
            return list_getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return list_getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Reporting every row as disabled means the ListView does not treat rows as
            // selectable; row clicks come from listeners set on the item views themselves.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            return list_getItemViewType(position);
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            return list_getView(position, itemView, parent);
        }
    };

    /* Listview data */

    protected int list_getCount() {
        return m_ContentList.size();
    }

    protected Object list_getItem(int position) {
        // Out-of-range positions, including negative ones, yield null instead of throwing; null is
        // then typed as a content row (0).
        Object item = null;
        try {
            if ((0 <= position) && (position < m_ContentList.size())) {
                item = m_ContentList.get(position);
            }
        } catch (Exception e) {
            item = null;
        }
        return item;
    }

    protected int list_getViewTypeCount() {
        // Must cover the values list_getItemViewType returns (0 and 1), because ListView keeps a
        // separate recycling pool per type.
        return 2; /* implementers note: the content will be 2 item types (content item and heading item)  */
    }

    protected int list_getItemViewType(Object contentItem) {
        // Only Strings are headings; null and every other object map to 0.
        return ((contentItem != null) && (contentItem instanceof String)) ? 1 : 0;
    }

    protected int list_getItemViewType(int position) {
        Object contentItem = list_getItem(position);
        return list_getItemViewType(contentItem);
    }

    protected View list_getView(int position, View itemView, ViewGroup parent) {
        ListItem.View listItemView = null;
        Object contentItem = list_getItem(position);
        int contentItemType = list_getItemViewType(contentItem);

        // ListView hands back views from the pool for this row's type, so a reused view is
        // refilled by apply below rather than rebuilt.
        if (itemView != null) {
            // Recycle
            try {
                listItemView = ((itemView instanceof ListItem.View) ? (ListItem.View) itemView : null);
            } catch (Exception e) {
            }
        } else {
            // Create
            listItemView = (contentItemType == 1) ? (new ListItem.HeadingView(getContext())) : list_createView();
            // create() runs once, only for newly made views; recycled views keep the subviews
            // built then.
            if (listItemView != null) {
                listItemView.create();
            }
        }

        // Update
        if (listItemView != null) {
            listItemView.apply(contentItem);
        }

        return listItemView;
    }

    protected ListItem.View list_createView() {
        return new ListItem.View(getContext());
    }

     /* Inner classes - RECORDINGS SPACE BAR */

    public static class RecordingsSpaceBar extends BasicView {
        public static final int OuterGutterX = 20;

        /**
         * Unscaled bar height; onMeasure and getNestedContentResizeY both scale it through
         * Screen.ddpY.
         */
        public static final int ContentHeight = 42;

        public RecordingsSpaceView m_SpaceView = null;

        public RecordingsSpaceBar(Context context) {
            super(context);
            // background colour
            setBackgroundColor((Screen.isTablet() ? 0xFF232323 : 0xFF0B0B0B));

            // Create the space view subview
            m_SpaceView = new RecordingsSpaceView(getContext());
            m_SpaceView.create();
            addView(m_SpaceView);
        }

        /* View layout */

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measure subviews
            m_SpaceView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            // Report the default height to the parent
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Screen.ddpY(ContentHeight));
        }

        /**
         * Insets the space view by the scaled gutter on both sides and centres it vertically: with
         * contentWidth 1000 and a gutter of 30 it spans 30..970, and with height 63 and a measured
         * height of 21 it starts at y 21.
         */
        @Override
        protected void doLayout(int contentWidth, int contentHeight) {
            // layout the space view subview
            {
                int spaceViewX = Screen.ddpX(OuterGutterX);
                int spaceViewSpanX = contentWidth - (Screen.ddpX(OuterGutterX) * 2);
                int spaceViewMeasuredHeight = m_SpaceView.getMeasuredHeight();

                int spaceViewY = (contentHeight - spaceViewMeasuredHeight) / 2;
                int spaceViewSpanY = spaceViewMeasuredHeight;

                // layout the space view within the view bounds
                m_SpaceView.layout(spaceViewX, spaceViewY, spaceViewX + spaceViewSpanX, spaceViewY + spaceViewSpanY);
            }
        }

        /* Data */

        public void update() {
            // Refreshes the space view's content; the panel calls this on each activate.
            m_SpaceView.update();
        }
    };
}
