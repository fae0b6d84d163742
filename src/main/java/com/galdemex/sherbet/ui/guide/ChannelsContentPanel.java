/*
 * Shows a scrollable list of TV channels filtered by one category, where each row shows the
 * channel icon and the program now airing, and tapping a row opens a schedule or program-detail
 * panel. The constructors build the list from the channels in SherbetData; while the panel is
 * active, the data listener either rebuilds the list or refreshes the rows on screen. The adapter
 * turns String entries into heading rows and Channel entries into channel rows, and a channel row
 * fetches a schedule when its channel has no current item. On tablets the heading bar opens a
 * category popup; picking a category saves it, rebuilds the list and pops nested panels back to
 * this one. Row highlighting follows the schedule panel reported through the push and pop
 * callbacks, and it applies only on tablets or on phones in landscape.
 */
package com.galdemex.sherbet.ui.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.Recording;
import com.galdemex.sherbet.data.Schedule;
import com.galdemex.sherbet.data.ScheduleItem;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.shared.CategoriesPanel;
import com.galdemex.sherbet.ui.shared.ListItem;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Size;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Panel that serves as the root of the channel guide; schedule and program panels are pushed above
 * it through the ContentPanel stack methods.
 */
public class ChannelsContentPanel extends ContentPanel {

  // ui

  protected RootHeadingBar m_HeadingBar = null;
  /**
   * Mixed list in display order: String entries are genre headings and Channel entries are rows,
   * which is where the adapter's two view types come from.
   */
  protected ArrayList<Object> m_ContentList = null;
  protected ListView m_ListView = null;
  protected ChannelCategories m_Categories = null;
  /**
   * Id of the category the list was last built for; -1 means none, and because buildContentList
   * acts only on a change, setting it to -1 forces a rebuild.
   */
  protected int m_Category = -1;
  /**
   * Non-null exactly while the category popup is shown; toggleCategories treats it as the open
   * flag, and both hideCategories and the dismiss listener reset it to null.
   */
  protected PopupWindow m_CategoriesPopup = null;
  /**
   * Schedule panel currently stacked above this one, kept in step by onPanelDidPush and
   * onPanelDidPop; getSelectedChannelId reads its channel to decide which row is highlighted.
   */
  protected ChannelScheduleContentPanel m_SchedulePanel = null;
  /**
   * Narrow strip over the right edge of the icon column, visible only while m_SchedulePanel is
   * set.
   */
  protected View m_ChannelsShadowLayer = null;

  /**
   * Added in activate and removed in deactivate, so these callbacks run only while the panel is
   * active. A full channel reload rebuilds the list, rewind and recording changes refresh every
   * visible row, and icon or schedule changes refresh only the rows showing that Channel object.
   */
  protected SherbetData.Listener sherbetDataListener = new SherbetData.Listener() {

    @Override
    public void onChannelsUpdated() {
      refreshContent();
    }

    @Override
    public void onChannelRewindsUpdated() {
      updateChannelListItems();
    }

    @Override
    public void onRecordingsUpdated() {
      updateChannelListItems();
    }

    @Override
    public void onChannelIconUpdated(Channel channel) {
      updateChannelListItem(channel);
    }

    @Override
    public void onChannelScheduleUpdated(Channel channel) {
      updateChannelListItem(channel);
    }

  };

  /**
   * Reads directly from m_ContentList, so any change to that list must be followed by
   * notifyDataSetChanged before the ListView lays out again.
   */
  protected BaseAdapter m_ListAdaptor = new BaseAdapter() {

    @Override
    public int getCount() {
      return m_ContentList.size();
    }

    @Override
    public Object getItem(int position) {
      // A position outside the list gives null rather than throwing; getItemViewType then maps
      // null to type 0, the channel row.
      Object item = null;
      try {
        if ((position >= 0) && (position < m_ContentList.size())) {
          item = m_ContentList.get(position);
        }
      } catch (Exception e) {
        item = null;
      }
      return item;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    // Type 0 is a channel row and type 1 is a heading row; this count must match the values
    // getItemViewType can return.
    @Override
    public int getViewTypeCount() {
      return 2;
    }

    @Override
    public int getItemViewType(int position) {
      return getItemViewType(getItem(position));
    }

    // For example "NEWS" gives 1, while a Channel or null gives 0.
    public int getItemViewType(Object contentItem) {
      return ((contentItem != null) && (contentItem instanceof String))
          ? 1
          : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Object contentItem = getItem(position);
      ListItem.View listItemView = null;
      ChannelListItemView channelListItemView = null;
      // A recycled view is reused without rebuilding; because the adapter reports view types,
      // ListView passes back a view of the same type, so a channel row is reused only for
      // channels.
      boolean recycleContentView = (convertView != null);
      if (recycleContentView) {
        try {
          listItemView = ((convertView != null) && (convertView instanceof ListItem.View))
              ? (ListItem.View) convertView
              : null;
        } catch(Exception e) {
          // continue
        }
        try {
          channelListItemView = ((listItemView != null) && (listItemView instanceof ChannelListItemView))
              ? (ChannelListItemView) listItemView
              : null;
        } catch(Exception e) {
          // continue
        }
      } else {
        // A new view is built for the item's type, and create() runs before apply() so the row's
        // child views exist when apply fills them.
        int contentItemType = getItemViewType(contentItem);
        if (contentItemType == 1) {
          listItemView = new ListItem.HeadingView(getContext());
        } else {
          listItemView = channelListItemView = new ChannelListItemView(getContext());
        }
        if (listItemView != null) {
          listItemView.create();
        }
      }
      if (listItemView != null) {
        // For channel rows, apply calls setChannel, which may start a schedule request for the
        // row.
        listItemView.apply(contentItem);
      }
      if (channelListItemView != null) {
        // Selection is set again on every bind, because a recycled row may have been highlighted
        // for a different channel.
        Channel channel = (contentItem != null)
            ? (contentItem instanceof Channel ? ((Channel) contentItem) : null)
                : null;
            channelListItemView.setSelected((channel != null)
                && (channel.move_channel_id() == getSelectedChannelId()));
      }
      return listItemView;
    }

  };

  // ctr

  public ChannelsContentPanel(Context context) {
    // create() has to run before buildContentList, which writes to the list, adapter and heading
    // bar. The saved "channel_category" preference is used unless it is -1 or ChannelCategories no
    // longer offers it, in which case the default category is used.
    super(context);
    create();
    // get defaults category
    int categoryId = PreferenceManager.getDefaultSharedPreferences(context).getInt("channel_category", -1);
    if ((categoryId == -1) || (!ChannelCategories.CategoryAvailable(categoryId))) {
      categoryId = ChannelCategories.DefaultCategory();
    }
    // initialize content list
    buildContentList(categoryId);
  }

  /**
   * Opens on the given category without reading the saved preference or writing to it.
   */
  public ChannelsContentPanel(Context context, int category) {
    super(context);
    create();
    // initialize content list
    buildContentList(category);
  }

  /**
   * Builds the view tree once, in drawing order: heading bar, list view, then the shadow strip,
   * which is added last so it draws above the other two. Only on tablets do the heading's icon and
   * title open the category popup.
   */
  protected void create() {
    // initialize data
    m_Categories = new ChannelCategories();
    m_ContentList = new ArrayList<Object>();
    // add heading bar
    m_HeadingBar = new RootHeadingBar(getContext());
    if (Screen.isTablet()) {
      m_HeadingBar.m_IconButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          toggleCategories();
        }

      });
      m_HeadingBar.m_TitleButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          toggleCategories();
        }

      });
    }
    if (Screen.isTablet()) {
      m_HeadingBar.setIcon(R.drawable.category_icon);
    }
    addView(m_HeadingBar);
    // content list
    m_ListView = new ListView(getContext());
    m_ListView.setBackgroundColor(m_BackgroundColor);
    m_ListView.setAdapter(m_ListAdaptor);
    addView(m_ListView);
    // channels shadow layer
    m_ChannelsShadowLayer = new View(getContext());
    // Left-to-right gradient that fills the strip placed by doLayout.
    m_ChannelsShadowLayer.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
        new int[] { 0x20181818, 0xA0050505 }));
    m_ChannelsShadowLayer.setVisibility(View.GONE);
    // add shadow layer on top of list view and heading
    addView(m_ChannelsShadowLayer);
  }

  /**
   * Does nothing when the category equals m_Category, so repeating a call is cheap; refreshContent
   * clears m_Category to force a rebuild. Any category other than All gives a flat list with no
   * headings: Rewind keeps channels that have rewind, a genre category keeps channels whose genre
   * matches its name, and any other id gives an empty list.
   */
  protected void buildContentList(int category) {
    if (m_Category != category) {
      m_Category = category;
      m_ContentList.clear();
      String category_name = m_Categories.getCategoryName(category);
      // The All category groups channels under one heading per genre. A channel with several genres
      // appears under each of them, and an empty genre name becomes "OTHER".
      if (category == ChannelCategories.All) {
        // grouped by genre
        for (String genre : SherbetData.getInstance().getChannels().genres()) {
          // For example, genres "news" and "" give the headings "NEWS" and "OTHER". All channels
          // are scanned once for each genre, so the work grows with genres times channels.
          m_ContentList.add((genre.length() > 0) ? genre.toUpperCase() : "OTHER");
          for (Channel channel : SherbetData.getInstance().getChannels()) {
            if (channel.hasGenre(genre)) {
              m_ContentList.add(channel);
            }
          }
        }
      } else {
        for (Channel channel : SherbetData.getInstance().getChannels()) {
          boolean in_category = false;
          if (category == ChannelCategories.All) {
            in_category = true;
          } else if (category == ChannelCategories.Rewind) {
            in_category = channel.hasRewind();
          } else if (m_Categories.isGenreCategory(category)) {
            // genre
            in_category = channel.hasGenre(category_name);
          }
          if (in_category) {
            m_ContentList.add(channel);
          }
        }
      }
      String displayCategoryName = m_Categories.getDisplayCategoryName(category);
      // For example, a display name of "Sports" gives the title "SPORTS CHANNELS"; a null display
      // name clears the title.
      m_HeadingBar.setTitle((displayCategoryName != null)
          ? String.format("%s Channels", displayCategoryName).toUpperCase()
              : "");
      // The list was changed in place above, so the adapter has to be told before the next layout
      // pass.
      m_ListAdaptor.notifyDataSetChanged();
      // set list view selection
      m_ListView.setSelection(0);
    }
  }

  /**
   * Sets the list view's bounds to zero, rebuilds its content, then runs the panel layout again,
   * which gives the list its full size.
   */
  protected void updateContentList(int category) {
    m_ListView.layout(0, 0, 0, 0);
    buildContentList(category);
    doLayout();
  }

  @Override
  public void activate() {
    // Registration happens after the base activation; while inactive, data changes do not reach
    // this list.
    super.activate();
    // register for data notifications
    SherbetData.getInstance().addListener(sherbetDataListener);
  }

  @Override
  public void deactivate() {
    // After unregistering, data changes no longer refresh the list, and any open category popup is
    // closed with the panel.
    super.deactivate();
    // unregister for data notifications
    SherbetData.getInstance().removeListener(sherbetDataListener);
    // hide category panel
    hideCategories();
  }

  @Override
  public int getNestedContentOffsetY() {
    // On tablets, nested content starts below the heading bar, whose height is scaled by
    // Screen.ddpY.
    return Screen.isTablet()
        ? Screen.ddpY(m_HeadingBar.m_ContentHeight)
            : super.getNestedContentOffsetY();
  }

  @Override
  public int getNestedPanelOffsetX(ContentPanel childPanel) {
    // The schedule panel starts at the icon column's edge, so the channel icons stay visible beside
    // it.
    return (hasChannelSelection()) && (childPanel != null) && (childPanel instanceof ChannelScheduleContentPanel)
        ? Screen.ddpX(Screen.isTablet() ? ChannelListItemView.IconWidthTablet : ChannelListItemView.IconWidthPhone)
            : super.getNestedPanelOffsetX(childPanel);
  }

  @Override
  public int getNestedPanelOffsetY(ContentPanel childPanel) {
    // On phones, a pushed program-detail panel starts below the heading bar so the heading stays
    // visible.
    return Screen.isPhone() && (childPanel != null) && (childPanel instanceof ProgramDetailContentPanel)
        ? Screen.ddpY(m_HeadingBar.m_ContentHeight)
            : super.getNestedPanelOffsetY(childPanel);
  }

  @Override
  public void onPanelWillPush(ContentPanel panel) {
    // continue
  }

  @Override
  public void onPanelDidPush(ContentPanel panel) {
    // A newly pushed schedule panel becomes the source of the row selection; exceptions thrown by
    // setSchedulePanel are swallowed.
    if ((panel != null) && (panel instanceof ChannelScheduleContentPanel)) {
      try {
        setSchedulePanel((ChannelScheduleContentPanel) panel);
      } catch (Exception e) {
        // continue
      }
    }
  }

  @Override
  public void onPanelWillPop(ContentPanel panel) {
    // continue
  }

  @Override
  public void onPanelDidPop(ContentPanel panel) {
    // Popping a schedule panel clears the selection and hides the shadow strip.
    if ((panel != null) && (panel instanceof ChannelScheduleContentPanel)) {
      try {
        setSchedulePanel(null);
      } catch (Exception e) {
        // continue
      }
    }
  }

  @Override
  public void onOrientationChanged() {
    // On phones, orientation decides hasChannelSelection, so rows are highlighted again after the
    // base class handles the change.
    super.onOrientationChanged();
    // update channel list view with selection
    updateChannelListSelection();
  }

  // private methods

  @Override
  protected void doLayout(int contentWidth, int contentHeight) {
    // Heading bar across the top at full width, list below it filling the remaining height, and
    // the shadow strip beside the list, ending at the icon column's right edge. On a tablet the
    // strip spans from ddpX(150) - ddpX(15) to ddpX(150) and matches the list's height.
    int headerY = 0;
    int headerX = 0;
    int headerWidth = contentWidth;
    int headerHeight = Screen.ddpY(m_HeadingBar.m_ContentHeight);
    m_HeadingBar.layout(headerX, headerY, headerX + headerWidth, headerY + headerHeight);
    int listViewY = headerY + headerHeight;
    int listViewX = 0;
    int listViewWidth = contentWidth;
    int listViewHeight = contentHeight - headerHeight;
    // A height spec of 0 is UNSPECIFIED with size 0; the layout call on the next line sets the
    // real height.
    m_ListView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY), 0);
    m_ListView.layout(listViewX, listViewY, listViewX + listViewWidth, listViewY + listViewHeight);
    // channel shadow layer
    int channelShadowLayerX = Screen.ddpX(Screen.isTablet()
        ? ChannelListItemView.IconWidthTablet
        : ChannelListItemView.IconWidthPhone)
        - Screen.ddpX(15);
    int channelShadowLayerY = listViewY;
    int channelShadowLayerWidth = Screen.ddpX(15);
    int channelShadowLayerHeight = listViewHeight;
    m_ChannelsShadowLayer.layout(channelShadowLayerX, channelShadowLayerY,
        channelShadowLayerX + channelShadowLayerWidth, channelShadowLayerY + channelShadowLayerHeight);
  }

  /**
   * Walks only the list's attached children, so rows off screen pick up changes when getView binds
   * them again. A null channel matches every channel row. Matching compares object identity, so a
   * row holding a different Channel object for the same channel is not updated.
   */
  protected void updateChannelListItem(Channel channel) {
    // refresh visible channel list cells with channel
    int childAtIndex = 0;
    int childCount = m_ListView.getChildCount();
    while (childAtIndex < childCount) {
      View view = null;
      try {
        View childView = m_ListView.getChildAt(childAtIndex);
        view = (childView != null) && (childView instanceof ChannelListItemView)
            ? (ChannelListItemView) childView
            : null;
      } catch(Exception e) {
        // continue
      }
      if ((view != null) && ((channel == null) || (((ChannelListItemView) view).getChannel() == channel))) {
        ((ChannelListItemView) view).update();
      }
      ++childAtIndex;
    }
  }

  protected void updateChannelListSelection() {
    // Id 0 stands for no selection, so with nothing selected a row is highlighted only if its
    // channel id is itself 0.
    int selectedChannelId = getSelectedChannelId();
    // refresh visible channel list cells with channel
    int childAtIndex = 0;
    int childCount = m_ListView.getChildCount();
    while (childAtIndex < childCount) {
      View view = null;
      try {
        View childView = m_ListView.getChildAt(childAtIndex);
        view = (childView != null) && (childView instanceof ChannelListItemView)
            ? (ChannelListItemView) childView
            : null;
      } catch(Exception e) {
        // continue
      }
      if (view != null) {
        ((ChannelListItemView) view).setSelected(((ChannelListItemView) view).getChannel().move_channel_id() == selectedChannelId);
      }
      ++childAtIndex;
    }
  }

  protected void updateChannelListItems() {
    // Null matches every visible channel row.
    updateChannelListItem(null);
  }

  protected void refreshContent() {
    // The reloaded list holds new Channel objects, so the rows are rebuilt from it.
    int category = m_Category;
    m_Category = -1;
    buildContentList(category);
  }

  protected boolean hasChannelSelection() {
    // Selection and the schedule panel's x offset apply on tablets, and on phones only in
    // landscape.
    return Screen.isTablet()
        || ((Screen.isPhone()) && (m_Orientation == Configuration.ORIENTATION_LANDSCAPE));
  }

  protected int getSelectedChannelId() {
    // Returns 0 when selection does not apply or no schedule panel is stacked.
    return (hasChannelSelection()) && (m_SchedulePanel != null)
        ? m_SchedulePanel.m_Channel.move_channel_id()
            : 0;
  }

  protected void setSchedulePanel(ChannelScheduleContentPanel schedulePanel) {
    // A repeated call with the same panel does nothing, so the selection and shadow update only on
    // an actual change.
    if (m_SchedulePanel != schedulePanel) {
      m_SchedulePanel = schedulePanel;
      updateChannelListSelection();
      m_ChannelsShadowLayer.setVisibility(m_SchedulePanel != null ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Runs when the icon column is tapped. A channel other than the selected one pushes its schedule
   * panel after this panel; tapping the selected channel's icon again pops back to this panel.
   * With no selection the id is 0, so any channel with a nonzero id pushes.
   */
  protected void processChannelSelect(View v) {
    ChannelListItemView channelListItemView = null;
    try {
      channelListItemView = (v instanceof ChannelListItemView)
          ? (ChannelListItemView) v
          : null;
    } catch (Exception e) {
      // continue
    }
    if (channelListItemView != null) {
      if (channelListItemView.getChannel().move_channel_id() != getSelectedChannelId()) {
        // push channel schedule panel
        pushContentPanelAfter(new ChannelScheduleContentPanel(channelListItemView.getChannel(), getContext()));
      } else {
        popContentPanelTo();
      }
    }
  }

  /**
   * Runs when the text area or the info label is tapped, and opens program detail for the row's
   * current schedule item; update() disables the text layer and hides the info label while there
   * is no item.
   */
  protected void processProgramSelect(View v) {
    ChannelListItemView channelListItemView = null;
    try {
      channelListItemView = (v instanceof ChannelListItemView)
          ? (ChannelListItemView) v
          : null;
    } catch (Exception e) {
      // continue
    }
    if (channelListItemView != null) {
      // push program panel
      pushContentPanel(new ProgramDetailContentPanel(getContext(), channelListItemView.getScheduleItem()));
    }
  }

  protected void toggleCategories() {
    // The popup reference doubles as the open flag.
    if (m_CategoriesPopup != null) {
      hideCategories();
    } else {
      showCategories();
    }
  }

  protected void hideCategories() {
    if (m_CategoriesPopup != null) {
      // The dismiss listener also resets the field, so both ways of closing leave it null.
      m_CategoriesPopup.dismiss();
      m_CategoriesPopup = null;
    }
  }

  protected void showCategories() {
    // Closes any open popup first, so at most one exists.
    hideCategories();
    CategoriesPanel categoriesPanel = new CategoriesPanel(getContext(), m_Categories, new CategoriesPanel.Listener() {

      @Override
      public void onSelect(int category) {
        processCategory(category);
      }

    });
    categoriesPanel.setBackgroundColor(0xFF282828);
    categoriesPanel.setSelectedCategory(m_Category);
    // Measuring with 0 in both dimensions gives the panel its natural size, which is then used as
    // the popup's width and height.
    categoriesPanel.measure(0, 0);
    m_CategoriesPopup = new PopupWindow(getContext());
    m_CategoriesPopup.setWidth(categoriesPanel.getMeasuredWidth());
    m_CategoriesPopup.setHeight(categoriesPanel.getMeasuredHeight());
    m_CategoriesPopup.setTouchable(true);
    m_CategoriesPopup.setFocusable(true);
    m_CategoriesPopup.setOutsideTouchable(false);
    m_CategoriesPopup.setBackgroundDrawable(new ColorDrawable(0xFF282828));
    m_CategoriesPopup.setContentView(categoriesPanel);
    m_CategoriesPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

      @Override
      public void onDismiss() {
        m_CategoriesPopup = null;
      }

    });
    // Opens anchored below the heading bar.
    m_CategoriesPopup.showAsDropDown(m_HeadingBar);
  }

  protected void processCategory(int category) {
    // Acts only on a change. It saves the choice under the key the first constructor reads, marks
    // the category in the open panel, rebuilds the list, pops any panels above this one, then
    // closes the popup.
    if (m_Category != category) {
      // update preferences
      SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
      prefsEditor.putInt("channel_category", category);
      // commit writes the preference synchronously before the list is rebuilt.
      prefsEditor.commit();
      // update categories panel
      View contentView = (m_CategoriesPopup != null)
          ? m_CategoriesPopup.getContentView()
              : null;
      CategoriesPanel categoriesView = null;
      try {
        categoriesView = ((contentView != null) && (contentView instanceof CategoriesPanel))
            ? (CategoriesPanel) contentView
            : null;
      } catch(Exception e) {
        // continue
      }
      if (categoriesView != null) {
        categoriesView.setSelectedCategory(category);
      }
      // update content list
      updateContentList(category);
      // make sure top panel is this one
      if (m_ContentStack != null) {
        // Panels stacked above this one belong to the previous category's list, so they are
        // popped.
        m_ContentStack.popTo(this);
      }
      // hide categories
      final Timer timer = new Timer();
      timer.schedule(new TimerTask() {

        @Override
        public void run() {
          // The timer is used once; cancelling it ends its thread.
          timer.cancel();
          Utils.runOnUiThread(ChannelsContentPanel.this, new Runnable() {

            @Override
            public void run() {
              hideCategories();
            }

          });
        }

      }, 1);
    }
  }

  // inner classes

  protected class ChannelListItemView extends ListItem.View {

    // constants

    protected final static int IconWidthPhone = 100;
    /**
     * Also used as the nested schedule panel's x offset in getNestedPanelOffsetX.
     */
    protected final static int IconWidthTablet = 150;
    /**
     * Row heights in design units; onMeasure scales them with Screen.ddpY.
     */
    protected final static int ContentHeightPhone = 50;
    protected final static int ContentHeightTablet = 65;
    /**
     * The outer gutter is the icon's left inset and, on phones, the text layer's right shift; the
     * inner gutter pads the text and, on tablets, moves the text layer left over the icon column.
     */
    protected final static int OuterGutterX = 20;
    protected final static int InnerGutterX = 10;

    // ui

    protected View m_IconLayer = null;
    /**
     * Child views are created in create() and positioned in doLayout; update() decides which are
     * visible.
     */
    protected ImageView m_IconView = null;
    protected ProgressBar m_IconProgressBar = null;
    protected ImageView m_RewindIndicatorView = null;
    protected ImageView m_ParentalIndicatorView = null;
    protected View m_TextLayer = null;
    protected ImageView m_RecordingIndicatorView = null;
    protected TextView m_TitleView = null;
    protected TextView m_InfoView = null;
    protected TextView m_TimeView = null;
    /**
     * Spinner shown in the text area while a schedule request is pending and no program is known.
     */
    protected ProgressBar m_ScheduleProgressBar = null;

    // data

    protected Channel m_Channel = null;
    /**
     * Program taken from this row's own schedule fetch, used only when the channel reports no
     * current item itself.
     */
    protected ScheduleItem m_ScheduleItem = null;
    /**
     * Schedule request in flight for this row; non-null only between execute and completion or
     * cancel.
     */
    protected ContentRequest m_Request = null;

    // view

    protected boolean m_Selected = false;

    // ctr

    public ChannelListItemView(Context context) {
      // Child views do not exist until create() runs, which the adapter calls before the first
      // apply.
      super(context);
    }

    // private methods

    protected int IconWidth() {
      // Width of the icon column in design units, before scaling.
      return Screen.isTablet()
          ? IconWidthTablet
              : IconWidthPhone;
    }

    protected int ContentHeight() {
      return Screen.isTablet()
          ? ContentHeightTablet
              : ContentHeightPhone;
    }

    // override methods

    @Override
    public void create() {
      // The row is split into a clickable icon column that selects the channel and a clickable
      // text layer that opens the program. Each layer is added before the views drawn over it, so
      // those views appear on top.
      super.create();
      // set background color
      setBackgroundColor(ChannelsContentPanel.this.m_BackgroundColor);
      // icon layer
      m_IconLayer = new View(getContext());
      m_IconLayer.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          processChannelSelect(ChannelListItemView.this);
        }

      });
      addView(m_IconLayer);
      // icon view
      m_IconView = new ImageView(getContext());
      addView(m_IconView);
      // rewind indicator view
      m_RewindIndicatorView = new ImageView(getContext());
      m_RewindIndicatorView.setImageResource(R.drawable.indicator_channel_rewinds);
      m_RewindIndicatorView.setVisibility(View.GONE);
      addView(m_RewindIndicatorView);
      // parental indicator view
      m_ParentalIndicatorView = new ImageView(getContext());
      m_ParentalIndicatorView.setImageResource(R.drawable.indicator_channel_parental);
      m_ParentalIndicatorView.setVisibility(View.GONE);
      addView(m_ParentalIndicatorView);
      // icon progress bar
      m_IconProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
      m_IconProgressBar.setVisibility(View.GONE);
      addView(m_IconProgressBar);
      // text layer
      m_TextLayer = new View(getContext());
      m_TextLayer.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          processProgramSelect(ChannelListItemView.this);
        }

      });
      addView(m_TextLayer);
      // recording indicator view
      m_RecordingIndicatorView = new ImageView(getContext());
      m_RecordingIndicatorView.setVisibility(View.GONE);
      addView(m_RecordingIndicatorView);
      // title view
      m_TitleView = Utils.createLabel(this, "", Screen.isTablet() ? 20 : 18, Utils.scheduleTimeStatusColor(0), 5);
      m_TitleView.setVisibility(View.GONE);
      // info view
      m_InfoView = Utils.createLabel(this, "", Screen.isTablet() ? 20 : 18, 0xFFBABABA, 3);
      // The info label handles taps itself, since it is drawn over the text layer; it is hidden
      // whenever the text layer is disabled.
      m_InfoView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          processProgramSelect(ChannelListItemView.this);
        }

      });
      m_InfoView.setVisibility(View.GONE);
      // time view
      m_TimeView = Utils.createLabel(this, "", Screen.isTablet() ? 16 : 14, 0xFF606060, 4);
      m_TimeView.setVisibility(View.GONE);
      // schedule progress bar
      m_ScheduleProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
      m_ScheduleProgressBar.setVisibility(View.GONE);
      addView(m_ScheduleProgressBar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Labels are measured against the row's specs and other children are unconstrained; the row
      // takes the full given width and a fixed scaled height.
      m_IconView.measure(0, 0);
      m_TitleView.measure(widthMeasureSpec, heightMeasureSpec);
      m_InfoView.measure(widthMeasureSpec, heightMeasureSpec);
      m_TimeView.measure(widthMeasureSpec, heightMeasureSpec);
      m_ScheduleProgressBar.measure(0, 0);
      m_IconProgressBar.measure(0, 0);
      m_RewindIndicatorView.measure(0, 0);
      m_ParentalIndicatorView.measure(0, 0);
      m_RecordingIndicatorView.measure(0, 0);
      setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
          Screen.ddpY(ContentHeight()));
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
      // icon layer
      int iconImageOuterX = Screen.ddpX(OuterGutterX);
      int iconLayerX = 0;
      int iconLayerY = 0;
      int iconLayerWidth = Screen.ddpX(IconWidth());
      int iconLayerHeight = contentHeight;
      m_IconLayer.layout(iconLayerX, iconLayerY, iconLayerX + iconLayerWidth, iconLayerY + iconLayerHeight);
      // layout icon image view
      m_IconView.measure(0, 0);
      int iconDrawableWidth = m_IconView.getMeasuredWidth();
      int iconDrawableHeight = m_IconView.getMeasuredHeight();
      Size iconDisplaySize = Utils.scaleToFit(iconDrawableWidth, iconDrawableHeight, iconLayerWidth - iconImageOuterX, iconLayerHeight);
      int iconDisplayHeight = iconDisplaySize.height();
      int iconDisplayWidth = iconDisplaySize.width();
      int iconDisplayX = iconLayerX + iconImageOuterX;
      int iconDisplayY = (contentHeight - iconDisplayHeight) / 2;
      m_IconView.layout(iconDisplayX, iconDisplayY, iconDisplayX + iconDisplayWidth, iconDisplayY + iconDisplayHeight);
      // rewinds indicator
      m_RewindIndicatorView.measure(0, 0);
      int rewindIndicatorWidth = m_RewindIndicatorView.getMeasuredWidth();
      int rewindIndicatorHeight = m_RewindIndicatorView.getMeasuredHeight();
      int rewindIndicatorX = (rewindIndicatorWidth * 3) / 2;
      int rewindIndicatorY = (contentHeight - rewindIndicatorHeight) / 2;
      m_RewindIndicatorView.layout(rewindIndicatorX, rewindIndicatorY,
          rewindIndicatorX + rewindIndicatorWidth, rewindIndicatorY + rewindIndicatorHeight);
      // parental indicator
      m_ParentalIndicatorView.measure(0, 0);
      int parentalIndicatorWidth = m_ParentalIndicatorView.getMeasuredWidth();
      int parentalIndicatorHeight = m_ParentalIndicatorView.getMeasuredHeight();
      int parentalIndicatorX = rewindIndicatorX + rewindIndicatorWidth + (rewindIndicatorWidth / 2);
      int parentalIndicatorY = (contentHeight - parentalIndicatorHeight) / 2;
      m_ParentalIndicatorView.layout(parentalIndicatorX, parentalIndicatorY,
          parentalIndicatorX + parentalIndicatorWidth, parentalIndicatorY + parentalIndicatorHeight);
      // icon progressbar
      m_IconProgressBar.measure(0, 0);
      int iconProgressWidth = m_IconProgressBar.getMeasuredWidth();
      int iconProgressHeight = m_IconProgressBar.getMeasuredHeight();
      int iconProgressX = (iconLayerWidth - iconProgressWidth) / 2;
      int iconProgressY = (contentHeight - iconProgressHeight) / 2;
      m_IconProgressBar.layout(iconProgressX, iconProgressY,
          iconProgressX + iconProgressWidth, iconProgressY + iconProgressHeight);
      // text layer
      int textLayerX = iconLayerX + iconLayerWidth;
      int textLayerY = 0;
      int textLayerWidth = contentWidth - iconLayerWidth;
      int textLayerHeight = contentHeight;
      int textLayerDeltaX = Screen.ddpX(Screen.isTablet() ? -InnerGutterX : OuterGutterX);
      textLayerX += textLayerDeltaX;
      textLayerWidth -= textLayerDeltaX;
      m_TextLayer.layout(textLayerX, textLayerY, textLayerX + textLayerWidth, textLayerY + textLayerHeight);
      // layout
      int contentX = textLayerX + Screen.ddpX(InnerGutterX);
      int textContentWidth = textLayerWidth - Screen.ddpX(InnerGutterX * 2);
      m_RecordingIndicatorView.measure(0, 0);
      m_ScheduleProgressBar.measure(0, 0);
      m_TitleView.measure(0, 0);
      m_InfoView.measure(0, 0);
      m_TimeView.measure(0, 0);
      // schedule progress
      int scheduleProgressWidth = m_ScheduleProgressBar.getMeasuredWidth();
      int scheduleProgressHeight = m_ScheduleProgressBar.getMeasuredHeight();
      int scheduleProgressX = contentX;
      int scheduleProgressY = (contentHeight - scheduleProgressHeight) / 2;
      m_ScheduleProgressBar.layout(scheduleProgressX, scheduleProgressY,
          scheduleProgressX + scheduleProgressWidth, scheduleProgressY + scheduleProgressHeight);
      // recording indicator
      int recordingIndicatorWidth = m_RecordingIndicatorView.getMeasuredWidth();
      int recordingIndicatorHeight = m_RecordingIndicatorView.getMeasuredHeight();
      // Sits to the left of the text start with a gap equal to its own width; with width 12 and
      // contentX 200 it spans x 176 to 188.
      int recordingIndicatorX = contentX - (recordingIndicatorWidth * 2);
      int recordingIndicatorY = (contentHeight - recordingIndicatorHeight) / 2;
      m_RecordingIndicatorView.layout(recordingIndicatorX, recordingIndicatorY,
          recordingIndicatorX + recordingIndicatorWidth, recordingIndicatorY + recordingIndicatorHeight);
      // text
      int titleWidth = m_TitleView.getMeasuredWidth();
      int titleHeight = m_TitleView.getMeasuredHeight();
      int infoWidth = m_InfoView.getMeasuredWidth();
      int infoHeight = m_InfoView.getMeasuredHeight();
      int timeWidth = m_TimeView.getMeasuredWidth();
      int timeHeight = m_TimeView.getMeasuredHeight();
      // position title, info, and time
      int innerGutterY = -Screen.ddpY(3);
      // infoX dependant on remaining space
      int infoX;
      int titleX = contentX, timeX = contentX;
      int titleY, infoY, timeY;
      int titleInfoHeight = Math.max(titleHeight, infoHeight);
      int contentInfoHeight = titleInfoHeight + innerGutterY + timeHeight;
      int textY = (contentHeight - contentInfoHeight) / 2;
      // Title and info are centred within the taller of the two. With heights 24 and 20 the title
      // offset is (0 + 1) / 2 = 0 and the info offset is (4 + 1) / 2 = 2.
      titleY = textY + ((titleInfoHeight - titleHeight + 1) / 2);
      infoY = textY + ((titleInfoHeight - infoHeight + 1) / 2);
      textY += titleInfoHeight + innerGutterY;
      timeY = textY;
      // Info follows the title when both fit. Otherwise info is right-aligned and the title is cut
      // to the remaining width, never below 0. With textContentWidth=300, title 250 and info 80,
      // info sits at contentX+220 and the title gets 220.
      if ((titleWidth + infoWidth) < textContentWidth) {
        infoX = titleX + titleWidth;
      } else {
        infoX = contentX + textContentWidth - infoWidth;
        titleWidth = Math.max(textContentWidth - infoWidth, 0);
      }
      m_TitleView.layout(titleX, titleY, titleX + titleWidth, titleY + titleHeight);
      m_InfoView.layout(infoX, infoY, infoX + infoWidth, infoY + infoHeight);
      // The time label is cut to the text width, so a long status never runs past the row.
      m_TimeView.layout(timeX, timeY, timeX + Math.min(timeWidth, textContentWidth), timeY + timeHeight);
    }

    @Override
    public void apply(Object contentItem) {
      super.apply(contentItem);
      Channel channel = (contentItem != null)
          ? (contentItem instanceof Channel ? ((Channel) contentItem) : null)
              : null;
      setChannel(channel);
    }

    // public methods

    public Channel getChannel() {
      return m_Channel;
    }

    public ScheduleItem getScheduleItem() {
      // Prefers the channel's own current item, falling back to the fetched one; the result may be
      // null when neither exists.
      ScheduleItem scheduleItem = (m_Channel != null)
          ? m_Channel.getCurrentScheduleItem()
              : null;
      return (scheduleItem != null)
          ? scheduleItem
              : m_ScheduleItem;
    }
    /**
     * Runs under the row's lock. Binding first cancels the request left from the previous channel
     * and clears the fetched item, so a recycled row starts clean. If the channel has no current
     * item, the schedule at scheduleUrl(2) is requested, and on completion the item current at the
     * channel's clock is chosen. update() then runs outside the lock.
     */
    public void setChannel(Channel channel) {
      synchronized(this) {
        m_Channel = channel;
        m_ScheduleItem = null;
        // cancel request
        if (m_Request != null) {
          m_Request.cancel(false);
          m_Request = null;
        }
        if (m_Channel != null) {
          // check current schedule
          m_ScheduleItem = m_Channel.getCurrentScheduleItem();
          // submit request if required
          if (m_ScheduleItem == null) {
            // start new request to get schedule
            m_Request = new ContentRequest(m_Channel.scheduleUrl(2), new ContentRequest.Listener() {

              @Override
              public void onComplete(ContentRequest request) {
                // Clearing the request first lets update() hide the spinner, whether or not a
                // current item was found.
                ChannelListItemView.this.m_Request = null;
                Schedule schedule = new Schedule(request.getObjectResponse());
                ChannelListItemView.this.m_ScheduleItem = schedule.getCurrentItem(ChannelListItemView.this.m_Channel.getCurrentDateTime());
                ChannelListItemView.this.update();
              }
            });
            m_Request.execute();
          }
        }
      }
      // update cell and icon
      update();
    }

    @Override
    public void update() {
      // Refreshes every child from the bound channel and its program, then lays the row out again,
      // because text widths change.
      Bitmap icon = (m_Channel != null)
          ? m_Channel.icon()
              : null;
      m_IconView.setImageBitmap(icon);
      m_RewindIndicatorView.setVisibility(((m_Channel != null) && (m_Channel.hasRewind()))
          ? View.VISIBLE
              : View.GONE);
      // The parental indicator shows when parental controls block the channel's service id or when
      // the channel restricts playback.
      m_ParentalIndicatorView.setVisibility(((m_Channel != null) && ((SherbetData.getInstance().getParentalControls().isChannelBlocked(m_Channel.prg_svc_id())) || (m_Channel.restrictedPlayback())))
          ? View.VISIBLE
              : View.GONE);
      // The icon spinner stays visible until the channel has a bitmap; an icon arriving later
      // reaches this row through onChannelIconUpdated.
      m_IconProgressBar.setVisibility((icon == null)
          ? View.VISIBLE
              : View.GONE);
      // channel info
      ScheduleItem scheduleItem = getScheduleItem();
      if (scheduleItem != null) {
        // With no channel, the row is treated as restricted.
        boolean restrictedPlayback = ((m_Channel != null) ? m_Channel.restrictedPlayback() : true);
        // title
        m_TitleView.setTextColor(restrictedPlayback
            ? Utils.restrictedChannelColor()
                : Utils.scheduleTimeStatusColor(0));
        m_TitleView.setText(scheduleItem.title());
        m_TitleView.setVisibility(View.VISIBLE);
        // info
        String infoText = "";
        int infoColor = 0xFFBABABA;
        // At most one tag is shown, in the order LIVE, NEW, then release year; a program that is
        // not live but is new gets " / NEW". The leading " / " separates the tag from the title
        // when info follows it.
        if (scheduleItem.is_live()) {
          infoText += " / LIVE";
          infoColor = restrictedPlayback
              ? Utils.restrictedChannelColor()
                  : Utils.scheduleTimeStatusColor(0);
        } else if (scheduleItem.new_episode()) {
          infoText += " / NEW";
          infoColor = restrictedPlayback
              ? Utils.restrictedChannelColor()
                  : 0xFFBABABA;
        } else if (scheduleItem.releaseYear() != null) {
          infoText += " / " + scheduleItem.releaseYear();
          infoColor = restrictedPlayback
              ? Utils.restrictedChannelColor()
                  : Utils.scheduleTimeStatusColor(0);
        }
        m_InfoView.setText(infoText);
        m_InfoView.setTextColor(infoColor);
        m_InfoView.setVisibility(View.VISIBLE);
        // time
        Date currentDateTime = (m_Channel != null) ? m_Channel.getCurrentDateTime() : new Date();
        String timeTitle = "";
        // A restricted channel shows a fixed notice. Otherwise the started status appears only
        // when now lies strictly between a known start and end time; in every other case the text
        // is empty.
        if (restrictedPlayback) {
          timeTitle = "Sorry, unavailable for mobile viewing";
        } else if ((scheduleItem.startTime() != null) && (scheduleItem.endTime() != null)
            && (scheduleItem.startTime().before(currentDateTime)) && (scheduleItem.endTime().after(currentDateTime))) {
          timeTitle = Utils.formatStartedStatusString(scheduleItem.startTime(), currentDateTime);
        }
        m_TimeView.setText(timeTitle);
        m_TimeView.setVisibility(View.VISIBLE);
        // recording indicator
        int resourceId = 0;
        Recording recording = SherbetData.getInstance().getRecordings().recordingWithScheduleGuid(scheduleItem.guid());
        // A time status of -1 shows the available icon and 1 shows the scheduled icon; any other
        // status, or no recording, sets resource 0, which leaves the visible indicator blank.
        if ((recording != null) && SherbetData.getInstance().hasRecordings()) {
          switch(recording.getTimeStatus(m_Channel)) {
          case -1:
            resourceId = R.drawable.indicator_recording_available;
            break;
          case 1:
            resourceId = R.drawable.indicator_recording_scheduled;
            break;
          default:
            break;
          }
        }
        m_RecordingIndicatorView.setImageResource(resourceId);
        m_RecordingIndicatorView.setVisibility(View.VISIBLE);
        // progress
        m_ScheduleProgressBar.setVisibility(View.GONE);
        m_TextLayer.setEnabled(true);
      } else {
        // title
        m_TitleView.setText("");
        m_TitleView.setVisibility(View.GONE);
        // info
        m_InfoView.setText("");
        m_InfoView.setVisibility(View.GONE);
        // time
        m_TimeView.setText("");
        m_TimeView.setVisibility(View.GONE);
        // recording indicator
        m_RecordingIndicatorView.setImageResource(0);
        m_RecordingIndicatorView.setVisibility(View.GONE);
        // progress
        m_ScheduleProgressBar.setVisibility((m_Request != null)
            ? View.VISIBLE
                : View.GONE);
        // Without a program (the schedule fetch is pending, or found none) the text area ignores
        // taps, so no detail panel opens without a program.
        m_TextLayer.setEnabled(false);
      }
      // Lays the row out again, since the texts and visibilities above change the sizes.
      doLayout();
    }

    public boolean getSelected() {
      return m_Selected;
    }

    @Override
    public void setSelected(boolean selected) {
      if (m_Selected != selected) {
        m_Selected = selected;
        updateSelected();
      }
    }

    protected void updateSelected() {
      // The highlight covers only the icon column; the rest of the row keeps the panel's
      // background.
      m_IconLayer.setBackgroundColor(m_Selected
          ? 0xFF272727
              : ChannelsContentPanel.this.m_BackgroundColor);
    }

  }

}
