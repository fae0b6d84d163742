package com.galdemex.sherbet.data;

import com.galdemex.sherbet.utils.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One airing of a channel schedule. Item keys: guid (the schedule guid), franchise_guid, title,
 * start_date_time and end_date_time (ISO), is_live, new_episode, is_movie, primetime,
 * release_year, qvt_url. The channel (channel_id = its move id, prg_svc_id) is read from the item
 * or else from the day object around the list.
 */
public class ScheduleItem extends ContentItem {
	protected String m_franchise_guid = null;
	protected Date m_start = null;
	protected Date m_end = null;
	protected boolean m_is_live = false;
	protected boolean m_new_episode = false;
	protected boolean m_is_movie = false;
	protected boolean m_primetime = false;
	protected int m_prg_svc_id = 0;

	protected ScheduleItem() {
		m_ItemType = ContentItem.ItemType.AIRING;
		m_PlayType = ContentItem.PlayType.LINEAR;
	}

	/**
	 * Throws when the item has no valid start time, so callers skip it.
	 */
	public ScheduleItem(JSONObject item, JSONObject scheduleForDay) throws JSONException {
		this();
		load(item, scheduleForDay);
		if (m_start == null) {
			throw new JSONException("schedule item without start_date_time");
		}
	}

	/**
	 * Keys the item does not hold keep their current values.
	 */
	protected void load(JSONObject item, JSONObject scheduleForDay) {
		m_guid = string(item, "guid", m_guid);
		m_franchise_guid = string(item, "franchise_guid", m_franchise_guid);
		m_title = string(item, "title", m_title);
		m_qvt_url = string(item, "qvt_url", m_qvt_url);
		m_ReleaseYear = string(item, "release_year", m_ReleaseYear);
		Date start = Utils.jsonISODate(item, "start_date_time");
		m_start = (start != null) ? start : m_start;
		Date end = Utils.jsonISODate(item, "end_date_time");
		m_end = (end != null) ? end : m_end;
		m_is_live = Utils.jsonBoolean(item, "is_live", m_is_live);
		m_new_episode = Utils.jsonBoolean(item, "new_episode", m_new_episode);
		m_is_movie = Utils.jsonBoolean(item, "is_movie", m_is_movie);
		m_primetime = Utils.jsonBoolean(item, "primetime", m_primetime);
		m_move_channel_id = Utils.jsonInt(item, "channel_id", Utils.jsonInt(scheduleForDay, "channel_id", m_move_channel_id));
		m_prg_svc_id = Utils.jsonInt(item, "prg_svc_id", Utils.jsonInt(scheduleForDay, "prg_svc_id", m_prg_svc_id));
	}

	protected static String string(JSONObject data, String key, String current) {
		String value = Utils.jsonString(data, key);
		return (value != null) ? value : current;
	}

	/**
	 * Detail of the airing with this schedule guid.
	 */
	public static String detailUrl(String guid) {
		return String.format("%s/cms/publish3/channel/schedule_item/%s.json", SherbetData.getInstance().getCMSUrl(), guid);
	}

	public String detailUrl() {
		return detailUrl(m_guid);
	}

	public Date startTime() {
		return m_start;
	}

	public Date endTime() {
		return m_end;
	}

	public String franchise_guid() {
		return m_franchise_guid;
	}

	public boolean is_live() {
		return m_is_live;
	}

	public boolean new_episode() {
		return m_new_episode;
	}

	public boolean is_movie() {
		return m_is_movie;
	}

	public boolean primetime() {
		return m_primetime;
	}

	@Override
	public int prg_svc_id() {
		return m_prg_svc_id;
	}

	/**
	 * The channel of the current channel list with this item's move id, else its prg_svc_id.
	 */
	public Channel getChannel() {
		Channels channels = SherbetData.getInstance().getChannels();
		Channel channel = channels.channelWithMoveId(m_move_channel_id);
		return (channel != null) ? channel : channels.channelWithPrgSvcId(m_prg_svc_id);
	}

	/**
	 * -1 ended, 0 on now, 1 upcoming, on the channel's clock (the device clock without one).
	 */
	public int getTimeStatus(Channel channel) {
		Date now = (channel != null) ? channel.getCurrentDateTime() : new Date();
		if (m_start != null && now.before(m_start)) {
			return 1;
		}
		return (m_end != null && !now.before(m_end)) ? -1 : 0;
	}

	@Override
	public int displayColor() {
		return Utils.scheduleTimeStatusColor(getTimeStatus(getChannel()));
	}

	@Override
	public int[] displayGradientColors() {
		return Utils.scheduleGradientColors();
	}
}
