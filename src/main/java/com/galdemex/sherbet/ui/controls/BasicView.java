package com.galdemex.sherbet.ui.controls;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Base view whose layout is computed in code: onLayout passes the size to doLayout(int, int), and
 * doLayout() lays the content out again at the current size.
 */
public class BasicView extends ViewGroup {

	public BasicView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		doLayout(r - l, b - t);
	}

	public void doLayout() {
		doLayout(getWidth(), getHeight());
	}

	/**
	 * Lays out the children inside a content area of the given size. Subclasses override it.
	 */
	protected void doLayout(int contentWidth, int contentHeight) {
	}
}
