package com.galdemex.sherbet.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.controls.BasicView;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * Bar of tab buttons for the content modes. A button's view id is its MainFrame.ContentMode value,
 * which the click listener reads. Buttons are shown as the data allows, by the same rules as the
 * options menu: Guide for signed-in users with channels, Watchlist with recordings or on demand,
 * Movies with on demand, Search and Settings always. The visible buttons share the width.
 */
public class MainTabBar extends ContentBar {
	protected static final int[] TabModes = { MainFrame.ContentMode.Guide, MainFrame.ContentMode.Watchlist,
			MainFrame.ContentMode.OnDemand, MainFrame.ContentMode.Search, MainFrame.ContentMode.Settings };
	protected static final String[] TabTitles = { "Guide", "Watchlist", "Movies", "Search", "Settings" };
	protected static final int[] TabIcons = { R.drawable.menu_icon_guide, R.drawable.menu_icon_watchlist,
			R.drawable.menu_icon_ondemand, R.drawable.menu_icon_search, R.drawable.menu_icon_settings };

	protected TabButton[] m_TabButtons = new TabButton[TabModes.length];

	public MainTabBar(Context context) {
		super(context);

		setBackgroundColor(0xFF1A1A1A);
		for (int i = 0; i < TabModes.length; i++) {
			m_TabButtons[i] = new TabButton(context, TabTitles[i], TabIcons[i]);
			m_TabButtons[i].setId(TabModes[i]);
			addView(m_TabButtons[i]);
		}
		updateTabButtons();
	}

	public void setOnClickTabButtonListener(View.OnClickListener listener) {
		for (TabButton button : m_TabButtons) {
			button.setOnClickListener(listener);
		}
	}

	public void setSelectedTabButtonId(int id) {
		for (TabButton button : m_TabButtons) {
			button.setSelected(button.getId() == id);
		}
	}

	@Override
	public void activate() {
		super.activate();
		SherbetData.getInstance().addListener(sherbetDataListener);
		updateTabButtons();
	}

	@Override
	public void deactivate() {
		super.deactivate();
		SherbetData.getInstance().removeListener(sherbetDataListener);
	}

	protected boolean isTabAvailable(int mode) {
		SherbetData data = SherbetData.getInstance();
		switch (mode) {
		case MainFrame.ContentMode.Guide:		return !data.isLurkerUser() && !data.channelsEmpty();
		case MainFrame.ContentMode.Watchlist:	return data.hasRecordings() || data.hasOndemand();
		case MainFrame.ContentMode.OnDemand:	return data.hasOndemand();
		default:								return true;
		}
	}

	protected void updateTabButtons() {
		for (TabButton button : m_TabButtons) {
			button.setVisibility(isTabAvailable(button.getId()) ? View.VISIBLE : View.GONE);
		}
		requestLayout();
	}

	protected SherbetData.Listener sherbetDataListener = new SherbetData.Listener() {
		@Override
		public void onUserReLogin() {
			updateTabButtons();
		}

		@Override
		public void onUpdateDataStatus() {
			updateTabButtons();
		}

		@Override
		public void onStatusChanged() {
			updateTabButtons();
		}

		@Override
		public void onChannelsUpdated() {
			updateTabButtons();
		}

		@Override
		public void onVODFoldersUpdated() {
			updateTabButtons();
		}
	};

	@Override
	protected void doLayout(int w, int h) {
		int count = 0;
		for (TabButton button : m_TabButtons) {
			if (button.getVisibility() != View.GONE) {
				count++;
			}
		}
		int x = 0;
		int index = 0;
		for (TabButton button : m_TabButtons) {
			if (button.getVisibility() != View.GONE) {
				// The last visible button takes the remainder of the division.
				int right = (++index == count) ? w : x + w / count;
				button.layout(x, 0, right, h);
				x = right;
			}
		}
	}

	/**
	 * Icon and title centred side by side; the selected button is lit.
	 */
	protected static class TabButton extends BasicView {
		protected ImageView m_IconView = null;
		protected TextView m_TitleView = null;

		public TabButton(Context context, String title, int iconId) {
			super(context);

			m_IconView = new ImageView(context);
			m_IconView.setImageResource(iconId);
			addView(m_IconView);
			m_TitleView = Utils.createLabel(this, title, Screen.isTablet() ? 14 : 12, 0xFF808080, 6);
		}

		@Override
		public void setSelected(boolean selected) {
			super.setSelected(selected);
			m_TitleView.setTextColor(selected ? 0xFFFFFFFF : 0xFF808080);
			setBackgroundColor(selected ? 0xFF303030 : 0);
		}

		@Override
		protected void doLayout(int w, int h) {
			m_IconView.measure(0, 0);
			m_TitleView.measure(0, 0);
			int gutterX = Screen.ddpX(5);
			// The icon is scaled down to fit the bar when it is taller.
			int iconHeight = Math.min(m_IconView.getMeasuredHeight(), h - 2 * gutterX);
			int iconWidth = (m_IconView.getMeasuredHeight() > 0) ? m_IconView.getMeasuredWidth() * iconHeight / m_IconView.getMeasuredHeight() : 0;
			int titleWidth = Math.min(m_TitleView.getMeasuredWidth(), Math.max(w - iconWidth - 3 * gutterX, 0));
			int titleHeight = m_TitleView.getMeasuredHeight();
			int x = (w - iconWidth - gutterX - titleWidth) / 2;
			m_IconView.layout(x, (h - iconHeight) / 2, x + iconWidth, (h + iconHeight) / 2);
			x += iconWidth + gutterX;
			m_TitleView.layout(x, (h - titleHeight) / 2, x + titleWidth, (h + titleHeight) / 2);
		}
	}
}
