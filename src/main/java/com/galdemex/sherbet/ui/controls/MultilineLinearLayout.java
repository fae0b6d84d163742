package com.galdemex.sherbet.ui.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of children at their natural size, left to right with a gutter between them (pixels), that
 * wraps onto a new line whenever the next child would pass the right edge. Each line is as tall as
 * its tallest child, and children are centred vertically in their line.
 */
public class MultilineLinearLayout extends BasicView {
	protected int m_GutterX = 0;
	protected int m_GutterY = 0;

	public MultilineLinearLayout(Context context) {
		super(context);
	}

	/**
	 * Attaches the new row to the given parent.
	 */
	public MultilineLinearLayout(ViewGroup parent, int gutterX, int gutterY) {
		super(parent.getContext());

		m_GutterX = gutterX;
		m_GutterY = gutterY;
		parent.addView(this);
	}

	public void setGutter(int gutterX, int gutterY) {
		m_GutterX = gutterX;
		m_GutterY = gutterY;
		requestLayout();
	}

	/**
	 * Flows the children into lines no wider than maxWidth and lays them out when place is set.
	 * Returns { widest line, total height } without padding.
	 */
	protected int[] flow(int maxWidth, boolean place) {
		int widest = 0;
		int height = 0;
		int lineStart = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		int count = getChildCount();
		for (int i = 0; i <= count; i++) {
			View child = (i < count) ? getChildAt(i) : null;
			if ((child != null) && (child.getVisibility() == View.GONE)) {
				continue;
			}
			int w = (child != null) ? child.getMeasuredWidth() : 0;
			// The line ends at the last child or when this child no longer fits beside the others.
			if ((child == null) || ((lineWidth > 0) && (lineWidth + m_GutterX + w > maxWidth))) {
				if (place) {
					int x = getPaddingLeft();
					int y = getPaddingTop() + height;
					for (int j = lineStart; j < i; j++) {
						View lineChild = getChildAt(j);
						if (lineChild.getVisibility() != View.GONE) {
							int cw = lineChild.getMeasuredWidth();
							int ch = lineChild.getMeasuredHeight();
							int cy = y + (lineHeight - ch) / 2;
							lineChild.layout(x, cy, x + cw, cy + ch);
							x += cw + m_GutterX;
						}
					}
				}
				widest = Math.max(widest, lineWidth);
				height += lineHeight;
				if (child != null) {
					height += m_GutterY;
				}
				lineStart = i;
				lineWidth = 0;
				lineHeight = 0;
			}
			if (child != null) {
				lineWidth += ((lineWidth > 0) ? m_GutterX : 0) + w;
				lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			}
		}
		return new int[] { widest, height };
	}

	protected void measureChildren(int maxWidth) {
		int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != View.GONE) {
				getChildAt(i).measure(widthSpec, 0);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int padX = getPaddingLeft() + getPaddingRight();
		int maxWidth = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE / 2
				: MeasureSpec.getSize(widthMeasureSpec) - padX;
		measureChildren(maxWidth);
		int[] size = flow(maxWidth, false);
		setMeasuredDimension(resolveSize(size[0] + padX, widthMeasureSpec),
				resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		int maxWidth = contentWidth - getPaddingLeft() - getPaddingRight();
		measureChildren(maxWidth);
		flow(maxWidth, true);
	}
}
