package com.galdemex.sherbet.data;

import com.galdemex.sherbet.utils.Utils;

import org.json.JSONObject;

/**
 * A method of payment stored for the user; purchases post its guid.
 */
public class PaymentType {

	protected String m_guid = null;
	protected String m_displayText = null;

	public PaymentType(JSONObject data) {
		m_guid = Utils.jsonString(data, "guid");
		m_displayText = Utils.jsonString(data, "display_text");
	}

	public String guid() { return m_guid; }

	/**
	 * For example "Visa ending in 1111".
	 */
	public String displayText() { return m_displayText; }
}
