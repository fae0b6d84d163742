/*
 * Hosts the app's single screen: a root view group that owns the video player frame, the tab,
 * heading and player bars, a sliding stack of content panels, and one startup panel at a time, and
 * lays them all out by hand. The activity forwards lifecycle calls (onCreate through onDestroy)
 * here. Nearly every data, player, surface and button callback funnels into startup(), which reads
 * SherbetData's integer status and runs five stages in a fixed order: advance data loading,
 * prepare and start the player, load guide data, pick the full-screen or content mode, then show
 * the matching startup panel. The display mode (Startup, FullScreen, ControlBars, ContentPanel)
 * decides which bars are visible, how onLayout places them and how they animate in and out. Player
 * and remote callbacks come in off the UI thread and are re-posted with Utils.runOnUiThread before
 * they touch views.
 */
package com.galdemex.sherbet.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.MainActivity;
import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.Device;
import com.galdemex.sherbet.data.Recording;
import com.galdemex.sherbet.data.Remote;
import com.galdemex.sherbet.data.Schedule;
import com.galdemex.sherbet.data.ScheduleItem;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.folder.Entitlement;
import com.galdemex.sherbet.data.folder.FolderAsset;
import com.galdemex.sherbet.data.search.SearchItem;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.guide.ChannelCategoriesContentPanel;
import com.galdemex.sherbet.ui.guide.ChannelsContentPanel;
import com.galdemex.sherbet.ui.guide.ProgramDetailContentPanel;
import com.galdemex.sherbet.ui.moveplay.RemotePlayersPanel;
import com.galdemex.sherbet.ui.on_demand.OnDemandCategoriesContentPanel;
import com.galdemex.sherbet.ui.on_demand.OnDemandContentPanel;
import com.galdemex.sherbet.ui.on_demand.OnDemandDetailContentPanel;
import com.galdemex.sherbet.ui.search.SearchContentPanel;
import com.galdemex.sherbet.ui.search.SearchDetailContentPanel;
import com.galdemex.sherbet.ui.settings.SettingsCategories;
import com.galdemex.sherbet.ui.settings.SettingsCategoriesContentPanel;
import com.galdemex.sherbet.ui.settings.SettingsCategoryContentPanel;
import com.galdemex.sherbet.ui.settings.SettingsCategoryWrapperContentPanel;
import com.galdemex.sherbet.ui.shared.ContentHolderPanel;
import com.galdemex.sherbet.ui.shared.LurkerForgotPasswordPanel;
import com.galdemex.sherbet.ui.shared.LurkerLoginPanel;
import com.galdemex.sherbet.ui.shared.LurkerMigrationPanel;
import com.galdemex.sherbet.ui.shared.PopupPanel;
import com.galdemex.sherbet.ui.startup.ForgotPasswordPanel;
import com.galdemex.sherbet.ui.startup.InitEnvironmentPanel;
import com.galdemex.sherbet.ui.startup.InitStatusPanel;
import com.galdemex.sherbet.ui.startup.LoginPanel;
import com.galdemex.sherbet.ui.startup.MigrationPanel;
import com.galdemex.sherbet.ui.startup.SplashPanel;
import com.galdemex.sherbet.ui.startup.UpgradeAvailablePanel;
import com.galdemex.sherbet.ui.watchlist.WatchlistCategoriesContentPanel;
import com.galdemex.sherbet.ui.watchlist.WatchlistCategoryWrapperContentPanel;
import com.galdemex.sherbet.ui.watchlist.WatchlistOnDemandDetailContentPanel;
import com.galdemex.sherbet.ui.watchlist.WatchlistRecordingDetailContentPanel;
import com.galdemex.sherbet.ui.yosemite.AccountAlreadyLinked;
import com.galdemex.sherbet.ui.yosemite.ConfirmTransaction;
import com.galdemex.sherbet.ui.yosemite.ConnectAccountsPanel;
import com.galdemex.sherbet.ui.yosemite.CreateAccountPanel;
import com.galdemex.sherbet.ui.yosemite.CreditCardErrorPanel;
import com.galdemex.sherbet.ui.yosemite.ListenerNotFound;
import com.galdemex.sherbet.ui.yosemite.LoginOrSignMeUpPanel;
import com.galdemex.sherbet.ui.yosemite.NothingToPull;
import com.galdemex.sherbet.ui.yosemite.PurchaseDone;
import com.galdemex.sherbet.ui.yosemite.RentItPanel;
import com.galdemex.sherbet.ui.yosemite.SamsungLoginPanel;
import com.galdemex.sherbet.ui.yosemite.UserLoadError;
import com.galdemex.sherbet.ui.yosemite.YosemiteBase;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;
import com.veldarel.android.MovePlayerControl;
import com.veldarel.android.MovePlayerWindow;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Root view group that measures and places every child itself in onMeasure and onLayout. One frame
 * is live at a time: the constructor publishes it through getInstance(), and onDestroy withdraws
 * it.
 */
public class MainFrame extends ViewGroup {
	/**
	 * Fade length for showBars; Android animation durations are in milliseconds.
	 */
	protected static final int barAnimationTimeout = 500;
	protected static final int contentAnimationTimeout = 500;
	/**
	 * contentScaledWidth caps the content stack at this fraction of the frame width once the fixed
	 * 640-unit width would take more than that share.
	 */
	protected static final float contentWidthMaxFactor = 0.75f;
	protected static final int contentFixedWidth = 640;
	/**
	 * Width-to-height ratio used to derive the player height from its width; for example, a
	 * 1280-wide player gets a height of 720.
	 */
	protected static final float playerRatioFactor = (float)16/9;
	/**
	 * Threshold compared with the player's getSuspendTime() in launchPlayer. Below it, a resumed
	 * app goes through the normal startup passes. At or above it, playback and any remote session
	 * are torn down first.
	 */
	protected static final long suspendTimeout = 300000;

	/**
	 * Swipe state for seeking by dragging on the player. Forward is chosen when the touch starts
	 * in the left half of the player, backward when it starts in the right half.
	 */
	protected static final int SwipeModeUnknown = 0, SwipeModeForward = 1, SwipeModeBackward = 2;
	/**
	 * Player-position span that a full-width swipe covers in positionFromPoint: 240000 going
	 * forward and 60000 going back, in the same units as the player position.
	 */
	protected static final long SwipeForwardDuration = 240000, SwipeBackwardDuration = 60000;
	/**
	 * Gaps kept between the finger and the seek thumbnail in layoutSwipePlayerThumbnailPanel,
	 * horizontally and vertically.
	 */
	public static final int SwipeOffsetX = 30, SwipeOffsetY = 60;
	
	/**
	 * Set by the constructor and cleared by onDestroy, so getInstance() returns null once the
	 * frame has been torn down.
	 */
	private static MainFrame g_Instance = null;
	
	/**
	 * At most one startup panel is shown at a time. The typed getters find it with instanceof
	 * checks, and setStartupPanel swaps it out and forces Startup display mode.
	 */
	protected ContentBar m_StartupPanel = null;
	protected PlayerFrame m_PlayerFrame = null;
	protected MainTabBar m_TabBar = null;
	protected MainHeadingBar m_HeadingBar = null;
	protected ErrorBar m_ErrorBar = null;
	protected MainPlayerProgressBar m_PlayerProgressBar = null;
	protected MainPlayerControlBar m_PlayerControlBar = null;
	protected MainPlayerStatusBar m_PlayerStatusBar = null;
	protected ContentPanelStack m_ContentPanelStack = null;
	protected View m_PlayerStatusLayer = null;
	protected ContentBar m_PlayerStatusPanel = null;
	protected PlayerThumbnailPanel m_PlayerThumbnailPanel = null;
	/**
	 * Popups on tablets, null while hidden. Their dismiss listeners reset these fields so that a
	 * later show builds a fresh popup.
	 */
	protected PopupWindow m_RemotePlayersPanel = null;
	protected PopupWindow m_PopupPanel = null;
	/**
	 * Spinner that showProgressBar creates and removes on demand. onLayout centres it over the
	 * player only while it exists.
	 */
	protected ProgressBar m_ProgressBar = null;
	protected int m_Orientation = 0;
	/**
	 * Holds a DisplayMode value. Much of the code compares these values with < and >, so the
	 * numeric order of DisplayMode is part of the behaviour.
	 */
	protected int m_DisplayMode = 0;
	/**
	 * Holds a ContentMode value, which is also the id of the selected tab button.
	 */
	protected int m_ContentMode = 0;
	
	/**
	 * Bounds of the content stack captured when a slide animation starts. onLayout keeps the stack
	 * at these bounds until the animation ends, so a relayout mid-slide does not jump it to its
	 * final place.
	 */
	protected Rect m_ContentPanelStackRect = null;
	/**
	 * The only outstanding schedule fetch started by ensurePlayerBarContentSource. A new fetch for
	 * another channel cancels it; a fetch for the same channel reuses it.
	 */
	protected ContentRequest m_ChannelScheduleRequest = null;
	
	/**
	 * True between onResume and onPause. launchPlayer and startupMovePlayer act only while it is
	 * set and the screen is unlocked.
	 */
	protected boolean m_Activated = false;
	protected boolean m_ScreenLocked = false;
	/**
	 * Starts true only when no user email is stored. Splash display takes precedence over every
	 * other startup panel in acknowledgeDataStatus.
	 */
	protected boolean m_ShowSplash = true;
	/**
	 * Chosen from the splash screen. When set, startupSherbetData calls loginLurker instead of
	 * using stored credentials, and setLoginStartupPanelStatus never shows the login panel.
	 */
	protected boolean m_UserLurker = false;
	
	/**
	 * Builds the fixed children in drawing order: player first, then the bars, the content stack,
	 * and the error bar with its detail view last, so errors draw above everything else. Every bar
	 * starts GONE, and tap and swipe on the player stay off until enablePlayerFrameUI decides
	 * otherwise.
	 */
	public MainFrame(Context context) {
		super(context);
		g_Instance = this;

		setBackgroundColor(0xff000000);
		
		m_Orientation = Screen.Orientation.currentOrientation(context);
		// Splash is wanted only when no user email is stored in the default preferences.
		m_ShowSplash = getShowSplash();
		
		m_PlayerFrame = new PlayerFrame(context);
		m_PlayerFrame.setTapListener(onClickPlayer);
		// Taps are ignored until startup finds the data or the player ready; see
		// enablePlayerFrameUI.
		m_PlayerFrame.setTapEnabled(false);
		m_PlayerFrame.setSwipeListener(onSwipePlayer);
		m_PlayerFrame.setSwipeEnabled(false);
		m_PlayerFrame.addListener(movePlayerWindowListener);
		addView(m_PlayerFrame);
		
		m_TabBar = new MainTabBar(context);
		m_TabBar.setOnClickTabButtonListener(onClickTabButton);
		m_TabBar.setVisibility(GONE);
		addView(m_TabBar);
		
		m_HeadingBar = new MainHeadingBar(context);
		m_HeadingBar.setVisibility(GONE);
		// Some heading-bar layouts may leave out these buttons, so each click listener is attached
		// only when its button exists.
		if (m_HeadingBar.m_LogoutButton != null) {
			m_HeadingBar.m_LogoutButton.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						showLogout();
					}
				}
			);
		}
		if (m_HeadingBar.m_LoginLurkerButton != null) {
			m_HeadingBar.m_LoginLurkerButton.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						showLoginLurker();
					}
				}
			);
		}
		if (m_HeadingBar.m_SettingsButton != null) {
			m_HeadingBar.m_SettingsButton.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						showSettings();
					}
				}
			);
		}
		addView(m_HeadingBar);
		
		m_PlayerProgressBar = new MainPlayerProgressBar(context);
		m_PlayerProgressBar.setVisibility(GONE);
		addView(m_PlayerProgressBar);
		
		m_PlayerControlBar = new MainPlayerControlBar(context);
		m_PlayerControlBar.setVisibility(GONE);
		addView(m_PlayerControlBar);

		m_PlayerStatusBar = new MainPlayerStatusBar(context);
		// On phones this button returns from the content panel to the control bars
		// (onClickPlayerProgramStatus).
		m_PlayerStatusBar.m_ProgramStatusButton.setOnClickListener(onClickPlayerProgramStatus);
		m_PlayerStatusBar.setVisibility(GONE);
		addView(m_PlayerStatusBar);
		
		m_ContentPanelStack = new ContentPanelStack(getContext());
		m_ContentPanelStack.setListener(contentPanelStackListener);
		m_ContentPanelStack.setVisibility(GONE);
		addView(m_ContentPanelStack);
		
		// Added last so the error bar and its detail view draw on top of the player and panels.
		// onLayout places them only while the bar is visible.
		m_ErrorBar = new ErrorBar(context);
		addView(m_ErrorBar);
		addView(m_ErrorBar.detail());
	} 
	
	public static MainFrame getInstance() {
		return g_Instance;
	}
	
	/**
	 * Registers for data and player callbacks before activating the bars, so bar activation sees
	 * the listeners in place. onDestroy undoes both in reverse.
	 */
	public void onCreate() {
		Log.d("Sherbet", "MainFrame.onCreate");
		
		SherbetData.getInstance().addListener(sherbetDataListener);
		if (SherbetPlayerControl.getInstance() != null)
			SherbetPlayerControl.getInstance().addListener(sherbetPlayerListener);
		
		if (m_PlayerFrame != null) m_PlayerFrame.activate();
		if (m_TabBar != null) m_TabBar.activate();
		if (m_HeadingBar != null) m_HeadingBar.activate();
		if (m_ErrorBar != null) m_ErrorBar.activate();
		if (m_PlayerProgressBar != null) m_PlayerProgressBar.activate();
		if (m_PlayerControlBar != null) m_PlayerControlBar.activate();
		if (m_PlayerStatusBar != null) m_PlayerStatusBar.activate();
	}
	
	public void onStart() {
		Log.d("Sherbet", "MainFrame.onStart");
		
		// Paired with running(false) in onStop.
		SherbetData.getInstance().running(true);
	}
	
	public void onRestart() {
		Log.d("Sherbet", "MainFrame.onRestart");
	}
	
	public void onResume() {
		Log.d("Sherbet", "MainFrame.onResume");
		
		// Must be set before launchPlayer, which does nothing while the frame is inactive.
		m_Activated = true;
		launchPlayer();
	}
	
	public void onPause() {
		Log.d("Sherbet", "MainFrame.onPause");
		
		// The resume position is saved while the bars still hold the current content. The frame is
		// then marked inactive so that later startup passes do not re-initialize or start the
		// player while suspended.
		saveResumePosition();
		m_Activated = false;
		suspendPlayer();
	}
	
	public void onStop() {
		Log.d("Sherbet", "MainFrame.onStop");
		
		saveResumePosition();
		SherbetPlayerControl player = SherbetPlayerControl.getInstance();
		// A remote play session is dropped when the activity stops, so it is not left running in
		// the background.
		if (player != null && player.isRemoteConnected()) player.remotePlayDisconnect();
		SherbetData.getInstance().running(false);
	}
	
	public void onDestroy() {
		Log.d("Sherbet", "MainFrame.onDestroy");
		
		// Listeners are removed first so that no data or player callback reaches this frame after
		// its children are released below.
		SherbetData.getInstance().removeListener(sherbetDataListener);
		if (SherbetPlayerControl.getInstance() != null)
			SherbetPlayerControl.getInstance().removeListener(sherbetPlayerListener);
		
		if (m_ErrorBar != null) m_ErrorBar.deactivate();
		if (m_PlayerFrame != null) m_PlayerFrame.deactivate();
		if (m_TabBar != null) m_TabBar.deactivate();
		if (m_HeadingBar != null) m_HeadingBar.deactivate();
		if (m_PlayerProgressBar != null) m_PlayerProgressBar.deactivate();
		if (m_PlayerControlBar != null) m_PlayerControlBar.deactivate();
		if (m_PlayerStatusBar != null) m_PlayerStatusBar.deactivate();
		
		// Clearing the static lets getInstance() callers see that no frame is live.
		g_Instance = null;
		
		m_StartupPanel = null;
		m_ProgressBar = null;
		m_PlayerFrame = null;
		m_TabBar = null;
		m_HeadingBar = null;
		m_ErrorBar = null;
		m_PlayerProgressBar = null;
		m_PlayerControlBar = null;
		m_PlayerStatusBar = null;
		m_ContentPanelStack = null;
		m_PlayerStatusPanel = null;
		m_PlayerStatusLayer = null;
		m_PlayerThumbnailPanel = null;
		m_RemotePlayersPanel = null;
	}
	
	public void onScreenLocked() {
		Log.d("Sherbet", "MainFrame.onScreenLocked");
		
		m_ScreenLocked = true;
	}
	
	public void onScreenUnlocked() {
		Log.d("Sherbet", "MainFrame.onScreenUnlocked");
		
		m_ScreenLocked = false;
		// Re-runs the resume logic that was skipped while the screen was locked.
		launchPlayer();
	}

	/**
	 * Returns true when the back press was consumed. The content stack pops first. When it has
	 * nothing left to pop, ContentPanel mode drops to ControlBars. Otherwise a YosemiteBase
	 * startup panel may consume it, and if not, the exit dialog is offered or false is returned.
	 * exit() loops on goBack(false): ContentPanel pops until empty, drops to ControlBars, then
	 * returns false (on SDK below 11 it first drops to FullScreen).
	 */
	public boolean goBack (boolean showExit) {
		boolean goBack = true;
		YosemiteBase panel = null;
		if (m_DisplayMode == DisplayMode.ContentPanel && m_ContentPanelStack != null
			&& m_ContentPanelStack.goBack())
			return (goBack);
		
		// On SDK below 11, back from the control bars also collapses them to full screen instead
		// of reaching the exit path.
		if ((Build.VERSION.SDK_INT < 11 && m_DisplayMode == DisplayMode.ControlBars)
			|| m_DisplayMode == DisplayMode.ContentPanel) {
			updateDisplayMode();
		} else {
			panel = getYosemiteStartupPanel();
			if (panel != null && panel.goBack())
				return (goBack);
			
			if (showExit)
				showExit();
			else
				goBack = false;
		}
		return (goBack);
	}
	
	public boolean createOptionsMenu(Menu menu) {
		// The Guide entry needs a non-lurker user with channels. Watchlist needs recordings or
		// on-demand content, and Movies needs on-demand content. Search and Settings always
		// appear, followed by exactly one of Sign Out or Sign In.
		if (SherbetData.getInstance().isLurkerUser() == false && SherbetData.getInstance().channelsEmpty() == false)
			menu.add(0, MenuCommands.Guide, 0, "Guide").setIcon(R.drawable.menu_icon_guide);
		if (SherbetData.getInstance().hasRecordings() == true || SherbetData.getInstance().hasOndemand() == true)
			menu.add(0, MenuCommands.Watchlist, 0, "Watchlist").setIcon(R.drawable.menu_icon_watchlist);
		if (SherbetData.getInstance().hasOndemand() == true)
			menu.add(0, MenuCommands.OnDemand, 0, "Movies").setIcon(R.drawable.menu_icon_ondemand);
		menu.add(0, MenuCommands.Search, 0, "Search").setIcon(R.drawable.menu_icon_search);
		menu.add(0, MenuCommands.Settings, 0, "Settings").setIcon(R.drawable.menu_icon_settings);
		if (!SherbetData.getInstance().isLurkerUser())
			menu.add(0, MenuCommands.Logout, 0, "Sign Out").setIcon(R.drawable.menu_icon_logout);
		else
			menu.add(0, MenuCommands.LoginLurker, 0, "Sign In").setIcon(R.drawable.menu_icon_logout);
		return (true);
	}
	
	/**
	 * Menu ids come from MenuCommands and map onto the ContentMode with the same number. Unknown
	 * ids return false so the activity can handle them.
	 */
	public boolean processOptionsMenuItem(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case MenuCommands.Guide:
				setContentMode(ContentMode.Guide); break;
			case MenuCommands.Watchlist:
				setContentMode(ContentMode.Watchlist); break;
			case MenuCommands.OnDemand:
				setContentMode(ContentMode.OnDemand); break;
			case MenuCommands.Search:
				setContentMode(ContentMode.Search); break;
			case MenuCommands.Settings:
				setContentMode(ContentMode.Settings); break;
			case MenuCommands.Logout:
				showLogout(); break;
			case MenuCommands.LoginLurker:
				showLoginLurker(); break;
			default:
				handled = false;
		}
		return (handled);
	}
	
	/**
	 * Runs only while active and unlocked. After a short suspension, a full startup pass resumes
	 * or resurrects playback. After a long one, the suspend time is cleared and remote and local
	 * playback are stopped without a startup pass here. Connectivity is checked in both cases.
	 */
	protected void launchPlayer() {
		if (m_Activated && !m_ScreenLocked) {
			SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
			if (sherbetPlayer != null) {
				if (sherbetPlayer.getSuspendTime() < suspendTimeout) {
					startup();
				} else {
					sherbetPlayer.clearSuspendTime();
					if (sherbetPlayer.isRemoteConnected())
						sherbetPlayer.remotePlayDisconnect();
					if (sherbetPlayer.isStarted()) sherbetPlayer.stop();
				}
			}
			SherbetData.getInstance().checkConnectivity();
		}
	}
	
	protected void suspendPlayer() {
		// Only when the player library is enabled. A streaming, not-yet-suspended session is
		// suspended, and the engine is always detached from the window, whose surface may go away
		// while paused.
		if (App.movePlayerEnabled) {
			Log.d("Sherbet", "MainFrame: suspend playback");
			saveResumePosition();
			SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
			if (sherbetPlayer != null) {
				if (sherbetPlayer.isStreaming() && !sherbetPlayer.isSuspended())
					sherbetPlayer.suspend();
				sherbetPlayer.disconnectEngineFromWindow();
			}
		}
	}
	
	/**
	 * With HDMI connected and the data status at 100 or above, streaming is paused. When it
	 * disconnects, playback resumes whenever the play status is Paused. The startup pass then lets
	 * acknowledgeDataStatus show the hdmiConnected status.
	 */
	private void HDMIUpdated() {
		if (App.movePlayerEnabled) {
			SherbetData sherbetData = SherbetData.getInstance();
			int dataStatus = sherbetData.getStatus();
			SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
			if (sherbetData.getHDMIConnected() == true) {
				if (dataStatus >= 100) {
					if (sherbetPlayer.isStreaming())
						sherbetPlayer.pause();
				}
			} else {
				boolean bPlay = false;
				if (sherbetPlayer.getPlayStatus() == MovePlayerControl.PlayStatus.Paused)
					bPlay = true;
				if (bPlay)
					sherbetPlayer.play();
			}
			startup();
		}
	}
	
	/**
	 * Data-layer callbacks. Only the HDMI and device callbacks are re-posted with
	 * Utils.runOnUiThread; the others call straight into this frame.
	 */
	protected SherbetData.Listener sherbetDataListener = new SherbetData.Listener() {
		 public void onStatusChanged() {
			 startup();
		 }
		 public void onSamsungAccountLoaded() {
			 samsungAccountLoaded();
		 }
		 public void onHDMIUpdated() { 
			Utils.runOnUiThread(MainFrame.this, new Runnable() { 
				public void run() { 
					MainFrame.this.HDMIUpdated();
				} 
			}); 
		 }
		 public void onUserReLogin() {
			 // Login preferences are rewritten only when the re-login succeeded.
			 if (SherbetData.getInstance().getLoggingUserSucceeded())
				 updateUserLoginPrefs();
		 }
		 public void onDevicesLoaded() {
			 Utils.runOnUiThread(MainFrame.this, new Runnable() {
				 public void run() {
					 checkDevices();
				 }
			 });
		 }
	};
	
	/**
	 * The single re-entrant step of the startup state machine. Each stage re-reads the status, so
	 * a status advanced by startupSherbetData is seen by the later stages in the same pass. Each
	 * stage acts only when its own condition holds, so repeated calls are how asynchronous loads
	 * move forward.
	 */
	public void startup() {
		startupSherbetData();
		startupMovePlayer();
		postStartupSherbetData();
		processStartupFullScreenMode();
		acknowledgeDataStatus();
	}
	
	public void saveResumePosition() {
		if (m_PlayerStatusBar != null) m_PlayerStatusBar.saveResumePosition();
	}

	public String getProgramTitle() {
		return (m_PlayerStatusBar != null) ? m_PlayerStatusBar.getProgramTitle() : null;
	}
	
	/**
	 * Walks the status through range checks in ascending order. Each block either bumps the local
	 * dataStatus (so the next block runs in the same pass) or starts a load and stops advancing.
	 * For example, a logged-in user at 55 goes to 63, stores login prefs and clears the startup
	 * panels, then reaches 72, 81 and 91 if the user, initial and main data are already loaded.
	 */
	protected void startupSherbetData() {
		SherbetData sherbetData = SherbetData.getInstance();
		int dataStatus = sherbetData.getStatus();
		if (dataStatus == 0) {
			sherbetData.checkConnectivity();
		}
		// 23 to 29 advance to 32 once environments are loaded; otherwise loading starts and a
		// later callback re-enters startup.
		if (23 <= dataStatus && dataStatus < 30) {
			if (sherbetData.loadedEnvironments()) {
				dataStatus = 32;
				sherbetData.initStatus(dataStatus);
			} else {
				sherbetData.loadEnvironments();
			}
		}
		// The environment stage is held back while an upgrade is offered or required, so
		// acknowledgeDataStatus can show the upgrade panel at 32 instead.
		if (32 <= dataStatus && dataStatus < 40
			&& sherbetData.loadedEnvironments()
			&& !sherbetData.hasUpgrade() && !sherbetData.mustUpgrade()) {
			String environmentName = sherbetData.getEnvironmentName();
			if (!sherbetData.hasEnvironment()) {
				SherbetData.Environments environments = sherbetData.getEnvironments();
				// With no name from the data layer, the name saved by onSelectEnvironment under
				// "environment_name" is used.
				if (environmentName.length() == 0)
					environmentName = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("environment_name", "");
				if (environmentName.length() != 0) {
					SherbetData.Environment environment = environments.getEnvironment(environmentName);
					if (environment != null)
						sherbetData.setEnvironment(environment);
				}
			}
			// With an environment and configuration already present, the main-data check can jump
			// straight to 100 and full screen, skipping every later stage. Otherwise it goes to
			// 42, or configuration loading starts.
			if (sherbetData.hasEnvironment()) {
				if (sherbetData.hasConfiguration()) {
					if (sherbetData.mainDataLoaded()) {
						dataStatus = 100;
						sherbetData.setStatus(dataStatus);
						setDisplayMode(DisplayMode.FullScreen);
					} else {
						dataStatus = 42;
						sherbetData.initStatus(dataStatus);
					}
				} else {
					sherbetData.loadConfiguration();
				}
			} else if (environmentName.length() != 0) {
				dataStatus = 31;
				sherbetData.initStatus(dataStatus);
			}
		}
		if (51 <= dataStatus && dataStatus < 60) {
			// Already logged in moves straight to 63. Otherwise stored credentials are used. If
			// there is no stored email and the user is not a lurker, nothing happens here and
			// acknowledgeDataStatus shows the login panel.
			if (sherbetData.loggedIn()) {
				dataStatus = 63;
				sherbetData.initStatus(dataStatus);
			} else {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
				String user_email = sharedPrefs.getString("user_email", "");
				String user_password = sharedPrefs.getString("user_password", "");
				boolean user_remember = sharedPrefs.getBoolean("user_remember", true);
				if (m_UserLurker) {
					sherbetData.loginLurker();
				} else if (user_email.length() != 0) {
					sherbetData.login(user_email, user_password, user_remember);
				}
			}
		}
		// Only on the exact status 63: login prefs are persisted, the splash is marked done, and
		// the login and Yosemite startup panels are removed, before user loading begins.
		if (63 == dataStatus) {
			updateUserLoginPrefs();
			setSplashShown();
			setLoginStartupPanelStatus(0);
			setYosemiteStartupStatus(0);
		}
		// The remaining stages each either advance immediately when their data is present (to 72,
		// then 81, then 91) or start the matching load and wait.
		if (63 <= dataStatus && dataStatus < 70) {
			if (sherbetData.getUser().loaded()) {
				dataStatus = 72;
				sherbetData.initStatus(dataStatus);
			} else {
				sherbetData.loadUser();
			}
		}
		if (72 <= dataStatus && dataStatus < 80) {
			if (sherbetData.initialDataLoaded()) {
				dataStatus = 81;
				sherbetData.initStatus(dataStatus);
			} else {
				sherbetData.loadInitialData();
			}
		}
		if (81 <= dataStatus && dataStatus < 90) {
			if (sherbetData.mainDataLoaded()) {
				dataStatus = 91;
				sherbetData.initStatus(dataStatus);
			} else {
				sherbetData.loadMainData();
			}
		}
	}
	
	/**
	 * Player preparation needs the data at 42 or beyond, an active unlocked frame and a surface
	 * holder. The player is initialized once; at status 42 the status becomes 50 during
	 * initialization and 51 once it has succeeded. After that, the engine is attached to the
	 * window before any start.
	 */
	protected void startupMovePlayer() {
		SherbetData sherbetData = SherbetData.getInstance();
		SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance(); 
		if(App.movePlayerEnabled){
			int dataStatus	= sherbetData.getStatus(); 

			//Init the player
			if (dataStatus >= 42 && m_Activated && !m_ScreenLocked
			&& m_PlayerFrame.hasSurfaceHolder()) {
				if (sherbetPlayer.isInitialized() == false && sherbetPlayer.isInitializing() == false) {
					if (dataStatus == 42)
						sherbetData.initStatus(50);
					sherbetPlayer.initialize(sherbetData.getPEUrl());
				}
				if (sherbetPlayer.isInitializeSucceeded()) {
					if (dataStatus == 42)
						sherbetData.setStatus(51);
					if (sherbetPlayer.isEngineConnectedToWindow() == false)
						sherbetPlayer.connectEngineToWindow();
					// Playback is considered only for statuses of 91 or more, or of 10 or less,
					// leaving out 1 through 4. For example, 3 passes the first test but fails the
					// second, while 8 passes both.
					if (sherbetPlayer.isEngineConnectedToWindow()
						&& (dataStatus >= 91
						|| dataStatus <= 10)
						&& (dataStatus < 1
							|| dataStatus > 4)) {

						// Auto-play of the current play channel happens only when nothing has
						// started locally or remotely, the heartbeat has not failed, a channel
						// exists, and no VOD id is pending.
						if (sherbetPlayer.isStarted() == false && sherbetPlayer.isRemoteStarted() == false
						&& sherbetPlayer.isHeartbeatStatusFailed() == false
						&& sherbetData.channelsEmpty() == false && sherbetData.getPlayChannel() != null
						&& (sherbetData.getPlayVodId() == null || sherbetData.getPlayVodId().length() == 0))
							play(sherbetData.getPlayChannel());

						// A suspended local session is resurrected when it is live play. With a
						// VOD id set, it is stopped instead.
						if (sherbetPlayer.isStarted() && sherbetPlayer.isRemoteStarted() == false
						&& sherbetPlayer.isSuspended()) {
							Log.d("Sherbet", "MainFrame.resurrect playback");
							if (sherbetData.getPlayVodId() == null)
								sherbetPlayer.resurrect();
							else
								sherbetPlayer.stop();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Guide data is loaded between 91 and 99 only once no channel start is still pending. That is
	 * the case when the player is disabled, there is no channel to play, a VOD is pending, or the
	 * player has started, errored, gone remote or failed its heartbeat. The streaming callbacks
	 * re-run startup, which lets this check pass later.
	 */
	protected void postStartupSherbetData() {
		SherbetData sherbetData = SherbetData.getInstance();
		int dataStatus = sherbetData.getStatus();
		SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
		if (91 <= dataStatus && dataStatus < 100) {
			if (App.movePlayerEnabled == false
			|| sherbetData.channelsEmpty() || sherbetData.getPlayChannel() == null || sherbetData.getPlayVodId() != null
			|| sherbetPlayer.didStart() || sherbetPlayer.isError() || sherbetPlayer.isRemoteConnected() || sherbetPlayer.isHeartbeatStatusFailed()) {
				sherbetData.loadGuideData();
			}
		}
	}

	protected void processStartupFullScreenMode() {
		SherbetData sherbetData = SherbetData.getInstance();
		int dataStatus	= sherbetData.getStatus(); 
		SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance(); 

		// Without the player library, reaching 100 shows the current channel once (no content
		// source yet) and forces full screen.
		if(App.movePlayerEnabled == false) {
			if (100 <= dataStatus) {
				if (m_PlayerStatusBar.getContentSource() == null)
					play(sherbetData.getCurrentChannel());
				if (m_DisplayMode < DisplayMode.FullScreen)
					setDisplayMode(DisplayMode.FullScreen);
			}
		}
		// With the player, leaving startup for full screen waits at 100 or above for a reason not
		// to wait on channel playback: a VOD, no channel, a started player, or a failed heartbeat
		// or parental check.
		if (App.movePlayerEnabled
		&& 100 <= dataStatus
		&& (sherbetData.getPlayVodId() != null || sherbetData.channelsEmpty() || sherbetData.getPlayChannel() == null || sherbetPlayer.didStart() || sherbetPlayer.isHeartbeatStatusFailed() || sherbetPlayer.isParentalStatusFailed())
		&& m_DisplayMode < DisplayMode.FullScreen) {
			// With nothing playable and nothing started, and the remote event status not 3 or 4,
			// the barker channel is played if valid. The app then opens Movies, or else the Guide,
			// as a content panel; the early returns skip forcing full screen.
			if ((sherbetData.channelsEmpty() || sherbetData.getPlayChannel() == null)
			&& sherbetPlayer.isStarted() == false
			&& sherbetPlayer.getRemoteEventStatus() != 3
			&& sherbetPlayer.getRemoteEventStatus() != 4) {
				if (sherbetData.getBarkerChannel().isValid())
					play(sherbetData.getBarkerChannel());
				if (sherbetData.hasOndemand()) {
					setContentMode(ContentMode.OnDemand);
					return;
				}
				if (sherbetData.hasChannels()) {
					setContentMode(ContentMode.Guide);
					return;
				}
			}
			setDisplayMode(DisplayMode.FullScreen);
		}
	}
	
	/**
	 * Turns the current status into one startup UI choice, at most one of the show values below.
	 * It then calls every panel setter with those values, so the chosen panel replaces whatever
	 * startup panel was shown, and the other setters find nothing of their type and do nothing.
	 * When nothing is chosen, the panel left over from the previous pass is removed by its own
	 * setter.
	 */
	protected void acknowledgeDataStatus() {
		SherbetData sherbetData = SherbetData.getInstance();
		SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
		
		int showYosemitePanel = 0, showLoginPanelStatus = 0, showInitPanelStatus = 0;
		boolean showMigrationPanelDisplay = false, showUpgradePanelDisplay = false, showInitEnvironmentPanelDisplay = false, showSplashPanelDisplay = false;
		int dataStatus = sherbetData.getStatus();
		
		// A pending splash wins over every status unless a VOD id is being played.
		if (m_ShowSplash && sherbetData.getPlayVodId() == null) {
			showSplashPanelDisplay = true;
		} else if (sherbetPlayer != null && sherbetPlayer.isInitializeFailed()) {
			showInitPanelStatus = InitStatusPanel.Status.movePlayerInitFailed;
		} else if (dataStatus == 0) {
			showInitPanelStatus = InitStatusPanel.Status.waitingToConnect;
		} else if (dataStatus == 20) {
			showInitPanelStatus = InitStatusPanel.Status.connectivityChecking;
		} else if (dataStatus == 21) {
			showInitPanelStatus = InitStatusPanel.Status.connectivityFailedNetwork;
		} else if (dataStatus == 22) {
			showInitPanelStatus = InitStatusPanel.Status.connectivityFailedServer;
		} else if (dataStatus == 30) {
			showInitPanelStatus = InitStatusPanel.Status.environmentsLoading;
		} else if (dataStatus == 31) {
			showInitPanelStatus = InitStatusPanel.Status.environmentsFailed;
		} else if (dataStatus == 32) {
			if (sherbetData.mustUpgrade() || sherbetData.hasUpgrade()) showUpgradePanelDisplay = true;
			else if (sherbetData.loadedEnvironments() && sherbetData.hasEnvironment() == false) showInitEnvironmentPanelDisplay = true;
			else showInitPanelStatus = InitStatusPanel.Status.environmentsSucceeded;
		} else if (dataStatus == 40) {
			showInitPanelStatus = InitStatusPanel.Status.configurationLoading;
		} else if (dataStatus == 41) {
			showInitPanelStatus = InitStatusPanel.Status.configurationFailed;
		} else if (dataStatus == 42) {
			// Without the player library there is no player initialization step, so 42 jumps to
			// 51. The return skips the panel setters for this pass.
			if (App.movePlayerEnabled == false) { 
				sherbetData.setStatus(51);
				return;
			}
		} else if (dataStatus == 50) {
			showInitPanelStatus = InitStatusPanel.Status.movePlayerInitializing;
		} else if (dataStatus == 51) {
			String user_email = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("user_email", "");
			boolean user_remember = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("user_remember", true);
			// Stored credentials (or lurker mode) with remember enabled show a status message
			// while startupSherbetData logs in. A VOD launch shows Yosemite panel 3. Otherwise the
			// login panel opens in its enter state.
			if ((m_UserLurker || user_email.length() != 0) && user_remember == true) {
				showInitPanelStatus = InitStatusPanel.Status.configurationSucceeded;
			} else if (sherbetData.getPlayVodId() != null) {
				showYosemitePanel = 3;
			} else {
				showLoginPanelStatus = LoginPanel.Status.enter;
			}
		} else if (dataStatus == 60) {
			if (sherbetData.getPlayVodId() != null) {
				// A VOD launch keeps a CreateAccountPanel (type 5) already on screen and otherwise
				// shows type 4. With no Yosemite panel shown, the logging-in status appears
				// instead.
				int yosemiteStatus = getYosemiteStartupStatus();
				if (yosemiteStatus != 0) {
					if (yosemiteStatus == 5)
						showYosemitePanel = 5;
					else
						showYosemitePanel = 4;
				} else {
					showInitPanelStatus = InitStatusPanel.Status.loggingIn;
				}
			} else {
				LoginPanel loginPanel = getLoginStartupPanel();
				if (loginPanel != null) {
					showLoginPanelStatus = LoginPanel.Status.waiting;
				} else {
					showInitPanelStatus = InitStatusPanel.Status.loggingIn;
				}
			}
		} else if (dataStatus == 61) {
			if (sherbetData.getPlayVodId() != null)
				showYosemitePanel = 4;
			else
				showLoginPanelStatus = LoginPanel.Status.failed;
		} else if (dataStatus == 63) {
			if (sherbetData.getPlayVodId() != null) {
				showYosemitePanel = 4;
			} else {
				LoginPanel loginPanel = getLoginStartupPanel();
				if (loginPanel != null) {
					showLoginPanelStatus = LoginPanel.Status.succeeded;
				}
			}
		} else if (dataStatus == 62) {
			showMigrationPanelDisplay = true;
		} else if (dataStatus == 70) {
			if (sherbetData.getPlayVodId() == null)
				showInitPanelStatus = InitStatusPanel.Status.userLoading;
		} else if (dataStatus == 71) {
			showInitPanelStatus = InitStatusPanel.Status.userFailed;
		} else if (dataStatus == 72) {
			showInitPanelStatus = InitStatusPanel.Status.empty;
		} else if (dataStatus == 80) {
			showInitPanelStatus = InitStatusPanel.Status.initialDataLoading;
		} else if (dataStatus == 90) {
			showInitPanelStatus = InitStatusPanel.Status.mainDataLoading;
		} else if (dataStatus == 1) {
			// Statuses 1 to 18 map to YosemiteBase panel types, and setYosemiteStartupStatus maps
			// those types to classes. For example, status 5 gives type 2, a ConnectAccountsPanel,
			// and status 18 gives type 15, a NothingToPull panel.
			showYosemitePanel = 3;
		} else if (dataStatus == 5) {
			showYosemitePanel = 2;
		} else if (dataStatus == 4) {
			showYosemitePanel = 5;
		} else if (dataStatus == 2 || dataStatus == 3) {
			showYosemitePanel = 4;
		} else if (dataStatus == 8) {
			showYosemitePanel = 6;
		} else if (dataStatus == 9) {
			showYosemitePanel = 7;
		} else if (dataStatus == 10) {
			showYosemitePanel = 9;
		} else if (dataStatus == 6) {
			showYosemitePanel = 11;
		} else if (dataStatus == 17) {
			showYosemitePanel = 8;
		} else if (dataStatus == 18) {
			showYosemitePanel = 15;
		} else if (dataStatus == 16) {
			// Status 16 starts a remote pull instead of showing a panel.
			pullContent();
		} else if (dataStatus == 11) {
			showYosemitePanel = 12;
		} else if (dataStatus == 12) {
			showYosemitePanel = 14;
		} else if (dataStatus == 7) {
			// Status 7 hands over to checkAccountLinking, which sets a new status. The return
			// skips the panel setters for this pass.
			checkAccountLinking();
			return;
		} else if (sherbetPlayer != null && sherbetPlayer.isInitializing()) {
			showInitPanelStatus = InitStatusPanel.Status.movePlayerInitializing;
		} else if (App.movePlayerEnabled && m_DisplayMode < DisplayMode.FullScreen && sherbetData.getPlayVodId() == null
			&& sherbetData.channelsEmpty() != true && sherbetPlayer.didStart() != true) {
			showInitPanelStatus = InitStatusPanel.Status.movePlayerStarting;
		} else if (App.movePlayerEnabled && dataStatus >= 100
		&& sherbetData.getHDMIConnected()) {
			showInitPanelStatus = InitStatusPanel.Status.hdmiConnected;
		}
		
		setYosemiteStartupStatus(showYosemitePanel);
		setLoginStartupPanelStatus(showLoginPanelStatus);
		setInitStartupPanelStatus(showInitPanelStatus);
		setInitEnvironmentStartupPanel(showInitEnvironmentPanelDisplay);
		setInitUpgradePanel(showUpgradePanelDisplay);
		setInitMigrationPanel(showMigrationPanelDisplay);
		setSplashStartupPanel(showSplashPanelDisplay);
		
		// Tap and swipe enabling, bar visibility and the spinner are refreshed on every pass,
		// whatever panel was chosen.
		enablePlayerFrameUI();
		updateContentViews();
		updateProgressControl();
	}
	
	/**
	 * Stores the credentials of the login in progress. If remember is off, email and password are
	 * removed and only the flag is kept. A re-login first clears every preference (including
	 * "environment_name") and writes credentials only for non-lurker users. A normal login writes
	 * only when one of the three stored values differs.
	 */
	public void updateUserLoginPrefs() {
		SherbetData sherbetData = SherbetData.getInstance();
		boolean user_remember = sherbetData.getLoggingUserRemember();
		String user_email = (user_remember) ? sherbetData.getLoggingUserEmail() : null;
		String user_password = (user_remember) ? sherbetData.getLoggingUserPassword() : null;
		
		if (sherbetData.getLoggingUserReLogging()) {
			SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
			prefsEditor.clear();
			if(sherbetData.getLoggingUserLurker() == null) {
				if (user_email != null) prefsEditor.putString("user_email", user_email);
				else prefsEditor.remove("user_email");
				if (user_password != null) prefsEditor.putString("user_password", user_password);
				else prefsEditor.remove("user_password");
				prefsEditor.putBoolean("user_remember", user_remember);
			}
			prefsEditor.commit();
		} else {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			if (!Utils.isEqual(user_email, sharedPrefs.getString("user_email", null))
				|| !Utils.isEqual(user_password, sharedPrefs.getString("user_password", null))
				|| sharedPrefs.getBoolean("user_remember", true) != user_remember) {
				SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
				if (user_email != null) prefsEditor.putString("user_email", user_email);
				else prefsEditor.remove("user_email");
				if (user_password != null) prefsEditor.putString("user_password", user_password);
				else prefsEditor.remove("user_password");
				prefsEditor.putBoolean("user_remember", user_remember);
				prefsEditor.commit();
			}
		}
	}
	
	public int getOrientation() {
		return (m_Orientation);
	}
	
	public void setOrientation(int orientation) {
		// Invalid or unchanged orientations are ignored. A change is pushed to every child that
		// tracks it before views and layout are refreshed.
		if (m_Orientation != orientation && Screen.Orientation.validOrientation(orientation)) {
			m_Orientation = orientation;
			if (m_PlayerFrame != null) m_PlayerFrame.setOrientation(m_Orientation);
			if (m_TabBar != null) m_TabBar.setOrientation(m_Orientation);
			if (m_HeadingBar != null) m_HeadingBar.setOrientation(m_Orientation);
			if (m_PlayerProgressBar != null) m_PlayerProgressBar.setOrientation(m_Orientation);
			if (m_PlayerControlBar != null) m_PlayerControlBar.setOrientation(m_Orientation);
			if (m_PlayerStatusBar != null) m_PlayerStatusBar.setOrientation(m_Orientation);
			if (m_ContentPanelStack != null) m_ContentPanelStack.setOrientation(m_Orientation);
			if (m_StartupPanel != null) m_StartupPanel.setOrientation(m_Orientation);
			if (m_PlayerStatusPanel != null) m_PlayerStatusPanel.setOrientation(m_Orientation);
			if (m_PlayerThumbnailPanel != null) m_PlayerThumbnailPanel.setOrientation(m_Orientation);
			updateContentViews();
			requestLayout();
			invalidate();
		}
	}
	
	/**
	 * Order matters: the resume position is saved before the player and data are uninitialized.
	 * All preferences are cleared and the splash is re-armed. Startup and status panels are
	 * removed, the bars are emptied, and the display mode is reset to Unknown before startup()
	 * rebuilds the flow from the new status.
	 */
	public void logout() {
		saveResumePosition();
		if (SherbetPlayerControl.getInstance() != null) SherbetPlayerControl.getInstance().uninitialize();
		SherbetData.getInstance().uninitialize();
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		prefsEditor.clear();
		prefsEditor.commit();
		m_ShowSplash = true;
		setStartupPanel(null);
		setPlayerStatusPanel(null);
		m_ErrorBar.setVisibility(View.GONE);
		m_PlayerControlBar.clear();
		m_PlayerProgressBar.clear();
		m_PlayerStatusBar.clear();
		setDisplayMode(DisplayMode.Unknown);
		startup();
		invalidate();
	}

	public void play(ContentItem contentSource) {
		play(contentSource, null, 0);
	}

	public void play(ContentItem contentSource, long startPosition) {
		play(contentSource, null, startPosition);
	}

	public void play(ContentItem contentSource, String qvtUrl) {
		play(contentSource, qvtUrl, 0);
	}

	/**
	 * A Channel plays in ALL mode and always starts at -1, whatever position was passed. A
	 * ScheduleItem plays in SINGLE mode and makes its channel current. The content's own qvt_url
	 * is used unless one is given. Any bar or content mode above full screen collapses to full
	 * screen. The player is started only when it is enabled, a URL exists and HDMI is not
	 * connected.
	 */
	private void play(ContentItem contentSource, String qvtUrl, long startPosition) {
		Channel playChannel = null;
		MovePlayerControl.PlayingStatus playStatus = MovePlayerControl.PlayingStatus.SINGLE;
		
		// A new play cancels any pending deep link and removes the heartbeat or parental overlay.
		SherbetData.getInstance().setDeeplinkUri(null);
		setPlayerStatusPanel(null);
		if (contentSource != null) {
			if (contentSource instanceof Channel) {
				playStatus = MovePlayerControl.PlayingStatus.ALL;
				startPosition = -1;
				try {
					playChannel = (Channel)contentSource;
				} catch (Exception e) {}
			} else if (contentSource instanceof ScheduleItem) {
				playChannel = contentSource.getChannel();
			}
			if (playChannel != null) SherbetData.getInstance().setCurrentChannel(playChannel);
			if (qvtUrl == null) qvtUrl = contentSource.qvt_url();
			
			setContentSource(contentSource);
			// A Channel in the bars is replaced with its current programme, fetched if needed.
			ensurePlayerBarContentSource();
		}
		
		if (DisplayMode.FullScreen < m_DisplayMode)
			setDisplayMode(DisplayMode.FullScreen);

		if (App.movePlayerEnabled && qvtUrl != null && !SherbetData.getInstance().getHDMIConnected()) {
			Log.d("Yosemite", "Play " + qvtUrl);
			SherbetPlayerControl.getInstance().start(new MovePlayerControl.StartParams(contentSource, qvtUrl, startPosition, playStatus));
		}
	}
	
	protected void pullContent() {
		SherbetData sherbetData = SherbetData.getInstance();
		SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
		// Remote event status 4 means a pull is already under way, so no second connect is made.
		if (sherbetData.getPlayer() != null && sherbetPlayer.getRemoteEventStatus() != 4) {
			sherbetPlayer.remotePlayConnect(sherbetData.getPlayer());
		}
	}
	
	/**
	 * Reacts to remote play events, then re-runs startup. Event 4 arms a 10-second timeout (Timer
	 * delays are milliseconds). Event 5 becomes status 17, which shows ListenerNotFound. Event 6
	 * resumes the current channel locally.
	 */
	protected void acknowledgeRemoteStatus() {
		SherbetData sherbetData = SherbetData.getInstance();
		SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
		switch (sherbetPlayer.getRemoteEventStatus()) {
			case 4:
				if (sherbetData.getPlayer() != null) {
					new Timer().schedule(
						new TimerTask() {
							public void run() {
								Utils.runOnUiThread(MainFrame.this, new Runnable() {
									public void run() {
										remoteDataTimeout();
									}
								});
							}
						}
					, 10000);
				}
				break;
			case 5:
				if (sherbetData.getPlayer() != null)
					sherbetData.setStatus(17);
				break;
			case 6:
				play(sherbetData.getCurrentChannel());
				break;
			default:
				break;
		}
		startup();
	}
	
    /**
     * Fires when the 10-second wait ends. If no content source has reached the bars, the pull is
     * finished anyway and the status goes to 100.
     */
    private void remoteDataTimeout() {
    	SherbetData sherbetData = SherbetData.getInstance();
    	if (m_PlayerProgressBar.getContentSource() == null) {
    		if (sherbetData.getPlayer() != null) {
    			SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
    			sherbetPlayer.remotePlayPull();
    			sherbetData.clearSamsungIds();
    			sherbetData.setStatus(100);
    		}
    	}
    }
    
	/**
	 * Applies content pushed from a remote player. An on-demand FolderAsset's deep link comes from
	 * the user's entitlement, matched again by external id among the asset's own entitlements. A
	 * null source becomes status 18 (NothingToPull). The bars receive the source even when no
	 * remote player is set.
	 */
	public void acknowledgeRemoteContentSource(ContentItem contentSource) {
		SherbetData sherbetData = SherbetData.getInstance();
		SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
		if (sherbetData.getPlayer() != null) {
			int dataStatus = 100;
			if (contentSource != null) {
				if (contentSource.itemType() == ContentItem.ItemType.ONDEMAND && contentSource instanceof FolderAsset) {
					FolderAsset folderAsset = (FolderAsset)contentSource;
					Entitlement entitlement = sherbetData.getEntitlements().find(folderAsset);
					if (entitlement != null)
						entitlement = folderAsset.entitlements().find(entitlement.externalId());
					if (entitlement != null)
						sherbetData.setDeeplinkUri(entitlement.deepLinkUri());
				}
			} else {
				dataStatus = 18;
			}
			sherbetPlayer.remotePlayPull();
			sherbetData.clearSamsungIds();
			sherbetData.setStatus(dataStatus);
		}
		setContentSource(contentSource);
	}
	
	public void setContentSource(ContentItem contentSource) {
		m_PlayerProgressBar.setContentSource(contentSource);
		m_PlayerControlBar.setContentSource(contentSource);
		m_PlayerStatusBar.setContentSource(contentSource);
	}
	
	/**
	 * The status bar should show a programme, not a bare channel. If the channel knows its current
	 * schedule item, that item is used at once. Otherwise the channel's schedule is fetched; a
	 * request already pending for the same channel is kept, and one for another channel is
	 * cancelled.
	 */
	protected void ensurePlayerBarContentSource() {
		ContentItem contentSource = m_PlayerStatusBar.getContentSource();
		Channel channel = null;
		try {
			if (contentSource != null && contentSource instanceof Channel)
				channel = (Channel)contentSource;
		} catch (Exception e) {}
		if (channel != null) {
			ScheduleItem scheduleItem = channel.getCurrentScheduleItem();
			if (scheduleItem != null) {
				setContentSource(scheduleItem);
			} else {
				if (m_ChannelScheduleRequest != null) {
					if (m_ChannelScheduleRequest.getData() == channel)
						return;
					m_ChannelScheduleRequest.cancel(false);
					m_ChannelScheduleRequest = null;
				}
				m_ChannelScheduleRequest = new ContentRequest(channel.scheduleUrl(2), channel, new ContentRequest.Listener() {
					// On completion the request slot is freed, and the item airing at the
					// channel's current time (or the device time without a channel) replaces the
					// channel. A parse failure or missing item leaves the channel in the bars.
					public void onComplete(ContentRequest request) {
						ScheduleItem scheduleItem = null;
						m_ChannelScheduleRequest = null;
						Schedule schedule = null;
						try {
							schedule = new Schedule(request.getObjectResponse());
						} catch (Exception e) {}
						Channel channel = null;
						try {
							channel = (Channel)request.getData();
						} catch (Exception e) {}
						Date currentDateTime = (channel != null) ? channel.getCurrentDateTime() : new Date();
						if (schedule != null)
							scheduleItem = schedule.getCurrentItem(currentDateTime);
						if (scheduleItem != null)
							setContentSource(scheduleItem);
					}					
				});
				m_ChannelScheduleRequest.execute(new Void[] { });
			}
		}
	}
	
	/**
	 * Tab, control and status bars show above full screen. The heading bar also needs a non-phone
	 * or non-landscape screen. The progress bar shows only in ControlBars. The content stack is
	 * kept (laid out off screen when unused) from FullScreen upward and hidden in Unknown and
	 * Startup.
	 */
	protected void updateContentViews() {
		m_TabBar.setVisibility(DisplayMode.FullScreen < m_DisplayMode ? View.VISIBLE : View.GONE);
		m_HeadingBar.setVisibility(DisplayMode.FullScreen < m_DisplayMode
								   && !(Screen.isPhone() && m_Orientation == Configuration.ORIENTATION_LANDSCAPE)
								   ? View.VISIBLE : View.GONE);
		m_PlayerProgressBar.setVisibility(DisplayMode.FullScreen < m_DisplayMode
			&& m_DisplayMode <= DisplayMode.ControlBars ? View.VISIBLE : View.GONE);
		m_PlayerControlBar.setVisibility(DisplayMode.FullScreen < m_DisplayMode ? View.VISIBLE : View.GONE);
		m_PlayerStatusBar.setVisibility(DisplayMode.FullScreen < m_DisplayMode ? View.VISIBLE : View.GONE);
		m_ContentPanelStack.setVisibility(DisplayMode.FullScreen > m_DisplayMode ? View.GONE : View.VISIBLE);
		requestLayout();
	}
	
	/**
	 * Decides whether the spinner shows over the player. It never shows below full screen. Without
	 * the player library it shows until the data is ready or failed. With the player it shows
	 * while there is no surface, while a remote connection is forming, or while a local start is
	 * still buffering or the data is not ready. Remote, heartbeat and parental failures suppress
	 * it.
	 */
	protected void updateProgressControl() {
		boolean showWindowProgress = false;
		SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
		if (m_DisplayMode < DisplayMode.FullScreen) {
			showWindowProgress = false;
		} else if (App.movePlayerEnabled == false) {
			if ((SherbetData.getInstance().isReady() || SherbetData.getInstance().isFailed()) != true)
				showWindowProgress = true;
		} else if (!m_PlayerFrame.hasSurfaceHolder()) {
			showWindowProgress = true;
		} else if (sherbetPlayer.isStarted() || sherbetPlayer.isRemoteStarted()) {
			if (sherbetPlayer.isRemoteConnecting() == true) {
				showWindowProgress = true;
			} else {
				if (sherbetPlayer.isRemoteConnected() == true) {
					showWindowProgress = false;
				} else {
					if (sherbetPlayer.isHeartbeatStatusFailed() == true) {
						showWindowProgress = false;
					} else {
						if (sherbetPlayer.isParentalStatusFailed() == true) {
							showWindowProgress = false;
						} else {
							if (sherbetPlayer.isStarted()) {
								if ((sherbetPlayer.isStreaming() == false
									|| sherbetPlayer.isPlayStatusStarting())
									&& sherbetPlayer.isError() != true) showWindowProgress = true;
								if (!SherbetData.getInstance().isReady())
									showWindowProgress = true;
							}
						}
					}
				}
			}
		}
		showProgressBar(showWindowProgress);
	}
	
	protected void enablePlayerFrameUI() {
		SherbetData sherbetData = SherbetData.getInstance();
		SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance(); 

		// Taps work once data is ready and either there is no player library, no channels, or
		// playback has started. A player error or heartbeat failure also enables taps, so the user
		// can still reach the bars.
		m_PlayerFrame.setTapEnabled((sherbetData.isReady() && (App.movePlayerEnabled == false || sherbetData.channelsEmpty() || sherbetPlayer.didStart() != false))
									|| (sherbetPlayer != null && (sherbetPlayer.isError() || sherbetPlayer.isHeartbeatStatusFailed())));
		// Seek swipes work only in full screen with the player library, and only while streaming,
		// in error, with a failed heartbeat, or with no channels.
		m_PlayerFrame.setSwipeEnabled(App.movePlayerEnabled && (sherbetData.channelsEmpty() || sherbetPlayer.isStreaming() || sherbetPlayer.isError() || sherbetPlayer.isHeartbeatStatusFailed()) && m_DisplayMode == DisplayMode.FullScreen);
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return (super.dispatchTouchEvent(ev));
	}

	/**
	 * Saves the chosen environment under "environment_name" so that startupSherbetData can restore
	 * it on a later launch, then loads its configuration.
	 */
	protected InitEnvironmentPanel.Listener onSelectEnvironment = new InitEnvironmentPanel.Listener() {
		public void onEnvironmentSelected(SherbetData.Environment environment) {
			if (environment != null) {
				SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
				prefsEditor.putString("environment_name", environment.getName());
				prefsEditor.commit();
				SherbetData.getInstance().setEnvironment(environment);
				SherbetData.getInstance().loadConfiguration();
			}
		}
	};

	/**
	 * Hides the soft keyboard, flashes the button and logs in with the typed credentials.
	 * startup() then follows the login through the status callbacks.
	 */
	protected View.OnClickListener onClickLogin = new View.OnClickListener() {
		public void onClick(View v) {
			LoginPanel loginPanel = getLoginStartupPanel();
			if (loginPanel != null) {
				int[] fromColors = new int[] { 0xff129ce9, 0xff6df1eb };
				View focusView = loginPanel.findFocus();
				if (focusView != null) {
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				Utils.flashBackground(loginPanel.m_LoginButton, fromColors);
				String user_email = loginPanel.m_UserEmailEdit.getText().toString();
				String user_password = loginPanel.m_UserPasswordEdit.getText().toString();
				boolean user_remember = loginPanel.getUserRemember();
				SherbetData.getInstance().login(user_email, user_password, user_remember);
			}
		}
	};

	/**
	 * Backing out of login resets everything: all preferences are cleared, the splash is re-armed,
	 * the player is uninitialized, and configuration and environments are dropped. Status 0 then
	 * restarts the flow from the connectivity check.
	 */
	protected View.OnClickListener onClickLoginCancel = new View.OnClickListener() {
		public void onClick(View v) {
			LoginPanel loginPanel = getLoginStartupPanel();
			if (loginPanel != null) {
				View focusView = loginPanel.findFocus();
				if (focusView != null) {
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
			prefsEditor.clear();
			prefsEditor.commit();
			m_ShowSplash = true;
			if (SherbetPlayerControl.getInstance() != null)
				SherbetPlayerControl.getInstance().uninitialize();
			SherbetData.getInstance().clearConfiguration();
			SherbetData.getInstance().clearEnvironments();
			SherbetData.getInstance().setStatus(0);
		}
	};

	protected View.OnClickListener onClickLoginForgotPassword = new View.OnClickListener() {
		public void onClick(View v) {
			ForgotPasswordPanel forgotPasswordPanel = new ForgotPasswordPanel(getContext());
			forgotPasswordPanel.m_BackControl.setOnClickListener(onClickForgotPasswordBack);
			// The login panel is kept on the forgot-password panel so that Back can restore that
			// same instance. The email typed so far is copied over.
			forgotPasswordPanel.m_ContentData = m_StartupPanel;
			LoginPanel loginPanel = getLoginStartupPanel();
			forgotPasswordPanel.m_UserEmailEdit.setText((loginPanel != null) ? loginPanel.m_UserEmailEdit.getText().toString() : "");
			setStartupPanel(forgotPasswordPanel);
		}
	};
	
	protected View.OnClickListener onClickLoginSignup = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SherbetData.getInstance().getSignupUrl()));
			MainActivity.getInstance().startActivity(intent);
		}
	};
	
	/**
	 * Restores the login panel stored by onClickLoginForgotPassword. It does nothing unless the
	 * current startup panel is a forgot-password panel holding a login panel.
	 */
	protected View.OnClickListener onClickForgotPasswordBack = new View.OnClickListener() {
		public void onClick(View v) {
			ForgotPasswordPanel forgotPasswordPanel = null;
			LoginPanel loginPanel = null;
			try {
				forgotPasswordPanel = (m_StartupPanel != null && m_StartupPanel instanceof ForgotPasswordPanel) ? (ForgotPasswordPanel)m_StartupPanel : null;
			} catch (Exception e) {
				forgotPasswordPanel = null;
			}
			if (forgotPasswordPanel != null) {
				try {
					loginPanel = (forgotPasswordPanel.m_ContentData != null && forgotPasswordPanel.m_ContentData instanceof LoginPanel) ? (LoginPanel)forgotPasswordPanel.m_ContentData : null;
				} catch (Exception e) {
					loginPanel = null;
				}
			}
			if (loginPanel != null)
				setStartupPanel(loginPanel);
		}
	};
	
    /**
     * Taps on the player toggle between full screen and the bars, or leave the content panel. This
     * happens only when data is ready, the player library is off, or the player has errored.
     */
    protected PlayerFrame.TapListener onClickPlayer = new PlayerFrame.TapListener() {
        public void onTap() {
        	SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
        	if (SherbetData.getInstance().isReady() || App.movePlayerEnabled == false
        	|| (sherbetPlayer != null && sherbetPlayer.isError())) {
        		updateDisplayMode();
        	}
        }
    };

	/**
	 * Each tab button's view id is its ContentMode value. Tapping the active tab again switches to
	 * Unknown, which closes the content panel.
	 */
	protected View.OnClickListener onClickTabButton = new View.OnClickListener() {
		public void onClick(View v) {
			if (SherbetData.getInstance().isReady()) {
				int mode = v.getId();
				if (m_ContentMode == mode) mode = ContentMode.Unknown;
				setContentMode(mode);
			}
		}
	};

	protected View.OnClickListener onClickPlayerProgramStatus = new View.OnClickListener() {
		public void onClick(View v) {
			if (Screen.isPhone() && m_DisplayMode == MainFrame.DisplayMode.ContentPanel)
				updateDisplayMode();
		}
	};
	
	/**
	 * The stack reports its own start and end. A first panel switches to ContentPanel mode, and
	 * releasing the last panel steps back to the control bars.
	 */
	protected ContentPanelStack.Listener contentPanelStackListener = new ContentPanelStack.Listener() {
		public void onContentInit(ContentPanelStack contentPanelStack) {
			if (m_DisplayMode != DisplayMode.ContentPanel)
				setDisplayMode(DisplayMode.ContentPanel);
		}
		public void onContentRelease(ContentPanelStack contentPanelStack) {
			if (m_DisplayMode == DisplayMode.ContentPanel)
				updateDisplayMode();
		}
	};
	
    /**
     * On end of media, a SINGLE play (anything but a live channel) is stopped, and the resume
     * entry for the content is always deleted. A deep-linked single play exits the app. Otherwise
     * the detail panel for what just ended is opened.
     */
    private void mediaEnded() {
    	Log.d("Sherbet", "MainFrame: media has ended");
    	SherbetData sherbetData = SherbetData.getInstance();
    	ContentItem contentSource = null;
    	SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
		MovePlayerControl.PlayingStatus playStatus = MovePlayerControl.PlayingStatus.SINGLE;
    	if (sherbetPlayer.getStartParams() != null) {
    		contentSource = sherbetPlayer.getStartParams().getContentSource();
    		playStatus = sherbetPlayer.getStartParams().getPlayingStatus();
    	}
    	
    	if (playStatus == MovePlayerControl.PlayingStatus.SINGLE && sherbetPlayer != null)
    		sherbetPlayer.stop();
    	
    	if (sherbetData != null) {
    		sherbetData.getResumes().delete(contentSource);
			if (playStatus == MovePlayerControl.PlayingStatus.SINGLE && sherbetData.getDeeplinkUri() != null) {
		    	exit(false);
		    	return;
    		}
    	}

		if (playStatus == MovePlayerControl.PlayingStatus.SINGLE)
			setContentPanel(contentSource);
    }
	
    /**
     * Chooses the detail panel and content mode from the item's runtime class: schedule item →
     * Guide, recording → Watchlist, folder asset → OnDemand (watchlist or regular detail by play
     * type), search item → Search. Other types, null, or a constructor exception push nothing.
     */
    public void setContentPanel(ContentItem contentSource) {
    	if (contentSource != null) {
    		ContentPanel contentPanel = null;
    		int contentMode = ContentMode.Unknown;
    		try {
    			if (contentSource instanceof ScheduleItem) {
					contentPanel = new ProgramDetailContentPanel(getContext(), (ScheduleItem)contentSource);
					contentMode = ContentMode.Guide;
    			} else if (contentSource instanceof Recording) {
    				contentPanel = new WatchlistRecordingDetailContentPanel(getContext(), (Recording)contentSource);
					contentMode = ContentMode.Watchlist;
    			}
    			else if (contentSource instanceof FolderAsset) {
    				if (contentSource.playType() == ContentItem.PlayType.WATCHLIST) {
    					contentPanel = new WatchlistOnDemandDetailContentPanel(getContext(), (FolderAsset)contentSource);
    					contentMode = ContentMode.OnDemand;
    				} else {
	    				contentPanel = new OnDemandDetailContentPanel(getContext(), (FolderAsset)contentSource);
						contentMode = ContentMode.OnDemand;
    				}
    			} else if (contentSource instanceof SearchItem) {
					contentPanel = new SearchDetailContentPanel((SearchItem)contentSource, getContext());
					contentMode = ContentMode.Search;
    			}
    		} catch (Exception e) {}
    		if (contentPanel != null)
    			pushContentPanel(contentPanel, contentMode);
    	}
    }
	
	/**
	 * Player callbacks. Every one but onUmsNotification is re-posted to the UI thread before
	 * touching views.
	 */
	protected SherbetPlayerControl.Listener sherbetPlayerListener = new SherbetPlayerControl.Listener() {
	    public void onMovieStreamingStarting() {
	        Utils.runOnUiThread(MainFrame.this, new Runnable() {
			    public void run() {
			    	startup();
			    }
			});
	    }
	    public void onMovieStreamingStarted() {
	        Utils.runOnUiThread(MainFrame.this, new Runnable() {
			    public void run() {
			    	startup();
			    }
			});
	    }
	    public void onStatusChanged() {
	    	Utils.runOnUiThread(MainFrame.this, new Runnable() {
			    public void run() {
			    	// A status change only refreshes the spinner; it does not run a whole startup
			    	// pass.
			    	updateProgressControl();
			    }
			});
	    }
	    public void onStreamFlushed() {
	        Utils.runOnUiThread(MainFrame.this, new Runnable() {
			    public void run() {
			    	acknowledgeDataStatus();
			    }
			});
	    }
	    public void onErrorStateChanged() {
	        Utils.runOnUiThread(MainFrame.this, new Runnable() {
			    public void run() {
			    	startup();
			    }
			});
	    }
		public void onRemoteStatusChanged() {
	        Utils.runOnUiThread(MainFrame.this, new Runnable() {
	            public void run() {
	            	acknowledgeRemoteStatus();
	            }
	        });
		}
		public void onHeartbeatStatusChanged() {
	        Utils.runOnUiThread(MainFrame.this, new Runnable() {
	            public void run() {
	    			// On a successful heartbeat the device list is refreshed. The overlay panels
	    			// are updated, and the frame may leave startup for full screen before the
	    			// regular pass runs.
	    			if (SherbetPlayerControl.getInstance().isHeartbeatStatusSucceeded())
	    				SherbetData.getInstance().getDevices().update();
	    			updatePlayerStatusPanel();
	    			if (m_DisplayMode < DisplayMode.FullScreen)
	    				processStartupFullScreenMode();
	    			startup();
	            }
	        });
		}
	    public void onParentalStatusChanged() {
	        Utils.runOnUiThread(MainFrame.this, new Runnable() {
	            public void run() {
	    			updatePlayerStatusPanel();
	    			if (m_DisplayMode < DisplayMode.FullScreen)
	    				processStartupFullScreenMode();
	    			startup();
	            }
	        });
	    }
		public void onPlayerInitialized() {
	        Utils.runOnUiThread(MainFrame.this, new Runnable() {
			    public void run() {
			    	// Initialization success is recorded as 51, the same value startupMovePlayer
			    	// sets.
			    	SherbetData.getInstance().setStatus(51);
			    }
			});
		}
		// Runs on the caller's thread and touches only SherbetData. "configured" and
		// "unconfigured" switch the update-status timer off and on; any other event triggers a
		// one-off status check. Malformed JSON is ignored.
		public void onUmsNotification(String message) {
			Log.d("Sherbet", "UmsMessage: " + message);
			try {
				JSONObject messageData = new JSONObject(message);
				String event = messageData.optString("event");
				if (event.contentEquals("configured")) {
					SherbetData.getInstance().setupUpdateStatusTimer(false);
				} else if (event.contentEquals("unconfigured")) {
					SherbetData.getInstance().setupUpdateStatusTimer(true);
				} else {
					SherbetData.getInstance().checkUpdateStatus();
				}
			} catch (Exception e) {}
		}
		public void onMediaEnded() {
	        Utils.runOnUiThread(MainFrame.this, new Runnable() {
			    public void run() {
			    	mediaEnded();
			    }
			});
		}
	};
	
	protected MovePlayerWindow.Listener movePlayerWindowListener = new MovePlayerWindow.Listener() {
		// startupMovePlayer needs a surface holder, so startup is re-run 100 ms after the surface
		// appears. The timer cancels itself so its thread ends.
		public void onSurfaceCreated() {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					timer.cancel();
					Utils.runOnUiThread(MainFrame.this, new Runnable() {
						public void run() {
							startup();
						}
					});
				}
			}, 100);
		}
		public void onSurfaceDestroyed() {
		}
	};
	
	protected UpgradeAvailablePanel.Listener onUpgradeLater = new UpgradeAvailablePanel.Listener() {
		// Dismissing an optional upgrade lets the environment stage at 32 proceed on the next
		// pass.
		public void onUpgradeLater() {
			SherbetData.getInstance().setHasUpgrade(false);
			startup();
		}
	};
	
	@SuppressLint("NewApi")
	protected void updateSystemStatusBarVisibility() {
		// Low-profile system UI only in full screen. The flag needs API 11, so older devices are
		// left unchanged.
		if (Build.VERSION.SDK_INT >= 11) {
			boolean statusBarVisible = m_DisplayMode != DisplayMode.FullScreen;
			setSystemUiVisibility(statusBarVisible ? 0 : View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with a 0 spec, which is UNSPECIFIED with size 0, to get their
		// natural size; onLayout then gives them their real bounds. The thumbnail is limited to
		// half the frame each way, and the frame always takes the full size it is offered.
		View[] measuredViews = new View[] {
				m_StartupPanel, m_ProgressBar,
				m_PlayerFrame, m_TabBar, m_HeadingBar, m_PlayerProgressBar,
				m_PlayerControlBar, m_PlayerStatusBar,
				m_ContentPanelStack, m_PlayerStatusPanel
		};
		
		for (View view : measuredViews) {
			if (view != null) view.measure(0, 0);
		}
		if (m_PlayerThumbnailPanel != null)
			m_PlayerThumbnailPanel.measure(
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) / 2, MeasureSpec.AT_MOST));
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			// All placement is computed here from display mode, orientation and phone versus
			// tablet. The player rectangle found first anchors the bars, spinner, status overlay
			// and thumbnail.
			int width = right - left, height = bottom - top, maxWidth = width;
			
			// On devices Screen reports as having a system bottom bar, that bar's height is left
			// out of the usable height.
			if (Screen.isKindleFire())
				height -= Screen.kindleFireBottomBarHeight();
			
			if (m_StartupPanel != null) m_StartupPanel.layout(0, 0, width, height);
			
			boolean isFullContentMode = m_DisplayMode == DisplayMode.ContentPanel;
			boolean isPortraitOrientation = m_Orientation == Configuration.ORIENTATION_PORTRAIT;
			boolean isLandscapeOrientation = m_Orientation == Configuration.ORIENTATION_LANDSCAPE;
			boolean isTablet = Screen.isTablet(), isPhone = Screen.isPhone();
			int playerX = 0, playerY = 0, playerWidth = width, playerHeight = height;
			int errorBarHeight = 0;
			int tabBarHeight = 0, headingBarHeight = 0;
			int contentStackX = 0, contentStackY = 0, contentStackW = 0, contentStackH = 0;
			int playerStatusBarHeight = Screen.ddpY(MainPlayerStatusBar.ContentHeight);
			int playerControlBarHeight = Screen.ddpY(MainPlayerControlBar.ContentHeight);
			int playerProgressBarHeight = 0;
			int y0 = 0;
			// For example, with ddpX(640) equal to 640 and a 1280-wide landscape tablet, the stack
			// is 640 wide. In content mode the player then gets the other 640 and a height of 360.
			int scaledContentWidth = contentScaledWidth(maxWidth);
			
			contentStackW = (isLandscapeOrientation && isTablet) ? scaledContentWidth : maxWidth;
			// Phone content mode hides the player entirely. Tablet content mode gives it the
			// stack's width in portrait or the leftover width in landscape. Plain portrait keeps
			// the full width at 16:9. Landscape outside content mode fills the screen.
			if ((isPhone && isFullContentMode)) {
				playerWidth = 0;
				playerHeight = 0;
			} else if (isTablet && isFullContentMode) {
				if (isPortraitOrientation) {
					playerWidth = contentStackW;
					playerHeight = (int)(playerWidth / playerRatioFactor);
				} else {
					playerWidth = maxWidth - contentStackW;
					playerHeight = (int)(playerWidth / playerRatioFactor);
				}
			} else if (isPortraitOrientation) {
				playerHeight = (int)(playerWidth / playerRatioFactor);
			}
			// The player is centred vertically. In portrait outside content mode this leaves equal
			// bands above and below for the bars.
			playerY = (height - playerHeight) / 2;

			if (m_ErrorBar.getVisibility() == View.VISIBLE) {
				errorBarHeight = Screen.ddpY(ErrorBar.ContentHeight);
				m_ErrorBar.layout(0, 0, width, errorBarHeight);
				if (m_ErrorBar.detail() != null && m_ErrorBar.detail().getVisibility() == View.VISIBLE)
					m_ErrorBar.detail().layout(0, errorBarHeight, width, height - errorBarHeight);
			}

			// The tab bar is 42 scaled units tall, under any visible error bar. In tablet content
			// mode it only spans the player's width. Afterwards tabBarHeight also counts the error
			// bar, so it marks where the next element starts.
			tabBarHeight = (m_TabBar != null) ? Screen.ddpY(42) : 0;
			if (m_TabBar != null) m_TabBar.layout(0, errorBarHeight, (isTablet && isFullContentMode) ? playerWidth : width, errorBarHeight + tabBarHeight);
			tabBarHeight += errorBarHeight;

			headingBarHeight = Screen.ddpY(MainHeadingBar.ContentHeight);
			// Phone landscape has no heading bar. In tablet portrait content mode the player moves
			// up under the heading bar. In other portrait or content layouts the heading bar fills
			// the gap between the tab bar and the centred player.
			if (isPhone && isLandscapeOrientation)
				headingBarHeight = 0;
			else if (isTablet && isFullContentMode && isPortraitOrientation)
				playerY = tabBarHeight + headingBarHeight;
			else if (isFullContentMode || isPortraitOrientation)
				headingBarHeight = Math.max(playerY - tabBarHeight, 0);
			if (m_HeadingBar != null) m_HeadingBar.layout(playerX, tabBarHeight, playerX + playerWidth, tabBarHeight + headingBarHeight);

			if (m_PlayerFrame != null) m_PlayerFrame.layout(playerX, playerY, playerX + playerWidth, playerY + playerHeight);
			
			// Tablet portrait content mode stacks the control and status bars under the player,
			// and the progress bar is collapsed to nothing.
			if (isTablet && isFullContentMode && isPortraitOrientation) {
				y0 = playerY + playerHeight;
				if (m_PlayerProgressBar != null) m_PlayerProgressBar.layout(0, 0, 0, 0);
				if (m_PlayerControlBar != null) { m_PlayerControlBar.layout(playerX, y0, playerX + playerWidth, y0 + playerControlBarHeight); y0 += playerControlBarHeight; }
				if (m_PlayerStatusBar != null) { m_PlayerStatusBar.layout(playerX, y0, playerX + playerWidth, y0 + playerStatusBarHeight); }
			} else if (isFullContentMode || isPortraitOrientation) {
				y0 = playerY + playerHeight;
				if (m_PlayerProgressBar != null) {
					if (!isFullContentMode) {
						playerProgressBarHeight = Screen.ddpY(MainPlayerProgressBar.ContentHeight);
						y0 -= m_PlayerProgressBar.transparentTopBandHeight(playerProgressBarHeight);
					}
					m_PlayerProgressBar.layout(playerX, y0, playerX + playerWidth, y0 + playerProgressBarHeight);
					y0 += playerProgressBarHeight;
				}
				if (m_PlayerControlBar != null) {
					if (isPhone && isFullContentMode)
						playerControlBarHeight = 0;
					m_PlayerControlBar.layout(playerX, y0, playerX + playerWidth, y0 + playerControlBarHeight);
					y0 += playerControlBarHeight;
				}
				if (m_PlayerStatusBar != null) {
					if (isFullContentMode && isTablet) {
						int playerStatusBarFillHeight = Math.max(height - y0, 0);
						m_PlayerStatusBar.layout(playerX, y0, playerX + playerWidth, y0 + playerStatusBarFillHeight);
					} else {
						y0 = height - playerStatusBarHeight;
						m_PlayerStatusBar.layout(isPhone ? 0 : playerX, y0, (isPhone ? width : playerWidth) + 0, y0 + playerStatusBarHeight);
					}
				}
			} else {
				y0 = height;
				if (m_PlayerStatusBar != null) { y0 -= playerStatusBarHeight; m_PlayerStatusBar.layout(playerX, y0, playerX + playerWidth, y0 + playerStatusBarHeight); }
				if (m_PlayerControlBar != null) { y0 -= playerControlBarHeight; m_PlayerControlBar.layout(playerX, y0, playerX + playerWidth, y0 + playerControlBarHeight); }
				if (m_PlayerProgressBar != null) {
					playerProgressBarHeight = Screen.ddpY(MainPlayerProgressBar.ContentHeight);
					y0 -= playerProgressBarHeight;
					m_PlayerProgressBar.layout(playerX, y0, playerX + playerWidth, y0 + playerProgressBarHeight);
				}
			}
			
			if (m_ContentPanelStack != null) {
				// Frozen bounds are used only while the stack's slide animation is still attached.
				// Once it is gone, the stack is placed normally again.
				if (m_ContentPanelStackRect != null && m_ContentPanelStack.getAnimation() == null)
					m_ContentPanelStackRect = null;
				if (m_ContentPanelStackRect != null) {
					m_ContentPanelStack.layout(m_ContentPanelStackRect.left, m_ContentPanelStackRect.top,
												m_ContentPanelStackRect.right, m_ContentPanelStackRect.bottom);
				} else {
					// In tablet portrait the stack takes the height left under the tab bar,
					// heading bar, player and bars, anchored at the bottom. Outside content mode
					// it is pushed a full height lower, off screen, so that showContentStack can
					// slide it up into view.
					if (isTablet && isPortraitOrientation) {
						contentStackX = 0;
						
						contentStackH = Math.max(
							height
							- Screen.ddpY(42)
							- Screen.ddpY(MainHeadingBar.ContentHeight)
							- (int)(scaledContentWidth / playerRatioFactor)
							- Screen.ddpY(MainPlayerControlBar.ContentHeight)
							- Screen.ddpY(MainPlayerStatusBar.ContentHeight)
						, 0);
						contentStackY = height - contentStackH;
						if (!isFullContentMode)
							contentStackY += contentStackH;
					} else {
						// Elsewhere the stack sits just right of the player in content mode (x 0
						// on phones, where the player is hidden). Outside content mode it sits at
						// maxWidth, off screen to the right, ready to slide in.
						contentStackX = (isFullContentMode) ? playerWidth : maxWidth;
						contentStackY = isTablet ? errorBarHeight : tabBarHeight;
						contentStackH = isTablet
										? (height - errorBarHeight)
										: (height - tabBarHeight - playerStatusBarHeight);
					}
					m_ContentPanelStack.layout(contentStackX, contentStackY,
											   contentStackX + contentStackW, contentStackY + contentStackH);
				}
			}

		if (m_ProgressBar != null) {
			m_ProgressBar.measure(0, 0);
			// The spinner is drawn at twice its measured size over the full player and at natural
			// size in content mode, centred on the player either way.
			int coef = (m_DisplayMode != DisplayMode.ContentPanel) ? 2 : 1;
			int progressWidth = m_ProgressBar.getMeasuredWidth() * coef;
			int progressHeight = m_ProgressBar.getMeasuredHeight() * coef;
			int progressX = playerX + (playerWidth - progressWidth) / 2;
			int progressY = playerY + (playerHeight - progressHeight) / 2;
			m_ProgressBar.layout(progressX, progressY, progressX + progressWidth, progressY + progressHeight);
		}
		if (m_PlayerThumbnailPanel != null) {
			m_PlayerThumbnailPanel.measure(
				MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.AT_MOST));
			// With no swipe in progress, the thumbnail sits above the bars. During a swipe it
			// follows the finger.
			if (m_SwipeMode == SwipeModeUnknown)
				layoutProgressPlayerThumbnailPanel(width, height);
			else
				layoutSwipePlayerThumbnailPanel(width, height);
		}
		// The black layer covers the player area behind the heartbeat or parental panel, which is
		// centred at its measured size.
		if (m_PlayerStatusLayer != null)
			m_PlayerStatusLayer.layout(playerX, playerY, playerX + playerWidth, playerY + playerHeight);
		if (m_PlayerStatusPanel != null) {
			int panelWidth = m_PlayerStatusPanel.getMeasuredWidth();
			int panelHeight = m_PlayerStatusPanel.getMeasuredHeight();
			int panelX = playerX + (playerWidth - panelWidth) / 2;
			int panelY = playerY + (playerHeight - panelHeight) / 2;
			m_PlayerStatusPanel.layout(panelX, panelY, panelX + panelWidth, panelY + panelHeight);
		}
		// Tablet popups are re-centred on every layout so that they follow rotation.
		layoutRemotePlayersPopup();
		layoutPopupPanel();
	}
	
	/**
	 * Returns the fixed content width unless it exceeds 75% of the given width. For example, with
	 * ddpX(640) equal to 640, a width of 800 gives a ratio of 0.8, so 600 is returned; a width of
	 * 1280 gives 640. A width of 0 or less returns the fixed width.
	 */
	protected int contentScaledWidth(int width) {
		int contentWidth = Screen.ddpX(contentFixedWidth);
		float ratio = (0 < width) ? (float)contentWidth / width : 0;
		return ((contentWidthMaxFactor < ratio) ? (int)(width * contentWidthMaxFactor) : contentWidth);
	}
	
	/**
	 * Only in ControlBars: the distance from the frame bottom to the highest visible, non-empty
	 * player bar. In any other mode the result is 0.
	 */
	protected int playerBarHeight() {
		int top = 0;
		if (m_DisplayMode == DisplayMode.ControlBars) {
			int bottom = getBottom();
			top = bottom;
			if (m_PlayerStatusBar != null && m_PlayerStatusBar.getHeight() > 0 && m_PlayerStatusBar.getVisibility() == View.VISIBLE)
				top = Math.min(top, m_PlayerStatusBar.getTop());
			if (m_PlayerControlBar != null && m_PlayerControlBar.getHeight() > 0 && m_PlayerControlBar.getVisibility() == View.VISIBLE)
				top = Math.min(top, m_PlayerControlBar.getTop());
			if (m_PlayerProgressBar != null && m_PlayerProgressBar.getHeight() > 0 && m_PlayerProgressBar.getVisibility() == View.VISIBLE)
				top = Math.min(top, m_PlayerProgressBar.getTop());
			top = Math.max(bottom - top, 0);
		}
		return (top);
	}
	
	/**
	 * Centres the thumbnail horizontally and lifts it above the player bars by an extra fifth of
	 * its own height.
	 */
	protected void layoutProgressPlayerThumbnailPanel(int width, int height) {
		int playerBarHeight = playerBarHeight();
		int x0 = (width - m_PlayerThumbnailPanel.getMeasuredWidth()) / 2;
		int y0 = height - playerBarHeight - m_PlayerThumbnailPanel.getMeasuredHeight()
				 - m_PlayerThumbnailPanel.getMeasuredHeight() / 5;
		m_PlayerThumbnailPanel.layout(x0, y0, x0 + m_PlayerThumbnailPanel.getMeasuredWidth(), y0 + m_PlayerThumbnailPanel.getMeasuredHeight());
	}
	
	/**
	 * Keeps the thumbnail fully on screen horizontally around the finger. It prefers a spot above
	 * the finger, then below it within the area between the tab bar and player bars, then beside
	 * it on the right, then on the left. If none fits, its top stays at the finger's y.
	 */
	protected void layoutSwipePlayerThumbnailPanel(int width, int height) {
		int topY = 0, availableHeight = height;
		int tabBarHeight = (m_DisplayMode == DisplayMode.ControlBars) ? Screen.ddpY(42) : 0, playerBarHeight = (m_DisplayMode == DisplayMode.ControlBars) ? playerBarHeight() : 0;
		topY += tabBarHeight;
		availableHeight -= tabBarHeight + playerBarHeight;
		int thumbPanelWidth = m_PlayerThumbnailPanel.getMeasuredWidth();
		int thumbPanelHeight = m_PlayerThumbnailPanel.getMeasuredHeight();
		int x0 = m_SwipeX;
		x0 = Math.max(thumbPanelWidth / 2, x0);
		x0 = Math.min(width - thumbPanelWidth / 2, x0);
		x0 -= thumbPanelWidth / 2;
		int y0 = m_SwipeY;
		if (topY < m_SwipeY - thumbPanelHeight - SwipeOffsetY)
			y0 = m_SwipeY - thumbPanelHeight - SwipeOffsetY;
		else if (m_SwipeY + thumbPanelHeight + SwipeOffsetY < topY + availableHeight)
			y0 = m_SwipeY + SwipeOffsetY;
		else if (x0 + SwipeOffsetX + thumbPanelWidth < width) {
			x0 += SwipeOffsetX;
			y0 = m_SwipeY - thumbPanelHeight / 2;
		}
		else if (x0 - SwipeOffsetX - thumbPanelWidth > 0) {
			x0 -= SwipeOffsetX;
			y0 = m_SwipeY - thumbPanelHeight / 2;
		}
		m_PlayerThumbnailPanel.layout(x0, y0, x0 + thumbPanelWidth, y0 + thumbPanelHeight);
	}
	
	public void showExit() {
		// Confirming exit waits 100 ms, then exits on the UI thread; No only closes the dialog.
		String strMessage = String.format("Close %s?", App.appTitle);
		AlertDialog exitAlert = new AlertDialog.Builder(getContext()).create();
        exitAlert.setTitle(App.appTitle);
        exitAlert.setMessage(strMessage);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
					new Timer().schedule(
						new TimerTask() {
							public void run() {
								Utils.runOnUiThread(MainFrame.this, new Runnable() {
									public void run() {
										MainActivity.getInstance().exit(false);
									}
								});
							}
						}
					, 100);
                }
            }
        };
        exitAlert.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", listener);
        exitAlert.setButton(DialogInterface.BUTTON_NEGATIVE, "No", listener);
        exitAlert.show();
	}
	
	public void showLogout() {
		SherbetData sherbetData = SherbetData.getInstance();
		// Lurker users have no account to sign out of, so nothing is shown for them.
		if (!sherbetData.isLurkerUser()) {
			String strMessage = "Sign Out / " + sherbetData.getUser().email() + "?";
			AlertDialog logoutAlert = new AlertDialog.Builder(getContext()).create();
	        logoutAlert.setTitle(App.appTitle);
	        logoutAlert.setMessage(strMessage);
	        
	        // The Sign Out button stays underlined while the dialog is open. Either answer removes
	        // the underline, and Yes logs out after 100 ms on the UI thread.
	        if (m_HeadingBar.m_LogoutButton != null)
	        	m_HeadingBar.m_LogoutButton.setTitleUnderline(true);
	        
	        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	if (m_HeadingBar.m_LogoutButton != null)
	            		m_HeadingBar.m_LogoutButton.setTitleUnderline(false);
	            	if (which == DialogInterface.BUTTON_POSITIVE) {
						new Timer().schedule(
							new TimerTask() {
								public void run() {
									Utils.runOnUiThread(MainFrame.this, new Runnable() {
										public void run() {
											logout();
										}
									});
								}
							}
						, 100);
	                }
	            }
	        };
	        logoutAlert.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", listener);
	        logoutAlert.setButton(DialogInterface.BUTTON_NEGATIVE, "No", listener);
	        logoutAlert.show();
		}
	}
	
	public void showLoginLurker() {
		LurkerLoginPanel loginPanel = new LurkerLoginPanel(getContext(), "Sign in to watch thousands of hit movies and new releases instantly", new LurkerLoginPanel.Listener() {
			// On phones a completed (not cancelled) sign-in switches to ControlBars, which leaves
			// ContentPanel mode and slides away the stack holding the panel. Tablets and
			// cancellations just hide the panel.
			public void onCompleted(LurkerLoginPanel loginPanel, boolean canceled) {
				if (Screen.isPhone() && canceled == false)
					setDisplayMode(DisplayMode.ControlBars);
				else
					hidePanel(loginPanel);
			}
			public void onForgotPassword(LurkerLoginPanel loginPanel) {
				showLurkerForgotPassword(loginPanel);
			}
			public void onSignup(LurkerLoginPanel loginPanel) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SherbetData.getInstance().getSignupUrl()));
				MainActivity.getInstance().startActivity(intent);
			}
			public void onUserMigrated(LurkerLoginPanel loginPanel) {
				showLurkerMigration(loginPanel);
			}
		});
		showPanel(loginPanel, true, true);
	}
	
	protected void showLurkerForgotPassword(LurkerLoginPanel loginPanel) {
		LurkerForgotPasswordPanel forgotPasswordPanel = new LurkerForgotPasswordPanel(getContext(), new LurkerForgotPasswordPanel.Listener() {
			public void onBackToLogin(LurkerForgotPasswordPanel forgotPasswordPanel) {  
				goBackToLurkerLoginFromForgotPassword(forgotPasswordPanel);
			}
		});
		// The login panel travels with the forgot-password panel so that Back can return to it.
		forgotPasswordPanel.setData(loginPanel);
		forgotPasswordPanel.setUserEmail(loginPanel.getUserEmail());
		showPanel(forgotPasswordPanel, true, true);
	}
	
	/**
	 * On tablets the stored login panel is shown again in a new popup, replacing the
	 * forgot-password popup. On phones the forgot-password holder is popped, revealing the login
	 * panel beneath it in the stack.
	 */
	protected void goBackToLurkerLoginFromForgotPassword(LurkerForgotPasswordPanel forgotPasswordPanel) {
		if (Screen.isTablet()) {
			Object forgotPasswordData = (forgotPasswordPanel != null) ? forgotPasswordPanel.getData() : null;
			LurkerLoginPanel loginPanel = null;
			if (forgotPasswordData != null) {
				try {
					loginPanel = (forgotPasswordData != null && forgotPasswordData instanceof LurkerLoginPanel)
								? (LurkerLoginPanel)forgotPasswordData
								: null;
				} catch (Exception e) {
					loginPanel = null;
				}
			}
			if (loginPanel != null)
				showPanel(loginPanel, true, true);
		} else {
			hidePanel(forgotPasswordPanel);
		}
	}
	
	protected void showLurkerMigration(LurkerLoginPanel loginPanel) {
		LurkerMigrationPanel migrationPanel = new LurkerMigrationPanel(getContext(), new LurkerMigrationPanel.Listener() {
			public void onBackToLogin(LurkerMigrationPanel migrationPanel) {  
				goBackToLurkerLoginFromMigration(migrationPanel);
			}
		});
		migrationPanel.setData(loginPanel);
		showPanel(migrationPanel, true, true);
	}
	
	/**
	 * Same return path as goBackToLurkerLoginFromForgotPassword, for the migration panel.
	 */
	protected void goBackToLurkerLoginFromMigration(LurkerMigrationPanel migrationPanel) {
		if (Screen.isTablet()) {
			Object migrationData = (migrationPanel != null) ? migrationPanel.getData() : null;
			LurkerLoginPanel loginPanel = null;
			if (migrationData != null) {
				try {
					loginPanel = (migrationData != null && migrationData instanceof LurkerLoginPanel)
								? (LurkerLoginPanel)migrationData
								: null;
				} catch (Exception e) {
					loginPanel = null;
				}
			}
			if (loginPanel != null)
				showPanel(loginPanel, true, true);
		} else {
			hidePanel(migrationPanel);
		}
	}
	
	public void showSettings() {
		// Toggles Settings: a second call while it is open closes the content panel.
		setContentMode((m_ContentMode == ContentMode.Settings) ? ContentMode.Unknown : ContentMode.Settings);
	}
	
	/**
	 * On phones it builds a two-level stack, with the category list at the root and the requested
	 * category on top. m_ContentMode is set directly so that setContentMode does not build its
	 * default root panel. Tablets open the wrapper panel with the category preselected.
	 */
	public void showSettings(int nSettingsCategoryId) {
		if (Screen.isPhone()) {
			m_ContentMode = ContentMode.Settings;
			updateContentModeSelectionUI();
			ContentPanelStack.PanelList contentPanelList = new ContentPanelStack.PanelList();
			SettingsCategoriesContentPanel settingCategoriesContentPanel = new SettingsCategoriesContentPanel(getContext());
			if (settingCategoriesContentPanel != null)
				contentPanelList.add(settingCategoriesContentPanel);
			SettingsCategoryContentPanel settingsCategoryContentPanel = SettingsCategoriesContentPanel.createCategoryContentPanel(getContext(), nSettingsCategoryId);
			if (settingsCategoryContentPanel != null)
				contentPanelList.add(settingsCategoryContentPanel);
			m_ContentPanelStack.initContentPanel(contentPanelList);
		} else {
			setContentMode(ContentMode.Settings, new SettingsCategoryWrapperContentPanel(getContext(), nSettingsCategoryId));
		}
	}
	
	protected int getContentMode() {
		return (m_ContentMode);
	}
	
	protected void setContentMode(int contentMode) {
		setContentMode(contentMode, null);
	}
	
	/**
	 * Requesting the current mode does nothing. Otherwise the tab selection is updated and the
	 * mode's default root panel is built (phone and tablet differ) unless one is supplied. Modes
	 * without a panel, such as Unknown, step ContentPanel mode back to ControlBars. A new root
	 * reaches the stack listener, which enters ContentPanel mode.
	 */
	protected void setContentMode(int contentMode, ContentPanel contentPanel) {
		if (m_ContentMode != contentMode) {
			m_ContentMode = contentMode;
			updateContentModeSelectionUI();
			if (contentPanel == null) {
				switch (contentMode) {
					case ContentMode.Guide:
						if (Screen.isPhone()) contentPanel = new ChannelCategoriesContentPanel(getContext());
						else contentPanel = new ChannelsContentPanel(getContext()); break;
					case ContentMode.Watchlist:
						if (Screen.isPhone()) contentPanel = WatchlistCategoriesContentPanel.createRootPanel(getContext());
						else contentPanel = new WatchlistCategoryWrapperContentPanel(getContext()); break;
					case ContentMode.OnDemand:
						if (Screen.isPhone()) contentPanel = new OnDemandCategoriesContentPanel(getContext());
						else contentPanel = new OnDemandContentPanel(getContext()); break;
					case ContentMode.Search: contentPanel = new SearchContentPanel(getContext()); break;
					case ContentMode.Settings:
						if (Screen.isPhone()) contentPanel = new SettingsCategoriesContentPanel(getContext());
						else contentPanel = new SettingsCategoryWrapperContentPanel(getContext()); break;
				}
			}
			if (contentPanel != null) {
				m_ContentPanelStack.initContentPanel(contentPanel);
			} else {
				if (m_DisplayMode == DisplayMode.ContentPanel)
					updateDisplayMode();
			}
		}
	}
	
	public void updateContentModeSelectionUI() {
		updateContentModeSelectionUI(m_ContentMode);
	}
	
	/**
	 * Highlights the tab whose id matches the mode, and underlines Settings in the heading bar
	 * only for that mode.
	 */
	public void updateContentModeSelectionUI(int mode) {
		m_TabBar.setSelectedTabButtonId(mode);
		if (m_HeadingBar.m_SettingsButton != null)
			m_HeadingBar.m_SettingsButton.setTitleUnderline(mode == ContentMode.Settings);
	}
	
	public ContentPanelStack contentPanelStack() {
		return (m_ContentPanelStack);
	}
	
	/**
	 * Stacks onto the current panels only when the mode matches and a root exists; otherwise the
	 * panel becomes the root of a new content mode.
	 */
	public void pushContentPanel(ContentPanel contentPanel, int contentMode) {
		if (m_ContentMode == contentMode && m_ContentPanelStack.rootPanel() != null)
			m_ContentPanelStack.push(contentPanel);
		else
			setContentMode(contentMode, contentPanel);
	}
	
	/**
	 * Mode-agnostic variant: pushes onto any existing root or starts a new stack with this panel.
	 */
	public void pushContentPanel(ContentPanel contentPanel) {
		if (m_ContentPanelStack.rootPanel() != null)
			m_ContentPanelStack.push(contentPanel);
		else
			m_ContentPanelStack.initContentPanel(contentPanel);
	}
	
	/**
	 * Finishes a content slide. The end callback posts finishContentAnimation to the UI thread
	 * through a 1 ms timer, so it runs after the callback returns. m_EndTimer makes sure it runs
	 * at most once per listener.
	 */
	protected class ContentAnimationListener implements Animation.AnimationListener {
		protected Timer m_EndTimer = null;
		protected boolean m_Show;
		
		public ContentAnimationListener(boolean show) {
			super();
			m_Show = show;
		}
		
		public void onAnimationStart(Animation animation) {
		}
		
		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			if (m_EndTimer == null) {
				m_EndTimer = new Timer();
				m_EndTimer.schedule(
					new TimerTask() {
						public void run() {
							m_EndTimer.cancel();
							Utils.runOnUiThread(MainFrame.this, new Runnable() {
								public void run() {
									finishContentAnimation(m_Show);
								}
							});
						}
					}
				, 1);
			}
		}
		
	}
	
	/**
	 * Back and tap transitions: full screen and bars toggle, and the content panel drops to bars.
	 * Unknown and Startup are left as they are.
	 */
	protected void updateDisplayMode() {
		switch (m_DisplayMode) {
			case DisplayMode.FullScreen:
				setDisplayMode(DisplayMode.ControlBars); break;
			case DisplayMode.ControlBars:
				setDisplayMode(DisplayMode.FullScreen); break;
			case DisplayMode.ContentPanel:
				setDisplayMode(DisplayMode.ControlBars); break;
		}
	}
	
	/**
	 * The exit animations run while m_DisplayMode still holds the old mode, and the enter
	 * animations after the new value is stored. That way showContentStack captures the stack's
	 * current (off-screen or visible) bounds. For example, FullScreen→ContentPanel fades the bars
	 * in and slides the stack in, and ControlBars→FullScreen fades the bars out.
	 */
	protected void setDisplayMode(int mode) {
		if (m_DisplayMode != mode) {
			boolean prevContentStackMode = m_DisplayMode == DisplayMode.ControlBars || m_DisplayMode == DisplayMode.ContentPanel;
			boolean currContentStackMode = mode == DisplayMode.ControlBars || mode == DisplayMode.ContentPanel;
			boolean fullScreenSwitch = m_DisplayMode == DisplayMode.FullScreen || mode == DisplayMode.FullScreen;
			if (prevContentStackMode && !currContentStackMode)
				showBars(false);
			if (m_DisplayMode == DisplayMode.ContentPanel)
				showContentStack(false);
			m_DisplayMode = mode;
			if (!prevContentStackMode && currContentStackMode)
				showBars(true);
			if (m_DisplayMode == DisplayMode.ContentPanel)
				showContentStack(true);
			m_TabBar.setShrunk(m_DisplayMode == DisplayMode.ContentPanel);
			m_HeadingBar.setShrunk(m_DisplayMode == DisplayMode.ContentPanel);
			m_PlayerFrame.setShrunk(m_DisplayMode == DisplayMode.ContentPanel);
			m_PlayerProgressBar.setShrunk(m_DisplayMode == DisplayMode.ContentPanel);
			m_PlayerControlBar.setShrunk(m_DisplayMode == DisplayMode.ContentPanel);
			m_PlayerStatusBar.setShrunk(m_DisplayMode == DisplayMode.ContentPanel);
			m_PlayerStatusBar.setResumed(m_DisplayMode == DisplayMode.ContentPanel);
			if (fullScreenSwitch)
				updateSystemStatusBarVisibility();
			// The remote players popup belongs to the bars view and is closed in any other mode.
			// Leaving ContentPanel also resets the content mode to Unknown.
			if (m_DisplayMode != DisplayMode.ControlBars)
				showRemotePlayersPanel(false);
			if (m_DisplayMode != DisplayMode.ContentPanel)
				setContentMode(ContentMode.Unknown);
			updateContentViews();
			enablePlayerFrameUI();
		}
	}
	
	/**
	 * Each bar is made visible before its fade starts, so that a fade-in can be seen.
	 * BarsAnimationListener sets a bar GONE when its fade-out ends.
	 */
	protected void showBars(boolean show) {
		Animation animation = null;
		View[] bars = new View[] {
			m_TabBar, m_HeadingBar,
			m_PlayerProgressBar, m_PlayerControlBar, m_PlayerStatusBar
		};
		
		for (View view : bars) {
			animation = new AlphaAnimation(show ? 0.0f : 1.0f, show ? 1.0f : 0.0f);
			animation.setDuration(barAnimationTimeout);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setAnimationListener(new BarsAnimationListener(view, show));
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
	}
	
	/**
	 * Slides the stack by its own width, left to show and right to hide. In tablet portrait it
	 * slides by its own height, up and down instead. The stack's bounds are frozen in
	 * m_ContentPanelStackRect so that onLayout keeps it in place until the animation ends.
	 */
	protected void showContentStack(boolean show) {
		float toXDelta = show ? -1.0f : 1.0f;
		float toYDelta = 0.0f;
		
		if (Screen.isTablet() && m_Orientation == Configuration.ORIENTATION_PORTRAIT) {
			toYDelta = toXDelta;
			toXDelta = 0.0f;
		}
		Animation animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, toXDelta,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, toYDelta);
		animation.setDuration(contentAnimationTimeout);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new ContentAnimationListener(show));
		if (m_ContentPanelStack != null) {
			m_ContentPanelStackRect = new Rect(m_ContentPanelStack.getLeft(), m_ContentPanelStack.getTop(), m_ContentPanelStack.getRight(), m_ContentPanelStack.getBottom());
			m_ContentPanelStack.startAnimation(animation);
		}
	}
	
	/**
	 * A translate animation moves only the drawing, not the view's bounds. After a show, the stack
	 * is therefore laid out again at its slid position, one width left (or one height up in tablet
	 * portrait), before didInit. After a hide, didRelease runs. Every bar then learns that its
	 * shrink transition is over.
	 */
	protected void finishContentAnimation(boolean show) {
		int x = 0, y = 0, w = 0, h = 0;
		
		if (m_ContentPanelStack != null) {
			m_ContentPanelStackRect = null;
			if (!show) {
				m_ContentPanelStack.didRelease();
			} else {
				x = m_ContentPanelStack.getLeft();
				y = m_ContentPanelStack.getTop();
				w = m_ContentPanelStack.getWidth();
				h = m_ContentPanelStack.getHeight();
				if (Screen.isTablet() && m_Orientation == Configuration.ORIENTATION_PORTRAIT) {
					y -= h;
				} else {
					x -= w;
				}
				m_ContentPanelStack.layout(x, y, x + w, y + h);
				m_ContentPanelStack.didInit();
			}
			m_TabBar.onShrunkFinished();
			m_HeadingBar.onShrunkFinished();
			m_PlayerFrame.onShrunkFinished();
			m_PlayerProgressBar.onShrunkFinished();
			m_PlayerControlBar.onShrunkFinished();
			m_PlayerStatusBar.onShrunkFinished();
		}
	}
	
	/**
	 * Sets its bar GONE when a fade-out ends. Fade-ins leave visibility unchanged.
	 */
	protected class BarsAnimationListener implements Animation.AnimationListener {
		protected View m_Bar = null;
		protected boolean m_Show = true;
		
		public BarsAnimationListener(View bar, boolean show) {
			super();
			m_Bar = bar;
			m_Show = show;
		}
		
		public void onAnimationStart(Animation animation) {
			
		}
		
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		public void onAnimationEnd(Animation animation) {
			if (m_Bar != null && m_Show == false)
				m_Bar.setVisibility(View.GONE);
		}
	}
	
	protected void samsungAccountLoaded() {
		Log.d("Yosemite", "MainFrame: SamsungAccountLoaded");
		// Only once startup has reached 100: any streaming playback is stopped before account
		// linking is checked.
		if (SherbetData.getInstance().getStatus() == 100) {
			SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
			if (sherbetPlayer.isStreaming())
				sherbetPlayer.stop();
			checkAccountLinking();
		}
	}

	/**
	 * Compares the account id SherbetData holds with the user's linked id. A match with a VOD
	 * entitlement gives status 8 (RentItPanel) when getHasMOP is true and 6 (CreditCardErrorPanel)
	 * otherwise; a match without an entitlement asks the data layer to check the listener. No
	 * linked id gives 5 (ConnectAccountsPanel), and any other linked id gives 11
	 * (AccountAlreadyLinked).
	 */
	protected void checkAccountLinking() {
		SherbetData sherbetData = SherbetData.getInstance();
		
		if (sherbetData.getSamsungId().equals(sherbetData.getUser().linkedId())) {
			if (sherbetData.getPlayVodEntitlement() != null) {
				if (sherbetData.getHasMOP())
					sherbetData.setStatus(8);
				else
					sherbetData.setStatus(6);
			} else {
				sherbetData.checkListener();
			}
		} else if (sherbetData.getUser().linkedId() == null || sherbetData.getUser().linkedId().length() == 0) {
			sherbetData.setStatus(5);
		} else {
			sherbetData.setStatus(11);
		}
	}
	
	/**
	 * Replaces the startup panel. Installing one sets the Startup display mode directly, without
	 * setDisplayMode and its animations. Clearing it leaves the display mode unchanged for
	 * startup() to move on.
	 */
	protected void setStartupPanel(ContentBar startupPanel) {
		if (m_StartupPanel != null)
			removeView(m_StartupPanel);
		m_StartupPanel = startupPanel;
		if (m_StartupPanel != null) {
			m_DisplayMode = DisplayMode.Startup;
			addView(m_StartupPanel);
			requestLayout();
		}
	}

	protected YosemiteBase getYosemiteStartupPanel() {
		YosemiteBase panel = null;
		try {
			panel = (m_StartupPanel != null && m_StartupPanel instanceof YosemiteBase) ? (YosemiteBase)m_StartupPanel : null;
		} catch (Exception e) {}
		return (panel);
	}
	
	protected int getYosemiteStartupStatus() {
		YosemiteBase panel = getYosemiteStartupPanel();
		return (panel != null) ? panel.getType() : 0;
	}
	
	/**
	 * Compares panel types rather than instances. A new type replaces the startup panel. Any type
	 * without a case, including 0, removes an existing Yosemite panel. An unchanged type just
	 * refreshes the panel.
	 */
	protected void setYosemiteStartupStatus(int status) {
		YosemiteBase panel = getYosemiteStartupPanel();
		int prevState = (panel != null) ? panel.getType() : 0;
		if (prevState != status) {
			YosemiteBase nextPanel = null;
			switch (status) {
				case 2: nextPanel = new ConnectAccountsPanel(getContext()); break;
				case 3: nextPanel = new LoginOrSignMeUpPanel(getContext()); break;
				case 4: nextPanel = new SamsungLoginPanel(getContext()); break;
				case 5: nextPanel = new CreateAccountPanel(getContext()); break;
				case 6: nextPanel = new RentItPanel(getContext()); break;
				case 7: nextPanel = new ConfirmTransaction(getContext()); break;
				case 8: nextPanel = new ListenerNotFound(getContext()); break;
				case 9: nextPanel = new PurchaseDone(getContext()); break;
				case 11: nextPanel = new CreditCardErrorPanel(getContext()); break;
				case 12: nextPanel = new AccountAlreadyLinked(getContext()); break;
				case 14: nextPanel = new UserLoadError(getContext()); break;
				case 15: nextPanel = new NothingToPull(getContext()); break;
			}
			if (nextPanel != null) {
				setStartupPanel(nextPanel);
				nextPanel.updateStatus();
			} else if (panel != null) {
				setStartupPanel(null);
			}
		} else if (panel != null) {
			panel.updateStatus();
		}
	}
	
	protected LoginPanel getLoginStartupPanel() {
		LoginPanel panel = null;
		try {
			panel = (m_StartupPanel != null && m_StartupPanel instanceof LoginPanel) ? (LoginPanel)m_StartupPanel : null;
		} catch (Exception e) {}
		return (panel);
	}
	
	protected int getLoginStartupStatus() {
		LoginPanel panel = getLoginStartupPanel();
		return (panel != null) ? panel.getStatus() : 0;
	}
	
	protected void setLoginStartupPanelStatus(int status) {
		LoginPanel panel = getLoginStartupPanel();
		int prevState = (panel != null) ? panel.getStatus() : 0;
		// Lurker users never get the login panel. A new panel is wired to this frame's handlers
		// and filled from the stored email, password and remember flag. Status 0 removes it, and
		// any other status is passed to the panel.
		if (m_UserLurker != true && prevState != status) {
			if (status != 0 && panel == null) {
				panel = new LoginPanel(getContext());
				panel.m_LoginButton.setOnClickListener(onClickLogin);
				panel.m_NotMemberButton.setOnClickListener(onClickLoginCancel);
				panel.m_ForgotPasswordButton.setOnClickListener(onClickLoginForgotPassword);
				if (panel.m_SignupButton != null)
					panel.m_SignupButton.setOnClickListener(onClickLoginSignup);
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
				String user_email = sharedPrefs.getString("user_email", "");
				panel.m_UserEmailEdit.setText(user_email);
				String user_password = sharedPrefs.getString("user_password", "");
				panel.m_UserPasswordEdit.setText(user_password);
				boolean user_remember = sharedPrefs.getBoolean("user_remember", true);
				panel.setUserRemember(user_remember);
				setStartupPanel(panel);
			} else if (status == 0 && panel != null) {
				panel = null;
				setStartupPanel(panel);
			}
			if (panel != null)
				panel.setStatus(status);
		}
	}
	
	protected InitStatusPanel getInitStartupPanel() {
		InitStatusPanel panel = null;
		try {
			panel = (m_StartupPanel != null && m_StartupPanel instanceof InitStatusPanel) ? (InitStatusPanel)m_StartupPanel : null;
		} catch (Exception e) {}
		return (panel);
	}
	
	protected int getInitStartupStatus() {
		InitStatusPanel panel = getInitStartupPanel();
		return (panel != null) ? panel.getStatus() : 0;
	}
	
	/**
	 * Same pattern for the status panel: created on the first non-zero status, removed at 0,
	 * otherwise updated in place.
	 */
	protected void setInitStartupPanelStatus(int status) {
		InitStatusPanel panel = getInitStartupPanel();
		int prevState = (panel != null) ? panel.getStatus() : 0;
		if (prevState != status) {
			if (status != 0 && panel == null) {
				panel = new InitStatusPanel(getContext());
				setStartupPanel(panel);
			} else if (status == 0 && panel != null) {
				panel = null;
				setStartupPanel(panel);
			}
			if (panel != null)
				panel.setStatus(status);
		}
	}
	
	protected InitEnvironmentPanel getInitEnvironmentStartupPanel() {
		InitEnvironmentPanel panel = null;
		try {
			panel = (m_StartupPanel != null && m_StartupPanel instanceof InitEnvironmentPanel) ? (InitEnvironmentPanel)m_StartupPanel : null;
		} catch (Exception e) {}
		return (panel);
	}
	
	/**
	 * Shows or removes the environment picker, whose selection goes to onSelectEnvironment.
	 */
	protected void setInitEnvironmentStartupPanel(boolean show) {
		InitEnvironmentPanel panel = getInitEnvironmentStartupPanel();
		if (show && panel == null) {
			panel = new InitEnvironmentPanel(getContext(), onSelectEnvironment);
			setStartupPanel(panel);
		} else if (!show && panel != null) {
			panel = null;
			setStartupPanel(panel);
		}
	}

	/**
	 * Shows or removes the migration panel (status 62).
	 */
	protected void setInitMigrationPanel(boolean showMigrationPanelDisplay) {
		MigrationPanel panel = null;
		try {
			panel = (m_StartupPanel != null && m_StartupPanel instanceof MigrationPanel) ? (MigrationPanel)m_StartupPanel : null;
		} catch (Exception e) {}
		
		if (showMigrationPanelDisplay && panel == null) {
			panel = new MigrationPanel(getContext());
			setStartupPanel(panel);
		} else if (!showMigrationPanelDisplay && panel != null) {
			panel = null;
			setStartupPanel(panel);
		}
	}
	 
	/**
	 * The panel is told whether the upgrade is mandatory. onUpgradeLater is handed to it as its
	 * listener.
	 */
	protected void setInitUpgradePanel(boolean show) {
		UpgradeAvailablePanel panel = null;
		try {
			panel = (m_StartupPanel != null && m_StartupPanel instanceof UpgradeAvailablePanel) ? (UpgradeAvailablePanel)m_StartupPanel : null;
		} catch (Exception e) {}
		if (show && panel == null) {
			panel = new UpgradeAvailablePanel(getContext(), SherbetData.getInstance().mustUpgrade(), onUpgradeLater);
			setStartupPanel(panel);
		} else if (!show && panel != null) {
			panel = null;
			setStartupPanel(panel);
		}
	}
	
	public boolean getShowSplash() {
		return (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("user_email", "").length() <= 0);
	}
	
	public void setSplashShown() {
		m_ShowSplash = false;
	}
	
	protected SplashPanel getSplashStartupPanel() {
		SplashPanel panel = null;
		try {
			panel = (m_StartupPanel != null && m_StartupPanel instanceof SplashPanel) ? (SplashPanel)m_StartupPanel : null;
		} catch (Exception e) {}
		return (panel);
	}
	
	/**
	 * Both splash buttons mark the splash done and rerun startup. One goes on to the regular
	 * login, the other to lurker login.
	 */
	protected void setSplashStartupPanel(boolean show) {
		SplashPanel panel = getSplashStartupPanel();
		if (show && panel == null) {
			panel = new SplashPanel(getContext());
			panel.m_LoginButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setSplashShown();
					setUserLurker(false);
					startup();
				}
			});
			panel.m_LurkerButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setSplashShown();
					setUserLurker(true);
					startup();
				}
			});
			setStartupPanel(panel);
		} else if (!show && panel != null) {
			setStartupPanel(null);
		}
	}
	
	public void setUserLurker(boolean lurkerUser) {
		m_UserLurker = lurkerUser;
	}

	/**
	 * Creates the spinner on demand and brings it to the front above the player and bars; hiding
	 * removes it.
	 */
	protected void showProgressBar(boolean show) {
		if (show && m_ProgressBar == null) {
			m_ProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
			addView(m_ProgressBar);
			m_ProgressBar.bringToFront();
			m_ProgressBar.setVisibility(View.VISIBLE);
			requestLayout();
		} else if (!show && m_ProgressBar != null) {
			removeView(m_ProgressBar);
			m_ProgressBar = null;
		}
	}

	/**
	 * Swaps the overlay shown over the player, activating the new one and deactivating the old.
	 * When the black layer is created alongside a panel, it is inserted at the same index after
	 * it, which puts it between the player and the panel. The layer is removed together with the
	 * last panel.
	 */
	protected void setPlayerStatusPanel(ContentBar panel) {
		if (m_PlayerStatusPanel != null) {
			m_PlayerStatusPanel.deactivate();
			removeView(m_PlayerStatusPanel);
		}
		m_PlayerStatusPanel = panel;
		if (m_PlayerStatusPanel != null) {
			m_PlayerStatusPanel.activate();
			m_PlayerStatusPanel.setShrunk(m_DisplayMode == DisplayMode.ContentPanel);
			addView(m_PlayerStatusPanel, indexOfChild(m_PlayerFrame) + 1);
			requestLayout();
		}
		if (m_PlayerStatusPanel != null && m_PlayerStatusLayer == null) {
			m_PlayerStatusLayer = new View(getContext());
			m_PlayerStatusLayer.setBackgroundColor(0xff000000);
			addView(m_PlayerStatusLayer, indexOfChild(m_PlayerFrame) + 1);
			requestLayout();
		} else if (m_PlayerStatusPanel == null && m_PlayerStatusLayer != null) {
			removeView(m_PlayerStatusLayer);
			m_PlayerStatusLayer = null;
		}
	}

	protected void updatePlayerStatusPanel() {
		// Heartbeat runs first because the parental panel is only created when no heartbeat panel
		// is showing.
		updatePlayerHeartbeatStatusPanel();
		updatePlayerParentalStatusPanel();
	}
	
	protected PlayerHeartbeatPanel getPlayerHeartbeatStatusPanel() {
		PlayerHeartbeatPanel panel = null;
		try {
			panel = (m_PlayerStatusPanel != null && m_PlayerStatusPanel instanceof PlayerHeartbeatPanel) ? (PlayerHeartbeatPanel)m_PlayerStatusPanel : null;
		} catch (Exception e) {}
		return (panel);
	}
	
	protected void updatePlayerHeartbeatStatusPanel() {
		PlayerHeartbeatPanel panel = getPlayerHeartbeatStatusPanel();
		// The heartbeat panel is shown only to non-lurker users, and only while the heartbeat has
		// failed.
		boolean showHeartbeatPanel = SherbetPlayerControl.getInstance().isHeartbeatStatusFailed()
									 && !SherbetData.getInstance().isLurkerUser();
		if (showHeartbeatPanel && panel == null) {
			panel = new PlayerHeartbeatPanel(getContext());
			setPlayerStatusPanel(panel);
		} else if (!showHeartbeatPanel && panel != null) {
			panel = null;
			setPlayerStatusPanel(panel);
		}
		if (panel != null)
			panel.update();
	}
	
	protected PlayerParentalPanel getPlayerParentalStatusPanel() {
		PlayerParentalPanel panel = null;
		try {
			panel = (m_PlayerStatusPanel != null && m_PlayerStatusPanel instanceof PlayerParentalPanel) ? (PlayerParentalPanel)m_PlayerStatusPanel : null;
		} catch (Exception e) {}
		return (panel);
	}
	
	protected void updatePlayerParentalStatusPanel() {
		PlayerParentalPanel panel = getPlayerParentalStatusPanel();
		PlayerHeartbeatPanel heartbeatPanel = getPlayerHeartbeatStatusPanel();
		boolean showParentalPanel = SherbetPlayerControl.getInstance().isParentalStatusFailed();
		// A failed parental check shows a panel whose button opens parental control settings. A
		// heartbeat panel on screen blocks it.
		if (showParentalPanel && panel == null && heartbeatPanel == null) {
			panel = new PlayerParentalPanel(getContext(), new OnClickListener() {
				public void onClick(View v) {
					showSettings(SettingsCategories.ParentalControls);
				}
			});
			setPlayerStatusPanel(panel);
		} else if (!showParentalPanel && panel != null) {
			panel = null;
			setPlayerStatusPanel(panel);
		}
		if (panel != null)
			panel.update();
	}
	
	/**
	 * Once devices are loaded, a non-lurker user whose device record is inactive sees an error and
	 * is logged out 5 seconds later. This requires an initialized heartbeat and no device update
	 * in progress.
	 */
	public void checkDevices() {
		Device device = null;
		SherbetData sharedData = SherbetData.getInstance();
		if(sharedData != null)
			device = sharedData.getDevices().find(sharedData.getUUID());
		boolean lurkerUser = (sharedData != null && sharedData.isLurkerUser());
		boolean devicesUpdated = sharedData.getDevices().updating();
		SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
		boolean connected = sherbetPlayer != null && sherbetPlayer.isHeartbeatStatusInitialized();
		if(!lurkerUser && connected && !devicesUpdated && device != null && !device.active()) {
			m_ErrorBar.showError("This device has been deactivated. You will be logged out momentarily."); 
			new Timer().schedule(
				new TimerTask() {
					public void run() {
						Utils.runOnUiThread(MainFrame.this, new Runnable() {
							public void run() {
								logout();
							}
						});
					}
				}
			, 5000);
		}
	}

	public void layoutRemotePlayersPopup() {
		if (m_RemotePlayersPanel != null) {
			Rect panelRect = getRemotePlayersPopupLocation();
			m_RemotePlayersPanel.update(panelRect.left, panelRect.top, panelRect.width(), panelRect.height());
		}
	}
	
	/**
	 * Measures the popup content at the larger of 350 px or a quarter of the screen width, and at
	 * most two thirds of the screen height, then centres it. Without a popup, a 75 by 200 box is
	 * centred.
	 */
	protected Rect getRemotePlayersPopupLocation() {
		int w = 75, h = 200;
		if (m_RemotePlayersPanel != null) {
			View content = m_RemotePlayersPanel.getContentView();
			content.measure(
				MeasureSpec.makeMeasureSpec(Math.max(350, Screen.width() / 4), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(2 * Screen.height() / 3, MeasureSpec.AT_MOST)); 
			w = content.getMeasuredWidth();
			h = content.getMeasuredHeight();
			m_RemotePlayersPanel.setWidth(w);
			m_RemotePlayersPanel.setHeight(h);
		}
		
		int x = Math.max(0, (Screen.width() - w) / 2);
		int y = Math.max(0, (Screen.height() - h) / 2);
		return (new Rect(x, y, x + w, y + h));
	}
	
	protected boolean isRemotePlayersPanelVisible() {
		return (m_RemotePlayersPanel != null);
	}
	
	public void removeRemotePlayersPanel() {
		showRemotePlayersPanel(false);
		if (m_ContentMode == ContentMode.RemotePlayers)
			setContentMode(ContentMode.Unknown);
	}
	
	/**
	 * When a deep link is pending and exactly one remote player of type 1 exists, playback is
	 * handed over directly. A player with an id gets a push, a disconnect and an exit. Otherwise
	 * the app stops local play and exits once the remote reports it has started. Any other case
	 * shows the player chooser, as a popup on tablets or a content panel on phones.
	 */
	public void showRemotePlayersPanel(boolean show) {
		if (show && m_RemotePlayersPanel == null) {
			SherbetData sherbetData = SherbetData.getInstance();
			Remote remote = sherbetData.getRemote();
			if (sherbetData.getDeeplinkUri() != null && remote.players().size() == 1
			&& remote.players().get(0).getType() == 1) {
				Remote.Player player = remote.players().get(0);
				SherbetPlayerControl playerControl = SherbetPlayerControl.getInstance();
				if (playerControl != null) {
					if (player.getId() != null) {
						playerControl.remotePlayPush(player);
						playerControl.remotePlayDisconnect();
						MainActivity.getInstance().exit(false);
					} else {
						remote.addListener(
							new Remote.Listener() {
								public void onStarted(boolean connected) {
									Log.d("N-Screen", "Stopping player");
									SherbetPlayerControl.getInstance().stop();
									MainActivity.getInstance().exit(true);
								}
							}
						);
						remote.startNoWait(player);
					}
				}
			} else {
				RemotePlayersPanel remotePlayersPanel = new RemotePlayersPanel(getContext());
				if (Screen.isTablet()) {
					m_RemotePlayersPanel = new PopupWindow(getContext());
					m_RemotePlayersPanel.setTouchable(true);
					m_RemotePlayersPanel.setFocusable(true);
					m_RemotePlayersPanel.setOutsideTouchable(false);
					m_RemotePlayersPanel.setBackgroundDrawable(remotePlayersPanel.getBackground());
					m_RemotePlayersPanel.setContentView(remotePlayersPanel);
					m_RemotePlayersPanel.setOnDismissListener(
						new PopupWindow.OnDismissListener() {
							public void onDismiss() {
								m_RemotePlayersPanel = null;
							}
						}
					);
					Rect panelRect =getRemotePlayersPopupLocation();
					m_RemotePlayersPanel.showAtLocation(this, Gravity.NO_GRAVITY, panelRect.left, panelRect.top);
				} else {
					pushContentPanel(new ContentHolderPanel(getContext(), remotePlayersPanel), ContentMode.RemotePlayers);
				}
			}
		} else if (!show) {
			// Hiding always clears the field, even when the popup was already dismissed.
			if (m_RemotePlayersPanel != null)
				m_RemotePlayersPanel.dismiss();
			m_RemotePlayersPanel = null;
		}
	}
	
	/**
	 * Tablets show the content in a centred popup that replaces any current one and switches to
	 * ControlBars; isModal applies only there. Phones push it inside a ContentHolderPanel;
	 * scrolled applies only there.
	 */
	protected void showPanel(ViewGroup content, boolean isModal, boolean scrolled) {
		int padding = Screen.isTablet() ? 32 : 10;
		content.setPadding(Screen.ddpX(padding), Screen.ddpY(padding), Screen.ddpX(padding), Screen.ddpY(padding));
		if (Screen.isTablet()) {
			PopupPanel popupPanel = new PopupPanel(getContext(), content);
			if (isModal)
				popupPanel.setOutsideTouchable(false);
			popupPanel.setOnDismissListener(
				new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						m_PopupPanel = null;
					}
				}
			);
			popupPanel.setContentView(content);
			if (m_PopupPanel != null)
				m_PopupPanel.dismiss();
			m_PopupPanel = popupPanel;
			Point panelPoint = getPopupPanelLocation(); 
			popupPanel.showAtLocation(this, Gravity.NO_GRAVITY, panelPoint.x, panelPoint.y);
			setDisplayMode(DisplayMode.ControlBars);
		} else {
			pushContentPanel(new ContentHolderPanel(getContext(), content, scrolled));
		}
	}

	/**
	 * Dismisses any popup. On phones it searches the stack from the top for the holder wrapping
	 * the given content and pops that one. With null content, it pops the top panel only if it is
	 * a holder.
	 */
	protected void hidePanel(View content) {
		if (m_PopupPanel != null) {
			m_PopupPanel.dismiss();
			m_PopupPanel = null;
		}
		if (Screen.isPhone()) {
			if (content != null) {
				for (int i = m_ContentPanelStack.getPanelCount() - 1; i >= 0; --i) {
					ContentPanel contentPanel = m_ContentPanelStack.getPanel(i);
					ContentHolderPanel contentHolderPanel = null;
					if (contentPanel != null && contentPanel instanceof ContentHolderPanel)
						contentHolderPanel = (ContentHolderPanel)contentPanel;
					View panelContent = null;
					if (contentHolderPanel != null)
						panelContent = contentHolderPanel.getContentView();
					if (panelContent != null && panelContent == content) {
						m_ContentPanelStack.pop(contentPanel);
						break;
					}
				}
			} else {
				ContentPanel contentPanel = m_ContentPanelStack.topPanel();
				if (contentPanel != null && contentPanel instanceof ContentHolderPanel)
					m_ContentPanelStack.pop();
			}
		}
	}
	
	protected void hidePanel() {
		hidePanel(null);
	}
	
	protected void layoutPopupPanel() {
		if (m_PopupPanel != null) {
			int w = m_PopupPanel.getWidth();
			int h = m_PopupPanel.getHeight();
			int x = (getWidth() - w) / 2;
			int y = (getHeight() - h) / 2;
			m_PopupPanel.update(x, y, w, h);
		}
	}
	
	/**
	 * Limits the content to half the frame width (less its horizontal padding) and to the frame
	 * size, stores that size on the popup, and returns the top-left corner that centres it.
	 */
	protected Point getPopupPanelLocation() {
		int w = 75, h = 200;
		if (m_PopupPanel != null) {
			View content = m_PopupPanel.getContentView();
			int w0 = Math.min(Math.max(getWidth() - content.getPaddingLeft() - content.getPaddingRight(), 0), getWidth() / 2);
			int wspec = MeasureSpec.makeMeasureSpec(w0, MeasureSpec.AT_MOST);
			content.measure(wspec, 0); 
			w = Math.min(getWidth(), content.getMeasuredWidth());
			h = Math.min(getHeight(), content.getMeasuredHeight());
			m_PopupPanel.setWidth(w);
			m_PopupPanel.setHeight(h);
		}
		return (new Point((getWidth() - w) / 2, (getHeight() - h) / 2));
	}
	
	public PlayerThumbnailPanel getPlayerThumbnailPanel() {
		return (m_PlayerThumbnailPanel);
	}
	
	/**
	 * Creates the thumbnail on demand above all other children and returns it; returns null after
	 * hiding.
	 */
	public PlayerThumbnailPanel showPlayerThumbnailPanel(boolean show) {
		if (show && m_PlayerThumbnailPanel == null) {
			m_PlayerThumbnailPanel = new PlayerThumbnailPanel(getContext());
			addView(m_PlayerThumbnailPanel);
			m_PlayerThumbnailPanel.bringToFront();
			requestLayout();
		} else if (!show && m_PlayerThumbnailPanel != null) {
			removeView(m_PlayerThumbnailPanel);
			m_PlayerThumbnailPanel = null;
		}
		return (m_PlayerThumbnailPanel);
	}
	
	//******SWIPING******//
	protected int m_SwipeMode = SwipeModeUnknown;
	/**
	 * Swipe origin and the pixel span available in the swipe direction, set in onSwipeStart and
	 * reset to -1 by clearSwipeMode.
	 */
	protected int m_SwipeBaseX = -1, m_SwipeBaseW = -1;
	protected long m_SwipeBasePosition = -1, m_SwipeBaseDuration = -1;
	protected int m_SwipeX = -1, m_SwipeY = -1;
	
	protected PlayerFrame.SwipeListener onSwipePlayer = new PlayerFrame.SwipeListener() {
		// Starts only in full screen while streaming or in error. The start x is clamped so the
		// thumbnail fits. For example, a 1000-wide player with a 200-wide thumbnail clamps x into
		// 100..900; x=300 is a forward swipe with span 1000-300-100=600 covering 240000 from the
		// current position.
		public void onSwipeStart(int x, int y) {
			SherbetPlayerControl sherbetPlayer = SherbetPlayerControl.getInstance();
			if (sherbetPlayer.isStreaming() || sherbetPlayer.isError()) { 
				if (m_DisplayMode == DisplayMode.FullScreen) {
					if (!sherbetPlayer.isError()) sherbetPlayer.prepareSeek();
					int playerWidth = m_PlayerFrame.getWidth();
					showPlayerThumbnailPanel(true);
					int thumbWidth = 0;
					if (m_PlayerThumbnailPanel != null) {
						m_PlayerThumbnailPanel.measure(
							MeasureSpec.makeMeasureSpec(getWidth() / 2, MeasureSpec.AT_MOST),
							MeasureSpec.makeMeasureSpec(getHeight() / 2, MeasureSpec.AT_MOST)); 
						thumbWidth = m_PlayerThumbnailPanel.getMeasuredWidth();
					}
					x = Math.max(thumbWidth / 2, x);
					x = Math.min(playerWidth - thumbWidth / 2, x);
					
					if(x < playerWidth/2) {
						// forward swipe
						m_SwipeMode = SwipeModeForward;
					} else {
						// backward swipe
						m_SwipeMode = SwipeModeBackward;
					}
					m_SwipeBaseX = x;
					m_SwipeBaseW = (m_SwipeMode == SwipeModeForward) ? playerWidth-x : x;
					m_SwipeBaseW -= thumbWidth / 2;
					m_SwipeBasePosition = SherbetPlayerControl.getInstance().getPosition();
					m_SwipeBaseDuration = (m_SwipeMode == SwipeModeForward) ? SwipeForwardDuration : SwipeBackwardDuration;

					m_SwipeX = x;
					m_SwipeY = y;
					
					if(m_PlayerThumbnailPanel != null) {
						m_PlayerThumbnailPanel.setSwipeBasePosition(m_SwipeBasePosition);
						m_PlayerThumbnailPanel.start(positionFromPoint(x,y));						
					}
				}
			}
		}
		// Keeps the finger within the span on the chosen side of the start point and relayouts the
		// thumbnail to follow it.
		public void onSwipeMove(int x, int y) {
			if (m_SwipeMode != SwipeModeUnknown) {
				if(m_SwipeMode == SwipeModeForward) {
					// forward swipe 
					x = Math.max(m_SwipeBaseX, x);
					x = Math.min(m_SwipeBaseX+m_SwipeBaseW, x);
				} else {
					// backward swipe 
					x = Math.min(m_SwipeBaseX, x);
					x = Math.max(m_SwipeBaseX-m_SwipeBaseW, x);
				}
				m_SwipeX = x;
				m_SwipeY = y;

				requestLayout();
				if (m_PlayerThumbnailPanel != null)
					m_PlayerThumbnailPanel.update(positionFromPoint(x,y));
			}
		}
		// Removes the thumbnail. A cancelled swipe resumes play; otherwise the player seeks to the
		// mapped position, or just resumes if that equals the start position. Swipe state is reset
		// either way.
		public void onSwipeStop(int x, int y, boolean cancel) {
			if (m_SwipeMode != SwipeModeUnknown) {
				if (m_PlayerThumbnailPanel != null) {
					m_PlayerThumbnailPanel.stop();
					showPlayerThumbnailPanel(false);
				}
				if(m_SwipeMode == SwipeModeForward) {
					// forward swipe 
					x = Math.max(m_SwipeBaseX, x);
					x = Math.min(m_SwipeBaseX+m_SwipeBaseW, x);
				} else {
					// backward swipe 
					x = Math.min(m_SwipeBaseX, x);
					x = Math.max(m_SwipeBaseX-m_SwipeBaseW, x);
				}
		
				if (cancel) {
					SherbetPlayerControl.getInstance().play();
				} else {
					long newPosition = positionFromPoint(x,y);
					if(newPosition != m_SwipeBasePosition)
						SherbetPlayerControl.getInstance().seek(newPosition);
					else
						SherbetPlayerControl.getInstance().play();
				}
				clearSwipeMode();
			}
		}
		// Maps the horizontal distance from the start point linearly onto the duration. For
		// example, with a forward span of 600 and a finger 300 past the start, the result is the
		// start position plus 120000; backward swipes subtract. With no swipe active, the start
		// position is returned.
		protected long positionFromPoint(int x, int y) {
			long position;
			if(m_SwipeMode == SwipeModeForward) {
				// forward swipe
				
				int posX = x - m_SwipeBaseX;
				posX = Math.max(posX, 0);
				posX = Math.min(posX, m_SwipeBaseW);
				float xValue = (float)posX / m_SwipeBaseW;

				position = (long)(xValue * m_SwipeBaseDuration);
				position += m_SwipeBasePosition;
			} else if (m_SwipeMode == SwipeModeBackward) {
				// backward swipe
				int posX = m_SwipeBaseX - x;
				posX = Math.max(posX, 0);
				posX = Math.min(posX, m_SwipeBaseW);
				float xValue = (float)posX / m_SwipeBaseW;

				position = (long)(xValue * m_SwipeBaseDuration);
				position = m_SwipeBasePosition - position;				
			} else {
				position = m_SwipeBasePosition;
			}
			return position;
		}
		protected void clearSwipeMode() {
			m_SwipeMode = SwipeModeUnknown;
			m_SwipeBaseX = m_SwipeBaseW = -1;
			m_SwipeBaseDuration = m_SwipeBasePosition = -1;
			m_SwipeX = m_SwipeY = -1;
		}
	};
	
	/**
	 * Stops playback and unwinds the UI with goBack(false) until it reports nothing left to
	 * consume, then exits the activity after 100 ms.
	 */
	public void exit(final boolean activateYosemite) {
		SherbetPlayerControl.getInstance().stop();
		while (goBack(false))
			;
		new Timer().schedule(
			new TimerTask() {
				public void run() {
					MainActivity.getInstance().exit(activateYosemite);
				}
			}
		, 100);
	}
	
	/**
	 * Ordered display modes. Code compares them with < and >, so FullScreen must stay between
	 * Startup and ControlBars, and ContentPanel must stay highest.
	 */
	public class DisplayMode {
		public static final int Unknown = 0;
		public static final int Startup = 1;
		public static final int FullScreen = 2;
		public static final int ControlBars = 3;
		public static final int ContentPanel = 4;
	}

	/**
	 * Content modes. Their values double as tab button ids in onClickTabButton and
	 * setSelectedTabButtonId.
	 */
	public class ContentMode {
		public static final int Unknown = 0;
		public static final int Guide = 1;
		public static final int Watchlist = 2;
		public static final int OnDemand = 3;
		public static final int Search = 4;
		public static final int Settings = 5;
		public static final int ClosedCaptions = 6;
		public static final int RemotePlayers = 7;
	}

	/**
	 * Options menu item ids; Guide through Settings match the ContentMode numbers they open.
	 */
	public class MenuCommands {
		public static final int Unknown = 0;
		public static final int Guide = 1;
		public static final int Watchlist = 2;
		public static final int OnDemand = 3;
		public static final int Search = 4;
		public static final int Settings = 5;
		public static final int Logout = 6;
		public static final int LoginLurker = 7;
	}
}
