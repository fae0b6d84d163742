/*
 * Drives SherbetPlayerControl through initialization, live playback, suspend and resurrect, a hard
 * teardown, stop and failures. setUp records each listener callback by name in events, attaches
 * the player to a MovePlayerWindow and fires surfaceCreated on the window's fake surface holder so
 * playback has a surface. Time moves by advancing the main looper's clock with idle.
 */
package com.galdemex.sherbet.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.galdemex.sherbet.data.Channel;
import com.veldarel.android.MovePlayerControl;
import com.veldarel.android.MovePlayerControl.PlayStatus;
import com.veldarel.android.MovePlayerWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;


/** The player's jobs, through MovePlayerControl and the engine, native library and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SherbetPlayerControlTest {
	static final String PE = "http://localhost:18085/pe";

	SherbetPlayerControl player;
	MovePlayerWindow window;
	/**
	 * Listener callback names in the order they arrive, used to count reports.
	 */
	List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		player = new SherbetPlayerControl(app);
		player.addListener(new SherbetPlayerControl.Listener() {
			public void onPlayerInitialized() { events.add("initialized"); }
			public void onHeartbeatStatusChanged() { events.add("heartbeat"); }
			public void onRemoteStatusChanged() { events.add("remote"); }
			public void onErrorStateChanged() { events.add("error"); }
		});
		window = new MovePlayerWindow(app);
		window.activate(player);
		// Iterates over a copy so that a callback which adds or removes holder callbacks does not
		// break the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder().getCallbacks()))
			callback.surfaceCreated(holder());
	}

	ShadowSurfaceView.FakeSurfaceHolder holder() {
		return shadowOf(window.getSurfaceView()).getFakeSurfaceHolder();
	}

	static void idle(long ms) {
		// Advances the looper's clock by ms and runs every task that falls due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void playChannel() throws Exception {
		// initialize must have finished before start, hence the short idle between them.
		player.initialize(PE);
		idle(10);
		Channel channel = new Channel(new JSONObject().put("id", 101).put("title", "Lanvidor News").put("qvt_url", "http://localhost:18085/live/101.m3u8"));
		player.start(new MovePlayerControl.StartParams(channel, channel.qvt_url(), -1, MovePlayerControl.PlayingStatus.ALL));
		// One second lets the stream open and the first heartbeat complete.
		idle(1000);
	}

	@Test
	public void initializeReportsInitialized() {
		player.initialize(PE);
		assertTrue(player.isInitializing());
		idle(10);
		assertTrue(player.isInitialized());
		assertTrue(player.isInitializeSucceeded());
		// Only the initialized callback fires.
		assertEquals(1, events.size());
	}

	@Test
	public void aChannelPlaysLiveAndItsPositionAdvances() throws Exception {
		playChannel();
		assertEquals(PlayStatus.Playing, player.getPlayStatus());
		assertTrue(player.isStreaming());
		assertTrue(player.isHeartbeatStatusSucceeded());
		long position = player.getPosition();
		idle(3000);
		// Position must advance by at least the 3000 ms that were idled.
		assertTrue(player.getPosition() >= position + 3000);
		assertTrue(player.atLiveTV());
	}

	@Test
	public void resurrectAfterSuspendReturnsToLive() throws Exception {
		playChannel();
		player.suspend();
		idle(10);
		assertTrue(player.isSuspended());
		// A minute in suspension, after which resurrect must still bring playback back to live.
		idle(60000);
		player.resurrect();
		idle(1000);
		assertFalse(player.isSuspended());
		assertEquals(PlayStatus.Playing, player.getPlayStatus());
		assertTrue(player.atLiveTV());
	}

	@Test
	public void aPlayerTornDownHardPlaysAgain() throws Exception {
		playChannel();
		// After a hard teardown, the player must accept the whole sequence again from initialize.
		player.uninitialize_hard();
		playChannel();
		assertEquals(PlayStatus.Playing, player.getPlayStatus());
		assertTrue(player.isStreaming());
	}

	@Test
	public void stopEndsTheSession() throws Exception {
		playChannel();
		player.stop();
		idle(3000);
		assertFalse(player.isStarted());
		assertFalse(player.isStreaming());
		assertEquals(PlayStatus.Stopped, player.getPlayStatus());
		// Stop resets the position to -1.
		assertEquals(-1, player.getPosition());
	}

	@Test
	public void anEngineErrorIsAnErrorStatus() throws Exception {
		playChannel();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder().getCallbacks()))
			callback.surfaceDestroyed(holder());
		idle(10);
		assertTrue(player.isError());
		assertEquals(PlayStatus.Error, player.getPlayStatus());
		assertEquals(7, player.getError().getCode());
	}

	@Test
	public void aSourceThatFailsToInitializeIsReportedOnce() {
		player.initialize("not a url");
		idle(10);
		assertTrue(player.isInitializeFailed());
		// An unparseable address fails when the source is created, and the failure is reported
		// through a single event.
		assertEquals(16, player.sourceCreateResult());
		assertEquals(1, events.size());
	}
}
