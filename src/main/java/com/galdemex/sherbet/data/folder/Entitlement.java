package com.galdemex.sherbet.data.folder;

import com.galdemex.sherbet.utils.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One offer of an asset (buy 1, rent 2, watch 3), or the user's own entitlement to it. The user's
 * entitlement carries the external id of the offer it was bought through, its dates and a summary
 * of its asset.
 */
public class Entitlement {

	protected String m_s_external_id = null;
	protected JSONObject m_AssetData = null;
	protected int m_i_type = 0;
	protected double m_dbl_price = 0;
	protected String m_s_currency_symbol = null;
	protected String m_s_resolution = null;
	protected boolean m_b_closed_captions = false;
	protected int m_i_available_duration = 0;
	protected String m_s_rental_data = null;
	protected String m_s_qvt_url = null;
	protected String m_s_transact_url = null;
	protected String m_s_verified_transact_url = null;
	protected String m_s_deep_link_uri = null;
	protected Date m_date_expires = null;
	protected Date m_date_playable_until = null;

	/**
	 * Throws for a null or non-entitlement object (no external id or type), which is how a failed
	 * purchase reply is told from a successful one.
	 */
	public Entitlement(JSONObject data) throws JSONException {
		m_s_external_id = data.getString("external_id");
		m_i_type = data.getInt("type");
		m_AssetData = data.optJSONObject("asset");
		m_dbl_price = Utils.jsonDouble(data, "price");
		m_s_currency_symbol = Utils.jsonString(data, "currency_symbol");
		// never null: callers compare it with "HD"
		m_s_resolution = data.optString("resolution", "SD");
		m_b_closed_captions = Utils.jsonBoolean(data, "closed_captions");
		m_i_available_duration = Utils.jsonInt(data, "available_duration");
		m_s_rental_data = Utils.jsonString(data, "rental_data");
		m_s_qvt_url = Utils.jsonString(data, "qvt_url");
		m_s_transact_url = Utils.jsonString(data, "transact_url");
		m_s_verified_transact_url = Utils.jsonString(data, "verified_transact_url");
		m_s_deep_link_uri = Utils.jsonString(data, "deep_link_uri");
		m_date_expires = Utils.jsonISODate(data, "expires");
		m_date_playable_until = Utils.jsonISODate(data, "playable_until");
	}

	/**
	 * Takes over everything from the user's entitlement for the same offer.
	 */
	public void update(Entitlement e) {
		m_AssetData = e.m_AssetData != null ? e.m_AssetData : m_AssetData;
		m_i_type = e.m_i_type;
		m_dbl_price = e.m_dbl_price;
		m_s_currency_symbol = e.m_s_currency_symbol;
		m_s_resolution = e.m_s_resolution;
		m_b_closed_captions = e.m_b_closed_captions;
		m_i_available_duration = e.m_i_available_duration;
		m_s_rental_data = e.m_s_rental_data;
		m_s_qvt_url = e.m_s_qvt_url != null ? e.m_s_qvt_url : m_s_qvt_url;
		m_s_transact_url = e.m_s_transact_url;
		m_s_verified_transact_url = e.m_s_verified_transact_url;
		m_s_deep_link_uri = e.m_s_deep_link_uri;
		m_date_expires = e.m_date_expires;
		m_date_playable_until = e.m_date_playable_until;
	}

	/**
	 * A rental runs until its end dates; a purchase or a free title has none.
	 */
	public boolean playable() {
		Date now = new Date();
		return (m_date_playable_until == null || now.before(m_date_playable_until))
			&& (m_date_expires == null || now.before(m_date_expires));
	}

	/**
	 * The kind of play a resume point belongs to.
	 */
	public String typeString() {
		switch (m_i_type) {
		case 1: return "purchase";
		case 2: return "rental";
		case 3: return "free";
		}
		return null;
	}

	public String externalId() { return m_s_external_id; }

	/**
	 * The titled asset a user's entitlement is for (null for an offer, which sits in its asset).
	 */
	public FolderAsset asset() { return m_AssetData != null ? new FolderAsset(m_AssetData) : null; }

	String assetGuid() { return Utils.jsonString(m_AssetData, "external_id"); }

	public int type() { return m_i_type; }

	public double price() { return m_dbl_price; }

	public String currencySymbol() { return m_s_currency_symbol; }

	public String resolution() { return m_s_resolution; }

	public boolean closedCaptions() { return m_b_closed_captions; }

	public int availableDuration() { return m_i_available_duration; }

	public String rentalData() { return m_s_rental_data; }

	public String qvt_url() { return m_s_qvt_url; }

	public String transactUrl() { return m_s_transact_url; }

	public String verifiedTransactUrl() { return m_s_verified_transact_url; }

	public String deepLinkUri() { return m_s_deep_link_uri; }

	public Date expires() { return m_date_expires; }

	public Date playableUntil() { return m_date_playable_until; }
}
