/*
 * Builds a scrolling column of category rows from a Categories source and reports taps on enabled
 * rows to a Listener. refreshContent lays the rows out in two passes over the same list: first
 * every category that is not extended, then the extended ones, with a spacer between the groups
 * only when both are present. addRow copies the title and the enabled and selected flags into each
 * CategoryListItemView before update() turns them into colours, icon and background. The selected
 * id lives in m_SelectedCategory. setSelectedCategory reapplies it to the existing rows through
 * their Integer tags, while a rebuild reads it for the new rows.
 */
package com.galdemex.sherbet.ui.shared;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.ui.controls.BasicView;
import com.galdemex.sherbet.ui.controls.SpacingView;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;

/**
 * Scrolling list of categories: the main categories first, then, after a gap, the extended ones
 * (account and settings entries). A tap on an enabled category reports it to the listener; the
 * owner marks the current category with setSelectedCategory. Measured without limits, the panel
 * takes the natural size of its rows, which the popups use as their size.
 */
public class CategoriesPanel extends BasicView {

	/**
	 * Receives the id of a tapped row, and only when that category is enabled at the moment of the
	 * tap.
	 */
	public interface Listener {
		void onSelect(int category);
	}

	/**
	 * The categories of one area: their ids in display order and how each is shown.
	 */
	public static class Categories {
		/**
		 * The default returns an empty list, so a panel built on the base class shows no rows.
		 */
		public CategoriesList getCategoriesList() {
			return new CategoriesList();
		}

		/**
		 * Returns null by default, and getDisplayCategoryName falls back to it.
		 */
		public String getCategoryName(int category) {
			return null;
		}

		public String getDisplayCategoryName(int category) {
			return getCategoryName(category);
		}

		public boolean isCategoryMain(int category) {
			return true;
		}

		/**
		 * Only categories reported as extended go after the gap; with this default every category
		 * lands in the first group.
		 */
		public boolean isCategoryExtended(int category) {
			return false;
		}

		/**
		 * Read twice: once when a row is built, to dim it, and again on each tap, so a later
		 * change stops reports even before a rebuild.
		 */
		public boolean isCategoryEnabled(int category) {
			return true;
		}

		/**
		 * Factory for a row. addRow sets the returned view's fields and calls update() on it, so a
		 * subclass row needs no setup of its own.
		 */
		public CategoryListItemView createCategoryItemView(Context context, int category) {
			return new CategoryListItemView(context);
		}
	}

	public static class CategoriesList extends ArrayList<Integer> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Row of the list: the category name, with a check mark when it is the selected category and,
	 * on phones, a disclosure arrow on the other enabled rows. Disabled rows are dimmed.
	 */
	public static class CategoryListItemView extends BasicView {
		/**
		 * Horizontal margin, converted with Screen.ddpX, kept on both the left and the right of
		 * the row.
		 */
		public static final int OuterGutterX = 20;

		protected TextView m_TitleView = null;
		protected ImageView m_IconView = null;
		protected String m_Title = "";
		protected boolean m_Enabled = true;
		protected boolean m_Selected = false;

		public CategoryListItemView(Context context) {
			super(context);

			m_TitleView = Utils.createLabel(this, "", Screen.isTablet() ? 20 : 18, 0xFFCDCDCD, 5);
			m_IconView = new ImageView(context);
			addView(m_IconView);
		}

		protected int getContentHeight() {
			return Screen.ddpY(Screen.isTablet() ? 42 : 50);
		}

		/**
		 * Applies the fields set by the panel, so it must run after any change to them. The title
		 * is dim grey when disabled, white when selected and light grey otherwise. A selected row
		 * gets the check mark even if it is disabled; on phones an enabled, unselected row gets
		 * the arrow; any other row gets resource 0, so no icon.
		 */
		public void update() {
			m_TitleView.setText(m_Title);
			m_TitleView.setTextColor(!m_Enabled ? 0xFF5E5E5E : m_Selected ? 0xFFFFFFFF : 0xFFCDCDCD);
			int iconId = m_Selected ? R.drawable.checkmark_icon_white
					: (m_Enabled && Screen.isPhone()) ? R.drawable.disclosure_icon_right : 0;
			m_IconView.setImageResource(iconId);
			setBackgroundColor(m_Selected ? 0xFF3A3A3A : 0);
			doLayout();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Both children are measured with spec 0, that is unbounded. The natural width is used
			// only when the parent leaves the width unspecified, as CategoriesPanel.onMeasure
			// does, and the height is always fixed.
			m_TitleView.measure(0, 0);
			m_IconView.measure(0, 0);
			int natural = 2 * Screen.ddpX(OuterGutterX) + m_TitleView.getMeasuredWidth() + Screen.ddpX(10) + m_IconView.getMeasuredWidth();
			int width = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) ? natural : MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, getContentHeight());
		}

		@Override
		protected void doLayout(int contentWidth, int contentHeight) {
			int gutterX = Screen.ddpX(OuterGutterX);
			m_IconView.measure(0, 0);
			int iconWidth = m_IconView.getMeasuredWidth();
			int iconHeight = m_IconView.getMeasuredHeight();
			// The icon is right-aligned inside the gutter, and the title is clipped to the space
			// left of it. For example, with a 300-pixel row, a 20-pixel gutter, a 16-pixel icon
			// and a 10-pixel gap, iconX is 264 and the title may take at most 234. The width is
			// floored at 0 on narrow rows.
			int iconX = contentWidth - gutterX - iconWidth;
			m_IconView.layout(iconX, (contentHeight - iconHeight) / 2, iconX + iconWidth, (contentHeight + iconHeight) / 2);

			m_TitleView.measure(0, 0);
			int titleWidth = Math.max(Math.min(m_TitleView.getMeasuredWidth(), iconX - Screen.ddpX(10) - gutterX), 0);
			int titleHeight = m_TitleView.getMeasuredHeight();
			m_TitleView.layout(gutterX, (contentHeight - titleHeight) / 2, gutterX + titleWidth, (contentHeight + titleHeight) / 2);
		}
	}

	/**
	 * Height of the spacer placed between the main group and the extended group.
	 */
	public static final int GroupGutterY = 20;

	protected Categories m_Categories = null;
	protected Listener m_Listener = null;
	/**
	 * -1 matches no row unless some category id is itself -1.
	 */
	protected int m_SelectedCategory = -1;
	protected ScrollView m_ScrollView = null;
	protected LinearLayout m_ListView = null;

	public CategoriesPanel(Context context, Categories categories, Listener listener) {
		super(context);

		m_Categories = categories;
		m_Listener = listener;

		m_ScrollView = new ScrollView(context);
		m_ListView = new LinearLayout(context);
		m_ListView.setOrientation(LinearLayout.VERTICAL);
		m_ScrollView.addView(m_ListView);
		addView(m_ScrollView);

		// Rows are built inside the constructor, so the Categories object must already answer
		// every query here.
		refreshContent();
	}

	/**
	 * Rebuilds the rows from the current list of categories.
	 */
	public void refreshContent() {
		// Clearing first keeps a repeated refresh from duplicating rows.
		m_ListView.removeAllViews();
		CategoriesList list = m_Categories.getCategoriesList();
		boolean hasMain = false;
		for (int category : list) {
			if (!m_Categories.isCategoryExtended(category)) {
				addRow(category);
				hasMain = true;
			}
		}
		// The spacer is added once, before the first extended row, and only if at least one main
		// row exists. An all-extended list, or one with no extended rows, gets no spacer.
		boolean gap = hasMain;
		for (int category : list) {
			if (m_Categories.isCategoryExtended(category)) {
				if (gap) {
					m_ListView.addView(new SpacingView(getContext(), 0, Screen.ddpY(GroupGutterY)));
					gap = false;
				}
				addRow(category);
			}
		}
		// requestLayout lets the parent remeasure the new natural size, and doLayout repositions
		// the scroll view at once.
		requestLayout();
		doLayout();
	}

	protected void addRow(final int category) {
		CategoryListItemView row = m_Categories.createCategoryItemView(getContext(), category);
		row.m_Title = m_Categories.getDisplayCategoryName(category);
		row.m_Enabled = m_Categories.isCategoryEnabled(category);
		row.m_Selected = (category == m_SelectedCategory);
		// The tag holds the category as an Integer; setSelectedCategory matches rows by it.
		row.setTag(category);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_Categories.isCategoryEnabled(category) && (m_Listener != null)) {
					m_Listener.onSelect(category);
				}
			}
		});
		row.update();
		// MATCH_PARENT makes every row as wide as the list, so the right-aligned icons line up.
		m_ListView.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setSelectedCategory(int category) {
		m_SelectedCategory = category;
		for (int i = 0; i < m_ListView.getChildCount(); i++) {
			View child = m_ListView.getChildAt(i);
			// Skips the SpacingView, which carries no tag.
			if (child instanceof CategoryListItemView) {
				CategoryListItemView row = (CategoryListItemView) child;
				// The cast unboxes the tag, so the ids are compared as int values, not as
				// references.
				row.m_Selected = ((Integer) row.getTag() == category);
				row.update();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child, the spacer included, is measured unbounded. The width is the widest row and
		// the height is the sum: two 50-pixel rows and a 20-pixel spacer give 120. resolveSize
		// then fits these to the parent's specs.
		int width = 0;
		int height = 0;
		for (int i = 0; i < m_ListView.getChildCount(); i++) {
			View child = m_ListView.getChildAt(i);
			child.measure(0, 0);
			width = Math.max(width, child.getMeasuredWidth());
			height += child.getMeasuredHeight();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		// The scroll view exactly fills the panel; rows taller than the panel scroll inside it.
		m_ScrollView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		m_ScrollView.layout(0, 0, contentWidth, contentHeight);
	}
}
