package com.galdemex.sherbet;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdemex.sherbet.helper.Helper;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.utils.Screen;

/**
 * The application: measures the screen before any view is built, then loads the title, the
 * brand's icons and splash images (tablet or phone art), and creates the brand's helper.
 * A brand subclasses it and overrides createHelperInstance.
 */
public class App extends Application {
	public static String appTitle = null;
	public static Bitmap appLoadingIcon = null;
	public static Bitmap appMainIcon = null;
	public static Bitmap appLandscapeSplashIcon = null;
	public static Bitmap appPortraitSplashIcon = null;
	public static boolean movePlayerEnabled = true;

	protected static App m_Instance = null;
	protected static Helper m_HelperInstance = null;

	public static Context getInstance() {
		return m_Instance;
	}

	/**
	 * Null when the brand has no helper.
	 */
	public static Helper getHelperInstance() {
		return m_HelperInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_Instance = this;
		Screen.initialize(this);

		boolean tablet = Screen.isTablet();
		appTitle = getString(R.string.app_title);
		appLoadingIcon = loadBitmap(tablet ? R.drawable.app_icon_loading_tablet : R.drawable.app_icon_loading_phone);
		appMainIcon = loadBitmap(tablet ? R.drawable.app_icon_main_tablet : R.drawable.app_icon_main_phone);
		appLandscapeSplashIcon = loadBitmap(tablet ? R.drawable.splash_tablet_landscape : R.drawable.splash_phone_landscape);
		appPortraitSplashIcon = loadBitmap(tablet ? R.drawable.splash_tablet_portrait : R.drawable.splash_phone_portrait);

		m_HelperInstance = createHelperInstance(this);
		if (movePlayerEnabled)
			new SherbetPlayerControl(this);
	}

	protected Helper createHelperInstance(Context context) {
		return new Helper(context);
	}

	protected Bitmap loadBitmap(int id) {
		return BitmapFactory.decodeResource(getResources(), id);
	}
}
