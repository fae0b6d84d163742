package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdemex.sherbet.MainActivity;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentBar;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * Base of the startup panels of a launch for a movie (the outside account service's flow, named
 * Yosemite): signing in, linking the accounts, renting, and the remote TV's answers. Each is one
 * centred column of a title, a message, what the panel adds and its buttons, in the order added.
 * MainFrame picks the panel by getType() and tells it of each new status through updateStatus().
 */
public abstract class YosemiteBase extends ContentBar {
	public static final int titleFontSize = 24;
	public static final int fontSize = 18;

	public TextView m_TitleLabel;
	public TextView m_MessageLabel;

	public YosemiteBase(Context context, String title, CharSequence message) {
		super(context);

		setBackgroundColor(0xFF000000);
		m_TitleLabel = Utils.createLabel(this, title, titleFontSize, 0xFFE5E5E5, 5, false);
		m_MessageLabel = Utils.createLabel(this, message, fontSize, 0xFFA1A1A1, 3, false);
	}

	public abstract int getType();

	/**
	 * Steps back within the flow; false when there is no step back (MainFrame then offers to exit,
	 * or stops unwinding). A step changes the status at once, so asking again gives false.
	 */
	public boolean goBack() {
		return false;
	}

	/**
	 * A step back to the given status, taken once: false when already there.
	 */
	protected boolean stepBackTo(int status) {
		if (SherbetData.getInstance().getStatus() == status)
			return false;
		SherbetData.getInstance().setStatus(status);
		return true;
	}

	public void updateStatus() {
	}

	protected TextButtonControl addButton(String title, int[] colors, View.OnClickListener listener) {
		TextButtonControl button = new TextButtonControl(this, title, titleFontSize, 0xFF000000, 5);
		button.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
		button.setOnClickListener(listener);
		return button;
	}

	protected EditText addEdit(String text, int inputType) {
		EditText edit = Utils.createEdit(this, text, fontSize, 0xFFFFFFFF, 3);
		edit.setBackgroundColor(0xFF4D4D4D);
		edit.setInputType(inputType);
		return edit;
	}

	protected View.OnClickListener setDataStatus(final int status) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				SherbetData.getInstance().setStatus(status);
			}
		};
	}

	/**
	 * Forgets the TV and returns to the app (status 100).
	 */
	protected View.OnClickListener onClickForgetTv = new View.OnClickListener() {
		public void onClick(View v) {
			SherbetData.getInstance().clearSamsungIds();
			SherbetData.getInstance().setStatus(100);
		}
	};

	/**
	 * Leaves the app for the outside service's app that opened it.
	 */
	protected View.OnClickListener onClickExit = new View.OnClickListener() {
		public void onClick(View v) {
			MainActivity.getInstance().exit(true);
		}
	};

	@Override
	protected void doLayout(int panelWidth, int panelHeight) {
		boolean landscape = (m_Orientation == Configuration.ORIENTATION_LANDSCAPE);
		// Column widths as the login panel's: phone 3/4 portrait, 1/2 landscape; tablet 1/2, 1/3.
		int contentWidth = Screen.isPhone() ? (landscape ? panelWidth / 2 : panelWidth * 3 / 4) : (landscape ? panelWidth / 3 : panelWidth / 2);
		int gutter = Screen.ddpY(20), buttonHeight = Screen.ddpY(60);
		int contentHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view.getVisibility() == GONE)
				continue;
			view.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
			contentHeight += ((view instanceof TextButtonControl) ? buttonHeight : view.getMeasuredHeight()) + gutter;
		}
		int x = Math.max((panelWidth - contentWidth) / 2, 0);
		int y = Math.max((panelHeight - contentHeight) / 2, 0);
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view.getVisibility() == GONE)
				continue;
			boolean fullWidth = (view instanceof TextButtonControl) || (view instanceof EditText);
			int h = (view instanceof TextButtonControl) ? buttonHeight : view.getMeasuredHeight();
			view.layout(x, y, x + (fullWidth ? contentWidth : view.getMeasuredWidth()), y + h);
			y += h + gutter;
		}
	}
}
