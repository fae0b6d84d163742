/*
 * Stateless static helpers used across the app. The JSON readers return defaults instead of
 * throwing, so parsed data may hold null, 0 or false for missing keys. ISO dates go through one
 * regex that normalises the fraction and zone before SimpleDateFormat parses them. View factories
 * create, style and attach a child in one call, and the colour getters return a new array on every
 * call.
 */
package com.galdemex.sherbet.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the data and UI layers: JSON reading, date and time formatting, string
 * lists, view creation and the theme colours of the guide (schedule), watchlist (recording), on
 * demand (vod), search and neutral areas.
 */
public class Utils {

    // Members
    protected static final int      FlashDuration                           = 300;      // ms
    // 2014-06-01T20:00:00Z, 2014-06-01T20:00:00.123+02:00, 2014-06-01T20:00:00-0500
    protected static final Pattern  m_ISODatePattern                        = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}(?::?\\d{2})?)");

    // JSON ==============================================================================================================

    // Each reader tolerates a null object and a missing or null key, giving the default instead.
    public static String jsonString(JSONObject object, String key) {
        // Checking has and isNull first matters: optString alone turns a JSON null into the text
        // "null" and a missing key into an empty string, while this returns null for both.
        return (object != null && object.has(key) && !object.isNull(key)) ? object.optString(key) : null;
    }

    public static int jsonInt(JSONObject object, String key) {
        return jsonInt(object, key, 0);
    }

    public static int jsonInt(JSONObject object, String key, int defaultValue) {
        // optInt coerces numeric text such as "12" to 12; other non-numbers give the default.
        return object != null ? object.optInt(key, defaultValue) : defaultValue;
    }

    public static boolean jsonBoolean(JSONObject object, String key) {
        return jsonBoolean(object, key, false);
    }

    public static boolean jsonBoolean(JSONObject object, String key, boolean defaultValue) {
        return object != null ? object.optBoolean(key, defaultValue) : defaultValue;
    }

    public static double jsonDouble(JSONObject object, String key) {
        // Unlike the other readers there is no overload with a caller-chosen default, so a missing
        // key reads as 0.0.
        return object != null ? object.optDouble(key, 0.0) : 0.0;
    }

    public static Date jsonISODate(JSONObject object, String key) {
        // A missing key and unparsable text both come back as null, never as an exception.
        return parseISODate(jsonString(object, key));
    }

    // null when the key is absent or not an array
    public static ArrayList<String> jsonStringList(JSONObject object, String key) {
        JSONArray array = object != null ? object.optJSONArray(key) : null;
        // Callers get null here rather than an empty list, so they must check before iterating.
        if (array == null) return null;

        ArrayList<String> result = new ArrayList<String>();
        for (int index = 0; index < array.length(); index++) {
            // optString turns numbers into their text and a JSON null entry into the text "null".
            result.add(array.optString(index));
        }
        return result;
    }

    public static ArrayList<Integer> jsonIntegerList(JSONObject object, String key) {
        JSONArray array = object != null ? object.optJSONArray(key) : null;
        if (array == null) return null;

        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int index = 0; index < array.length(); index++) {
            // Entries that are not numbers read as 0 rather than being skipped, so the list keeps
            // the array's length.
            result.add(array.optInt(index));
        }
        return result;
    }

    // ISO-8601 date-time with "Z" or an offset, milliseconds optional. null for null, "" or bad input.
    public static Date parseISODate(String text) {
        if (text == null) return null;

        // The pattern must match the whole trimmed text, so trailing characters or a date without
        // a zone are rejected.
        Matcher matcher = m_ISODatePattern.matcher(text.trim());
        if (!matcher.matches()) return null;

        // Padding with three zeros and then keeping three digits turns any fraction into
        // milliseconds: ".5" becomes "500", ".123456" becomes "123", and no fraction gives "000".
        String fraction = (matcher.group(2) != null ? matcher.group(2) : "") + "000";
        // SimpleDateFormat's Z expects +hhmm, so the colon is removed: "+02:00" becomes "+0200",
        // and "Z" becomes "+0000".
        String zone     = matcher.group(3).equals("Z") ? "+0000" : matcher.group(3).replace(":", "");
        // An hours-only offset such as "-05" has length 3 and gets "00" appended.
        if (zone.length() == 3) zone += "00";

        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // parsing independent of the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        // Non-lenient parsing rejects impossible fields, such as month 13, instead of rolling them
        // over.
        format.setLenient(false);
        try {
            // For "2014-06-01T20:00:00.5-05" this parses "2014-06-01T20:00:00.500-0500".
            return format.parse(matcher.group(1) + "." + fraction.substring(0, 3) + zone);
        } catch (Exception exception) {
            return null;
        }
    }

    // Dates / time ======================================================================================================

    // Schedule URL segment: UTC basic form, e.g. 20141209T1400Z
    public static String formatScheduleDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmm'Z'", Locale.US);
        // Forcing UTC makes the literal Z in the pattern true; otherwise the device's local time
        // would be printed with a Z suffix.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String formatDate(Date date, String pattern) {
        // Uses the default locale, so month and day names follow the device language.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    // e.g. 8:30 PM
    public static String formatScheduleDisplayTime(Date date) {
        return formatDate(date, "h:mm a");
    }

    // e.g. Tuesday, December 9
    public static String formatScheduleStartDisplayDate(Date date) {
        return formatDate(date, "EEEE, MMMM d");
    }

    // e.g. Dec 9 at 8:30 PM
    public static String formatVODExpireDate(Date date) {
        return formatDate(date, "MMM d 'at' h:mm a");
    }

    // Duration in seconds, e.g. 1 HR 30 MIN, 45 MIN, 2 HR
    public static String formatScheduleDuration(long seconds) {
        long minutes = seconds / 60;
        // 5400 seconds is 90 minutes, giving "1 HR 30 MIN". Leftover seconds are dropped, so 59
        // seconds gives "0 MIN".
        return formatHoursMinutes(minutes / 60, minutes % 60, "HR", "MIN");
    }

    // e.g. Started 1 hr 5 min ago
    public static String formatStartedStatusString(Date start, Date now) {
        // Clamped at zero, so a start still in the future reads "Started 0 min ago" rather than a
        // negative count.
        long minutes = Math.max(0, (now.getTime() - start.getTime()) / 60000);
        return String.format("Started %s ago", formatHoursMinutes(minutes / 60, minutes % 60, "hr", "min"));
    }

    protected static String formatHoursMinutes(long hours, long minutes, String hoursUnit, String minutesUnit) {
        // Zero hours shows minutes alone even when minutes is also zero, so 0 and 0 gives "0 MIN".
        if (hours == 0) return String.format("%d %s", minutes, minutesUnit);
        if (minutes == 0) return String.format("%d %s", hours, hoursUnit);
        return String.format("%d %s %d %s", hours, hoursUnit, minutes, minutesUnit);
    }

    // Seconds as h:mm:ss, or mm:ss without hours
    public static String formatTimeInterval(long seconds, boolean includeHours) {
        if (includeHours) {
            // 3725 seconds gives "1:02:05". Hours are not padded and do not wrap at 24.
            return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        // Without hours the minutes do not wrap at 60, so 3725 seconds gives "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    // 00:00 of the calendar's day; the calendar itself is left as it is
    public static Date midnightDate(Calendar calendar) {
        // The result is midnight in the calendar's own time zone.
        Calendar midnight = (Calendar) calendar.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight.getTime();
    }

    // Strings / lists ===================================================================================================

    // Appends value, with separator only between entries
    public static void appendToParams(StringBuilder builder, String value, String separator) {
        // Only the builder's length is checked, so text already in it counts as an earlier entry:
        // "a" and then "b" with "&" gives "a&b".
        if (builder.length() > 0) builder.append(separator);
        builder.append(value);
    }

    // Upper-cases the first letter of every word
    public static String capitalizeString(String text) {
        // text must not be null. Only a letter after whitespace, or the first letter, is raised
        // and the rest keep their case, so "hELLO world" becomes "HELLO World".
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            if (index == 0 || Character.isWhitespace(chars[index - 1])) chars[index] = Character.toUpperCase(chars[index]);
        }
        return new String(chars);
    }

    public static boolean isEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean stringListContains(ArrayList<String> list, String value) {
        return list != null && list.contains(value);
    }

    // "" or null gives an empty list
    public static ArrayList<String> parseStringList(String text, String separator) {
        ArrayList<String> result = new ArrayList<String>();
        if (text != null && text.length() > 0) {
            // Quoting makes a separator such as "|" or "." literal rather than a regex. Limit -1
            // keeps empty pieces, so "a,,b" gives three entries and "a," gives two.
            result.addAll(Arrays.asList(text.split(Pattern.quote(separator), -1)));
        }
        return result;
    }

    public static String formatStringList(ArrayList<String> list, String separator) {
        return TextUtils.join(separator, list);
    }

    // Pieces of at most maxLength characters; null gives none
    public static String[] splitString(String text, int maxLength) {
        if (text == null) return new String[0];

        // Ceiling division: a 10-character text with maxLength 4 gives pieces of 4, 4 and 2
        // characters, and empty text gives none. maxLength must be positive.
        String[] result = new String[(text.length() + maxLength - 1) / maxLength];
        for (int index = 0; index < result.length; index++) {
            result[index] = text.substring(index * maxLength, Math.min(text.length(), (index + 1) * maxLength));
        }
        return result;
    }

    // Reads the whole stream as UTF-8 and closes it. A read error ends the text where it occurred.
    public static String convertStreamToString(InputStream inputStream) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            // read returns -1 only at the end of the stream. Each chunk of up to 8192 bytes is
            // appended as it arrives.
            for (int count; (count = inputStream.read(buffer)) != -1; ) {
                output.write(buffer, 0, count);
            }
            inputStream.close();
        } catch (IOException exception) {
            logToSystem(exception);
        }
        try {
            // Bytes are decoded only after all of them are read, so a multi-byte character split
            // across two reads still decodes whole. The catch covers the checked exception from
            // the charset lookup.
            return output.toString("UTF-8");
        } catch (IOException exception) {
            return "";
        }
    }

    // "#rrggbb" for <font color=...>
    public static String formatHtmlColor(int color) {
        // The mask drops the alpha byte, so 0xFF336699 gives "#336699".
        return String.format("#%06x", color & 0xFFFFFF);
    }

    public static void logToSystem(Exception exception) {
        Log.e("Sherbet", String.valueOf(exception.getMessage()), exception);
    }

    // UI helpers ========================================================================================================

    // Runs at once on the UI thread, else posts there. The view may be null.
    public static void runOnUiThread(View view, Runnable runnable) {
        // With an Activity context, Activity.runOnUiThread runs the task at once when already on
        // the UI thread and posts it otherwise. Without one, the looper check does the same by
        // hand.
        if (view != null && view.getContext() instanceof Activity) {
            ((Activity) view.getContext()).runOnUiThread(runnable);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    // Labels are single line unless told otherwise; sizes are in ddp. fontStyle as in Font.create.
    public static TextView createLabel(ViewGroup parent, String text, int size, int color) {
        return createLabel(parent, text, size, color, 3, true);
    }

    public static TextView createLabel(ViewGroup parent, CharSequence text, int size, int color, int fontStyle) {
        return createLabel(parent, text, size, color, fontStyle, true);
    }

    public static TextView createLabel(ViewGroup parent, CharSequence text, int size, int color, int fontStyle, boolean singleLine) {
        TextView label = new TextView(parent.getContext());
        initLabel(label, size, color, fontStyle);
        if (singleLine) {
            // Long text is cut with an ellipsis at the end instead of wrapping.
            label.setSingleLine();
            label.setEllipsize(TextUtils.TruncateAt.END);
        }
        label.setText(text);
        // The label is already attached to the parent when it is returned, so callers must not add
        // it again.
        parent.addView(label);
        return label;
    }

    public static void initLabel(TextView label, int size, int color, int fontStyle) {
        // The size goes through Screen.ddpY and is applied in raw pixels, so Screen does the
        // scaling, not the system's sp setting.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.ddpY(size));
        label.setTextColor(color);
        setLabelFontStyle(label, fontStyle);
        label.setPadding(0, 0, 0, 0);
    }

    public static void setLabelFontStyle(TextView label, int fontStyle) {
        label.setTypeface(Font.create(fontStyle));
    }

    public static EditText createEdit(ViewGroup parent, String text, int size, int color, int fontStyle) {
        EditText edit = new EditText(parent.getContext());
        edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.ddpY(size));
        edit.setTextColor(color);
        setLabelFontStyle(edit, fontStyle);
        edit.setSingleLine();
        // Unlike labels, edits always take a single line without an ellipsis, and they keep their
        // default padding.
        edit.setText(text);
        parent.addView(edit);
        return edit;
    }

    // Transparent button (the image behind it shows through)
    public static Button createButton(ViewGroup parent, String text, int size, int textColor, int fontStyle) {
        return createButton(parent, text, 0, size, textColor, fontStyle);
    }

    public static Button createButton(ViewGroup parent, String text, int backColor, int size, int textColor, int fontStyle) {
        return createButton(parent, text, new ColorDrawable(backColor), size, textColor, fontStyle);
    }

    // Left-to-right gradient background
    public static Button createButton(ViewGroup parent, String text, int[] gradientColors, int size, int textColor, int fontStyle) {
        // The first colour is the left edge and the last the right.
        return createButton(parent, text, new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors), size, textColor, fontStyle);
    }

    protected static Button createButton(ViewGroup parent, String text, Drawable background, int size, int textColor, int fontStyle) {
        Button button = new Button(parent.getContext());
        button.setBackgroundDrawable(background);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.ddpY(size));
        button.setTextColor(textColor);
        setLabelFontStyle(button, fontStyle);
        button.setText(text);
        parent.addView(button);
        return button;
    }

    public static ImageView createImageView(ViewGroup parent, int resourceId) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setImageResource(resourceId);
        parent.addView(imageView);
        return imageView;
    }

    // Adds to the view's current padding
    public static void updatePadding(View view, int left, int top, int right, int bottom) {
        // For example, calling this twice with 10 adds 20 in total.
        view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top,
                view.getPaddingRight() + right, view.getPaddingBottom() + bottom);
    }

    // Shows the colour on the view's background, fading back to the old background. null view: nothing.
    public static void flashBackground(View view, int color) {
        flashBackground(view, new ColorDrawable(color));
    }

    public static void flashBackground(View view, int[] colors) {
        flashBackground(view, new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
    }

    protected static void flashBackground(final View view, Drawable flash) {
        if (view == null) return;

        final Drawable background = view.getBackground();
        // Layer 0 is the flash and layer 1 the old background; startTransition fades from the
        // first to the second. A missing background becomes a transparent colour so there are
        // always two layers.
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
                flash, background != null ? background : new ColorDrawable(0) });
        view.setBackgroundDrawable(transition);
        transition.startTransition(FlashDuration);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The original drawable is put back only if the background is still a transition,
                // so a non-transition background set during the 300 ms is kept. A null original is
                // restored as null.
                if (view.getBackground() instanceof TransitionDrawable) view.setBackgroundDrawable(background);
            }
        }, FlashDuration);
    }

    // Rounded rectangle of the given size and corner radius
    public static Drawable createIndicatorDrawable(int width, int height, int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is in pixels. setSize gives the drawable an intrinsic width and height.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        drawable.setSize(width, height);
        return drawable;
    }

    // Largest size with the aspect of width x height that fits maxWidth x maxHeight (0 x 0 for an empty size)
    public static Size scaleToFit(int width, int height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0) return new Size(0, 0);

        // The smaller ratio wins: 1920x1080 into 400x300 gives ratios 0.2083 and 0.2778, so the
        // result is 400x225. It also scales up: 100x50 into 400x300 gives 400x200.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return new Size(Math.round(width * scale), Math.round(height * scale));
    }

    // Theme colours =====================================================================================================
    // Time status: -1 past, 0 now, 1 later.

    public static int[] scheduleGradientColors()            { return new int[] { 0xFF1584FC, 0xFF54C7F1 }; }
    public static int[] recordingGradientColors()           { return new int[] { 0xFFB5C800, 0xFFE7F403 }; }
    public static int[] vodGradientColors()                 { return new int[] { 0xFFE7D702, 0xFFDE9A02 }; }
    public static int[] searchGradientColors()              { return new int[] { 0xFF2E9E5B, 0xFF6FDC8C }; }
    public static int[] neutralGradientColors()             { return new int[] { 0xFF8C8C8C, 0xFFCDCDCD }; }

    public static int recordingTextColor()                  { return 0xFFE7F403; }
    public static int vodTextColor()                        { return 0xFFE7D702; }
    public static int restrictedChannelColor()              { return 0xFF6E6E6E; }
    public static int neutralTimeStatusColor()              { return 0xFFBABABA; }
    public static int neutralAvailableProgressColor()       { return 0xFF5E5E5E; }

    public static int scheduleTimeStatusColor(int timeStatus) {
        // Status 0 (now) gets its own highlight colour, later items a light grey and past items a
        // darker grey.
        return timeStatus == 0 ? 0xFF61CEFF : (timeStatus > 0 ? 0xFFE5E5E5 : 0xFF808080);
    }

    public static int recordingTimeStatusColor(int timeStatus) {
        // Past and current recordings share the recording text colour; only later ones are light
        // grey.
        return timeStatus > 0 ? 0xFFE5E5E5 : recordingTextColor();
    }

    // Bitmap helpers ====================================================================================================

    public static class Image {
        // The smallest part of the bitmap holding every pixel that is not fully transparent.
        // A bitmap without any such pixel is returned as it is.
        public static Bitmap cropTransparent(Bitmap bitmap) {
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            // Bounds start inverted, with left at width and right at -1, so the first visible
            // pixel sets all four. If right is still -1 afterwards, no visible pixel was found.
            int left = width, top = height, right = -1, bottom = -1;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The unsigned shift isolates the alpha byte of the ARGB value, and any
                    // non-zero alpha counts as visible.
                    if ((pixels[y * width + x] >>> 24) != 0) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            if (right < 0) return bitmap;
            // Bounds are inclusive, hence the +1: visible pixels from x 2 to x 5 give a width of
            // 4.
            return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
        }
    }

} // Utils
