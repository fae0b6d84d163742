package com.galdemex.sherbet.data;

import org.json.JSONObject;

/**
 * A device registered to the user's account, by the platform UUID the player reports.
 */
public class Device {
	protected String m_uuid;
	protected boolean m_active;

	public Device(JSONObject data) {
		m_uuid = data.optString("uuid", null);
		m_active = data.optBoolean("active");
	}

	public String uuid() {
		return m_uuid;
	}

	public boolean active() {
		return m_active;
	}
}
