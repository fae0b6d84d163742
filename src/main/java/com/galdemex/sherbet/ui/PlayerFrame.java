/*
 * A player window that lays three things over the video: a centered panel describing a remote
 * playback device, with a disconnect button; caption images placed per region; and touch handling
 * that turns raw touches into tap or swipe callbacks. activate registers a player listener when a
 * SherbetPlayerControl exists, and a data listener otherwise. The listener callbacks refresh the
 * panel or the caption views. doLayout passes size changes to the player and re-centers the panel.
 * m_TouchActive and m_GestureTimer together track whether a touch is still undecided between tap
 * and swipe, or is already a swipe.
 */
package com.galdemex.sherbet.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdemex.sherbet.data.Remote;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;
import com.veldarel.android.MovePlayerControl;
import com.veldarel.android.MovePlayerWindow;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerFrame extends MovePlayerWindow
{
	/***************************
	 * RemoteFrame
	 **/
	public static class RemoteFrame extends ViewGroup
	{
		/***************************
		 * Command
		 **/
		public class Command
		{
			/**
			 * Used as the disconnect button's view id; m_CommandButtonListener switches on this id
			 * to pick the action.
			 */
			public static final int disconnect = 0;
		};

		public static final int ButtonBackColor = 0xFFC0C0C0;
		public static final int ButtonTextColor = 0xFF000000;
		public static final int TitleTextColor = 0xFFFFFFFF;
		public static final int TextColor = 0xFF8D8D8D;
		
		protected TextView m_Status;
		private View m_Separator;
		protected TextView m_DeviceName;
		protected TextView m_DeviceModel;
		private ImageView m_DeviceIcon;
		protected TextButtonControl m_DisconnectButton;
		
		/**
		 * Vertical gap in pixels added after every visible child, by both onMeasure and onLayout;
		 * updateSize resets it for the shrunk or full size.
		 */
		protected int m_Gutter = 5;
		
		public RemoteFrame(final Context context)
		{
			super(context);
			setBackgroundColor(0xFF000000);
			m_Status = Utils.createLabel(this, "CONNECTED TO YOUR", 10, TextColor);
			// The order children are added does not matter for placement; onMeasure and onLayout
			// stack them by their own fixed arrays.
			m_Separator = new View(context);
			m_Separator.setBackgroundColor(TextColor);
			addView(m_Separator);
			m_DeviceName = Utils.createLabel(this, "", 10, TextColor);
			m_DeviceModel = Utils.createLabel(this, "", 10, TextColor);
			m_DeviceModel.setPadding(0, 0, 0, 20);
			m_DeviceIcon = new ImageView(context);
			m_DeviceIcon.setPadding(0, 20, 0, 20);
			addView(m_DeviceIcon);
			m_DisconnectButton = createButton("DISCONNECT", Command.disconnect);
		}
		
		/**
		 * Shows the panel only when a player exists, that player reports a remote player, and
		 * SherbetData has no player of its own; every other case hides it with GONE. The name,
		 * description and icon are copied from the remote on each call.
		 */
		public void init()
		{
			int visibility = View.GONE;
			
			SherbetData data = SherbetData.getInstance();
			SherbetPlayerControl player = SherbetPlayerControl.getInstance();
			if (player != null)
			{
				Remote.Player remote = player.getRemotePlayer();
				if ((remote != null) && 
					(data.getPlayer() == null))
				{
					visibility = View.VISIBLE;
					
					m_DeviceName.setText(remote.getName());					
					m_DeviceModel.setText(remote.getDescription());
					m_DeviceIcon.setImageBitmap(remote.getIcon(getContext()));
				}
			}

			setVisibility(visibility);				
		}

		/**
		 * measure(0, 0) passes UNSPECIFIED specs, so the button takes its natural size including
		 * padding, and the background drawable is built to exactly that size.
		 */
		protected TextButtonControl createButton(final String title, final int id)
		{
			TextButtonControl button = new TextButtonControl(this, title, 10, ButtonTextColor, 5);
			button.setPadding(20, 10, 20, 10);
			button.measure(0, 0);
			button.setBackgroundDrawable(Utils.createIndicatorDrawable(button.getMeasuredWidth(), button.getMeasuredHeight(), Screen.ddpX(8), ButtonBackColor));
			button.setOnClickListener(m_CommandButtonListener);
			button.setId(id);
			
			return(button);
		}

		/**
		 * Picks the sizes from the shrunk flag and the device type. For example, a full-size
		 * tablet gets detail 16, title 22 and gutter 5, and shows the icon instead of the model
		 * line; a shrunk phone gets 12, 16 and 2, with no icon. It ends by calling onMeasure
		 * directly so that the measured size is current when updateStatus centers the panel.
		 */
		protected void updateSize(boolean shrunk)
		{
			int detailFontSize, titleFontSize;
			boolean showIcon = false;

			if (shrunk)
			{
				detailFontSize = Screen.isTablet() ? 14 : 12;
				titleFontSize = Screen.isTablet() ? 20 : 16;
				m_Gutter = Screen.isTablet() ? 3 : 2;
			}
			else
			{
				detailFontSize = Screen.isTablet() ? 16 : 14;
				titleFontSize = Screen.isTablet() ? 22 : 18;
				m_Gutter = Screen.isTablet() ? 5 : 4;
				showIcon = Screen.isTablet();
			}
			
			Utils.initLabel(m_Status, detailFontSize, TextColor, 5);
			Utils.initLabel(m_DeviceName, titleFontSize, TitleTextColor, 5);
			Utils.initLabel(m_DeviceModel, detailFontSize, TextColor, 5);
			m_DeviceModel.setVisibility(showIcon ? View.GONE : View.VISIBLE);
			m_DeviceIcon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
			m_DisconnectButton.initTitle(titleFontSize, ButtonTextColor, 5);
			
			onMeasure(0, 0);			
		}
		
		/**
		 * Ignores the parent's specs for its own size. The width is that of the widest visible
		 * child. The height starts at 2 for the separator, then adds each visible child's height
		 * plus the gutter. With three visible children of heights 20, 30 and 40 and a gutter of 4,
		 * the height is 2+24+34+44 = 104. The separator is then forced to the full width and 2
		 * pixels high.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			int width = 0;
			int height = 2;
			View[] allviews = new View[] { m_Status, m_DeviceName, m_DeviceIcon, m_DeviceModel, m_DisconnectButton };
			for (View view : allviews)
			{
				if (view.getVisibility() == View.VISIBLE)
				{
					view.measure(0, 0);
					width = Math.max(width, view.getMeasuredWidth());
					height += view.getMeasuredHeight() + m_Gutter;							
				}
			}
			m_Separator.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}
		
		/**
		 * Stacks the visible children top-down at x = 0, each at its measured size, so narrower
		 * children sit left-aligned; the separator falls between the status line and the device
		 * name.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			int left = 0;
			int top = 0;
			View[] allviews = new View[] { m_Status, m_Separator, m_DeviceName, m_DeviceIcon, m_DeviceModel, m_DisconnectButton };
			for (View view : allviews)
			{
				if (view.getVisibility() == View.VISIBLE)
				{
					view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
					top += view.getMeasuredHeight() + m_Gutter;
				}
			}
		}
		
		/**
		 * Any exception from the disconnect call is caught and dropped here.
		 */
		protected View.OnClickListener m_CommandButtonListener = new View.OnClickListener()
		{	 
			@Override
			public void onClick(View view)
			{
				try
				{
					if (view instanceof TextButtonControl)
					{
						SherbetPlayerControl player = SherbetPlayerControl.getInstance();
						TextButtonControl button = (TextButtonControl)view;
						switch(button.getId())
						{
							case Command.disconnect:
								player.remotePlayDisconnect();
								break;
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		};						
	};

	/***************************
	 * TapListener
	 **/
	public interface TapListener
	{
		public abstract void onTap();		
	};

	/***************************
	 * SwipeListener
	 **/
	public interface SwipeListener
	{
		public abstract void onSwipeStart(int x, int y);
		public abstract void onSwipeMove(int x, int y);
		public abstract void onSwipeStop(int x, int y, boolean canceled);
	};

	/**
	 * A pending touch becomes a swipe once it moves more than 16 pixels on either axis, or once it
	 * is still held after GestureTapTimeout milliseconds.
	 */
	public final static float GestureSwipeSizeX = 16;
	public final static float GestureSwipeSizeY = 16;
	public final static int GestureTapTimeout = 1000;
	
	protected RemoteFrame m_Status = null;
	/**
	 * Caption views keyed by region id; they are created on first use, then reused, and are hidden
	 * rather than removed.
	 */
	protected SparseArray<ImageView> m_CCViews = new SparseArray<ImageView>();
	protected int m_Orientation = 0;
	protected boolean m_Shrunk = false;
	/**
	 * Last size sent to the player; -1 makes sure the first layout with a player present sends the
	 * size.
	 */
	protected int m_LastWidth = -1;
	protected int m_LastHeight = -1;
	
	protected boolean m_TouchActive = false;
	protected float m_GestureStartX = -1;
	protected float m_GestureStartY = -1;
	/**
	 * Non-null only while a touch is still undecided between tap and swipe.
	 */
	protected Timer m_GestureTimer = null;
	protected boolean m_SwipeEnabled = true;
	protected boolean m_TapEnabled = true;
	/**
	 * Last swipe position; -1 when no swipe is in progress.
	 */
	protected float m_SwipeX = -1;
	protected float m_SwipeY = -1;
	protected TapListener m_TapListener = null;
	protected SwipeListener m_SwipeListener = null; 
	
	public PlayerFrame(final Context context)
	{
		super(context);
		
		if (SherbetPlayerControl.getInstance() == null)
		{
			// With no player, the surface color reflects SherbetData readiness;
			// sherbetDataListener applies the same rule when the status changes.
			m_SurfaceView.setBackgroundColor((SherbetData.getInstance().isReady() ? 0xFF000080 : 0xFF000000));
		}
		
		m_Orientation = Screen.Orientation.currentOrientation(context);
		m_Status = new RemoteFrame(context);
		m_Status.setVisibility(View.GONE);
		addView(m_Status);		
	}
	
	/**
	 * A player listener is registered when a player exists; otherwise a data listener is
	 * registered. deactivate removes the data listener in either case, since a player may have
	 * been created since.
	 */
	public void activate()
	{
		SherbetData data = SherbetData.getInstance();
		MovePlayerControl player = SherbetPlayerControl.getInstance();
		
		if (player != null)
		{
			player.addListener(sherbetPlayerListener);
		}
		else
		{
			data.addListener(sherbetDataListener);
		}
		
		// The player passed up may be null when only the data listener was registered.
		super.activate(player);
	}
	
	@Override
	public void deactivate()
	{
		SherbetData data = SherbetData.getInstance();
		MovePlayerControl player = SherbetPlayerControl.getInstance();
		
		if (player != null)
		{
			player.removeListener(sherbetPlayerListener);
			// The frame may have been activated before the player existed.
			data.removeListener(sherbetDataListener);
		}
		else
		{
			data.removeListener(sherbetDataListener);
		}
		
		super.deactivate();
	}

	/**
	 * Sends the size to the player only when it has changed, then re-centers the status panel for
	 * the new frame size.
	 */
	@Override
	protected void doLayout(int width, int height)
	{
		super.doLayout(width, height);
		MovePlayerControl player = SherbetPlayerControl.getInstance();
		if ((player != null) &&
			((m_LastWidth != width) ||
			 (m_LastHeight != height)))
		{
			m_LastWidth = width;
			m_LastHeight = height;
			player.setScreenDimensions(width, height);
		}
		updateStatus();
	}

	public int getOrientation()
	{
		return(m_Orientation);
	}
	
	public void setOrientation(int orientation)
	{
		// Invalid orientation values are ignored and leave the current one in place.
		if ((m_Orientation != orientation) &&
			(Screen.Orientation.validOrientation(orientation)))
		{
			m_Orientation = orientation;
		}
	}
	
	public boolean getShrunk()
	{
		return(m_Shrunk);
	}
	
	public void setShrunk(boolean shrunk)
	{
		if (m_Shrunk != shrunk)
		{
			m_Shrunk = shrunk;
		}
	}
	
	public void onShrunkFinished()
	{
		
	}
	
	/**
	 * Centers the panel using its measured size. For example, a frame of 800x480 with a panel of
	 * 200x100 gives left 300 and top 190. Skipped while the panel is GONE.
	 */
	protected void updateStatus()
	{
		if (m_Status.getVisibility() != View.GONE)
		{
			m_Status.updateSize(m_Shrunk);
			int width = m_Status.getMeasuredWidth();
			int height = m_Status.getMeasuredHeight();
			int left = (getWidth() - width) / 2;
			int top = (getHeight() - height) / 2;
			m_Status.layout(left, top, left + width, top + height);
		}
	}

	protected void updateStatusContent()
	{
		// init may change the panel's visibility, so positioning has to follow it.
		m_Status.init();
		updateStatus();
	}
	
	/**
	 * Command 1 decodes the buffer into a bitmap and shows it at the given rectangle in that
	 * region's view, creating the view on first use; an empty buffer does nothing. Command 2 hides
	 * one region, and command 3 hides every region. Views are placed directly with layout(), not
	 * through measurement.
	 */
	protected void updateClosedCaption(int command, int region, int posx, int posy, int width, int height, int bufferSize, byte buffer[])
	{
		Bitmap bitmap;
		ImageView view;

		switch (command)
		{
			case 1:
				if (buffer.length > 0)
				{
					bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
					view = m_CCViews.get(region);
					if (view == null)
					{
						view = new ImageView(getContext());
						m_CCViews.put(region, view);
						addView(view);
					}
					view.setVisibility(View.VISIBLE);
					view.layout(posx, posy, posx + width, posy + height);
					view.setImageBitmap(bitmap);
				}
				break;

			case 2:
				view = m_CCViews.get(region);
				if (view != null)
				{
					view.setVisibility(View.GONE);
				}
				break;
				
			case 3:
				for (int index = 0; index < m_CCViews.size(); index++)
				{
					m_CCViews.valueAt(index).setVisibility(View.GONE);
				}
				break;
		}
	}

	public TapListener getTapListener()
	{
		return(m_TapListener);
	}
	
	public void setTapListener(TapListener tapListener)
	{
		m_TapListener = tapListener;
	}

	public SwipeListener getSwipeListener()
	{
		return(m_SwipeListener);
	}
	
	public void setSwipeListener(SwipeListener swipeListener)
	{
		m_SwipeListener = swipeListener;
	}

	public boolean getSwipeEnabled()
	{
		return(m_SwipeEnabled);
	}
	
	public void setSwipeEnabled(boolean swipeEnabled)
	{
		m_SwipeEnabled = swipeEnabled;
	}

	public boolean getTapEnabled()
	{
		return(m_TapEnabled);
	}
	
	public void setTapEnabled(boolean tapEnabled)
	{
		m_TapEnabled = tapEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try
		{
			// Only these four exact action values are handled; any other action falls through with
			// no effect.
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					onTouchBegan(event);
					break;
				
				case MotionEvent.ACTION_MOVE:
					onTouchMove(event);
					break;
				
				case MotionEvent.ACTION_UP:
					onTouchUp(event);
					break;
				
				case MotionEvent.ACTION_CANCEL:
					onTouchCancel(event);
					break;
			}
		}
		catch (Exception e)
		{
			Log.d("Sherbet", "Exception: " + e.toString());
		}
		
		// Returning true keeps the rest of the touch sequence coming to this frame.
		return(true);
	}
	
	/**
	 * With both tap and swipe enabled, the touch starts undecided. With swipe only, the swipe
	 * begins at the down point. With tap only, the tap fires at once and m_TouchActive stays
	 * false, so later moves and ups are ignored. With neither, nothing happens.
	 */
	protected void onTouchBegan(final MotionEvent event)
	{
		if (m_TapEnabled && m_SwipeEnabled)
		{
			startGesture(event.getX(), event.getY());
			m_TouchActive = true;				
		}
		else if (!m_TapEnabled && m_SwipeEnabled)
		{
			fireSwipeStart(event.getX(), event.getY());
			m_TouchActive = true;				
		}
		else if (m_TapEnabled && !m_SwipeEnabled)
		{
			fireTapEvent();
		}
	}

	/**
	 * The two checks are kept separate on purpose: updateGesture may clear the timer and start a
	 * swipe, and the second check then sends a swipe move for this same event.
	 */
	protected void onTouchMove(final MotionEvent event)
	{
		if (m_TouchActive)
		{
			if (isGestureActive())
			{
				updateGesture(event.getX(), event.getY());						
			}
		}
		
		if (m_TouchActive)
		{
			if (!isGestureActive())
			{
				fireSwipeMove(event.getX(), event.getY());						
			}
		}
	}

	/**
	 * Lifting while still undecided counts as a tap; otherwise it ends the swipe as not canceled.
	 */
	protected void onTouchUp(final MotionEvent event)
	{
		if (m_TouchActive)
		{
			if (isGestureActive())
			{
				clearGesture();
				fireTapEvent();
			}
			else
			{
				fireSwipeStop(event.getX(), event.getY(), false);
			}

			m_TouchActive = false;
		}
	}

	/**
	 * A cancel drops an undecided touch without firing a tap, and ends a swipe with canceled set
	 * to true.
	 */
	protected void onTouchCancel(final MotionEvent event)
	{
		if (m_TouchActive)
		{
			if (isGestureActive())
			{
				clearGesture();
			}
			else
			{
				fireSwipeStop(event.getX(), event.getY(), true);
			}

			m_TouchActive = false;
		}
	}
	
	/**
	 * Replaces any earlier timer. The task runs off the UI thread after GestureTapTimeout and, if
	 * the touch is still undecided, hands off to fireGestureSwipeStart, which checks again because
	 * an up or a move may have settled the touch in the meantime.
	 */
	protected void startGesture(float x, float y)
	{
		m_GestureStartX = x;
		m_GestureStartY = y;
		if (m_GestureTimer != null)
		{
			m_GestureTimer.cancel();
		}

		m_GestureTimer = new Timer();
		m_GestureTimer.schedule(new TimerTask() {
			@Override
			public void run()
			{
				try
				{
					if (isGestureActive())
					{
						Utils.runOnUiThread(PlayerFrame.this, new Runnable() {
							@Override
							public void run()
							{
								fireGestureSwipeStart();
							}
						});					
					}
				}
				catch (Exception e)
				{
					Log.d("Sherbet", "Exception: " + e.toString());
				}
			}
		}, GestureTapTimeout);
	}

	protected SherbetPlayerControl.Listener sherbetPlayerListener = new SherbetPlayerControl.Listener()
	{
		@Override
		public void onRemoteStatusChanged()
		{
			// Both callbacks defer their view work through Utils.runOnUiThread with this frame;
			// the caption arguments are captured as finals for that deferred run.
			Utils.runOnUiThread(PlayerFrame.this, new Runnable()
			{
				@Override
				public void run()
				{
					updateStatusContent();
				}
			});
		}

		@Override
		public void onCCResourceDisplay(final int command, final int region, final int posx, final int posy, final int width, final int height, final int bufferSize, final byte[] buffer)
		{
			Utils.runOnUiThread(PlayerFrame.this, new Runnable()
			{
				@Override
				public void run()
				{
					updateClosedCaption(command, region, posx, posy, width, height, bufferSize, buffer);
				}
			});
		}
	};

	protected SherbetData.Listener sherbetDataListener = new SherbetData.Listener()
	{
		@Override
		public void onStatusChanged()
		{
			// The data listener changes the surface directly, with no deferral.
			if (SherbetPlayerControl.getInstance() == null)
			{
				m_SurfaceView.setBackgroundColor((SherbetData.getInstance().isReady() ? 0xFF000080 : 0xFF000000));
			}			
		}
	};

	/**
	 * isGestureActive and isSwipeActive cannot both be true; together they split an active touch
	 * into the undecided phase and the swipe phase.
	 */
	public boolean isGestureActive()
	{
		return(m_TouchActive && (m_GestureTimer != null));
	}
	
	protected void clearGesture()
	{
		// After this, isGestureActive is false, so a touch that is still active counts as a swipe.
		m_GestureStartY = m_GestureStartX = -1;
		if (m_GestureTimer != null)
		{
			m_GestureTimer.cancel();
			m_GestureTimer = null;
		}
	}
	
	protected void updateGesture(float x, float y)
	{
		// Distances are absolute. For a start of (100,100) and a move to (110,120), sizex is 10,
		// which is within the limit, but sizey is 20, which exceeds 16, so the swipe starts at the
		// current point (110,120), not at the start point.
		float sizex = (Math.max(m_GestureStartX, x) - Math.min(m_GestureStartX, x));
		float sizey = (Math.max(m_GestureStartY, y) - Math.min(m_GestureStartY, y));
		
		if ((GestureSwipeSizeX < sizex) || (GestureSwipeSizeY < sizey))
		{
			clearGesture();
			fireSwipeStart(x, y);			
		}
	}

	protected void fireTapEvent()
	{
		// m_TapEnabled is checked again because fireTapEvent is also reached from onTouchUp.
		if (m_TapEnabled && 
			(m_TapListener != null))
		{
			m_TapListener.onTap();
		}					
	}

	public boolean isSwipeActive()
	{
		return(m_TouchActive && (m_GestureTimer == null));
	}
	
	public float getSwipeX()
	{
		return(m_SwipeX);
	}
	
	public float getSwipeY()
	{
		return(m_SwipeY);
	}
	
	protected void fireGestureSwipeStart()
	{
		if (isGestureActive())
		{
			// The start is copied first because clearGesture resets it to -1; a swipe started by
			// the timeout begins at the original touch point.
			float startX = m_GestureStartX;
			float startY = m_GestureStartY;
			clearGesture();
			fireSwipeStart(startX, startY);			
		}
	}
	
	protected void fireSwipeStart(float x, float y)
	{
		// The position is recorded even when swipes are disabled or no listener is set; the
		// listener receives truncated integer values.
		m_SwipeX = x;
		m_SwipeY = y;
		if (m_SwipeEnabled && (m_SwipeListener != null))
		{
			m_SwipeListener.onSwipeStart((int)x, (int)y);			
		}					
	}
	
	protected void fireSwipeMove(float x, float y)
	{
		m_SwipeX = x;
		m_SwipeY = y;
		if (m_SwipeEnabled && (m_SwipeListener != null))
		{
			m_SwipeListener.onSwipeMove((int)x, (int)y);			
		}					
	}
	
	protected void fireSwipeStop(float x, float y, boolean canceled)
	{
		// Reset before notifying, so a listener calling getSwipeX during onSwipeStop sees -1.
		m_SwipeX = m_SwipeY = -1;
		if (m_SwipeEnabled && (m_SwipeListener != null))
		{
			m_SwipeListener.onSwipeStop((int)x, (int)y, canceled);			
		}					
	}
};
