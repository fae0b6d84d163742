package com.galdemex.sherbet.data;

import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The user's parental controls, kept on the server per user:
 * GET/PUT {server}/v3/user/parental_controls.json -> {"exist": bool, "blocked_channels": [prg_svc_id, ...]}.
 * They exist once a password has been set. The password itself never comes back.
 */
public class ParentalControls {
	protected boolean m_exist = false;
	protected ArrayList<Integer> m_blocked_channels = new ArrayList<Integer>();

	public ParentalControls() {
	}

	public ParentalControls(JSONObject data) {
		load(data);
	}

	protected void load(JSONObject data) {
		m_exist = Utils.jsonBoolean(data, "exist");
		ArrayList<Integer> blocked = Utils.jsonIntegerList(data, "blocked_channels");
		m_blocked_channels = (blocked != null) ? blocked : new ArrayList<Integer>();
	}

	public static String url() {
		return SherbetData.getInstance().makeServerUrl("/v3/user/parental_controls.json");
	}

	public boolean exist() {
		return m_exist;
	}

	public boolean isChannelBlocked(int prg_svc_id) {
		return m_blocked_channels.contains(prg_svc_id);
	}

	/**
	 * A copy of the blocked channels' prg_svc_ids.
	 */
	public ArrayList<Integer> blockedChannels() {
		return new ArrayList<Integer>(m_blocked_channels);
	}

	/**
	 * Stores a new state on the server: password (null keeps the current one) and the blocked
	 * channels (null keeps them). The reply replaces this object's state before listener's
	 * onComplete runs; getResponse() is null when the server refused it.
	 */
	public ContentRequest save(String password, ArrayList<Integer> blockedChannels, final ContentRequest.Listener listener) {
		ContentRequest request = new ContentRequest(url(), new ContentRequest.Listener() {
			@Override
			public void onComplete(ContentRequest request) {
				if (request.getObjectResponse() != null) {
					load(request.getObjectResponse());
				}
				if (listener != null) {
					listener.onComplete(request);
				}
			}
		});
		request.setMethod("PUT");
		ContentRequest.PostData postData = new ContentRequest.PostData();
		if (password != null) {
			postData.add(new BasicNameValuePair("password", password));
		}
		if (blockedChannels != null) {
			StringBuilder list = new StringBuilder();
			for (Integer prg_svc_id : blockedChannels) {
				Utils.appendToParams(list, prg_svc_id.toString(), ",");
			}
			postData.add(new BasicNameValuePair("blocked_channels", list.toString()));
		}
		request.setPostData(postData);
		request.execute();
		return request;
	}
}
