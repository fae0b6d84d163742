/*
 * Keeps process-wide static display state and converts sizes between logical and device pixels.
 * initialize stores a context and passes its DisplayMetrics to initDisplayMetrics, which derives
 * per-axis scale factors from 160 logical pixels per inch over the device dpi and sets a tablet
 * flag from the physical diagonal. The conversion methods read those factors, so they work with
 * factor 1 until initialization runs. width, height, isLocked and isUnlocked read m_DisplayMetrics
 * or m_Context, which start null, so initialize must be called first. The nested Orientation class
 * maps platform orientation values onto its own three codes.
 */
package com.galdemex.sherbet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;

public class Screen {

    // Screen class ======================================================================================================

    // Constants
    public static class Orientation {
        /**
         * These codes belong to this class; currentOrientation translates the platform's
         * Configuration values into them.
         */
        public static final int Landscape                                   = 2;
        public static final int Portrait                                    = 1;
        // Orientation could not be determined
        public static final int Unknown                                      = 0;

        // Get the orientation from the configuration of the given activity context
        public static int currentOrientation(Context context) {
            // Any context that is not an Activity yields Unknown, and so do exceptions, which are
            // swallowed here.
            int result = Unknown;

            try {
                Activity activity       = null;

                if (null != context && context instanceof Activity) {
                    activity            = (Activity) context;
                }

                if (null != activity) {
                    // Delegates to the Configuration overload so both entry points share one
                    // mapping.
                    result = Orientation.currentOrientation(activity.getResources().getConfiguration());
                }

            } catch (Exception exception) { }

            return result;
        }

        /**
         * A null configuration throws inside the try, and the catch leaves the result at Unknown.
         */
        public static int currentOrientation(Configuration configuration) {
            int result = Unknown;

            try {
                // Square configurations are reported as Portrait, so callers only ever see
                // Portrait, Landscape or Unknown.
                switch (configuration.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:   result = Landscape;    break;
                case Configuration.ORIENTATION_PORTRAIT:    result = Portrait;     break;
                case Configuration.ORIENTATION_SQUARE:      result = Portrait;     break;
                case Configuration.ORIENTATION_UNDEFINED:
                default:                                    result = Unknown;       break;
                }
            } catch (Exception exception) { }

            return result;
        }

        /**
         * Unknown and every int other than 1 or 2 count as invalid.
         */
        public static boolean validOrientation(int orientation) {
            return (Portrait == orientation || Landscape == orientation);
        }
    }

    // Members
    protected static final float    m_xlpi                                  = 160.0f;   // logical pixels per inch for current screen system
    protected static final float    m_ylpi                                  = 160.0f;   // -ditto-
    protected static final float    m_ptlpi                                 =  72.0f;   // logical points per inch for current screen system
    protected static Context        m_Context                               = null;
    protected static DisplayMetrics m_DisplayMetrics                         = null;
    protected static float          m_ScaleFactorX                          = 1.0f;
    protected static float          m_ScaleFactorY                          = 1.0f;
    protected static boolean        m_IsTablet                              = false;
    protected static boolean        m_IsKindleFire                          = false;

    // Methods
    public static void initialize(Context context) {
        // Kept statically so isLocked and isUnlocked can reach the power service later; the
        // context stays referenced for the life of the process.
        m_Context                       = context;

        initDisplayMetrics(m_Context.getResources().getDisplayMetrics());
    }

    // Computes scale factors and classifies the device by its physical diagonal size in inches
    public static void initDisplayMetrics(DisplayMetrics displayMetrics) {
        m_DisplayMetrics                = displayMetrics;
        // Example: an xdpi of 320 gives 160 / 320 = 0.5. A zero or negative dpi falls back to 1
        // instead of dividing by it.
        m_ScaleFactorX                  = 0.0f < m_DisplayMetrics.xdpi ? (m_xlpi / m_DisplayMetrics.xdpi) : 1.0f;
        m_ScaleFactorY                  = 0.0f < m_DisplayMetrics.ydpi ? (m_ylpi / m_DisplayMetrics.ydpi) : 1.0f;

        // Width in inches, for example 1080 px at 432 dpi gives 2.5 in; an unusable dpi makes this
        // dimension 0.
        float physicalWidth             = 0.0f < m_DisplayMetrics.xdpi ? ((float) m_DisplayMetrics.widthPixels  / m_DisplayMetrics.xdpi) : 0.0f;
        float physicalHeight            = 0.0f < m_DisplayMetrics.ydpi ? ((float) m_DisplayMetrics.heightPixels / m_DisplayMetrics.ydpi) : 0.0f;
        // Pythagorean diagonal: 3 in by 4 in gives 5 in, which is a phone.
        double physicalSize             = Math.sqrt(Math.pow(physicalWidth, 2) + Math.pow(physicalHeight, 2));

        // Inclusive threshold, so exactly 6.0 in counts as a tablet; if both dpi values are
        // unusable the diagonal is 0 and the device is a phone.
        m_IsTablet                      = 6.0 <= physicalSize;

        // Exact, case-sensitive comparison of the whole model string.
        m_IsKindleFire                  = Build.MODEL.contentEquals("Kindle Fire");
    }

    public static int dipX(int ddpX) {
        // Multiplies by the scale factor and rounds to nearest: 100 at factor 0.5 gives 50.
        return Math.round(((float)ddpX) * m_ScaleFactorX);
    }

    public static int dipY(int ddpY) {
        return Math.round(((float)ddpY) * m_ScaleFactorY);
    }

    public static int ddpX(int dipX) {
        // Divides by the factor, the inverse of dipX, but rounding can break round trips: at
        // factor 0.5, dipX(3) = round(1.5) = 2 and ddpX(2) = 4.
        return Math.round(((float)dipX) / m_ScaleFactorX);
    }

    public static int ddpY(int dipY) {
        return Math.round(((float)dipY) / m_ScaleFactorY);

    }

    public static int dipFromPoint(int pt) {
        // Points to logical pixels at 160/72: 9 pt gives 20. The X constant is used, which equals
        // the Y constant.
        return Math.round(((float)pt) * m_xlpi / m_ptlpi);
    }

    public static int ddpFromPoint(int pt) {
        // Chains point conversion with the Y-axis scale: 9 pt gives 20, and at factor 0.5 ddpY(20)
        // gives 40.
        return Screen.ddpY(Screen.dipFromPoint(pt));
     }

    // Device methods
    public static int width() {
        // Reads the stored metrics object, so it needs initialize or initDisplayMetrics first.
        return m_DisplayMetrics.widthPixels;
    }

    public static int height() {
        return m_DisplayMetrics.heightPixels;
    }

    public static boolean  isTablet() {
        return m_IsTablet;
    }

    public static boolean  isPhone() {
        // Plain negation, so a device whose dpi could not be used also counts as a phone.
        return !m_IsTablet;
    }

    // Kindle Fire methods
    public static boolean isKindleFire() {
        return m_IsKindleFire;
    }

    public static int kindleFireBottomBarHeight() {
        // Fixed value, independent of the display metrics and of the model flag.
        return 20;
    }

    public static boolean isLocked() {
        // Locked here means only that PowerManager reports the screen off.
        PowerManager    pm          =  (PowerManager) m_Context.getSystemService(Context.POWER_SERVICE);
        return !pm.isScreenOn();
    }

    public static boolean isUnlocked() {
        PowerManager    pm          =  (PowerManager) m_Context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

} // Screen
