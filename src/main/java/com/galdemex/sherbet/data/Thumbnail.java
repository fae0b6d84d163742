package com.galdemex.sherbet.data;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * An image reference: its URL, its natural size and whether the server scales it on request.
 * The JSON form is {"url": ..., "width": ..., "height": ..., "resizable": true|false}.
 */
public class Thumbnail {
	protected String m_url = null;
	protected int m_width = 0;
	protected int m_height = 0;
	protected boolean m_resizable = false;

	public Thumbnail(String url) {
		m_url = url;
	}

	/**
	 * Null when there is no data.
	 */
	public static Thumbnail fromData(JSONObject data) {
		if (data == null)
			return null;
		Thumbnail thumbnail = new Thumbnail(data.optString("url", null));
		thumbnail.m_width = data.optInt("width");
		thumbnail.m_height = data.optInt("height");
		thumbnail.m_resizable = data.optBoolean("resizable");
		return thumbnail;
	}

	public String url() {
		return m_url;
	}

	public int width() {
		return m_width;
	}

	public int height() {
		return m_height;
	}

	public boolean canResize() {
		return m_resizable && !isEmpty();
	}

	public boolean isEmpty() {
		return m_url == null || m_url.length() == 0;
	}

	/**
	 * The URL of this image scaled by the server to width x height.
	 */
	public String thumbUrl(int width, int height) {
		if (isEmpty())
			return null;
		return String.format("%s%sw=%d&h=%d", m_url, m_url.indexOf('?') < 0 ? "?" : "&", width, height);
	}

	/**
	 * True when the image covers a box of width x height without being scaled up.
	 */
	public boolean isThumbSuitable(Bitmap image, int width, int height) {
		return image != null && image.getWidth() >= width && image.getHeight() >= height;
	}
}
