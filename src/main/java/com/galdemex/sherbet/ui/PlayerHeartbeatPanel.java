package com.galdemex.sherbet.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * Notice centred over the player while the player's heartbeat (the service's authorisation of
 * this device and its playback) has failed. MainFrame shows it in place of the video.
 */
public class PlayerHeartbeatPanel extends ContentBar {
	public static final int TitleTextColor = 0xffffffff;
	public static final int TextColor = 0xff8d8d8d;
	public static final int ContentWidth = 420;
	public static final int Gutter = 10;
	
	protected TextView m_Title;
	protected TextView m_Message;
	
	public PlayerHeartbeatPanel(Context context) {
		super(context);
		m_Title = Utils.createLabel(this, "", 22, TitleTextColor, 5);
		m_Title.setGravity(Gravity.CENTER);
		m_Message = Utils.createLabel(this, "", 16, TextColor, 5, false);
		m_Message.setGravity(Gravity.CENTER);
		update();
	}
	
	public void update() {
		m_Title.setText("Video unavailable");
		m_Message.setText("The service could not authorize playback on this device.");
		requestLayout();
	}
	
	@Override
	public void onShrunkChanged() {
		Utils.initLabel(m_Title, m_Shrunk ? 18 : 22, TitleTextColor, 5);
		Utils.initLabel(m_Message, m_Shrunk ? 14 : 16, TextColor, 5);
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int spec = MeasureSpec.makeMeasureSpec(Screen.ddpX(m_Shrunk ? ContentWidth / 2 : ContentWidth), MeasureSpec.AT_MOST);
		int gutter = Screen.ddpY(Gutter);
		int width = 0, height = gutter;
		for (View view : new View[] { m_Title, m_Message }) {
			view.measure(spec, 0);
			width = Math.max(width, view.getMeasuredWidth());
			height += view.getMeasuredHeight() + gutter;
		}
		setMeasuredDimension(width + 2 * gutter, height);
	}
	
	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		int gutter = Screen.ddpY(Gutter);
		int y = gutter;
		for (View view : new View[] { m_Title, m_Message }) {
			int x = (contentWidth - view.getMeasuredWidth()) / 2;
			view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
			y += view.getMeasuredHeight() + gutter;
		}
	}
}
