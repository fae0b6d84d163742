package com.galdemex.sherbet.utils;

import android.graphics.Typeface;

/**
 * Typeface factory for the font-style codes the views pass around (createLabel, setLabelFontStyle).
 * The low four bits pick the face: 3 regular, 4 light, 5 bold, 6 condensed bold (buttons); any
 * other value gives the regular face. Adding 16 makes it italic, so 21 is bold italic.
 */
public class Font {
    public static Typeface create(int style) {
        boolean italic  = 0 != (style & 16);

        switch (style & 15) {
        case 4:     return Typeface.create("sans-serif-light", italic ? Typeface.ITALIC : Typeface.NORMAL);
        case 5:     return Typeface.create("sans-serif", italic ? Typeface.BOLD_ITALIC : Typeface.BOLD);
        case 6:     return Typeface.create("sans-serif-condensed", italic ? Typeface.BOLD_ITALIC : Typeface.BOLD);
        default:    return Typeface.create("sans-serif", italic ? Typeface.ITALIC : Typeface.NORMAL);
        }
    }
} // Font
