package com.galdemex.sherbet.data.search;

import com.galdemex.sherbet.utils.Utils;

import org.json.JSONObject;

/**
 * An airing found by a search; its guid is the schedule guid.
 */
public class SearchAiringItem extends SearchItem {
	protected boolean m_IsMovie = false;

	public SearchAiringItem(JSONObject data) {
		super(data);
		m_IsMovie = Utils.jsonBoolean(m_Data, "is_movie");
	}

	public SearchAiringItem(SearchBaseItem item) {
		this(item.m_Data);
	}

	public boolean is_movie() { return m_IsMovie; }
}
