/*
 * Builds the on-demand browsing screen as three stacked children: a root heading bar, a filter
 * heading bar under it, and a folder panel filling the rest. Picking a category (a popup on
 * tablets) pushes a new folder panel after this one on the shared content stack. Picking filters
 * (a popup on tablets, a pushed panel on phones) saves a packed int under "folder_filter" in the
 * default shared preferences. When that stored int changes, the VOD root's children are unloaded
 * and every folder panel on the stack is reloaded. Folder panel push, pop and load callbacks keep
 * the heading title, the selected category and the item count label in step.
 */
package com.galdemex.sherbet.ui.on_demand;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.folder.Folder;
import com.galdemex.sherbet.data.folder.FolderFilter;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.ui.shared.CategoriesPanel;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The content stack reference comes from ContentPanel and is null while this panel is inactive, so
 * stack work only happens between activate and deactivate.
 */
public class OnDemandContentPanel extends ContentPanel {
    protected RootHeadingBar m_HeadingBar = null;
    protected OnDemandFolderContentPanel m_FolderPanel = null;
    protected OnDemandCategories m_Categories = null;
    /**
     * Uninitialized is the value the no-category constructor also sets. Popping a catalog folder on
     * a tablet sets -1 instead.
     */
    protected int m_SelectedCategory = OnDemandCategories.Uninitialized;
    /**
     * Non-null exactly while the categories popup is tracked as open; togglePopupCategories tests
     * it to decide between showing and hiding.
     */
    protected PopupWindow m_CategoriesPopup = null;
    /**
     * Its height follows the saved filter: 0 when the filter is empty, so the bar takes no space,
     * or 42 design units otherwise.
     */
    protected OnDemandHeadingBar m_filterHeadingBar = null;
    /**
     * Same null-means-hidden rule as m_CategoriesPopup; its dismiss listener applies any filter
     * change.
     */
    protected PopupWindow m_FiltersPopup = null;

    /**
     * Opens at the VOD folder root, so on a tablet the heading reads "MENU" and on a phone it is
     * blank.
     */
    public OnDemandContentPanel(Context context) {
        super(context);
        // create() builds m_Categories and m_FolderPanel, which the following lines use, so it
        // must run first.
        create();
        m_SelectedCategory = OnDemandCategories.Uninitialized;
        Folder selectedFolder = SherbetData.getInstance().getVODFolderRoot();
        m_FolderPanel.setFolder(selectedFolder);
        updateHeadingBarTitle(selectedFolder);
    }

    /**
     * Opens straight at the folder that OnDemandCategories maps to the given category.
     */
    public OnDemandContentPanel(Context context, int category) {
        super(context);
        create();
        m_SelectedCategory = category;
        Folder selectedFolder = m_Categories.getCategoryFolder(category);
        m_FolderPanel.setFolder(selectedFolder);
        updateHeadingBarTitle(selectedFolder);
    }

    protected void create() {
        m_Categories = new OnDemandCategories();

        m_HeadingBar = new RootHeadingBar(getContext(), true);
        // Only tablets get a click handler on the icon and title; on phones tapping them does
        // nothing here.
        if (Screen.isTablet()) {
            m_HeadingBar.m_IconButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePopupCategories();
                }
            });
            m_HeadingBar.m_TitleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePopupCategories();
                }
            });
        }

        if (Screen.isTablet()) {
            m_HeadingBar.setIcon(R.drawable.category_icon);
        }

        // filter callbacks
        m_HeadingBar.m_IconFilterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              clickedFilter();
            }
        });
        m_HeadingBar.m_TitleFilterButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                clickedFilter();
            }
        });

        // m_filterHeadingBar is added before m_HeadingBar, so in the default ViewGroup draw order
        // the heading bar is drawn later.
        m_filterHeadingBar = new OnDemandHeadingBar(getContext());

        addView(m_filterHeadingBar);
        addView(m_HeadingBar);

        // folderContentListener is an instance field initializer, which Java runs after
        // super(context) returns and before create() is called, so it is already set here.
        m_FolderPanel = new OnDemandFolderContentPanel(getContext(), folderContentListener);
        addView(m_FolderPanel);
    }

    @Override
    public void activate() {
        super.activate();
        // The inner folder panel borrows this panel's stack only while active; deactivate clears
        // it again after deactivating the folder panel.
        m_FolderPanel.m_ContentStack = m_ContentStack;
        m_FolderPanel.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        m_FolderPanel.deactivate();
        m_FolderPanel.m_ContentStack = null;
        hidePopupCategories();
    }

    @Override
    public void onOrientationChanged() {
        super.onOrientationChanged();
        m_FolderPanel.setOrientation(m_Orientation);
    }

    @Override
    public int getNestedContentOffsetY() {
        // Nested content starts below both bars; when no filter is saved the filter bar adds 0, so
        // the offset is only the scaled heading height.
        return Screen.ddpY(m_HeadingBar.m_ContentHeight + m_filterHeadingBar.getContentHeight());
    }

    @Override
    public int getNestedContentResizeX() {
        return m_FolderPanel.getNestedContentResizeX();
    }

    @Override
    public int getNestedContentResizeY() {
        return m_FolderPanel.getNestedContentResizeY();
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        // Example: contentHeight 800 px, heading 60 px and an empty filter (height 0) place the
        // folder panel from y 60 to 800, 740 px tall.
        int headingHeight = Screen.ddpY(m_HeadingBar.m_ContentHeight);
        m_HeadingBar.layout(0, 0, contentWidth, headingHeight);
        int filterHeadingHeight = Screen.ddpY(m_filterHeadingBar.getContentHeight());
        m_filterHeadingBar.layout(0, headingHeight, contentWidth, headingHeight + filterHeadingHeight);
        int contentY = headingHeight + filterHeadingHeight;
        int folderPanelHeight = contentHeight - headingHeight - filterHeadingHeight;
        m_FolderPanel.layout(0, contentY, contentWidth, contentY + folderPanelHeight);

        // Re-anchors any open popup to its button after the bars move; positionPopup ignores a
        // null popup.
        positionPopup(m_FiltersPopup, m_HeadingBar.m_TitleFilterButton);
        positionPopup(m_CategoriesPopup, m_HeadingBar);
    }

    // filters
    private void clickedFilter() {
        // On phones the filters button toggles a filters panel on the stack: a second tap while it
        // is on top pops it.
        if (Screen.isTablet()) {
            toggleFilters();
        } else {
            ContentPanel topPanel = m_ContentStack.topPanel();
            if (topPanel instanceof OnDemandFiltersContentPanel) {
                m_ContentStack.pop(topPanel);
            } else {
                OnDemandFiltersContentPanel filtersPanel = new OnDemandFiltersContentPanel(getContext(), filtersListener);
                m_ContentStack.pushAfter(filtersPanel, topPanel);
            }
        }
    }

    protected void toggleFilters() {
        // A null field means no filters popup is tracked, so the next call shows one.
        if (m_FiltersPopup != null) {
            hidePopupFilters();
        } else {
            showPopupFilters();
        }
    }

    protected void hidePopupFilters() {
        if (m_FiltersPopup != null) {
            // dismiss() fires the listener set in showPopupFilters, which applies the panel's
            // filter changes.
            m_FiltersPopup.dismiss();
            m_FiltersPopup = null;
        }
    }

    protected void showPopupFilters() {
        // Closing any tracked popup first keeps at most one filters popup referenced by the field.
        hidePopupFilters();
        // Always use the saved filter data from user preferences.
        int folderFilterData = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("folder_filter", 0);
        FolderFilter folderFilter = new FolderFilter(folderFilterData);
        OnDemandFiltersPanel filtersPanel = new OnDemandFiltersPanel(getContext(), folderFilter);
        // UNSPECIFIED measure specs pass 360 and 380 only as hints, so the panel picks its own
        // size, which then sizes the popup.
        filtersPanel.measure(MeasureSpec.makeMeasureSpec(360, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(380, MeasureSpec.UNSPECIFIED));
        m_FiltersPopup = new PopupWindow(getContext());
        m_FiltersPopup.setWidth(filtersPanel.getMeasuredWidth());
        m_FiltersPopup.setHeight(filtersPanel.getMeasuredHeight());
        m_FiltersPopup.setTouchable(true);
        m_FiltersPopup.setFocusable(true);
        m_FiltersPopup.setOutsideTouchable(false);
        m_FiltersPopup.setBackgroundDrawable(new ColorDrawable(0xff282828));
        m_FiltersPopup.setContentView(filtersPanel);
        m_FiltersPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The content view is read before the field is cleared because the field is the
                // only handle to the popup here.
                OnDemandFiltersPanel filtersPanel = (OnDemandFiltersPanel) m_FiltersPopup.getContentView();
                boolean dataChanged = filtersPanel.dataChanged();
                // Clearing the field before filtersPanelPop means the layout pass it starts finds
                // no filters popup to show again.
                m_FiltersPopup = null;
                filtersPanelPop(dataChanged, filtersPanel.m_folderFilter);
            }
        });
        positionPopup(m_FiltersPopup, m_HeadingBar.m_TitleFilterButton);
    }


    /**
     * The first call shows the popup below the anchor; later calls move an already showing popup
     * to the anchor's current place, with -1 keeping its width and height.
     */
    private void positionPopup(PopupWindow popup, View anchor) {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.update(anchor, -1, -1);
            } else {
                popup.showAsDropDown(anchor);
            }
        }
    }



    /**
     * Shared by the tablet popup dismissal and the phone filters panel pop; nothing happens unless
     * the panel reports a change.
     */
    private void filtersPanelPop(boolean dataChanged, FolderFilter folderFilter) {
        if (dataChanged) {
            // read the previously saved filter data before storing the new one
            int folderFilterData = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("folder_filter", 0);

            // The new filter is saved before the layout below, because the filter bar's height is
            // read back from these preferences.
            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            prefsEditor.putInt("folder_filter", folderFilter.getData());
            prefsEditor.commit();

            // unload all folder contents and force reloading of folder content.
            if (folderFilterData != folderFilter.getData()) {
                // Root content is unloaded only when the stored int really differs; a reported
                // change that ends at the same int, say 5 back to 5, still refreshes labels and
                // panels.
                SherbetData.getInstance().getVODFolderRoot().unloadChildren();
            }

            m_filterHeadingBar.setFiltersLabel(folderFilter.toString());

            // The saved filter may have become empty or non-empty, so the filter bar can switch
            // between 0 and 42 units and everything below it moves.
            doLayout();
            updateAllFolderPanels();
        }
    }

    /**
     * For all OnDemandFolderContentPanel - update to match the new filter.
     */
    private void updateAllFolderPanels() {
        // Every folder panel on the stack is marked not loaded, so its update() reloads under the
        // new filter.
        for (int i = 0; i < m_ContentStack.getPanelCount(); i++) {
            ContentPanel panel = m_ContentStack.getPanel(i);
            if (panel instanceof OnDemandFolderContentPanel) {
                OnDemandFolderContentPanel folderPanel = (OnDemandFolderContentPanel) panel;
                folderPanel.getFolder().loaded(false);
                folderPanel.update();
            }

        }
        // The inner folder panel is refreshed separately: the loop only matches stack entries that
        // are OnDemandFolderContentPanel instances, and this class is not one.
        m_FolderPanel.getFolder().loaded(false);
        m_FolderPanel.update();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Categories
    ///////////////////////////////////////////////////////////////////////////

    protected void togglePopupCategories() {
        // Null-means-hidden toggle, the same rule as the filters popup.
        if (m_CategoriesPopup != null) {
            hidePopupCategories();
        } else {
            showPopupCategories();
        }
    }

    protected void hidePopupCategories() {
        if (m_CategoriesPopup != null) {
            m_CategoriesPopup.dismiss();
            m_CategoriesPopup = null;
        }
    }

    protected void showPopupCategories() {
        hidePopupCategories();

        // Taps in the categories panel go to selectPopupCategory, which decides whether the tap
        // does anything.
        CategoriesPanel categoriesPanel = new CategoriesPanel(getContext(), m_Categories, new CategoriesPanel.Listener() {
            @Override
            public void onSelect(int category) {
                selectPopupCategory(category);
            }
        });
        categoriesPanel.setBackgroundColor(0xff282828);
        categoriesPanel.setSelectedCategory(m_SelectedCategory);
        // measure(0, 0) passes an UNSPECIFIED spec of size 0 on both axes, so the panel measures
        // at its natural size for the popup.
        categoriesPanel.measure(0, 0);
        m_CategoriesPopup = new PopupWindow(getContext());
        m_CategoriesPopup.setWidth(categoriesPanel.getMeasuredWidth());
        m_CategoriesPopup.setHeight(categoriesPanel.getMeasuredHeight());
        m_CategoriesPopup.setTouchable(true);
        m_CategoriesPopup.setFocusable(true);
        m_CategoriesPopup.setOutsideTouchable(false);
        m_CategoriesPopup.setBackgroundDrawable(new ColorDrawable(0xff282828));
        m_CategoriesPopup.setContentView(categoriesPanel);
        m_CategoriesPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the field on any dismissal, including hidePopupCategories, so the next
                // toggle opens a fresh popup.
                m_CategoriesPopup = null;
            }
        });

        positionPopup(m_CategoriesPopup, m_HeadingBar);
    }

    /**
     * Disabled categories and re-selecting the current one are ignored; otherwise the popup's
     * highlight moves, the choice is recorded and a folder panel for it is pushed after this
     * panel.
     */
    protected void selectPopupCategory(int category) {
        if (m_Categories.isCategoryEnabled(category)) {
            if (m_SelectedCategory != category) {
                CategoriesPanel categoriesPanel = null;
                if (m_CategoriesPopup != null) {
                    View view = m_CategoriesPopup.getContentView();
                    if (view instanceof CategoriesPanel) {
                        categoriesPanel = (CategoriesPanel)view;
                    }
                }
                if (categoriesPanel != null) {
                    categoriesPanel.setSelectedCategory(category);
                }
                m_SelectedCategory = category;


                Folder folder = m_Categories.getCategoryFolder(category);
                // With no stack (inactive panel) the choice is still recorded but nothing is
                // pushed.
                if (m_ContentStack != null) {
                    m_ContentStack.pushAfter(new OnDemandFolderContentPanel(getContext(), folderContentListener, folder), this);
                }



                // The popup is hidden 1 ms later from the UI thread rather than inside the
                // onSelect callback, after the new highlight and push have been made.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer is used once; cancelling it ends its thread.
                        timer.cancel();
                        Utils.runOnUiThread(OnDemandContentPanel.this, new Runnable() {
                            @Override
                            public void run() {
                                hidePopupCategories();
                            }
                        });
                    }
                }, 1);


            }
        }
    }

    /**
     * A null folder, or a non-root folder with a null title, leaves the title unchanged; a root
     * gives "MENU" on tablets and "" on phones; otherwise the title is upper-cased, e.g. "Movies"
     * becomes "MOVIES".
     */
    protected void updateHeadingBarTitle(Folder folder) {
        String title = null;
        if (folder != null) {
            if (folder.isRootFolder()) {
                if (Screen.isTablet()) {
                    title = "MENU";
                } else {
                    title = "";
                }
            } else if (folder.title() != null) {
                title = folder.title().toUpperCase();
            }
        }
        if (title != null) {
            m_HeadingBar.setTitle(title);
        }
    }

    /**
     * One listener serves the inner folder panel and every folder panel pushed with it.
     */
    OnDemandFolderContentPanel.Listener folderContentListener = new OnDemandFolderContentPanel.Listener() {
        @Override
        public void onFolderPanelLoaded(OnDemandFolderContentPanel folderPanel) {
            // we got some data loaded on a new entry on the stack - need to update items count
            ContentPanel topPanel = m_ContentStack.topPanel();
            // Only a load in the visible panel updates the count: either the top folder panel, or
            // the inner panel when this panel itself is on top; loads further down the stack are
            // ignored.
            if (topPanel instanceof OnDemandFolderContentPanel) {
                OnDemandFolderContentPanel topFolder = (OnDemandFolderContentPanel) topPanel;
                if (folderPanel == topFolder) {
                    updateCountLabel(folderPanel);
                }
            } else if (topPanel == OnDemandContentPanel.this && folderPanel == m_FolderPanel) {
                updateCountLabel(folderPanel);
            }
        }

        @Override
        public void onFolderPanelPush(OnDemandFolderContentPanel folderPanel) {
            // On phones every pushed folder retitles the heading; on tablets only catalog folders
            // do, and they also set the selected category.
            Folder folder = (folderPanel != null) ? folderPanel.getFolder() : null;
            if (folder != null) {
              if (Screen.isPhone()) {
                updateHeadingBarTitle(folder);
              } else if (Screen.isTablet()) {
                if (folder.isCatalogFolder()) {
                  updateHeadingBarTitle(folder);
                  m_SelectedCategory = m_Categories.getCategoryFromFolder(folder);
                }
              }
            }
        }

        @Override
        public void onFolderPanelPop(OnDemandFolderContentPanel folderPanel) {
            // A pop shows the parent folder's title; with a null parent updateHeadingBarTitle
            // leaves the title as it was.
            Folder folder = (folderPanel != null) ? folderPanel.getFolder() : null;
            if (folder != null) {
                if (Screen.isPhone()) {
                    updateHeadingBarTitle(folder.getParentFolder());
                } else if (Screen.isTablet()) {
                    if (folder.isCatalogFolder()) {
                        updateHeadingBarTitle(folder.getParentFolder());
                        m_SelectedCategory = -1;
                    }
                }
                updateTopFolderPanelIfNecessary(folderPanel);
            }
        }

        private void updateTopFolderPanelIfNecessary(OnDemandFolderContentPanel poppedFolderPanel) {

            // The visible folder panel is either the top stack entry itself or, when an
            // OnDemandContentPanel is on top, its inner panel; any other top panel leaves nothing
            // to update.
            ContentPanel topPanel = m_ContentStack.topPanel();
            OnDemandFolderContentPanel topFolderPanel = null;
            if (topPanel instanceof OnDemandFolderContentPanel) {
                topFolderPanel = (OnDemandFolderContentPanel) topPanel;
            } else if (topPanel instanceof OnDemandContentPanel) {
                OnDemandContentPanel topContentPanel = (OnDemandContentPanel) topPanel;
                topFolderPanel = topContentPanel.m_FolderPanel;
            }

            if (topFolderPanel != null) {
                // always update the count - even if we don't refresh the list
                updateCountLabel(topFolderPanel);

                // The list is reloaded only when the popped panel's m_lastFilter differs from the
                // one the now-visible panel last used.
                if (topFolderPanel.m_lastFilter != poppedFolderPanel.m_lastFilter) {
                    topFolderPanel.update();
                }
            }
        }

        /**
         * Update the number of items display.
         */
        private void updateCountLabel(OnDemandFolderContentPanel folderPanel) {
            if (m_filterHeadingBar != null) {
                // Example: 12 items gives "12 FILTERED BY:", while 0 items drops the number and
                // gives "FILTERED BY:".
                String infoText = folderPanel.m_itemsCount > 0
                        ? folderPanel.m_itemsCount + " FILTERED BY:"
                        : "FILTERED BY:";

                m_filterHeadingBar.setInfoLabel(infoText);
            }
        }
    };

    /**
     * The phone path: the filters content panel reports its pop here and gets the same handling as
     * the tablet popup dismissal.
     */
    OnDemandFiltersContentPanel.Listener filtersListener = new OnDemandFiltersContentPanel.Listener() {
        @Override
        public void onFilterPanelPop(OnDemandFiltersPanel filtersPanel) {
            boolean dataChanged = filtersPanel.dataChanged();
            filtersPanelPop(dataChanged, filtersPanel.m_folderFilter);
        }
    };

    /**
     * A non-static inner class, so it can reach the outer panel; it lays out an info label
     * followed by the saved filter's text.
     */
    public class OnDemandHeadingBar extends ViewGroup {
        protected TextButtonControl m_InfoLabel = null;
        protected TextButtonControl m_FiltersLabel = null;


        /**
         * Design units; layoutInfoLabel scales it with Screen.ddpX for the info label's left edge.
         */
        public int m_OuterGutterX = 20; // The empty space at the edge of the title button.

        public int m_BackgroundColor = 0xff0d0d0d;


        public int m_TitleFontSize = Screen.isTablet() ? 16 : 14;
        public int m_TitleFontStyle = 6;
        public int m_TitleTextColor = -1;


        public OnDemandHeadingBar(Context context) {
            super(context);
            create();
        }

        protected void create() {
            setBackgroundColor(m_BackgroundColor);

            m_InfoLabel = new TextButtonControl(this, "FILTERED BY:", m_TitleFontSize, m_TitleTextColor, m_TitleFontStyle);
            int folderFilterData = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("folder_filter", 0);
            FolderFilter folderFilter = new FolderFilter(folderFilterData);
            // Starts with the saved filter's text, so the label is right before any filter change
            // happens.
            m_FiltersLabel = new TextButtonControl(this, folderFilter.toString(), m_TitleFontSize, m_TitleTextColor, m_TitleFontStyle);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is reported as 0 because the outer doLayout gives the bar its full width
            // explicitly; only the height, 0 or scaled 42, matters.
            setMeasuredDimension(0, Screen.ddpY(getContentHeight()));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int contentWidth = r - l;
            int contentHeight = b - t;
            doLayout(contentWidth, contentHeight);
        }

        public void doLayout() {
            doLayout(getWidth(), getHeight());
        }

        protected void doLayout(int contentWidth, int contentHeight) {
            layoutInfoLabel(contentWidth, contentHeight);
            layoutFiltersLabel(contentWidth, contentHeight);
        }

        protected void layoutInfoLabel(int contentWidth, int contentHeight) {
            if (m_InfoLabel != null) {
                m_InfoLabel.measure(0, 0);
                // Labels are at least ddpX(42) wide and at least the bar height tall, centred
                // vertically: a 30 px label in a 42 px bar gets height 42 at y 0, and a 50 px
                // label gets y -4.
                int titleW = Math.max(m_InfoLabel.getMeasuredWidth(), Screen.ddpX(42));
                int titleH = Math.max(m_InfoLabel.getMeasuredHeight(), contentHeight);
                int titleX = Screen.ddpX(m_OuterGutterX);
                int titleY = (contentHeight - titleH) / 2;
                m_InfoLabel.layout(titleX, titleY, titleX+titleW, titleY+titleH);
            }
        }

        protected void layoutFiltersLabel(int contentWidth, int contentHeight) {
            if (m_FiltersLabel != null) {
                m_FiltersLabel.measure(0, 0);
                int titleW = Math.max(m_FiltersLabel.getMeasuredWidth(), Screen.ddpX(42));
                int titleH = Math.max(m_FiltersLabel.getMeasuredHeight(), contentHeight);
                // The filters label starts at the info label's right edge, so doLayout must lay
                // out the info label first.
                int titleX = m_InfoLabel.getRight();
                int titleY = (contentHeight - titleH) / 2;
                m_FiltersLabel.layout(titleX, titleY, titleX+titleW, titleY+titleH);
            }
        }

        public int getContentHeight() {
            // Preferences are read on every call, so the height follows a filter as soon as
            // filtersPanelPop saves it.
            int folderFilterData = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("folder_filter", 0);
            FolderFilter folderFilter = new FolderFilter(folderFilterData);
            return !folderFilter.isEmpty() ? 42 : 0;
        }

        public void setFiltersLabel(String text) {
            // The label's width comes from its text, so both labels are laid out again after each
            // change.
            m_FiltersLabel.setTitle(text);
            doLayout();
        }

        public void setInfoLabel(String text) {
            m_InfoLabel.setTitle(text);
            doLayout();
        }

    }
}
