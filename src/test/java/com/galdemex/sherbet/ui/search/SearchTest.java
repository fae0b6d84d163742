/*
 * Drives the search panel against the server's search under Robolectric. Each test types a query
 * through search(), which sets the edit text, fires the keyboard search action and then waits
 * until the panel clears m_SearchContentRequest, taken as the sign that the reply has been
 * applied. rows(), pageNav() and openGroup() read back what the list adaptor would render by
 * building views through getView, so no laid-out list is needed. setUp gives every test a fresh
 * rig and panel. The recording test deletes the rule it creates in a finally block, so the
 * recording does not stay on the server.
 */
package com.galdemex.sherbet.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.ScheduleItemDetail;
import com.galdemex.sherbet.data.search.SearchBaseItem;
import com.galdemex.sherbet.data.search.SearchGroup;
import com.galdemex.sherbet.data.search.SearchItem;
import com.galdemex.sherbet.data.search.SearchVODItem;
import com.galdemex.sherbet.ui.on_demand.VodRig;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cms.GuideRoutes;

/** Search's jobs against the stand-in server's search over the guide, recordings and movies. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Rebuilt by setUp before each test; the helpers below read the panel's package-visible fields
     * directly.
     */
    VodRig rig;
    SearchContentPanel search;

    @Before
    public void setUp() throws Exception {
        rig = new VodRig("viewer@example.com", "popcorn-42");
        search = new SearchContentPanel(rig.activity);
        rig.show(search);
    }

    /** Types the text and presses the keyboard's search key; waits for the reply. */
    void search(String text) throws Exception {
        search.m_SearchEdit.setText(text);
        search.m_SearchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Completion is read from the panel dropping its request reference; if the action started
        // no request the wait returns at once, so callers assert on the status or rows afterwards.
        VodRig.await(() -> search.m_SearchContentRequest == null);
    }

    String status() {
        // The status label text, for example 1 RESULT FOR "harbor".
        return search.m_StatusLabel.getText().toString();
    }

    /** What the list shows: group titles, headings and recent searches, and "a .. b of n". */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Each content item gives one string: a group its display title, the page-info item the
        // text its page nav view shows, anything else its toString, which is how RECENT SEARCHES
        // and a recent query appear.
        for (SearchContentPanel.ContentItem item : search.m_ContentList) {
            Object data = item.getData();
            if (data instanceof SearchGroup) rows.add(((SearchGroup) data).displayTitle());
            else if (data instanceof SearchContentPanel.PageInfo) rows.add(pageNav().m_StatusView.getText().toString());
            else rows.add(data.toString());
        }
        return rows;
    }

    SearchContentPanel.PageListItemView pageNav() {
        // Only meaningful when the list ends with the page-info item; with an empty list last is
        // -1.
        int last = search.m_ContentList.size() - 1;
        return (SearchContentPanel.PageListItemView) search.m_ListAdaptor.getView(last, null, search.m_ListView);
    }

    /** The group panel opened from the search's first row, once its lists are in. */
    SearchGroupContentPanel openGroup() throws Exception {
        // Clicks the view built for row 0, the first group; the panel then pushes a group panel
        // onto its content stack, which the first wait watches for.
        search.m_ListAdaptor.getView(0, null, search.m_ListView).performClick();
        VodRig.await(() -> search.m_ContentStack.topPanel() instanceof SearchGroupContentPanel);
        SearchGroupContentPanel group = (SearchGroupContentPanel) search.m_ContentStack.topPanel();
        // The group panel counts as loaded once it has no requests still out and its progress bar
        // is hidden.
        VodRig.await(() -> group.m_ContentRequestMap.isEmpty() && group.m_ProgressBar.getVisibility() != View.VISIBLE);
        return group;
    }

    /**
     * Runs the request with the given HTTP method and waits for its AsyncTask to reach FINISHED,
     * returning it so the caller can read the response.
     */
    ContentRequest send(ContentRequest request, String method) throws Exception {
        request.setMethod(method);
        request.execute();
        VodRig.await(() -> request.getStatus() == AsyncTask.Status.FINISHED);
        return request;
    }

    @Test
    public void aSearchFindsProgrammesARecordingAndAMovieInTheirGroups() throws Exception {
        // record the next airing of Harbor Lights (Cinema Classic), as the record command does
        JSONObject guide = GuideRoutes.guide();
        // Scans channel 103's airings from now to a day ahead; the guid == null check keeps the
        // first future airing of harbor-lights.
        String guid = null;
        for (GuideRoutes.Airing airing : GuideRoutes.airings(guide, GuideRoutes.channel(guide, 103), System.currentTimeMillis(), System.currentTimeMillis() + GuideRoutes.DAY))
            if (guid == null && airing.programmeId.equals("harbor-lights") && airing.start > System.currentTimeMillis())
                guid = airing.guid();
        ContentRequest rule = new ContentRequest(rig.data.makeServerUrl("/v2/user/recording_rules/this.json"));
        rule.setPostData(new ContentRequest.PostData(new BasicNameValuePair("guid", guid)));
        // The reply carries the new rule's id, kept for the DELETE in the finally block.
        int ruleId = send(rule, "POST").getObjectResponse().getInt("recording_rule_id");
        try {
            search("harbor");
            assertEquals("1 RESULT FOR \"harbor\"", status());
            SearchGroup group = (SearchGroup) search.m_ContentList.get(0).getData();
            assertEquals("Harbor Lights", group.displayTitle());
            // The distinct resource classes of the group's items, in a sorted set so the string
            // compare does not depend on item order; 4 is the movie class, as aGroupListsItsItems
            // also checks.
            TreeSet<Integer> classes = new TreeSet<>();
            for (SearchBaseItem item : group.items()) classes.add(item.resourceClass());
            assertEquals("[1, 2, 4]", classes.toString());
            // the row: airings, the recording, the movie for rent
            SearchContentPanel.SearchListItemView row = (SearchContentPanel.SearchListItemView) search.m_ListAdaptor.getView(0, null, search.m_ListView);
            // VodRig.find looks for a descendant showing the text; null means the row lacks that
            // line, and the text doubles as the failure message.
            for (String text : new String[] {"AIRINGS", "1 RECORDING", "Available for rent"})
                assertNotNull(text, VodRig.find(row, text));
        } finally {
            // Runs even when an assertion fails, so the recording rule is removed from the server.
            send(new ContentRequest(rig.data.makeServerUrl("/v2/user/recording_rules/" + ruleId + ".json")), "DELETE");
        }
    }

    @Test
    public void resultsComeByPageWithTheirRange() throws Exception {
        // The query a matches more than 20 groups, so at pages of 10 there are at least three
        // pages to walk.
        search("a");
        int total = search.m_SearchPageInfo.getResultSize();
        assertTrue(total > 20);
        // pages of 10: the page nav follows the groups
        search.m_SearchPageInfo.setPageSize(10);
        // A new page size takes effect only on a reload, hence loadSearchContent and the wait.
        search.loadSearchContent();
        VodRig.await(() -> search.m_SearchContentRequest == null);
        // Ten groups plus the page nav item.
        assertEquals(11, search.m_ContentList.size());
        assertEquals("1 .. 10 of " + total, rows().get(10));
        // Zero-based index of the last page: for total 23, (23 - 1) / 10 = 2, so two Next taps
        // reach it.
        int last = (total - 1) / 10;
        for (int page = 1; page <= last; page++) {
            pageNav().m_NextView.performClick();
            VodRig.await(() -> search.m_SearchContentRequest == null);
        }
        // The last page covers last * 10 + 1 to total, for example 21 .. 23 of 23.
        assertEquals(String.format("%d .. %d of %d", last * 10 + 1, total, total), rows().get(rows().size() - 1));
        // It holds total - last * 10 groups plus the nav item: 23 - 20 + 1 = 4.
        assertEquals(total - last * 10 + 1, search.m_ContentList.size());
        pageNav().m_PrevView.performClick();
        VodRig.await(() -> search.m_SearchContentRequest == null);
        // One page back is full again, for example 11 .. 20 of 23, with the nav at index 10.
        assertEquals(String.format("%d .. %d of %d", last * 10 - 9, last * 10, total), rows().get(10));
    }

    @Test
    public void aSearchWithoutMatchSaysNoResults() throws Exception {
        search("zzqx");
        assertEquals("NO RESULTS FOR \"zzqx\"", status());
        // With no match the list stays empty and only the status text reports it.
        assertTrue(search.m_ContentList.isEmpty());
    }

    @Test
    public void recentSearchesAreKeptNewestFirstWithoutDuplicates() throws Exception {
        // HARBOR repeats harbor in another case and zzqx finds nothing; the expected list shows
        // the repeat kept once under its latest spelling, the no-result query left out, newest
        // first.
        for (String text : new String[] {"harbor", "kites", "HARBOR", "zzqx"})
            search(text);
        // Clearing the search replaces the results with the recent searches under their heading.
        search.clearSearch();
        assertEquals("[RECENT SEARCHES, HARBOR, kites]", rows().toString());
        // a recent search runs again when tapped
        search.m_ListAdaptor.getView(2, null, search.m_ListView).performClick();
        VodRig.await(() -> search.m_SearchContentRequest == null);
        assertEquals("1 RESULT FOR \"kites\"", status());
    }

    @Test
    public void aGroupListsItsItems() throws Exception {
        search("harbor");
        SearchGroupContentPanel group = openGroup();
        // The group's list mixes plain heading strings with SearchItem results.
        List<Object> list = group.m_ContentList;
        assertEquals("EXISTING AIRINGS", list.get(0));
        assertTrue(list.contains("UPCOMING AIRINGS"));
        // the movie last, under its own heading
        assertEquals("MOVIE", list.get(list.size() - 2));
        assertEquals(4, ((SearchItem) list.get(list.size() - 1)).resourceClass());
    }

    @Test
    public void aResultOpensItsDetail() throws Exception {
        search("harbor");
        SearchGroupContentPanel group = openGroup();
        // The row just under the UPCOMING AIRINGS heading; if the heading were missing, indexOf
        // gives -1 and this would be row 0.
        int upcoming = group.m_ContentList.indexOf("UPCOMING AIRINGS") + 1;
        group.m_ListAdaptor.getView(upcoming, null, group.m_ListView).performClick();
        VodRig.await(() -> group.m_ContentStack.topPanel() instanceof SearchDetailContentPanel);
        SearchDetailContentPanel detail = (SearchDetailContentPanel) group.m_ContentStack.topPanel();
        // The detail fills m_ScheduleItem when its request returns; only then is the description
        // shown.
        VodRig.await(() -> detail.m_ScheduleItem != null);
        assertTrue(detail.getContentItem() instanceof ScheduleItemDetail);
        rig.assertShown("A sailor returns home.");

        // a group of one movie opens the movie's detail at once
        search("kites");
        // Unlike harbor, whose group opens a group panel, a group of a single movie goes straight
        // to the movie's detail from the top-level list.
        search.m_ListAdaptor.getView(0, null, search.m_ListView).performClick();
        VodRig.await(() -> search.m_ContentStack.topPanel() instanceof SearchDetailContentPanel);
        SearchDetailContentPanel movie = (SearchDetailContentPanel) search.m_ContentStack.topPanel();
        VodRig.await(() -> movie.m_VODItem != null);
        rig.assertShown("A girl builds a kite to reach her grandfather.");
    }

    @Test
    public void aMovieTheServerHasNoDetailForShowsTheResultOnce() throws Exception {
        // Built directly from result JSON whose external id the server has no movie for, so the
        // detail request gets a 404.
        SearchDetailContentPanel movie = new SearchDetailContentPanel(new SearchVODItem(new JSONObject()
                .put("external_id", "m999").put("title", "Gone Fishing").put("resource_class", 4)), rig.activity);
        rig.show(movie);
        // the server answers 404: the result's own data is shown, and the request is not sent again
        rig.assertShown("Gone Fishing");
        VodRig.settle();
        // After settling, a null request reference shows the panel did not send the request again.
        assertNull(movie.m_VODItemRequest);
    }

    @Test
    public void aCastNameSearchesThatPerson() throws Exception {
        search("kites");
        search.m_ListAdaptor.getView(0, null, search.m_ListView).performClick();
        // Opens the movie's detail and taps a cast name; the search panel then pushes a group
        // panel headed by that name.
        rig.tap("Ivy Chen");
        VodRig.await(() -> search.m_ContentStack.topPanel() instanceof SearchGroupContentPanel);
        SearchGroupContentPanel person = (SearchGroupContentPanel) search.m_ContentStack.topPanel();
        assertEquals("Ivy Chen", person.m_HeadingTitleLabel.getText().toString());
        // Waits until the person's search has filled the list with exactly one result, the movie
        // the tap started from.
        VodRig.await(() -> person.m_ContentList.size() == 1);
        assertEquals("Paper Kites", ((SearchItem) person.m_ContentList.get(0)).title());
    }
}
