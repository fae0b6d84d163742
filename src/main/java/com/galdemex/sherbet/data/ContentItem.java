package com.galdemex.sherbet.data;

import com.galdemex.sherbet.utils.Utils;

import org.json.JSONObject;

/**
 * Base of every playable or displayable item (channels, airings, recordings, on demand assets,
 * search items): identity, title, stream URL, item and play type, and the colours the player bars
 * show it with. Subclasses fill the protected fields from their JSON.
 */
public class ContentItem {
	public enum ItemType { AIRING, ONDEMAND, RECORDING }

	public enum PlayType { LINEAR, ONDEMAND, WATCHLIST, SEARCH }

	protected ItemType m_ItemType = null;
	protected PlayType m_PlayType = null;
	protected String m_title = null;
	protected String m_qvt_url = null;
	protected String m_guid = null;
	protected int m_move_channel_id = 0;
	protected String m_callsign = null;
	protected String m_ReleaseYear = null;

	public ContentItem() {
	}

	/**
	 * The channel the item airs on; a channel is its own.
	 */
	public Channel getChannel() {
		return (this instanceof Channel) ? (Channel)this : null;
	}

	public String title() {
		return m_title;
	}

	public String guid() {
		return m_guid;
	}

	public String qvt_url() {
		return m_qvt_url;
	}

	public int move_channel_id() {
		return m_move_channel_id;
	}

	/**
	 * 0 when the item has no program service id of its own (only channels have one).
	 */
	public int prg_svc_id() {
		return 0;
	}

	public String callsign() {
		return m_callsign;
	}

	public String releaseYear() {
		return m_ReleaseYear;
	}

	/**
	 * Entitlement type the resume point is kept under; null for items without one.
	 */
	public String resumeType() {
		return null;
	}

	public ItemType itemType() {
		return m_ItemType;
	}

	public PlayType playType() {
		return m_PlayType;
	}

	public void setPlayType(PlayType playType) {
		m_PlayType = playType;
	}

	/**
	 * Adds the item's identity to the fields the player reports, in lower case like
	 * "playing_status".
	 */
	public void addFields(JSONObject fields) {
		try {
			if (m_guid != null) fields.put("guid", m_guid);
			if (m_title != null) fields.put("title", m_title);
			if (m_ItemType != null) fields.put("item_type", m_ItemType.name().toLowerCase());
			if (m_PlayType != null) fields.put("play_type", m_PlayType.name().toLowerCase());
			if (m_move_channel_id != 0) fields.put("move_channel_id", m_move_channel_id);
		} catch (Exception e) {
		}
	}

	public int progressColor() {
		return Utils.neutralAvailableProgressColor();
	}

	public int displayColor() {
		return Utils.neutralTimeStatusColor();
	}

	public int[] displayGradientColors() {
		return Utils.neutralGradientColors();
	}
}
