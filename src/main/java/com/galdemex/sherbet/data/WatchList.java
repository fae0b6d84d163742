/*
 * Keeps the user's watch list in m_Items and syncs it with the server's watchlist endpoint through
 * signed requests. All three requests, from reload, save and delete, share one reply listener, so
 * any reply that parses becomes the whole list.
 */
package com.galdemex.sherbet.data;

import com.galdemex.sherbet.data.folder.FolderAsset;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's watch list. save and delete change the local list at once (the detail page is rebuilt
 * right after them), then the server's answer replaces it and onWatchListUpdated follows.
 */
public class WatchList {

	protected ArrayList<WatchItem> m_Items = new ArrayList<WatchItem>();

	/**
	 * A null reply to a POST or DELETE triggers reload, but a null reply to reload's GET (no
	 * method) is dropped, so a failing reload does not call itself again.
	 */
	protected ContentRequest.Listener m_ReplyListener = new ContentRequest.Listener() {
		@Override
		public void onComplete(ContentRequest request) {
			JSONObject reply = request.getObjectResponse();
			if (reply != null) {
				load(reply);
				SherbetData.getInstance().notifyListeners("onWatchListUpdated");
			} else if (request.getMethod() != null) {
				// a change the server refused: take its list again
				reload();
			}
		}
	};

	/**
	 * Reads {"watchlist": [asset summary, ...]}.
	 */
	public void load(JSONObject data) {
		// A new list is swapped in at the end; a missing watchlist array gives an empty list, and
		// non-object entries are skipped.
		ArrayList<WatchItem> items = new ArrayList<WatchItem>();
		JSONArray list = data.optJSONArray("watchlist");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			if (item != null)
				items.add(new WatchItem(item));
		}
		m_Items = items;
	}

	public void reload() {
		SherbetData.getInstance().request(url("watchlist"), null, null, ContentRequest.SignType.signLogin, m_ReplyListener);
	}

	public ArrayList<WatchItem> items() { return m_Items; }

	public WatchItem find(String guid) {
		for (WatchItem item : m_Items) {
			// A null guid never matches.
			if (guid != null && guid.equals(item.externalId()))
				return item;
		}
		return null;
	}

	public void save(FolderAsset asset) {
		// Already listed: no duplicate and no request.
		if (find(asset.guid()) != null)
			return;
		// A JSON error is ignored here; the POST still goes out.
		try {
			m_Items.add(new WatchItem(new JSONObject()
					.put("external_id", asset.guid())
					.put("asset_id", asset.asset_id())
					.put("title", asset.title())));
		} catch (Exception e) { }
		SherbetData.getInstance().request(url("watchlist"), "POST",
				new ContentRequest.PostData(new BasicNameValuePair("external_id", asset.guid())),
				ContentRequest.SignType.signLogin, m_ReplyListener);
	}

	public void delete(String guid) {
		WatchItem item = find(guid);
		if (item == null)
			return;
		m_Items.remove(item);
		SherbetData.getInstance().request(url("watchlist/" + guid), "DELETE", null, ContentRequest.SignType.signLogin, m_ReplyListener);
	}

	static String url(String path) {
		// For example, "watchlist/abc" becomes "/v2/user/watchlist/abc.json" before makeServerUrl.
		return SherbetData.getInstance().makeServerUrl(String.format("/v2/user/%s.json", path));
	}
}
