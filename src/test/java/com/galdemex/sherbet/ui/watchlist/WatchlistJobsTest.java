/*
 * Drives the phone watchlist against the local server. record() fetches the schedule of channel
 * 104 for one day and posts a recording rule for each airing with a given title, up to a count.
 * The main test reloads the user's recordings, then checks the scheduled list, recordings grouped
 * by series with counts, one series' recordings and deletion from a recording's detail. rows()
 * turns the visible list children into strings. The other tests check a saved movie's detail and
 * that handing the content stack to another panel deactivates the category panel.
 */
package com.galdemex.sherbet.ui.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;

import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.on_demand.OnDemandFolderContentPanel;
import com.galdemex.sherbet.ui.on_demand.VodRig;
import com.galdemex.sherbet.ui.search.SearchContentPanel;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The watchlist on a phone: recordings by series, scheduled ones, a series, a recording's detail, saved movies. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistJobsTest {

    /**
     * Executes the request and waits until its AsyncTask reports FINISHED, returning it for its
     * response code or body.
     */
    static ContentRequest send(ContentRequest request) throws InterruptedException {
        request.execute();
        VodRig.await(() -> request.getStatus() == AsyncTask.Status.FINISHED);
        return request;
    }

    /** Sets "this" recording rules, as the record command does, on count airings titled title of Family Time (104). */
    static void record(SherbetData data, long from, String title, int count) throws Exception {
        // The schedule URL is built from the CMS URL, the day of from in schedule date form, and
        // the user's domain key; from only selects the day.
        JSONArray airings = send(new ContentRequest(String.format("%s/cms/publish3/channel/schedule/4/%s/%s/104.json",
                data.getCMSUrl(), Utils.formatScheduleDate(new Date(from)), data.getUser().domain_key())))
                .getObjectResponse().getJSONObject("schedule").getJSONArray("scheduleList");
        // Rules go on the first matching airings in the day's list, whatever their time; if the
        // day has fewer than count matches, fewer are recorded.
        for (int i = 0; i < airings.length() && count > 0; i++) {
            JSONObject airing = airings.getJSONObject(i);
            if (airing.getString("title").equals(title)) {
                ContentRequest rule = new ContentRequest(data.makeServerUrl("/v2/user/recording_rules/this.json"));
                rule.setMethod("POST");
                rule.setPostData(new ContentRequest.PostData(new BasicNameValuePair("guid", airing.getString("guid"))));
                // A rule the server refuses fails the test here rather than in the list checks
                // later.
                assertEquals(200, send(rule).getResponseCode());
                count--;
            }
        }
    }

    static List<String> rows(WatchlistRecordingsBaseContentPanel panel) {
        List<String> rows = new ArrayList<>();
        // Only children already laid out are read, so rows off screen are missed; other view
        // types, such as headings, are skipped.
        for (int i = 0; i < panel.m_ListView.getChildCount(); i++) {
            View row = panel.m_ListView.getChildAt(i);
            if (row instanceof WatchlistRecordingsExistingContentPanel.RecordingListItemView) {
                WatchlistRecordingsExistingContentPanel.RecordingListItemView group = (WatchlistRecordingsExistingContentPanel.RecordingListItemView) row;
                // Title and count, for example The Garden Gang 2 for a series with two recordings.
                rows.add(group.m_TitleView.getText() + " " + group.m_CountView.getText());
            } else if (row instanceof OnDemandFolderContentPanel.ItemView) {
                rows.add(((OnDemandFolderContentPanel.ItemView) row).m_TitleView.getText().toString());
            }
        }
        return rows;
    }

    @Test
    public void recordingsBySeriesTheScheduledOnesASeriesAndDeletingARecording() throws Exception {
        VodRig rig = new VodRig("nocard@example.com", "no-card-9");
        long hour = 3600000, now = System.currentTimeMillis();
        record(rig.data, now - 10 * hour, "The Garden Gang", 2);
        record(rig.data, now - 10 * hour, "Kitchen Quest", 1);
        record(rig.data, now + 3 * hour, "Maple Street", 1);
        rig.data.reloadRecordings();
        // Four rules in all; the reload runs in the background, so the wait polls until the list
        // holds all four.
        VodRig.await(() -> rig.data.getRecordings().size() == 4);

        WatchlistCategoryWrapperContentPanel scheduled = new WatchlistCategoryWrapperContentPanel(rig.activity, WatchlistCategories.ScheduledRecordings);
        rig.show(scheduled);
        rig.waitFor("Maple Street");
        // Maple Street is the only one listed as scheduled.
        assertEquals(Arrays.asList("Maple Street"), rows((WatchlistRecordingsBaseContentPanel) scheduled.m_CategoryPanel));

        WatchlistCategoryWrapperContentPanel recordings = new WatchlistCategoryWrapperContentPanel(rig.activity, WatchlistCategories.Recordings);
        rig.show(recordings);
        rig.waitFor("Kitchen Quest");
        // Compared as sets because group order is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("The Garden Gang 2", "Kitchen Quest 1")),
                new HashSet<>(rows((WatchlistRecordingsBaseContentPanel) recordings.m_CategoryPanel)));

        // Tapping the series group opens a series panel listing each recording under the series
        // title.
        rig.tap("The Garden Gang");
        WatchlistRecordingsFranchiseContentPanel series = (WatchlistRecordingsFranchiseContentPanel) rig.stack.topPanel();
        VodRig.await(() -> rows(series).size() == 2);
        assertEquals(Arrays.asList("The Garden Gang", "The Garden Gang"), rows(series));

        // Tapping the first of the two rows opens that recording's detail.
        rig.tap("The Garden Gang");
        assertTrue(rig.stack.topPanel() instanceof WatchlistRecordingDetailContentPanel);
        rig.tap("Delete");
        View popup = shadowOf(rig.activity.getApplication()).getLatestPopupWindow().getContentView();
        View deleteNow = VodRig.find(popup, "DELETE");
        // Climbs from the found text view to its first clickable ancestor, the view that takes the
        // tap.
        while (!deleteNow.isClickable())
            deleteNow = (View) deleteNow.getParent();
        deleteNow.performClick();
        // Confirms the deletion in the alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Done when the server list is down to three and the detail no longer offers Delete; it
        // then offers Watch.
        VodRig.await(() -> rig.data.getRecordings().size() == 3 && VodRig.find(rig.stack.topPanel(), "Delete") == null);
        rig.assertShown("Watch");

        // back in the list the series has one recording left
        recordings.popContentPanelTo();
        // Returns to the wrapper's list; after settling, the series shows one recording left.
        VodRig.settle();
        assertEquals(new HashSet<>(Arrays.asList("The Garden Gang 1", "Kitchen Quest 1")),
                new HashSet<>(rows((WatchlistRecordingsBaseContentPanel) recordings.m_CategoryPanel)));
    }

    @Test
    public void savedMoviesAreListed() throws Exception {
        // This account has Garden Friends saved; its detail offers Remove and no Watch.
        VodRig rig = new VodRig("viewer@example.com", "popcorn-42");
        WatchlistCategoryWrapperContentPanel saved = new WatchlistCategoryWrapperContentPanel(rig.activity, WatchlistCategories.SavedOnDemand);
        rig.show(saved);
        rig.waitFor("Garden Friends");
        rig.tap("Garden Friends");
        assertTrue(rig.stack.topPanel() instanceof WatchlistOnDemandDetailContentPanel);
        rig.assertShown("Remove");
        assertNull(VodRig.find(rig.stack.topPanel(), "Watch"));
    }

    @Test
    public void leavingTheWatchlistStopsItsCategoryPanel() throws Exception {
        VodRig rig = new VodRig("viewer@example.com", "popcorn-42");
        WatchlistCategoryWrapperContentPanel saved = new WatchlistCategoryWrapperContentPanel(rig.activity, WatchlistCategories.SavedOnDemand);
        rig.show(saved);
        rig.waitFor("Garden Friends");
        WatchlistCategoryBaseContentPanel list = saved.m_CategoryPanel;
        assertTrue(list.activated());
        // another tab takes the content stack: the list no longer follows the data
        rig.stack.initContentPanel(new SearchContentPanel(rig.activity));
        // Another panel taking the content stack, as another tab does, deactivates the watchlist's
        // category panel.
        assertFalse(list.activated());
    }
}
