package com.galdemex.sherbet.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The remote players (TVs, Blu-ray players, set-top boxes) that the player's move-play discovery
 * finds on the home network, by host. Each one is asked for its description. startNoWait starts
 * the app on one with the current deep link and, without waiting for it to run, tells the
 * listeners whether the device took the request. Lists and listeners are used on the UI thread.
 */
public class Remote {
	public static class Listener {
		public void onStarted(boolean connected) {
		}
	}

	/**
	 * One device, from its description: name, model, type (1 TV, 2 Blu-ray player, 3 set-top box)
	 * and the id of the app's session running on it, if any.
	 */
	public static class Player {
		protected String m_Host;
		protected JSONObject m_Data;

		public Player(String host, JSONObject data) {
			m_Host = host;
			m_Data = data;
		}

		public String getHost() {
			return m_Host;
		}

		public int getType() {
			return m_Data.optInt("type");
		}

		public String getId() {
			return m_Data.isNull("id") ? null : m_Data.optString("id");
		}

		public String getName() {
			return m_Data.optString("name");
		}

		public String getDescription() {
			return m_Data.optString("model");
		}

		public Bitmap getIcon(Context context) {
			int type = getType();
			int icon = (type == 1) ? R.drawable.device_samsung_smartv : (type == 2) ? R.drawable.device_samsung_bluray : R.drawable.device_roku;
			return BitmapFactory.decodeResource(context.getResources(), icon);
		}
	}

	protected ArrayList<Player> m_Players = new ArrayList<Player>();
	protected ArrayList<String> m_Hosts = new ArrayList<String>();
	protected CopyOnWriteArrayList<Listener> m_Listeners = new CopyOnWriteArrayList<Listener>();

	public ArrayList<Player> players() {
		return m_Players;
	}

	public void addListener(Listener listener) {
		m_Listeners.addIfAbsent(listener);
	}

	/**
	 * Takes the hosts discovery found: players no longer found go, the others (new ones too) are
	 * asked for their description and kept once they answer.
	 */
	public void update(String[] hosts) {
		m_Hosts = new ArrayList<String>(Arrays.asList(hosts));
		for (int i = m_Players.size() - 1; i >= 0; i--) {
			if (!m_Hosts.contains(m_Players.get(i).getHost()))
				m_Players.remove(i);
		}
		for (final String host : hosts) {
			new ContentRequest("http://" + host + "/", new ContentRequest.Listener() {
				public void onComplete(ContentRequest request) {
					JSONObject data = request.getObjectResponse();
					if (data != null && m_Hosts.contains(host))
						setPlayer(new Player(host, data));
				}
			}).execute();
		}
	}

	protected void setPlayer(Player player) {
		for (int i = 0; i < m_Players.size(); i++) {
			if (m_Players.get(i).getHost().equals(player.getHost())) {
				m_Players.set(i, player);
				return;
			}
		}
		m_Players.add(player);
	}

	/**
	 * Asks the player to start the app with the current deep link; onStarted follows.
	 */
	public void startNoWait(Player player) {
		String uri = SherbetData.getInstance().getDeeplinkUri();
		ContentRequest request = new ContentRequest("http://" + player.getHost() + "/apps/" + App.getInstance().getPackageName(), new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				boolean connected = request.getResponseCode() / 100 == 2;
				for (Listener listener : m_Listeners)
					listener.onStarted(connected);
			}
		});
		request.setMethod("POST");
		request.setPostData(new ContentRequest.PostData(new BasicNameValuePair("uri", uri != null ? uri : "")));
		request.execute();
	}
}
