/*
 * Shows the contents of one VOD folder in a ListView, and loads the folder over the network first
 * when it is not loaded yet. activate() and setFolder() call update(). update() either builds the
 * list straight away or starts a ContentRequest, whose completion loads the JSON into the folder
 * and then builds the list. deactivate() cancels a pending request. buildContent() flattens the
 * folder into m_ContentList, the adapter turns each entry into an ItemView row, and a row click
 * pushes a sub-folder panel or a detail panel. The Listener hears when the list is built and when
 * the panel is pushed or popped.
 */
package com.galdemex.sherbet.ui.on_demand;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.ImageCache;
import com.galdemex.sherbet.data.Recording;
import com.galdemex.sherbet.data.Thumbnail;
import com.galdemex.sherbet.data.folder.Folder;
import com.galdemex.sherbet.data.folder.FolderAsset;
import com.galdemex.sherbet.data.folder.FolderFilter;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.shared.ListItem;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Lists one VOD folder: featured folders and movies first, then the sub-folders and the movies. The
 * folder is loaded for the saved folder filter (the root as the catalog) unless it is loaded
 * already. A sub-folder opens in a new folder panel with the same listener, a movie in its detail
 * panel.
 */
public class OnDemandFolderContentPanel extends ContentPanel {

    /**
     * The callbacks have empty bodies, so a user overrides only those it needs. Each one receives
     * the panel that fired it.
     */
    public static class Listener {
        public void onFolderPanelLoaded(OnDemandFolderContentPanel folderPanel) {
        }

        public void onFolderPanelPush(OnDemandFolderContentPanel folderPanel) {
        }

        public void onFolderPanelPop(OnDemandFolderContentPanel folderPanel) {
        }
    }

    /**
     * May be null, and every call to it is guarded. It is handed on to each sub-folder panel
     * opened from this one.
     */
    protected Listener m_Listener = null;
    protected Folder m_Folder = null;
    /**
     * Non-null only while a load is in flight. onComplete and deactivate clear it, update replaces
     * it, and onPanelDidPush reads null as nothing pending.
     */
    protected ContentRequest m_FolderRequest = null;
    /**
     * Created by setProgress(true) and dropped by setProgress(false), so whether it is null tells
     * doLayout whether to place it.
     */
    protected ProgressBar m_ProgressBar = null;
    protected ListView m_ListView = null;
    /**
     * Mixed entries that the adapter reads by position; buildContent() rebuilds the whole list.
     */
    protected ArrayList<Object> m_ContentList = new ArrayList<Object>();
    /**
     * The folder_filter the shown content belongs to; -1 before the first update.
     */
    public int m_lastFilter = -1;
    /**
     * The movies in the folder and below it, under that filter.
     */
    public int m_itemsCount = 0;

    /**
     * The adapter is set before any content exists, so the list starts empty until buildContent()
     * fills m_ContentList and notifies it.
     */
    public OnDemandFolderContentPanel(Context context, Listener listener) {
        super(context);
        m_Listener = listener;

        m_ListView = new ListView(getContext());
        m_ListView.setBackgroundColor(m_BackgroundColor);
        m_ListView.setAdapter(m_ListAdaptor);
        addView(m_ListView);
    }

    /**
     * Only stores the folder; nothing loads until the panel is activated.
     */
    public OnDemandFolderContentPanel(Context context, Listener listener, Folder folder) {
        this(context, listener);
        m_Folder = folder;
    }

    /**
     * Before activation the folder is only stored, and activate() will show it.
     */
    public void setFolder(Folder folder) {
        m_Folder = folder;
        if (activated()) {
            update();
        }
    }

    public Folder getFolder() {
        return m_Folder;
    }

    /**
     * Each activation shows a loaded folder at once, or starts a new load for an unloaded one.
     */
    @Override
    public void activate() {
        super.activate();
        update();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // An unfinished load leaves the folder unloaded, so the next activate loads it again.
        if (m_FolderRequest != null) {
            m_FolderRequest.cancel(false);
            m_FolderRequest = null;
            setProgress(false);
        }
    }

    /**
     * The loaded call here also fires when update() returned early because there is no folder,
     * since m_FolderRequest is then null as well.
     */
    @Override
    public void onPanelDidPush() {
        super.onPanelDidPush();
        if (m_Listener != null) {
            m_Listener.onFolderPanelPush(this);
            // A load that finished while the panel slid in found another panel on top.
            if (m_FolderRequest == null) {
                m_Listener.onFolderPanelLoaded(this);
            }
        }
    }

    @Override
    public void onPanelWillPop() {
        super.onPanelWillPop();
        if (m_Listener != null) {
            m_Listener.onFolderPanelPop(this);
        }
    }

    /**
     * Shows the folder, loading it first when it is not loaded (a filter change unloads it).
     */
    public void update() {
        // Without a folder there is nothing to load, and the list keeps whatever it shows.
        if (m_Folder == null) {
            return;
        }
        // The filter is read on each call and kept in a final local, so the callback records the
        // filter this request was made for, even if the preference changes meanwhile.
        final int filter = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("folder_filter", 0);
        // A loaded folder is taken to match the current filter. Example: with filter 2 saved and
        // the folder loaded, m_lastFilter becomes 2 and no request is made.
        if (m_Folder.loaded()) {
            m_lastFilter = filter;
            buildContent();
            return;
        }

        // An earlier request still pending is cancelled, and m_FolderRequest is then pointed at
        // the new one.
        if (m_FolderRequest != null) {
            m_FolderRequest.cancel(false);
        }
        FolderFilter folderFilter = new FolderFilter(filter);
        // The root folder is fetched from its catalog URL and any other folder from its folder
        // URL, both built for the same filter.
        String url = m_Folder.isRootFolder() ? m_Folder.catalogUrl(folderFilter) : m_Folder.folderUrl(folderFilter);
        m_FolderRequest = new ContentRequest(url, new ContentRequest.Listener() {
            @Override
            public void onComplete(ContentRequest request) {
                // Cleared first so that onPanelDidPush and deactivate see no pending load.
                m_FolderRequest = null;
                setProgress(false);

                JSONObject data = request.getObjectResponse();
                // Without a JSON object the folder is not loaded. The list is still rebuilt from
                // what the folder holds, and the next update() requests it again.
                if (data != null) {
                    m_Folder.load(data);
                }
                m_lastFilter = filter;
                buildContent();
            }
        });
        // The spinner is added here and removed in onComplete or in deactivate.
        setProgress(true);
        m_FolderRequest.execute();
    }

    /**
     * Fills the list with featured folders, featured assets, folders and then assets. It then
     * stores the movie count, notifies the adapter, tells the listener and lays out again.
     */
    protected void buildContent() {
        m_ContentList.clear();
        m_ContentList.addAll(m_Folder.getFeaturedFolders());
        m_ContentList.addAll(m_Folder.getFeaturedAssets());
        m_ContentList.addAll(m_Folder.getFolders());
        m_ContentList.addAll(m_Folder.getAssets());
        // A negative recursive count, which a row shows as no info line, is stored as 0.
        m_itemsCount = Math.max(m_Folder.recursive_asset_count(), 0);
        m_ListAdaptor.notifyDataSetChanged();

        if (m_Listener != null) {
            m_Listener.onFolderPanelLoaded(this);
        }
        doLayout();
    }

    /**
     * Entries of any other type, such as a Recording, do nothing when clicked.
     */
    public void onClickItem(Object item) {
        if (item instanceof Folder) {
            pushContentPanel(new OnDemandFolderContentPanel(getContext(), m_Listener, (Folder) item));
        } else if (item instanceof FolderAsset) {
            pushContentPanel(new OnDemandDetailContentPanel(getContext(), (FolderAsset) item));
        }
    }

    /**
     * Asking for the state already shown changes nothing. Only adding the bar calls doLayout,
     * because a removed bar needs no placing.
     */
    protected void setProgress(boolean visible) {
        if (visible && (m_ProgressBar == null)) {
            m_ProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
            addView(m_ProgressBar);
            doLayout();
        } else if (!visible && (m_ProgressBar != null)) {
            removeView(m_ProgressBar);
            m_ProgressBar = null;
        }
    }

    /**
     * The list fills the content area, and the progress bar, when present, is centred over it at
     * its own size. Example: a 40x40 bar in 400x300 spans 180 to 220 across and 130 to 170 down.
     */
    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        m_ListView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        m_ListView.layout(0, 0, contentWidth, contentHeight);

        if (m_ProgressBar != null) {
            // A spec of 0 is UNSPECIFIED with size 0, so the bar takes its preferred size.
            m_ProgressBar.measure(0, 0);
            int w = m_ProgressBar.getMeasuredWidth();
            int h = m_ProgressBar.getMeasuredHeight();
            m_ProgressBar.layout((contentWidth - w) / 2, (contentHeight - h) / 2, (contentWidth + w) / 2, (contentHeight + h) / 2);
        }
    }

    /**
     * Item ids are positions, so they stay the same only while the list is unchanged.
     */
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
        public boolean isEnabled(int position) {
            // the rows take their own clicks
            return false;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            // A recycled view of another type is not reused, and a fresh row is made instead. A
            // new row gets its click listener once; the listener reads the row's current m_Item,
            // so it stays right after the row is reused.
            ItemView view = (itemView instanceof ItemView) ? (ItemView) itemView : null;
            if (view == null) {
                view = new ItemView(getContext());
                view.create();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickItem(((ItemView) v).m_Item);
                    }
                });
            }
            view.apply(m_ContentList.get(position));
            return view;
        }
    };

    /**
     * A row for a folder, a movie or a recording: a picture on the left, the title and a line of
     * information beside it. Featured entries show their promo picture.
     */
    public static class ItemView extends ListItem.View {
        public ImageView m_ImageView = null;
        public TextView m_TitleView = null;
        public TextView m_InfoView = null;
        public Object m_Item = null;
        protected String m_ImageUrl = null;

        /**
         * Row height in design units, converted by Screen.ddpY. m_ImageGutterY is the gap above
         * and below the picture.
         */
        public int m_ContentHeight = Screen.isTablet() ? 90 : 70;
        public int m_ImageGutterY = 6;

        public ItemView(Context context) {
            super(context);
        }

        @Override
        public void create() {
            super.create();

            m_ImageView = new ImageView(getContext());
            m_ImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            m_ImageView.setBackgroundColor(0xFF282828);
            addView(m_ImageView);

            m_TitleView = Utils.createLabel(this, "", Screen.isTablet() ? 20 : 18, 0xFFCDCDCD, 5);
            m_InfoView = Utils.createLabel(this, "", Screen.isTablet() ? 16 : 14, 0xFF707070, 4);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The labels take their natural size. The row is as wide as offered and has a fixed
            // height, for example 70 units on a phone.
            m_TitleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            m_InfoView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Screen.ddpY(m_ContentHeight));
        }

        @Override
        protected void doLayout(int contentWidth, int contentHeight) {
            int x = getOuterGutterX();
            // Example, taking ddpY as 1:1: a 70-unit row gives imageH 70 - 12 = 58 and imageW 58 *
            // 3 / 4 = 43 in integer division.
            int imageH = contentHeight - 2 * Screen.ddpY(m_ImageGutterY);
            // posters are 3:4; a row without a picture starts its text at the gutter
            int imageW = (m_ImageView.getVisibility() == View.VISIBLE) ? imageH * 3 / 4 : 0;
            m_ImageView.layout(x, Screen.ddpY(m_ImageGutterY), x + imageW, Screen.ddpY(m_ImageGutterY) + imageH);
            if (imageW > 0) {
                x += imageW + getOuterGutterX();
            }

            // The text gets the width left after the right gutter, clamped at 0, and each label is
            // cut to it. The title and info pair is centred vertically.
            int textW = Math.max(contentWidth - x - getOuterGutterX(), 0);
            int titleH = m_TitleView.getMeasuredHeight();
            int infoH = m_InfoView.getMeasuredHeight();
            int y = (contentHeight - titleH - infoH) / 2;
            m_TitleView.layout(x, y, x + Math.min(m_TitleView.getMeasuredWidth(), textW), y + titleH);
            y += titleH;
            m_InfoView.layout(x, y, x + Math.min(m_InfoView.getMeasuredWidth(), textW), y + infoH);
        }

        @Override
        public void apply(Object item) {
            super.apply(item);
            m_Item = item;
            update();
        }

        /**
         * Chooses the title, info line, picture and title colour by entry type. An object of any
         * other type shows empty text, a visible empty picture and the default colour.
         */
        @Override
        public void update() {
            String title = null;
            String info = null;
            Thumbnail thumb = null;
            boolean picture = true;
            int titleColor = 0xFFCDCDCD;

            if (m_Item instanceof Folder) {
                Folder folder = (Folder) m_Item;
                title = folder.title();
                int count = folder.recursive_asset_count();
                // A negative count gives no info line. Example: 1 gives "1 MOVIE" and 12 gives "12
                // MOVIES".
                info = (count >= 0) ? String.format("%d %s", count, (count == 1) ? "MOVIE" : "MOVIES") : null;
                // A folder with a valid featured entry shows that entry's thumbnail; other folders
                // show their regular one.
                thumb = folder.featured().valid() ? folder.featured().thumbnail() : folder.getRegularThumbnail();
            } else if (m_Item instanceof FolderAsset) {
                FolderAsset asset = (FolderAsset) m_Item;
                title = asset.title();
                String year = asset.releaseYear();
                String rating = asset.getRating();
                // With year Y and rating R the line is "Y / R". With one missing the other stands
                // alone, and with both missing the line is empty.
                info = (year != null && rating != null) ? String.format("%s / %s", year, rating) : (year != null) ? year : rating;
                // A featured asset uses its promo picture when it has one, and otherwise its usual
                // thumbnail.
                thumb = (asset.featured() && asset.thumbnailPromo() != null) ? asset.thumbnailPromo() : asset.thumbnail();
                titleColor = Utils.vodTextColor();
            } else if (m_Item instanceof Recording) {
                Recording recording = (Recording) m_Item;
                Date start = recording.startTime();
                title = recording.title();
                // Without a start time the info starts empty, so with a channel it reads " / "
                // followed by the channel name.
                info = (start != null) ? String.format("%s at %s", Utils.formatScheduleStartDisplayDate(start), Utils.formatScheduleDisplayTime(start)) : "";
                if (recording.channel_name() != null) {
                    info += " / " + recording.channel_name();
                }
                // The colour follows the recording's time status at this moment. Recordings show
                // no picture.
                titleColor = Utils.recordingTimeStatusColor(recording.getTimeStatus(new Date()));
                picture = false;
            }

            m_TitleView.setText(title != null ? title : "");
            m_TitleView.setTextColor(titleColor);
            m_InfoView.setText(info != null ? info : "");
            m_ImageView.setVisibility(picture ? View.VISIBLE : View.GONE);
            loadImage(thumb);

            // Measured and laid out at once, because the text and picture visibility have just
            // changed. onMeasure ignores the height spec of 0.
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), 0);
            doLayout();
        }

        protected void loadImage(Thumbnail thumb) {
            // A resizable thumbnail is requested at the picture's laid-out size, 3:4 of h.
            // Example: 70 units gives h = ddpY(58).
            int h = Screen.ddpY(m_ContentHeight - 2 * m_ImageGutterY);
            final String url = (thumb == null) ? null : thumb.canResize() ? thumb.thumbUrl(h * 3 / 4, h) : thumb.url();
            // Stored before loading, so a later callback can tell whether this row still wants
            // this url.
            m_ImageUrl = url;
            // Cleared first, so a reused row never shows the previous entry's picture while the
            // new one loads.
            m_ImageView.setImageBitmap(null);
            if (url != null) {
                Bitmap image = ImageCache.getInstance().loadImage(url, new ImageCache.Listener() {
                    @Override
                    public void onImageLoaded(final ImageCache.Request request) {
                        // The bitmap is set through Utils.runOnUiThread, whichever thread delivers
                        // the callback.
                        Utils.runOnUiThread(ItemView.this, new Runnable() {
                            @Override
                            public void run() {
                                // the row may show another entry by now
                                if (url.equals(m_ImageUrl)) {
                                    m_ImageView.setImageBitmap(request.getImage());
                                }
                            }
                        });
                    }
                });
                // A non-null return is shown at once. Otherwise the listener sets the picture
                // later.
                if (image != null) {
                    m_ImageView.setImageBitmap(image);
                }
            }
        }
    }
}
