package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;
import android.view.View;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Utils;

/**
 * The TV to continue from did not answer. OK forgets the TV and returns to the app (status 100).
 */
public class ListenerNotFound extends YosemiteBase {
	public TextButtonControl m_OkButton;

	public ListenerNotFound(Context context) {
		super(context, "Your TV could not be found", "Make sure your TV is on and on the same network as this device.");

		m_OkButton = addButton("OK", Utils.scheduleGradientColors(), new View.OnClickListener() {
			public void onClick(View v) {
				SherbetData.getInstance().clearSamsungIds();
				SherbetData.getInstance().setStatus(100);
			}
		});
	}

	@Override
	public int getType() {
		return 8;
	}
}
