package com.galdemex.sherbet.ui.controls;

import android.content.Context;
import android.view.View;

/**
 * Blank view that asks for a fixed size in pixels, used to leave room in linear layouts.
 */
public class SpacingView extends View {
	protected int m_Width = 0;
	protected int m_Height = 0;

	public SpacingView(Context context, int width, int height) {
		super(context);

		m_Width = width;
		m_Height = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(m_Width, widthMeasureSpec), resolveSize(m_Height, heightMeasureSpec));
	}
}
