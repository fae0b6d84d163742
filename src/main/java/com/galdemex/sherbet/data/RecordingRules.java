package com.galdemex.sherbet.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's recording rules, from {"recording_rules": [rule, ...]}.
 */
public class RecordingRules extends ArrayList<RecordingRule> {
	private static final long serialVersionUID = 1L;

	public RecordingRules() {
	}

	public RecordingRules(JSONObject data) {
		JSONArray list = (data != null) ? data.optJSONArray("recording_rules") : null;
		for (int index = 0; list != null && index < list.length(); index++) {
			JSONObject rule = list.optJSONObject(index);
			if (rule != null) {
				add(new RecordingRule(rule));
			}
		}
	}

	public RecordingRule ruleWithId(int recording_rule_id) {
		for (RecordingRule rule : this) {
			if (rule.recording_rule_id() == recording_rule_id) {
				return rule;
			}
		}
		return null;
	}

	/**
	 * A series rule ("new" or "all") of the franchise; null for none or a null guid. A
	 * single-episode rule is found only through its recording.
	 */
	public RecordingRule ruleWithFranchiseGuid(String franchise_guid) {
		for (RecordingRule rule : this) {
			if (franchise_guid != null && franchise_guid.equals(rule.franchise_guid()) && rule.getType() > 1) {
				return rule;
			}
		}
		return null;
	}
}
