/*
 * Each test clears SherbetData, saves credentials so the app signs in by itself, launches
 * MainActivity through LaunchApp, then acts on MainFrame's views and the SherbetPlayerControl
 * singleton. startPlaying waits until a channel streams and shows the bars, and dragBack builds
 * touch events for the progress handle. pullFrom makes a remote device run the app and points the
 * launch at it. Assertions poll with await under time limits, and tearDown destroys the activity
 * and uninitializes the player.
 */
package com.galdemex.sherbet.ui;

import static com.lanvidor.LaunchApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.data.ParentalControls;
import com.galdemex.sherbet.data.Remote;
import com.galdemex.sherbet.data.Resumes;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.folder.FolderAsset;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.controls.ClosedCaptionControl;
import com.galdemex.sherbet.ui.controls.ProgressControl;
import com.galdemex.sherbet.ui.moveplay.RemotePlayersPanel;
import com.galdemex.sherbet.ui.shared.ContentHolderPanel;
import com.galdemex.sherbet.ui.startup.InitStatusPanel;
import com.galdemex.sherbet.ui.yosemite.NothingToPull;
import com.galdemex.sherbet.utils.Screen;
import com.lanvidor.LaunchApp;
import com.veldarel.android.MovePlayerControl.HeartbeatStatus;
import com.veldarel.android.MovePlayerControl.PlayStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import stubs.player.ShadowVoEvbeVioSource;
import stubs.remote.RemoteDevices;

/** The player screen's jobs (bars, overlays, captions, remote players), through the signed-in app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayerScreenTest {
	/**
	 * Set by start; controller stays null until a launch, which tearDown checks before destroying
	 * it.
	 */
	ActivityController<com.lanvidor.MainActivity> controller;
	MainFrame frame;
	SherbetPlayerControl player;

	@Before
	public void setUp() throws Exception {
		// m_Instance is cleared by reflection so each test gets new SherbetData instead of the
		// previous test's.
		Field instance = SherbetData.class.getDeclaredField("m_Instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("user_email", "viewer@example.com").putString("user_password", "popcorn-42").commit();
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		if (SherbetPlayerControl.getInstance() != null)
			SherbetPlayerControl.getInstance().uninitialize();
	}

	/**
	 * Frame and player exist only after launch, so they are read here; the parental test restarts
	 * and calls this again to refresh them.
	 */
	void start() throws Exception {
		controller = LaunchApp.start(new Intent());
		frame = MainFrame.getInstance();
		player = SherbetPlayerControl.getInstance();
	}

	// Signed in, the app plays its channel; a tap on the video brings up the bars.
	void startPlaying() throws Exception {
		start();
		// Ready means streaming, a non-negative position and status-bar content, so every check
		// that follows has data.
		await(60000, () -> player.isStreaming() && player.getPosition() >= 0
			&& frame.m_PlayerStatusBar.getContentSource() != null);
		// The tap shows the bars; waiting for a laid-out progress control keeps dragBack from
		// computing with a zero width.
		frame.onClickPlayer.onTap();
		await(5000, () -> frame.m_PlayerProgressBar.m_ProgressControl.getWidth() > 0);
	}

	MotionEvent touch(int action, float x) {
		// Only x varies between calls: y is 10, there is no meta state, and both times are now.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
	}

	// Grabs the progress handle and drags it back to half its position; returns where it is.
	float dragBack() {
		ProgressControl progress = frame.m_PlayerProgressBar.m_ProgressControl;
		// The handle's centre is mapped to x = position × travel + ddpX(10), with travel the width
		// less ddpX(20). Example with ddpX(10) = 10 and ddpX(20) = 20 on a 520 px control at 0.6:
		// travel is 500, the down lands at 310, the move subtracts 150 and ends at 160, that is
		// position 0.3.
		float travel = progress.getWidth() - Screen.ddpX(20);
		float x = progress.getPosition() * travel + Screen.ddpX(10);
		progress.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x));
		// Position is read again after the down event, so the move halves whatever position the
		// handle had when grabbed.
		x -= progress.getPosition() * travel / 2;
		progress.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x));
		return x;
	}

	@Test
	public void playingAChannelFillsTheStatusBarAndTheProgressBar() throws Exception {
		startPlaying();
		ContentItem playing = frame.m_PlayerStatusBar.getContentSource();
		assertTrue(playing.title().length() > 0);
		assertEquals(playing.title(), frame.m_PlayerStatusBar.m_ProgramTitleButton.getTitle().toString());
		await(5000, () -> "LIVE TV".contentEquals(frame.m_PlayerStatusBar.m_ProgramStatusButton.getTitle()));
		assertFalse(frame.m_PlayerStatusBar.m_ProgramTimeLabel.getText().toString().isEmpty());

		ProgressControl progress = frame.m_PlayerProgressBar.m_ProgressControl;
		assertTrue(progress.getEnabled());
		// Both spans are cut to whole seconds by long division before the float divide; e.g. start
		// 0, stop 3,600,000 ms and position 900,000 ms give 900 / 3600 = 0.25, which must match
		// within 0.01.
		float expected = (float)((player.getPosition() - player.getAssetStartTime()) / 1000)
			/ ((player.getAssetStopTime() - player.getAssetStartTime()) / 1000);
		assertEquals(expected, progress.getPosition(), 0.01f);
	}

	@Test
	public void theControlBarPausesAndPlays() throws Exception {
		startPlaying();
		MainPlayerControlBar bar = frame.m_PlayerControlBar;
		assertTrue(bar.m_PlayPauseButton.isEnabled());
		bar.m_PlayPauseButton.performClick();
		await(5000, () -> player.getPlayStatus() == PlayStatus.Paused);
		await(5000, () -> "PAUSED".contentEquals(frame.m_PlayerStatusBar.m_ProgramStatusButton.getTitle()));
		// The position taken once the bar shows PAUSED must not move over 40 idle passes, and
		// after Play it must pass this value.
		long position = player.getPosition();
		for (int i = 0; i < 40; i++)
			LaunchApp.idle();
		assertEquals(position, player.getPosition());

		bar.m_PlayPauseButton.performClick();
		await(5000, () -> player.getPlayStatus() == PlayStatus.Playing && player.getPosition() > position);
	}

	@Test
	public void draggingTheProgressBarSeeksWithAThumbnail() throws Exception {
		startPlaying();
		long before = player.getPosition();
		ProgressControl progress = frame.m_PlayerProgressBar.m_ProgressControl;
		float x = dragBack();
		assertNotNull(frame.getPlayerThumbnailPanel());
		float target = progress.getSlidingPosition();
		progress.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x));
		assertNull(frame.getPlayerThumbnailPanel());
		// Seek target in ms: for a 3,600,000 ms asset at sliding position 0.3 it is 1,080,000 ms
		// past the start; a drag back must not land after the position held before it.
		long expected = player.getAssetStartTime() + (long)(player.getAssetDuration() * target);
		assertTrue(expected <= before);
		// The 5000 ms tolerance allows the landing position to differ from the computed target.
		await(5000, () -> player.getPlayStatus() == PlayStatus.Playing && Math.abs(player.getPosition() - expected) < 5000);
	}

	@Test
	public void aDragThatLosesItsSlidingIsCancelledAndPlaybackGoesOn() throws Exception {
		startPlaying();
		dragBack();
		// Holding the handle pauses playback, so this wait shows the drag is in progress before
		// sliding is turned off.
		await(5000, () -> player.getPlayStatus() == PlayStatus.Paused);
		// What updateProgressTime does when the stream stops sliding
		frame.m_PlayerProgressBar.m_ProgressControl.setSlidingEnabled(false);
		assertNull(frame.getPlayerThumbnailPanel());
		await(5000, () -> player.getPlayStatus() == PlayStatus.Playing);
	}

	@Test
	public void theCaptionsListTurnsCaptionsOn() throws Exception {
		startPlaying();
		MainPlayerControlBar bar = frame.m_PlayerControlBar;
		assertTrue(bar.m_ClosedCaptionsButton.isEnabled());
		bar.m_ClosedCaptionsButton.performClick();
		await(5000, () -> frame.contentPanelStack().topPanel() instanceof ContentHolderPanel);
		// The list is the holder's content view; its rows are read by position below.
		ListView list = (ClosedCaptionControl)((ContentHolderPanel)frame.contentPanelStack().topPanel()).getContentView();
		// The bar, narrowed beside the list, has no button over another
		await(5000, () -> bar.getWidth() < frame.getWidth());
		// Each pair of children is compared once (j < i); a pair passes when one ends at or before
		// the other begins, and only horizontal extents are checked.
		for (int i = 0; i < bar.getChildCount(); i++)
			for (int j = 0; j < i; j++)
				assertTrue(bar.getChildAt(i).getLeft() >= bar.getChildAt(j).getRight() || bar.getChildAt(j).getLeft() >= bar.getChildAt(i).getRight());
		// Header, OFF, then the player's languages
		assertEquals(2 + player.getActiveCCLanguagesAvailable().length, list.getCount());
		// Position 2 is the first language row, which this setup expects to be English; position 1
		// later is OFF, which clears the language to null.
		list.performItemClick(null, 2, 2);
		assertEquals("en", player.getCCEnabledLanguage());
		// On screen the check mark moves from OFF to English (rows: header, OFF, English)
		await(5000, () -> ((ViewGroup)list.getChildAt(2)).getChildAt(1).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, ((ViewGroup)list.getChildAt(1)).getChildAt(1).getVisibility());
		// The captions come over the video, an image at its foot, and go with OFF
		PlayerFrame video = frame.m_PlayerFrame;
		await(10000, () -> video.m_CCViews.size() > 0 && video.m_CCViews.valueAt(0).getVisibility() == View.VISIBLE);
		ImageView caption = video.m_CCViews.valueAt(0);
		assertNotNull(caption.getDrawable());
		// The caption must sit in the lower half of the video: its top below mid-height and its
		// bottom not past the frame.
		assertTrue(caption.getTop() > video.getHeight() / 2 && caption.getBottom() <= video.getHeight());
		list.performItemClick(null, 1, 1);
		assertNull(player.getCCEnabledLanguage());
		await(5000, () -> ((ViewGroup)list.getChildAt(1)).getChildAt(1).getVisibility() == View.VISIBLE);
		// The same ImageView is checked, so OFF must hide it rather than only drop it from
		// m_CCViews.
		await(5000, () -> caption.getVisibility() == View.GONE);
	}

	@Test
	public void theRemotePlayersListShowsTheDevicesAndPushesTheStream() throws Exception {
		startPlaying();
		MainPlayerControlBar bar = frame.m_PlayerControlBar;
		await(10000, () -> SherbetData.getInstance().getRemote().players().size() == RemoteDevices.all().size()
			&& bar.m_RemotePlayersButton.isEnabled());
		bar.m_RemotePlayersButton.performClick();
		assertNotNull(frame.m_RemotePlayersPanel);
		RemotePlayersPanel panel = (RemotePlayersPanel)frame.m_RemotePlayersPanel.getContentView();
		// The rows sit in child 0 of the panel's child 1, and each row's name label is its child
		// 1; a layout change there breaks these casts.
		ViewGroup rows = (ViewGroup)((ViewGroup)panel.getChildAt(1)).getChildAt(0);
		assertEquals(RemoteDevices.all().size(), rows.getChildCount());
		View row = rows.getChildAt(0);
		String name = ((TextView)((ViewGroup)row).getChildAt(1)).getText().toString();
		RemoteDevices.Device device = null;
		// The device is matched by its display name; with duplicate names the last match is kept.
		for (RemoteDevices.Device each : RemoteDevices.all())
			if (each.name.equals(name)) device = each;
		assertNotNull(device);

		String stream = player.getStartParams().getQvtUrl();
		row.performClick();
		assertNull(frame.m_RemotePlayersPanel);
		RemoteDevices.Device chosen = device;
		await(5000, () -> player.isRemoteConnected());
		assertEquals(stream, chosen.stream);
		assertFalse(player.isStarted());
	}

	// The TV that opened the app runs it playing this; the linked account then pulls from it (16)
	void pullFrom(RemoteDevices.Device tv, JSONObject playing) throws Exception {
		SherbetData data = SherbetData.getInstance();
		// runApp returns the id under which the device then lists itself; the remote list is
		// refreshed from the known hosts and polled until a player with that id appears, so
		// setLaunch does not name an unknown player.
		String id = tv.runApp(controller.get().getPackageName(), playing);
		data.getRemote().update(RemoteDevices.hosts());
		await(5000, () -> data.getRemote().players().stream().anyMatch((Remote.Player each) -> id.equals(each.getId())));
		data.setLaunch(null, null, id);
		data.checkListener();
	}

	@Test
	public void pullingFromTheTvPlaysItsChannelOrMovieOrShowsThereIsNothingToPull() throws Exception {
		start();
		SherbetData data = SherbetData.getInstance();
		await(60000, () -> player.isStreaming() && data.getRemote().players().size() == RemoteDevices.all().size());
		Channel tvChannel = null;
		// The last channel in the list that is neither the one playing nor restricted is kept, so
		// the pull visibly changes the channel.
		for (Channel channel : data.getChannels())
			if (channel != player.getStartParams().getContentSource() && !channel.restrictedPlayback()) tvChannel = channel;
		Channel pulled = tvChannel;
		RemoteDevices.Device tv = RemoteDevices.all().get(0);
		pullFrom(tv, new JSONObject().put("channel", pulled.move_channel_id()));
		await(10000, () -> data.getStatus() == 100 && player.getStartParams().getContentSource() == pulled && player.isStreaming());
		assertNull(tv.playing);
		assertNull(data.getPlayer());

		// A movie the user owns (bought) plays from the TV's position
		pullFrom(tv, new JSONObject().put("movie", "m106").put("position", 754000));
		await(10000, () -> player.getStartParams().getContentSource() instanceof FolderAsset && player.isStreaming());
		assertEquals("Last Signal", player.getStartParams().getContentSource().title());
		// The position in the JSON is in ms, so play must start at or past 754 s.
		assertTrue(player.getPosition() >= 754000);
		assertNull(tv.playing);

		pullFrom(tv, null);
		await(10000, () -> data.getStatus() == 18 && frame.m_StartupPanel instanceof NothingToPull);
		// The TV's data came, so the frame's 10 s wait for it (real time) ends with nothing to do
		long waited = System.currentTimeMillis() + 10500;
		await(15000, () -> System.currentTimeMillis() > waited);
		assertEquals(18, data.getStatus());
	}

	@Test
	public void aFailedHeartbeatShowsItsOverlay() throws Exception {
		// Set before start so the very first playback attempt is refused with a concurrency-limit
		// heartbeat.
		ShadowVoEvbeVioSource.refusePlayback(HeartbeatStatus.ConcurrencyLimit);
		start();
		await(60000, () -> frame.m_PlayerStatusPanel instanceof PlayerHeartbeatPanel);
		assertTrue(player.isHeartbeatStatusFailed());
		assertFalse(player.isStreaming());
		assertEquals(View.VISIBLE, frame.m_PlayerStatusPanel.getVisibility());
		// It says what the library said of the failure
		assertEquals("Playback is not authorized", ((PlayerHeartbeatPanel)frame.m_PlayerStatusPanel).m_Title.getText().toString());
	}

	// Blocked at start-up, the channel shows the notice instead of being started again and again, and
	// start-up goes on to 100; the notice stays until something else plays
	@Test
	public void aChannelBlockedByParentalControlsShowsItsNoticeUntilAnotherPlays() throws Exception {
		start();
		await(60000, () -> player.isStreaming() && SherbetData.getInstance().getStatus() == 100);
		Channel blocked = (Channel)player.getStartParams().getContentSource();
		ParentalControls parental = SherbetData.getInstance().getParentalControls();
		// The PIN and a one-item list holding the channel's service id are saved, and the block is
		// awaited before restarting.
		parental.save("1357", new ArrayList<Integer>(Arrays.asList(blocked.prg_svc_id())), null);
		await(5000, () -> parental.isChannelBlocked(blocked.prg_svc_id()));
		// The block is saved before a full restart, which it must survive for the notice to
		// appear; the finally clears every block again even when an assertion fails.
		try {
			// tearDown and setUp run by hand for a full restart: activity destroyed, player
			// uninitialized, singleton cleared.
			tearDown();
			setUp();
			start();
			await(60000, () -> SherbetData.getInstance().getStatus() == 100 && frame.m_PlayerStatusPanel instanceof PlayerParentalPanel);
			// Forty idle passes after status 100 check that the notice stays and that no repeated
			// start replaces it.
			for (int i = 0; i < 40; i++)
				LaunchApp.idle();
			assertTrue(frame.m_PlayerStatusPanel instanceof PlayerParentalPanel);
			assertEquals(String.format("\"%s\" is blocked by your parental controls settings.", blocked.title()),
				((PlayerParentalPanel)frame.m_PlayerStatusPanel).m_Message.getText().toString());
			assertFalse(player.isStreaming());

			Channel other = null;
			for (Channel channel : SherbetData.getInstance().getChannels())
				if (channel.prg_svc_id() != blocked.prg_svc_id() && !channel.restrictedPlayback()) other = channel;
			frame.play(other);
			await(10000, () -> player.isStreaming() && frame.m_PlayerStatusPanel == null);
		} finally {
			ParentalControls now = SherbetData.getInstance().getParentalControls();
			now.save(null, new ArrayList<Integer>(), null);
			await(5000, () -> !now.isChannelBlocked(blocked.prg_svc_id()));
		}
	}

	// A player whose source refuses to start (a build signed with test keys reads as rooted) says
	// why, and start-up settles instead of starting the player again on every step
	@Test
	public void aPlayerThatFailsToStartSaysWhyAndStartUpSettles() throws Exception {
		ShadowBuild.setTags("release-keys,test-keys");
		SherbetData data = SherbetData.getInstance();
		int[] heard = {0};
		// Past a bound the frame stops hearing of the status, so that a loop fails here and does not run on
		data.addListener(new SherbetData.Listener() { public void onStatusChanged() {
			if (++heard[0] > 1000) data.removeListener(MainFrame.getInstance().sherbetDataListener); } });
		start();
		await(60000, () -> data.getStatus() == 91);
		// The count at status 91 is kept; forty idle passes without a single further status change
		// show that start-up has settled.
		int settled = heard[0];
		for (int i = 0; i < 40; i++)
			LaunchApp.idle();
		assertEquals(settled, heard[0]);
		assertTrue(player.isInitializeFailed());
		assertEquals(InitStatusPanel.Status.movePlayerInitFailed, ((InitStatusPanel)frame.m_StartupPanel).getStatus());
	}

	@Test
	public void aResumePointOutlivesAStoppedSession() throws Exception {
		startPlaying();
		ContentItem movie = new ContentItem() {{ m_guid = "movie-1"; m_title = "A Movie"; }};
		frame.setContentSource(movie);
		Resumes resumes = SherbetData.getInstance().getResumes();
		resumes.set(movie, 600000);
		player.stop();
		// New content saves the point of the item it replaces, but a stopped player has none
		frame.setContentSource(null);
		// Reading back 600000 shows that clearing the source did not overwrite the point with the
		// stopped player's position.
		assertEquals(600000, resumes.get(movie));
	}
}
