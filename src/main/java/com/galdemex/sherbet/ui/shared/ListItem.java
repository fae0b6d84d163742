package com.galdemex.sherbet.ui.shared;

import android.content.Context;
import android.widget.TextView;

import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.controls.BasicView;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * Row views of the content lists. A list adapter builds a row once with create() and binds every
 * item, new or recycled, with apply(); update() refreshes a row from its item.
 */
public class ListItem {

	public static class View extends BasicView {
		public static final int OuterGutterX = 20;

		protected int m_BackgroundColor = ContentPanel.BackgroundColor;

		public View(Context context) {
			super(context);
		}

		/**
		 * Builds the row's content; subclasses add their views after calling it.
		 */
		public void create() {
			setBackgroundColor(m_BackgroundColor);
		}

		public void apply(Object content) {
		}

		public void update() {
			invalidate();
		}

		public int getOuterGutterX() {
			return Screen.ddpX(OuterGutterX);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Screen.ddpY(Screen.isTablet() ? 65 : 50));
		}
	}

	/**
	 * Heading row showing the string it is bound to. Subclasses may change the look fields in
	 * their constructor; create() reads them.
	 */
	public static class HeadingView extends View {
		protected TextView m_TitleView = null;

		public int m_ContentHeight = Screen.isTablet() ? 32 : 28;
		public int m_TitleFontSize = Screen.isTablet() ? 16 : 14;
		public int m_TitleFontStyle = 6;
		public int m_TitleTextColor = 0xFF8C8C8C;

		public HeadingView(Context context) {
			super(context);

			m_BackgroundColor = 0xFF0D0D0D;
		}

		@Override
		public void create() {
			super.create();

			m_TitleView = Utils.createLabel(this, "", m_TitleFontSize, m_TitleTextColor, m_TitleFontStyle);
		}

		@Override
		public void apply(Object content) {
			super.apply(content);

			m_TitleView.setText((content != null) ? content.toString() : "");
			requestLayout();
		}

		public CharSequence getTitle() {
			return m_TitleView.getText();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			m_TitleView.measure(0, 0);
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Screen.ddpY(m_ContentHeight));
		}

		@Override
		protected void doLayout(int contentWidth, int contentHeight) {
			m_TitleView.measure(0, 0);
			int x = getOuterGutterX();
			int w = Math.max(Math.min(m_TitleView.getMeasuredWidth(), contentWidth - 2 * x), 0);
			int h = m_TitleView.getMeasuredHeight();
			int y = (contentHeight - h) / 2;
			m_TitleView.layout(x, y, x + w, y + h);
		}
	}
}
