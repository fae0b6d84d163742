package com.telvinex.OSMPEngine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvinex.OSMPUtils.voOSOption;
import com.telvinex.OSMPUtils.voOSVideoFormatImpl;

import java.util.ArrayList;

/**
 * STAND-IN for the vendor's native media engine (renderer), which cannot be had here. It keeps the
 * calls MovePlayerControl makes: it takes the licence and the output size, draws on the surface it
 * is given, opens the source's read buffer, and while running reports to its listener the video
 * size it renders at (event 0x0F). Losing its surface while running is a render error (event
 * 0x8000000C). Events come posted on the main thread, as from the engine's own thread. The licence
 * is kept as given: the stand-in has no decoder to unlock and checks nothing.
 */
public class voOnStreamSDK {
	public interface onEventListener {
		int onEvent(int id, int param1, int param2, Object obj);
	}

	private static final int EVENT_ERROR = 0x8000000C;
	private static final int EVENT_VIDEO_SIZE = 0x0F;
	private static final int PARAM_LICENSE = 43;
	private static final int PARAM_SCALE_RESOLUTION = 4138;
	private static final int ERROR_NOT_INITIALIZED = 1;
	private static final int ERROR_NO_SOURCE = 2;
	private static final int ERROR_NO_SURFACE = 3;

	protected final Handler m_Handler = new Handler(Looper.getMainLooper());
	protected onEventListener m_Listener = null;
	protected boolean m_Initialized = false;
	protected byte[] m_License = null;
	protected int m_Width = 0;
	protected int m_Height = 0;
	protected SurfaceView m_View = null;
	protected long m_Source = 0;
	protected boolean m_Running = false;

	// The engine watches the surface it draws on
	protected final SurfaceHolder.Callback m_SurfaceWatch = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) { }
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (m_Running) {
				m_Running = false;
				post(EVENT_ERROR, ERROR_NO_SURFACE, 0);
			}
		}
	};

	public int Init(Context context, String libPath, ArrayList<voOSOption> options, long p1, long p2, long p3) {
		if (context == null) return ERROR_NOT_INITIALIZED;
		m_Initialized = true;
		return 0;
	}

	public void Uninit() {
		Close();
		SetView(null);
		m_Initialized = false;
		m_Listener = null;
	}

	public void setEventListener(onEventListener listener) { m_Listener = listener; }

	public void SetDisplaySize(int width, int height) {
		if (m_Width == 0 || m_Height == 0) {
			m_Width = width;
			m_Height = height;
		}
	}

	public int SetParam(long id, Object value) {
		if (id == PARAM_LICENSE && value instanceof byte[]) {
			m_License = (byte[]) value;
		} else if (id == PARAM_SCALE_RESOLUTION && value instanceof voOSVideoFormatImpl) {
			m_Width = ((voOSVideoFormatImpl) value).m_Width;
			m_Height = ((voOSVideoFormatImpl) value).m_Height;
		}
		return 0;
	}

	public void SetView(SurfaceView view) {
		if (m_View != null) m_View.getHolder().removeCallback(m_SurfaceWatch);
		m_View = view;
		if (m_View != null) m_View.getHolder().addCallback(m_SurfaceWatch);
	}

	// Opens the source's read buffer
	public int Open(long readBuffer, long flags) {
		if (!m_Initialized) return ERROR_NOT_INITIALIZED;
		if (readBuffer == 0) return ERROR_NO_SOURCE;
		m_Source = readBuffer;
		return 0;
	}

	public void Close() {
		m_Running = false;
		m_Source = 0;
	}

	public long Run() {
		if (m_Source == 0) return ERROR_NO_SOURCE;
		if (m_View == null) return ERROR_NO_SURFACE;
		m_Running = true;
		post(EVENT_VIDEO_SIZE, m_Width, m_Height);
		return 0;
	}

	public void Pause() { m_Running = false; }

	public void Stop() { m_Running = false; }

	protected void post(final int id, final int param1, final int param2) {
		m_Handler.post(new Runnable() {
			public void run() {
				if (m_Listener != null) m_Listener.onEvent(id, param1, param2, null);
			}
		});
	}
}
