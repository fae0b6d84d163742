package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;

import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Utils;

/**
 * The TV's account, the movie or the link could not be loaded.
 */
public class UserLoadError extends YosemiteBase {
	public TextButtonControl m_CloseButton;

	public UserLoadError(Context context) {
		super(context, "We could not load your account", "Please try again later.");

		m_CloseButton = addButton("CLOSE", Utils.neutralGradientColors(), onClickExit);
	}

	@Override
	public int getType() {
		return 14;
	}
}
