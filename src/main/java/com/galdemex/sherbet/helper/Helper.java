package com.galdemex.sherbet.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Button;
import android.widget.ImageView;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.utils.Screen;

/**
 * Brand-specific layout. The base lays out the splash as the shared splash panel does when no
 * helper exists; a brand overrides what it places differently.
 */
public class Helper {
	protected Context m_Context;

	public Helper(Context context) {
		m_Context = context;
	}

	/**
	 * Shows the splash bitmap for the orientation and places the login and guest buttons over
	 * it, each edge a fraction of the design size (1024x600 tablet, 614x346 phone, swapped for
	 * portrait). Any orientation other than landscape takes the portrait layout.
	 */
	public void layoutSplashPanel(int dispWidth, int dispHeight, Button btnLogin, Button btnLurker, ImageView splashView, int orientation) {
		boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Per layout: design width, design height, then login and lurker edges as l, t, r, b.
		int[] e = landscape
			? (Screen.isTablet() ? new int[] {1024, 600, 920, 26, 996, 55, 662, 378, 967, 424} : new int[] {614, 346, 525, 12, 600, 40, 398, 219, 586, 246})
			: (Screen.isTablet() ? new int[] {600, 1024, 495, 28, 570, 55, 49, 544, 550, 595} : new int[] {346, 614, 258, 13, 333, 40, 18, 357, 326, 388});
		splashView.setImageBitmap(landscape ? App.appLandscapeSplashIcon : App.appPortraitSplashIcon);
		splashView.layout(0, 0, dispWidth, dispHeight);
		btnLogin.layout(dispWidth * e[2] / e[0], dispHeight * e[3] / e[1], dispWidth * e[4] / e[0], dispHeight * e[5] / e[1]);
		btnLurker.layout(dispWidth * e[6] / e[0], dispHeight * e[7] / e[1], dispWidth * e[8] / e[0], dispHeight * e[9] / e[1]);
	}
}
