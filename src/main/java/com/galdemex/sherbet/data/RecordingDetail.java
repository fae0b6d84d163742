package com.galdemex.sherbet.data;

import com.galdemex.sherbet.utils.Utils;

import org.json.JSONObject;

/**
 * A recording with its detail reply (GET recordingDetailUrl()): the recording keys plus image_url.
 * A null reply leaves the recording as it was.
 */
public class RecordingDetail extends Recording {
	protected String m_image_url = null;

	public RecordingDetail(Recording recording, JSONObject detail) {
		super(recording);
		if (detail != null) {
			m_channel_name = ScheduleItem.string(detail, "channel_name", m_channel_name);
			m_prg_svc_id = Utils.jsonInt(detail, "prg_svc_id", m_prg_svc_id);
			m_image_url = Utils.jsonString(detail, "image_url");
		}
	}

	public String image_url() {
		return m_image_url;
	}
}
