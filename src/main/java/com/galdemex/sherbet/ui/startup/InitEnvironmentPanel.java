/*
 * Shows the app icon, a title and one TextButtonControl per environment from SherbetData, each
 * carrying its Environment through setData. All buttons share the onClickEnvironment listener,
 * which hands the stored environment to the Listener. doLayout depends on the order of the
 * children: index 0 is the icon, index 1 is the title, and every later child is laid out as an
 * environment row. The column width depends on the device type and the orientation, and the whole
 * block is centred in the panel.
 */
package com.galdemex.sherbet.ui.startup;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentBar;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * Lists the loaded environments, one button each by display name, in a centred column under the
 * icon and a title; tapping one hands it to the listener.
 */
public class InitEnvironmentPanel extends ContentBar {

	/**
	 * A class rather than an interface; the default callback does nothing, so callers override
	 * only what they need.
	 */
	public static class Listener {
		public void onEnvironmentSelected(SherbetData.Environment environment) {
		}
	}

	public static final int titleFontSize = 24;
	public static final int fontSize = 18;

	protected Listener m_Listener;

	public ImageView m_IconView;
	public TextView m_TitleLabel;

	public InitEnvironmentPanel(Context context, Listener listener) {
		super(context);

		setBackgroundColor(0xFF000000);
		m_Listener = listener;

		m_IconView = new ImageView(context);
		m_IconView.setImageBitmap(App.appLoadingIcon);
		addView(m_IconView);

		m_TitleLabel = Utils.createLabel(this, "Choose an environment", titleFontSize, 0xFFE5E5E5, 5);

		for (SherbetData.Environment environment : SherbetData.getInstance().getEnvironments()) {
			// Created after the icon and the title, so doLayout finds these buttons from child
			// index 2 on.
			TextButtonControl button = new TextButtonControl(this, environment.getDisplayName(), fontSize, 0xFF55C6FF, 3);
			button.setData(environment);
			button.setOnClickListener(onClickEnvironment);
		}
	}

	/**
	 * Field initialisers run before the constructor body, so this listener is already set when the
	 * buttons take it.
	 */
	protected View.OnClickListener onClickEnvironment = new View.OnClickListener() {
		public void onClick(View v) {
			// The cast relies on every button holding its Environment from setData in the
			// constructor.
			if (m_Listener != null)
				m_Listener.onEnvironmentSelected((SherbetData.Environment)((TextButtonControl)v).getData());
		}
	};

	/**
	 * Icon, title, then the environments one per row, the column as wide as the login form's.
	 */
	@Override
	protected void doLayout(int panelWidth, int panelHeight) {
		boolean landscape = (m_Orientation == Configuration.ORIENTATION_LANDSCAPE);
		// Phones use half the width in landscape and three quarters in portrait; tablets use a
		// third and a half. For example, a 1200-pixel tablet in landscape gets a 400-pixel column.
		int contentWidth = Screen.isPhone() ? (landscape ? panelWidth / 2 : panelWidth * 3 / 4) : (landscape ? panelWidth / 3 : panelWidth / 2);
		int rowHeight = Screen.ddpY(Screen.isTablet() ? 42 : 36);
		int iconGutter = Screen.ddpY(40), titleGutter = Screen.ddpY(20);

		m_IconView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		m_TitleLabel.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
		// Every child after the icon and the title counts as one environment row.
		int rows = getChildCount() - 2;
		int contentHeight = m_IconView.getMeasuredHeight() + iconGutter + m_TitleLabel.getMeasuredHeight() + titleGutter + rows * rowHeight;

		// Centred, but clamped at 0, so content taller than the panel starts at the top edge.
		int x = Math.max((panelWidth - contentWidth) / 2, 0);
		int y = Math.max((panelHeight - contentHeight) / 2, 0);
		m_IconView.layout(x, y, x + m_IconView.getMeasuredWidth(), y + m_IconView.getMeasuredHeight());
		y += m_IconView.getMeasuredHeight() + iconGutter;
		m_TitleLabel.layout(x, y, x + m_TitleLabel.getMeasuredWidth(), y + m_TitleLabel.getMeasuredHeight());
		y += m_TitleLabel.getMeasuredHeight() + titleGutter;
		for (int i = 2; i < getChildCount(); i++) {
			View button = getChildAt(i);
			button.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			// Each button is cut to the column width and given the fixed row height, whatever
			// height it measures.
			button.layout(x, y, x + Math.min(button.getMeasuredWidth(), contentWidth), y + rowHeight);
			y += rowHeight;
		}
	}
}
