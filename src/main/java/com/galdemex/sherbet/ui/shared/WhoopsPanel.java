/*
 * Stacks a title label, a message label and a MultilineLinearLayout row holding OK and CANCEL.
 * Both buttons come from createButton and share one click path that passes the button's fixed
 * cancelled flag to the listener. The panel neither closes itself nor keeps any other state.
 */
package com.galdemex.sherbet.ui.shared;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galdemex.sherbet.ui.controls.MultilineLinearLayout;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * Message panel with a title, a text and two buttons: OK reports onCompleted(false), CANCEL
 * reports onCompleted(true). The owner shows and hides it.
 */
public class WhoopsPanel extends LinearLayout {

	public interface Listener {
		void onCompleted(boolean cancelled);
	}

	protected Listener m_Listener = null;

	public WhoopsPanel(Context context, String title, CharSequence message, Listener listener) {
		super(context);

		m_Listener = listener;
		setOrientation(LinearLayout.VERTICAL);

		Utils.createLabel(this, title, Screen.isTablet() ? 24 : 20, 0xFFE5E5E5, 5, false)
				.setPadding(0, 0, 0, Screen.ddpY(10));
		Utils.createLabel(this, message, 16, 0xFFA1A1A1, 3, false);

		// Buttons are spaced 10 units apart, and the row's top padding of 22 separates it from the
		// message.
		MultilineLinearLayout buttons = new MultilineLinearLayout(this, Screen.ddpX(10), Screen.ddpY(10));
		buttons.setPadding(0, Screen.ddpY(22), 0, 0);
		createButton(buttons, "OK", false);
		createButton(buttons, "CANCEL", true);
	}

	protected void createButton(ViewGroup parent, String title, final boolean cancelled) {
		// CANCEL gets a dimmer grey title than OK; the background, padding and minimum size are
		// the same for both.
		TextButtonControl button = new TextButtonControl(parent, title, Screen.isTablet() ? 18 : 16, cancelled ? 0xFF9E9E9E : 0xFFFFFFFF, 6);
		button.setBackgroundColor(0xFF5E5E5E);
		int padX = Screen.ddpX(Screen.isTablet() ? 25 : 15);
		int padY = Screen.ddpY(5);
		button.setPadding(padX, padY, padX, padY);
		button.setMinSize(Screen.ddpX(42), Screen.ddpY(32));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener, taps on either button do nothing.
				if (m_Listener != null) {
					m_Listener.onCompleted(cancelled);
				}
			}
		});
	}
}
