package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;
import android.view.View;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Utils;

/**
 * The TV had nothing playing to continue here. OK forgets the TV and returns to the app (status 100).
 */
public class NothingToPull extends YosemiteBase {
	public TextButtonControl m_OkButton;

	public NothingToPull(Context context) {
		super(context, "Nothing to continue", "Nothing is playing on your TV.");

		m_OkButton = addButton("OK", Utils.scheduleGradientColors(), new View.OnClickListener() {
			public void onClick(View v) {
				SherbetData.getInstance().clearSamsungIds();
				SherbetData.getInstance().setStatus(100);
			}
		});
	}

	@Override
	public int getType() {
		return 15;
	}
}
