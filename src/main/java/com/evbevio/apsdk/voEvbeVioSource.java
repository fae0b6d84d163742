/*
 * Wraps a native media source and playback library behind one Java object that holds a native
 * handle. Loading the class loads a fixed list of native libraries, then Init asks nativeInit for
 * a handle and stores it in mNativeContext. Every other instance method passes that handle to a
 * matching static native method and returns the native result unchanged, with no checks or
 * conversion in Java. Init must run before any other call, because the handle is 0 until then.
 * Uninit clears the handle only when the native side reports success.
 */
package com.evbevio.apsdk;

import android.content.Context;
import android.util.Log;

import com.veldarel.android.helper.PlayerDelegate;

public class voEvbeVioSource {
	/**
	 * Unlike every other native method here, this one takes a boxed Long rather than a primitive
	 * long. That box is how Init gets the new handle back.
	 */
	public native static int nativeInit(Long nativeContext, String apkLibPath, String configPath, String pe, String deviceName, String deviceMake, String deviceModel, String deviceVersion);
	public native static int nativeUninit(long nativeContext);
	public native static int nativeOpen(long nativeContext, String URL, int nPos, int nFlag);
	public native	static int nativeRun(long nativeContext);
	public native static int nativePause(long nativeContext);
	public native static int nativeStop(long nativeContext);
	public native static int nativeClose(long nativeContext);
	public native static int nativeFlush(long nativeContext);
	public native static int nativeGetDuration(long nativeContext);	
	public native static int nativeSetPos(long nativeContext, int nPos);	
	/**
	 * The parameter is a plain Object, so any type checking of lpParam against nParamID happens on
	 * the native side.
	 */
	public native static int nativeSetParam (long nativeContext, int nParamID, Object lpParam);
	public native static Object nativeGetParam (long nativeContext, int nParamID);	
	public native static long nativeGetCurrentPosition(long nativeContext);
	public native static long nativeGetReadBufPtr(long nativeContext);
	public native static void nativeSetEngine(long nativeContext, Object player);
	public native static void nativeSetDelegator(long nativeContext, Object delegator);

    public native static void setDomainId(long nativeContext, String domainId);

    public native static void setSubscriberId(long nativeContext, String subscriberId);

    public native static void setSubscriberGuid(long nativeContext, String subscriberGuid);

    public native static void setSubscriberName(long nativeContext, String subscriberName);

	public native static void setPE(long nativeContext, String pe);

	public native static void loginUser(long nativeContext, int userType, String subscriberId, String subscriberGuid, String subscriberName, String domainId);

	public native static void setServiceId(long nativeContext, String serviceid);

	public native static void logoutUser(long nativeContext);

	public native static void setUmsHostName(long nativeContext, String hostname);

	public native static void setChannelLineupData(long nativeContext, String data);

	public native static void setChannelLineupHeaders(long nativeContext, String headers);

    public native static void setUserDeviceName(long nativeContext, String name);

    public native static void setProxySettings(long nativeContext, String proxyHost, int proxyPort);

	/**
	 * Severity and code are passed as PlayerDelegate enum objects, not as ints, so the native side
	 * receives Java enum instances.
	 */
	public native static void reportError(long nativeContext, String message, PlayerDelegate.MoveSeverities severity, PlayerDelegate.MoveErrors code, int internalCode, String details, String url, int responseCode, String ipAddress, String headers);

	public native static void reportUserAction(long nativeContext, int nAction, int nID, String message);

	public native static void start(long nativeContext, String token, long nPos);

	public native static void resume(long nativeContext);

	public native static String getPlayerVersion(long nativeContext);

	public native static String getPlatformUuid(long nativeContext);

	public native static void skip(long nativeContext, long ftime_ms);

	public native static void seek(long nativeContext, long ftime_ms, int whence);

	public native static boolean getHDPlaybackEnabled(long nativeContext);

	public native static void setHDPlaybackEnabled(long nativeContext, boolean useHD);

	public native static void setScreenDimensions(long nativeContext, int width, int height);

	public native static int getStatus(long nativeContext);

    public native static boolean isPaused(long nativeContext);

	public native static int getRate(long nativeContext);

	public native static int getCurrentAssetIndex(long nativeContext);

	public native static void log(long nativeContext, int level, String tag, String text);

	public native static void enableNetworkLogging(long nativeContext);

	public native static void disableNetworkLogging(long nativeContext);

	public native static boolean isNetworkLogging(long nativeContext);

	public native static int requestThumbnailForPosition(long nativeContext, long ftime_ms);

	public native static long getUtcTime(long nativeContext);

	public native static void setLetterBox(long nativeContext, boolean enable);

	public native static String getStageId(long nativeContext);

	public native static void setPlaceshiftingEnabled(long nativeContext, boolean enable);

    public native static boolean getPlaceshiftingEnabled(long nativeContext);

	public native static void setCCEnabledLanguage(long nativeContext, String lang);

	public native static String getCCEnabledLanguage(long nativeContext);

	public native static String getActiveCCEnabledLanguage(long nativeContext);

	/**
	 * Returns an array built by native code; this class does not copy or filter it.
	 */
	public native static String[] getActiveCCLanguagesAvailable(long nativeContext);

	public native static int httpRequest(long nativeContext, String url, int nRequestType, String jsonHeader, String data, int datalen, int nTimeout );

	public native static int initializeHeartbeat(long nativeContext, String encInitString);

	public native static int getMaxBitrate(long nativeContext);

	public native static void setMaxBitrate(long nativeContext, int maxBitrate);

	public native static int getUserType(long nativeContext);

	public native static void setUserType(long nativeContext, int userType);

	public native static int getGeoLocationDma(long nativeContext);

	public native static String getGeoLocationCity(long nativeContext);

	public native static String getGeoLocationState(long nativeContext);

	public native static String getGeoLocationCountry(long nativeContext);

	public native static String getEffectiveResolutions(long nativeContext, String assetInfo);

	public native static int movePlayPush(long nativeContext, String hostname, String url, long position);

	public native static int movePlayPull(long nativeContext);

	public native static int movePlayConnect(long nativeContext, String hostname);

	public native static int movePlayDisconnect(long nativeContext);

	public native static int movePlaySendAppData(long nativeContext, String data, int len);

	public native static boolean isMovePlayActive(long nativeContext);

	public native static String signRequest(long nativeContext, String requestType, String requestUrl, String[] postArgs);

	public native static String getTokenKey(long nativeContext, String data);

	public native static String getTokenSecret(long nativeContext, String data);

	public native static int splitParameters(long nativeContext, String params);

	public native static void setTokenKey(long nativeContext, String data);

	public native static void setTokenSecret(long nativeContext, String data);

	public native static void setTokenVerifier(long nativeContext, String data);

	/**
	 * Parameter IDs are offsets from this base. For example, PID_RESUME_SRC is -1442840576 + 6 =
	 * -1442840570.
	 */
	public static final int PID_BASE	= -1442840576;
	public static final int PID_RESUME_SRC  = PID_BASE + 6;	

	/**
	 * Holds the handle from nativeInit. It is 0 from construction until Init, and again after a
	 * successful Uninit. No method checks it for 0 before passing it to native code.
	 */
	private long mNativeContext;
	/**
	 * Public and null until Init runs. Init reads the app's library and data folders from it.
	 */
	public Context mContext;
	/**
	 * Tag for the Log.v calls in Init, Uninit and Close. It is separate from the tag argument of
	 * the native log method.
	 */
	private static final String TAG = "evbevio_src";
	static {
		// The libraries load in the order listed when the class is first initialized. If any one
		// is missing, System.loadLibrary throws UnsatisfiedLinkError and class initialization
		// fails, so none of the native methods below can be reached.
		System.loadLibrary("SMAgent"); 
		System.loadLibrary("smsimpleclient");
		System.loadLibrary("avutil");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("apsdk");
		System.loadLibrary("apcontroller_android");
		System.loadLibrary("voEvbeVioSrc");
	}
		
	/**
	 * The constructor does no native work. An instance is not usable until Init has set the
	 * handle.
	 */
	public voEvbeVioSource()
	{
		mNativeContext = 0;
		mContext = null;
	}

	/**
	 * Takes five strings that go straight to nativeInit alongside the two derived paths. The
	 * return value is nativeInit's result as is.
	 */
	public int Init(Context context, String pe, String deviceName, String deviceMake, String deviceModel, String deviceVersion)
	{
		// Stored before first use; a null context fails on getApplicationInfo below, before
		// nativeInit runs.
		mContext = context;
		// The paths are the app's native library and data folders as the platform gives them, and
		// always end in "/", so native code can append file names.
		String apkLibPath = mContext.getApplicationInfo().nativeLibraryDir + "/";
		String configPath = mContext.getApplicationInfo().dataDir + "/";
		// The handle comes back in the Long given to nativeInit, so it is a box of its own, not the
		// cached 0L that every boxed 0 in the process shares.
		Long ctx = new Long(0);
		int nRet = nativeInit(ctx, apkLibPath, configPath, pe, deviceName, deviceMake, deviceModel, deviceVersion);
		// Auto-unboxes the Long into the field. This line runs whatever nRet is, so callers must
		// check the returned code, not the handle, to tell whether Init worked.
		mNativeContext = ctx;
		// Logs both the handle and the return code so a failed init can be matched to the handle
		// it left behind.
		Log.v(TAG, "voEvbeVioSource" + " nativeContext is " + mNativeContext + " Return value: " + nRet);
		return nRet;
	}

	/**
	 * Frees the native context.
	 */
	public int Uninit()
	{
		Log.v(TAG, "Uninit");
		int nRet = nativeUninit(mNativeContext);
		// On any nonzero result the handle is kept, so the same context can still be used or
		// released again. On 0 the field is reset, and later calls pass 0 to native code.
		if(nRet == 0)
			mNativeContext = 0;

		return nRet;
	}

	/**
	 * Position is an int here but a long in Start. Values are passed without conversion.
	 */
	public int Open(String URL, int nPos, int nFlag)
	{
		return nativeOpen(mNativeContext, URL, nPos, nFlag);
	}

	public int Run()
	{
		return nativeRun(mNativeContext);
	}

	public int Pause()
	{
		return nativePause(mNativeContext);
	}
	
	public int Stop()
	{
		return nativeStop(mNativeContext);
	}
	
	/**
	 * nativeClose returns int; the result is widened to long for callers, so its value does not
	 * change.
	 */
	public long Close()
	{
		Log.v(TAG, "Close");
		return nativeClose(mNativeContext);
	}

	public int Flush()
	{
		return nativeFlush(mNativeContext);
	}
	
	public int GetDuration()
	{
		return nativeGetDuration(mNativeContext);
	}

	public int SetPos(int nPos)
	{
		return nativeSetPos(mNativeContext, nPos);
	}

	/**
	 * Returns whatever object native code builds for nParamID, possibly of a different type for
	 * each ID.
	 */
	public Object GetParam(int nParamID)
	{
		return nativeGetParam( mNativeContext, nParamID);
	}

	public int SetParam (int nParamID, Object lpParam)
	{
		return nativeSetParam(mNativeContext, nParamID, lpParam);
	}

	public long GetReadBufPtr()
	{
		return nativeGetReadBufPtr(mNativeContext);
	}

	/**
	 * Hands a Java object to native code. Holding a reference to it after this call is up to the
	 * native side.
	 */
	public void SetEngine(Object player)
	{
		nativeSetEngine(mNativeContext, player);
	}

	/**
	 * Same pattern as SetEngine, but for the delegator object.
	 */
	public void SetDelegator(Object delegator) { nativeSetDelegator(mNativeContext, delegator); }

	/**
	 * Changes pe after init. Init passes its own pe directly to nativeInit.
	 */
	public void SetPE(String pe) { setPE(mNativeContext, pe); }

	public long GetCurrentPosition() { return nativeGetCurrentPosition(mNativeContext); }

	/**
	 * Sends all subscriber fields and the user type in one call, in the order native loginUser
	 * expects.
	 */
	public void LoginUser(int userType, String subscriberId, String subscriberGuid, String subscriberName, String domainId) {
		loginUser(mNativeContext, userType, subscriberId, subscriberGuid, subscriberName, domainId);
	}

	public void LogoutUser() { logoutUser(mNativeContext); }

	public void SetServiceId(String serviceid) {
		setServiceId(mNativeContext, serviceid);
	}

	/**
	 * These three setters each forward one string to native code unchanged.
	 */
	public void SetUmsHostName(String hostname) { setUmsHostName(mNativeContext, hostname); }
	public void SetChannelLineupData(String data) { setChannelLineupData(mNativeContext, data); }
	public void SetChannelLineupHeaders(String headers) { setChannelLineupHeaders(mNativeContext, headers); }

	public void SetUserDeviceName(String name) {
		setUserDeviceName(mNativeContext, name);
	}

    /**
     * Host and port are passed as given. Nothing in Java checks the port range.
     */
    public void SetProxySettings(String proxyHost, int proxyPort) {
        setProxySettings(mNativeContext, proxyHost, proxyPort);
    }

	/**
	 * All nine report fields reach native code unchanged, including null strings if callers pass
	 * them.
	 */
	public void ReportError(String message, PlayerDelegate.MoveSeverities severity, PlayerDelegate.MoveErrors code, int internalCode, String details, String url, int responseCode, String ipAddress, String headers)
	{
		reportError(mNativeContext, message, severity, code, internalCode, details, url, responseCode, ipAddress, headers);
	}

	public void ReportUserAction(int nAction, int nID, String message)
	{
		reportUserAction(mNativeContext, nAction, nID, message);
	}

	/**
	 * Token and start position go to native start together. nPos is a long here, unlike Open's
	 * int.
	 */
	public void Start(String token, long nPos) { start(mNativeContext, token, nPos); }

    public void Resume() { resume(mNativeContext); }

	public String GetPlayerVersion() { return getPlayerVersion(mNativeContext); }

	public String GetPlatformUuid() { return getPlatformUuid(mNativeContext); }

    /**
     * Takes a single time value. Seek below takes a time plus a whence mode, and both forward
     * their arguments as is.
     */
    public void Skip(long ftime_ms) {
        skip(mNativeContext, ftime_ms);
    }

    public void Seek(long ftime_ms, int whence) {
        seek(mNativeContext, ftime_ms, whence);
    }

    public boolean GetHDPlaybackEnabled() { return getHDPlaybackEnabled(mNativeContext); }

    public void SetHDPlaybackEnabled(boolean useHD) { setHDPlaybackEnabled(mNativeContext, useHD); }


    /**
     * Width and height are forwarded without validation.
     */
    public void SetScreenDimensions(int width, int height) {
        setScreenDimensions(mNativeContext, width, height);
    }

    public int GetStatus() { return getStatus(mNativeContext); }

    public boolean IsPaused() { return isPaused(mNativeContext); }

    public int GetRate() { return getRate(mNativeContext); }

    public int GetCurrentAssetIndex() { return getCurrentAssetIndex(mNativeContext); }

    /**
     * Sends a log line through native code rather than android.util.Log, with the caller's own tag
     * and level.
     */
    public void Log(int level, String tag, String text) { log(mNativeContext, level, tag, text); }

    /**
     * The class-qualified call picks the static native overload that takes a long, not this
     * no-argument instance method. The two share a name and differ only in parameters.
     */
    public void enableNetworkLogging() { voEvbeVioSource.enableNetworkLogging(mNativeContext); }

    /**
     * Same overload pattern as enableNetworkLogging.
     */
    public void disableNetworkLogging() { voEvbeVioSource.disableNetworkLogging(mNativeContext); }

    /**
     * Same overload pattern, returning the native flag.
     */
    public boolean isNetworkLogging() { return voEvbeVioSource.isNetworkLogging(mNativeContext); }

    /**
     * Returns native code's int result for the request; this method does not wait for a thumbnail.
     */
    public int RequestThumbnailForPosition(long ftime_ms) { return requestThumbnailForPosition(mNativeContext, ftime_ms); }


    public long GetUtcTime() { return getUtcTime(mNativeContext); }

    public void SetLetterBox(boolean enable) { setLetterBox(mNativeContext, enable); }

    public String GetStageId() { return getStageId(mNativeContext); }

    /**
     * Getter and setter here simply forward the flag in each direction.
     */
    public void SetPlaceshiftingEnabled(boolean enable) { setPlaceshiftingEnabled(mNativeContext, enable); }

    public boolean GetPlaceshiftingEnabled() { return getPlaceshiftingEnabled(mNativeContext); }

    /**
     * The language string is stored natively. The two getters below read the configured value and
     * the active value back separately.
     */
    public void SetCCEnabledLanguage(String lang) { setCCEnabledLanguage(mNativeContext, lang); }

    public String GetCCEnabledLanguage() { return getCCEnabledLanguage(mNativeContext); }

    public String GetActiveCCEnabledLanguage() { return getActiveCCEnabledLanguage(mNativeContext); }

    public String[] GetActiveCCLanguagesAvailable() { return getActiveCCLanguagesAvailable(mNativeContext); }

    /**
     * datalen is passed separately and is not derived from data here, so the caller supplies the
     * length native code will use.
     */
    public int HttpRequest(String url, int nRequestType, String jsonHeader, String data, int datalen, int nTimeout ) {
        return voEvbeVioSource.httpRequest(mNativeContext, url, nRequestType, jsonHeader, data, datalen, nTimeout );
    }

    /**
     * Passes the string to native code as given, with no decoding in Java.
     */
    public int InitializeHeartbeat(String encInitString) { return voEvbeVioSource.initializeHeartbeat(mNativeContext, encInitString); }

    public int GetMaxBitrate() { return getMaxBitrate(mNativeContext); }

    /**
     * The parameter name says kbps, but the value is passed to native code with no unit
     * conversion.
     */
    public void SetMaxBitrate(int maxBitrateKbps) { setMaxBitrate(mNativeContext, maxBitrateKbps); }

    public int GetUserType() { return getUserType(mNativeContext); }

    public void SetUserType(int userType) { setUserType(mNativeContext, userType); }

    /**
     * These four getters read location values held by the native side.
     */
    public int GetGeoLocationDma() { return getGeoLocationDma(mNativeContext); }

    public String GetGeoLocationCity() { return getGeoLocationCity(mNativeContext); }

    public String GetGeoLocationState() { return getGeoLocationState(mNativeContext); }

    public String GetGeoLocationCountry() { return getGeoLocationCountry(mNativeContext); }

    /**
     * assetInfo is forwarded as is, and the result string comes from native code.
     */
    public String GetEffectiveResolutions(String assetInfo) { return getEffectiveResolutions(mNativeContext, assetInfo); }

    /**
     * Uses the class-qualified static call, with the position as a long.
     */
    public int MovePlayPush(String hostname, String url, long position) { return voEvbeVioSource.movePlayPush(mNativeContext, hostname, url, position); }

    public int MovePlayPull() { return movePlayPull(mNativeContext); }

    public int MovePlayConnect(String hostname) { return movePlayConnect(mNativeContext, hostname); }

    public int MovePlayDisconnect() { return movePlayDisconnect(mNativeContext); }

    /**
     * Like HttpRequest, the length is passed separately from the string.
     */
    public int MovePlaySendAppData(String data, int len) { return movePlaySendAppData(mNativeContext, data, len); }

    public boolean IsMovePlayActive() { return isMovePlayActive(mNativeContext); }

    /**
     * postArgs is passed as an array; native code builds and returns the resulting string.
     */
    public String SignRequest(String requestType, String requestUrl, String[] postArgs) { return signRequest(mNativeContext, requestType, requestUrl, postArgs); }

    public String GetTokenKey(String data) { return getTokenKey(mNativeContext, data); }

    public String GetTokenSecret(String data) { return getTokenSecret(mNativeContext, data); }

    /**
     * Returns native code's int result for parsing params.
     */
    public int SplitParameters(String params) { return splitParameters(mNativeContext, params); }

    /**
     * These three setters each pass one string to the native side unchanged.
     */
    public void SetTokenKey(String data) { setTokenKey(mNativeContext, data); }

    public void SetTokenSecret(String data) { setTokenSecret(mNativeContext, data); }

    public void SetTokenVerifier(String data) { setTokenVerifier(mNativeContext, data); }
}
