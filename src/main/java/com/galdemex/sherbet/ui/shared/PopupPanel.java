package com.galdemex.sherbet.ui.shared;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup window around a panel on tablets. It takes the focus and is closed by a touch outside it
 * unless the owner turns that off; the owner sizes and places it.
 */
public class PopupPanel extends PopupWindow {
	public static final int BackgroundColor = 0xFF282828;

	public PopupPanel(Context context, ViewGroup contentView) {
		super(context);

		setContentView(contentView);
		setBackgroundDrawable(new ColorDrawable(BackgroundColor));
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
	}
}
