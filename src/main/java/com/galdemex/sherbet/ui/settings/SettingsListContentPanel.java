/*
 * Builds a settings page from m_ContentList. A subclass adds ContentItem entries, then create()
 * makes one RowView per entry inside a vertical LinearLayout within a ScrollView. Each RowView
 * takes its look from the item type: headings get a grey upper-case label, and checkbox items get
 * a CheckboxButtonControl wired to the item's listener. Any other item gets a title, a value and a
 * hidden checkmark. Tapping such a row calls selectRow, which records the index, has every row
 * refresh its highlight and then calls onSelectedListItemChanged.
 */
package com.galdemex.sherbet.ui.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.ui.controls.CheckboxButtonControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;

/**
 * A settings category shown as a scrolling list of rows: headings (or spacers), "title ... value"
 * rows and checkbox rows. Subclasses fill m_ContentList and then call create(). While selection
 * changes are allowed, tapping a value row selects it (checkmark, lighter row) and calls
 * onSelectedListItemChanged().
 */
public class SettingsListContentPanel extends SettingsCategoryContentPanel
{
	/**
	 * Gutter in design units on both sides of each row, converted by Screen.ddpX.
	 */
	public static final int OuterGutterX = 20;

	protected ArrayList<ContentItem> m_ContentList = new ArrayList<ContentItem>();
	/**
	 * Index into m_ContentList of the highlighted row; -1 means no row is highlighted.
	 */
	protected int m_SelectedContentIndex = -1;
	/**
	 * When false, selectRow ignores taps, so no value row ever highlights.
	 */
	protected boolean m_AllowSelectionChange = true;
	/**
	 * Row heights in design units. Rows read them each time they are measured.
	 */
	protected int m_HeadingItemHeight = Screen.isTablet() ? 50 : 42;
	protected int m_ContentItemHeight = Screen.isTablet() ? 65 : 50;

	protected ScrollView m_ScrollView = null;
	protected LinearLayout m_ListLayout = null;

	public SettingsListContentPanel(Context context)
	{
		super(context);
	}

	/**
	 * Builds one row view per entry of m_ContentList.
	 */
	public void create()
	{
		m_ScrollView = new ScrollView(getContext());
		m_ScrollView.setBackgroundColor(m_BackgroundColor);
		addView(m_ScrollView);

		m_ListLayout = new LinearLayout(getContext());
		m_ListLayout.setOrientation(LinearLayout.VERTICAL);
		m_ScrollView.addView(m_ListLayout);

		// Rows are built from the list as it stands now, so entries added later get no row.
		for (int i = 0; i < m_ContentList.size(); i++)
		{
			m_ListLayout.addView(new RowView(getContext(), i));
		}
	}

	@Override
	protected void doLayout(int width, int height)
	{
		// Before create() there is no scroll view, so layout does nothing.
		if (m_ScrollView == null) return;

		m_ScrollView.measure(
			View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
		);
		m_ScrollView.layout(0, 0, width, height);
	}

	protected void onSelectedListItemChanged()
	{
		// for subclasses.
	}

	/**
	 * Does nothing when selection is locked or the row is already selected, so the subclass hook
	 * fires only on a real change.
	 */
	protected void selectRow(int index)
	{
		if (!m_AllowSelectionChange || (index == m_SelectedContentIndex)) return;

		m_SelectedContentIndex = index;

		// Every row is refreshed so the old selection loses its highlight. The cast holds because
		// create() adds only RowViews, and rows without a checkmark return at once.
		for (int i = 0; i < m_ListLayout.getChildCount(); i++)
		{
			((RowView)m_ListLayout.getChildAt(i)).update();
		}

		onSelectedListItemChanged();
	}

	/////////////////////////////////////////////////
	// list items

	public static class ContentItem
	{
		/**
		 * A payload for subclasses; the list code itself never reads it.
		 */
		public String m_Title = null;
		public Object m_Data = null;
	}

	/**
	 * A section heading, or with a height (design units) and no title a blank spacer.
	 */
	public static class ListHeadingItem extends ContentItem
	{
		/**
		 * Used only when m_Title is null; a titled heading takes m_HeadingItemHeight.
		 */
		public int m_Height = 0;

		public ListHeadingItem(String title)
		{ m_Title = title; }

		public ListHeadingItem(int height)
		{ m_Height = height; }
	}

	public static class ListContentItem extends ContentItem
	{
		public String m_Value = null;

		public ListContentItem(String title, String value)
		{ m_Title = title; m_Value = value; }

		public ListContentItem(String title, String value, int data)
		{ m_Title = title; m_Value = value; m_Data = data; }

		public ListContentItem(String title, int data)
		{ m_Title = title; m_Data = data; }
	}

	/**
	 * The row's checkbox does not flip itself: m_CheckListener gets its clicks (the clicked view is
	 * the CheckboxButtonControl, its tag this item).
	 */
	public static class ListCheckboxItem extends ContentItem
	{
		public boolean m_Checked = false;
		public View.OnClickListener m_CheckListener = null;

		public ListCheckboxItem(String title)
		{ m_Title = title; }
	}

	/////////////////////////////////////////////////
	// row view

	protected class RowView extends ViewGroup
	{
		/**
		 * Position in m_ContentList, compared with m_SelectedContentIndex to decide the highlight.
		 */
		protected int m_Index;
		protected ContentItem m_Item;
		protected TextView m_TitleView = null;
		protected TextView m_ValueView = null;
		protected ImageView m_CheckView = null;
		protected CheckboxButtonControl m_Checkbox = null;

		public RowView(Context context, int index)
		{
			super(context);

			m_Index = index;
			m_Item = m_ContentList.get(index);

			int textSize = Screen.isTablet() ? 20 : 18;

			// Headings end here with only a title: no value, no checkmark and no click listener.
			if (m_Item instanceof ListHeadingItem)
			{
				m_TitleView = Utils.createLabel(this, m_Item.m_Title != null ? m_Item.m_Title.toUpperCase() : "", Screen.isTablet() ? 16 : 14, 0xFF9E9E9E, 5);
				return;
			}

			m_TitleView = Utils.createLabel(this, m_Item.m_Title != null ? m_Item.m_Title : "", textSize, 0xFFCDCDCD, 5);

			if (m_Item instanceof ListCheckboxItem)
			{
				ListCheckboxItem checkboxItem = (ListCheckboxItem)m_Item;

				// The box starts from the item's m_Checked. The row itself gets no click listener,
				// so a tap outside the box does nothing.
				m_Checkbox = new CheckboxButtonControl(this, 1);
				m_Checkbox.setBackgroundColor(0xFF8F8F8F);
				m_Checkbox.setChecked(checkboxItem.m_Checked);
				m_Checkbox.setTag(checkboxItem);
				m_Checkbox.setOnClickListener(checkboxItem.m_CheckListener);
				return;
			}

			// Any other item gets a value label. It is empty when the item is not a
			// ListContentItem or has no value.
			String value = (m_Item instanceof ListContentItem) ? ((ListContentItem)m_Item).m_Value : null;

			m_ValueView = Utils.createLabel(this, value != null ? value : "", textSize, 0xFF9E9E9E, 3);

			m_CheckView = new ImageView(context);
			m_CheckView.setImageResource(R.drawable.checkmark_icon_white);
			addView(m_CheckView);

			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectRow(m_Index);
				}
			});

			// Sets the first highlight, since m_SelectedContentIndex may already point at this
			// row.
			update();
		}

		/**
		 * Shows whether this is the selected row.
		 */
		public void update()
		{
			if (m_CheckView == null) return;

			boolean selected = (m_Index == m_SelectedContentIndex);

			m_CheckView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			m_TitleView.setTextColor(selected ? 0xFFFFFFFF : 0xFFCDCDCD);
			setBackgroundColor(selected ? 0xFF3C3C3C : 0x0);
		}

		@Override
		protected void onMeasure(int wSpec, int hSpec)
		{
			// Children are measured unconstrained, and onLayout then cuts the labels to the space
			// left.
			for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(0, 0);

			int height = m_ContentItemHeight;

			if (m_Item instanceof ListHeadingItem)
			{
				// Example: ListHeadingItem(12) with no title is 12 units tall, while a titled
				// heading is 50 on a tablet or 42 on a phone.
				height = (m_Item.m_Title == null) ? ((ListHeadingItem)m_Item).m_Height : m_HeadingItemHeight;
			}

			setMeasuredDimension(View.MeasureSpec.getSize(wSpec), Screen.ddpY(height));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			int width = r - l, height = b - t;
			int x = Screen.ddpX(OuterGutterX), right = width - Screen.ddpX(OuterGutterX);
			int w, h;

			// right side: checkbox, or checkmark then value to its left.
			View rightView = (m_Checkbox != null) ? m_Checkbox : m_CheckView;

			if (rightView != null)
			{
				// The checkbox gets a fixed 25x25-unit box, and the checkmark its image size.
				w = (m_Checkbox != null) ? Screen.ddpX(25) : rightView.getMeasuredWidth();
				h = (m_Checkbox != null) ? Screen.ddpY(25) : rightView.getMeasuredHeight();

				rightView.layout(right - w, (height - h) / 2, right, (height + h) / 2);
				right -= w + Screen.ddpX(10);
			}

			if (m_ValueView != null)
			{
				// The value keeps its natural width unless less space is left. It is
				// right-aligned, and the title gets the rest, so a long value squeezes the title.
				w = Math.min(m_ValueView.getMeasuredWidth(), Math.max(right - x, 0));
				h = m_ValueView.getMeasuredHeight();

				m_ValueView.layout(right - w, (height - h) / 2, right, (height + h) / 2);
				right -= w + Screen.ddpX(10);
			}

			w = Math.min(m_TitleView.getMeasuredWidth(), Math.max(right - x, 0));
			h = m_TitleView.getMeasuredHeight();

			m_TitleView.layout(x, (height - h) / 2, x + w, (height + h) / 2);
		}
	}
}
