package stubs.player;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.evbevio.apsdk.voEvbeVioSource;
import com.telvinex.OSMPEngine.voOnStreamSDK;
import com.veldarel.android.helper.PlayerDelegate;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.remote.RemoteDevices;

/**
 * STAND-IN for the native library voEvbeVioSrc (and the libraries loaded with it) behind
 * com.evbevio.apsdk.voEvbeVioSource, which cannot be had here. It is a Robolectric shadow of the
 * class's native methods, registered for every run in robolectric.properties; the Java wrapper runs
 * unchanged and loads no library. Natives it does not implement do nothing and answer 0 or null.
 *
 * The library's one source: Init checks the PE URL (16 when it is not an http URL) and the device
 * (21 on a build signed with test keys, i.e. rooted), then reports playerInitialized(0) and the
 * remote players discovery finds. A stream opened and run goes Loading, Authorizing (the heartbeat:
 * the UMS stand-in authorises unless a test's own call refuses), Buffering, then ready for display
 * and Playing with its timeline, asset, bitrate and a position every second from the native clock.
 * A live stream (start position -1) runs on 30-minute assets of the UTC clock; an on demand one is
 * a 30-minute asset that ends. Pause, seek, skip and stop change the play status. It watches the
 * engine it feeds: an engine error ends the stream with an error. While a CC language the stream
 * has is enabled and the stream plays, it shows captions over the video, as the library draws them
 * (command 1 with a PNG for region 1; 2 clears the region, 3 all): a line every other 4 seconds of
 * the position, its width from the line, its colour from the language, placed at the foot of the
 * screen dimensions given; they clear when captions go off or the stream stops. Move-play reaches
 * the remote device stand-in; once connected, the device's app data tells what it plays (empty for
 * nothing).
 * Callbacks come posted on the main thread, as from the library's own thread.
 */
@Implements(value = voEvbeVioSource.class, isInAndroidSdk = false)
public class ShadowVoEvbeVioSource {
	static final int Stopped = 0, Error = 1, Complete = 2, Loading = 3, Authorizing = 5, Buffering = 6, Playing = 7, Paused = 8,
		FastForwarding = 9, Rewinding = 10;
	static final int HeartbeatEstablished = 5;
	// PlayerDelegate.MoveErrors values
	static final int ErrorInit = 3, ErrorBadMedia = 6, ErrorMediaExecution = 7, ErrorPEBad = 16, ErrorDeviceRooted = 21;
	static final int SeverityFatal = 1;
	static final long AssetLength = 30 * 60 * 1000L;
	static final int[] Bitrates = { 800, 1600, 2400, 3500 };
	static final String[] CCLanguages = { "en", "sp" };
	static final int[] CCColours = { 0xFFFFFFFF, 0xFFFFD54F };
	static final int CCShow = 1, CCClear = 2, CCClearAll = 3, CCRegion = 1;
	static final long CCLine = 4000;

	static Source s_Source = null;
	static int s_HeartbeatRefusal = -1;
	static Object s_Run = null;

	/** The UMS stand-in refuses playback from now on with this heartbeat failure (-1 authorises again). */
	public static void refusePlayback(int heartbeatFailure) {
		newRun();
		s_HeartbeatRefusal = heartbeatFailure;
	}

	// Each run (a test, or the app's start) begins with no source, playback authorised and the
	// remote devices idle
	static void newRun() {
		if (s_Run != RuntimeEnvironment.getApplication()) {
			s_Run = RuntimeEnvironment.getApplication();
			s_Source = null;
			s_HeartbeatRefusal = -1;
			RemoteDevices.reset();
		}
	}

	static class Source {
		final Handler handler = new Handler(Looper.getMainLooper());
		final long utcBase = System.currentTimeMillis(), clockBase = SystemClock.uptimeMillis();
		PlayerDelegate delegate;
		voOnStreamSDK engine;
		int session = 0;
		String url;
		boolean live, started, running;
		int status = Stopped;
		long position, runFrom, anchor, assetStart, assetStop;
		int maxBitrate = 0;
		String ccLanguage, ccShown;
		int screenWidth, screenHeight;
		boolean networkLogging;
		int thumbnails = 0;
		RemoteDevices.Device remote;

		long utc() { return utcBase + SystemClock.uptimeMillis() - clockBase; }

		// Callbacks of the current stream; a stop, close or new stream drops those still pending
		void later(long delayMs, final Runnable callback) {
			final int of = session;
			handler.postDelayed(() -> { if (of == session && s_Source == this) callback.run(); }, delayMs);
		}

		void status(final int value) {
			later(0, () -> { status = value; delegate.statusChanged(value); });
		}

		void advance() {
			if (running) {
				long now = SystemClock.uptimeMillis();
				position = clamp(position + now - runFrom);
				runFrom = now;
			}
		}

		long clamp(long at) {
			long end = live ? utc() - anchor : assetStop;
			return Math.max(assetStart, Math.min(end, at));
		}

		void begin() {
			started = true;
			if (live) {
				anchor = utc() / AssetLength * AssetLength;
				assetStart = 0;
				assetStop = AssetLength;
				position = utc() - anchor;
			} else {
				anchor = 0;
				assetStart = 0;
				assetStop = AssetLength;
				position = clamp(position);
			}
			status(Loading);
			later(100, () -> {
				status(Authorizing);
				later(100, this::authorize);
			});
		}

		void authorize() {
			if (0 <= s_HeartbeatRefusal) {
				delegate.heartbeatFailed(s_HeartbeatRefusal, "Playback is not authorized", null, null);
				started = false;
				status(Stopped);
				return;
			}
			delegate.heartbeatStatus(HeartbeatEstablished, "Established", null, live ? "channel" : "vod", url);
			status(Buffering);
			later(300, () -> {
				delegate.movieReadyForDisplay();
				play();
				delegate.timelineStarted(live ? -1 : AssetLength, null, null, 0, anchor, 0);
				delegate.assetStarted(anchor / AssetLength + assetStart / AssetLength, assetStart, assetStop, assetStop - assetStart, null, null);
				bitrate();
			});
		}

		void play() {
			runFrom = SystemClock.uptimeMillis();
			running = true;
			status(Playing);
			later(0, this::tick);
		}

		void tick() {
			if (!running) return;
			advance();
			delegate.currentPosition(position);
			caption();
			if (live && assetStop <= position) {
				assetStart = assetStop;
				assetStop += AssetLength;
				delegate.assetStarted(anchor / AssetLength + assetStart / AssetLength, assetStart, assetStop, AssetLength, null, null);
			} else if (!live && assetStop <= position) {
				running = false;
				clearCaptions();
				delegate.mediaEnded();
				status(Complete);
				return;
			}
			final int of = session;
			handler.postDelayed(() -> { if (of == session && s_Source == this) tick(); }, 1000);
		}

		// The line the position is on in the enabled language, if any: even lines are spoken, odd ones a pause
		void caption() {
			long line = position / CCLine;
			int language = Arrays.asList(CCLanguages).indexOf(ccLanguage);
			String shown = (0 <= language && line % 2 == 0 && 0 < screenWidth / 8 && 0 < screenHeight / 12) ? ccLanguage + line : null;
			if (shown == null ? ccShown == null : shown.equals(ccShown)) return;
			if (shown == null) {
				delegate.ccResourceDisplay(CCClear, CCRegion, 0, 0, 0, 0, 0, null);
			} else {
				int height = screenHeight / 12, width = screenWidth * (3 + (int)(line / 2 % 4)) / 8;
				byte[] image = image(width, height, CCColours[language]);
				delegate.ccResourceDisplay(CCShow, CCRegion, (screenWidth - width) / 2, screenHeight - 2 * height, width, height, image.length, image);
			}
			ccShown = shown;
		}

		void clearCaptions() {
			if (ccShown == null) return;
			ccShown = null;
			handler.post(() -> { if (s_Source == this) delegate.ccResourceDisplay(CCClearAll, 0, 0, 0, 0, 0, 0, null); });
		}

		void bitrate() {
			int bitrate = Bitrates[0];
			for (int rate : Bitrates)
				if (maxBitrate <= 0 || rate <= maxBitrate) bitrate = rate;
			delegate.bitrateChanged(bitrate, Bitrates[Bitrates.length - 1], maxBitrate);
		}

		void remoteEvent(final PlayerDelegate.MovePlayEvent event, final byte[] payload) {
			handler.post(() -> { if (s_Source == this) delegate.movePlayEvent(event.ordinal(), payload); });
		}

		// The engine reports a failure: the stream ends with an error
		void engineFailed(int code) {
			if (!started) return;
			advance();
			started = running = false;
			session++;
			clearCaptions();
			delegate.errorOccurred(ErrorMediaExecution, "The video could not be rendered", SeverityFatal, code, "engine error " + code);
			status = Error;
			delegate.statusChanged(Error);
		}
	}

	static Source source() {
		return s_Source;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	// Init and the engine link =====================================================================

	@Implementation
	protected static int nativeInit(Long nativeContext, String apkLibPath, String configPath, String pe, String deviceName, String deviceMake, String deviceModel, String deviceVersion) {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
			return ErrorDeviceRooted;
		Uri peUri = (pe != null) ? Uri.parse(pe) : null;
		if (peUri == null || !("http".equals(peUri.getScheme()) || "https".equals(peUri.getScheme())) || peUri.getHost() == null)
			return ErrorPEBad;
		newRun();
		if (s_Source != null) s_Source.session++;
		s_Source = new Source();
		return 0;
	}

	@Implementation
	protected static int nativeUninit(long nativeContext) {
		if (s_Source != null) s_Source.session++;
		s_Source = null;
		return 0;
	}

	@Implementation
	protected static void nativeSetDelegator(long nativeContext, Object delegator) {
		final Source source = source();
		if (source == null || !(delegator instanceof PlayerDelegate)) return;
		source.delegate = (PlayerDelegate) delegator;
		source.handler.post(() -> {
			if (s_Source != source) return;
			source.delegate.playerInitialized(0);
			source.delegate.movePlayersFound(RemoteDevices.hosts());
		});
	}

	@Implementation
	protected static long nativeGetReadBufPtr(long nativeContext) {
		return (source() != null) ? 0x5EB00L : 0;
	}

	// The source feeds the engine and hears its events before the player does
	@Implementation
	protected static void nativeSetEngine(long nativeContext, Object player) {
		final Source source = source();
		if (source == null) return;
		final voOnStreamSDK.onEventListener playerListener = (source.delegate instanceof voOnStreamSDK.onEventListener) ? (voOnStreamSDK.onEventListener) source.delegate : null;
		if (player instanceof voOnStreamSDK) {
			source.engine = (voOnStreamSDK) player;
			source.engine.setEventListener((id, param1, param2, obj) -> {
				if (id == 0x8000000C) source.engineFailed(param1);
				return (playerListener != null) ? playerListener.onEvent(id, param1, param2, obj) : 0;
			});
		} else if (source.engine != null) {
			source.engine.setEventListener(playerListener);
			source.engine = null;
		}
	}

	// Streams =======================================================================================

	@Implementation
	protected static int nativeOpen(long nativeContext, String url, int pos, int flag) {
		Source source = source();
		if (source == null) return ErrorInit;
		if (url == null || url.isEmpty()) return ErrorBadMedia;
		source.session++;
		source.clearCaptions();
		source.url = url;
		source.live = pos < 0;
		source.position = Math.max(0, pos);
		source.started = source.running = false;
		return 0;
	}

	@Implementation
	protected static int nativeRun(long nativeContext) {
		Source source = source();
		if (source == null || source.url == null) return ErrorInit;
		if (!source.started) source.begin();
		else if (!source.running && source.status != Complete) source.play();
		return 0;
	}

	@Implementation
	protected static int nativePause(long nativeContext) {
		Source source = source();
		if (source == null || !source.started) return 0;
		source.advance();
		source.running = false;
		source.status(Paused);
		return 0;
	}

	@Implementation
	protected static int nativeStop(long nativeContext) {
		Source source = source();
		if (source == null || !source.started) return 0;
		source.advance();
		source.started = source.running = false;
		source.clearCaptions();
		source.status(Stopped);
		return 0;
	}

	@Implementation
	protected static int nativeClose(long nativeContext) {
		Source source = source();
		if (source == null) return 0;
		source.session++;
		source.url = null;
		source.started = source.running = false;
		source.clearCaptions();
		return 0;
	}

	@Implementation
	protected static int nativeSetPos(long nativeContext, int nPos) {
		Source source = source();
		if (source == null || !source.started) return ErrorInit;
		source.advance();
		source.position = source.clamp(nPos);
		return 0;
	}

	@Implementation
	protected static int nativeSetParam(long nativeContext, int nParamID, Object lpParam) {
		Source source = source();
		// Resuming a suspended live stream goes back to the live point
		if (source != null && source.started && source.live && nParamID == voEvbeVioSource.PID_RESUME_SRC)
			source.position = source.clamp(source.utc() - source.anchor);
		return 0;
	}

	@Implementation
	protected static void skip(long nativeContext, long ftime_ms) {
		final Source source = source();
		if (source == null || !source.started) return;
		source.advance();
		source.position = source.clamp(source.position + ftime_ms);
		final int resume = source.running ? Playing : Paused;
		source.status(0 <= ftime_ms ? FastForwarding : Rewinding);
		source.later(200, () -> { source.delegate.currentPosition(source.position); source.status(resume); });
	}

	@Implementation
	protected static long nativeGetCurrentPosition(long nativeContext) {
		Source source = source();
		if (source == null) return -1;
		source.advance();
		return source.position;
	}

	@Implementation
	protected static long getUtcTime(long nativeContext) {
		Source source = source();
		return (source != null) ? source.utc() : System.currentTimeMillis();
	}

	@Implementation
	protected static int getMaxBitrate(long nativeContext) {
		return (source() != null) ? source().maxBitrate : 0;
	}

	@Implementation
	protected static void setMaxBitrate(long nativeContext, int maxBitrate) {
		final Source source = source();
		if (source == null) return;
		source.maxBitrate = maxBitrate;
		if (source.running) source.later(0, source::bitrate);
	}

	@Implementation
	protected static int requestThumbnailForPosition(long nativeContext, final long ftime_ms) {
		final Source source = source();
		if (source == null || !source.started) return 0;
		final int id = ++source.thumbnails;
		source.later(50, () -> source.delegate.thumbnailLoaded(0, id, null, image(160, 90, 0xFF202040), ftime_ms));
		return id;
	}

	// A plain PNG of one colour
	static byte[] image(int width, int height, int colour) {
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		frame.eraseColor(colour);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	@Implementation
	protected static String[] getActiveCCLanguagesAvailable(long nativeContext) {
		return (source() != null && source().started) ? CCLanguages.clone() : null;
	}

	@Implementation
	protected static void setCCEnabledLanguage(long nativeContext, String lang) {
		final Source source = source();
		if (source == null) return;
		source.ccLanguage = lang;
		if (lang == null) source.clearCaptions();
		else if (source.running) source.later(0, () -> { source.advance(); source.caption(); });
	}

	@Implementation
	protected static void setScreenDimensions(long nativeContext, int width, int height) {
		Source source = source();
		if (source == null) return;
		source.screenWidth = width;
		source.screenHeight = height;
	}

	@Implementation
	protected static String getCCEnabledLanguage(long nativeContext) {
		return (source() != null) ? source().ccLanguage : null;
	}

	@Implementation
	protected static String getActiveCCEnabledLanguage(long nativeContext) {
		return (source() != null && source().started) ? source().ccLanguage : null;
	}

	// Identity and logging ==========================================================================

	@Implementation
	protected static String getPlayerVersion(long nativeContext) {
		return "1.0 (stand-in)";
	}

	@Implementation
	protected static String getPlatformUuid(long nativeContext) {
		String device = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
		return UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
	}

	@Implementation
	protected static void enableNetworkLogging(long nativeContext) {
		if (source() != null) source().networkLogging = true;
	}

	@Implementation
	protected static void disableNetworkLogging(long nativeContext) {
		if (source() != null) source().networkLogging = false;
	}

	@Implementation
	protected static boolean isNetworkLogging(long nativeContext) {
		return source() != null && source().networkLogging;
	}

	// Move-play =====================================================================================

	@Implementation
	protected static int movePlayConnect(long nativeContext, String hostname) {
		Source source = source();
		if (source == null) return ErrorInit;
		RemoteDevices.Device device = RemoteDevices.find(hostname);
		boolean connected = device != null && device.connect();
		source.remote = connected ? device : null;
		source.remoteEvent(connected ? PlayerDelegate.MovePlayEvent.AMovePlayConnectedToTv : PlayerDelegate.MovePlayEvent.AMovePlayConnectionToTvFailed, null);
		if (connected) {
			JSONObject playing = device.playing;
			source.remoteEvent(PlayerDelegate.MovePlayEvent.AMovePlayMovePlayAppData, (playing != null ? playing.toString() : "").getBytes(StandardCharsets.UTF_8));
		}
		return 0;
	}

	@Implementation
	protected static int movePlayPush(long nativeContext, String hostname, String url, long position) {
		Source source = source();
		if (source == null) return ErrorInit;
		RemoteDevices.Device device = RemoteDevices.find(hostname);
		boolean pushed = device != null && device.push(url, position);
		source.remote = pushed ? device : null;
		source.remoteEvent(pushed ? PlayerDelegate.MovePlayEvent.AMovePlayPushedToTv : PlayerDelegate.MovePlayEvent.AMovePlayPushToTvFailed, null);
		return 0;
	}

	@Implementation
	protected static int movePlayPull(long nativeContext) {
		Source source = source();
		if (source == null || source.remote == null) return ErrorInit;
		byte[] playing = source.remote.pull().toString().getBytes(StandardCharsets.UTF_8);
		source.remote = null;
		source.remoteEvent(PlayerDelegate.MovePlayEvent.AMovePlayPulledFromTv, playing);
		return 0;
	}

	@Implementation
	protected static int movePlayDisconnect(long nativeContext) {
		Source source = source();
		if (source == null || source.remote == null) return ErrorInit;
		source.remote.disconnect();
		source.remote = null;
		source.remoteEvent(PlayerDelegate.MovePlayEvent.AMovePlayDisconnectedFromTv, null);
		return 0;
	}

	@Implementation
	protected static boolean isMovePlayActive(long nativeContext) {
		return source() != null && source().remote != null && source().remote.connected;
	}
}
