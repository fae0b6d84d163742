package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;

import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Utils;

/**
 * The TV had nothing playing to continue here. OK forgets the TV and returns to the app (status 100).
 */
public class NothingToPull extends YosemiteBase {
	public TextButtonControl m_OkButton;

	public NothingToPull(Context context) {
		super(context, "Nothing to continue", "Nothing is playing on your TV.");

		m_OkButton = addButton("OK", Utils.scheduleGradientColors(), onClickForgetTv);
	}

	@Override
	public int getType() {
		return 15;
	}
}
