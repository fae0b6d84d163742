package com.galdemex.sherbet.data.search;

import org.json.JSONObject;

/**
 * An on-demand asset found by a search; its guid is the asset's external id.
 */
public class SearchVODItem extends SearchItem {
	public SearchVODItem(JSONObject data) {
		super(data);
	}

	public SearchVODItem(SearchBaseItem item) {
		this(item.m_Data);
	}
}
