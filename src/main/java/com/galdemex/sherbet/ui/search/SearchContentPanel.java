/*
 * Runs a search screen: a text field with a back button, a status line, a result list and a
 * spinner. Typing starts a two-second auto-search timer. The keyboard's search action or a tap on
 * a recent search starts the search at once. setSearchText reloads only when the committed query
 * really changes. updateSearchContent then cancels any request in flight and either fetches one
 * page of result groups or shows the recent searches kept in default shared preferences. Both
 * paths fill m_ContentList, which the adapter reads. Tapping a result pushes a detail or group
 * panel, and the page-nav row reloads with a new page index. Recent searches are loaded on
 * activate, saved on deactivate and saved again after each search that returns groups.
 */
package com.galdemex.sherbet.ui.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.folder.Entitlement;
import com.galdemex.sherbet.data.search.SearchBaseItem;
import com.galdemex.sherbet.data.search.SearchGroup;
import com.galdemex.sherbet.data.search.SearchGroups;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.controls.ImageButtonControl;
import com.galdemex.sherbet.ui.shared.ListItem;
import com.galdemex.sherbet.utils.Font;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Keeps two kinds of query state apart: m_SearchText is the committed query whose results are
 * loaded, while m_SearchEdit holds what the user is typing. The listener and adapter fields near
 * the end of the class all read and write this shared state.
 */
public class SearchContentPanel
    extends ContentPanel
{
    // constants
    public static final int OuterGutterX = 20;
    /**
     * Used for the edit hint, the year label in result rows and the highlighted query inside the
     * status line.
     */
    public static final int SearchStatusHighColor = 0xFFABABAB;
    /**
     * Passed through Screen.ddpY. It sets the height of the top bar, the minimum height of the
     * status row and the value returned by getNestedContentOffsetY.
     */
    public static final int SearchEditHeight = 36;
    /**
     * Milliseconds to wait after the last text change before an auto-search fires.
     */
    public static final int AutoSearchTimeout = 2000;

    // private fields
    protected EditText m_SearchEdit;
    protected ImageButtonControl m_BackButton;
    protected TextView m_StatusLabel;
    protected ListView m_ListView;
    protected ProgressBar m_ProgressBar;

    /**
     * Null or empty means no committed query, so updateSearchContent shows recent searches instead
     * of results.
     */
    protected String m_SearchText;
    /**
     * The untrimmed edit text captured when a search is dispatched, and cleared again whenever the
     * search is cleared.
     */
    protected String m_SearchEditContent;
    /**
     * The pending auto-search timer, or null when none is scheduled.
     */
    protected Timer m_AutoSearchTimer;
    /**
     * The rows the adapter shows. buildSearchContentList or buildRecentSearchContentList rebuilds
     * it, and notifyDataSetChanged must follow each rebuild.
     */
    protected ArrayList<ContentItem> m_ContentList; // search/recents/etc items.
    /**
     * Result groups parsed from the last response. It is null while a new query loads and after
     * clearSearchContent.
     */
    protected SearchGroups m_SearchContent;
    /**
     * Paging state from the last response. The page-nav row holds this same object, so changing
     * its page index and calling loadSearchContent fetches that page. clearSearchContent nulls it,
     * so each new query starts at page 0 with a page size of 35.
     */
    protected PageInfo m_SearchPageInfo;
    /**
     * Non-null only while a request is in flight. updateStatusLabel reads this to show SEARCHING.
     */
    protected ContentRequest m_SearchContentRequest;
    /**
     * Stored newest first, and logRecentSearch trims it to at most 10 entries.
     */
    protected ArrayList<String> m_RecentSearches;

    /**
     * Field initializers such as m_SearchTextWatcher and m_ListAdaptor run after super(context)
     * and before this body, so they are already set when the body wires them up below.
     */
    public SearchContentPanel(Context context)
    {
        super(context);

        // init.
        m_SearchEdit = null;
        m_BackButton = null;
        m_StatusLabel = null;
        m_ListView = null;
        m_ProgressBar = null;

        m_SearchText = null;
        m_SearchEditContent = null;
        m_AutoSearchTimer = null;
        m_ContentList = new ArrayList<ContentItem>();
        m_SearchContent = null;
        m_SearchPageInfo = null;
        m_SearchContentRequest = null;

        // create search edit.
        m_SearchEdit = new EditText(getContext());

        m_SearchEdit.setText("");
        m_SearchEdit.setHint("SEARCH");
        // Tablets get size 20 and other devices size 18, converted to pixels by Screen.ddpY.
        m_SearchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.ddpY(Screen.isTablet() ? 20 : 18));
        m_SearchEdit.setTypeface(Font.create(5));
        m_SearchEdit.setBackgroundColor(0xFF545454);
        m_SearchEdit.setTextColor(Color.WHITE);
        m_SearchEdit.setHintTextColor(SearchContentPanel.SearchStatusHighColor);
        m_SearchEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        m_SearchEdit.setHorizontallyScrolling(true);
        m_SearchEdit.setEnabled(true);
        // The no-suggestions flag keeps the keyboard from offering word completions for the query.
        m_SearchEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // The keyboard shows a Search action key. Its action id arrives at
        // m_SearchTextActionListener as IME_ACTION_SEARCH.
        m_SearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        m_SearchEdit.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);

        m_SearchEdit.setPadding(
            Screen.ddpX(SearchContentPanel.OuterGutterX), Screen.ddpY(5),
            Screen.ddpX(5), Screen.ddpY(5)
        );

        m_SearchEdit.setOnEditorActionListener(m_SearchTextActionListener);
        // Every change fires the watcher, including the programmatic setText calls in doSearch,
        // clearSearch and onClickRecentSearch.
        m_SearchEdit.addTextChangedListener(m_SearchTextWatcher);

        addView(m_SearchEdit);

        // create back button.
        m_BackButton = new ImageButtonControl(this, R.drawable.btn_back_arrow_white_2);

        m_BackButton.setBackgroundColor(0xFF545454);
        // The back button calls goBack, which clears an active query before it will pop the panel.
        m_BackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goBack();
            }
        });

        // create status label.
        m_StatusLabel = Utils.createLabel(this, "", (Screen.isTablet() ? 16 : 14), 0xFF606060, 5);

        // Uses the same left gutter as the edit, so the status text lines up with the query text.
        m_StatusLabel.setPadding(
            Screen.ddpX(OuterGutterX), Screen.ddpY(5),
            Screen.ddpX(5), Screen.ddpY(5)
        );

        // create list view.
        m_ListView = new ListView(getContext());
        // m_BackgroundColor is inherited from ContentPanel.
        m_ListView.setBackgroundColor(m_BackgroundColor);
        m_ListView.setAdapter(m_ListAdaptor);
        // The list stays hidden until content is acknowledged or the empty state is shown.
        m_ListView.setVisibility(View.GONE);

        addView(m_ListView);

        // create progress bar.
        m_ProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);

        // Hidden until loadSearchContent shows it for a request in flight.
        m_ProgressBar.setVisibility(View.GONE);

        addView(m_ProgressBar);
    }

    /**
     * Reports the search bar height, so nested content is offset by exactly the top bar.
     */
    @Override
    public int getNestedContentOffsetY()
    { return Screen.ddpY(SearchContentPanel.SearchEditHeight); }

    /**
     * Stacks three bands from the top: the search bar, then the status row, then the list, which
     * fills the rest. The spinner is centered over the list area. Every width and height is
     * clamped at zero, so a tiny panel never gets negative sizes.
     */
    @Override
    protected void doLayout(int width, int height)
    {
        int x = 0, y = 0;
        int w = width, h = height;

        // layout search edit and back-button.
        int searchEditHeight = Screen.ddpY(SearchContentPanel.SearchEditHeight);

        // The back button takes a fixed Screen.ddpX(42) width, pinned to the right edge.
        w = Screen.ddpX(42); x += width - w;

        m_BackButton.layout(x, y, x + w, y + searchEditHeight);

        // The edit gets the remaining width, from x = 0 up to the back button.
        w = Math.max(width - w, 0); x = 0;

        m_SearchEdit.layout(x, y, x + w, y + searchEditHeight);

        x = 0; y += searchEditHeight; w = width;
        h = Math.max(height - searchEditHeight, 0);

        // layout status label.
        m_StatusLabel.measure(0, 0); // grow.

        // An empty status text gives the status row zero height, so the list moves up under the
        // search bar.
        boolean statusRequired = false;

        CharSequence statusText = m_StatusLabel.getText();

        if ((statusText != null) && (statusText.length() > 0)) statusRequired = true;

        // The row is at least as tall as the search bar, and the label is centered inside it. For
        // example, with a measured label of 30 px in a 36 px row, labelY = y + 3.
        int statusHeight = statusRequired ? Math.max(m_StatusLabel.getMeasuredHeight(), Screen.ddpY(SearchEditHeight)) : 0;
        int contentHeight = statusRequired ? m_StatusLabel.getMeasuredHeight() : 0;

        int labelY = y + (statusHeight - contentHeight) / 2;

        m_StatusLabel.layout(x, labelY, x + w, labelY + contentHeight);

        y += statusHeight; h = Math.max(h - statusHeight, 0);

        // layout list view.
        m_ListView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            0
        );

        // The list fills the full width and the height left after the bar and the status row.
        m_ListView.layout(x, y, x + w, y + h);

        // layout progress bar.
        m_ProgressBar.measure(0, 0); // grow.
        // The spinner is drawn at one and a half times its natural size. For example, 32 px
        // measured gives 48 px.
        int progressW = (m_ProgressBar.getMeasuredWidth() * 3) / 2;
        int progressH = (m_ProgressBar.getMeasuredHeight() * 3) / 2;

        x = (width - progressW) / 2;
        // Here y is the top of the list area, so the spinner is centered inside that area and not
        // in the whole panel.
        y += (h - progressH) / 2;

        m_ProgressBar.layout(x, y, x + progressW, y + progressH);
    }

    /**
     * Commits a query and reloads only on a real change. Null and "" count as the same, so null to
     * "" does nothing, "cat" to "cat" does nothing, and "cat" to "Cat" reloads, because
     * contentEquals is case-sensitive.
     */
    public void setSearchText(String search)
    {
        boolean hasSearchText = false, haveSearchText = false;

        if ((m_SearchText != null) && (m_SearchText.length() > 0)) haveSearchText = true;
        if ((search != null) && (search.length() > 0)) hasSearchText = true;

        // When both values are non-empty, the texts are compared. Otherwise a change in emptiness
        // alone triggers the reload.
        if ((hasSearchText != haveSearchText) || (hasSearchText && haveSearchText && !m_SearchText.contentEquals(search)))
        {
            // update search text.
            m_SearchText = search;

            updateSearchContent();
        }
    }

    @Override
    public void activate()
    {
        super.activate();

        // Recent searches must be loaded before updateSearchContent, because an empty query shows
        // them.
        loadRecentSearches();

        updateSearchContent();
    }

    @Override
    public void deactivate()
    {
        super.deactivate();

        // m_SearchText is kept, so the next activate calls updateSearchContent and reissues the
        // same query.
        saveRecentSearches();

        clearSearchContent();

        hideKeyboard();
    }

    @Override
    public void onPanelDidPush()
    {
        super.onPanelDidPush();

        // show keyboard.
        showKeyboard();
    }

    /**
     * Trimmed, so a query of spaces alone counts as empty.
     */
    protected String getSearchText()
    { return (m_SearchEdit.getText().toString().trim()); }

    protected void doSearch()
    { doSearch(false); }

    /**
     * A non-empty trimmed query cancels the timer and is committed through setSearchText. An empty
     * query clears everything only on an explicit search. An auto-search on empty text does
     * nothing, so deleting the text leaves the current results in place.
     */
    protected void doSearch(boolean autosearch)
    {
        String search = getSearchText();

        if (search.length() > 0)
        {
            m_SearchEditContent = m_SearchEdit.getText().toString();

            clearAutoSearch();

            doSearch(search);
        }
        else if (!autosearch)
        {
            m_SearchText = null;
            m_SearchEditContent = null;

            // setText fires the watcher, which schedules a new timer. The clearAutoSearch right
            // after it cancels that timer, so this order must stay.
            m_SearchEdit.setText("");

            clearAutoSearch();

            updateSearchContent();
        }
    }

    /**
     * Goes through setSearchText, so repeating the current query does not reload.
     */
    protected void doSearch(String search)
    {
        // update search.
        setSearchText(search);
    }

    public void clearSearch()
    {
        clearAutoSearch();

        m_SearchText = null;
        m_SearchEditContent = null;

        // setText fires the watcher and schedules a fresh timer after the clear above. When that
        // timer fires, doSearch(true) finds empty text and does nothing.
        m_SearchEdit.setText("");

        updateSearchContent();
    }

    protected void showKeyboard()
    {
        // Focus is taken first, so the keyboard opens for the search edit.
        m_SearchEdit.requestFocus();

        InputMethodManager keyboard = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED asks for the keyboard even though the user did not tap the field.
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    protected void hideKeyboard()
    {
        InputMethodManager keyboard = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard for the edit's window and then drops focus, so it does not reopen at
        // once.
        keyboard.hideSoftInputFromWindow(m_SearchEdit.getWindowToken(), 0);

        m_SearchEdit.clearFocus();
    }

    /**
     * Each call cancels the previous timer and starts a new one, so only the last change in a
     * burst fires. For example, keystrokes at 0, 500 and 1200 ms give one search at about 3200 ms.
     */
    protected void scheduleAutoSearch()
    {
        clearAutoSearch();

        // The local copy lets the task cancel its own timer even after the field has been
        // replaced.
        final Timer timer = m_AutoSearchTimer = new Timer();

        m_AutoSearchTimer.schedule(
            new TimerTask() {
                @Override
                public void run() {
                    // supress further notification. Only this task's own timer is cancelled: the
                    // field may already hold the timer of a later keystroke.
                    timer.cancel();

                    // dispatch auto-search on main thread.
                    Utils.runOnUiThread(
                        SearchContentPanel.this,
                        new Runnable() {
                            @Override
                            public void run() {
                                doSearch(true);
                            }
                        }
                    );
                }
            },
            SearchContentPanel.AutoSearchTimeout
        );
    }

    /**
     * Safe to call with no timer pending. The field is nulled so a later call does nothing.
     */
    protected void clearAutoSearch()
    {
        if (m_AutoSearchTimer != null)
        {
            m_AutoSearchTimer.cancel(); m_AutoSearchTimer = null;
        }
    }

    /**
     * Always cancels any request and drops results first. While the panel is inactive nothing is
     * loaded, and only the layout refreshes. When active, a query loads results. With no query,
     * recent searches are shown if there are any, and otherwise just the list.
     */
    protected void updateSearchContent()
    {
        // clear search content.
        clearSearchContent();

        // check active.
        if (activated())
        {
            // check search text.
            if ((m_SearchText != null) && (m_SearchText.length() > 0))
            {
                // load search content.
                loadSearchContent();
            }
            else
            {
                // build/display recent searches.
                if ((m_RecentSearches != null) && (m_RecentSearches.size() > 0))
                {
                    // Rebuilds the rows as a heading plus the recents, then shows them and resets
                    // the list to the top.
                    buildRecentSearchContentList();
                    acknowledgeDisplayContent();
                }
                else
                {
                    // With no query and no recents, the list is shown and the spinner hidden
                    // without rebuilding m_ContentList.
                    m_ListView.setVisibility(View.VISIBLE);
                    m_ProgressBar.setVisibility(View.GONE);
                    m_ListAdaptor.notifyDataSetChanged();
                }
            }
        }

        // update layout.
        doLayout();
    }

    /**
     * Fetches one page for m_SearchText. Both updateSearchContent, where page info was just
     * cleared and so page 0 with size 35 is used, and the page-nav listener, where page info
     * carries the new index, call it. The request parses results off to the side in onPostExecute
     * and then builds and shows the rows in onComplete.
     */
    protected void loadSearchContent()
    {
        // The defaults apply when no page info exists yet, which is the case for every new query.
        int pageIndex = 0, pageSize = 35;

        m_ListView.setVisibility(View.GONE);
        m_ProgressBar.setVisibility(View.VISIBLE);

        if (m_SearchPageInfo != null) pageIndex = m_SearchPageInfo.getPageIndex();
        if (m_SearchPageInfo != null) pageSize = m_SearchPageInfo.getPageSize();

        m_SearchContentRequest = new ContentRequest(
            SearchGroups.url(m_SearchText, pageIndex, pageSize),
                new ContentRequest.Listener() {
                public void onPostExecute(ContentRequest request) {
                    JSONObject response = request.getObjectResponse();

                    // A null response leaves both fields untouched. For a new query they were just
                    // cleared, so the list comes out empty.
                    if (response != null)
                    {
                        // parse search content.
                        m_SearchContent = new SearchGroups(response);

                        // parse search page info.
                        m_SearchPageInfo = PageInfo.fromJSON(response);
                    }
                }

                public void onComplete(ContentRequest request) {
                    // Nulled before the rebuild, so updateStatusLabel shows a count and not
                    // SEARCHING.
                    m_SearchContentRequest = null;

                    buildSearchContentList();
                    acknowledgeDisplayContent();

                    // log recent searches.
                    if (m_SearchContent != null)
                    {
                        // Only queries that returned at least one group go into the recent
                        // searches.
                        if (m_SearchContent.size() > 0)
                        {
                            logRecentSearch(m_SearchText);
                        }
                    }
                }
            }
        );

        // The request is already set, so the status reads SEARCHING while the spinner shows.
        updateStatusLabel();

        doLayout(); // update.

        // pop to this content panel on search.
        popContentPanelTo();

        // When SherbetData reports isLurkerUser, the request's sign type is set to signNoAuth
        // before it runs.
        if (SherbetData.getInstance().isLurkerUser())
        { m_SearchContentRequest.setOAuthSign(ContentRequest.SignType.signNoAuth); }

        // Runs last, after the request, status, layout and sign type are all set up.
        m_SearchContentRequest.execute();
    }

    /**
     * Adds one Entry row per result group, then one PageNav row at the end when the results span
     * more than one page. For example, 80 results at 35 per page add the nav row, while 20 results
     * add none.
     */
    protected void buildSearchContentList()
    {
        m_ContentList.clear();

        // Missing page info makes both sizes 0, so no nav row is added.
        int resultSize = m_SearchPageInfo != null ? m_SearchPageInfo.getResultSize() : 0;
        int pageSize = m_SearchPageInfo != null ? m_SearchPageInfo.getPageSize() : 0;

        // add search content.
        if (m_SearchContent != null)
        {
            for (SearchGroup entry: m_SearchContent)
            {
                // add search group.
                m_ContentList.add(new ContentItem(ContentItem.Type.Entry, entry));
            }
        }

        // The nav row's data is m_SearchPageInfo itself, and onClickPageNav changes it in place.
        if (pageSize < resultSize)
        {
            // add page nav.
            if (m_SearchPageInfo != null)
            m_ContentList.add(new ContentItem(ContentItem.Type.PageNav, m_SearchPageInfo));
        }
    }

    /**
     * Shows the list, hides the spinner, refreshes the status and scrolls back to the first row.
     */
    protected void acknowledgeDisplayContent()
    {
        m_ListView.setVisibility(View.VISIBLE);
        m_ProgressBar.setVisibility(View.GONE);

        updateStatusLabel();

        m_ListAdaptor.notifyDataSetChanged();
        m_ListView.setSelection(0);

        doLayout(); // update.
    }

    /**
     * With no query the label is empty, which collapses the status row in doLayout. Otherwise it
     * reads status FOR "query", with the query in the highlight color.
     */
    protected void updateStatusLabel()
    {
        String html = "";

        if ((m_SearchText != null) && (m_SearchText.length() > 0))
        {
            int resultCount = m_SearchPageInfo != null ? m_SearchPageInfo.getResultSize() : 0;

            // Below 35, the count is capped at the number of parsed groups. For example, 12
            // reported with 10 groups shows "10 RESULTS", while 80 reported stays 80.
            if ((resultCount < 35) && (m_SearchContent != null))
            { if (resultCount > m_SearchContent.size()) resultCount = m_SearchContent.size(); }

            // SEARCHING while a request is in flight. Otherwise it shows the singular or plural
            // count, or NO RESULTS at zero.
            String status = m_SearchContentRequest != null ?
                            "SEARCHING" :
                            (resultCount > 0 ?
                             String.format("%d %s", resultCount, resultCount == 1 ? "RESULT" : "RESULTS") :
                             "NO RESULTS"
                            );

            // search text is escaped so it shows as typed.
            html = String.format("%s FOR \"<font color='%s'>%s</font>\"",
                status,
                Utils.formatHtmlColor(SearchStatusHighColor),
                TextUtils.htmlEncode(m_SearchText)
            );
        }

        // apply html text.
        m_StatusLabel.setText(Html.fromHtml(html));
    }

    /**
     * Cancels the request in flight and drops the parsed results and page info. It touches no view
     * and does not clear m_ContentList.
     */
    protected void clearSearchContent()
    {
        // clear search request.
        if (m_SearchContentRequest != null)
        {
            // The field is nulled, so a late onComplete cannot be told apart from a new request by
            // this field.
            m_SearchContentRequest.cancel(false); m_SearchContentRequest = null;
        }

        // clear search content.
        m_SearchContent = null;
        m_SearchPageInfo = null;
    }

    /**
     * A "RECENT SEARCHES" heading row followed by one row per stored query, newest first. A null
     * or empty list leaves no rows.
     */
    protected void buildRecentSearchContentList()
    {
        m_ContentList.clear();

        if ((m_RecentSearches != null) && (m_RecentSearches.size() > 0))
        {
            // add heading.
            m_ContentList.add(new ContentItem(ContentItem.Type.Heading, "RECENT SEARCHES"));

            // add recents.
            for (String recent: m_RecentSearches)
            {
                m_ContentList.add(new ContentItem(ContentItem.Type.RecentSearch, recent));
            }
        }
    }

    /**
     * The recents are stored as one tab-separated string under "recent_searches". A missing key
     * reads as "", which parseStringList turns into the list.
     */
    protected void loadRecentSearches()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        String recentSearchesStatus = preferences.getString("recent_searches", "");

        m_RecentSearches = Utils.parseStringList(recentSearchesStatus, "\t");
    }

    /**
     * A null list is saved as "". commit writes the preferences synchronously before it returns.
     */
    protected void saveRecentSearches()
    {
        String recentSearchesStatus = m_RecentSearches != null ? Utils.formatStringList(m_RecentSearches, "\t") : "";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor prefsEditor = preferences.edit();

        prefsEditor.putString("recent_searches", recentSearchesStatus);
        prefsEditor.commit();
    }

    /**
     * Removes every match that differs only in case, puts the query at the front and trims the
     * list to 10. For example, ["dogs", "Cats"] with "cats" becomes ["cats", "dogs"].
     */
    protected void logRecentSearch(String search)
    {
        if ((search != null) && (search.length() != 0))
        {
            final int maxRecentSearches = 10; // max.

            if (m_RecentSearches == null)
                m_RecentSearches = new ArrayList<String>();

            // squelch existing matching search.
            for (int i = m_RecentSearches.size() - 1; i >= 0; i--)
            {
                // The loop runs backwards, so a removal does not shift entries that are still to
                // be checked.
                if (m_RecentSearches.get(i).compareToIgnoreCase(search) == 0)
                {
                    // remove existing match.
                    m_RecentSearches.remove(i);
                }
            }

            // prepend new search.
            m_RecentSearches.add(0, search);

            // trim max recents.
            while (maxRecentSearches < m_RecentSearches.size())
            {
                // Drops the oldest entries from the end until 10 remain.
                m_RecentSearches.remove(m_RecentSearches.size() - 1);
            }

            // save recent searches.
            saveRecentSearches();
        }
    }

    protected void goBack()
    {
        // When this panel is on top and m_SearchText is set, back clears the query and shows
        // recents. Any other case pops the last panel.
        if ((m_ContentStack != null) && (m_ContentStack.topPanel() == this) && (m_SearchText != null) && (m_SearchText.length() >= 0))
        {
            // clear search.
            clearSearch();
        }
        else
        {
            // pop last content panel.
            popLastContentPanel();
        }
    }

    /////////////////////////////////////////////////
    // listeners/adaptors/etc.

    protected TextView.OnEditorActionListener m_SearchTextActionListener =
        new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search hides the keyboard and runs an explicit search. Done hides it and clears
                // the query. Any other action is left unconsumed for default handling.
                boolean consumed = true;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) // search
                {
                    // hide keyboard.
                    hideKeyboard();

                    // dispatch search.
                    doSearch();
                }
                else
                if (actionId == EditorInfo.IME_ACTION_DONE) // done
                {
                    // hide keyboard.
                    hideKeyboard();

                    // clear search on clear.
                    clearSearch();
                }
                else
                {
                    consumed = false;
                }

                return (consumed);
            }
        };

    /**
     * Any change to the text restarts the auto-search delay.
     */
    protected TextWatcher m_SearchTextWatcher =
        new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                scheduleAutoSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        };

    /**
     * Every row reports itself disabled, so the ListView does not handle row clicks. The row views
     * carry their own click listeners.
     */
    protected BaseAdapter m_ListAdaptor =
        new BaseAdapter() {
            @Override
            public boolean areAllItemsEnabled()
            { return (false); }

            @Override
            public boolean isEnabled(int position)
            { return (false); }

            // Reads m_ContentList live, which is why each rebuild is followed by
            // notifyDataSetChanged.
            @Override
            public int getCount()
            { return m_ContentList.size(); }

            @Override
            public Object getItem(int position)
            {
                Object item = null;

                // A position out of range yields null, which maps to ContentItem.Type.Unknown
                // further on.
                if ((position >= 0) && (position < m_ContentList.size()))
                {
                    try {
                        item = m_ContentList.get(position);
                    }
                    catch (Exception exception) { // handled.
                    }
                }

                return (item);
            }

            @Override
            public long getItemId(int position)
            { return position; }

            // Must match the number of non-negative ContentItem.Type values, which is four.
            @Override
            public int getViewTypeCount()
            { return ContentItem.Type.Count; }

            @Override
            public int getItemViewType(int position)
            { return getItemViewType(getItem(position)); }

            // Unknown is -1, the adapter's ignore value, so such rows are not recycled by type.
            protected int getItemViewType(Object object)
            {
                ContentItem item = null;

                // analyze item object.
                try {
                    if (object != null)
                    item = object instanceof ContentItem
                           ? (ContentItem)object
                           : null;
                }
                catch (Exception exception) {
                    // handled.
                }

                return item != null ? item.getType() : ContentItem.Type.Unknown;
            }

            // A new row is built only when no view is recycled. Because view types follow
            // ContentItem types, a recycled view already has the right class. Entry and Unknown
            // rows both use SearchListItemView. create runs once on a new row, and apply runs on
            // every call.
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                Object item = getItem(position);
                ContentItem contentItem = null;

                // analyze content item object.
                try {
                    if (item != null)
                    contentItem = item instanceof ContentItem
                                  ? (ContentItem)item
                                  : null;
                }
                catch (Exception exception) {
                    // handled.
                }

                int contentItemType = contentItem != null ? contentItem.getType() : ContentItem.Type.Unknown;

                ListItem.View listItem = null;

                // analyze convert view object.
                try {
                    if ((convertView != null))
                    listItem = convertView instanceof ListItem.View
                               ? (ListItem.View)convertView
                               : null;
                }
                catch (Exception exception) {
                    // handled.
                }

                if (convertView == null)
                {
                    // create list item view.
                    if (contentItemType == ContentItem.Type.Heading)
                    {
                        listItem = new HeadingListItemView(getContext());
                    }
                    else
                    if (contentItemType == ContentItem.Type.PageNav)
                    {
                        PageListItemView pageNav = new PageListItemView(getContext());

                        // The page-nav listener is attached once, when the row is created.
                        pageNav.setListener(onClickPageNav);

                        listItem = pageNav;
                    }
                    else
                    if (contentItemType == ContentItem.Type.RecentSearch)
                    {
                        RecentSearchListItemView content = new RecentSearchListItemView(getContext());

                        content.setOnClickListener(onClickRecentSearch);

                        // create listItem.
                        listItem = content;
                    }
                    else
                    {
                        SearchListItemView content = new SearchListItemView(getContext());

                        content.setOnClickListener(onClickSearchGroup);

                        // create listItem.
                        listItem = content;
                    }

                    // create builds the row's children and must run before apply.
                    if (listItem != null)
                    {
                        // create listItem.
                        listItem.create();
                    }
                }

                if (listItem != null)
                {
                    // apply content data.
                    listItem.apply(contentItem != null ? contentItem.getData() : null);
                }

                return (listItem);
            }
        };

    /**
     * Prev moves back to page 0 at the lowest. Next moves forward up to the last page. A changed
     * index is written into the shared PageInfo, which is m_SearchPageInfo, and loadSearchContent
     * then fetches that page.
     */
    protected PageListItemView.Listener onClickPageNav =
        new PageListItemView.Listener() {
            public void onPageNav(PageListItemView listItemView, int id)
            {
                PageInfo pageInfo = listItemView.getPageInfo();

                if (pageInfo != null)
                {
                    // get current page.
                    int pageIndex = pageInfo.getPageIndex();
                    int pageSize = pageInfo.getPageSize();
                    int resultSize = pageInfo.getResultSize();

                    if (id == PageListItemView.PrevViewId)
                    {
                        // move to previous page.
                        pageIndex = Math.max(pageIndex - 1, 0);
                    }
                    else
                    if (id == PageListItemView.NextViewId)
                    {
                        // The number of pages rounds up, minus one. For example, 80 results at 35
                        // per page give 2 full pages plus a remainder of 10, so 3 pages and a last
                        // index of 2.
                        final int maxPageIndex = (((resultSize > 0) && (pageSize > 0)) ? ((resultSize / pageSize) + (resultSize % pageSize > 0 ? 1 : 0)) : 0) - 1;

                        // move to next page.
                        pageIndex = Math.min(pageIndex + 1, maxPageIndex);
                    }

                    // The content reloads only when the index actually moved, so Back on page 0 or
                    // More on the last page does nothing.
                    if (pageInfo.getPageIndex() != pageIndex)
                    {
                        // changing pages.
                        pageInfo.setPageIndex(pageIndex);

                        // reload content.
                        loadSearchContent();
                    }
                }
            }
        };

    /**
     * A group holding a single on-demand item opens that item's detail panel directly. Any other
     * group opens a group panel listing its items.
     */
    protected View.OnClickListener onClickSearchGroup =
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get group.
                SearchListItemView contentView = null;
                SearchGroup group = null;

                // analyze search group view object.
                try {
                    if (view != null)
                    contentView = view instanceof SearchListItemView
                                  ? (SearchListItemView)view
                                  : null;
                }
                catch (Exception except) {
                    // handled.
                }

                // get group.
                group = contentView != null ? contentView.getSearchGroup() : null;

                if (group != null)
                {
                    // analyze search group ...
                    boolean isSingleVodItem = false;

                    // A null item list or one with more than one item always goes to the group
                    // panel.
                    if ((group.items() != null) && (group.items().size() == 1))
                    {
                        // get group content item.
                        SearchBaseItem contentItem = group.items().get(0);

                        if (contentItem.itemType() == com.galdemex.sherbet.data.ContentItem.ItemType.ONDEMAND)
                        { isSingleVodItem = true; }
                    }

                    if (isSingleVodItem)
                    {
                        // push search group detail.
                        pushContentPanel(
                            // create new search group content panel.
                            new SearchDetailContentPanel(
                                group.items().get(0), // group content item.
                                getContext() // context.
                            )
                        );
                    }
                    else
                    {
                        // push search group.
                        pushContentPanel(
                            // create new search group content panel.
                            new SearchGroupContentPanel(
                                group, // group.
                                getContext() // context.
                            )
                        );
                    }
                }
            }
        };

    /**
     * Puts the recent query into the edit and commits it at once. The setText also schedules an
     * auto-search. When it fires, the same trimmed text reaches setSearchText and causes no
     * reload.
     */
    protected View.OnClickListener onClickRecentSearch =
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get search.
                RecentSearchListItemView contentView = null;
                CharSequence search = null;

                // analyze recent search view object.
                try {
                    if (view != null)
                    contentView = view instanceof RecentSearchListItemView
                                  ? (RecentSearchListItemView)view
                                  : null;
                }
                catch (Exception except) {
                    // handled.
                }

                // get search.
                search = contentView != null ? contentView.getTitle() : null;

                if (search != null)
                {
                    // update search edit text.
                    m_SearchEdit.setText(search);

                    // do search.
                    doSearch(String.format("%s", search));

                    // hide keyboard.
                    hideKeyboard();
                }
            }
        };

    /////////////////////////////////////////////////

    protected static class ContentItem
    {
        /**
         * These values are also the adapter's view types, so Count must equal the number of types
         * from zero upward.
         */
        protected static class Type
        {
            public static final int Unknown = -1;
            public static final int Entry = 0;
            public static final int Heading = 1;
            public static final int PageNav = 2;
            public static final int RecentSearch = 3;
            public static final int Count = 4;
        }

        public ContentItem(int type)
        { m_Type = type; }

        public ContentItem(int type, Object data)
        { m_Type = type; m_Data = data; }

        public int getType()
        { return m_Type; }

        public Object getData()
        { return m_Data; }

        /**
         * Defaults to -1, the Unknown type, when the one-argument constructor is used.
         */
        protected int m_Type = -1;
        protected Object m_Data = null;
    }

    /**
     * A fresh instance holds page size 35, page index 0 and result count 0.
     */
    protected static class PageInfo
    {
        public PageInfo()
        { m_PageSize = 35; m_PageIndex = 0; m_ResultSize = 0; }

        public int getPageSize()
        { return m_PageSize; }

        public void setPageSize(int size)
        { m_PageSize = size; }

        public int getPageIndex()
        { return m_PageIndex; }

        public void setPageIndex(int index)
        { m_PageIndex = index; }

        public int getResultSize()
        { return m_ResultSize; }

        public void setResultSize(int size)
        { m_ResultSize = size; }

        /**
         * starting_record is an offset that is turned into a page index. For example,
         * starting_record 70 with per_page 35 gives index 2. A per_page of zero or less falls back
         * to 35. Any exception while reading returns null in place of partial data.
         */
        public static PageInfo fromJSON(JSONObject json)
        {
            PageInfo pageInfo = null;

            try {
                // create page info.
                pageInfo = new PageInfo();

                int resultSize = Utils.jsonInt(json, "matching_groups"),
                    pageSize = Utils.jsonInt(json, "per_page"),
                    pageIndex = Utils.jsonInt(json, "starting_record");

                pageInfo.setResultSize(resultSize);
                pageInfo.setPageSize(pageSize > 0 ? pageSize : 35);
                pageInfo.setPageIndex(pageIndex / pageInfo.getPageSize());
            }
            catch (Exception except) {
                // handled.
                pageInfo = null;
            }

            return (pageInfo);
        }

        protected int m_PageSize;
        protected int m_PageIndex;
        protected int m_ResultSize;
    }

    /*
     * Recent Search List Item
     */
    protected class RecentSearchListItemView
        extends ListItem.HeadingView
    {
        /**
         * A HeadingView restyled as a tappable row. onClickRecentSearch reads its title as the
         * query.
         */
        public RecentSearchListItemView(Context context)
        {
            super(context);

            m_ContentHeight = Screen.isTablet() ? 65 : 50;

            // Zero is fully transparent, so the list background shows through.
            m_BackgroundColor = (0x0);

            m_TitleFontSize = Screen.isTablet() ? 20 : 18;
            m_TitleFontStyle = 4;
            m_TitleTextColor = 0xFFCDCDCD;
        }
    }

    /*
     * Page Nav List Item
     */
    protected static class PageListItemView
        extends ListItem.View
    {
        /**
         * These become the view ids of the Back and More labels, and firePageNav forwards them as
         * the id argument.
         */
        public static final int PrevViewId = 22;
        public static final int NextViewId = 23;

        public PageListItemView(Context context)
        { super(context); }

        @Override
        public void create()
        {
            super.create();

            int textSize = Screen.isTablet() ? 20 : 18;

            m_StatusView = Utils.createLabel(this, "", textSize, 0xFF9E9E9E, 5);
            m_PrevView = Utils.createLabel(this, "...Back", textSize, 0xFFFFFFFF, 5);

            m_PrevView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    firePageNav(view.getId());
                }
            });

            m_PrevView.setId(PageListItemView.PrevViewId);

            m_NextView = Utils.createLabel(this, "More...", textSize, 0xFFFFFFFF, 5);

            m_NextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    firePageNav(view.getId());
                }
            });

            m_NextView.setId(PageListItemView.NextViewId);
        }

        /**
         * The height is fixed at m_ContentHeight through Screen.ddpY. The children are measured
         * unconstrained so layout can use their natural sizes.
         */
        @Override
        protected void onMeasure(int wSpec, int hSpec)
        {
            // super call skipped.

            // get bounds.
            int width = View.MeasureSpec.getSize(wSpec);

            // measure children.
            m_StatusView.measure(0, 0);
            m_PrevView.measure(0, 0);
            m_NextView.measure(0, 0);

            // set measured size.
            setMeasuredDimension(width, Screen.ddpY(m_ContentHeight));
        }

        /**
         * Back sits at the left gutter and More at the right gutter. The range text is centered
         * across the full width. All three are centered vertically.
         */
        @Override
        protected void doLayout(int width, int height)
        {
            int x = 0, y = 0;
            int w = width, h = height;

            int contentX = Screen.ddpX(SearchContentPanel.OuterGutterX);
            int contentW = width - (2 * contentX);

            w = m_PrevView.getMeasuredWidth();
            h = m_PrevView.getMeasuredHeight();

            x = contentX;
            y = (height - h) / 2;

            m_PrevView.layout(x, y, x + w, y + h);

            w = m_NextView.getMeasuredWidth();
            h = m_NextView.getMeasuredHeight();

            x = contentX + contentW - w;
            y = (height - h) / 2;

            m_NextView.layout(x, y, x + w, y + h);

            w = m_StatusView.getMeasuredWidth();
            h = m_StatusView.getMeasuredHeight();

            x = (width - w) / 2;
            y = (height - h) / 2;

            m_StatusView.layout(x, y, x + w, y + h);
        }

        @Override
        public void apply(Object content)
        {
            super.apply(content);

            // Reset first, so a non-PageInfo value leaves the row showing no page.
            m_PageInfo = null;

            // analyze page info ...
            try {
                if (content != null)
                m_PageInfo = content instanceof PageInfo
                             ? (PageInfo)content
                             : null;
            }
            catch (Exception except) {
                // handled.
            }

            update();
        }

        /**
         * Back shows from page 1 on. More shows while the next page's start is below the result
         * count. For example, index 1 at size 35 with 80 results gives 70 < 80, so it shows, while
         * index 2 gives 105, so it hides. The row then remeasures and lays out, because the label
         * widths changed.
         */
        @Override
        public void update()
        {
            super.update();

            int pageIndex = m_PageInfo != null ? m_PageInfo.getPageIndex() : 0;
            int pageSize = m_PageInfo != null ? m_PageInfo.getPageSize() : 0;
            int resultSize = m_PageInfo != null ? m_PageInfo.getResultSize() : 0;

            m_PrevView.setVisibility(pageIndex > 0 ? View.VISIBLE : View.GONE);
            m_NextView.setVisibility(((pageIndex + 1) * pageSize) < resultSize ? View.VISIBLE : View.GONE);

            // The first entry number is one-based and never below 1.
            int startEntry = pageIndex * pageSize; if (startEntry < 0) startEntry = 0; startEntry += 1; // 1-based.
            // For example, page 1 of 80 at 35 per page gives 36 + 35 - 1 = 70, which stays under
            // 80. The label reads "36 .. 70 of 80".
            int endEntry = startEntry + pageSize - 1; if (endEntry > resultSize) endEntry = resultSize;

            // The range text is shown only when the result count is not negative.
            m_StatusView.setText(
                resultSize >= 0 ?
                String.format("%d .. %d of %d",
                    startEntry,
                    endEntry,
                    resultSize
                )
                : ""
            );

            // measure children.
            measure(
                View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Screen.ddpY(m_ContentHeight), View.MeasureSpec.EXACTLY)
            );

            // update layout.
            doLayout(); // update.
        }

        public PageInfo getPageInfo()
        { return m_PageInfo; }

        public Listener getListener()
        { return m_Listener; }

        public void setListener(Listener listener)
        { m_Listener = listener; }

        /**
         * With no listener set, a tap does nothing.
         */
        protected void firePageNav(int id)
        {
            if (m_Listener != null)
            { m_Listener.onPageNav(this, id); }
        }

        public static interface Listener
        {
            // methods.
            public void onPageNav(PageListItemView listItemView, int id);
        };

        public TextView m_StatusView = null;
        public TextView m_PrevView = null;
        public TextView m_NextView = null;

        public PageInfo m_PageInfo = null;
        public Listener m_Listener = null;

        /**
         * Passed through Screen.ddpY. Tablets get 65 and other devices 50.
         */
        public int m_ContentHeight = Screen.isTablet() ? 65 : 50;
    }

    /*
     * Search Group List Item
     */
    protected class SearchListItemView
        extends ListItem.View
    {
        /**
         * A two-line result row. The title and year sit top left and the category top right, with
         * the info control under them. The optional icon hangs in the left gutter.
         */
        public SearchListItemView(Context context)
        { super(context); }

        @Override
        public void create()
        {
            super.create();

            m_Icon = new ImageView(getContext());

            // Hidden until applySearchGroup picks an icon.
            m_Icon.setVisibility(View.GONE);

            addView(m_Icon);

            // create item, first line: name, year.
            m_TitleView = Utils.createLabel(this, "", Screen.isTablet() ? 20 : 18, 0xFFCDCDCD, 5);
            m_YearView = Utils.createLabel(this, "", Screen.isTablet() ? 20 : 18, SearchStatusHighColor, 3);
            m_CategoryView = Utils.createLabel(this, "", Screen.isTablet() ? 16 : 14, 0xFF9E9E9E, 5);

            // create info control.
            m_InfoControl = new SearchGroupInfoControl(getContext());

            m_InfoControl.setTextSize(Screen.isTablet() ? 16 : 14);

            addView(m_InfoControl);
        }

        /**
         * The height is fixed, like the page-nav row. Children get their natural sizes for
         * doLayout to place.
         */
        @Override
        protected void onMeasure(int wSpec, int hSpec)
        {
            // super call skipped.

            // get bounds.
            int width = View.MeasureSpec.getSize(wSpec);

            // measure children.
            m_Icon.measure(0, 0);
            m_TitleView.measure(0, 0);
            m_YearView.measure(0, 0);
            m_CategoryView.measure(0, 0);
            m_InfoControl.measure(0, 0);

            // set measured size.
            setMeasuredDimension(width, Screen.ddpY(m_ContentHeight));
        }

        /**
         * Both lines are centered as a block. For example, in pixels, a height of 100 with a first
         * line of 40, a second of 30 and spacing of -6 gives a total of 64, so contentY = 18.
         */
        @Override
        protected void doLayout(int width, int height)
        {
            int x = 0, y = 0;
            int w = width, h = height;

            // layout ...
            int contentHeight = 0;
            // Negative spacing makes the two lines overlap slightly.
            int lineSpacing = -Screen.ddpY(3);

            int outerGutterX = Screen.ddpX(SearchContentPanel.OuterGutterX);
            int contentX = outerGutterX;
            int contentW = width - (2 * contentX);

            // one-line height.
            contentHeight = Math.max(m_Icon.getMeasuredHeight(), contentHeight);
            contentHeight = Math.max(m_TitleView.getMeasuredHeight(), contentHeight);
            contentHeight = Math.max(m_YearView.getMeasuredHeight(), contentHeight);
            contentHeight = Math.max(m_CategoryView.getMeasuredHeight(), contentHeight);

            int oneHeight = contentHeight,
                twoHeight = m_InfoControl.getMeasuredHeight();

            int totalHeight = oneHeight + lineSpacing + twoHeight;
            int contentY = (height - totalHeight) / 2; // center vertically.

            // icon: left of content, centered on both lines.
            w = m_Icon.getMeasuredWidth();
            h = m_Icon.getMeasuredHeight();

            // The icon's right edge sits m_IconSpacing to the left of the gutter, so the text
            // column never moves.
            x = contentX - Screen.ddpX(m_IconSpacing) - w;
            y = contentY + (totalHeight - h) / 2;

            m_Icon.layout(x, y, x + w, y + h);

            // category: right of top.
            w = Math.min(m_CategoryView.getMeasuredWidth(), contentW);
            h = m_CategoryView.getMeasuredHeight();

            // The category is laid out first and right-aligned, so it claims its width before the
            // title.
            x = contentX + contentW - w;
            y = contentY + (oneHeight - h) / 2;

            m_CategoryView.layout(x, y, x + w, y + h);

            // name: left of top.
            contentW = Math.max(contentW - w, 0);

            // The title gets what the category leaves, and the year gets what the title leaves.
            // Any leftover is cut to zero and never goes negative.
            w = Math.min(m_TitleView.getMeasuredWidth(), contentW);
            h = m_TitleView.getMeasuredHeight();

            x = contentX;
            y = contentY + (oneHeight - h) / 2;

            m_TitleView.layout(x, y, x + w, y + h);

            contentX += w;
            contentW = Math.max(contentW - w, 0);

            // year: next to name.
            w = Math.min(m_YearView.getMeasuredWidth(), contentW);
            h = m_YearView.getMeasuredHeight();

            x = contentX;
            y = contentY + (oneHeight - h) / 2;

            m_YearView.layout(x, y, x + w, y + h);

            // info: bottom.
            contentY += oneHeight + lineSpacing;

            int textIndent = m_InfoControl.getTextOffsetX();

            // The info control is shifted left and widened by its text offset, so its text starts
            // at the gutter.
            x = outerGutterX - textIndent;
            w = Math.max(width - (2 * outerGutterX) + textIndent, 0);
            h = twoHeight;

            m_InfoControl.layout(x, contentY, x + w, contentY + h);
        }

        @Override
        public void apply(Object content)
        {
            super.apply(content);

            // Reset first, so non-group content clears the row through update.
            m_SearchGroup = null;

            // analyze search group ...
            try {
                if (content != null)
                m_SearchGroup = content instanceof SearchGroup
                             ? (SearchGroup)content
                             : null;
            }
            catch (Exception except) {
                // handled.
            }

            update();
        }

        @Override
        public void update()
        {
            super.update();

            // apply group.
            if (m_SearchGroup != null)
            {
                applySearchGroup(m_SearchGroup);
            }
            else
            {
                clearSearchGroup();
            }
        }

        /**
         * Name and year come from the first item that provides each. Resource types are ORed into
         * groupType and resource classes into groupClass. Items are counted by class, and a class
         * outside 1, 2 and 4 is counted in none of them.
         */
        public void applySearchGroup(SearchGroup group)
        {
            String name = null, releaseYear = null;

            int airingCount = 0, recordingCount = 0, vodCount = 0;
            int groupType = 0, groupClass = 0;

            for (SearchBaseItem contentItem: group.items())
            {
                if (name == null) name = contentItem.search_name();
                if (releaseYear == null) releaseYear = contentItem.releaseYear();
                int resourceType = contentItem.resourceType();

                groupType |= resourceType;
                int resourceClass = contentItem.resourceClass();

                groupClass |= resourceClass;

                // analyze resource classes: 1 airing, 2 recording, 4 on demand.
                switch (resourceClass)
                {
                case 1:
                    airingCount += 1;
                    break;
                case 2:
                    recordingCount += 1;
                    break;
                case 4:
                    vodCount += 1;
                    break;
                }
            }

            int iconRes = 0;
            Entitlement vodEntitlement = null;

            // A type OR of exactly 2 gives the person icon and also hides the year.
            if (groupType == 2)
            {
                // set people icon.
                iconRes = R.drawable.indicator_person;
            }
            else
            {
                // A lone on-demand item is looked up by guid in the entitlements. A match shows
                // the recording-available icon and sets the info text below.
                if ((group.items().size() == 1) && (vodCount == 1))
                {
                    // find VOD entitlement.
                    vodEntitlement = SherbetData.getInstance().getEntitlements().findAsset(group.items().get(0).guid());

                    if (vodEntitlement != null)
                    {
                        // set vod icon.
                        iconRes = R.drawable.indicator_recording_available;
                    }
                }
            }

            if (iconRes != 0)
            {
                m_Icon.setVisibility(View.VISIBLE);
                m_Icon.setImageResource(iconRes);
            }
            else
            {
                m_Icon.setVisibility(View.GONE);
            }

            // set name.
            m_TitleView.setText(name != null ? name : "");
            // Remeasured after each text change, so doLayout uses the new widths.
            m_TitleView.measure(0, 0);

            // set year.
            m_YearView.setText(releaseYear != null && groupType != 2 ? String.format(" / %s", releaseYear) : "");
            m_YearView.measure(0, 0);

            // category.
            m_CategoryView.measure(0, 0);

            // info.
            SearchGroupInfoControl.Info info = new SearchGroupInfoControl.Info();

            if (airingCount > 0)
            {
                // The airing entry passes 0, while recording and on-demand entries pass their
                // counts.
                info.add(new SearchGroupInfoControl.InfoEntry(1, 0));
            }

            if (recordingCount > 0)
            {
                info.add(new SearchGroupInfoControl.InfoEntry(2, recordingCount));
            }

            if (vodCount > 0)
            {
                if (vodCount == 1)
                {
                    // default text.
                    String rating = "Available for rent";

                    // Entitlement type 1 reads PURCHASED and any other type reads RENTED. No
                    // entitlement keeps the rent text.
                    if (vodEntitlement != null)
                    {
                        // check type.
                        if (vodEntitlement.type() == 1) {
                            rating = "PURCHASED";
                        }
                        else {
                            rating = "RENTED";
                        }
                    }

                    info.add(new SearchGroupInfoControl.InfoEntry(4, rating));
                }
                else
                {
                    info.add(new SearchGroupInfoControl.InfoEntry(4, vodCount));
                }
            }

            m_InfoControl.applyInfo(info);

            // measure children.
            measure(
                View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Screen.ddpY(m_ContentHeight), View.MeasureSpec.EXACTLY)
            );

            // update layout.
            doLayout(); // update.
        }

        public void clearSearchGroup()
        {
            // Hides the icon, blanks the three labels and sets them to gray, and empties the info
            // control.
            m_Icon.setVisibility(View.GONE);

            for (TextView textView: new TextView[] { m_TitleView, m_YearView, m_CategoryView })
            {
                textView.setText("");
                textView.setTextColor(0xFF9E9E9E);
            }

            m_InfoControl.applyInfo(null);
        }

        public SearchGroup getSearchGroup()
        { return m_SearchGroup; }

        public ImageView m_Icon = null;
        public TextView m_TitleView = null;
        public TextView m_YearView = null;
        public TextView m_CategoryView = null;

        public SearchGroupInfoControl m_InfoControl = null;

        public SearchGroup m_SearchGroup = null;

        /**
         * Passed through Screen.ddpY. Tablets get 65 and other devices 50.
         */
        public int m_ContentHeight = Screen.isTablet() ? 65 : 50;
        /**
         * The gap, passed through Screen.ddpX, between the icon's right edge and the text gutter.
         */
        public int m_IconSpacing = 5;
    }

    /*
     * Heading List Item
     */
    protected class HeadingListItemView
        extends ListItem.HeadingView
    {
        /**
         * A plain HeadingView, used here for the "RECENT SEARCHES" row.
         */
        public HeadingListItemView(Context context)
        { super(context); }
    }
}
