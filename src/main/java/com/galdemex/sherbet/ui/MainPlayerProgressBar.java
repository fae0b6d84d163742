package com.galdemex.sherbet.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.galdemex.sherbet.MainActivity;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.controls.ProgressControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

public class MainPlayerProgressBar extends MainPlayerBar
{
	public static final int ContentHeight = 36;
	
	protected ProgressControl m_ProgressControl = null;
	protected View m_BgLayerView = null;

	private ProgressControl.Listener m_ProgressListener = new ProgressControl.Listener()
	{
		public void progressControlDidStartSliding(ProgressControl sender)
		{
			SherbetPlayerControl.getInstance().prepareSeek();
			
			MainFrame frame =  MainActivity.getInstanceMainFrame(getContext());
			// Asking for the panel with true also shows it. Without a main frame or panel, the
			// preview is skipped but the drag still works.
			PlayerThumbnailPanel panel = (null != frame ? frame.showPlayerThumbnailPanel(true) : null);
			if (null != panel)
			{   
				panel.clearSwipeBasePosition();

				long availStart = SherbetPlayerControl.getInstance().getAssetStartTime();
				long availDur = SherbetPlayerControl.getInstance().getAssetDuration();
				// Maps the slider fraction onto the asset's span; with start 1000, duration 60000
				// and the slider at 0.5 the position is 31000. The same formula is repeated in the
				// slide and end handlers.
				long pos = availStart + (long)(availDur * sender.getSlidingPosition());

				panel.start(pos);
			}
		}
		
		public void progressControlDidSlide(ProgressControl sender)
		{
			MainFrame frame =  MainActivity.getInstanceMainFrame(getContext());
			PlayerThumbnailPanel panel = (null != frame ? frame.showPlayerThumbnailPanel(true) : null);
			if (null != panel)
			{
				long availStart = SherbetPlayerControl.getInstance().getAssetStartTime();
				long availDur = SherbetPlayerControl.getInstance().getAssetDuration();
				long pos = availStart + (long)(availDur * sender.getSlidingPosition());
				
				panel.update(pos);
			}
		}

		public void progressControlDidEndSliding(ProgressControl sender)
		{
			// Stops and hides the thumbnail panel before seeking, so the end of a drag shares its
			// cleanup with a cancelled drag.
			stopThumbnailPanel();

			// Seek to target position
			long availStart = SherbetPlayerControl.getInstance().getAssetStartTime();
			long availDur = SherbetPlayerControl.getInstance().getAssetDuration();
			long pos = availStart + (long)(availDur * sender.getSlidingPosition());
			
			SherbetPlayerControl.getInstance().seek(pos);
		}

		public void progressControlDidCancelSliding(ProgressControl sender)
		{
			stopThumbnailPanel();
			// No seek follows, so playback resumes where prepareSeek held it.
			SherbetPlayerControl.getInstance().play();
		}

		private void stopThumbnailPanel()
		{
			MainFrame frame =  MainActivity.getInstanceMainFrame(getContext());
			PlayerThumbnailPanel panel = (null != frame ? frame.showPlayerThumbnailPanel(true) : null);
			if (null != panel)
			{
				panel.stop();
				frame.showPlayerThumbnailPanel(false);
			}			
		}
		
	};
	
   
	// A class that listens to events in "player control".
	protected class PlayerControlListener extends PlayerControlBaseListener
	{
		protected PlayerControlListener()
		{
			super();
		}
	
		public void onMovieStreamingStarted()
		{
			// Enable the progress bar for a new program
			Utils.runOnUiThread(MainPlayerProgressBar.this, new Runnable()
			{	
				public void run()
				{					
					enableProgress();					
				}
			});
		}
		
		public void onStreamFlushed()
		{
			// Enable or disable the progress bar after the stream is flushed
			Utils.runOnUiThread(MainPlayerProgressBar.this, new Runnable()
			{	
				public void run()
				{					
					enableProgress();					
				}
			});
		}
			
		public void onCurrentPosition()
		{
			// Update the position bar
			Utils.runOnUiThread(MainPlayerProgressBar.this, new Runnable()
			{	
				public void run()
				{
					updateProgressTime();
				}
			});
		}
			
	};

	//
	// Initializes the instance with the specified context.
	//
	// @param context A context.
	public MainPlayerProgressBar(Context context) 
	{
		super(context);
			
		m_BgLayerView = new View(context);
		m_BgLayerView.setBackgroundColor(Color.BLACK);
		addView(m_BgLayerView);
				
		m_ProgressControl = new ProgressControl(context);
		m_ProgressControl.setSlidingEnabled(true);
		m_ProgressControl.setAvailable(0.0f);
		m_ProgressControl.setPosition(0.0f);
		// The bar stays disabled until a stream starts or a position update arrives.
		m_ProgressControl.setEnabled(false);
		m_ProgressControl.setListener(m_ProgressListener);
		addView(m_ProgressControl);
		
		m_SherbetPlayerListener = new PlayerControlListener();
	}
   
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Measure children controls
		m_ProgressControl.measure(0, 0);
						
		// Fill the fixed height
		int contentHeight = Screen.ddpY(ContentHeight);
					
		// Store the suggested width and height
		setMeasuredDimension(0, contentHeight);
	}
    
    @Override
	protected void doLayout(int contentWidth, int contentHeight)
	{
		int y = 0;
		
		// Progress line takes the whole width but it will
		// have some transparent pixels at the top and bottom.
		
		m_ProgressControl.layout(0, y, contentWidth, y + contentHeight);
		
		// The background layer of the progress control is in a smaller
		// rectangle within the transparent topmost border band.
		
		Rect contentBounds = new Rect();
		RectF contentRect = m_ProgressControl.getContentRect();
		contentRect.roundOut(contentBounds);
		// The black layer starts at the rounded-out top of the progress content, leaving the band
		// above it transparent, and reaches the bottom of the bar.
		m_BgLayerView.layout(contentBounds.left, contentBounds.top, contentBounds.right, y + contentHeight);
	}
	
	// Returns the height of the transparent band at top.
	public int transparentTopBandHeight()
	{
		return transparentTopBandHeight(Screen.ddpY(ContentHeight));
	}
	
	// Returns the height of the transparent band at top.
	public int transparentTopBandHeight(int height)
	{
		Rect r = new Rect();
		m_ProgressControl.getContentRect().roundOut(r);
		return r.top;
	}
	
	// Returns the color of the available part of the progress bar
	private int getProgressAvailableColor()
	{
		return (null != m_ContentSource ? m_ContentSource.progressColor() : Utils.neutralAvailableProgressColor());
	}
	
	private void updateProgressStyle()
	{
		int availableColor = getProgressAvailableColor();
		// Rebuilds the control only when the colour actually changes.
		if (m_ProgressControl.m_AvailableColor != availableColor)
		{
			m_ProgressControl.m_AvailableColor = availableColor;
			m_ProgressControl.build();
		}
	}
	
	//
	// Updates the progress bar from the player's current position.
	//
	private void updateProgressTime()
	{
		// Use programme start and stop times
		long startTime = 0, stopTime = 0, curTime = 0, availTime = 0;

		startTime = (null != SherbetPlayerControl.getInstance() ? SherbetPlayerControl.getInstance().getAssetStartTime() : 0);
		stopTime =  (null != SherbetPlayerControl.getInstance() ? SherbetPlayerControl.getInstance().getAssetStopTime() : 0);
		availTime = 	 (null != SherbetPlayerControl.getInstance() ? SherbetPlayerControl.getInstance().getAssetMaxTime() : 0);
		curTime = (null != SherbetPlayerControl.getInstance() ? SherbetPlayerControl.getInstance().getPosition() : 0);

		// Times are converted to whole seconds before the ratios are taken, so sub-second
		// differences are dropped; a 59999 span gives a duration of 59.
		long duration = (stopTime-startTime)/1000L;
		long avail = (availTime-startTime)/1000L;
		long bufferTime = (startTime <= curTime ? (curTime-startTime)/1000L : 0);
		// The clamp keeps the played fraction at or below 1.0. The available fraction below is not
		// clamped and can fall outside 0..1.
		bufferTime = Math.min(duration, bufferTime);
		long timeRemaining = (curTime < stopTime ? (stopTime-curTime)/1000L : 0);
		timeRemaining = Math.min(duration, timeRemaining);

		// Update progress control
		if( (null != SherbetPlayerControl.getInstance()) && SherbetPlayerControl.getInstance().isStreaming() &&
			0 < duration )
		{
			float position = (float)bufferTime / duration;
			float available = (float)avail / duration;

			m_ProgressControl.setPosition(position);
			m_ProgressControl.setAvailable(available);
			m_ProgressControl.setEnabled(true);
			m_ProgressControl.setSlidingEnabled(SherbetPlayerControl.getInstance().isStreaming());
		}
		else
		{
			m_ProgressControl.setPosition(0.0f);
			m_ProgressControl.setAvailable(0.0f);
			m_ProgressControl.setEnabled(false);
			m_ProgressControl.setSlidingEnabled(false);
		}
	}
	
	private void enableProgress()
	{
		// Enabled state follows streaming alone, which may differ from the duration check in
		// updateProgressTime.
		m_ProgressControl.setEnabled( (null != SherbetPlayerControl.getInstance()) && SherbetPlayerControl.getInstance().isStreaming());
	}
		
   	protected void updateContentData()
	{
		updateProgressTime();
		updateProgressStyle();
		// Runs after updateProgressTime, so its streaming-only rule has the last word on the
		// enabled state.
		enableProgress();
		requestLayout();
	}
	
}
