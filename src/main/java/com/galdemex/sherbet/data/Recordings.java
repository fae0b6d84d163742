package com.galdemex.sherbet.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's recordings, from {"recordings": [recording, ...]}.
 */
public class Recordings extends ArrayList<Recording> {
	private static final long serialVersionUID = 1L;

	public Recordings() {
	}

	public Recordings(JSONObject data) {
		JSONArray list = (data != null) ? data.optJSONArray("recordings") : null;
		for (int index = 0; list != null && index < list.length(); index++) {
			JSONObject recording = list.optJSONObject(index);
			if (recording != null) {
				add(new Recording(recording));
			}
		}
	}

	/**
	 * Null for no match.
	 */
	public Recording recordingWithId(int recording_id) {
		for (Recording recording : this) {
			if (recording.recording_id() == recording_id) {
				return recording;
			}
		}
		return null;
	}

	/**
	 * The recording of the airing with this schedule guid; null for no match or a null guid.
	 */
	public Recording recordingWithScheduleGuid(String guid) {
		for (Recording recording : this) {
			if (guid != null && guid.equals(recording.guid())) {
				return recording;
			}
		}
		return null;
	}
}
