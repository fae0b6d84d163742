package com.galdemex.sherbet.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images over HTTP on background threads and keeps them in memory by URL. loadImage returns
 * a cached image at once, or null and reports the finished request later: to the request's
 * listener on the loading thread, and to every SherbetData.Listener.onImageLoaded on the UI
 * thread. Requests for a URL already loading wait for that load; a failed load reports no image.
 */
public class ImageCache {
	public static class Listener {
		public void onImageLoaded(Request request) {
		}
	}

	public static class Request {
		protected String m_Url;
		protected Object m_Data;
		protected Listener m_Listener;
		protected Bitmap m_Image = null;

		protected Request(String url, Object data, Listener listener) {
			m_Url = url;
			m_Data = data;
			m_Listener = listener;
		}

		public String getUrl() {
			return m_Url;
		}

		public Object getData() {
			return m_Data;
		}

		public Bitmap getImage() {
			return m_Image;
		}
	}

	private static ImageCache m_Instance = null;

	protected final LruCache<String, Bitmap> m_Cache = new LruCache<String, Bitmap>((int)Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap image) {
			return image.getByteCount();
		}
	};
	// URLs that gave no image are not asked for again, so a listener that asks anew on every
	// callback cannot loop.
	protected final HashSet<String> m_Failed = new HashSet<String>();
	protected final HashMap<String, ArrayList<Request>> m_Pending = new HashMap<String, ArrayList<Request>>();
	protected final ExecutorService m_Executor = Executors.newFixedThreadPool(2);

	public static synchronized ImageCache getInstance() {
		if (m_Instance == null)
			m_Instance = new ImageCache();
		return m_Instance;
	}

	public Bitmap loadImage(String url, Listener listener) {
		return load(new Request(url, null, listener));
	}

	/**
	 * data comes back as the finished request's getData(), so listeners can tell their images.
	 */
	public Bitmap loadImage(String url, Object data) {
		return load(new Request(url, data, null));
	}

	protected Bitmap load(Request request) {
		final String url = request.m_Url;
		synchronized (m_Pending) {
			Bitmap image = m_Cache.get(url);
			if (image != null || m_Failed.contains(url))
				return image;
			ArrayList<Request> waiting = m_Pending.get(url);
			if (waiting != null) {
				waiting.add(request);
				return null;
			}
			waiting = new ArrayList<Request>();
			waiting.add(request);
			m_Pending.put(url, waiting);
		}
		m_Executor.execute(new Runnable() {
			public void run() {
				finish(url, download(url));
			}
		});
		return null;
	}

	protected Bitmap download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				InputStream stream = connection.getInputStream();
				try {
					return BitmapFactory.decodeStream(stream);
				} finally {
					stream.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.d("Sherbet", String.format("ImageCache (%s) exception: %s", url, e.toString()));
			return null;
		}
	}

	protected void finish(String url, Bitmap image) {
		ArrayList<Request> waiting;
		synchronized (m_Pending) {
			if (image != null)
				m_Cache.put(url, image);
			else
				m_Failed.add(url);
			waiting = m_Pending.remove(url);
		}
		for (Request request : waiting) {
			request.m_Image = image;
			try {
				if (request.m_Listener != null)
					request.m_Listener.onImageLoaded(request);
			} catch (Exception e) {
				Log.d("Sherbet", String.format("ImageCache (%s) listener exception: %s", url, e.toString()));
			}
			SherbetData.getInstance().notifyListeners("onImageLoaded", request);
		}
	}
}
