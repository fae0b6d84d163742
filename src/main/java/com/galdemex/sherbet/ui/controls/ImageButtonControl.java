package com.galdemex.sherbet.ui.controls;

import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Clickable icon: the image keeps its natural size and is centred in whatever bounds the control is
 * given. The constructor attaches the new control to the given parent.
 */
public class ImageButtonControl extends BasicView {
	protected ImageView m_ImageView = null;

	public ImageButtonControl(ViewGroup parent, int resId) {
		super(parent.getContext());

		m_ImageView = new ImageView(getContext());
		m_ImageView.setImageResource(resId);
		addView(m_ImageView);

		setClickable(true);
		parent.addView(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		m_ImageView.measure(0, 0);
		int w = getPaddingLeft() + m_ImageView.getMeasuredWidth() + getPaddingRight();
		int h = getPaddingTop() + m_ImageView.getMeasuredHeight() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		m_ImageView.measure(0, 0);
		int w = m_ImageView.getMeasuredWidth();
		int h = m_ImageView.getMeasuredHeight();
		int x = (contentWidth - w) / 2;
		int y = (contentHeight - h) / 2;
		m_ImageView.layout(x, y, x + w, y + h);
	}
}
