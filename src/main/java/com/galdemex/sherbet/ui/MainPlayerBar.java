package com.galdemex.sherbet.ui;

import android.content.Context;

import com.galdemex.sherbet.data.BarkerChannel;
import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.player.SherbetPlayerControl;

/**
 * Base of the player bars (progress, controls, status). It holds the content being played and the
 * player listener a subclass sets in its constructor; the listener is registered while the bar is
 * active.
 */
public class MainPlayerBar extends ContentBar {
	
	// Base of the bars' player listeners.
	public static class PlayerControlBaseListener extends SherbetPlayerControl.Listener {
		public PlayerControlBaseListener() {
			super();
		}
	}
	
	protected ContentItem m_ContentSource = null;
	protected PlayerControlBaseListener m_SherbetPlayerListener = null;
	
	public MainPlayerBar(Context context) {
		super(context);
	}
	
	@Override
	public void activate() {
		super.activate();
		if (SherbetPlayerControl.getInstance() != null && m_SherbetPlayerListener != null)
			SherbetPlayerControl.getInstance().addListener(m_SherbetPlayerListener);
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
		if (SherbetPlayerControl.getInstance() != null && m_SherbetPlayerListener != null)
			SherbetPlayerControl.getInstance().removeListener(m_SherbetPlayerListener);
	}
	
	public ContentItem getContentSource() {
		return m_ContentSource;
	}
	
	public void setContentSource(ContentItem contentSource) {
		m_ContentSource = contentSource;
		updateContentData();
	}
	
	public void clear() {
		m_ContentSource = null;
		updateContentData();
	}
	
	// Refreshes the bar from the content source and the player; subclasses fill it in.
	protected void updateContentData() {
	}
	
	// The barker plays as a channel, or as the current item of its schedule.
	public boolean isPlayingBarker() {
		return m_ContentSource instanceof BarkerChannel
			|| (m_ContentSource != null && m_ContentSource.getChannel() instanceof BarkerChannel);
	}
}
