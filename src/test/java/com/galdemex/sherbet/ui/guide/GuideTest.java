/*
 * Drives the guide's panels inside a Robolectric activity against the local CmsServer, and checks
 * what they show against what GuideRoutes computes for the same channels and times. Each test
 * first calls start, which resets the shared SherbetData and runs its loaders one after another,
 * waiting on each status before the next call. start then mounts a ContentPanelStack as the
 * activity's content. Panels are pushed with show and searched by visible text with find and
 * firstText. The main looper is pumped through await until a condition holds or twenty seconds
 * pass. Recording tests compare the app's recordings with the server's rule list, which send
 * fetches.
 */
package com.galdemex.sherbet.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.Recording;
import com.galdemex.sherbet.data.ScheduleItem;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.ContentPanelStack;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.ui.shared.ContentHolderPanel;
import com.galdemex.sherbet.ui.shared.DetailContentPanel.Command;
import com.galdemex.sherbet.ui.shared.LurkerLoginPanel;
import com.galdemex.sherbet.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.cms.CmsServer;
import stubs.cms.GuideRoutes;

/** The guide's jobs against the stand-in server, from the channel categories to recording. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /**
     * Process-wide singleton; start calls uninitialize on it before loading, so each test reloads
     * from the beginning.
     */
    final SherbetData data = SherbetData.getInstance();
    /**
     * Both are set only by start, after the data has loaded, so every helper that uses them needs
     * start to have run first.
     */
    Activity activity;
    ContentPanelStack stack;

    /** Signs in (a guest when email is null) and walks the startup data to 100, guide loaded. */
    void start(String email) throws Exception {
        // The server must be running before the first load request goes out.
        CmsServer.start();
        data.uninitialize();
        data.loadEnvironments();
        // Each loader runs asynchronously, so the next call waits until the status reaches the
        // value this step ends on, which keeps the steps in order.
        await(() -> data.getStatus() == 32);
        // Picks, from the environments just loaded, the one whose name data reports as current.
        data.setEnvironment(data.getEnvironments().getEnvironment(data.getEnvironmentName()));
        data.loadConfiguration();
        await(() -> data.getStatus() == 42);
        // A null email takes the guest path that the signed-out record test needs; any other email
        // signs in with the fixed password.
        if (email == null)
            data.loginLurker();
        else
            data.login(email, "popcorn-42", false);
        await(() -> data.getStatus() == 63);
        data.loadUser();
        await(() -> data.getStatus() == 72);
        data.loadInitialData();
        await(() -> data.getStatus() == 81);
        data.loadMainData();
        await(() -> data.getStatus() == 91);
        data.loadGuideData();
        await(() -> data.getStatus() == 100);
        // The activity is built only after loading, so the panels created later already have the
        // guide data.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        stack = new ContentPanelStack(activity);
        activity.setContentView(stack);
    }

    /**
     * Polls done, and each round idles the main looper by 100 ms so queued callbacks, request
     * results and animations run, then sleeps 5 ms of real time for background work. The deadline
     * is wall-clock, so after 20000 ms of a false condition the assertion fails with "timed out".
     * A condition that is already true returns at once without pumping.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    <T extends ContentPanel> T show(T panel) throws InterruptedException {
        // Installs the panel as the stack's root; waiting for a non-zero width ensures layout has
        // run before callers look at child views.
        stack.initContentPanel(panel);
        stack.didInit();
        await(() -> panel.getWidth() > 0);
        return panel;
    }

    /** The panel pushed last (it joins the stack's list only after its animation). */
    View top() {
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    /**
     * Depth-first search for the first TextView whose trimmed text equals text exactly, so "
     * Rewind " matches "Rewind"; returns null if none matches. Unlike VodRig.find it does not skip
     * hidden views.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Returns the untrimmed text of the first TextView met depth-first, which here is a schedule
     * day header's label; returns null when the subtree holds no TextView.
     */
    static String firstText(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null)
                return text;
        }
        return null;
    }

    /** The programme the stand-in's rota puts on a channel at a time. */
    static GuideRoutes.Airing airing(int channelId, long time) throws Exception {
        JSONObject guide = GuideRoutes.guide();
        // Asks GuideRoutes for the airings between time and time + 1 and takes the first, so
        // List.get throws if nothing airs at that moment.
        return GuideRoutes.airings(guide, GuideRoutes.channel(guide, channelId), time, time + 1).get(0);
    }

    /** The next airing of a title on a channel's loaded schedule, not starting within a minute. */
    ScheduleItem upcoming(int channelId, String title) {
        // Searches the schedule the app loaded, not the server's. The one-minute margin keeps the
        // chosen airing from starting while the test records it.
        for (ScheduleItem item : data.getChannels().channelWithMoveId(channelId).getSchedule())
            if (item.startTime().getTime() > System.currentTimeMillis() + 60000 && item.title().equals(title))
                return item;
        throw new AssertionError("no upcoming " + title);
    }

    ContentRequest send(String method, String path) throws InterruptedException {
        // Builds the URL through data so the request reaches the current environment's server,
        // runs it, and blocks until the AsyncTask finishes; the caller reads the response.
        ContentRequest request = new ContentRequest(data.makeServerUrl(path));
        request.setMethod(method);
        request.execute();
        await(() -> request.getStatus() == AsyncTask.Status.FINISHED);
        return request;
    }

    /** The stand-in's rule made from this airing's schedule guid, or null. */
    JSONObject serverRule(String guid) throws Exception {
        // Lists every rule the server holds for the signed-in user and matches on guid; callers
        // pass the schedule item's guid.
        JSONArray rules = send("GET", "/v2/user/recording_rules.json").getObjectResponse().getJSONArray("recording_rules");
        for (int i = 0; i < rules.length(); i++)
            if (rules.getJSONObject(i).getString("guid").equals(guid))
                return rules.getJSONObject(i);
        return null;
    }

    /** A program detail that lets the test reach its buttons, popup buttons included. */
    static class Detail extends ProgramDetailContentPanel {
        Detail(Activity activity, ScheduleItem item) {
            super(activity, item);
        }

        /**
         * Looks in the panel first, then, if a command popup is open, in the popup's content view,
         * because popup commands are not children of the panel. Returns null when neither has the
         * id.
         */
        View button(int command) {
            View button = findViewById(command);
            return (button == null && m_CommandPopup != null) ? m_CommandPopup.getContentView().findViewById(command) : button;
        }

        String label(int command) {
            // Returns null when the button is absent, so the stop test can see the Delete command
            // disappear.
            return button(command) != null ? ((TextButtonControl) button(command)).getTitle().toString() : null;
        }

        int ruleType() {
            // The tests expect 1 here after recording this episode and 0 after stopping.
            return m_ContentRecordingRuleType;
        }

        boolean popupShown() {
            // Stays true while the panel holds a popup; the refused-record test relies on the
            // popup surviving the error.
            return m_CommandPopup != null;
        }
    }

    Detail detail(ScheduleItem item) throws InterruptedException {
        Detail detail = show(new Detail(activity, item));
        // Returns only once the panel has its detail and its Record button, so callers can click
        // straight away.
        await(() -> detail.m_ScheduleItemDetail != null && detail.button(Command.Record) != null);
        return detail;
    }

    void choose(Detail detail, int command) throws InterruptedException {
        // Record opens the popup of recording choices; the second click picks one of them by
        // command id through Detail.button.
        detail.button(Command.Record).performClick();
        assertTrue(detail.popupShown());
        detail.button(command).performClick();
    }

    /**
     * Accepts the latest dialog, used after the stop command asks for confirmation.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void categoriesListAllRewindAndTheGenres() throws Exception {
        start("viewer@example.com");
        ChannelCategoriesContentPanel categories = show(new ChannelCategoriesContentPanel(activity));
        List<String> names = new ArrayList<>();
        // Only main categories are collected, in the order getCategoriesList returns them.
        for (int category : categories.m_Categories.getCategoriesList())
            if (categories.m_Categories.isCategoryMain(category))
                names.add(categories.m_Categories.getDisplayCategoryName(category));
        assertEquals(Arrays.asList("All", "Rewind", "News", "Sports", "Movies", "Kids", "Entertainment", "Other"), names);

        View rewind = find(categories, "Rewind");
        // The label is a TextView inside the row, so climbing parents until one is clickable
        // reaches the view that takes the tap.
        while (!rewind.isClickable())
            rewind = (View) rewind.getParent();
        rewind.performClick();
        // The tap pushes a channels panel for the chosen category, read straight after the click.
        ChannelsContentPanel channels = (ChannelsContentPanel) top();
        assertEquals("REWIND CHANNELS", channels.m_HeadingBar.m_TitleButton.getTitle().toString());
        List<String> titles = new ArrayList<>();
        for (Object row : channels.m_ContentList)
            titles.add(((Channel) row).title());
        assertEquals(Arrays.asList("Lanvidor News", "Cinema Classic"), titles);
    }

    @Test
    public void aCategorysChannelsShowWhatIsOnNow() throws Exception {
        start("viewer@example.com");
        ChannelsContentPanel all = show(new ChannelsContentPanel(activity, ChannelCategories.All));
        // The All list mixes section heading strings with Channel rows. The first entry is the
        // News heading, and Other is second from last, so exactly one channel follows it.
        assertEquals("NEWS", all.m_ContentList.get(0));
        assertEquals("OTHER", all.m_ContentList.get(all.m_ContentList.size() - 2));
        int rows = 0;
        for (int i = 0; i < all.m_ContentList.size(); i++) {
            if (!(all.m_ContentList.get(i) instanceof Channel))
                continue;
            Channel channel = (Channel) all.m_ContentList.get(i);
            // Builds each row's view straight from the adapter, without scrolling, and compares
            // its title with what GuideRoutes says airs on that channel now; the channel title
            // serves as the failure message.
            ChannelsContentPanel.ChannelListItemView row = (ChannelsContentPanel.ChannelListItemView) all.m_ListAdaptor.getView(i, null, all.m_ListView);
            assertEquals(channel.title(), airing(channel.move_channel_id(), System.currentTimeMillis()).programme.getString("title"), row.m_TitleView.getText().toString());
            rows++;
        }
        assertEquals(7, rows); // Family Time is both kids and entertainment
    }

    @Test
    public void aChannelsScheduleComesByDayAndAFurtherDayLoads() throws Exception {
        start("viewer@example.com");
        // The list is found among the panel's direct children; if there are several, the last
        // ListView wins.
        ChannelScheduleContentPanel schedule = show(new ChannelScheduleContentPanel(data.getChannels().channelWithMoveId(101), activity));
        ListView list = null;
        for (int i = 0; i < schedule.getChildCount(); i++)
            if (schedule.getChildAt(i) instanceof ListView)
                list = (ListView) schedule.getChildAt(i);
        Adapter adapter = list.getAdapter();
        // Rows arrive asynchronously, so the adapter starts empty.
        await(() -> adapter.getCount() > 0);

        String day = null;
        int items = 0;
        // Rows are either ScheduleItem entries or day headers. Each item must fall under the last
        // header seen, comparing the upper-cased display date with the header text; index 0 is a
        // header, so day is set before the first item.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ScheduleItem) {
                ScheduleItem item = (ScheduleItem) adapter.getItem(i);
                assertEquals(item.title(), day, Utils.formatScheduleStartDisplayDate(item.startTime()).toUpperCase());
                items++;
            } else {
                day = firstText(adapter.getView(i, null, list));
            }
        }
        assertTrue(items > 8);
        // Lanvidor News rewinds 24 hours, so its list starts a day back
        assertTrue(((ScheduleItem) adapter.getItem(1)).startTime().getTime() <= System.currentTimeMillis() - 23 * GuideRoutes.HOUR);

        // the last header is a day nine days on, not loaded yet
        int last = adapter.getCount() - 1;
        GregorianCalendar today = new GregorianCalendar();
        // Adds nine to today's day of month and lets GregorianCalendar roll into the next month.
        // For example, on the 25th of a 30-day month, day 34 becomes the 4th of the next month.
        GregorianCalendar later = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) + 9);
        assertEquals(Utils.formatScheduleStartDisplayDate(later.getTime()).toUpperCase(), firstText(adapter.getView(last, null, list)));
        // Tapping the not-yet-loaded day header makes the panel fetch that day, and the wait ends
        // once rows appear after it.
        adapter.getView(last, null, list).performClick();
        await(() -> adapter.getCount() > last + 1);

        JSONObject guide = GuideRoutes.guide();
        List<GuideRoutes.Airing> expected = GuideRoutes.airings(guide, GuideRoutes.channel(guide, 101), later.getTimeInMillis(), later.getTimeInMillis() + GuideRoutes.DAY);
        // The rows after the header must match, in count and then guid by guid, the airings
        // GuideRoutes lists for that 24-hour span.
        assertEquals(expected.size(), adapter.getCount() - last - 1);
        for (int i = 0; i < expected.size(); i++)
            assertEquals(expected.get(i).guid(), ((ScheduleItem) adapter.getItem(last + 1 + i)).guid());
    }

    @Test
    public void aProgramsDetailShowsTheStandInsData() throws Exception {
        start("viewer@example.com");
        // Takes what is on channel 104 now, then looks up the same airing on the server by its
        // start time.
        ScheduleItem item = data.getChannels().channelWithMoveId(104).getCurrentScheduleItem();
        GuideRoutes.Airing airing = airing(104, item.startTime().getTime());
        JSONObject programme = airing.programme;
        Detail detail = detail(item);

        assertNotNull(find(detail, programme.getString("short_description")));
        assertNotNull(find(detail, "RATED " + programme.getString("tv_rating")));
        // Season and episode come from the airing number: the tens digit plus one is the season
        // and the units digit plus one is the episode, so number 37 gives Season 4, Episode 8.
        assertNotNull(find(detail, String.format("Season %d, Episode %d on Family Time", 1 + airing.number / 10 % 10, 1 + airing.number % 10)));
        assertNotNull(find(detail, "Watch"));
        assertNotNull(find(detail, programme.getJSONArray("cast").getString(0)));
    }

    @Test
    public void recordThisEpisodeThenStopIt() throws Exception {
        start("viewer@example.com");
        // Takes a Sports Desk airing more than a minute away on channel 102; the server must have
        // no rule for it before the test.
        ScheduleItem item = upcoming(102, "Sports Desk");
        Detail detail = detail(item);
        assertNull(serverRule(item.guid()));

        choose(detail, Command.RecordCreateTimerThis);
        // Finishes when the app's recordings include one for this guid and the panel's Delete
        // command reads Skip.
        await(() -> data.getRecordings().recordingWithScheduleGuid(item.guid()) != null && "Skip".equals(detail.label(Command.Delete)));
        assertEquals("this", serverRule(item.guid()).getString("recording_type"));
        assertEquals(1, detail.ruleType());
        Recording recording = data.getRecordings().recordingWithScheduleGuid(item.guid());
        assertEquals(1, recording.getTimeStatus(item.getChannel())); // scheduled

        choose(detail, Command.RecordStopTimer);
        // The stop command is followed by a dialog that confirm accepts.
        confirm();
        // Both the app's recording and the Delete button must be gone before the server's list is
        // checked for the guid.
        await(() -> data.getRecordings().recordingWithScheduleGuid(item.guid()) == null && detail.button(Command.Delete) == null);
        assertNull(serverRule(item.guid()));
        assertEquals(0, detail.ruleType());
    }

    @Test
    public void aRecordCommandTheServerRefusesIsReportedAndKeepsThePopup() throws Exception {
        start("viewer@example.com");
        // Public Access is not recordable
        ScheduleItem item = upcoming(106, "Community Corner");
        Detail detail = detail(item);

        choose(detail, Command.RecordCreateTimerThis);
        // The refusal shows as an alert with the message below, while the record popup stays open.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Failed to set up recording for this episode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(detail.popupShown());
    }

    @Test
    public void aRecordCommandWhileSignedOutAsksToSignInFirst() throws Exception {
        start(null);
        // Signed in as a guest through start(null). A record tap opens no popup and instead pushes
        // a holder panel that wraps the sign-in panel and shows the reason.
        Detail detail = detail(data.getChannels().channelWithMoveId(101).getCurrentScheduleItem());
        detail.button(Command.Record).performClick();
        assertFalse(detail.popupShown());
        await(() -> top() instanceof ContentHolderPanel);
        assertTrue(((ContentHolderPanel) top()).getContentView() instanceof LurkerLoginPanel);
        assertNotNull(find(top(), "You must be signed in to record this."));
    }
}
