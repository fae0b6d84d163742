package com.lanvidor.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Button;
import android.widget.ImageView;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.utils.Screen;

public class Helper extends com.galdemex.sherbet.helper.Helper	{
	
	public Helper(Context context) {
		super(context);
	}
	
	@Override
	public void layoutSplashPanel(int dispWidth, int dispHeight, Button btnLogin, Button btnLurker, ImageView splashView, int orientation)	{
		
		int loginLeft, loginRight, loginTop, loginBottom;
		// Any orientation other than landscape, including undefined, takes the portrait branch.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)	{
			splashView.setImageBitmap(App.appLandscapeSplashIcon);
			if (Screen.isTablet())	{	// for Android Tablet
				// Positions are fractions of a design size and scale with the display. Multiplying
				// before dividing keeps integer precision. At 2048 wide, left is 1840 and right is
				// 1992.
				loginLeft = dispWidth * 920 / 1024;	// pos x 
				loginRight = dispWidth * 996 / 1024;	// pos x + width
				loginTop = dispHeight * 26 / 600;	// pos y
				loginBottom = dispHeight * 55 / 600;	// pos y + height
			}
			else	{	// for Android Phone
				loginLeft = dispWidth * 511 / 614;	// pos x 
				loginRight = dispWidth * 586 / 614;	// pos x + width
				loginTop = dispHeight * 27 / 346;	// pos y
				loginBottom = dispHeight * 55 / 346;	// pos y + height
			}
		}
		else	{	// Portrait
			splashView.setImageBitmap(App.appPortraitSplashIcon);
			if (Screen.isTablet())	{	// for Android Tablet
				loginLeft = dispWidth * 495 / 600;	// pos x 
				loginRight = dispWidth * 570 / 600;	// pos x + width
				loginTop = dispHeight * 28 / 1024;	// pos y
				loginBottom = dispHeight * 55 / 1024;	// pos y + height
			}
			else	{	// for Android Phone
				loginLeft = dispWidth * 244 / 346;	// pos x 
				loginRight = dispWidth * 319 / 346;	// pos x + width
				loginTop = dispHeight * 28 / 614;	// pos y
				loginBottom = dispHeight * 55 / 614;	// pos y + height
			}
		}
		
		splashView.layout(0, 0, dispWidth, dispHeight);
		// layout() takes left, top, right, bottom, so loginRight and loginBottom are edges, not sizes.
		btnLogin.layout(loginLeft, loginTop, loginRight, loginBottom);
		
		// collapse lurker button to zero size to make it unavailable
		btnLurker.layout(0, 0, 0, 0);
	}
}
