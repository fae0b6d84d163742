/*
 * Hosts a SurfaceView inside a RelativeLayout wrapper and sizes that wrapper to the video aspect
 * ratio, centred within this view group. A SurfaceHolder callback records the holder while the
 * surface exists, drops it on destruction and notifies registered Listeners. setVideoSize and
 * surface creation re-run layout only once both a holder and a nonzero video size exist. activate
 * and deactivate link a MovePlayerControl back to this window. enableSurface(false) lays an opaque
 * black view over the whole window, and doLayout keeps it at full size.
 */
package com.veldarel.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashSet;

public class MovePlayerWindow extends ViewGroup {

    // Listener class ======================================================================================================

    public static class Listener {
        /**
         * Concrete class with empty methods, so subclasses override only the events they need.
         */
        public Listener() { }
        public void onSurfaceCreated() { }
        public void onSurfaceDestroyed() { }
    }

    // Members
    protected RelativeLayout                m_SurfaceWrapper                 = null;
    protected SurfaceView                   m_SurfaceView                    = null;
    /**
     * Set only by the surface callback and null whenever no surface exists.
     */
    protected SurfaceHolder                 m_SurfaceHolder                  = null;
    /**
     * Non-null only while the surface is disabled.
     */
    protected View                          m_SurfaceLayerView               = null;
    protected MovePlayerControl             m_MovePlayerControl              = null;
    /**
     * Guarded by synchronizing on the set itself; a HashSet keeps a listener added twice
     * registered once.
     */
    protected HashSet<Listener>             m_Listeners                     = null;
    protected int                           m_VideoWidth                     = 0;
    protected int                           m_VideoHeight                    = 0;
    protected int                           m_SurfaceWidth                   = 0;
    protected int                           m_SurfaceHeight                  = 0;

    public MovePlayerWindow(Context context) {
        super(context);

        m_Listeners                            = new HashSet<Listener>();

        // Create surface view and...
        m_SurfaceView                           = new SurfaceView(getContext());

        // ...wrap it in a relative layout
        m_SurfaceWrapper                        = new RelativeLayout(getContext());
        m_SurfaceWrapper.addView(m_SurfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.addView(m_SurfaceWrapper);

        // Setup SurfaceHolder
        m_SurfaceView.getHolder().addCallback(m_SHCallback);
        m_SurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

        // Allow focus
        m_SurfaceView.setFocusable(true);
        m_SurfaceView.setFocusableInTouchMode(true);
        // Focus lets the surface receive key events without a prior touch.
        m_SurfaceView.requestFocus();
    }

    // Methods
    public void activate(MovePlayerControl movePlayerControl) {
        // Assigns, then tests; passing null drops the current control without calling
        // setMovePlayerWindow(null) on it, which only deactivate does.
        if ((m_MovePlayerControl = movePlayerControl) != null) {
            m_MovePlayerControl.setMovePlayerWindow(this);
        }
    }

    public void deactivate() {
        if (m_MovePlayerControl != null) {
            // The control is told to drop its back-reference before this side forgets it.
            m_MovePlayerControl.setMovePlayerWindow(null);
            m_MovePlayerControl = null;
        }
    }

    public void addListener(Listener listener) {
        // Synchronized with the callback loops so registration does not change the set while it is
        // iterated.
        synchronized (m_Listeners) {
            m_Listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized (m_Listeners) {
            m_Listeners.remove(listener);
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return m_SurfaceHolder;
    }

    public SurfaceView getSurfaceView() {
        return m_SurfaceView;
    }

    public boolean hasSurfaceHolder() {
        return m_SurfaceHolder != null;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Converts edges to a size; doLayout positions children relative to this view.
        final int width = right - left;
        final int height = bottom - top;

         doLayout(width, height);
    }

    protected void doLayout() {
        // Uses the current size, which is 0 by 0 before the first layout pass.
        doLayout(getWidth(), getHeight());
    }

    // Fits the surface to the video aspect ratio, centred and aligned to even sizes
    protected void doLayout(int width, int height) {
        // Rounds the available width down to a multiple of 8 and height to a multiple of 2.
        int w = width & ~7;
        int h = height & ~1;

        // Without a known video size the surface fills the aligned area.
        if (m_VideoWidth > 0 && m_VideoHeight > 0) {
            // Compares aspect ratios by cross-multiplying instead of dividing. Example: 1920x1080
            // video in 1280x1000 gives 1,920,000 > 1,382,400, so h becomes 1080 * 1280 / 1920 =
            // 720.
            if ((m_VideoWidth * h) > (m_VideoHeight * w)) {
                h = (m_VideoHeight * w) / m_VideoWidth;            // Video is wider: reduce height
            } else if ((m_VideoWidth * h) < (m_VideoHeight * w)) {
                w = (m_VideoWidth * h) / m_VideoHeight;            // Video is taller: reduce width
            }
        }

        // Re-aligns after scaling, width to 8 and height to 4. For a 1283x1001 view the example
        // ends at 1280x720 with left 1 and top 140.
        w &= ~7;
        h &= ~3;

        int left = (width - w) / 2;
        int top = (height - h) / 2;

        if (m_SurfaceWrapper != null) {
            // Measuring with EXACTLY before layout makes the wrapper, and the SurfaceView inside
            // it, take exactly the computed size.
            m_SurfaceWrapper.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            m_SurfaceWrapper.layout(left, top, left + w, top + h);
        }

        if (m_SurfaceLayerView != null) {
            // The black cover spans the whole window, including the bars around the video.
            m_SurfaceLayerView.layout(0, 0, width, height);
        }
    }

    public void setVideoSize(int width, int height) {
        // Only a real change triggers relayout; if no holder exists yet, surfaceCreated lays out
        // later.
        if (m_VideoWidth != width || m_VideoHeight != height) {
            m_VideoWidth = width;
            m_VideoHeight = height;

            updateSurfaceSize();
        }
    }

    SurfaceHolder.Callback m_SHCallback = new SurfaceHolder.Callback() {

        public void surfaceCreated(SurfaceHolder holder) {
            Log.d("Sherbet", "MovePlayerWindow.surfaceCreated");
            // Set before listeners run, so they can use getSurfaceHolder during onSurfaceCreated.
            m_SurfaceHolder = holder;
            updateSurfaceSize();
            synchronized (m_Listeners) {
                for (Listener listener : m_Listeners) {
                    // A listener's exception is swallowed so the remaining listeners are still
                    // notified.
                    try {
                        listener.onSurfaceCreated();
                    } catch (Exception e) {
                    }
                }
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d("Sherbet", "MovePlayerWindow.surfaceDestroyed");
            // Cleared before notifying, so hasSurfaceHolder is false inside onSurfaceDestroyed and
            // the following updateSurfaceSize does nothing.
            m_SurfaceHolder = null;
            m_SurfaceWidth = 0;
            m_SurfaceHeight = 0;
            updateSurfaceSize();
            synchronized (m_Listeners) {
                for (Listener listener : m_Listeners) {
                    try {
                        listener.onSurfaceDestroyed();
                    } catch (Exception e) {
                    }
                }
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Only records the new size; no relayout happens here.
            m_SurfaceWidth = w;
            m_SurfaceHeight = h;
        }

    };

    protected void updateSurfaceSize() {
        // Needs a holder and both video dimensions nonzero; otherwise layout waits.
        if (m_SurfaceHolder != null && m_VideoWidth != 0 && m_VideoHeight != 0) {
            doLayout();
        }
    }

    public void clearSurface() {
        if (m_SurfaceHolder != null) {
            // lockCanvas may return null, in which case nothing is drawn or posted.
            final Canvas canvas = m_SurfaceHolder.lockCanvas();

            if (canvas != null) {
                canvas.drawRGB(0, 0, 0);
                // Posting also releases the lock taken by lockCanvas, so every locked canvas must
                // reach this call.
                m_SurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    // When disabled, a black view covers the surface
    public void enableSurface(boolean enabled) {
        // The null checks make repeated calls with the same flag do nothing.
        if (enabled && m_SurfaceLayerView != null) {
            removeView(m_SurfaceLayerView);
            m_SurfaceLayerView = null;
        } else if (!enabled && m_SurfaceLayerView == null) {
            m_SurfaceLayerView = new View(getContext());
            m_SurfaceLayerView.setBackgroundColor(0xFF000000);
            // Added after the wrapper so it draws on top; doLayout then gives it full-window
            // bounds at once.
            addView(m_SurfaceLayerView);
            doLayout();
        }
    }

} // MovePlayerWindow
