package com.galdemex.sherbet.ui.controls;

import android.content.Context;
import android.widget.ImageView;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.utils.Screen;

/**
 * A row of star icons for a rating from 0 to 1. Each star shows full, half or empty depending on
 * how much of it the rating covers: with 4 stars a value of 0.6 covers 2.4 stars, giving two full
 * stars, one half star (from a quarter covered) and one empty star.
 */
public class StarRatingControl extends BasicView {
	protected static final int GutterX = 2;

	protected float m_Value = 0;

	public StarRatingControl(Context context) {
		super(context);
	}

	public void setIconCount(int count) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			addView(new ImageView(getContext()));
		}
		updateIcons();
	}

	public void setValue(float value) {
		m_Value = Math.max(Math.min(value, 1.0f), 0.0f);
		updateIcons();
	}

	protected void updateIcons() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			float covered = m_Value * count - i;
			int resId = (covered >= 0.75f) ? R.drawable.rating_icon_on
					: (covered >= 0.25f) ? R.drawable.rating_icon_mid : R.drawable.rating_icon_off;
			((ImageView) getChildAt(i)).setImageResource(resId);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(0, 0);
			width += ((i > 0) ? Screen.ddpX(GutterX) : 0) + getChildAt(i).getMeasuredWidth();
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			int w = getChildAt(i).getMeasuredWidth();
			int h = getChildAt(i).getMeasuredHeight();
			int y = (contentHeight - h) / 2;
			getChildAt(i).layout(x, y, x + w, y + h);
			x += w + Screen.ddpX(GutterX);
		}
	}
}
