/*
 * Walks the shared SherbetData singleton through the connectivity check, environment and
 * configuration loads, sign-in and user load. Requests finish on the main looper, so each step is
 * followed by idling that looper until the status stops at an expected value. setUp starts the CMS
 * server and resets the singleton so each test begins from the same state.
 */
package com.galdemex.sherbet.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galdemex.sherbet.App;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cms.CmsServer;

/** The startup data steps against the stand-in CMS server, as the main frame drives them. */
@RunWith(RobolectricTestRunner.class)
public class StartupDataTest {
    private SherbetData data;

    /** Idles the main looper (where requests complete) until done, for at most 20 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Wall-clock deadline, because requests answer in real time while the looper only runs
        // what has already been posted.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the callbacks posted so far, which is where status changes and listener calls
            // happen.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // Fails only after the deadline has passed, so a slow but finished step still gets one
            // last check.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    void awaitStatus(int status) throws InterruptedException {
        // Keeps waiting while the status is 20 or any multiple of ten. For example, 30 or 40 keep
        // the loop going, while 32 or 61 end it and are then compared with the expected value.
        await(() -> data.getStatus() != 20 && data.getStatus() % 10 != 0);
        assertEquals(status, data.getStatus());
    }

    @Before
    public void setUp() throws Exception {
        CmsServer.start();
        data = SherbetData.getInstance();
        // getInstance returns the same object in every test, so sign-in, configuration and
        // environments left by an earlier test are cleared here.
        data.uninitialize();
        data.clearConfiguration();
        data.clearEnvironments();
    }

    void configure() throws Exception {
        data.loadEnvironments();
        awaitStatus(32);
        // The configuration load uses the environment chosen here, picked by name from the list
        // that loadEnvironments just filled.
        data.setEnvironment(data.getEnvironments().getEnvironment(data.getEnvironmentName()));
        data.loadConfiguration();
        awaitStatus(42);
    }

    @Test
    public void startupReachesTheServerLoadsEnvironmentsAndConfigurationSignsInAndLoadsTheUser() throws Exception {
        // Single-element arrays let the anonymous listener change counters that the test method
        // declares.
        int[] changes = {0}, reached = {0};
        data.addListener(new SherbetData.Listener() {
            @Override
            public void onStatusChanged() {
                // Every status change must be reported on the main thread.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                changes[0]++;
                if (data.getStatus() == 23) reached[0]++;
            }
        });
        // The frame's resume asks twice; one answer comes, so the steps after it run once.
        data.checkConnectivity();
        data.checkConnectivity();
        awaitStatus(23);
        // Gives a second connectivity answer time to arrive and be run, so a duplicate would push
        // reached above 1.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reached[0]);

        configure();
        assertFalse(data.hasUpgrade() || data.mustUpgrade());
        assertEquals("1.0", data.getLatestVersion());
        assertEquals("Production", data.getEnvironmentDisplayName());
        assertEquals("http://localhost:18085", data.getCMSUrl());
        assertEquals(12, data.getCmsConfig().channelPageHoursMax());
        assertEquals("m101", data.getCmsConfig().promoGuid());
        assertTrue(data.hasConfiguration());

        data.login("viewer@example.com", "not-my-password", true);
        // A wrong password settles at 61 and leaves no user signed in.
        awaitStatus(61);
        assertFalse(data.loggedIn());

        data.login("viewer@example.com", "popcorn-42", true);
        awaitStatus(63);
        assertTrue(data.loggedIn() && !data.isLurkerUser());
        assertEquals("popcorn-42", data.getLoggingUserPassword());

        data.loadUser();
        awaitStatus(72);
        assertTrue(data.getUser().loaded());
        assertEquals("viewer@example.com", data.getUser().email());
        assertEquals(1201, data.getUser().domain_key());
        // The listener has heard at least ten status changes across all the steps above.
        assertTrue(changes[0] >= 10);
    }

    @Test
    public void aFailedReLoginTellsTheListenersAndKeepsTheCurrentSignIn() throws Exception {
        configure();
        data.loginLurker();
        awaitStatus(63);
        assertTrue(data.isLurkerUser());

        boolean[] told = {false};
        data.addListener(new SherbetData.Listener() {
            @Override
            public void onUserReLogin() {
                told[0] = true;
            }
        });
        // Re-login is reported through onUserReLogin, not through the status, so the wait is on
        // that callback.
        data.reLogin("viewer@example.com", "wrong", true);
        await(() -> told[0]);
        assertFalse(data.getLoggingUserSucceeded());
        // After the failed attempt, the earlier anonymous sign-in stays in place and the status
        // stays at 63.
        assertTrue(data.loggedIn() && data.isLurkerUser());
        assertEquals(63, data.getStatus());
    }

    @Test
    public void noNetworkStopsAtTwentyOne() throws Exception {
        ConnectivityManager manager = (ConnectivityManager)App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the check fails without a request being made.
        shadowOf(manager).setActiveNetworkInfo(null);
        data.checkConnectivity();
        // Read without awaiting, since the status is set before checkConnectivity returns.
        assertEquals(21, data.getStatus());
        assertTrue(data.isFailed());
    }
}
