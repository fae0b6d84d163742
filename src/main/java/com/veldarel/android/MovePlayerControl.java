/*
 * Wraps a native playback engine and a streaming source object in one controller. initialize()
 * creates the engine, attaches it to the player window's surface, creates the source and opens the
 * source's read buffer in the engine. start, stop, pause and seek then drive both objects in a
 * fixed order. The source reports back through the PlayerDelegate callbacks, which update cached
 * play status, timeline, asset, bitrate and error fields and pass events on to registered Listener
 * objects, mostly by looking up a no-argument Listener method by name. Settings given before the
 * source is ready are cached and replayed in playerInitialized, and session fields are reset by
 * clearPlaySessionData.
 */
package com.veldarel.android;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evbevio.apsdk.voEvbeVioSource;
import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.data.SherbetData;
import com.veldarel.android.helper.PlayerDelegate;
import com.telvinex.OSMPEngine.voOnStreamSDK;
import com.telvinex.OSMPUtils.voOSOption;
import com.telvinex.OSMPUtils.voOSVideoFormatImpl;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

// The main player manager for Android devices
public class MovePlayerControl implements voOnStreamSDK.onEventListener, PlayerDelegate {

  // The interface for receiving events from MovePlayerControl
  public static class Listener {
    /**
     * Every method here has an empty body, so subclasses override only what they need. The
     * no-argument methods are found by name through getListenerMethod, so renaming one silently
     * stops its notification. The methods with arguments are called directly by the delegate
     * callbacks.
     */
    public void onPlayerInitialized() { } // Once (re)initialized
    public void onMovieReadyForDisplay() { } // Once before starting video
    public void onMovieStreamingStarting() { } // When a stream is started
    public void onMovieStreamingStarted() { } // Once after video starts
    public void onMovieStreamingStopped() { } // Once after video stops
    public void onStreamletReady() { } // When a streamlet is received
    public void onStreamFlushed() { } // When the stream is flushed
    public void onStatusChanged() { } // When the overall status changes (Stopped, Playing, Paused, Error, etc.)
    public void onBitrateChanged() { } // When the video bitrate changes
    public void onContentStatusChanged() { } // When the content status changes
    public void onCurrentPosition() { } // On the video playback position
    public void onTimelineStarted() { } // When a new timeline starts
    public void onAssetStarted() { } // When a new asset starts
    public void onThumbnailLoaded(int errorCode, long thumbnailId, long positionMs, String imageUrl, byte[] data) { }
    public void onUmsNotification(String json) { }
    public void onErrorStateChanged() { }
    public void onMediaEnded() { }
    public void onCCResourceDisplay(int command, int displayID, int originX, int originY, int imageWidth, int imageHeight, int bufferLen, byte[] buffer) { }
  }

  /**
   * addFields writes the lowercase constant name, so ALL becomes "all" and PRIMETIME becomes
   * "primetime".
   */
  public enum PlayingStatus { SINGLE, ALL, PRIMETIME }

  // The container class for start params
  public static class StartParams {
    protected String m_QvtUrl = null;
    /**
     * -1 by default. start() narrows this value to int when opening the source.
     */
    protected long m_StartPosition = -1;
    protected ContentItem m_ContentSource = null;
    protected boolean m_ParentalConfirmed = false;
    protected PlayingStatus m_PlayingStatus = PlayingStatus.SINGLE;

    /**
     * The parental flag keeps its false default and must be set separately.
     */
    public StartParams(ContentItem source, String qvtUrl, long startPosition, PlayingStatus playingStatus) {
      m_QvtUrl = qvtUrl;
      m_StartPosition = startPosition;
      m_PlayingStatus = playingStatus;
      m_ContentSource = source;
    }

    /**
     * Replaces only the content item and playing status; the URL, start position and parental flag
     * are kept.
     */
    public void init(ContentItem source, PlayingStatus playingStatus) {
      m_PlayingStatus = playingStatus;
      m_ContentSource = source;
    }

    public String getQvtUrl() { return m_QvtUrl; }
    public void setQvtUrl(String value) { m_QvtUrl = value; }
    public long getStartPosition() { return m_StartPosition; }
    public void setStartPosition(long value) { m_StartPosition = value; }
    public ContentItem getContentSource() { return m_ContentSource; }
    public void setContentSource(ContentItem value) { m_ContentSource = value; }
    public boolean getParentalConfirmed() { return m_ParentalConfirmed; }
    public void setParentalConfirmed(boolean value) { m_ParentalConfirmed = value; }
    public PlayingStatus getPlayingStatus() { return m_PlayingStatus; }

    /**
     * Content fields are added first, then playing_status. Any exception is swallowed, including
     * one from a null fields object, so a failure partway through leaves fields partly filled
     * without telling the caller.
     */
    public void addFields(JSONObject fields) {
      try {
        if (m_ContentSource != null) m_ContentSource.addFields(fields);
        fields.put("playing_status", m_PlayingStatus.name().toLowerCase());
      } catch (Exception error) {}
    }
  }

  // The list of play status values
  public static class PlayStatus {
    /**
     * The numeric order is relied on. isPlayStatusStarting covers Loading through Buffering (3 to
     * 6) and isPlayStatusStreaming covers Playing through Rewinding (7 to 10). Stalled (11)
     * belongs to neither range, so reordering these values changes both checks.
     */
    public static final int Stopped = 0;
    public static final int Error = 1;
    public static final int Complete = 2;
    public static final int Loading = 3;
    public static final int Waiting = 4;
    public static final int Authorizing = 5;
    public static final int Buffering = 6;    
    public static final int Playing = 7;
    public static final int Paused = 8;
    public static final int FastForwarding = 9;
    public static final int Rewinding = 10;
    public static final int Stalled = 11;
  }

  // The list of init status values
  public static class InitStatus {
    /**
     * initialize() notifies only when the status is above zero, which means Failed (1) or
     * Succeeded (2). Unknown and Initializing stay silent.
     */
    public static final int Unknown = -1;
    public static final int Initializing = 0;
    public static final int Failed = 1;
    public static final int Succeeded = 2;
  }
  
  // The list of enable status values
  public static class EnableStatus {
    public static final int Unknown = -1;
    public static final int Disabled = 0;
    public static final int Enabled = 1;
  }

  // The list of heartbeat status values
  public static class HeartbeatStatus {
    /**
     * Unknown means no status has been reported. Every reported value other than Established
     * counts as a failure.
     */
    public static final int Unknown = -1;
    public static final int ServerLost = 0;
    public static final int Deactivated = 1;
    public static final int FailedValidation = 2;
    public static final int UmsError = 3;
    public static final int NotInitialized = 4;
    public static final int Established = 5;
    public static final int UnauthorizedChannel = 6;
    public static final int UnauthorizedVOD = 7;
    public static final int UnauthorizedLocation = 8;
    public static final int UnauthorizedTransientLocation = 9;
    public static final int ConcurrencyLimit = 10;
    public static final int RestrictedDevice = 11;
    public static final int UnauthorizedDevice = 12;
    public static final int ExpiredContentVOD = 13;

    /**
     * Example: ServerLost (0) gives initialized true, succeeded false and failed true. Unknown
     * (-1) gives false for all three.
     */
    public static boolean initialized(int status) { return Unknown != status; }
    public static boolean succeeded(int status) { return initialized(status) && Established == status; }
    public static boolean failed(int status) { return initialized(status) && Established != status; }
  }

  // The container class for errors info
  public static class Error {
    /**
     * Values are set only by the constructor, so an Error is not changed after it is built. The
     * default constructor leaves code 0 and null messages.
     */
    protected int m_Code = 0;
    protected String m_Message = null;
    protected int m_Severity = 0;
    protected int m_DetailCode = 0;
    protected String m_DetailMessage = null;

    public Error() { }
    public Error(int code, String message, int severity, int detailCode, String detailMessage) {
      m_Code = code;
      m_Message = message;
      m_Severity = severity;
      m_DetailCode = detailCode;
      m_DetailMessage = detailMessage;
    }

    public int getCode() { return m_Code; }
    public String getMessage() { return m_Message; }
    public int getSeverity() { return m_Severity; }
    public int getDetailCode() { return m_DetailCode; }
    public String getDetailMessage() { return m_DetailMessage; }
  }

  /**
   * atLiveTV uses this as the largest allowed gap between timeline time and getUtcTime(), in the
   * same units as those values.
   */
  protected static final long LiveTVTimeInterval = 10000L;
  /**
   * LocalServerUrl() returns the _HLS variant on tablets and this one on phones.
   */
  protected static final String LocalServerUrl = "http://localhost:5404/ts/video.ts";
  protected static final String LocalServerUrl_HLS = "http://localhost:5404/ts/video.m3u8";
  protected static final long UpdateRemotePlayersInterval = 10000L;

  protected Context m_Context = null;
  /**
   * Moves from Unknown to Initializing in createSource, then to Succeeded or Failed. It returns to
   * Unknown in uninitialize, uninitialize_hard and clearPlayData.
   */
  protected int m_InitializeStatus = InitStatus.Unknown;
  /**
   * The return code of the source's Init, exposed through sourceCreateResult().
   */
  protected int m_CreateResult = 0;
  protected boolean m_TabletDevice = false;

  protected voOnStreamSDK m_Engine = null;
  protected voEvbeVioSource m_Source = null; 
  protected MovePlayerWindow m_Window = null;
  protected SurfaceView m_SurfaceView = null;
  /**
   * Non-zero only while the source's read buffer is open in the engine. It serves as the connected
   * flag.
   */
  protected long m_SrcReadBufPtr = 0;
  /**
   * Set only by playerInitialized, so isSourceCreated stays false until the source reports back.
   */
  protected boolean m_SourceInitialized = false;

  /**
   * All add, remove and iteration code synchronizes on this set itself.
   */
  protected HashSet<Listener> m_Listeners = null;
  /**
   * Non-null exactly while a session is started. start() assigns it only after every open and run
   * call succeeds.
   */
  protected StartParams m_StartParams = null;

  protected int m_PlayStatus = PlayStatus.Stopped;
  /**
   * -1 means no content status has been reported in this session.
   */
  protected int m_ContentStatus = -1;
  protected int m_Bitrate = 0;
  protected int m_MaxAvailBitrate = 0;
  protected int m_MaxUserBitrate = 0;
  /**
   * -1 until a position arrives while streaming; currentPosition ignores updates at other times.
   */
  protected long m_Position = -1;

  protected String m_TimelineTitle = null;
  protected String m_TimelineUrl = null;
  protected long m_TimelineContainerId = 0;
  /**
   * Zero means the timeline is not anchored, which isVODTimeline treats as VOD. When non-zero, it
   * is added to relative positions and asset times.
   */
  protected long m_TimelineAnchor = 0;
  protected long m_TimelineLiveDelay = 0;
  protected long m_TimelineDuration = -1;

  protected long m_AssetId = -1;
  protected String m_AssetTitle = null;
  protected String m_AssetGuid = null;
  protected long m_AssetStartTime = -1;
  protected long m_AssetStopTime = -1;
  protected long m_AssetDuration = -1;

  /**
   * Changed through setMovieStreaming so that listeners hear about the change.
   * clearPlaySessionData clears it directly.
   */
  protected boolean m_MovieStreaming = false;
  protected Error m_Error = null;

  /**
   * This field and the subscriber, service, host, lineup, device and token fields below are cached
   * so playerInitialized can replay them to a source that was not ready when they were set.
   */
  protected int m_UserType = 0;
  protected String m_SubscriberId = null;
  protected String m_SubscriberGuid = null;
  protected String m_SubscriberName = null;
  protected String m_DomainId = null;
  protected String m_ServiceId = null;
  protected String m_UmsHostName = null;
  protected String m_ChannelLineup = null;
  protected String m_ChannelHeaders = null;
  protected String m_UserDeviceName = null;
  protected String m_TokenKey = null;
  protected String m_TokenSecret = null;

  protected int m_VideoWidth = 0;
  protected int m_VideoHeight = 0;

  /**
   * The elapsedRealtime value recorded by suspend(). Zero means not suspended.
   */
  protected long m_SuspendTime = 0;
  /**
   * Passed to the engine only inside createEngine, so initEngineLicense must run before the engine
   * is created for the license to apply.
   */
  protected byte[] m_License = null;

  /**
   * The tablet check runs once here and fixes the local URL and source device class for this
   * object's lifetime.
   */
  public MovePlayerControl(Context context) {
    Log.d("Sherbet", "MovePlayerControl.MovePlayerControl");
    m_Context = context;
    m_TabletDevice = Utils.isTablet(m_Context);
    m_Listeners = new HashSet<Listener>();
  }

  public String LocalServerUrl() { return m_TabletDevice ? LocalServerUrl_HLS : LocalServerUrl; }
  /**
   * Because a HashSet is used, adding the same listener twice keeps one entry, and it is notified
   * once per event.
   */
  public void addListener(Listener listener) { synchronized (m_Listeners) { m_Listeners.add(listener); }  }
  public void removeListener(Listener listener) { synchronized (m_Listeners) { m_Listeners.remove(listener); }  }

  public StartParams getStartParams() { return m_StartParams; }
  public int getPlayStatus() { return m_PlayStatus; }
  public int getContentStatus() { return m_ContentStatus; }
  public int getBitrate() { return m_Bitrate; }
  public int getMaxAvailBitrate() { return m_MaxAvailBitrate; }
  public int getMaxUserBitrate() { return m_MaxUserBitrate; }
  public long getPosition() { return m_Position; }
  public String getTimelineTitle() { return m_TimelineTitle; }
  public String getTimelineUrl() { return m_TimelineUrl; }
  public long getTimelineContainerId() { return m_TimelineContainerId; }
  public long getTimelineAnchor() { return m_TimelineAnchor; }
  public boolean isTimelineAnchored() { return (m_TimelineAnchor != 0); }
  public long getTimelineLiveDelay() { return m_TimelineLiveDelay; }
  public long getTimelineDuration() { return m_TimelineDuration; }
  public long getAssetId() { return m_AssetId; }
  public String getAssetTitle() { return m_AssetTitle; }
  public String getAssetGuid() { return m_AssetGuid; }
  public long getAssetStartTime() { return m_AssetStartTime; }
  public long getAssetStopTime() { return m_AssetStopTime; }
  public long getAssetDuration() { return m_AssetDuration; }

  public boolean isEngineCreated() { return (m_Engine != null); }
  public boolean isEngineConnectedToWindow() { return (m_SurfaceView != null); }
  /**
   * Both conditions are needed because m_Source exists as soon as createSource runs, but
   * m_SourceInitialized waits for the playerInitialized callback.
   */
  public boolean isSourceCreated() { return (m_Source != null && m_SourceInitialized); }
  public int sourceCreateResult() { return m_CreateResult; }
  public boolean isSourceConnectedToEngine() { return (m_SrcReadBufPtr != 0); }
  /**
   * True only after the engine exists, the source has reported success or failure through
   * playerInitialized, and the read buffer is open.
   */
  public boolean isInitialized() { return (isEngineCreated() && isSourceCreated() && isSourceConnectedToEngine()); }

  public boolean isInitializing() { return (m_InitializeStatus == InitStatus.Initializing); }
  public boolean isInitializeSucceeded() { return (m_InitializeStatus == InitStatus.Succeeded); }
  public boolean isInitializeFailed() { return (m_InitializeStatus == InitStatus.Failed); }

  private boolean _isStarted() { return (m_StartParams != null); }
  public boolean isStarted() { return _isStarted(); }
  public boolean isStreaming() { return m_MovieStreaming; }
  public boolean isError() { return (m_Error != null); }
  /**
   * True once the session either reached streaming or produced an error; either outcome means the
   * start attempt resolved.
   */
  public boolean didStart() { return (isStreaming() || isError()); }
  public boolean isMovePlayActive() { return (m_Source != null) ? m_Source.IsMovePlayActive() : false; }
  public boolean isSuspended() { return (0 < m_SuspendTime); }
  /**
   * Meaningful only while isSuspended() is true. With m_SuspendTime at 0 it returns the full
   * elapsedRealtime.
   */
  public long getSuspendTime() { return (SystemClock.elapsedRealtime() - m_SuspendTime); }
  public void clearSuspendTime() { m_SuspendTime = 0; }
  
  /**
   * Example: Loading (3) counts as starting and Playing (7) counts as streaming. Stopped, Error
   * and Complete (0 to 2) count as neither.
   */
  public boolean isPlayStatusStarting() { return (PlayStatus.Complete < m_PlayStatus && m_PlayStatus < PlayStatus.Playing); }
  public boolean isPlayStatusStreaming() { return (PlayStatus.Playing <= m_PlayStatus && m_PlayStatus < PlayStatus.Stalled); }

  public Error getError() { return m_Error; }

  /**
   * Does nothing if an engine already exists. A non-zero Init result marks initialization Failed
   * and leaves m_Engine null. An exception is only logged, so the status is unchanged and the
   * engine stays null.
   */
  protected void createEngine() {
    Log.d("Sherbet", "MovePlayerControl.createEngine");

    if (m_Engine != null) return;

    try {
      // Create new Engine
      voOnStreamSDK nativePlayer = new voOnStreamSDK();

      // Pick the video render mode
      int openMode = 1;
      // One manufacturer and model pair gets render mode 4 instead of the default 1.
      if ((Build.MANUFACTURER.equalsIgnoreCase("Motorola")) && (Build.MODEL.equalsIgnoreCase("MZ505"))) {
        openMode = 4;
      }

      // Engine init options
      ArrayList<voOSOption> options = new ArrayList<voOSOption>();

      // If the option cannot be built, the error is swallowed and the engine initializes without a
      // render option.
      try {
        // Set the video render mode
        options.add(voOSOption.make(voOSOption.eVoOption.eoVideoRender,openMode));
      }
      catch (Exception e) {
      }

      // Set the .so file path
      String apkPath = m_Context.getApplicationInfo().nativeLibraryDir + "/";

      // Initialize the engine
      int ret = nativePlayer.Init(m_Context, apkPath, options, 0L, 0L, 0L);

      // Report success
      if (ret == 0) {
        // Set the DisplaySize
        DisplayMetrics displayMetrics = m_Context.getResources().getDisplayMetrics();
        // Gives the engine the full display size in pixels, taken from the display metrics.
        nativePlayer.SetDisplaySize(displayMetrics.widthPixels, displayMetrics.heightPixels);

        // Set the event listener
        nativePlayer.setEventListener(this);

        // ask VE bigger sized video at VO_PID_COMMON_SCALE_RESOLUTION
        int resWidth = 640, resHeight = 360;
        // Tablets request 768x432 and phones 640x360. Both sizes are 16:9.
        if (Utils.isTablet(m_Context)) {
          // Tablet format: 768 * 432 (landscape)
          resWidth = 768;
          resHeight = 432;
          Log.v("Sherbet", "MovePlayerControl.setting scale resolution to tablet size");
        }

        voOSVideoFormatImpl resolution = new voOSVideoFormatImpl(resWidth, resHeight, 0);
        // This result is overwritten by the license call below, so only the license result is
        // logged.
        int result = nativePlayer.SetParam(4138L, resolution);

        // Set engine's license
        result = nativePlayer.SetParam(43L /*VO_PID_COMMON_CONTENTKEYAPI*/, m_License);
        // The engine is stored only after all setup calls, so m_Engine never refers to a
        // half-configured engine.
        Log.v("Sherbet","MovePlayerControl.voOnStreamSDK.set license content " + result);

        // Store the engine
        m_Engine = nativePlayer;
      } else {
        m_InitializeStatus = InitStatus.Failed;
      }
    } catch (Exception e) {
      Log.d("Sherbet", "MovePlayerControl.createEngine exception " + e.getMessage());
    }
  }

  /**
   * Does not clear m_SurfaceView or m_SrcReadBufPtr. initialize calls disconnectEngineFromWindow
   * first, which clears the view.
   */
  protected void destroyEngine() {
    Log.d("Sherbet", "MovePlayerControl.destroyEngine");
    if (m_Engine != null) {
      m_Engine.Uninit();
      m_Engine = null;
    }
  }

  /**
   * Needs a window whose surface holder exists. The view is reattached only when it differs from
   * the one already recorded. The assignment inside the SetView argument records the new view at
   * the same time.
   */
  public void connectEngineToWindow() {
    SurfaceHolder holder = (m_Window != null) ? m_Window.getSurfaceHolder() : null;
    SurfaceView surfaceView = (m_Window != null && holder != null) ? m_Window.getSurfaceView() : null;
    if (m_Engine != null && surfaceView != null && m_SurfaceView != surfaceView) {
      Log.d("Sherbet", "MovePlayerControl.connectedEngineToWindow");
      m_Engine.SetView((m_SurfaceView = surfaceView));
    }
  }

  /**
   * Stops the engine along with detaching. Video size is reset to zero so the next size-change
   * event resizes the window from scratch.
   */
  public void disconnectEngineFromWindow() {
    if (m_Engine != null && m_SurfaceView != null) {
      Log.d("Sherbet", "MovePlayerControl.disconnectedEngineFromWindow");
      m_Engine.Stop();
      m_SurfaceView = null;
      m_VideoHeight = m_VideoWidth = 0;
    }
  }

  /**
   * Does nothing if a source already exists. The device class string is chosen from the tablet
   * check made in the constructor.
   */
  protected void createSource(String peUrl) {
    Log.d("Sherbet", "MovePlayerControl.createSource");
    Log.d("Heartbeat", "MovePlayerControl.createSource");

    if (m_Source != null) return;

    try {
      // Initialization stays at Initializing after this method returns, unless the engine failed
      // already. Succeeded or Failed is set later by playerInitialized or by a non-zero Init result.
      if (m_InitializeStatus != InitStatus.Failed) m_InitializeStatus = InitStatus.Initializing;
      m_SourceInitialized = false;

      // Create EvbeVio Source
      m_Source = new voEvbeVioSource();

      // Initialize the source
      m_CreateResult = m_Source.Init(m_Context, peUrl,
          m_TabletDevice ? "AndroidTablet" : "AndroidPhone",
          android.os.Build.MANUFACTURER,
          android.os.Build.MODEL,
          android.os.Build.VERSION.RELEASE);
      // On a non-zero result no delegate is set, so playerInitialized will never arrive for this
      // source.
      if (m_CreateResult != 0) {
        // Report failure
        m_InitializeStatus = InitStatus.Failed;
      } else {
        // Set delegate
        m_Source.SetDelegator(this);
        Log.d("Heartbeat", "sourceCreated");
      }
    } catch (Exception e) {
      // If the constructor succeeded and Init threw, m_Source still holds the object, so later
      // createSource calls return early until destroySource clears it.
      Log.d("Sherbet", "MovePlayerControl.createSource exception " + e.getMessage());
      m_InitializeStatus = InitStatus.Failed;
    }
  }

  /**
   * Also clears m_SourceInitialized so that isSourceCreated reports false for a later source until
   * it calls back.
   */
  public void destroySource() {
    Log.d("Sherbet", "MovePlayerControl.destroySource");
    if (m_Source != null) {
      m_Source.Uninit();
      m_Source = null;
      m_SourceInitialized = false;
    }
  }

  public void connectSourceToEngine() {
    Log.d("Sherbet", "MovePlayerControl.connectSourceToEngine");
    // Connecting needs an engine, an attached surface and a source, and happens only once. A
    // non-zero m_SrcReadBufPtr means the source is already open in the engine.
    if (m_Engine != null && m_SurfaceView != null && m_Source != null && m_SrcReadBufPtr == 0) {
      m_Source.SetEngine(m_Engine);
      long srcReadBufPtr = m_Source.GetReadBufPtr();
      // The read-buffer pointer is passed to Open narrowed to int.
      int ret = m_Engine.Open((int)srcReadBufPtr, 2L);
      if (ret == 0) {
        m_SrcReadBufPtr = srcReadBufPtr;
      } else {
        // Undoing SetEngine keeps the source from holding an engine it is not open in. Marking
        // Failed lets initialize or callers react.
        m_Source.SetEngine(null);
        m_InitializeStatus = InitStatus.Failed;
      }
    }
  }

  /**
   * Detaches the source before closing the engine, the reverse of the connect order.
   */
  public void disconnectSourceFromEngine() {
    Log.d("Sherbet", "MovePlayerControl.disconnectSourceFromEngine");
    if (m_Engine != null && m_Source != null && m_SrcReadBufPtr != 0) {
      m_Source.SetEngine(null);
      m_Engine.Close();
      m_SrcReadBufPtr = 0;
    }
  }

  /**
   * Example: engine Init fails, so the status becomes Failed. createSource keeps Failed, the
   * window is detached, and since 1 > 0 onPlayerInitialized fires here. On the success path the
   * status is Initializing (0), so the notification comes later from playerInitialized.
   */
  public void initialize(String peUrl) {
    Log.d("Sherbet", "MovePlayerControl.initialize - starting...");

    if (m_Engine == null) createEngine();
    connectEngineToWindow();

    if (m_Source == null) createSource(peUrl);

    if (m_InitializeStatus == InitStatus.Failed) {
      disconnectEngineFromWindow();
      destroyEngine();
    } else {
      connectSourceToEngine();
    }

    Log.d("Sherbet", "MovePlayerControl.initialize - finished.");
    if (0 < m_InitializeStatus) {
      notifyListeners("onPlayerInitialized");
    }
  }

  /**
   * Ends any session, hides the surface and removes the source, but keeps the engine.
   * clearPlayData drops the cached subscriber strings, so no login is replayed for the next
   * source.
   */
  public void uninitialize() {
    if (_isStarted()) stop();
    if (m_Window != null) m_Window.enableSurface(false);

    Log.d("Sherbet", "MovePlayerControl.uninitialize - starting...");

    disconnectSourceFromEngine();
    destroySource();
    clearPlayData();

    m_InitializeStatus = InitStatus.Unknown;

    Log.d("Sherbet", "MovePlayerControl.uninitialize - finished.");
  }

  /**
   * Stops the source first, then stops and uninitializes the engine. It then detaches and
   * uninitializes the source without the usual disconnect calls, and clears session and play data.
   */
  public void uninitialize_hard() {
    if (m_Source != null) m_Source.Stop();
    if (m_Engine != null) {
      m_Engine.Stop();
      m_Engine.Uninit();
      m_Engine = null;
      // The view and the read buffer went with the engine, so a new one is given both again.
      m_SurfaceView = null;
      m_SrcReadBufPtr = 0;
    }
    
    if (m_Source != null) {
      m_Source.SetEngine(null);
      m_Source.Uninit();
      m_Source = null;
    }
    
    if (m_Window != null) m_Window.clearSurface();
    clearPlaySessionData();
    clearPlayData();

    m_InitializeStatus = InitStatus.Unknown;
  }
  
  /**
   * Reads the whole stream into m_License. The bytes reach the engine only at the next
   * createEngine.
   */
  public void initEngineLicense(InputStream licSrcData)
  {
      m_License = Utils.copyRawData(licSrcData).toByteArray();   
  }
  
  /**
   * Cached for replay. playerInitialized logs the user in again only when all four strings are
   * non-null.
   */
  public void loginUser(int userType, String subscriberId, String subscriberGuid, String subscriberName, String domainId) {
    m_UserType = userType;
    m_SubscriberId = subscriberId;
    m_SubscriberGuid = subscriberGuid;
    m_SubscriberName = subscriberName;
    m_DomainId = domainId;

    if (m_Source != null)
      m_Source.LoginUser(userType, subscriberId, subscriberGuid, subscriberName, domainId);

    Log.d("Sherbet", "SherbetPlayerControl.loginUser subscriberId: " + m_SubscriberId + ", subscriberGuid: " + m_SubscriberGuid + ", subscriberName: " + m_SubscriberName + ", domainId: " + m_DomainId);
  }

  /**
   * The source is told only when a subscriber is known. The user type is kept; the four strings
   * are cleared.
   */
  public void logoutUser() {
    if (m_SubscriberId != null && m_Source != null) m_Source.LogoutUser();
    m_SubscriberId = m_SubscriberGuid = m_SubscriberName = m_DomainId = null;
    Log.d("Sherbet", "SherbetPlayerControl.logoutUser");
  }

  /**
   * Like the setters below, this caches the value and forwards it only when a source exists and
   * the value is non-null. A null value clears the cache without telling the source.
   */
  public void setServiceId(String serviceId) {
    m_ServiceId = serviceId;
    if (m_Source != null && m_ServiceId != null) m_Source.SetServiceId(m_ServiceId);
  }

  public void setUmsHostName(String hostName) {
    m_UmsHostName = hostName;
    if (m_Source != null && m_UmsHostName != null) m_Source.SetUmsHostName(m_UmsHostName);
    Log.d("Heartbeat", "SherbetPlayerControl.setUmsHostName " + (hostName != null ? hostName : ""));
  }

  public void setChannelLineupData(String channelLineup) {
    m_ChannelLineup = channelLineup;
    if (m_Source != null && m_ChannelLineup != null) m_Source.SetChannelLineupData(m_ChannelLineup);
    Log.d("Heartbeat", "SherbetPlayerControl.setChannelLineupData " + (channelLineup != null ? channelLineup : "") );
  }

  public void setChannelLineupHeaders(String channelHeaders) {
    m_ChannelHeaders = channelHeaders;
    if (m_Source != null && m_ChannelHeaders != null) m_Source.SetChannelLineupHeaders(m_ChannelHeaders);
    Log.d("Heartbeat", "SherbetPlayerControl.setChannelLineupHeaders " + (channelHeaders != null ? channelHeaders : "") );
  }

  /**
   * Null and unchanged names are ignored. contentEquals compares the text, so an equal string does
   * not trigger a new call to the source.
   */
  public void setUserDeviceName(String userDeviceName) {
    if (userDeviceName != null && (m_UserDeviceName == null || !m_UserDeviceName.contentEquals(userDeviceName))) {
      m_UserDeviceName = userDeviceName;
      if (m_Source != null) m_Source.SetUserDeviceName(m_UserDeviceName);
      Log.d("Heartbeat", "SherbetPlayerControl.setUserDeviceName " + (userDeviceName != null ? userDeviceName : "") );
    }
  }

  /**
   * Neither value is cached. With no source the getter returns false and the setter's value is
   * lost.
   */
  public boolean isHDPlaybackEnabled() { return (m_Source != null) ? m_Source.GetHDPlaybackEnabled() : false; }
  public void setHDPlaybackEnabled(boolean value) { if (m_Source != null) m_Source.SetHDPlaybackEnabled(value); }

  /**
   * Not cached, so it reaches the source only if one exists at call time.
   */
  public void setScreenDimensions(int width, int height) {
    if (m_Source != null) m_Source.SetScreenDimensions(width, height);
  }

  /**
   * Returns 0 when there is no source.
   */
  public int getMaxBitrate() {
    return (m_Source != null) ? m_Source.GetMaxBitrate() : 0;
  }

  public void setMaxBitrate(int value) {
    if (m_Source != null) m_Source.SetMaxBitrate(value);
  }

  /**
   * The log shows only "<set>" rather than the secret itself.
   */
  public void setTokenSecret(String tokenSecret) {
    m_TokenSecret = tokenSecret;
    if (m_Source != null && m_TokenSecret != null) m_Source.SetTokenSecret(m_TokenSecret);
    Log.d("Heartbeat", "SherbetPlayerControl.setTokenSecret " + (tokenSecret != null ? "<set>" : "") );
  }

  public void setTokenKey(String tokenKey) {
    m_TokenKey = tokenKey;
    if (m_Source != null && m_TokenKey != null) m_Source.SetTokenKey(m_TokenKey);
    Log.d("Heartbeat", "SherbetPlayerControl.setTokenKey " + (tokenKey != null ? "<set>" : "") );
  }

  /**
   * Not cached and not replayed by playerInitialized.
   */
  public void setTokenVerifier(String value) {
    if (m_Source != null) m_Source.SetTokenVerifier(value);
  }

  public MovePlayerWindow getMovePlayerWindow() { return m_Window; }
  public void setMovePlayerWindow(MovePlayerWindow window) { m_Window = window; }

  /**
   * Any running session is stopped first. The source is opened, then run, then the engine is run,
   * and each failure undoes what the earlier steps started. Example: if engine Run fails, the
   * source is stopped and closed and m_StartParams stays null. Without both a source and an
   * engine, nothing happens and no listener is told.
   */
  public void start(StartParams startParams) {
    if (_isStarted()) stop();

    String qvtUrl = startParams.getQvtUrl();
    Log.d("Sherbet", "MovePlayerControl.start - starting... " + qvtUrl);
    long ret;
    if (m_Source != null && m_Engine != null) {
      long seekPos = startParams.getStartPosition();
      ret = m_Source.Open(qvtUrl, (int)seekPos, 0);
      if (ret == 0) {
        ret = m_Source.Run();
        if (ret == 0) {
          ret = m_Engine.Run();
          if (ret == 0) {
            m_StartParams = startParams; 
            Log.d("Sherbet", "MovePlayerControl: Start command performed with qvtUrl: " + qvtUrl);

            // Only the start request is announced here. The streaming flag is set later by
            // statusChanged or movieReadyForDisplay.
            notifyListeners("onMovieStreamingStarting");
          } else {
            m_Source.Stop();
            m_Source.Close();
          }
        } else {
          m_Source.Close();
        }
      } else {
        Log.d("Sherbet", "MovePlayerControl: Start command failed(" + ret + ") with qvtUrl: " + qvtUrl);
      }
    }

    Log.d("Sherbet", "MovePlayerControl.start - finished.");
  }

  /**
   * Stops the engine before the source. clearPlaySessionData resets status and start params
   * without status notifications, but it notifies onErrorStateChanged if an error was set.
   */
  public void stop() {
    Log.d("Sherbet", "MovePlayerControl.stop - starting...");

    if (m_Engine != null) m_Engine.Stop();
    if (m_Source != null) {
      m_Source.Stop();
      m_Source.Close();
    }
    if (m_Window != null) m_Window.clearSurface();
    clearPlaySessionData();

    Log.d("Sherbet", "MovePlayerControl.stop - finished.");
  }

  /**
   * Requires an attached surface as well as both objects. It sets the source's resume parameter,
   * runs the engine and then the source, and clears the suspend mark.
   */
  public void resurrect() {
    Log.d("Sherbet", "resurrect");

    if (m_Engine == null || m_Source == null || m_SurfaceView == null) return;

    m_Source.SetParam(voEvbeVioSource.PID_RESUME_SRC, 1);
    m_Engine.Run();
    m_Source.Run();

    m_SuspendTime = 0;
  }

  /**
   * Stops the engine but only pauses the source, and records the time so getSuspendTime can report
   * how long playback was suspended.
   */
  public void suspend() {
    Log.d("Sherbet", "MovePlayerControl.suspend");
    if (m_Engine == null || m_Source == null) return;

    m_Engine.Stop();
    m_Source.Pause();
    m_SuspendTime = SystemClock.elapsedRealtime();
  }

  public void play() {
    Log.d("Sherbet", "MovePlayerControl.play");
    if (m_Engine == null || m_Source == null) return;

    m_Engine.Run();
    m_Source.Run();
  }

  /**
   * Both objects are paused, unlike suspend, which stops the engine.
   */
  public void pause() {
    Log.d("Sherbet", "MovePlayerControl.pause");
    if (m_Engine == null || m_Source == null) return;

    m_Engine.Pause();
    m_Source.Pause();
  }

  /**
   * Acts on the source alone; the engine keeps its state.
   */
  public void skip(long posMs) {
    Log.d("Sherbet", "MovePlayerControl.skip(" + posMs + ")");
    if (m_Source == null) return;

    m_Source.Skip(posMs);
  }

  /**
   * Pauses the source and stops the engine. seek() then sets the position and runs both again.
   */
  public void prepareSeek() {
    Log.d("Sherbet", "MovePlayerControl.prepareSeek");
    if (m_Engine == null || m_Source == null) return;

    m_Source.Pause();
    m_Engine.Stop();
  }

  public void seek(long posMs) {
    Log.d("Sherbet", "MovePlayerControl.seek(" + posMs + ")");
    if (m_Engine == null || m_Source == null) return;

    // The position is narrowed to int before it reaches the source.
    m_Source.SetPos((int)posMs);
    m_Engine.Run();
    m_Source.Run();
  }

  /**
   * Returns 0 when there is no source.
   */
  public int httpRequest(String url, int method, String headers, String postData, int pushPacketSize, int pushTimer) {
    return (m_Source != null) ? m_Source.HttpRequest(url, method, headers, postData, pushPacketSize, pushTimer) : 0;
  }

  /**
   * Example: class "Guide" and function "load" in pre-production give the category
   * "Android.Pre.Guide.load". Nothing is logged without a source.
   */
  public void Log(int level, String className, String functionName, String logText) {
    if (m_Source != null)
      m_Source.Log(level, String.format("Android.%s.%s.%s", SherbetData.getInstance().getIsPreProduction() ? "Pre" : "Prod", className, functionName), logText);
  }

  /**
   * Dropped unless both the engine and the source exist.
   */
  public void ReportError(String message, MoveSeverities severity, MoveErrors code, int internalCode, String details, String url, int responseCode, String ipAddress, String headers) {
    Log.d("Sherbet", "MovePlayerControl.ReportError");
    if (m_Engine == null || m_Source == null) return;

    m_Source.ReportError(message, severity, code, internalCode, details, url, responseCode, ipAddress, headers);
  }

  public void ReportUserAction(int code, int detailCode, String details) {
    Log.d("Sherbet", "MovePlayerControl.ReportUserAction");
    if (m_Source == null) return;

    m_Source.ReportUserAction(code, detailCode, details);
  }

  public String getCCEnabledLanguage() { return (m_Source != null) ? m_Source.GetCCEnabledLanguage() : null; }
  public void setCCEnabledLanguage(String lang) { if (m_Source != null) m_Source.SetCCEnabledLanguage(lang); }
  public String getActiveCCEnabledLanguage() { return (m_Source != null) ? m_Source.GetActiveCCEnabledLanguage() : null; }

  public String[] getActiveCCLanguagesAvailable() { return (m_Source != null) ? m_Source.GetActiveCCLanguagesAvailable() : null; }

  public int requestThumbnailForPosition(long posMs) { return (m_Source != null) ? m_Source.RequestThumbnailForPosition(posMs) : 0; }
  /**
   * Without a source it falls back to the device clock in seconds.
   */
  public long getUtcTime() { return (m_Source != null) ? m_Source.GetUtcTime() : (System.currentTimeMillis() / 1000); }
  /**
   * Returns -1 when there is no source.
   */
  public long getCurrentPosition() { return (m_Source != null) ? m_Source.GetCurrentPosition() : -1; }

  public String getPlatformUUID() { return (m_Source != null) ? m_Source.GetPlatformUuid() : null; }
  public String getPlayerVersion() { return (m_Source != null) ? m_Source.GetPlayerVersion() : null; }

  /**
   * Returns 0 when there is no source.
   */
  public int initializeHeartbeat(String initStr) { return (m_Source != null) ? m_Source.InitializeHeartbeat(initStr) : 0; }
  public boolean isNetworkLoggingEnabled() { return (m_Source != null) ? m_Source.isNetworkLogging() : false; }

  public void setNetworkLoggingEnabled(boolean value) {
    if (m_Source != null) {
      if (value) m_Source.enableNetworkLogging();
      else m_Source.disableNetworkLogging();
    }
  }

  /**
   * Acts only on an actual change, so repeated calls notify once. Started and Stopped
   * notifications therefore alternate.
   */
  public void setMovieStreaming(boolean movieStreaming) {
    if (m_MovieStreaming != movieStreaming) {
      m_MovieStreaming = movieStreaming;
      if (m_MovieStreaming) Log.d("Sherbet", "MovePlayerControl.onMovieStreamingStarted");
      else Log.d("Sherbet", "MovePlayerControl.onMovieStreamingStopped");
      notifyListeners((m_MovieStreaming) ? "onMovieStreamingStarted" : "onMovieStreamingStopped");
    }
  }

  /**
   * Example: statusChanged(7) switches to Playing, which is in the streaming range, so streaming
   * is set and the surface is enabled on the UI thread. statusChanged(0) clears session data
   * instead. onStatusChanged fires after either branch.
   */
  protected void setPlayStatus(int value) {
    if (m_PlayStatus != value) {
      m_PlayStatus = value;
      if (m_PlayStatus == PlayStatus.Stopped) {
        setMovieStreaming(false);
        clearPlaySessionData();
      } else if (isPlayStatusStreaming()) {
        setMovieStreaming(true);
        // The runnable reads m_Window when it runs, not when it is posted.
        Utils.runOnUiThread(m_Window, new Runnable() {
          @Override
          public void run() {
            m_Window.enableSurface(true);
          }
        });
      }
      notifyListeners("onStatusChanged");
    }
  }

  /**
   * Fields are assigned directly, so no status, streaming or position notification fires. Only
   * setError(null) can notify. Subscriber and cached settings are kept.
   */
  protected void clearPlaySessionData() {
    m_StartParams = null;
    m_PlayStatus = PlayStatus.Stopped;
    m_ContentStatus = -1;
    m_Bitrate = 0;
    m_MaxAvailBitrate = 0;
    m_MaxUserBitrate = 0;
    m_Position = -1;

    m_TimelineTitle = null;
    m_TimelineUrl = null;
    m_TimelineContainerId = 0;
    m_TimelineAnchor = 0;
    m_TimelineLiveDelay = 0;
    m_TimelineDuration = -1;

    m_AssetId = -1;
    m_AssetTitle = null;
    m_AssetGuid = null;
    m_AssetStartTime = -1;
    m_AssetStopTime = -1;
    m_AssetDuration = -1;

    // When this runs through setPlayStatus(Stopped), setMovieStreaming(false) has already sent
    // onMovieStreamingStopped.
    m_MovieStreaming = false;
    m_VideoWidth = m_VideoHeight = 0;
    m_SuspendTime = 0;

    setError(null);
  }

  /**
   * Keeps the user type, service, host, lineup, device and token caches, which are still replayed
   * to the next source.
   */
  protected void clearPlayData() {
    m_InitializeStatus = InitStatus.Unknown;

    m_SubscriberId = m_SubscriberGuid = m_SubscriberName = m_DomainId = null;
  }

  // voOnStreamSDK.onEventListener
  @Override
  public int onEvent(int id, int param1, int param2, Object obj) {
    // Handles only two event ids, ignores all others, and always returns 0.
    switch (id) {
      case -2147483636: { // VOOSMP_CB_Error
        Log.w("Sherbet", "VOOSMP_CB_Error: " + param1);
      } break;

      // The size is stored even when zero, but only a positive width and height are passed to the
      // window.
      case 15: { // video size changed
        m_VideoWidth = param1;
        m_VideoHeight = param2;

        if (m_Window != null && m_VideoWidth > 0 && m_VideoHeight > 0)
          m_Window.setVideoSize(m_VideoWidth, m_VideoHeight);
      } break;
    }

    return 0;
  }

  // PlayerDelegate Interface
  @Override
  public void movieReadyForDisplay() {
    // Streaming is set before the ready notification, so listeners of onMovieReadyForDisplay
    // already see isStreaming true. onMovieStreamingStarted fires first if the flag changed.
    Log.d("Sherbet", "MovePlayerControl.PlayerDelegate.onMovieReadyForDisplay");
    setMovieStreaming(true);
    notifyListeners("onMovieReadyForDisplay");
  }

  @Override
  public void streamletReady() {
    notifyListeners("onStreamletReady");
  }

  @Override
  public void streamFlushed() {
    Log.d("Sherbet", "MovePlayerControl.PlayerDelegate.onStreamFlushed");
    notifyListeners("onStreamFlushed");
  }

  @Override
  public void statusChanged(int playStatus) {
    Log.d("Sherbet", "MovePlayerControl.PlayerDelegate.onStatusChanged(" + playStatus + ")");
    // Out-of-range codes are stored unchanged and still notify onStatusChanged.
    setPlayStatus(playStatus);
  }

  @Override
  public void bitrateChanged(int bitrateKbps, int maxBitrateKbps, int maxUserBitrateKbps) {
    Log.d("Sherbet", "MovePlayerControl.PlayerDelegate.onBitrateChanged(" + bitrateKbps + ", " + maxBitrateKbps + ", " + maxUserBitrateKbps + ")");
    // All three values are in kbps and replaced together before a single notification.
    m_Bitrate = bitrateKbps;
    m_MaxAvailBitrate = maxBitrateKbps;
    m_MaxUserBitrate = maxUserBitrateKbps;
    notifyListeners("onBitrateChanged"); 
  }

  @Override
  public void contentStatusChanged(int contentStatus) {
    Log.d("Sherbet", "MovePlayerControl.PlayerDelegate.contentStatusChanged(" + contentStatus + ")");
    m_ContentStatus = contentStatus;
    notifyListeners("onContentStatusChanged"); 
  }

  @Override
  public void currentPosition(long positionMs) {
    // Positions that arrive while not streaming are dropped, so m_Position stays -1 or keeps its
    // last value.
    if (isStreaming()) {
      m_Position = positionMs;
      notifyListeners("onCurrentPosition");
    }
  }

  @Override
  public void timelineStarted(long durationMs, String title, String guideUrl, long containerId, long anchor, long liveDelay) {
    Log.d("Sherbet", "MovePlayerControl.PlayerDelegate.timelineStarted(" + title + ", " + durationMs + ", " + anchor + ", " + liveDelay + ")");
    // Every timeline field is replaced. A zero anchor switches the timeline to VOD.
    m_TimelineTitle = title;
    m_TimelineUrl = guideUrl;
    m_TimelineContainerId = containerId;
    m_TimelineAnchor = anchor;
    m_TimelineLiveDelay = liveDelay;
    m_TimelineDuration = durationMs;
    notifyListeners("onTimelineStarted");
  }

  @Override
  public void assetStarted(long assetId, long startTime, long stopTime, long duration, String title, String guid) {
    Log.d("Sherbet", "MovePlayerControl.PlayerDelegate.assetStarted(" + title + ", " + startTime + ", " + duration + ")");
    // Start and stop times are relative to the timeline anchor, as used by atOnNowAsset and
    // getAssetMaxTime.
    m_AssetId = assetId;
    m_AssetTitle = title;
    m_AssetGuid = guid;
    m_AssetStartTime = startTime;
    m_AssetStopTime = stopTime;
    m_AssetDuration = duration;
    notifyListeners("onAssetStarted");
  }

  @Override
  public void seeking(long byteOffset) {
    Log.d("Sherbet", "MovePlayerControl.PlayerDelegate.seeking(" + byteOffset + ")");
  }

  @Override
  public void movePlayersFound(String[] ipAddresses) {
  }

  @Override
  public void movePlayEvent(int msgType, byte[] msgBuffer) {
  }

  @Override
  public void heartbeatStatus(int statusType, String msg, String umsMsg, String entType, String entId) {
  }

  @Override
  public void heartbeatFailed(int failureType, String msg, String umsMsg, String deviceList) {
  }

  @Override
  public void playerInitialized(int code) {
    // Ignored entirely once initialization has failed, for example after an engine Init failure.
    Log.d("Sherbet", "MovePlayerControl.PlayerDelegate.playerInitialized");
    Log.d("Heartbeat", "MovePlayerControl.PlayerDelegate.playerInitialized");
    if (m_InitializeStatus != InitStatus.Failed) {
      m_SourceInitialized = true;
      // A non-zero code marks initialization Failed, yet the source still counts as initialized.
      m_InitializeStatus = (code == 0) ? InitStatus.Succeeded : InitStatus.Failed;
      if (code == 0) {
        // Replays every setting cached while the source was not ready. Login needs all four
        // subscriber strings.
        if (m_ServiceId != null) m_Source.SetServiceId(m_ServiceId);
        if (m_UmsHostName != null) m_Source.SetUmsHostName(m_UmsHostName);
        if (m_TokenSecret != null) m_Source.SetTokenSecret(m_TokenSecret);
        if (m_TokenKey != null) m_Source.SetTokenKey(m_TokenKey);
        if (m_ChannelLineup != null) m_Source.SetChannelLineupData(m_ChannelLineup);
        if (m_ChannelHeaders != null) m_Source.SetChannelLineupHeaders(m_ChannelHeaders);
        if (m_UserDeviceName != null) m_Source.SetUserDeviceName(m_UserDeviceName);
        if (m_SubscriberId != null && m_SubscriberGuid != null && m_SubscriberName != null && m_DomainId != null) {
          m_Source.LoginUser(m_UserType, m_SubscriberId, m_SubscriberGuid, m_SubscriberName, m_DomainId);
        }
      }
      // Fires for both success and failure codes.
      notifyListeners("onPlayerInitialized");
    }
  }

  @Override
  public void mediaEnded() {
    notifyListeners("onMediaEnded");
  }

  @Override
  public void errorOccurred(int err, String message, int severity, int detailErr, String detailMessage) {
    Log.d("Sherbet", "MovePlayerControl.PlayerDelegate.onErrorOccurred(" + err + ", " + severity + ", " + detailErr + ", " + message + ", " + detailMessage + ")");
    // Always notifies, because the new Error is non-null.
    setError(new Error(err, message, severity, detailErr, detailMessage));
  }

  @Override
  public void umsNotification(String json) {
    Log.d("Sherbet", "MovePlayerControl.PlayerDelegate.umsNotification(" + json + ")");
    // Listeners get the text directly under the set's lock. Adding or removing a listener from
    // inside this callback modifies the set during iteration and throws.
    synchronized (m_Listeners) {
      Iterator<Listener> i = m_Listeners.iterator();
      while (i.hasNext()) {
        i.next().onUmsNotification(json);
      }
    }
  }

  @Override
  public void rsdvrPlaystateChanged(int playoutType, int contentSource) {
    Log.d("Sherbet", "MovePlayerControl.PlayerDelegate.rsdvrPlaystateChanged(" + playoutType + ", " + contentSource + ")");
  }

  @Override
  public void ccResourceDisplay(int command, int displayID, int originX, int originY, int imageWidth, int imageHeight, int bufferLen, byte[] buffer) {
    synchronized (m_Listeners) {
      Iterator<Listener> i = m_Listeners.iterator();
      while (i.hasNext()) {
        i.next().onCCResourceDisplay(command, displayID, originX, originY, imageWidth, imageHeight, bufferLen, buffer);
      }
    }
  }

  @Override
  public void httpLoaded(int id, String url, int code, String[] headerKeys, String[] headerValues, byte[] data) {
  }

  @Override
  public void thumbnailLoaded(int errorCode, long thumbnailID, String url, byte[] thumbnailData, long positionMs) {
    // The listener receives positionMs before url, an argument order that differs from this
    // callback's.
    synchronized (m_Listeners) {
      Iterator<Listener> i = m_Listeners.iterator();
      while (i.hasNext()) {
        i.next().onThumbnailLoaded(errorCode, thumbnailID, positionMs, url, thumbnailData);
      }
    }
  }

  /**
   * Notifies on every call except null to null, including when one error replaces another.
   * Example: with no error, setError(null) stays silent.
   */
  protected void setError(Error error) {
    if (m_Error != null || error != null) {
      m_Error = error;
      notifyListeners("onErrorStateChanged");
    }
  }

  /**
   * Before any position arrives, m_Position is -1, so the result is the anchor minus one.
   */
  public long getTimelineTime() { return m_TimelineAnchor + m_Position; }

  /**
   * Compares the absolute gap. Example: anchor 1000 plus position 500 gives 1500; with now at 1505
   * the gap is 5, under 10000, so the result is true. Unanchored timelines always return false.
   */
  public boolean atLiveTV() {
    if (isTimelineAnchored()) {
      long now = getUtcTime();
      long tlTime = getTimelineTime();
      long delta = (tlTime < now) ? (now - tlTime) : (tlTime - now);
      return (delta < LiveTVTimeInterval);
    }
    return false;
  }

  /**
   * The asset stop time is relative, so the anchor is added before comparing with now.
   */
  public boolean atOnNowAsset() {
    if (isTimelineAnchored()) {
      long now = getUtcTime();
      long assetStopTime = m_TimelineAnchor + m_AssetStopTime;
      return (now < assetStopTime);
    }
    return false;
  }

  /**
   * Clamps the current relative time to the asset range. Example: anchor 1000, start 100 and stop
   * 400 with now 1200 gives 200. With now 1600 the value 600 is clamped to 400.
   */
  public long getAssetMaxTime() {
    if (!isTimelineAnchored()) return m_AssetStopTime;

    long position = getUtcTime() - m_TimelineAnchor;
    if (m_AssetStopTime < position) position = m_AssetStopTime;
    else if (position < m_AssetStartTime) position = m_AssetStartTime;
    return position;
  }

  public boolean isVODTimeline() { return !isTimelineAnchored(); }

  protected void notifyListeners(String methodName) {
    notifyListeners(getListenerMethod(methodName));
  }

  // Looks up a no-argument Listener callback by name
  protected Method getListenerMethod(String methodName) {
    // Returns null when no public no-argument Listener method has that name, so a mistyped name is
    // skipped without any notification.
    Method method = null;
    try {
      method = Listener.class.getMethod(methodName);
    } catch (Exception e) {
    }
    return method;
  }

  /**
   * Each listener is invoked in turn under the set's lock. An exception from one listener is
   * swallowed, so the listeners after it are still called.
   */
  protected void notifyListeners(Method method) {
    if (method != null) {
      synchronized (m_Listeners) {
        Iterator<Listener> i = m_Listeners.iterator();
        while (i.hasNext()) {
          Listener listener = i.next();
          try {
            method.invoke(listener);
          } catch (Exception e) {
          }
        }
      }
    }
  }
}
