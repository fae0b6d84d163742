package com.galdemex.sherbet.data;

import org.json.JSONObject;

/**
 * The promotional channel played to a user without channels. Empty (not valid) until loaded
 * with a stream.
 */
public class BarkerChannel extends Channel {
	public BarkerChannel() {
	}

	public BarkerChannel(JSONObject data) {
		super(data);
	}

	public boolean isValid() {
		return m_qvt_url != null && m_qvt_url.length() > 0;
	}
}
