/*
 * Each test clears the SherbetData singleton, launches MainActivity through LaunchApp with a
 * chosen Intent and saved preferences, then waits with await and awaitPanel for MainFrame's
 * startup panel or player state. OtherBuildApp replaces chosen string resources to run start-up
 * under another version or environment, and Billing switches whether charges succeed; both are
 * static and reset in tearDown. Helpers build the options menu the way the framework does, find
 * its items by title and read the latest AlertDialog.
 */
package com.galdemex.sherbet.ui;

import static com.lanvidor.LaunchApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.galdemex.sherbet.MainActivity;
import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.startup.ForgotPasswordPanel;
import com.galdemex.sherbet.ui.startup.InitEnvironmentPanel;
import com.galdemex.sherbet.ui.startup.LoginPanel;
import com.galdemex.sherbet.ui.startup.MigrationPanel;
import com.galdemex.sherbet.ui.startup.SplashPanel;
import com.galdemex.sherbet.ui.startup.UpgradeAvailablePanel;
import com.galdemex.sherbet.ui.yosemite.ConfirmTransaction;
import com.galdemex.sherbet.ui.yosemite.ConnectAccountsPanel;
import com.galdemex.sherbet.ui.yosemite.CreditCardErrorPanel;
import com.galdemex.sherbet.ui.yosemite.LoginOrSignMeUpPanel;
import com.galdemex.sherbet.ui.yosemite.PurchaseDone;
import com.galdemex.sherbet.ui.yosemite.RentItPanel;
import com.galdemex.sherbet.ui.yosemite.SamsungLoginPanel;
import com.galdemex.sherbet.ui.yosemite.UserLoadError;
import com.lanvidor.LaunchApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubs.billing.Billing;

/** The app's start, sign-in and account jobs, driven through com.lanvidor.MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** A movie of the stand-in catalogue with a rental offer. */
    static final String RentableVodId = "m104";

    /** The app with some strings of this build replaced, as another build of it would have them. */
    public static class OtherBuildApp extends com.lanvidor.App {
        /**
         * Keyed by resource id and static, so a test fills it before launch and tearDown clears
         * it; ids absent here fall through to the real string.
         */
        static final Map<Integer, String> STRINGS = new HashMap<>();
        Resources m_Resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // The wrapping Resources is made once per app, on the first call, and shares the base
            // assets, metrics and configuration.
            if (m_Resources == null)
                m_Resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only getString(int) is overridden; getText, getString with format
                        // arguments and other lookups still return the build's values.
                        return STRINGS.containsKey(id) ? STRINGS.get(id) : super.getString(id);
                    }
                };
            return m_Resources;
        }
    }

    ActivityController<com.lanvidor.MainActivity> controller;
    MainFrame frame;

    @Before
    public void setUp() throws Exception {
        // Cleared so every test launches with new SherbetData.
        Field instance = SherbetData.class.getDeclaredField("m_Instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Static overrides and the billing switch are reset here so no test's settings reach the
        // next.
        OtherBuildApp.STRINGS.clear();
        Billing.setPaying(false);
        if (controller != null)
            controller.pause().stop().destroy();
        if (SherbetPlayerControl.getInstance() != null)
            SherbetPlayerControl.getInstance().uninitialize();
    }

    void start(Intent intent) throws Exception {
        controller = LaunchApp.start(intent);
        frame = MainFrame.getInstance();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    <T> T awaitPanel(Class<T> type) throws InterruptedException {
        await(30000, () -> type.isInstance(frame.m_StartupPanel));
        return (T)frame.m_StartupPanel;
    }

    /**
     * Launch, splash, sign-in button, then the form; every test that starts signed out begins
     * here.
     */
    LoginPanel toSignInForm() throws Exception {
        start(new Intent());
        awaitPanel(SplashPanel.class).m_LoginButton.performClick();
        return awaitPanel(LoginPanel.class);
    }

    /**
     * Full-screen mode with a started player is the goal state of every sign-in path; the source
     * must also be a Channel.
     */
    void awaitPlaying() throws InterruptedException {
        await(60000, () -> frame.m_DisplayMode == MainFrame.DisplayMode.FullScreen
            && SherbetPlayerControl.getInstance().isStarted());
        assertTrue(SherbetPlayerControl.getInstance().getStartParams().getContentSource() instanceof Channel);
    }

    void startSignedIn() throws Exception {
        prefs().edit().putString("user_email", "viewer@example.com").putString("user_password", "popcorn-42").commit();
        start(new Intent());
        // Checked right after start: with saved credentials the first startup panel must already
        // not be the splash.
        assertFalse(frame.m_StartupPanel instanceof SplashPanel);
        awaitPlaying();
    }

    List<MenuItem> menu() {
        // The menu is built on a RoboMenu as the framework would, create then prepare, and read
        // back in order.
        Menu menu = new RoboMenu(controller.get());
        controller.get().onCreateOptionsMenu(menu);
        controller.get().onPrepareOptionsMenu(menu);
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            items.add(menu.getItem(i));
        return items;
    }

    MenuItem menuItem(String title) {
        for (MenuItem item : menu())
            if (item.getTitle().toString().equals(title))
                return item;
        // A missing title fails the test here rather than passing a null to onOptionsItemSelected.
        throw new AssertionError("no menu item " + title);
    }

    AlertDialog awaitDialog(String message) throws InterruptedException {
        // Only the most recent dialog is examined, and its message must match exactly.
        await(10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        assertEquals(message, org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void firstStartShowsTheSplashThenTheSignInForm() throws Exception {
        LoginPanel login = toSignInForm();
        assertEquals("", login.m_UserEmailEdit.getText().toString());
        // The form must come up empty, at data status 51.
        assertEquals(51, SherbetData.getInstance().getStatus());
    }

    void assertInsideTheWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Only the bottom edge is checked: the view's top in the window plus its height must not
        // pass the decor view's height.
        assertTrue(at[1] + view.getHeight() <= controller.get().getWindow().getDecorView().getHeight());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void theFormsLastControlAndThePlayersStatusBarShowBelowTheActionBar() throws Exception {
        LoginPanel login = toSignInForm();
        // Scrolling by the content's full height brings the form's last control, the sign-up
        // button, into place before its position is read.
        login.m_ContentScrollView.scrollTo(0, login.m_ContentScrollView.getChildAt(0).getHeight());
        assertInsideTheWindow(login.m_SignupButton);
        login.m_UserEmailEdit.setText("viewer@example.com");
        login.m_UserPasswordEdit.setText("popcorn-42");
        login.m_LoginButton.performClick();
        awaitPlaying();
        frame.onClickPlayer.onTap();
        // A tap shows the status bar; its height is awaited so the window check runs on a laid-out
        // bar.
        await(5000, () -> frame.m_PlayerStatusBar.getHeight() > 0);
        assertInsideTheWindow(frame.m_PlayerStatusBar);
    }

    @Test
    public void signingInWithTheStandInsUserReachesFullScreenWithAChannelPlaying() throws Exception {
        LoginPanel login = toSignInForm();
        login.m_UserEmailEdit.setText("viewer@example.com");
        login.m_UserPasswordEdit.setText("popcorn-42");
        login.m_LoginButton.performClick();
        awaitPlaying();
        assertNull(frame.m_StartupPanel);
        assertEquals("viewer@example.com", prefs().getString("user_email", ""));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldDoesNotSignIn() throws Exception {
        LoginPanel login = toSignInForm();
        // A one-slot array lets the listener count how many times the status becomes 61.
        int[] failures = {0};
        SherbetData.getInstance().addListener(new SherbetData.Listener() {
            @Override
            public void onStatusChanged() {
                if (SherbetData.getInstance().getStatus() == 61)
                    failures[0]++;
            }
        });
        login.m_UserEmailEdit.setText("viewer@example.com");
        login.m_UserPasswordEdit.setText("popcorn-41");
        login.m_LoginButton.performClick();
        // Exactly one failure per attempt: the count must reach 1 after the wrong password and 2
        // after the empty one.
        await(20000, () -> failures[0] == 1);
        assertEquals("Incorrect email/password", login.m_ErrorLabel.getText().toString());

        login.m_UserPasswordEdit.setText("");
        login.m_LoginButton.performClick();
        await(20000, () -> failures[0] == 2);
        assertFalse(SherbetData.getInstance().loggedIn());
        assertTrue(frame.m_StartupPanel instanceof LoginPanel);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onALandscapePhoneTheMigrationNoticeStartsInsideItsScrollView() throws Exception {
        LoginPanel login = toSignInForm();
        // This account reaches the migration notice instead of the player.
        login.m_UserEmailEdit.setText("returning@example.com");
        login.m_UserPasswordEdit.setText("old-password");
        login.m_LoginButton.performClick();
        MigrationPanel migration = awaitPanel(MigrationPanel.class);
        // The icon's top is checked only after the back control has a height, so the layout has
        // run.
        await(5000, () -> migration.m_BackControl.getHeight() > 0);
        assertTrue(migration.m_IconView.getTop() >= 0);
    }

    @Test
    public void aSavedUserSignsInByItselfOnTheNextStart() throws Exception {
        startSignedIn();
    }

    @Test
    public void forgotPasswordSendsTheReset() throws Exception {
        LoginPanel login = toSignInForm();
        login.m_UserEmailEdit.setText("viewer@example.com");
        login.m_ForgotPasswordButton.performClick();
        ForgotPasswordPanel forgot = awaitPanel(ForgotPasswordPanel.class);
        // The email typed on the sign-in form carries into the reset form.
        assertEquals("viewer@example.com", forgot.m_UserEmailEdit.getText().toString());
        forgot.m_SendButton.performClick();
        await(20000, () -> forgot.m_StatusLabel.getText().toString().equals("Email has been sent."));
    }

    @Test
    @Config(application = OtherBuildApp.class)
    public void aForcedUpgradeStopsAtTheUpgradePanel() throws Exception {
        // With the version string set to 0.9, start-up must stop at the forced-upgrade panel with
        // status 32.
        OtherBuildApp.STRINGS.put(R.string.app_version, "0.9");
        start(new Intent());
        awaitPanel(SplashPanel.class).m_LoginButton.performClick();
        UpgradeAvailablePanel upgrade = awaitPanel(UpgradeAvailablePanel.class);
        // A forced upgrade has no continue button at all; the field stays null.
        assertNull(upgrade.m_ContinueButton);
        // The label's text is read only after it has been laid out with a width.
        await(5000, () -> upgrade.m_InstructionsLabel.getWidth() > 0);
        assertEquals("You Must Upgrade", upgrade.m_InstructionsLabel.getText().toString());
        assertTrue(SherbetData.getInstance().mustUpgrade());
        assertEquals(32, SherbetData.getInstance().getStatus());
    }

    @Test
    @Config(application = OtherBuildApp.class, qualifiers = "w960dp-h540dp-land-mdpi")
    public void aForcedUpgradeOnALandscapeTabletStopsAtTheUpgradePanel() throws Exception {
        // Runs the same body under tablet qualifiers; setUp and tearDown run around it once.
        aForcedUpgradeStopsAtTheUpgradePanel();
    }

    @Test
    @Config(application = OtherBuildApp.class)
    public void theEnvironmentChooserAppearsWhenNoEnvironmentIsSet() throws Exception {
        // An empty environment string must bring up the chooser after the splash.
        OtherBuildApp.STRINGS.put(R.string.app_server_environment, "");
        start(new Intent());
        awaitPanel(SplashPanel.class).m_LoginButton.performClick();
        InitEnvironmentPanel chooser = awaitPanel(InitEnvironmentPanel.class);
        // Every TextButtonControl child titled Staging is clicked; the choice is stored lower-case
        // under environment_name and used by the data.
        for (int i = 0; i < chooser.getChildCount(); i++)
            if (chooser.getChildAt(i) instanceof com.galdemex.sherbet.ui.controls.TextButtonControl
                && "Staging".contentEquals(((com.galdemex.sherbet.ui.controls.TextButtonControl)chooser.getChildAt(i)).getTitle()))
                chooser.getChildAt(i).performClick();
        awaitPanel(LoginPanel.class);
        assertEquals("staging", prefs().getString("environment_name", ""));
        assertEquals("staging", SherbetData.getInstance().getEnvironment().getName());
    }

    @Test
    public void theMenuAndTheTabBarOpenGuideWatchlistMoviesSearchAndSettings() throws Exception {
        startSignedIn();
        List<String> titles = new ArrayList<>();
        for (MenuItem item : menu())
            titles.add(item.getTitle().toString());
        assertEquals(List.of("Guide", "Watchlist", "Movies", "Search", "Settings", "Sign Out"), titles);

        // Modes follow the first five menu titles in order, so index i pairs a title with its
        // mode; Sign Out is left out.
        int[] modes = {MainFrame.ContentMode.Guide, MainFrame.ContentMode.Watchlist, MainFrame.ContentMode.OnDemand,
            MainFrame.ContentMode.Search, MainFrame.ContentMode.Settings};
        for (int i = 0; i < modes.length; i++) {
            int mode = modes[i];
            controller.get().onOptionsItemSelected(menuItem(titles.get(i)));
            await(10000, () -> frame.m_ContentMode == mode && frame.m_DisplayMode == MainFrame.DisplayMode.ContentPanel
                && frame.contentPanelStack().rootPanel() != null);
        }
        // The mode left shown by the menu loop is skipped, since its wait would pass without any
        // click.
        for (int mode : modes) {
            if (mode == frame.m_ContentMode)
                continue;
            // Tab views use the ContentMode values as their ids.
            frame.m_TabBar.findViewById(mode).performClick();
            await(10000, () -> frame.m_ContentMode == mode && frame.contentPanelStack().rootPanel() != null);
        }
    }

    @Test
    public void signingOutReturnsToTheSignInForm() throws Exception {
        startSignedIn();
        controller.get().onOptionsItemSelected(menuItem("Sign Out"));
        // The confirmation names the account; its positive button signs out, and start-up returns
        // to the splash.
        awaitDialog("Sign Out / viewer@example.com?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitPanel(SplashPanel.class).m_LoginButton.performClick();
        // The sign-in form must not keep the old email after sign-out.
        assertEquals("", awaitPanel(LoginPanel.class).m_UserEmailEdit.getText().toString());
        assertFalse(SherbetData.getInstance().loggedIn());
    }

    @Test
    public void backOnTheFullScreenPlayerAsksToExit() throws Exception {
        startSignedIn();
        // Confirming the dialog must leave the activity finishing, which isFinishing shows within
        // 10 s.
        controller.get().onBackPressed();
        awaitDialog("Close Lanvidor TV?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(10000, () -> controller.get().isFinishing());
    }

    @Test
    public void openedForAMovieTheAccountPanelsLeadToRentingItAnUnpaidChargeIsShownAndWatchLaterPlaysAChannel() throws Exception {
        // Opened with a movie id and a TV code, the app skips the splash and starts on the account
        // panels.
        start(new Intent().putExtra(MainActivity.ExtraVodId, RentableVodId).putExtra(MainActivity.ExtraYosemiteCode, "tv-code-5521"));
        assertFalse(frame.m_StartupPanel instanceof SplashPanel);
        awaitPanel(LoginOrSignMeUpPanel.class).m_LoginButton.performClick();
        SamsungLoginPanel login = awaitPanel(SamsungLoginPanel.class);
        login.m_UserEmailEdit.setText("viewer@example.com");
        login.m_UserPasswordEdit.setText("popcorn-42");
        login.m_LoginButton.performClick();
        awaitPanel(ConnectAccountsPanel.class).m_ConnectButton.performClick();
        awaitPanel(RentItPanel.class).m_RentButton.performClick();
        // By the rent step the account is linked and carries this id.
        assertEquals("tv-5521", SherbetData.getInstance().getUser().linkedId());
        awaitPanel(ConfirmTransaction.class).m_ConfirmButton.performClick();
        CreditCardErrorPanel unpaid = awaitPanel(CreditCardErrorPanel.class);
        assertTrue(unpaid.m_TitleLabel.getText().toString().startsWith("There was a problem charging your account"));
        // While the charge is unpaid the player must stay unstarted.
        assertFalse(SherbetPlayerControl.getInstance().isStarted());

        // Paid on a second try; WATCH LATER returns to the app as after a plain sign-in.
        Billing.setPaying(true);
        // Retry goes back to the rent panel, and the rent and confirm steps run again.
        unpaid.m_RetryButton.performClick();
        awaitPanel(RentItPanel.class).m_RentButton.performClick();
        awaitPanel(ConfirmTransaction.class).m_ConfirmButton.performClick();
        awaitPanel(PurchaseDone.class).m_LaterButton.performClick();
        awaitPlaying();
    }

    @Test
    public void aLaunchWithAnUnknownTvCodeEndsAtTheLoadError() throws Exception {
        prefs().edit().putString("user_email", "viewer@example.com").putString("user_password", "popcorn-42").commit();
        start(new Intent().putExtra(MainActivity.ExtraYosemiteCode, "tv-code-none"));
        awaitPanel(UserLoadError.class);
        // Saved credentials with an unknown code still end at UserLoadError, with status 12.
        assertEquals(12, SherbetData.getInstance().getStatus());
    }

    @Test
    public void verifyingThePasswordWithoutTheAccountServiceReportsCanceled() throws Exception {
        start(new Intent());
        // Starts at 1, not RESULT_CANCELED, so the assert proves the listener ran; it must run
        // before the verify call returns, since the value is read at once.
        int[] result = {1};
        MainActivity.getInstance().verifySamsungPassword(new MainActivity.Listener() {
            @Override
            public void onActivityResult(int resultCode) {
                result[0] = resultCode;
            }
        });
        assertEquals(Activity.RESULT_CANCELED, result[0]);
    }
}
