package com.galdemex.sherbet.ui.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places its children row by row into a given number of columns, separated by gutters (pixels).
 * With matched columns (the default) every column is as wide as the widest child, or shares the
 * width equally when the grid is given an exact width; otherwise each column takes the width of
 * its own widest child. Columns shrink to fit when the grid is narrower than they need. A row is
 * as tall as its tallest child, and each child fills its cell.
 */
public class GridLayout extends BasicView {
	protected int m_ColCount = 1;
	protected int m_GutterX = 0;
	protected int m_GutterY = 0;
	protected boolean m_MatchColumnWidth = true;
	protected int[] m_ColWidths = new int[0];
	protected int[] m_RowHeights = new int[0];

	public GridLayout(Context context) {
		super(context);
	}

	/**
	 * Attaches the new grid to the given parent.
	 */
	public GridLayout(ViewGroup parent, int colCount, int gutterX, int gutterY) {
		super(parent.getContext());

		m_ColCount = colCount;
		m_GutterX = gutterX;
		m_GutterY = gutterY;
		parent.addView(this);
	}

	public void setColCount(int colCount) {
		if (m_ColCount != colCount) {
			m_ColCount = colCount;
			requestLayout();
		}
	}

	public void setGutter(int gutterX, int gutterY) {
		m_GutterX = gutterX;
		m_GutterY = gutterY;
		requestLayout();
	}

	public void setGutterX(int gutterX) {
		setGutter(gutterX, m_GutterY);
	}

	public void setGutterY(int gutterY) {
		setGutter(m_GutterX, gutterY);
	}

	public void matchColumnWidth(boolean match) {
		m_MatchColumnWidth = match;
		requestLayout();
	}

	protected int getCols() {
		return Math.max(m_ColCount, 1);
	}

	/**
	 * Works out the column widths and row heights for a width spec and measures each child to its
	 * cell width.
	 */
	protected void measureCells(int widthMeasureSpec) {
		int cols = getCols();
		int count = 0;
		int[] natural = new int[cols];
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(0, 0);
				natural[count % cols] = Math.max(natural[count % cols], child.getMeasuredWidth());
				count++;
			}
		}

		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - m_GutterX * (cols - 1);
		int widest = 0;
		int total = 0;
		for (int c = 0; c < cols; c++) {
			widest = Math.max(widest, natural[c]);
			total += natural[c];
		}
		m_ColWidths = new int[cols];
		for (int c = 0; c < cols; c++) {
			if (m_MatchColumnWidth) {
				boolean fill = (mode == MeasureSpec.EXACTLY) || ((mode == MeasureSpec.AT_MOST) && (widest * cols > available));
				m_ColWidths[c] = fill ? Math.max(available / cols, 0) : widest;
			} else {
				boolean shrink = (mode != MeasureSpec.UNSPECIFIED) && (total > available) && (total > 0);
				m_ColWidths[c] = shrink ? Math.max(natural[c] * available / total, 0) : natural[c];
			}
		}

		m_RowHeights = new int[(count + cols - 1) / cols];
		count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(MeasureSpec.makeMeasureSpec(m_ColWidths[count % cols], MeasureSpec.EXACTLY), 0);
				m_RowHeights[count / cols] = Math.max(m_RowHeights[count / cols], child.getMeasuredHeight());
				count++;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureCells(widthMeasureSpec);
		int width = getPaddingLeft() + getPaddingRight() + m_GutterX * (m_ColWidths.length - 1);
		for (int w : m_ColWidths) {
			width += w;
		}
		int height = getPaddingTop() + getPaddingBottom() + m_GutterY * Math.max(m_RowHeights.length - 1, 0);
		for (int h : m_RowHeights) {
			height += h;
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		measureCells(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY));
		int cols = getCols();
		int count = 0;
		int y = getPaddingTop();
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int col = count % cols;
				int rowHeight = m_RowHeights[count / cols];
				child.layout(x, y, x + m_ColWidths[col], y + rowHeight);
				x += m_ColWidths[col] + m_GutterX;
				count++;
				if (count % cols == 0) {
					x = getPaddingLeft();
					y += rowHeight + m_GutterY;
				}
			}
		}
	}
}
