package com.galdemex.sherbet.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.Remote;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.folder.Entitlement;
import com.galdemex.sherbet.data.folder.FolderAsset;
import com.galdemex.sherbet.ui.MainFrame;
import com.galdemex.sherbet.utils.Utils;
import com.telvinex.OSMPHDMICheck.voOSHDMIBroadcastAction;
import com.veldarel.android.MovePlayerControl;
import com.veldarel.android.helper.PlayerDelegate;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The app's player, one instance, made by the application when the player is enabled. On top of
 * MovePlayerControl it keeps the remote play session, the heartbeat and the parental check, and
 * tells its listeners of their changes. It also hears the HDMI plug broadcasts for SherbetData.
 */
public class SherbetPlayerControl extends MovePlayerControl {

	public static class Listener extends MovePlayerControl.Listener {
		public void onRemoteStatusChanged() { }
		public void onHeartbeatStatusChanged() { }
		public void onParentalStatusChanged() { }
	}

	protected static SherbetPlayerControl g_Instance = null;

	protected Remote.Player m_RemotePlayer = null;
	protected boolean m_RemoteConnecting = false;
	/**
	 * 0 before any event, else the last PlayerDelegate.MovePlayEvent's ordinal + 1 (3 pulled from
	 * TV, 4 connected, 5 connection failed, 6 disconnected).
	 */
	protected int m_RemoteEventStatus = 0;
	protected int m_HeartbeatStatus = HeartbeatStatus.Unknown;
	protected String m_HeartbeatMessage = null;
	protected boolean m_ParentalStatusFailed = false;

	public static SherbetPlayerControl getInstance() {
		return g_Instance;
	}

	public SherbetPlayerControl(Context context) {
		super(context);
		initEngineLicense(context.getResources().openRawResource(R.raw.voviddec));
		IntentFilter filter = new IntentFilter();
		for (String action : HDMIActions.ALL)
			filter.addAction(action);
		if (Build.VERSION.SDK_INT >= 33)
			context.registerReceiver(m_HDMIReceiver, filter, Context.RECEIVER_EXPORTED);
		else
			context.registerReceiver(m_HDMIReceiver, filter);
		g_Instance = this;
	}

	// The HDMI plug broadcasts the engine SDK names
	protected static class HDMIActions extends voOSHDMIBroadcastAction {
		static final String[] ALL = { ACTION_HDMI_AUDIO_PLUG, ACTION_HDMI_PLUGGED, ACTION_HTC_HEADSET_PLUG, ACTION_LG_HDMI_EVENT,
			ACTION_MOTO_EX_DISPLAY_STATE, ACTION_SE_HDMI_EVENT, ACTION_SHARP_HDMI_CONNECTED_EVENT, ACTION_SHARP_HDMI_DISCONNECTED_EVENT };

		// Plugged or not, or null when the broadcast does not say
		static Boolean connected(Intent intent) {
			if (ACTION_SHARP_HDMI_CONNECTED_EVENT.equals(intent.getAction())) return true;
			if (ACTION_SHARP_HDMI_DISCONNECTED_EVENT.equals(intent.getAction())) return false;
			Object state = (intent.getExtras() != null) ? intent.getExtras().get("state") : null;
			if (state == null && intent.hasExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE))
				state = intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0);
			if (state instanceof Boolean) return (Boolean) state;
			if (state instanceof Integer) return ((Integer) state) != 0;
			return null;
		}
	}

	protected BroadcastReceiver m_HDMIReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Boolean connected = HDMIActions.connected(intent);
			Log.d("Sherbet", "SherbetPlayerControl.HDMI " + intent.getAction() + ": " + connected);
			if (connected != null) SherbetData.getInstance().setHDMIConnected(connected);
		}
	};

	// MovePlayerControl looks callbacks up by name; the Sherbet ones are on this Listener
	@Override
	protected Method getListenerMethod(String methodName) {
		try {
			return Listener.class.getMethod(methodName);
		} catch (Exception e) {
			return null;
		}
	}

	// A failed player keeps its source until uninitialize, so initialising it again changes nothing;
	// it reports its failure once (the frame asks on every start-up step and answers a report with 51)
	@Override
	public void initialize(String peUrl) {
		if (!isInitializeFailed()) super.initialize(peUrl);
	}

	// Playback ======================================================================================

	// Content of a channel blocked by parental controls starts only once confirmed; until then the
	// player is started on it with nothing streaming, and each refused start is told (the frame
	// clears the notice when it plays)
	@Override
	public void start(StartParams startParams) {
		boolean blocked = !startParams.getParentalConfirmed() && startParams.getContentSource() != null
			&& SherbetData.getInstance().getParentalControls().isChannelBlocked(startParams.getContentSource().prg_svc_id());
		if (blocked && isStarted()) stop();
		if (blocked) m_StartParams = startParams;
		if (blocked || m_ParentalStatusFailed) {
			m_ParentalStatusFailed = blocked;
			notifyListeners("onParentalStatusChanged");
		}
		if (!blocked) super.start(startParams);
	}

	public boolean isParentalStatusFailed() { return m_ParentalStatusFailed; }

	// A start refused by parental controls has its outcome too (the notice): start-up goes on
	@Override
	public boolean didStart() { return super.didStart() || (isStarted() && m_ParentalStatusFailed); }

	// Heartbeat =====================================================================================

	public boolean isHeartbeatStatusInitialized() { return HeartbeatStatus.initialized(m_HeartbeatStatus); }
	public boolean isHeartbeatStatusSucceeded() { return HeartbeatStatus.succeeded(m_HeartbeatStatus); }
	public boolean isHeartbeatStatusFailed() { return HeartbeatStatus.failed(m_HeartbeatStatus); }
	// What the library said of the last failure
	public String getHeartbeatMessage() { return m_HeartbeatMessage; }

	protected void setHeartbeatStatus(int status) {
		if (m_HeartbeatStatus != status) {
			m_HeartbeatStatus = status;
			notifyListeners("onHeartbeatStatusChanged");
		}
	}

	@Override
	public void heartbeatStatus(int statusType, String msg, String umsMsg, String entType, String entId) {
		Log.d("Heartbeat", "SherbetPlayerControl.heartbeatStatus(" + statusType + ", " + msg + ")");
		setHeartbeatStatus(statusType);
	}

	@Override
	public void heartbeatFailed(int failureType, String msg, String umsMsg, String deviceList) {
		Log.d("Heartbeat", "SherbetPlayerControl.heartbeatFailed(" + failureType + ", " + msg + ")");
		m_HeartbeatMessage = msg;
		setHeartbeatStatus(failureType);
	}

	@Override
	protected void clearPlayData() {
		super.clearPlayData();
		setHeartbeatStatus(HeartbeatStatus.Unknown);
	}

	// Remote play ===================================================================================

	public boolean isRemoteStarted() { return m_RemotePlayer != null; }
	public boolean isRemoteConnecting() { return isRemoteStarted() && m_RemoteConnecting; }
	public boolean isRemoteConnected() { return isRemoteStarted() && !m_RemoteConnecting; }
	public int getRemoteEventStatus() { return m_RemoteEventStatus; }
	// The device playback is connected to
	public Remote.Player getRemotePlayer() { return isRemoteConnected() ? m_RemotePlayer : null; }

	// Joins a session the device started (it then pushes to or pulls from this player); a join on its
	// way is not started again (the frame, told of it, asks again)
	public void remotePlayConnect(Remote.Player player) {
		if (m_Source == null || player == null || isRemoteConnecting()) return;
		beginRemote(player);
		m_Source.MovePlayConnect(player.getHost());
	}

	// Moves the playing stream, at its position, to the device
	public void remotePlayPush(Remote.Player player) {
		if (m_Source == null || player == null || m_StartParams == null) return;
		beginRemote(player);
		m_Source.MovePlayPush(player.getHost(), m_StartParams.getQvtUrl(), getPosition());
	}

	// Takes the session's stream back from the device
	public void remotePlayPull() {
		if (m_Source != null && isRemoteStarted()) m_Source.MovePlayPull();
	}

	public void remotePlayDisconnect() {
		if (m_Source != null && isRemoteStarted()) m_Source.MovePlayDisconnect();
	}

	protected void beginRemote(Remote.Player player) {
		m_RemotePlayer = player;
		m_RemoteConnecting = true;
		m_RemoteEventStatus = 0;
		notifyListeners("onRemoteStatusChanged");
	}

	@Override
	public void movePlayersFound(String[] hosts) {
		SherbetData.getInstance().getRemote().update(hosts);
	}

	@Override
	public void movePlayEvent(int msgType, byte[] msgBuffer) {
		Log.d("Sherbet", "SherbetPlayerControl.movePlayEvent(" + msgType + ")");
		if (msgType < 0 || PlayerDelegate.MovePlayEvent.values().length <= msgType) return;
		switch (PlayerDelegate.MovePlayEvent.values()[msgType]) {
			case AMovePlayPushedToTv:
				// Playback goes on on the device
				if (isStarted()) stop();
			case AMovePlayConnectedToTv:
				m_RemoteConnecting = false;
				break;
			case AMovePlayPushToTvFailed:
			case AMovePlayPulledFromTv:
			case AMovePlayConnectionToTvFailed:
			case AMovePlayDisconnectedFromTv:
				m_RemotePlayer = null;
				m_RemoteConnecting = false;
				break;
			case AMovePlayMovePlayAppData:
				remoteContentSource(msgBuffer);
				return;
			default:
				return;
		}
		m_RemoteEventStatus = msgType + 1;
		notifyListeners("onRemoteStatusChanged");
	}

	// The device's app data tells what it plays: {"channel": move channel id} or {"movie": external
	// id, "position": ms}, empty for nothing. The frame plays it here and takes it (or null) over.
	protected void remoteContentSource(byte[] msgBuffer) {
		JSONObject playing = null;
		try {
			playing = new JSONObject(new String(msgBuffer, StandardCharsets.UTF_8));
		} catch (Exception e) {}
		if (playing != null && playing.has("movie")) {
			final long position = playing.optLong("position");
			new ContentRequest(FolderAsset.detailUrl(playing.optString("movie")), new ContentRequest.Listener() {
				public void onComplete(ContentRequest request) {
					JSONObject data = request.getObjectResponse();
					FolderAsset asset = data != null ? new FolderAsset(data) : null;
					// As the detail panel plays it: through the user's playable entitlement
					Entitlement entitlement = asset != null ? SherbetData.getInstance().getEntitlements().find(asset) : null;
					if (entitlement != null && entitlement.playable()) asset.setEntitlement(entitlement);
					acknowledgeRemoteContentSource(asset, position);
				}
			}).execute();
		} else {
			acknowledgeRemoteContentSource(playing != null ? SherbetData.getInstance().getChannels().channelWithMoveId(playing.optInt("channel")) : null, -1);
		}
	}

	protected void acknowledgeRemoteContentSource(final ContentItem contentSource, final long position) {
		final MainFrame mainFrame = MainFrame.getInstance();
		Utils.runOnUiThread(mainFrame, new Runnable() {
			public void run() {
				if (contentSource != null) mainFrame.play(contentSource, position);
				mainFrame.acknowledgeRemoteContentSource(contentSource);
			}
		});
	}
}
