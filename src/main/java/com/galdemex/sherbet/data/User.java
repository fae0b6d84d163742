package com.galdemex.sherbet.data;

import org.json.JSONObject;

/**
 * The signed-in user's profile. An empty User (not loaded) stands for "no profile yet".
 */
public class User {
	protected boolean m_loaded = false;
	protected String m_email = null;
	protected int m_domain_key = 0;
	protected String m_linked_id = null;

	public User() {
	}

	public User(JSONObject data) {
		m_email = data.optString("email", null);
		// The domain key is a number: schedule URLs format it with %d.
		m_domain_key = data.optInt("domain_key");
		m_linked_id = data.optString("linked_id", null);
		m_loaded = true;
	}

	public boolean loaded() {
		return m_loaded;
	}

	public String email() {
		return m_email;
	}

	public int domain_key() {
		return m_domain_key;
	}

	/**
	 * Id of the outside account linked to this user; null or empty when none is linked.
	 */
	public String linkedId() {
		return m_linked_id;
	}
}
