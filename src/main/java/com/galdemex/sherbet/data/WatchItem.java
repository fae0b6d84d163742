package com.galdemex.sherbet.data;

import com.galdemex.sherbet.data.folder.FolderAsset;
import com.galdemex.sherbet.utils.Utils;

import org.json.JSONObject;

/**
 * A movie saved to the watch list, held as the summary of its asset.
 */
public class WatchItem {

	protected JSONObject m_Data = null;

	public WatchItem(JSONObject data) {
		m_Data = data;
	}

	/**
	 * The asset's external id (its guid).
	 */
	public String externalId() { return Utils.jsonString(m_Data, "external_id"); }

	/**
	 * A new asset each time; its detail page loads the rest.
	 */
	public FolderAsset asset() { return new FolderAsset(m_Data); }
}
