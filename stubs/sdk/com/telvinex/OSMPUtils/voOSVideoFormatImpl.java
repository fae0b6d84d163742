package com.telvinex.OSMPUtils;

/**
 * STAND-IN for the vendor engine SDK's video format value (the SDK cannot be had here): the size
 * the engine is asked to render at.
 */
public class voOSVideoFormatImpl {
	public final int m_Width;
	public final int m_Height;
	public final int m_Type;

	public voOSVideoFormatImpl(int width, int height, int type) {
		m_Width = width;
		m_Height = height;
		m_Type = type;
	}
}
