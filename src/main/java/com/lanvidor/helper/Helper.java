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
		
		int loginMargin_L, loginMargin_R, loginMargin_T, loginMargin_B;
		// Any orientation other than landscape, including undefined, takes the portrait branch.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)	{
			splashView.setImageBitmap(App.appLandscapeSplashIcon);
			if (Screen.isTablet())	{	// for Android Tablet
				// Positions are fractions of a design size and scale with the display. Multiplying
				// before dividing keeps integer precision. At 2048 wide, left is 1840 and right is
				// 1992.
				loginMargin_L = dispWidth * 920 / 1024;	// pos x 
				loginMargin_R = dispWidth * 996 / 1024;	// pos x + width
				loginMargin_T = dispHeight * 26 / 600;	// pos y
				loginMargin_B = dispHeight * 55 / 600;	// pos y + height
			}
			else	{	// for Android Phone
				loginMargin_L = dispWidth * 511 / 614;	// pos x 
				loginMargin_R = dispWidth * 586 / 614;	// pos x + width
				loginMargin_T = dispHeight * 27 / 346;	// pos y
				loginMargin_B = dispHeight * 55 / 346;	// pos y + height
			}
		}
		else	{	// Portrait
			splashView.setImageBitmap(App.appPortraitSplashIcon);
			if (Screen.isTablet())	{	// for Android Tablet
				loginMargin_L = dispWidth * 495 / 600;	// pos x 
				loginMargin_R = dispWidth * 570 / 600;	// pos x + width
				loginMargin_T = dispHeight * 28 / 1024;	// pos y
				loginMargin_B = dispHeight * 55 / 1024;	// pos y + height
			}
			else	{	// for Android Phone
				loginMargin_L = dispWidth * 244 / 346;	// pos x 
				loginMargin_R = dispWidth * 319 / 346;	// pos x + width
				loginMargin_T = dispHeight * 28 / 614;	// pos y
				loginMargin_B = dispHeight * 55 / 614;	// pos y + height
			}
		}
		
		splashView.layout(0, 0, dispWidth, dispHeight);
		// layout() takes left, top, right, bottom, so the R and B values are edges, not sizes.
		btnLogin.layout(loginMargin_L, loginMargin_T, loginMargin_R, loginMargin_B);
		
		// collapse lurker button to zero size to make it unavailable
		btnLurker.layout(0, 0, 0, 0);
	}
}
