/*
 * Keeps a guid-to-position map in step with the server's resumes list: reload fetches the whole
 * list, while set and delete change the map first and then send a POST or DELETE. All three
 * requests report to one shared listener, which tells them apart by HTTP method: a list reply
 * replaces the map and notifies listeners, and a change with no reply triggers a reload.
 */
package com.galdemex.sherbet.data;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's resume points (ms from the start), one per item guid. set and delete change the
 * local points at once and tell the server; a refused change takes the server's points again.
 */
public class Resumes {

	protected HashMap<String, Long> m_Positions = new HashMap<String, Long>();

	/**
	 * A reply to a change is not read, and a reload with no reply does nothing, so the old points
	 * stay.
	 */
	protected ContentRequest.Listener m_ReplyListener = new ContentRequest.Listener() {
		@Override
		public void onComplete(ContentRequest request) {
			JSONObject reply = request.getObjectResponse();
			if (reply == null) {
				if (request.getMethod() != null)
					reload();
			} else if (request.getMethod() == null) {
				load(reply);
				SherbetData.getInstance().notifyListeners("onResumesLoaded");
			}
		}
	};

	/**
	 * Reads {"resumes": [{"guid", "type", "position"}, ...]}.
	 */
	public void load(JSONObject data) {
		HashMap<String, Long> positions = new HashMap<String, Long>();
		JSONArray list = data.optJSONArray("resumes");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject resume = list.optJSONObject(i);
			if (resume != null && resume.has("guid"))
				positions.put(resume.optString("guid"), resume.optLong("position"));
		}
		// The reply is read into a new map that replaces the old one, so points missing from the
		// reply are dropped; a resume without position reads as 0, and a repeated guid keeps its
		// last entry.
		m_Positions = positions;
	}

	public void reload() {
		SherbetData.getInstance().request(WatchList.url("resumes"), null, null, ContentRequest.SignType.signLogin, m_ReplyListener);
	}

	/**
	 * -1 when the item has no resume point.
	 */
	public long get(ContentItem item) {
		Long position = (item != null && item.guid() != null) ? m_Positions.get(item.guid()) : null;
		return position != null ? position : -1;
	}

	public void set(ContentItem item, long position) {
		if (item == null || item.guid() == null)
			return;
		m_Positions.put(item.guid(), position);
		ContentRequest.PostData form = new ContentRequest.PostData(
				new BasicNameValuePair("guid", item.guid()),
				new BasicNameValuePair("position", String.valueOf(position)));
		if (item.resumeType() != null)
			form.add(new BasicNameValuePair("type", item.resumeType()));
		SherbetData.getInstance().request(WatchList.url("resumes"), "POST", form, ContentRequest.SignType.signLogin, m_ReplyListener);
	}

	public void delete(ContentItem item) {
		// No request is sent when the item had no local point.
		if (item == null || item.guid() == null || m_Positions.remove(item.guid()) == null)
			return;
		SherbetData.getInstance().request(WatchList.url("resumes/" + item.guid()), "DELETE", null, ContentRequest.SignType.signLogin, m_ReplyListener);
	}
}
