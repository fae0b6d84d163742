package com.galdemex.sherbet.data;

import com.galdemex.sherbet.utils.Utils;

import org.json.JSONObject;

/**
 * A rule that makes recordings. Keys: recording_rule_id, recording_type ("this", "new" or "all"),
 * guid (the schedule guid it was made from), franchise_guid.
 */
public class RecordingRule {
	protected int m_recording_rule_id = 0;
	protected String m_recording_type = null;
	protected String m_franchise_guid = null;

	public RecordingRule(JSONObject data) {
		m_recording_rule_id = Utils.jsonInt(data, "recording_rule_id");
		m_recording_type = Utils.jsonString(data, "recording_type");
		m_franchise_guid = Utils.jsonString(data, "franchise_guid");
	}

	public int recording_rule_id() {
		return m_recording_rule_id;
	}

	public String franchise_guid() {
		return m_franchise_guid;
	}

	/**
	 * 1 this episode, 2 new episodes, 3 all episodes, 0 for an unknown type.
	 */
	public int getType() {
		if ("this".equals(m_recording_type)) {
			return 1;
		}
		if ("new".equals(m_recording_type)) {
			return 2;
		}
		return "all".equals(m_recording_type) ? 3 : 0;
	}
}
