/*
 * Adds its own measuring and placement to the text button: onMeasure sizes the row from the title,
 * sub-title, icon column and padding, and doLayout puts the text block at the left and the icon
 * and spinner against the right padding. Both rely on getIconColumnWidth to split the width
 * between text and icon.
 */
package com.galdemex.sherbet.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * Row button of the command popups: a left-aligned title with an optional sub-title below it, and
 * a column on the right for an optional icon (the check mark of the current choice). The icon
 * column keeps its width whether or not an icon is set, so titles of a list line up.
 */
public class CommandButtonControl extends TextButtonControl {
	protected static final int IconGutterX = 10;

	protected TextView m_SubTitleView = null;
	protected ImageView m_RightIconView = null;
	/**
	 * Pixels kept for the icon column even when no icon is set; 0 lets the column collapse when
	 * there is no icon.
	 */
	protected int m_RightIconWidth = 0;

	public CommandButtonControl(Context context) {
		super(context);
	}

	/**
	 * The label is created only on the first call; later calls restyle and retext the same label,
	 * so a second sub-title is never added.
	 */
	public void initSubTitle(String subTitle, int textSize, int textColor, int fontStyle) {
		if (m_SubTitleView == null) {
			m_SubTitleView = Utils.createLabel(this, subTitle, textSize, textColor, fontStyle);
		} else {
			Utils.initLabel(m_SubTitleView, textSize, textColor, fontStyle);
			m_SubTitleView.setText(subTitle);
		}
	}

	public void setRightIconWidth(int width) {
		m_RightIconWidth = width;
	}

	public void setRightIcon(Bitmap icon) {
		if (m_RightIconView == null) {
			m_RightIconView = new ImageView(getContext());
			addView(m_RightIconView);
		}
		m_RightIconView.setImageBitmap(icon);
	}

	/**
	 * A reserved 24 with a 20-pixel icon gives ddpX(10) + 24; with neither, the result is 0 and no
	 * gutter is added.
	 */
	protected int getIconColumnWidth() {
		int iconWidth = Math.max(m_RightIconWidth, (m_RightIconView != null) ? m_RightIconView.getMeasuredWidth() : 0);
		return (iconWidth > 0) ? Screen.ddpX(IconGutterX) + iconWidth : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		m_TitleView.measure(0, 0);
		int textWidth = m_TitleView.getMeasuredWidth();
		int textHeight = m_TitleView.getMeasuredHeight();
		if (m_SubTitleView != null) {
			m_SubTitleView.measure(0, 0);
			textWidth = Math.max(textWidth, m_SubTitleView.getMeasuredWidth());
			textHeight += m_SubTitleView.getMeasuredHeight();
		}
		int iconHeight = 0;
		if (m_RightIconView != null) {
			m_RightIconView.measure(0, 0);
			iconHeight = m_RightIconView.getMeasuredHeight();
		}
		// The specs are not read here: the size follows the content and is only floored at the
		// minimum width and height.
		int width = Math.max(getPaddingLeft() + textWidth + getIconColumnWidth() + getPaddingRight(), m_MinWidth);
		int height = Math.max(getPaddingTop() + Math.max(textHeight, iconHeight) + getPaddingBottom(), m_MinHeight);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		int left = getPaddingLeft();
		int right = contentWidth - getPaddingRight();
		int iconColumnWidth = getIconColumnWidth();
		// Clamped at 0 so that a narrow row gives the labels no negative width.
		int textWidth = Math.max(right - iconColumnWidth - left, 0);

		// Title and sub-title are centred vertically as one block.
		m_TitleView.measure(0, 0);
		int titleHeight = m_TitleView.getMeasuredHeight();
		int subTitleHeight = 0;
		if (m_SubTitleView != null) {
			m_SubTitleView.measure(0, 0);
			subTitleHeight = m_SubTitleView.getMeasuredHeight();
		}
		// Height 60, padding 5 top and bottom, title 20 and sub-title 14 give y = 5 + (60 - 10 -
		// 34) / 2 = 13.
		int y = getPaddingTop() + (contentHeight - getPaddingTop() - getPaddingBottom() - titleHeight - subTitleHeight) / 2;
		// Cut to textWidth so that a long title stops short of the icon column.
		m_TitleView.layout(left, y, left + Math.min(m_TitleView.getMeasuredWidth(), textWidth), y + titleHeight);
		y += titleHeight;
		if (m_SubTitleView != null) {
			m_SubTitleView.layout(left, y, left + Math.min(m_SubTitleView.getMeasuredWidth(), textWidth), y + subTitleHeight);
		}

		if (m_RightIconView != null) {
			m_RightIconView.measure(0, 0);
			int w = m_RightIconView.getMeasuredWidth();
			int h = m_RightIconView.getMeasuredHeight();
			// Flush right at the padding edge, not centred in the reserved column.
			int x = right - w;
			int iy = (contentHeight - h) / 2;
			m_RightIconView.layout(x, iy, x + w, iy + h);
		}

		// The spinner sits over the icon column while a command runs.
		if (m_ProgressBar != null) {
			// Placed the same way as the icon, so it covers the icon when both exist.
			m_ProgressBar.measure(0, 0);
			int w = m_ProgressBar.getMeasuredWidth();
			int h = m_ProgressBar.getMeasuredHeight();
			int x = right - w;
			int py = (contentHeight - h) / 2;
			m_ProgressBar.layout(x, py, x + w, py + h);
		}
	}
}
