package com.galdemex.sherbet.data.search;

import com.galdemex.sherbet.utils.Utils;

import org.json.JSONObject;

/**
 * One of the user's recordings found by a search; its guid is the recorded airing's guid.
 */
public class SearchRecordingItem extends SearchItem {
	protected int m_RecordingId = 0;

	public SearchRecordingItem(JSONObject data) {
		super(data);
		m_RecordingId = Utils.jsonInt(m_Data, "recording_id");
	}

	public SearchRecordingItem(SearchBaseItem item) {
		this(item.m_Data);
	}

	public int recording_id() { return m_RecordingId; }
}
