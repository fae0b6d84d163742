/*
 * Launches the signed-in app and waits for its channel to play. It then sends the HDMI_PLUGGED
 * broadcast with state true and then false, checking the player status and SherbetData's HDMI flag
 * after each. Between the two broadcasts it clicks Play on the control bar and idles the looper,
 * to show that a paused player stays paused while the display is attached.
 */
package com.galdemex.sherbet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.lanvidor.LaunchApp;
import com.veldarel.android.MovePlayerControl.PlayStatus;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app pauses a playing channel while an HDMI display is plugged in (the control bar's Play too), and plays on once it is unplugged. */
@RunWith(RobolectricTestRunner.class)
public class HdmiTest {
	@Test
	public void anHdmiPlugPausesPlaybackAndUnplugPlaysOn() throws Exception {
		// Clearing the private singleton by reflection makes getInstance build fresh data for this
		// launch.
		Field instance = SherbetData.class.getDeclaredField("m_Instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
			.putString("user_email", "viewer@example.com").putString("user_password", "popcorn-42").commit();
		ActivityController<com.lanvidor.MainActivity> controller = LaunchApp.start(new Intent());
		final SherbetPlayerControl player = SherbetPlayerControl.getInstance();
		LaunchApp.await(120000, () -> SherbetData.getInstance().getStatus() >= 100 && player.getPlayStatus() == PlayStatus.Playing);

		// The app's receiver, not the test, must move the player to Paused; the await gives it up
		// to 10 s.
		app.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
		LaunchApp.await(10000, () -> player.getPlayStatus() == PlayStatus.Paused);
		assertTrue(SherbetData.getInstance().getHDMIConnected());
		// The control bar's Play keeps it paused
		MainFrame.getInstance().m_PlayerControlBar.m_PlayPauseButton.performClick();
		// Twenty idle passes let any play request queued by the click run before the status is
		// read.
		for (int i = 0; i < 20; i++)
			LaunchApp.idle();
		assertEquals(PlayStatus.Paused, player.getPlayStatus());

		app.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", false));
		LaunchApp.await(10000, () -> player.getPlayStatus() == PlayStatus.Playing);
		assertFalse(SherbetData.getInstance().getHDMIConnected());
		controller.pause().stop().destroy();
		player.uninitialize();
	}
}
