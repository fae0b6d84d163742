package com.veldarel.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Player-side helpers. Tablet test and UI posting follow com.galdemex.sherbet.utils.Screen/Utils.
 */
public class Utils {

    // A physical diagonal of 6 inches or more counts as a tablet (as Screen.initDisplayMetrics).
    public static boolean isTablet(Context context) {
        DisplayMetrics metrics  = context.getResources().getDisplayMetrics();
        double width            = 0.0f < metrics.xdpi ? metrics.widthPixels  / metrics.xdpi : 0.0;
        double height           = 0.0f < metrics.ydpi ? metrics.heightPixels / metrics.ydpi : 0.0;
        return 6.0 <= Math.sqrt(width * width + height * height);
    }

    // Reads the whole stream; a read error ends the data where it occurred.
    public static ByteArrayOutputStream copyRawData(InputStream inputStream) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int count; (count = inputStream.read(buffer)) != -1; ) {
                output.write(buffer, 0, count);
            }
        } catch (IOException exception) {
        }
        return output;
    }

    public static void runOnUiThread(View view, Runnable runnable) {
        com.galdemex.sherbet.utils.Utils.runOnUiThread(view, runnable);
    }
}
