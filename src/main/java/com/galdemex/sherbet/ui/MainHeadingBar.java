/*
 * Draws the black heading strip: the app icon, a bitrate indicator, and either Settings, " | ",
 * Sign Out and Sign In buttons on tablets or a remaining/total time label elsewhere. Which
 * controls exist is fixed in the constructor, and every measure and layout step skips the null
 * ones. While active, the bar listens to account data and to the player. Login and status changes
 * trigger a relayout, so the right sign button gets space. Player status, bitrate and position
 * callbacks are posted to the UI thread to refresh the indicator and the time. doLayout chooses
 * between a single bottom row for shrunk landscape tablets and a row built leftward from the right
 * edge.
 */
package com.galdemex.sherbet.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.controls.BitrateControl;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;
import com.veldarel.android.MovePlayerControl;

public class MainHeadingBar extends ContentBar
{
	public static final int ContentHeight = 60;
	public static final int GutterW = 15;
	public static final int GutterH = 5;
	
	public static final int ButtonTextColor = 0xFF666666;
	public static final int ButtonTextSize = 14;
	public static final int ButtonHeight = 42;
	
	protected ImageView m_IconView = null;
	protected BitrateControl m_PlayerBitrate = null;
	protected TextButtonControl m_SettingsButton = null;
	protected TextView m_ButtonSplitterView = null;
	protected TextButtonControl m_LogoutButton = null;
	protected TextButtonControl m_LoginLurkerButton = null;
	protected TextView m_PlayerTimeLabel = null;
	
	public MainHeadingBar(Context context) {
		super(context);
		
		this.setBackgroundColor(0xFF000000);
		
		m_IconView = new ImageView(context);
		m_IconView.setImageBitmap(App.appMainIcon);
		this.addView(m_IconView);
		
		m_PlayerBitrate = new BitrateControl(context);
		m_PlayerBitrate.setContentHAlignment(2);
		m_PlayerBitrate.setEnabled(false);
		this.addView(m_PlayerBitrate);
		
		// Tablets get the account buttons and no time label; other devices get only the time
		// label, so the other fields stay null.
		if (Screen.isTablet())
		{
			m_SettingsButton = new TextButtonControl(this, "Settings", ButtonTextSize, ButtonTextColor, 4);
			m_ButtonSplitterView = Utils.createLabel(this, " | ", ButtonTextSize, ButtonTextColor, 5);
			m_LogoutButton = new TextButtonControl(this, "Sign Out", ButtonTextSize, ButtonTextColor, 4);
			m_LoginLurkerButton = new TextButtonControl(this, "Sign In", ButtonTextSize, ButtonTextColor, 4);
		}
		else
		{
			m_PlayerTimeLabel = Utils.createLabel(this, "", ButtonTextSize, ButtonTextColor, 4);
			// Fills the label at once so its first measure has text; with no player it reads
			// "00:00 / 00:00".
			updatePlayerTime();
		}
	}
	
	@Override
	public void activate() {
		super.activate();
		// The data instance is used without a null check, unlike the player, which may not exist
		// yet.
		SherbetData.getInstance().addListener(sherbetDataListener);
		if (SherbetPlayerControl.getInstance() != null)
			SherbetPlayerControl.getInstance().addListener(m_MovePlayerListener);
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
		SherbetData.getInstance().removeListener(sherbetDataListener);
		if (SherbetPlayerControl.getInstance() != null)
			SherbetPlayerControl.getInstance().removeListener(m_MovePlayerListener);
	}
	
	protected SherbetData.Listener sherbetDataListener = new SherbetData.Listener() {
		@Override
		public void onUserReLogin() {
			// Only a successful relogin triggers a relayout; doLayout reads isLurkerUser to choose
			// between Sign In and Sign Out.
			if (SherbetData.getInstance().getLoggingUserSucceeded())
				doLayout();
		}
		@Override
		public void onStatusChanged() {
			doLayout();
		}
		
	};
	
	@Override
	public void onOrientationChanged()
	{
		super.onOrientationChanged();
	}
	
	@Override
	public void onShrunkChanged()
	{
		// Keeps the splitter's visibility in step with doLayout, which gives it a zero rect in the
		// shrunk landscape tablet arrangement.
		if (m_ButtonSplitterView != null)
			m_ButtonSplitterView.setVisibility( ((Screen.isTablet() && m_Shrunk && (m_Orientation == Configuration.ORIENTATION_LANDSCAPE)) ? View.GONE : View.VISIBLE));
	}
	
	@Override
	protected void doLayout(int w, int h)
	{
		final boolean isLurker = SherbetData.getInstance().isLurkerUser();
		
		// measure(0, 0) yields natural sizes; controls that were never created count as 0 wide and
		// 0 high.
		m_IconView.measure(0, 0);
		final int iconW = m_IconView.getMeasuredWidth();
		final int iconH = m_IconView.getMeasuredHeight();
		
		m_PlayerBitrate.measure(0, 0);
		final int bitrateW = m_PlayerBitrate.getMeasuredWidth();
		final int bitrateH = m_PlayerBitrate.getMeasuredHeight();
		
		int settingsW = 0;
		int settingsH = 0;
		if (m_SettingsButton != null)
		{
			m_SettingsButton.measure(0, 0);
			settingsW = m_SettingsButton.getMeasuredWidth();
			settingsH = m_SettingsButton.getMeasuredHeight();
		}
		
		int buttonSplitterW = 0;
		int buttonSplitterH = 0;
		if (m_ButtonSplitterView != null)
		{
			m_ButtonSplitterView.measure(0, 0);
			buttonSplitterW = m_ButtonSplitterView.getMeasuredWidth();
			buttonSplitterH = m_ButtonSplitterView.getMeasuredHeight();
		}
		
		int logoutW = 0;
		int logoutH = 0;
		if (m_LogoutButton != null)
		{
			m_LogoutButton.measure(0, 0);
			logoutW = m_LogoutButton.getMeasuredWidth();
			logoutH = m_LogoutButton.getMeasuredHeight();
		}
		
		int loginLurkerW = 0;
		int loginLurkerH = 0;
		if (m_LoginLurkerButton != null)
		{
			m_LoginLurkerButton.measure(0, 0);
			loginLurkerW = m_LoginLurkerButton.getMeasuredWidth();
			loginLurkerH = m_LoginLurkerButton.getMeasuredHeight();
		}
		
		int playerTimeW = 0;
		int playerTimeH = 0;
		if (m_PlayerTimeLabel != null)
		{
			m_PlayerTimeLabel.measure(0, 0);
			playerTimeW = m_PlayerTimeLabel.getMeasuredWidth();
			playerTimeH = m_PlayerTimeLabel.getMeasuredHeight();
		}
		
		// Gutters are scaled from the design constants by Screen.ddpX and ddpY, then cut from both
		// sides of w and h.
		final int gutterW = Screen.ddpX(GutterW);
		final int gutterH = Screen.ddpY(GutterH);
		
		int x = gutterW;
		int y = gutterH;
		w -= (gutterW * 2);
		h -= (gutterH * 2);
		
		final int buttonMinH = Screen.ddpY(ButtonHeight);
		
		// The shared button height is the tallest button or splitter, but never less than the
		// scaled ButtonHeight; with heights 30, 34, 32, a 20-high splitter and a scaled minimum of
		// 42, it is 42.
		final int buttonH = Math.max(Math.max(Math.max(settingsH, Math.max(logoutH, loginLurkerH)), buttonSplitterH), buttonMinH);
		
		// Shrunk landscape tablets put the controls in one row along the bottom edge, from y + h -
		// buttonH to y + h, with Settings at the left, the sign button or time label at the right
		// and the bitrate centered.
		if (Screen.isTablet() && m_Shrunk && (m_Orientation == Configuration.ORIENTATION_LANDSCAPE))
		{
			// Settings 			Bitrate 			Sign Out
			// Zyx Cars/2012 Horror Bitrate/2013 </>
			
			// left side
			if (m_SettingsButton != null)
				m_SettingsButton.layout(x, y + h - buttonH, x + settingsW, y + h - buttonH + buttonH);
			// Whichever of Sign Out and Sign In does not match the lurker state gets a zero rect
			// at the origin, leaving it no area to draw in while its visibility is unchanged.
			if (m_LogoutButton != null)
			{
				if (isLurker)
					m_LogoutButton.layout(0, 0, 0, 0);
				else
					m_LogoutButton.layout(x + w - logoutW, y + h - buttonH, x + w - logoutW + logoutW, y + h - buttonH + buttonH);
			}
			if (m_LoginLurkerButton != null)
			{
				if (isLurker)
					m_LoginLurkerButton.layout(x + w - loginLurkerW, y + h - buttonH, x + w - loginLurkerW + loginLurkerW, y + h - buttonH + buttonH);
				else
					m_LoginLurkerButton.layout(0, 0, 0, 0);
			}
			if (m_ButtonSplitterView != null)
				m_ButtonSplitterView.layout(0, 0, 0, 0);
			if (m_PlayerTimeLabel != null)
				m_PlayerTimeLabel.layout(x + w - playerTimeW, y + h - buttonH + (buttonH - playerTimeH) / 2,
							x + w - playerTimeW + playerTimeW, y + h - buttonH + (buttonH - playerTimeH) / 2 + playerTimeH);
			
			// middle side
			m_PlayerBitrate.layout(x + (w - bitrateW) / 2, y + h - buttonH + (buttonH - bitrateH) / 2,
					x + (w - bitrateW) / 2 + bitrateW, y + h - buttonH + (buttonH - bitrateH) / 2 + bitrateH);
			
			// icon on upper area
			m_IconView.layout(x, x + h - buttonH - iconH * 3 / 2, x + iconW, x + h - buttonH - iconH * 3 / 2 + iconH);
			
			// area below the icon
			y += iconH + 5;
			h -= iconH + 5;
		}
		else
		{
			// Outside that case, landscape centers each control vertically in the content height.
			// Portrait puts the buttons on the bottom edge and centers the other controls within
			// that bottom band. For example, with h 50, buttonH 42 and a 30-high icon, the icon's
			// top is y + 14, centered in the band from y + 8 to y + 50.
			final boolean landscape = (m_Orientation == Configuration.ORIENTATION_LANDSCAPE);
			
			// icon on left side
			m_IconView.layout(x, y + (landscape ? (h - iconH) / 2 : h - (buttonH + iconH) / 2), x + iconW, y + (landscape ? (h - iconH) / 2 : h - (buttonH + iconH) / 2) + iconH);
			
			// middle side
			m_PlayerBitrate.layout(x + (w - bitrateW) / 2, y + (landscape ? (h - bitrateH) / 2 : h - (buttonH + bitrateH) / 2), x + (w - bitrateW) / 2 + bitrateW, y + (landscape ? (h - bitrateH) / 2 : h - (buttonH + bitrateH) / 2) + bitrateH);
			
			// right side
			int px = x + w;
			if (m_LogoutButton != null)
			{
				if (isLurker)
					m_LogoutButton.layout(0, 0, 0, 0);
				else
				{
					px -= logoutW;
					m_LogoutButton.layout(px, y + (landscape ? (h - buttonH) / 2 : h - buttonH), px + logoutW, y + (landscape ? (h - buttonH) / 2 : h - buttonH) + buttonH);
				}
			}
			if (m_LoginLurkerButton != null)
			{
				if (isLurker)
				{
					px -= loginLurkerW;
					m_LoginLurkerButton.layout(px, y + (landscape ? (h - buttonH) / 2 : h - buttonH), px + loginLurkerW, y + (landscape ? (h - buttonH) / 2 : h - buttonH) + buttonH);
				}
				else
					m_LoginLurkerButton.layout(0, 0, 0, 0);
			}
			if (m_ButtonSplitterView != null)
			{
				px -= buttonSplitterW;
				m_ButtonSplitterView.layout(px, y + (landscape ? (h - buttonSplitterH) / 2 : h - (buttonH + buttonSplitterH) / 2) , px + buttonSplitterW, y + (landscape ? (h - buttonSplitterH) / 2 : h - (buttonH + buttonSplitterH) / 2) + buttonSplitterH);
			}
			if (m_SettingsButton != null)
			{
				px -= settingsW;
				m_SettingsButton.layout(px, y + (landscape ? (h - buttonH) / 2 : h - buttonH), px + settingsW, y + (landscape ? (h - buttonH) / 2 : h - buttonH) + buttonH);
			}
			if (m_PlayerTimeLabel != null)
			{
				px -= playerTimeW;
				m_PlayerTimeLabel.layout(px, y + (landscape ? (h - playerTimeH) / 2 : h - (buttonH + playerTimeH) / 2),
						px + playerTimeW, y + (landscape ? (h - playerTimeH) / 2 : h - (buttonH + playerTimeH) / 2) + playerTimeH);
			}
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning true consumes every touch on the bar, so none reaches the views beneath it.
		return true;
	}
	
	/**
	 * The indicator is switched on here once streaming starts but never switched off;
	 * enablePlayerBitrate, run on status changes, sets it in both directions.
	 */
	protected void updatePlayerBitrate()
	{
		SherbetPlayerControl player = SherbetPlayerControl.getInstance();
		m_PlayerBitrate.setBitrates(player.getBitrate(), player.getMaxAvailBitrate());
		if (!m_PlayerBitrate.getEnabled() && player.isStreaming())
			m_PlayerBitrate.setEnabled(true);
	}
	
	protected void enablePlayerBitrate()
	{
		m_PlayerBitrate.setEnabled(SherbetPlayerControl.getInstance().isStreaming());
	}
	
	protected void updatePlayerTime()
	{
		if (m_PlayerTimeLabel == null)
			return;
		
		String playerTimeString = null;
		
		if (SherbetPlayerControl.getInstance() == null)
			playerTimeString = "00:00 / 00:00";
		else
		{
			long assetStartTime = SherbetPlayerControl.getInstance().getAssetStartTime();
			long assetStopTime = SherbetPlayerControl.getInstance().getAssetStopTime();
			long assetPosition = SherbetPlayerControl.getInstance().getPosition();
			
			// Dividing by 1000, together with the 3600 threshold below, treats the results as
			// seconds; for start 0, stop 5,400,000 and position 600,000, the length is 5400 and
			// the remaining time is 4800.
			final long programLength = (assetStopTime - assetStartTime) / 1000;
			long passedLength = 0;
			if (assetStartTime <= assetPosition)
				passedLength = (assetPosition - assetStartTime) / 1000;
			passedLength = Math.min(programLength, passedLength);
			long remainingLength = 0;
			// A position before the start would give more remaining time than the length, so it is
			// clamped to the length; a position past the stop leaves 0.
			if (assetPosition < assetStopTime)
				remainingLength = (assetStopTime - assetPosition) / 1000;
			remainingLength = Math.min(programLength, remainingLength);
			
			// When not streaming, or when the length is not positive, the label is blanked rather
			// than showing zeros.
			if ((SherbetPlayerControl.getInstance().isStreaming()) && (0 < programLength))
			{
				// Hours are shown for both values when either one reaches an hour, so both halves
				// share one format.
				final boolean isHourlyProgram = (3600 <= programLength) || (3600 <= remainingLength);
				playerTimeString = String.format("%s / %s",
						Utils.formatTimeInterval(remainingLength, isHourlyProgram), Utils.formatTimeInterval(programLength, isHourlyProgram));
			}
			else
				playerTimeString = "";
		}
		
		// The label is only updated when its text changes, and a relayout is requested only when
		// its width changes, since doLayout positions the label by that width.
		if (!playerTimeString.contentEquals(m_PlayerTimeLabel.getText()))
		{
			final int lastW = m_PlayerTimeLabel.getMeasuredWidth();
			m_PlayerTimeLabel.setText(playerTimeString);
			m_PlayerTimeLabel.measure(0, 0);
			final int newW = m_PlayerTimeLabel.getMeasuredWidth();
			
			if (lastW != newW)
				requestLayout();
		}
	}
	
	/**
	 * Each callback posts its work through Utils.runOnUiThread rather than changing views inline.
	 */
	private MovePlayerControl.Listener m_MovePlayerListener = new MovePlayerControl.Listener()
	{
		@Override
		public void onStatusChanged() {
			Utils.runOnUiThread(MainHeadingBar.this, new Runnable() {
				@Override
				public void run() {
					enablePlayerBitrate();
					updatePlayerTime();
				}
			});
		}
		
		@Override
		public void onBitrateChanged() {
			Utils.runOnUiThread(MainHeadingBar.this, new Runnable() {
				@Override
				public void run() {
					updatePlayerBitrate();
				}
			});
		}
		
		@Override
		public void onCurrentPosition() {
			Utils.runOnUiThread(MainHeadingBar.this, new Runnable() {
				@Override
				public void run() {
					updatePlayerTime();
				}
			});
		}
	};
}

// shrunk and landscape
// 
// Settings 			Bitrate 	Sign Out
// 
// Zyx Cars/2012 	Horror 		Bitrate/2013 </>
// 
// not shrunk
// 
// 			Bitrate		...... / sign out |
// Zyx Cars								   | setting
//			Horror Bitrate/2013 </>		remainder/total
// 
// shrunk and portrait
// 
// ... needs image
// 
// 	|			|			Resolution | /
// need a  		|		Cars 2012 Zyx | Settings
// 	|			|			Horror /2013 </>/47:19/1:33:20
//				|
// ... formatting
