package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;

import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Utils;

/**
 * The TV to continue from did not answer. OK forgets the TV and returns to the app (status 100).
 */
public class ListenerNotFound extends YosemiteBase {
	public TextButtonControl m_OkButton;

	public ListenerNotFound(Context context) {
		super(context, "Your TV could not be found", "Make sure your TV is on and on the same network as this device.");

		m_OkButton = addButton("OK", Utils.scheduleGradientColors(), onClickForgetTv);
	}

	@Override
	public int getType() {
		return 8;
	}
}
