/*
 * Shows the player's heartbeat message in one centred label. update reads the text from the player
 * singleton, onShrunkChanged switches the font between 22 and 18, and the measure pass sizes the
 * panel to the label plus a gutter on every side.
 */
package com.galdemex.sherbet.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * Notice centred over the player while the player's heartbeat (the service's authorisation of
 * this device and its playback) has failed, with the library's message. MainFrame shows it in place
 * of the video.
 */
public class PlayerHeartbeatPanel extends ContentBar {
	public static final int TitleTextColor = 0xffffffff;
	public static final int ContentWidth = 420;
	public static final int Gutter = 10;
	
	protected TextView m_Title;
	
	public PlayerHeartbeatPanel(Context context) {
		super(context);
		m_Title = Utils.createLabel(this, "", 22, TitleTextColor, 5, false);
		m_Title.setGravity(Gravity.CENTER);
		update();
	}
	
	public void update() {
		SherbetPlayerControl player = SherbetPlayerControl.getInstance();
		// With no player instance the text is set to null, which a TextView shows as empty;
		// requestLayout follows because the panel's size comes from the text.
		m_Title.setText(player != null ? player.getHeartbeatMessage() : null);
		requestLayout();
	}
	
	@Override
	public void onShrunkChanged() {
		Utils.initLabel(m_Title, m_Shrunk ? 18 : 22, TitleTextColor, 5);
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// The label wraps within 420 ddp, or 210 when shrunk; AT_MOST lets a short message keep
		// its narrower width.
		int spec = MeasureSpec.makeMeasureSpec(Screen.ddpX(m_Shrunk ? ContentWidth / 2 : ContentWidth), MeasureSpec.AT_MOST);
		int gutter = Screen.ddpY(Gutter);
		m_Title.measure(spec, 0);
		setMeasuredDimension(m_Title.getMeasuredWidth() + 2 * gutter, m_Title.getMeasuredHeight() + 2 * gutter);
	}
	
	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		int gutter = Screen.ddpY(Gutter);
		// Centres only horizontally; the label's top sits one gutter down, matching the height
		// that onMeasure reserved.
		int x = (contentWidth - m_Title.getMeasuredWidth()) / 2;
		m_Title.layout(x, gutter, x + m_Title.getMeasuredWidth(), gutter + m_Title.getMeasuredHeight());
	}
}
