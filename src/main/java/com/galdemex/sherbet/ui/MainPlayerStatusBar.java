/*
 * Shows the player's status strip: a play-status word, the program title with its release year,
 * the channel it airs on, and a remaining/total time label. The constructor builds the four child
 * controls and sets a listener whose callbacks run on the UI thread and refresh single pieces,
 * while updateContentData refreshes them all. Each update method re-measures its control and
 * requests layout only when the text really changes. doLayout then places the pieces on one or two
 * rows, depending on device, orientation, shrink and resume state. Replacing the content item
 * first stores the outgoing item's resume point in the shared Resumes store.
 */
package com.galdemex.sherbet.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.galdemex.sherbet.MainActivity;
import com.galdemex.sherbet.data.BarkerChannel;
import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.Resumes;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.ui.guide.ChannelScheduleContentPanel;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;
import com.veldarel.android.MovePlayerControl;

public class MainPlayerStatusBar extends MainPlayerBar {
	/**
	 * Three-state int flag. Resetting to Unknown makes the next updateLiveTVStatus see a change
	 * and redraw the status word.
	 */
	protected static class LiveTVStatus {
		public static final int Unknown = -1;
		public static final int Off = 0;
		public static final int On = 1;
	}
	
	protected ContentRequest m_ChannelScheduleRequest = null;
	/**
	 * Reset to Unknown whenever the content, stream, play status, timeline or asset changes;
	 * updateLiveTVStatus recomputes it from the player.
	 */
	protected int m_LiveTVStatus = LiveTVStatus.Unknown;
	/**
	 * While true the time label is hidden, and on phones the status reads RESUME and a Playing
	 * player is paused.
	 */
	protected boolean m_Resumed = false;
	/**
	 * Player status captured on entering resume mode, 0 otherwise; on phones it decides whether
	 * leaving resume restarts playback.
	 */
	protected int m_ResumedPlayStatus = 0;
	
	public TextButtonControl m_ProgramStatusButton;
	public TextButtonControl m_ProgramTitleButton;
	public TextButtonControl m_ProgramChannelButton;
	public TextView m_ProgramTimeLabel = null;

	public MainPlayerStatusBar(Context context) {
		super(context);
		setBackgroundColor(BackgroundColor);
		
		int textSizeButton = Screen.isTablet() ? TextSizeTablet : TextSizePhone;
		
		// The status button gets no click listener; only the title and channel buttons open
		// panels.
		m_ProgramStatusButton = new TextButtonControl(this, "", textSizeButton, 0xffdfdfdf, 6);
		m_ProgramTitleButton = new TextButtonControl(this, "", textSizeButton, 0xffa0a0a0, 6);
		m_ProgramTitleButton.setOnClickListener(onClickProgramTitle);
		m_ProgramChannelButton = new TextButtonControl(this, "", textSizeButton, 0xff8c8c8c, 4);
		m_ProgramChannelButton.setOnClickListener(onClickProgramChannel);
		
		int textSizeLabel = Screen.isTablet() ? 16 : 14;
		m_ProgramTimeLabel = Utils.createLabel(this, "", textSizeLabel, 0xff666666, 4);
		// Applies the starting label visibility from the inherited m_Orientation as it stands at
		// construction.
		updatePlayingTimeVisibility();
		
		// The callbacks of this listener drive the incremental updates below.
		m_SherbetPlayerListener = new PlayerControlListener();
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// A spec of 0 is MeasureSpec.UNSPECIFIED, so each child takes its natural size; the bar
		// reports width 0 and a fixed height of ContentHeight scaled by Screen.ddpY.
		m_ProgramStatusButton.measure(0, 0);
		m_ProgramTitleButton.measure(0, 0);
		m_ProgramChannelButton.measure(0, 0);
		m_ProgramTimeLabel.measure(0, 0);
		setMeasuredDimension(0, Screen.ddpY(ContentHeight));		
	}
	
	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		int marginX = Screen.ddpX(OuterGutterX);
		int marginY = Screen.ddpY(OuterGutterY);
		int spacingX = Screen.ddpX(InnerGutterX);
		int outerLeft = marginX;
		int outerWidth = contentWidth - 2 * marginX;
		int outerTop = marginY;
		int outerHeight = contentHeight - 2 * marginY;
		// Compact tablet-landscape layout: the time label gets a zero rectangle so it takes no
		// space, status sits above the title, and channel sits beside or below the title.
		if (Screen.isTablet() && m_Shrunk && m_Orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int width1 = m_ProgramStatusButton.getMeasuredWidth();
			int height1 = m_ProgramStatusButton.getMeasuredHeight();
			int width2 = m_ProgramTitleButton.getMeasuredWidth();
			int height2 = m_ProgramTitleButton.getMeasuredHeight();
			int width3 = m_ProgramChannelButton.getMeasuredWidth();
			int height3 = m_ProgramChannelButton.getMeasuredHeight();
			int top1 = outerTop;
			int left1 = outerLeft + spacingX;
			m_ProgramStatusButton.layout(left1, top1, left1 + width1, top1 + height1);
			top1 += height1;
			m_ProgramTitleButton.layout(left1, top1, left1 + width2, top1 + height2);
			// Channel follows the title when both fit, otherwise it goes below it
			if (width2 + width3 < outerWidth - 2 * spacingX) {
				// Example: outerWidth 300, spacingX 10, title 150 and channel 120 give 270 < 280,
				// so the channel shares the title's row.
				left1 += width2;
			}
			else {
				top1 += height2;
			}
			m_ProgramChannelButton.layout(left1, top1, left1 + width3, top1 + height3);			
			left1 += width3;
			// A zero rectangle keeps the label out of this layout even though its visibility is
			// unchanged.
			m_ProgramTimeLabel.layout(0, 0, 0, 0);
		}
		else {
			int x = outerLeft + spacingX;
			int width = outerWidth - 2 * spacingX;
			// The time label goes at the right edge, centered vertically, except on phone portrait
			// or in resume mode. Its width plus one gap is taken from the space left for the
			// buttons, never below zero.
			if (!(Screen.isPhone() && m_Orientation == Configuration.ORIENTATION_PORTRAIT || m_Resumed)) {
				int programTimeWidth = m_ProgramTimeLabel.getMeasuredWidth();
				int programTimeHeight = m_ProgramTimeLabel.getMeasuredHeight();
				int programTimeY = outerTop + (outerHeight - programTimeHeight) / 2;
				int programTimeX = x + width - programTimeWidth;
				m_ProgramTimeLabel.layout(programTimeX, programTimeY, programTimeX + programTimeWidth, programTimeY + programTimeHeight);
				// Example: width 400, label 90, spacingX 10 leaves 300 for the buttons.
				width = Math.max(width - programTimeWidth, 0);
				width = Math.max(width - spacingX, 0);
			}
			else {
				m_ProgramTimeLabel.layout(0, 0, 0, 0);
			}
			int width1 = m_ProgramStatusButton.getMeasuredWidth();
			int height1 = m_ProgramStatusButton.getMeasuredHeight();
			int width2 = m_ProgramTitleButton.getMeasuredWidth();
			int height2 = m_ProgramTitleButton.getMeasuredHeight();
			int width3 = m_ProgramChannelButton.getMeasuredWidth();
			int height3 = m_ProgramChannelButton.getMeasuredHeight();
			int actualWidth = width1 + spacingX + width2;
			// The test uses the full natural width of all three buttons against outerWidth, not
			// the narrower width left after the time label. A single row can therefore be chosen
			// where later buttons get narrowed by the Math.min calls. Example: status 80, gap 10,
			// title 200, channel 120 make 410 ≥ 400, so two rows.
			boolean isTwoRow = actualWidth + width3 >= outerWidth;
			if (!isTwoRow) {
				// Each button is centered vertically on its own height, and its width is capped at
				// what remains, so nothing extends past the time label.
				int y = outerTop + (outerHeight - height1) / 2;
				m_ProgramStatusButton.layout(x, y, x + Math.min(width1, width), y + height1);
				x += width1 + spacingX;
				width = Math.max(width - width1 - spacingX, 0);
				y = outerTop + (outerHeight - height2) / 2;
				m_ProgramTitleButton.layout(x, y, x + Math.min(width2, width), y + height2);
				x += width2;
				width = Math.max(width - width2, 0);
				y = outerTop + (outerHeight - height3) / 2;
				m_ProgramChannelButton.layout(x, y, x + Math.min(width3, width), y + height3);
				x += width3;
				width = Math.max(width - width3, 0);
			}
			else {
				// Status and title on the first row, channel on the second
				int y = outerTop;
				// The first row is as tall as the taller of status and title, and both are
				// centered within it.
				int height = Math.max(height1, height2);
				int offset = x;
				int availableSpace = width;
				y += (height - height1) / 2;
				m_ProgramStatusButton.layout(x, y, x + Math.min(width1, availableSpace), y + height1);
				x = offset + width1 + spacingX;
				availableSpace = Math.max(availableSpace - width1 - spacingX, 0);
				y = outerTop + (height - height2) / 2;
				m_ProgramTitleButton.layout(x, y, x + Math.min(width2, availableSpace), y + height2);
				x += width2;
				availableSpace = Math.max(availableSpace - width2, 0);
				// The second row starts again at the left offset with the full available width.
				x = offset;
				availableSpace = width;
				y = outerTop + height;
				// The channel is centered in the height below the first row. If it is taller than
				// that remainder, Math.max makes the offset zero. Example: outerHeight 40, row 24,
				// channel 20: remainder 16 < 20, so it sits directly under the first row.
				y += (Math.max(height3, outerHeight - height) - height3) / 2;
				m_ProgramChannelButton.layout(x, y, x + Math.min(width3, availableSpace), y + height3);
				x = offset + width3;
				availableSpace = Math.max(availableSpace - width3, 0);
				width = Math.max(x, width);
				width = Math.min(availableSpace, width);
			}
		}
	}
	
	@Override
	public void onOrientationChanged() {
		// Orientation only matters for the phone rule in updatePlayingTimeVisibility.
		updatePlayingTimeVisibility();
	}
	
	@Override
	public void setContentSource(ContentItem contentSource) {
		// The resume point must be stored while m_ContentSource still refers to the outgoing item.
		if (m_ContentSource != null)
			saveResumePosition();
		m_ContentSource = contentSource;
		// Unknown forces live-TV status to be worked out again for the new item on the next
		// position update.
		m_LiveTVStatus = LiveTVStatus.Unknown;
		super.setContentSource(contentSource);
	}

	@Override
	public void clear() {
		super.clear();
		m_ProgramStatusButton.setTitle("");
		m_ProgramTitleButton.setTitle("");
		m_ProgramChannelButton.setTitle("");
		m_ProgramTimeLabel.setText("");
	}

	/**
	 * Stores the playback offset from the asset start, in milliseconds, keyed by the current
	 * content item.
	 */
	public void saveResumePosition() {
		Resumes resumes = SherbetData.getInstance().getResumes();
		SherbetPlayerControl player = SherbetPlayerControl.getInstance();
		// Position -1 means no play session (stopped or not streaming yet): the stored point is kept.
		if (player != null && m_ContentSource != null && player.getPosition() >= 0) {
			// Example: start 1,000,000, position 1,600,000 gives 600,000. With a duration of
			// 700,000, 720,000 exceeds it, so the point is deleted; with 3,600,000 it is stored.
			long position = player.getPosition() - player.getAssetStartTime();
			// Drop the resume point when less than two minutes remain
			if (position + 120 * 1000 > player.getAssetDuration())
				resumes.delete(m_ContentSource);
			else {
				resumes.set(m_ContentSource, position);
			}
		}
	}

	/**
	 * Prefers the player's asset title and falls back to the item's own title, ignoring any
	 * exception it throws. It appends " / " and the release year when the year is non-empty, and
	 * returns null when neither title exists.
	 */
	protected String getProgramTitle() {
		String programTitle = null;
		if (SherbetPlayerControl.getInstance() != null)
			programTitle = SherbetPlayerControl.getInstance().getAssetTitle();
		if (m_ContentSource != null) {
			if (programTitle == null) {
				try {
					programTitle = m_ContentSource.title();
				}
				catch (Exception e) {
				}
			}
			if (programTitle != null && m_ContentSource.releaseYear() != null && m_ContentSource.releaseYear().length() > 0)
				programTitle += String.format(" / %s", m_ContentSource.releaseYear());
		}
		return programTitle;		
	}

	/**
	 * Resolution order: the player's timeline title, then the channel found by prg_svc_id, then
	 * the item's callsign.
	 */
	protected String getProgramChannel() {
		String programChannel = null;
		Channel channel = null;
		if (programChannel == null && SherbetPlayerControl.getInstance() != null && SherbetPlayerControl.getInstance().getTimelineTitle() != null) {
			// A zero timeline anchor returns null outright, skipping the content-based fallbacks.
			if (SherbetPlayerControl.getInstance().getTimelineAnchor() == 0)
				return null;
			programChannel = SherbetPlayerControl.getInstance().getTimelineTitle();
		}
		if (programChannel == null && m_ContentSource != null) {
			if (programChannel == null && m_ContentSource.prg_svc_id() != 0) {
				int prg_svc_id = m_ContentSource.prg_svc_id();
				channel = prg_svc_id != 0 ? SherbetData.getInstance().getChannels().channelWithPrgSvcId(prg_svc_id) : null;
				if (channel != null)
					programChannel = channel.title();
			}
			if (programChannel == null && m_ContentSource.callsign() != null)
				programChannel = m_ContentSource.callsign();
		}
		return programChannel;	
	}

	/**
	 * Phone resume mode wins; with no player the text is LIVE TV. Statuses not listed in the
	 * switch leave an empty string. Playing reads LIVE TV only once updateLiveTVStatus has set On.
	 */
	protected String getPlayingStatus() {
		String playingStatus = "";
		SherbetPlayerControl player = SherbetPlayerControl.getInstance();
		if (Screen.isPhone() && m_Resumed)
			playingStatus = "RESUME";
		else {
			if (player == null)
				playingStatus = "LIVE TV";
			else {
				switch (player.getPlayStatus()) {
				  case MovePlayerControl.PlayStatus.Authorizing:
					playingStatus += "AUTHORIZING";
					break;
				  case MovePlayerControl.PlayStatus.Loading:
					playingStatus += "LOADING";
					break;
				  case MovePlayerControl.PlayStatus.Waiting:
					playingStatus += "WAITING";
					break;
				  case MovePlayerControl.PlayStatus.Buffering:
					playingStatus += "BUFFERING";
					break;
				  case MovePlayerControl.PlayStatus.Playing:
					if (m_LiveTVStatus == LiveTVStatus.On)
						playingStatus += "LIVE TV";
					else
						playingStatus += "WATCHING";
					break;				
				  case MovePlayerControl.PlayStatus.Paused:
					playingStatus += "PAUSED";
					break;				
				  case MovePlayerControl.PlayStatus.FastForwarding:
					playingStatus += "FF";
					break;				
				  case MovePlayerControl.PlayStatus.Rewinding:
					playingStatus += "RW";
					break;				
				}
			}
		}
		return playingStatus;
	}
	
	protected int getPlayingStatusTextColor() {
		return m_ContentSource != null ? m_ContentSource.displayColor() : Utils.neutralTimeStatusColor();
	}
	
	protected int[] getPlayingStatusTextGradientColors() {
		return m_ContentSource != null ? m_ContentSource.displayGradientColors() : Utils.neutralGradientColors();
	}
	
	/**
	 * Null becomes empty. Re-measuring and relayout happen only on a real change, so repeated
	 * refreshes with the same status cost nothing.
	 */
	protected void updatePlayingStatusContent() {
		String newTitle = getPlayingStatus();
		if (newTitle == null)
			newTitle = "";
		if (!newTitle.contentEquals(m_ProgramStatusButton.getTitle())) {
			m_ProgramStatusButton.setTitle(newTitle);
			m_ProgramStatusButton.measure(0, 0);
			requestLayout();
		}
	}

	protected void updatePlayingStatusStyle() {
		m_ProgramStatusButton.setTitleGradientColors(getPlayingStatusTextGradientColors());
	}

	protected void updateProgramTitle() {
		String newTitle = getProgramTitle();
		if (newTitle == null)
			newTitle = "";
		if (!newTitle.contentEquals(m_ProgramTitleButton.getTitle())) {
			m_ProgramTitleButton.setTitle(newTitle);
			m_ProgramTitleButton.measure(0, 0);
			requestLayout();
		}
	}

	/**
	 * Blank while a barker plays. The " on " prefix is added only when a title exists, so the
	 * channel reads as a continuation of the title button laid out before it.
	 */
	protected void updateProgramChannel() {
		String newProgram = null;
		if (!isPlayingBarker()) {
			String programTitle = getProgramTitle();
			newProgram = getProgramChannel();
			if (programTitle != null && newProgram != null && newProgram.length() != 0)
				newProgram = String.format(" on %s", newProgram);
		}
		if (newProgram == null)
			newProgram = "";
		if (!newProgram.contentEquals(m_ProgramChannelButton.getTitle())) {
			m_ProgramChannelButton.setTitle(newProgram);
			m_ProgramChannelButton.measure(0, 0);
			requestLayout();
		}
	}

	/**
	 * Shows remaining / total in seconds. Example: start 0, stop 3,000,000 ms, position 1,200,000
	 * gives elapsed 1200, remaining 1800 and total 3000. Both values are clamped to the total.
	 * When not streaming, or when the total is 0, the text is empty. This method requests no
	 * layout; its callers do.
	 */
	protected void updatePlayingTime() {
		String newTimeString;
		if (SherbetPlayerControl.getInstance() == null)
			newTimeString = "00:00 / 00:00";
		else {
			long endRecord = 0;
			long endPosition = 0;
			long startRecord = SherbetPlayerControl.getInstance().getAssetStartTime();
			long startPosition = 0;
			long position = SherbetPlayerControl.getInstance().getPosition();
			endRecord = SherbetPlayerControl.getInstance().getAssetStopTime();
			if (startRecord <= position)
				startPosition = (position - startRecord) / 1000;
			if (position < endRecord)
				endPosition = (endRecord - position) / 1000;
			long recordTime = (endRecord - startRecord) / 1000;
			startPosition = Math.min(recordTime, startPosition);
			endPosition = Math.min(recordTime, endPosition);
	    	newTimeString = "";
	    	if (SherbetPlayerControl.getInstance().isStreaming() && 0 < recordTime) {
	    		// Hours are shown when either the total or the remaining time reaches 3600
	    		// seconds, so both parts use the same format.
	    		boolean includeHours = !(recordTime < 1.0 * 60 * 60 && endPosition < 1.0 * 60 * 60);
	    		newTimeString = String.format("%s / %s",
	    			Utils.formatTimeInterval(endPosition, includeHours), 
	    			Utils.formatTimeInterval(recordTime, includeHours));
	    	}
		}
		if (!newTimeString.contentEquals(m_ProgramTimeLabel.getText())) {
			m_ProgramTimeLabel.setText(newTimeString);
			m_ProgramTimeLabel.measure(0, 0);
		}
	}

	/**
	 * During barker playback the status stays Unknown. Otherwise it is On or Off from atLiveTV,
	 * and the status word is redrawn only when the value changes.
	 */
	protected void updateLiveTVStatus() {
		int liveTVStatus = LiveTVStatus.Unknown;
		if (!isPlayingBarker())
			liveTVStatus = SherbetPlayerControl.getInstance() != null && SherbetPlayerControl.getInstance().atLiveTV() ? LiveTVStatus.On : LiveTVStatus.Off;
		if (m_LiveTVStatus != liveTVStatus) {
			m_LiveTVStatus = liveTVStatus;
			updatePlayingStatusContent();
			requestLayout();
		}
	}

	public boolean getResumed() {
		return m_Resumed;
	}
	
	/**
	 * Does nothing when the value is unchanged, so repeated calls cannot pause twice or overwrite
	 * the recorded status.
	 */
	public void setResumed(boolean resumed) {
		if (m_Resumed != resumed) {
			m_Resumed = resumed;
			SherbetPlayerControl player = SherbetPlayerControl.getInstance();
			if (player != null) {
				int playerStatus = player.getPlayStatus();
				if (Screen.isPhone()) {
					// On phones, entering resume pauses a Playing player. Leaving it plays
					// again only if Playing was recorded on entry.
					if (m_Resumed && playerStatus == MovePlayerControl.PlayStatus.Playing)
						player.pause();
					else if (!m_Resumed && m_ResumedPlayStatus == MovePlayerControl.PlayStatus.Playing)				
						player.play();
				}
				// The status is recorded on entry and cleared to 0 on exit, so a later exit cannot
				// reuse an old Playing.
				m_ResumedPlayStatus = m_Resumed ? playerStatus : 0;
			}
			updatePlayingStatusContent();
			updatePlayingTimeVisibility();
		}
	}

	@Override
	public void onShrunkChanged() {
		super.onShrunkChanged();
		if (Screen.isPhone()) {
			if (!m_Shrunk)
				setBackgroundColor(BackgroundColor);
		}
	}
	
	@Override
	public void onShrunkFinished() {
		if (Screen.isPhone()) {
			if (m_Shrunk)
				setBackgroundColor(0xff303030);
		}
	}
	
	/**
	 * Tablets hide the time only in resume mode; phones show it only in landscape outside resume
	 * mode, matching the placement rule in doLayout.
	 */
	protected void updatePlayingTimeVisibility() {
		int visibility;
		if (Screen.isTablet()) {
			visibility = m_Resumed ? View.GONE : View.VISIBLE;
		}
		else {
			boolean visible = m_Orientation == Configuration.ORIENTATION_LANDSCAPE && !m_Resumed;
			visibility = visible ? View.VISIBLE : View.GONE;
		}
		m_ProgramTimeLabel.setVisibility(visibility);
	}
		
	@Override
	protected void updateContentData() {
		updatePlayingStatusContent();
		updatePlayingStatusStyle();
		updateProgramTitle();
		updateProgramChannel();
		updatePlayingTime();
		requestLayout();
	}
	
	/**
	 * Opens the content panel for the current item, except while a barker plays.
	 */
	protected View.OnClickListener onClickProgramTitle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainFrame frame = MainActivity.getInstanceMainFrame(getContext());
			if (frame != null && !isPlayingBarker())
				frame.setContentPanel(m_ContentSource);
		}
	};
	
	/**
	 * Pushes the channel's schedule in Guide mode; there is no action when there is no item, no
	 * channel, or a barker channel.
	 */
	protected View.OnClickListener onClickProgramChannel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Channel channel = m_ContentSource != null ? m_ContentSource.getChannel() : null;
			MainFrame frame = MainActivity.getInstanceMainFrame(getContext());
			if (frame != null && channel != null && !(channel instanceof BarkerChannel))
				frame.pushContentPanel(new ChannelScheduleContentPanel(channel,  getContext()), MainFrame.ContentMode.Guide);
		}
	};

	/**
	 * Each callback posts its work through Utils.runOnUiThread so view and field updates happen on
	 * the UI thread.
	 */
	protected class PlayerControlListener extends PlayerControlBaseListener {
		public void onStreamFlushed() {
			Utils.runOnUiThread(MainPlayerStatusBar.this, new Runnable() {
				public void run() {
					m_LiveTVStatus = LiveTVStatus.Unknown;
				}
			});
		}
		public void onStatusChanged() {
			Utils.runOnUiThread(MainPlayerStatusBar.this, new Runnable() {
				public void run() {
					m_LiveTVStatus = LiveTVStatus.Unknown;
					updatePlayingStatusContent();						
					requestLayout();
				}
			});
		}
		/**
		 * Position ticks re-check live-TV status and refresh the time text.
		 */
		public void onCurrentPosition() {
			Utils.runOnUiThread(MainPlayerStatusBar.this, new Runnable() {
				public void run() {
					updateLiveTVStatus();						
					updatePlayingTime();
					requestLayout();
				}
			});
		}
		public void onTimelineStarted() {
			Utils.runOnUiThread(MainPlayerStatusBar.this, new Runnable() {
				public void run() {
					m_LiveTVStatus = LiveTVStatus.Unknown;
					updateProgramChannel();
					requestLayout();
				}
			});
		}
		public void onAssetStarted() {
			Utils.runOnUiThread(MainPlayerStatusBar.this, new Runnable() {
				public void run() {
					m_LiveTVStatus = LiveTVStatus.Unknown;
					updateProgramTitle();
					requestLayout();
				}
			});
		}
	};
	
	/**
	 * Size constants are in units that Screen.ddpX and Screen.ddpY scale to pixels.
	 */
	public static final int BackgroundColor = 0xff000000;
	
	public static final int ContentHeight = 42;
	public static final int OuterGutterX = 15;
	public static final int OuterGutterY = 5;
	public static final int InnerGutterX = 10;
	
	public static final int TextSizePhone = 16;
	public static final int TextSizeTablet = 18;

}
