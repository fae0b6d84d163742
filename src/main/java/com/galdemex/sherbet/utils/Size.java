/*
 * Holds a width and a height set in the constructor and read through the two getters. Nothing in
 * this class changes them afterwards.
 */
package com.galdemex.sherbet.utils;

/**
 * Width/height pair, as returned by Utils.scaleToFit.
 */
public class Size {
    protected int m_Width;
    protected int m_Height;

    public Size(int width, int height) {
        m_Width     = width;
        m_Height    = height;
    }

    public int width() {
        return m_Width;
    }

    public int height() {
        return m_Height;
    }
} // Size
