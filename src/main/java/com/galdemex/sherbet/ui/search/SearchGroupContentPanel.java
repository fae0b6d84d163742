/*
 * Shows the results of one search group as a list grouped by resource class and by schedule state.
 * On activation it starts one content request per resource class found among the group's items,
 * using the detail URL of the first such item that has one. Each response is parsed, sorted and
 * stored under its class key. When the last request completes, the stored results are flattened
 * into a mixed list of heading strings and SearchItem rows that a ListView adapter renders. A
 * heading bar on top shows the title and per-class counts, and the area below holds the list, a
 * progress bar or a "no results" label. Deactivation cancels pending requests and empties all
 * data.
 */
package com.galdemex.sherbet.ui.search;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.search.SearchBaseItem;
import com.galdemex.sherbet.data.search.SearchGroup;
import com.galdemex.sherbet.data.search.SearchItem;
import com.galdemex.sherbet.data.search.SearchItems;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.shared.ListItem;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class SearchGroupContentPanel extends ContentPanel
{
  /**
   * Gutter in unscaled units, converted with Screen.ddpX, shared by the heading bar and every row
   * so their text lines up.
   */
  static public final int OuterGutterX = 20;

  protected SearchGroup                          m_SearchGroup      = null;
  /**
   * Holds String section headings mixed with SearchItem entries; the adapter tells them apart by
   * testing for CharSequence.
   */
  protected ArrayList<Object>                    m_ContentList      = null;
  /**
   * Parsed results keyed by resource class; written from request callbacks under a lock on this
   * map and read by buildDisplayList.
   */
  protected HashMap<Integer, SearchItems>        m_ContentDataMap   = null;
  /**
   * In-flight requests keyed by resource class; when this map becomes empty, every response has
   * arrived and the display list is built.
   */
  protected HashMap<Integer, ContentRequest>     m_ContentRequestMap = null;
  protected TextView                             m_HeadingTitleLabel = null;
  protected TextView                             m_NoResultsLabel   = null;
  protected SearchGroupInfoControl               m_HeadingInfoControl = null;
  protected ListView                             m_ListView         = null;
  protected ProgressBar                          m_ProgressBar      = null;
  
  public SearchGroupContentPanel(SearchGroup searchGroup, Context context)
  {
    super(context);

    m_SearchGroup       = searchGroup;
    m_ContentDataMap    = new HashMap<Integer, SearchItems>();
    m_ContentRequestMap = new HashMap<Integer, ContentRequest>();
    m_ContentList       = new ArrayList<Object>();
    
    // A missing group gives a null heading title rather than failing here.
    String headingTitle = (m_SearchGroup != null ? m_SearchGroup.displayTitle() : null);
    m_HeadingTitleLabel = Utils.createLabel(this, headingTitle, (Screen.isTablet() ? 24 : 20), 0xffc3c3c3, 5);
    m_NoResultsLabel    = Utils.createLabel(this, "No search items.", (Screen.isTablet() ? 24 : 20), 0xffc3c3c3, 5);
    m_NoResultsLabel.setGravity(Gravity.CENTER);
    m_NoResultsLabel.setVisibility(View.GONE);
    
    m_HeadingInfoControl = new SearchGroupInfoControl(getContext());
    m_HeadingInfoControl.setTextSize(Screen.isTablet() ? 16 : 14);
    addView(m_HeadingInfoControl);
    
    m_ListView = new ListView(context);
    m_ListView.setBackgroundColor(m_BackgroundColor);
    // m_ListAdaptor is a field initializer, so it is already set by the time this constructor body
    // runs after super().
    m_ListView.setAdapter(m_ListAdaptor);
    m_ListView.setVisibility(View.GONE);
    addView(m_ListView);

    m_ProgressBar = new android.widget.ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
    m_ProgressBar.setVisibility(View.GONE);
    addView(m_ProgressBar);
  }
  
  @Override public void activate()
  {
    super.activate();
    // Data is fetched again on every activation, so returning to the panel always shows fresh
    // results.
    loadContentData();
  }

  @Override public void deactivate()
  {
    super.deactivate();
    clearContentData();
  }

  protected void doLayout(int contentWidth,
                          int contentHeight)
  {
    int contentX = 0;
    int contentY = 0;
    int contentW = contentWidth;
    int contentH = contentHeight;
    int outerGutterX = Screen.ddpX(OuterGutterX);

    // A spec of 0 is UNSPECIFIED, so each label reports its natural size.
    m_HeadingTitleLabel.measure(0, 0);
    m_HeadingInfoControl.measure(0, 0);
    
    int headingContentH = m_HeadingTitleLabel.getMeasuredHeight() + m_HeadingInfoControl.getMeasuredHeight();
    // The bar is the heading content plus 10 units of padding above and below, but never under 60
    // units; for example, 30 + 20 of content with 20 of padding gives 70, and the content starts
    // (70 - 50) / 2 = 10 below the top.
    int headingBarH = Math.max(headingContentH + Screen.ddpY(10) * 2, Screen.ddpY(60));
    int y = contentY + (headingBarH - headingContentH) / 2;
    int x = contentX + outerGutterX;
    int w = Math.max(contentW - outerGutterX * 2, 0);
    m_HeadingTitleLabel.layout(x, y, x + w, y + m_HeadingTitleLabel.getMeasuredHeight());
    y += m_HeadingTitleLabel.getMeasuredHeight();
    m_HeadingInfoControl.layout(x, y, x + w, y + m_HeadingInfoControl.getMeasuredHeight());
    contentY += headingBarH;
    contentH = Math.max(contentHeight - headingBarH, 0);

    // The height spec is left unspecified, and the layout call below forces the list to fill the
    // whole area under the heading bar.
    m_ListView.measure(MeasureSpec.makeMeasureSpec(contentW, MeasureSpec.EXACTLY), 0);
    m_ListView.layout(contentX, contentY, (contentX + contentW), (contentY + contentH));

    m_NoResultsLabel.measure(MeasureSpec.makeMeasureSpec(contentW, MeasureSpec.EXACTLY), 0);
    // The label is centred vertically in the area under the heading bar, which it shares with the
    // list.
    y = contentY + (contentH - m_NoResultsLabel.getMeasuredHeight()) / 2;
    m_NoResultsLabel.layout(contentX, y, (contentX + contentW), (y + m_NoResultsLabel.getMeasuredHeight()));

    m_ProgressBar.measure(0, 0);
    // The spinner is drawn at one and a half times its natural size, for example 32 becomes 48,
    // and it is centred in the same area.
    w = m_ProgressBar.getMeasuredWidth() * 3 / 2;
    int h = m_ProgressBar.getMeasuredHeight() * 3 / 2;
    x = (contentW - w) / 2;
    y = contentY + (contentH - h) / 2;
    m_ProgressBar.layout(x, y, (x + w), (y + h));
  }

  protected void loadContentData()
  {
    // Pending requests are cancelled and all maps emptied, so a reload starts with no results from
    // an earlier load.
    clearContentData();

    m_ListView.setVisibility(View.GONE);
    m_ProgressBar.setVisibility(View.VISIBLE);

    int resourceClasses = 0;
    Iterator<SearchBaseItem> iterItems = m_SearchGroup.items().iterator();
    while (iterItems.hasNext()) {
      SearchBaseItem searchItem = iterItems.next();
      int resClass = searchItem.resourceClass();
      // An item is skipped when any bit of its class has already been requested; for items of
      // class 1, 2, 1, only two requests are made, for 1 and 2.
      if ((resClass & resourceClasses) != 0) continue;
      String detailUrl = searchItem.detailUrl();
      // This check comes before the class bits are recorded, so a later item of the same class can
      // still supply a URL.
      if (detailUrl == null) continue;
      resourceClasses |= resClass;
      // The class key is attached to the request as its data, so each callback knows which class
      // its response belongs to.
      Integer resourceClassKey = new Integer(resClass);
      ContentRequest resourceClassRequest = new ContentRequest(detailUrl, new ContentRequest.Listener(){
        public void onPostExecute(ContentRequest data) {
          synchronized (m_ContentDataMap) {
            try {
              // A response that fails to parse is dropped silently, so its class stays absent and
              // buildDisplayList treats it as having no items.
              SearchItems searchItems = new SearchItems(data.getObjectResponse());
              Collections.sort(searchItems, SearchItem.DefaultComparator);
              m_ContentDataMap.put((Integer)data.getData(), searchItems);
            }
            catch(Exception ex) {}
          }
        }
        public void onComplete(ContentRequest data) {
          try { m_ContentRequestMap.remove((Integer)data.getData()); } catch(Exception ex) {}
          // Each finished request removes itself, and only the one that empties the map builds the
          // list, so the list is built once per load.
          if (m_ContentRequestMap.size() == 0) buildDisplayList();
        }
      });
      SherbetData sherbetData = SherbetData.getInstance();
      // Lurker users get requests signed with the no-auth sign type.
      if (sherbetData != null && sherbetData.isLurkerUser()) {
        resourceClassRequest.setOAuthSign(ContentRequest.SignType.signNoAuth);
      }
      resourceClassRequest.setData(resourceClassKey);
      // Requests are only collected here and none executes until the loop ends, so the map holds
      // every request before any of them can complete and empty it.
      m_ContentRequestMap.put(resourceClassKey, resourceClassRequest);
    }

    Collection<ContentRequest> requests = m_ContentRequestMap.values();
    if (requests.size() > 0) {
      m_ListView.setVisibility(View.GONE);
      m_NoResultsLabel.setVisibility(View.GONE);
      m_ProgressBar.setVisibility(View.VISIBLE);
      Iterator<ContentRequest> iterRequests = requests.iterator();
      while (iterRequests.hasNext()) {
        ContentRequest request = iterRequests.next();
        request.execute();
      }
    }
    else {
      // With nothing to request, the list is built at once, which shows the "no results" label and
      // hides the spinner.
      buildDisplayList();
    }
  }

  protected void clearContentData()
  {
    Iterator<ContentRequest> iterRequests = m_ContentRequestMap.values().iterator();
    while (iterRequests.hasNext()) {
      ContentRequest request = iterRequests.next();
      request.cancel(false);
    }
    m_ContentRequestMap.clear();
    m_ContentDataMap.clear();
    m_ContentList.clear();
  }
  
  protected void buildDisplayList()
  {
    m_ContentList.clear();
    
    SearchGroupInfoControl.Info info = new SearchGroupInfoControl.Info();
    // This fixed order decides the section order on screen, and results under any other class key
    // are never shown.
    int[] resourceClasses = new int [] { 1, 2, 4 };
    for (int resClass : resourceClasses) {
      SearchItems searchItems = m_ContentDataMap.get(new Integer(resClass));
      // Classes that are missing or empty add neither a count to the heading nor any rows.
      if (searchItems == null || searchItems.size() == 0) continue;
      info.add(new SearchGroupInfoControl.InfoEntry(resClass, searchItems.size()));
      buildDisplayList(searchItems, resClass);
    }
    
    m_HeadingInfoControl.applyInfo(info);
    
    if (m_ContentList.size() <= 0) {
      m_NoResultsLabel.setVisibility(View.VISIBLE);
      m_ListView.setVisibility(View.GONE);
    }
    else {
      m_NoResultsLabel.setVisibility(View.GONE);
      m_ListView.setVisibility(View.VISIBLE);
    }
    m_ProgressBar.setVisibility(View.GONE);
    
    // The adapter is refreshed, the list scrolls back to the top, and layout runs again because
    // the new counts can change the heading bar's height.
    m_ListAdaptor.notifyDataSetChanged();
    m_ListView.setSelectionFromTop(0, 0);
    doLayout();
  }
  
  protected void buildDisplayList(SearchItems searchItems, int itemClass)
  {
    if (searchItems == null) return;
    
    // One timestamp is shared by both passes, so each item falls into the same section when
    // counting and when adding headings.
    Date now = new Date();
    int existingItems = 0;
    int upcomingItems = 0;
    int unscheduledItems = 0;

    {
      // The first pass counts items per section, giving each heading its count and deciding
      // whether the class name is plural.
      Iterator<SearchItem> searchItemIter = searchItems.iterator();
      while (searchItemIter.hasNext()) {
        SearchItem item = searchItemIter.next();
        Date startTime = item.start_date_time();
        if (startTime == null) {
          ++unscheduledItems;
        }
        else if (now.before(startTime)) {
          ++upcomingItems;
        }
        else {
          ++existingItems;
        }
      }
    }

    boolean addedExistingHeading = false;
    boolean addedUpcomingHeading = false;
    boolean addedUnscheduledHeading = false;
    
    Iterator<SearchItem> searchItemIter = searchItems.iterator();
    while (searchItemIter.hasNext()) {
      SearchItem item = searchItemIter.next();
      Date startTime = item.start_date_time();
      // A null title means no heading goes before this item.
      String sectionTitle = null;
      int sectionCount     = 0;
      if (startTime == null) {
        if (!addedUnscheduledHeading) {
          // Unscheduled items only get a heading when other entries precede them
          if (1 < m_ContentList.size() || upcomingItems > 0 || existingItems > 0) {
            // An empty title produces a heading of just the class name with no leading space.
            sectionTitle = "";
            sectionCount = unscheduledItems;
          }
          addedUnscheduledHeading = true;
        }
      }
      else if (now.before(startTime)) {
        if (!addedUpcomingHeading) {
          sectionTitle = "UPCOMING";
          sectionCount = upcomingItems;
          addedUpcomingHeading = true;
        }
      }
      else {
        if (!addedExistingHeading) {
          sectionTitle = "EXISTING";
          sectionCount = existingItems;
          addedExistingHeading = true;
        }
      }
      if (sectionTitle != null) {
        // The class name is plural unless the section holds exactly one item; for example, 3
        // upcoming items give "UPCOMING " followed by the plural name.
        String classTitle = SearchBaseItem.displayClassName(itemClass, (sectionCount != 1));
        String sectionHeading = String.format("%s%s%s", sectionTitle, (sectionTitle.length() > 0 ? " " : ""), classTitle);
        m_ContentList.add(sectionHeading);
      }
      // Each section's heading is inserted just before the first item of that section, and items
      // follow in their sorted order.
      m_ContentList.add(item);
    }
  }

  /**
   * Adapter over m_ContentList with two row types, heading and entry, so recycled views are only
   * handed back to rows of their own type.
   */
  protected BaseAdapter m_ListAdaptor = new BaseAdapter()
  {
    public static final int ItemTypeEntry = 0;
    public static final int ItemTypeHeading = 1;
    public static final int ItemTypeCount   = 2;
    
    public int getCount()
    {
      return m_ContentList.size();
    }

    public Object getItem(int position)
    {
      Object result = null;
      try {
        // A position out of range yields null, which getItemViewType counts as an entry.
        if (position >= 0 && position < m_ContentList.size()) {
          result = m_ContentList.get(position);
        }
      }
      catch (Exception ex) {}
      return result;
    }

    public long getItemId(int position)
    {
      return position;
    }

    @Override public int getViewTypeCount()
    {
      return ItemTypeCount;
    }

    @Override public boolean areAllItemsEnabled()
    {
      return false;
    }

    @Override public boolean isEnabled(int pos)
    {
      // No row is selectable by the list; taps on entries reach the click listener set on each row
      // view in getView.
      return false;
    }

    @Override public int getItemViewType(int position)
    {
      return getItemViewType(getItem(position));
    }

    protected int getItemViewType(Object contentItem)
    {
      if (contentItem != null && contentItem instanceof CharSequence) return ItemTypeHeading;
      return ItemTypeEntry;
    }

    @Override public View getView(int position, View view, ViewGroup parent)
    {
      Object contentItem = getItem(position);
      int itemType = getItemViewType(contentItem);
      ListItem.View listItemView = null;

      // A new view is built only when nothing is recycled, and create must run before apply so the
      // child labels exist.
      if (view == null) {
        if (itemType == ItemTypeEntry) {
          SearchListItemView itemView = new SearchListItemView(getContext());
          itemView.setOnClickListener(onClickSearchItem);
          listItemView = itemView;
        }
        else if (itemType == ItemTypeHeading) {
          listItemView = new HeadingListItemView(getContext());
        }
        if (listItemView != null) listItemView.create();
      }
      else {
        try {
          // A recycled view of any other class leaves listItemView null, and then null is
          // returned.
          listItemView = (view instanceof ListItem.View ? (ListItem.View)view : null);
        }
        catch (Exception ex) {}
      }
      if (listItemView != null) {
        listItemView.apply(contentItem);
      }
      return listItemView;
    }
  };

  protected class HeadingListItemView extends ListItem.HeadingView
  {
    public HeadingListItemView(Context context)
    {
      super(context);
    }
  };

  protected class SearchListItemView extends ListItem.View
  {
    public TextView     m_TimeView  = null;
    public TextView     m_TitleView = null;
    public TextView     m_YearView  = null;
    public TextView     m_CategoryView    = null;
    public SearchItem   m_SearchItem   = null;
    /**
     * Row height is in unscaled units converted with ddpY; the time column is 100 units wide on
     * every screen type.
     */
    public int          m_ContentHeight = (Screen.isTablet() ? 65 : 50);
    public int          m_TimeWidth     = (Screen.isTablet() ? 100 : 100);

    public SearchListItemView(Context context)
    {
      super(context);
    }

    @Override public void create()
    {
      super.create();
      m_TimeView     = Utils.createLabel(this, "", (Screen.isTablet() ? 16 : 14), 0xffababab, 4);
      m_TitleView    = Utils.createLabel(this, "", (Screen.isTablet() ? 20 : 18), 0xffababab, 5);
      m_YearView     = Utils.createLabel(this, "", (Screen.isTablet() ? 20 : 18), 0xffababab, 3);
      m_CategoryView = Utils.createLabel(this, "", (Screen.isTablet() ? 16 : 14), 0xff9e9e9e, 4);
    }

    @Override protected void onMeasure(int widthMeasureSpec,
                                       int heightMeasureSpec)
    {
      int contentWidth  = MeasureSpec.getSize(widthMeasureSpec);

      m_TimeView.measure(0, 0);
      m_TitleView.measure(0, 0);
      m_YearView.measure(0, 0);
      m_CategoryView.measure(0, 0);
      // The width comes from the parent's spec, while the height is always the fixed row height.
      setMeasuredDimension(contentWidth, Screen.ddpY(m_ContentHeight));
    }

    @Override protected void doLayout(int contentWidth,
                                      int contentHeight)
    {
      int outerGutterX = Screen.ddpX(OuterGutterX);
      int contentX = outerGutterX;
      int contentW = contentWidth - outerGutterX * 2;
      int w, h, x, y;

      w = m_CategoryView.getMeasuredWidth();
      h = m_CategoryView.getMeasuredHeight();
      // The category label is right-aligned, and the space left for the other labels shrinks by
      // its width plus 5 units of spacing.
      x = contentX + contentW - w;
      y = (contentHeight - h) / 2;
      m_CategoryView.layout(x, y, x + w, y+ h);
      contentW = Math.max(contentW - (w + Screen.ddpX(5)), 0);

      w = Screen.ddpX(m_TimeWidth);
      // Class 4 rows get no time column, so their title starts right at the gutter.
      if (m_SearchItem != null && m_SearchItem.resourceClass() == 4) w = 0;
      h = m_TimeView.getMeasuredHeight();
      y = (contentHeight - h) / 2;
      m_TimeView.layout(contentX, y, contentX + w, y+ h);
      contentX += w;
      contentW = Math.max(contentW - w, 0);

      // The title is clipped to the space left, and the year label sits right after it.
      w = Math.min(m_TitleView.getMeasuredWidth(), contentW);
      h = m_TitleView.getMeasuredHeight();
      y = (contentHeight - h) / 2;
      m_TitleView.layout(contentX, y, contentX + w, y+ h);
      contentX += w;
      contentW = Math.max(contentW - w, 0);

      w = Math.min(m_YearView.getMeasuredWidth(), contentW);
      h = m_YearView.getMeasuredHeight();
      y = (contentHeight - h) / 2;
      m_YearView.layout(contentX, y, contentX + w, y+ h);
      x = contentX + w;
      contentW = Math.max(contentW - w, 0);
    }

    @Override public void apply(Object contentItem)
    {
      super.apply(contentItem);
      // Anything other than a SearchItem, such as a heading string, leaves the field null so that
      // update clears the labels.
      m_SearchItem = null;
      try {
        m_SearchItem = (contentItem != null && contentItem instanceof SearchItem ? (SearchItem)contentItem : null);
      }
      catch(Exception ex) {}
      update();
    }

    @Override public void update()
    {
      super.update();

      if (m_SearchItem != null) {
        applySearchItem(m_SearchItem);
      }
      else {
        clearSearchItem();
      }
    }
    
    public void applySearchItem(SearchItem searchItem)
    {
      Date now = new Date();
      
      int timeStatus = searchItem.timeStatus(now);
      // The colour for the item's time status is applied to the time, title and year, while the
      // category keeps its own colour from create.
      int statusColor = searchItem.timeStatusColor(timeStatus);
      String timeDisplay = null;
      
      Date startTime = searchItem.start_date_time();
      if (startTime != null) {
        // The upper-cased weekday abbreviation, a space, then the time from
        // formatScheduleDisplayTime; unscheduled items show an empty time.
        timeDisplay = String.format("%s %s",
                                    Utils.formatDate(startTime, "EEE").toUpperCase(),
                                    Utils.formatScheduleDisplayTime(startTime));
      }
      m_TimeView.setText(timeDisplay != null ? timeDisplay : "");
      m_TimeView.setTextColor(statusColor);
      // Each label is measured again after its text changes, so doLayout positions it using its
      // new width.
      m_TimeView.measure(0, 0);
      
      String title = searchItem.subTitle();
      m_TitleView.setText(title != null ? title : "");
      m_TitleView.setTextColor(statusColor);
      m_TitleView.measure(0, 0);

      String yearDisplay = searchItem.releaseYear();
      // A year is shown as " / " plus the year so it reads as a suffix to the title.
      m_YearView.setText(yearDisplay != null ? String.format(" / %s", yearDisplay) : "");
      m_YearView.setTextColor(statusColor);
      m_YearView.measure(0, 0);

      String categoryDisplay = searchItem.displayCategory();
      m_CategoryView.setText(categoryDisplay != null ? categoryDisplay : "");
      m_CategoryView.measure(0, 0);

      doLayout();
    }

    public void clearSearchItem()
    {
      // The colours are reset to the default grey used in create, undoing any status colour from
      // an earlier item.
      m_TimeView.setText("");
      m_TimeView.setTextColor(0xffababab);
      m_TitleView.setText("");
      m_TitleView.setTextColor(0xffababab);
      m_YearView.setText("");
      m_YearView.setTextColor(0xffababab);
      m_CategoryView.setText("");
    }

    public SearchItem getSearchItem()
    {
      return m_SearchItem;
    }
  };
  
  /**
   * One listener serves every entry row; it maps the tapped row back to its SearchItem and pushes
   * a detail panel for it.
   */
  protected View.OnClickListener onClickSearchItem = new View.OnClickListener() {
    @Override public void onClick(View view) {
      SearchListItemView v = null;
      try {
        v = (view instanceof SearchListItemView ? (SearchListItemView)view : null);
      }
      catch (Exception ex) {}
      SearchItem searchItem = (v != null ? v.getSearchItem() : null);
      if (searchItem != null) {
        pushContentPanel(new SearchDetailContentPanel(searchItem, getContext()));
      }
    }
  };

}
