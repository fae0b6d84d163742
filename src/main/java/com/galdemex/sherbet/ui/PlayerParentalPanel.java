/*
 * Stacks a fixed title, a message naming the blocked program and a settings button, each centred,
 * in one column. The caller's listener decides what the button opens. update rebuilds the message
 * from the player's state and must be called again when that state changes, and onShrunkChanged
 * swaps in smaller fonts. The measure and layout passes walk the same three views in the same
 * order, so the heights they reserve and place agree.
 */
package com.galdemex.sherbet.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * Notice centred over the player while parental controls block what is playing, with a button
 * that opens the parental controls settings.
 */
public class PlayerParentalPanel extends ContentBar {
	public static final int TitleTextColor = 0xffffffff;
	public static final int TextColor = 0xff8d8d8d;
	public static final int ButtonBackColor = 0xffc0c0c0;
	public static final int ButtonTextColor = 0xff000000;
	public static final int ContentWidth = 420;
	public static final int Gutter = 10;
	
	protected TextView m_Title;
	protected TextView m_Message;
	protected TextButtonControl m_SettingsButton;
	
	public PlayerParentalPanel(Context context, View.OnClickListener settingsListener) {
		super(context);
		m_Title = Utils.createLabel(this, "Blocked by Parental Controls", 22, TitleTextColor, 5);
		m_Title.setGravity(Gravity.CENTER);
		m_Message = Utils.createLabel(this, "", 16, TextColor, 5, false);
		m_Message.setGravity(Gravity.CENTER);
		m_SettingsButton = new TextButtonControl(this, "Parental Controls", 16, ButtonTextColor, 5);
		m_SettingsButton.setPadding(Screen.ddpX(20), Screen.ddpY(10), Screen.ddpX(20), Screen.ddpY(10));
		// The button is measured now, before any layout pass, so its rounded background can be
		// built at the padded button's size.
		m_SettingsButton.measure(0, 0);
		m_SettingsButton.setBackgroundDrawable(Utils.createIndicatorDrawable(m_SettingsButton.getMeasuredWidth(),
			m_SettingsButton.getMeasuredHeight(), Screen.ddpX(8), ButtonBackColor));
		m_SettingsButton.setOnClickListener(settingsListener);
		update();
	}
	
	// Names the blocked program when the player knows it.
	public void update() {
		SherbetPlayerControl player = SherbetPlayerControl.getInstance();
		// The start parameters' content item is tried first, then the player's asset title.
		ContentItem item = (player != null && player.getStartParams() != null) ? player.getStartParams().getContentSource() : null;
		String title = (item != null) ? item.title() : null;
		if (title == null && player != null)
			title = player.getAssetTitle();
		// A null or empty title falls back to the generic sentence, so the message line is never
		// blank.
		m_Message.setText(title != null && title.length() > 0
			? String.format("\"%s\" is blocked by your parental controls settings.", title)
			: "This program is blocked by your parental controls settings.");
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
		// Height starts with the top gutter, and each view adds its height and one gutter below
		// it. With gutter g and heights 30, 40 and 50 the total is 120 + 4g.
		int width = 0, height = gutter;
		for (View view : new View[] { m_Title, m_Message, m_SettingsButton }) {
			view.measure(spec, 0);
			width = Math.max(width, view.getMeasuredWidth());
			height += view.getMeasuredHeight() + gutter;
		}
		// Width is the widest of the three views plus a gutter on each side.
		setMeasuredDimension(width + 2 * gutter, height);
	}
	
	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		int gutter = Screen.ddpY(Gutter);
		int y = gutter;
		for (View view : new View[] { m_Title, m_Message, m_SettingsButton }) {
			// Each view is centred on its own measured width, so views narrower than the panel do
			// not stretch.
			int x = (contentWidth - view.getMeasuredWidth()) / 2;
			view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
			y += view.getMeasuredHeight() + gutter;
		}
	}
}
