/*
 * Draws a horizontal progress bar and lets the user drag its handle to pick a new position.
 * Position and available amount are fractions of the bar, kept as given and clamped to 0..1 only
 * when drawn or hit-tested. While the control is enabled the bar shows four bands: the passed
 * part, the handle, the available part after the handle, and the remaining background. A touch
 * that lands near the handle starts a drag. The drag updates a separate sliding position that is
 * drawn instead of the real one, writes it to the position on release, and drops it on cancel,
 * notifying the listener at each stage.
 */
package com.galdemex.sherbet.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galdemex.sherbet.utils.Screen;

public class ProgressControl extends View {
	/**
	 * Callbacks fire in this order: start once when a touch grabs the handle, slide on each move,
	 * then end on release or cancel when the gesture is cancelled or sliding is switched off.
	 */
	public static interface Listener {
		public abstract void progressControlDidStartSliding(ProgressControl control);
		public abstract void progressControlDidSlide(ProgressControl control);
		public abstract void progressControlDidEndSliding(ProgressControl control);
		public abstract void progressControlDidCancelSliding(ProgressControl control);
	}
	
	/**
	 * Sizes are scaled through Screen before use; HitSquare sets both the view height and the
	 * width of the touch zone around the handle.
	 */
	private static final int BarHeight = 15;
	private static final int HandleWidth = 20;
	private static final int HitSquare = 40;

	/**
	 * Fractions of the bar; values outside 0..1 are stored as is and clamped where they are used.
	 */
	protected float m_Available = 0;
	protected float m_Position = 0;
	protected boolean m_Enabled = false; 

	protected boolean m_SlidingEnabled = false;
	/**
	 * True from a successful grab until release or cancel; while set, drawing uses
	 * m_SlidingPosition, and drags are measured from the touch x kept in m_SlidingAnchor.
	 */
	protected boolean m_Sliding = false;
	protected float m_SlidingPosition;
	protected float m_SlidingAnchor;
	
	/**
	 * Colors are copied into the paints only by build(), so later changes show only after build()
	 * runs again.
	 */
	public int m_BackColor = 0xff363636;
	public int m_PassedColor = 0xff8a8a8a;
	public int m_AvailableColor = 0xff4db8b3;
	public int m_HandleColor = 0xffc4c4c4;
	
	protected Paint m_BackPaint = null;
	protected Paint m_PassedPaint = null;
	protected Paint m_AvailablePaint = null;
	protected Paint m_HandlePaint = null;
	
	public Listener m_Listener = null;
	
	public ProgressControl(Context context) {
		super(context);
		
		build();
	}
	
	public void build() {
		m_BackPaint = new Paint();
		m_BackPaint.setColor(m_BackColor);
		m_PassedPaint = new Paint();
		m_PassedPaint.setColor(m_PassedColor);
		m_AvailablePaint = new Paint();
		m_AvailablePaint.setColor(m_AvailableColor);
		m_HandlePaint  =new Paint();
		m_HandlePaint .setColor(m_HandleColor);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the larger of the bar and the touch square, so the handle can be grabbed above
		// and below the thin bar. The width is what the parent offers (0 when it offers none).
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), Screen.ddpY(Math.max(BarHeight, HitSquare)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_Enabled) {
			drawEnabled(canvas);
		}
		else {
			drawDisabled(canvas);
		}
	}
	
	/**
	 * A band of bar height, vertically centered, spanning the full view width.
	 */
	public RectF getContentRect() {
		int contentH = Screen.ddpY(BarHeight);
		int contentY = (getHeight() - contentH) / 2;
		return new RectF(0, contentY, getWidth(), contentY + contentH);
	}

	/**
	 * The handle's left edge travels over width minus handle width. Example: width 220 and handle
	 * 20 give 200 of travel; pos 0.25 and available 0.6 give passed 0..50, handle 50..70,
	 * available 70..140 (200*0.35), and background 140..220.
	 */
	protected void drawEnabled(Canvas canvas) {
		RectF contentRect = getContentRect();
		float handleWidth = Screen.ddpX(HandleWidth);
		float contentWidth = contentRect.width() - handleWidth;
		float pos = Math.max(Math.min((m_Sliding ? m_SlidingPosition : m_Position), 1), 0);
		float pastWidth = contentWidth * pos;
		RectF pastRect = new RectF(contentRect.left, contentRect.top, contentRect.left + pastWidth, contentRect.bottom);
		float handlePosX = contentRect.left + contentWidth * pos;
		RectF handleRect = new RectF(handlePosX, contentRect.top, handlePosX + handleWidth, contentRect.bottom);
		float avail = Math.max(Math.min(m_Available, 1), 0);
		float availPosX = handlePosX + handleWidth;
		// When the available fraction is behind the handle the available band has no width.
		float availWidth = contentWidth * Math.max(avail - pos, 0);
		RectF availRect = new RectF(availPosX, contentRect.top, availPosX + availWidth, contentRect.bottom);
		float unavailX = availPosX + availWidth;
		float unavailWidth = Math.max(getWidth() - pastWidth - handleWidth - availWidth, 0);
		RectF unavailRect = new RectF(unavailX, contentRect.top, unavailX + unavailWidth, contentRect.bottom);
		pastRect.intersect(contentRect);
		unavailRect.intersect(contentRect);
		if (0 < pastRect.width()) {
			canvas.drawRect(pastRect, m_PassedPaint);
		}
		if (0 < availRect.width()) {
			canvas.drawRect(availRect, m_AvailablePaint);
		}
		if (0 < unavailRect.width()) {
			canvas.drawRect(unavailRect, m_BackPaint);
		}
		// The handle is drawn last so it sits over the bands.
		if (0 < handleRect.width()) {
			canvas.drawRect(handleRect, m_HandlePaint);
		}
	}

	/**
	 * Only the background bar is drawn when disabled.
	 */
	protected void drawDisabled(Canvas canvas) {
		int contentH = Screen.ddpY(BarHeight);
		int contentY = (getHeight() - contentH) / 2;
		RectF contentRect = new RectF(0, contentY, getWidth(), contentY + contentH);
		canvas.drawRect(contentRect, m_BackPaint);
	}
	
	public ProgressControl.Listener getListener() {
		return m_Listener;
	}
	
	public void setListener(ProgressControl.Listener listener) {
		m_Listener = listener;
	}
	
	public float getAvailable() {
		return m_Available;
	}
	
	/**
	 * Redraws only on a real change.
	 */
	public void setAvailable(float value) {
		if (m_Available != value) {
			m_Available = value;
			invalidate();
		}
	}
	
	public float getPosition() {
		return m_Position;
	}
	
	public void setPosition(float value) {
		if (m_Position != value) {
			m_Position = value;
			invalidate();
		}
	}
	
	public float getSlidingPosition() {
		return m_SlidingPosition;
	}
	
	public boolean getEnabled() {
		return m_Enabled;
	}
	
	@Override
	public void setEnabled(boolean value) {
		if (m_Enabled != value) {
			m_Enabled = value;
			invalidate();
		}
	}
	
	public boolean getSlidingEnabled() {
		return m_SlidingEnabled;
	}
	
	public void setSlidingEnabled(boolean value) {
		if (m_SlidingEnabled != value) {
			// Cancelled before the flag drops, since onTouchCancel acts only while sliding is enabled.
			if (m_Sliding && !value) {
				onTouchCancel();
			}
			m_SlidingEnabled = value;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("ProgressControl", "onTouchEvent: " + event.getAction());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onTouchBegan(event);
				break;
		
			case MotionEvent.ACTION_UP:
				onTouchUp(event);
				break;
		
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
				break;
		
			case MotionEvent.ACTION_CANCEL:
				onTouchCancel();
				break;

			default:
		}
		// The event is always consumed so the view keeps getting the rest of the gesture.
		return true;
	}
	
	/**
	 * The hit zone is HitSquare wide and centered on the handle. Example: width 220, handle 20,
	 * hit 40, pos 0.25 gives startX 50-10 = 40, so touches at 40..80 grab it. Touches elsewhere do
	 * nothing, and the bar does not jump to the tap.
	 */
	protected void onTouchBegan(MotionEvent event) {
		if (m_Enabled && m_SlidingEnabled) {
			if (!m_Sliding) {
				int hW = Screen.ddpX(HandleWidth);
				int hitW = Screen.ddpX(HitSquare);
				int contentWidth = getWidth();
				float pos = Math.max(Math.min(m_Position, 1), 0);
				float startX = pos * (contentWidth - hW) - (hitW - hW) / 2;
				m_SlidingAnchor = event.getX();
				if (startX <= m_SlidingAnchor && m_SlidingAnchor <= startX + hitW) {
					m_Sliding = true;
					m_SlidingPosition = m_Position;
					if (m_Listener != null) {
						m_Listener.progressControlDidStartSliding(this);
					}
				}
			}
		}
	}
	
	/**
	 * Repaints only the strip between the old and new handle spots.
	 */
	protected void onTouchMove(MotionEvent event) {
		if (m_Enabled && m_SlidingEnabled) {
			if (m_Sliding) {
				float prevSlidingPosition = m_SlidingPosition;
				m_SlidingPosition = eventPosition(event);
				invalidate(prevSlidingPosition, m_SlidingPosition);
				if (m_Listener != null) {
					m_Listener.progressControlDidSlide(this);
				}
			}
		}
	}
	
	protected void onTouchUp(MotionEvent event) {
		if (m_Enabled && m_SlidingEnabled) {
			if (m_Sliding) {
				m_Sliding = false;
				float prevSlidingPosition = m_SlidingPosition;
				// The sliding position is set too so the listener can read it through
				// getSlidingPosition; it is reset only after the callback.
				m_Position = m_SlidingPosition = eventPosition(event);
				float nextSlidingPosition = m_Position;
				if (m_Listener != null) {
					m_Listener.progressControlDidEndSliding(this);
				}
				m_SlidingPosition = 0f;
				invalidate(prevSlidingPosition, nextSlidingPosition);
			}
		}
	}

	/**
	 * m_Position is left untouched, so the handle redraws at its old place.
	 */
	protected void onTouchCancel() {
		if (m_Enabled && m_SlidingEnabled) {
			if (m_Sliding) {
				m_Sliding = false;
				float prevSlidingPosition = m_SlidingPosition;
				m_SlidingPosition = 0f;
				if (m_Listener != null) {
					m_Listener.progressControlDidCancelSliding(this);
				}
				invalidate(prevSlidingPosition, m_Position);
			}
		}
	}
	
	/**
	 * The drag distance is relative to the anchor, not absolute. Example: travel 200, position
	 * 0.25, drag +60 gives 0.55, or 0.5 if the available fraction is 0.5. An available fraction of
	 * 0 or less sets no cap.
	 */
	protected float eventPosition(MotionEvent event) {
		float slideWidth = getWidth() - Screen.ddpX(HandleWidth);
		float pos = Math.max(Math.min(m_Position + (event.getX() - m_SlidingAnchor) / slideWidth, 1), 0);
		if (0 < m_Available) {
			pos = Math.min(pos, m_Available);
		}
		return pos;
	}
	
	/**
	 * The dirty rect runs from the nearer handle's left edge to the farther one's right edge,
	 * widened 5 px each side, over the bar band. Example: travel 200 and positions 0.25 and 0.55
	 * give x 45..135.
	 */
	protected void invalidate(float factor1, float factor2) {
		int handleWidth = Screen.ddpX(HandleWidth);
		int contentH = Screen.ddpY(BarHeight);
		float contentWidth = getWidth();
		float contentHeight = getHeight();
		float contentScaleWidth = contentWidth - handleWidth;
		float pos1 = Math.max(Math.min(factor1, 1), 0);
		float pos2 = Math.max(Math.min(factor2, 1), 0);
		float startFactor = Math.min(pos1, pos2);
		float startX = contentScaleWidth * startFactor;
		float endFactor = Math.max(pos1, pos2);
		float endX = contentScaleWidth * endFactor;
		float displayWidth = endX - startX;
		float startY = (contentHeight - contentH) / 2f;
		int deltaX = 5;
		super.invalidate(
			(int)(startX) - deltaX, (int)(startY), (int)(startX + displayWidth + handleWidth + deltaX), (int)(startY) + contentH);
	}

}
