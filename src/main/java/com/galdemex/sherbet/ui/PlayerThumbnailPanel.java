/*
 * Shows a thumbnail picture with a time label under it, sized to 16:9 within the room given. start
 * registers a player listener once and asks for the thumbnail at a position. update repeats the
 * request as the position moves. stop unregisters the listener and blanks the picture. Thumbnails
 * arrive on the listener and are shown on the UI thread, and only while the panel is started. The
 * label is refreshed on every update, whether or not the panel is started.
 */
package com.galdemex.sherbet.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * Preview shown while the playback position is dragged (progress bar) or swiped (full-screen
 * video): the player's thumbnail for the position under the finger and its time. With a swipe
 * base position set, the time is the offset from it ("+01:30", "-00:45"); otherwise it is the time
 * into the asset.
 */
public class PlayerThumbnailPanel extends ContentBar {
	public static final int BackgroundColor = 0xc0000000;
	public static final int TextColor = 0xffdfdfdf;
	public static final int ContentWidth = 240;
	public static final int Gutter = 4;
	
	protected ImageView m_Image;
	protected TextView m_TimeLabel;
	/**
	 * -1 means no base is set. Any value of 0 or more switches the label to a signed offset.
	 */
	protected long m_SwipeBasePosition = -1;
	protected long m_Position = -1;
	/**
	 * True only while m_PlayerListener is registered with the player. It guards against adding the
	 * listener twice and against removing it when it was never added.
	 */
	protected boolean m_Started = false;
	
	public PlayerThumbnailPanel(Context context) {
		super(context);
		setBackgroundColor(BackgroundColor);
		m_Image = new ImageView(context);
		m_Image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		m_Image.setBackgroundColor(0xff000000);
		addView(m_Image);
		m_TimeLabel = Utils.createLabel(this, "", Screen.isTablet() ? 18 : 14, TextColor, 5);
		m_TimeLabel.setGravity(Gravity.CENTER);
	}
	
	public void setSwipeBasePosition(long position) {
		m_SwipeBasePosition = position;
	}
	
	public void clearSwipeBasePosition() {
		m_SwipeBasePosition = -1;
	}
	
	public void start(long position) {
		// With no player instance nothing is registered, and update then only refreshes the label
		// without requesting a thumbnail.
		if (!m_Started && SherbetPlayerControl.getInstance() != null) {
			m_Started = true;
			SherbetPlayerControl.getInstance().addListener(m_PlayerListener);
		}
		update(position);
	}
	
	public void update(long position) {
		m_Position = position;
		updateTime();
		if (m_Started)
			SherbetPlayerControl.getInstance().requestThumbnailForPosition(position);
	}
	
	public void stop() {
		if (m_Started) {
			m_Started = false;
			SherbetPlayerControl.getInstance().removeListener(m_PlayerListener);
		}
		// Clears the picture so the next start does not briefly show the last thumbnail.
		m_Image.setImageBitmap(null);
	}
	
	protected void updateTime() {
		String text;
		if (m_SwipeBasePosition >= 0) {
			// Milliseconds become whole seconds. With base 60000 and position 150000, the offset
			// is 90 s and gets a "+". The hours part is used only from 3600 s on.
			long offset = (m_Position - m_SwipeBasePosition) / 1000;
			text = (offset < 0 ? "-" : "+") + Utils.formatTimeInterval(Math.abs(offset), Math.abs(offset) >= 3600);
		} else {
			SherbetPlayerControl player = SherbetPlayerControl.getInstance();
			long start = (player != null) ? player.getAssetStartTime() : 0;
			// The asset start is clamped at 0, and so is the result. With start 10000 and position
			// 70000, the label shows 60 s.
			long time = Math.max(m_Position - Math.max(start, 0), 0) / 1000;
			text = Utils.formatTimeInterval(time, time >= 3600);
		}
		m_TimeLabel.setText(text);
		requestLayout();
	}
	
	protected void showThumbnail(byte[] data) {
		// Bytes that do not decode leave the previous picture in place.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null)
			m_Image.setImageBitmap(bitmap);
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// A 16:9 picture with the time under it, within the room given.
		int width = Screen.ddpX(ContentWidth);
		// Under EXACTLY or AT_MOST the 240 ddp width is capped by the given width.
		if (MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED)
			width = Math.min(width, MeasureSpec.getSize(widthSpec));
		m_TimeLabel.measure(0, 0);
		int gutter = Screen.ddpY(Gutter);
		int height = width * 9 / 16 + m_TimeLabel.getMeasuredHeight() + 3 * gutter;
		// When the height does not fit, it takes the limit. The width is then recomputed from the
		// picture height that remains, at 16:9.
		if (MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED && height > MeasureSpec.getSize(heightSpec)) {
			height = MeasureSpec.getSize(heightSpec);
			width = Math.max(height - m_TimeLabel.getMeasuredHeight() - 3 * gutter, 0) * 16 / 9;
		}
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		int gutter = Screen.ddpY(Gutter);
		int labelHeight = m_TimeLabel.getMeasuredHeight();
		// The picture keeps at least a gutter of height even when the label takes most of the
		// room.
		int imageBottom = Math.max(contentHeight - labelHeight - 2 * gutter, gutter);
		m_Image.layout(gutter, gutter, contentWidth - gutter, imageBottom);
		m_TimeLabel.layout(0, imageBottom + gutter, contentWidth, imageBottom + gutter + labelHeight);
	}
	
	protected SherbetPlayerControl.Listener m_PlayerListener = new SherbetPlayerControl.Listener() {
		@Override
		public void onThumbnailLoaded(int errorCode, long thumbnailId, long positionMs, String imageUrl, final byte[] data) {
			// Errors and empty data are dropped here, before anything is posted to the UI thread.
			if (errorCode != 0 || data == null || data.length == 0)
				return;
			Utils.runOnUiThread(PlayerThumbnailPanel.this, new Runnable() {
				public void run() {
					// This is checked again on the UI thread, so a thumbnail that arrives after
					// stop is not shown.
					if (m_Started)
						showThumbnail(data);
				}
			});
		}
	};
}
