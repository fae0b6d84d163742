package com.galdemex.sherbet;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.MainFrame;
import com.galdemex.sherbet.utils.Screen;

/**
 * The one activity: it holds the MainFrame in the layout's main_frame and passes on to it the
 * lifecycle, the screen lock, orientation, the back key and the options menu. The launch intent
 * may ask for a movie to rent and play (extra vod_id, the asset's external id), give the outside
 * account service's sign-in code for the TV account that asked (yosemite_code), and name the TV
 * that asked as the remote player (player_id).
 */
public class MainActivity extends Activity {
	public static final String ExtraVodId = "vod_id";
	public static final String ExtraYosemiteCode = "yosemite_code";
	public static final String ExtraPlayerId = "player_id";
	protected static final int RequestVerifyPassword = 1;

	/**
	 * Hears the result of verifySamsungPassword.
	 */
	public static class Listener {
		public void onActivityResult(int resultCode) {
		}
	}

	private static MainActivity g_Instance = null;

	protected MainFrame m_MainFrame = null;
	protected Listener m_VerifyPasswordListener = null;

	public static MainActivity getInstance() {
		return g_Instance;
	}

	/**
	 * The frame of the activity the context belongs to (views pass their own context).
	 */
	public static MainFrame getInstanceMainFrame(Context context) {
		MainActivity activity = (context instanceof MainActivity) ? (MainActivity)context : g_Instance;
		return (activity != null) ? activity.m_MainFrame : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		g_Instance = this;

		Intent intent = getIntent();
		SherbetData.getInstance().setLaunch(intent.getStringExtra(ExtraVodId),
			intent.getStringExtra(ExtraYosemiteCode), intent.getStringExtra(ExtraPlayerId));

		setContentView(R.layout.main);
		m_MainFrame = new MainFrame(this);
		((ViewGroup)findViewById(R.id.main_frame)).addView(m_MainFrame);
		m_MainFrame.onCreate();

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(m_ScreenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(m_ScreenReceiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		m_MainFrame.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		m_MainFrame.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_MainFrame.onResume();
	}

	@Override
	protected void onPause() {
		m_MainFrame.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		m_MainFrame.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(m_ScreenReceiver);
		m_MainFrame.onDestroy();
		if (g_Instance == this)
			g_Instance = null;
		super.onDestroy();
	}

	/**
	 * Screen off locks; user present unlocks, and so does screen on when there is no keyguard.
	 */
	protected BroadcastReceiver m_ScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			KeyguardManager keyguard = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
			if (Intent.ACTION_SCREEN_OFF.equals(action))
				m_MainFrame.onScreenLocked();
			else if (Intent.ACTION_USER_PRESENT.equals(action)
				|| (Intent.ACTION_SCREEN_ON.equals(action) && (keyguard == null || !keyguard.isKeyguardLocked())))
				m_MainFrame.onScreenUnlocked();
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Screen.initialize(this);
		m_MainFrame.setOrientation(Screen.Orientation.currentOrientation(newConfig));
	}

	@Override
	public void onBackPressed() {
		m_MainFrame.goBack(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The items depend on who is signed in and what was loaded, so they are built anew each time.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		return m_MainFrame.createOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return m_MainFrame.processOptionsMenuItem(item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Closes the app, on the UI thread whatever thread asks. With activateYosemite the outside
	 * service's app is brought back through the deep link of what was playing, when there is one.
	 */
	public void exit(final boolean activateYosemite) {
		runOnUiThread(new Runnable() {
			public void run() {
				String deeplinkUri = SherbetData.getInstance().getDeeplinkUri();
				if (activateYosemite && deeplinkUri != null) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUri)));
					} catch (ActivityNotFoundException e) {
					}
				}
				finish();
			}
		});
	}

	/**
	 * Asks the outside account service to check the account's password again; the listener hears
	 * the activity's result, RESULT_CANCELED when the device has no such activity.
	 */
	public void verifySamsungPassword(Listener listener) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
			Uri.parse(getString(R.string.app_yosemite_auth_server) + "/verify_password"));
		if (intent.resolveActivity(getPackageManager()) == null) {
			listener.onActivityResult(RESULT_CANCELED);
			return;
		}
		m_VerifyPasswordListener = listener;
		startActivityForResult(intent, RequestVerifyPassword);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestVerifyPassword && m_VerifyPasswordListener != null) {
			Listener listener = m_VerifyPasswordListener;
			m_VerifyPasswordListener = null;
			listener.onActivityResult(resultCode);
		}
	}
}
