package com.galdemex.sherbet.ui;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import com.galdemex.sherbet.MainActivity;
import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.Remote;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.controls.ClosedCaptionControl;
import com.galdemex.sherbet.ui.shared.ContentHolderPanel;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;
import com.veldarel.android.MovePlayerControl;

/**
 * Bar of player buttons: closed captions and remote players at the left, rewind, play/pause and
 * fast-forward in the middle, volume at the right. Each button shows its _dis image and ignores
 * taps while the player's state does not allow it.
 */
public class MainPlayerControlBar extends MainPlayerBar {
	public class Command {
		public static final int rewind = 0;
		public static final int playPause = 1;
		public static final int forward = 2;
		public static final int closedCaptions = 3;
		public static final int remotePlayers = 4;
		public static final int volume = 5;
	}
	
	public static final int BackgroundColor = 0xff000000;
	public static final int ContentHeight = 42;
	public static final int OuterGutterX = 15;
	public static final int InnerGutterX = 20;
	// How far one tap on fast-forward or rewind moves the playback, in ms.
	public static final long SkipTime = 30000;
	
	protected ImageView m_RewindButton;
	protected ImageView m_PlayPauseButton;
	protected ImageView m_ForwardButton;
	protected ImageView m_ClosedCaptionsButton;
	protected ImageView m_RemotePlayersButton;
	protected ImageView m_VolumeButton;
	
	public MainPlayerControlBar(Context context) {
		super(context);
		setBackgroundColor(BackgroundColor);
		
		m_RewindButton = createButton(Command.rewind);
		m_PlayPauseButton = createButton(Command.playPause);
		m_ForwardButton = createButton(Command.forward);
		m_ClosedCaptionsButton = createButton(Command.closedCaptions);
		m_RemotePlayersButton = createButton(Command.remotePlayers);
		m_VolumeButton = createButton(Command.volume);
		updateButtons();
		
		m_SherbetPlayerListener = new PlayerControlListener();
	}
	
	protected ImageView createButton(int id) {
		ImageView button = new ImageView(getContext());
		button.setId(id);
		button.setOnClickListener(m_CommandButtonListener);
		addView(button);
		return button;
	}
	
	// The image is loaded only when it changes (the state is refreshed on every position).
	protected void enableButton(ImageView button, int image, int disabledImage, boolean enabled) {
		Integer shown = enabled ? image : disabledImage;
		if (!shown.equals(button.getTag())) {
			button.setImageResource(shown);
			button.setTag(shown);
		}
		button.setEnabled(enabled);
	}
	
	protected boolean isPaused(SherbetPlayerControl player) {
		return player.getPlayStatus() == MovePlayerControl.PlayStatus.Paused;
	}
	
	protected void updateButtons() {
		SherbetPlayerControl player = SherbetPlayerControl.getInstance();
		boolean streaming = player != null && player.isStreaming();
		boolean paused = streaming && isPaused(player);
		String[] languages = streaming ? player.getActiveCCLanguagesAvailable() : null;
		Remote remote = SherbetData.getInstance().getRemote();
		// What plays here can move to a remote player that was found.
		boolean remotePlayers = streaming && !player.isRemoteConnected() && remote != null && remote.players().size() > 0;
		
		enableButton(m_RewindButton, R.drawable.btn_player_rw, R.drawable.btn_player_rw_dis, streaming);
		// Live TV has nothing ahead of it to skip to.
		enableButton(m_ForwardButton, R.drawable.btn_player_ff, R.drawable.btn_player_ff_dis, streaming && !player.atLiveTV());
		// Nothing plays on while an HDMI display is plugged in (as MainFrame.play).
		if (paused)
			enableButton(m_PlayPauseButton, R.drawable.btn_player_play, R.drawable.btn_player_play_dis, !SherbetData.getInstance().getHDMIConnected());
		else
			enableButton(m_PlayPauseButton, R.drawable.btn_player_pause, R.drawable.btn_player_pause_dis, streaming);
		enableButton(m_ClosedCaptionsButton, R.drawable.btn_player_cc, R.drawable.btn_player_cc_dis, languages != null && languages.length > 0);
		enableButton(m_RemotePlayersButton, R.drawable.btn_player_remote, R.drawable.btn_player_remote_dis, remotePlayers);
		enableButton(m_VolumeButton, R.drawable.btn_player_volume, R.drawable.btn_player_volume_dis, streaming);
	}
	
	@Override
	protected void updateContentData() {
		updateButtons();
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(0, 0);
		setMeasuredDimension(0, Screen.ddpY(ContentHeight));
	}
	
	// Places a button, scaled, vertically centred with its left edge at x, and returns the x after it.
	protected int layoutButton(View button, int x, int contentHeight, float scale) {
		int w = scaledWidth(button, scale), h = (int)(button.getMeasuredHeight() * scale);
		int y = (contentHeight - h) / 2;
		button.layout(x, y, x + w, y + h);
		return x + w;
	}
	
	protected int scaledWidth(View button, float scale) {
		return (int)(button.getMeasuredWidth() * scale);
	}
	
	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		int marginX = Screen.ddpX(OuterGutterX);
		int spacingX = Screen.ddpX(InnerGutterX);
		// A narrowed bar shrinks the buttons until they and the five gaps between them fit its width.
		int buttonsWidth = 0;
		for (int i = 0; i < getChildCount(); i++)
			buttonsWidth += getChildAt(i).getMeasuredWidth();
		float scale = Math.max(0, Math.min(1, (contentWidth - 2 * marginX - 5 * spacingX) / (float)buttonsWidth));
		int x = marginX;
		x = layoutButton(m_ClosedCaptionsButton, x, contentHeight, scale) + spacingX;
		int leftEnd = layoutButton(m_RemotePlayersButton, x, contentHeight, scale) + spacingX;
		
		int volumeX = contentWidth - marginX - scaledWidth(m_VolumeButton, scale);
		layoutButton(m_VolumeButton, volumeX, contentHeight, scale);
		
		// Centred, unless that would reach a side group.
		int middleWidth = scaledWidth(m_RewindButton, scale) + scaledWidth(m_PlayPauseButton, scale)
			+ scaledWidth(m_ForwardButton, scale) + 2 * spacingX;
		x = Math.max(leftEnd, Math.min((contentWidth - middleWidth) / 2, volumeX - spacingX - middleWidth));
		x = layoutButton(m_RewindButton, x, contentHeight, scale) + spacingX;
		x = layoutButton(m_PlayPauseButton, x, contentHeight, scale) + spacingX;
		layoutButton(m_ForwardButton, x, contentHeight, scale);
	}
	
	protected void onCommand(int command) {
		SherbetPlayerControl player = SherbetPlayerControl.getInstance();
		MainFrame frame = MainActivity.getInstanceMainFrame(getContext());
		switch (command) {
			case Command.rewind:
				player.skip(-SkipTime);
				break;
			case Command.forward:
				player.skip(SkipTime);
				break;
			case Command.playPause:
				if (isPaused(player))
					player.play();
				else
					player.pause();
				break;
			case Command.closedCaptions:
				// The captions list opens as a content panel; a second tap closes it.
				if (frame == null)
					break;
				if (frame.getContentMode() == MainFrame.ContentMode.ClosedCaptions)
					frame.setContentMode(MainFrame.ContentMode.Unknown);
				else
					frame.pushContentPanel(new ContentHolderPanel(getContext(), new ClosedCaptionControl(getContext()), false),
						MainFrame.ContentMode.ClosedCaptions);
				break;
			case Command.remotePlayers:
				if (frame == null)
					break;
				if (frame.isRemotePlayersPanelVisible() || frame.getContentMode() == MainFrame.ContentMode.RemotePlayers)
					frame.removeRemotePlayersPanel();
				else
					frame.showRemotePlayersPanel(true);
				break;
			case Command.volume:
				// Brings up the system volume control.
				AudioManager audio = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				break;
		}
		updateButtons();
	}
	
	protected View.OnClickListener m_CommandButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.isEnabled())
				onCommand(view.getId());
		}
	};
	
	protected class PlayerControlListener extends PlayerControlBaseListener {
		public void onStatusChanged() {
			Utils.runOnUiThread(MainPlayerControlBar.this, m_UpdateButtons);
		}
		public void onMovieStreamingStarted() {
			Utils.runOnUiThread(MainPlayerControlBar.this, m_UpdateButtons);
		}
		public void onMovieStreamingStopped() {
			Utils.runOnUiThread(MainPlayerControlBar.this, m_UpdateButtons);
		}
		public void onCurrentPosition() {
			Utils.runOnUiThread(MainPlayerControlBar.this, m_UpdateButtons);
		}
		public void onRemoteStatusChanged() {
			Utils.runOnUiThread(MainPlayerControlBar.this, m_UpdateButtons);
		}
	}
	
	protected Runnable m_UpdateButtons = new Runnable() {
		public void run() {
			updateButtons();
		}
	};
}
