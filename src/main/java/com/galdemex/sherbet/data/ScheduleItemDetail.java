package com.galdemex.sherbet.data;

import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The full detail of an airing: the item it was opened from, overlaid with the detail reply. The
 * reply has the item keys plus channel_title, episode_title, season_number, episode_number,
 * description, short_description, cast, directors, genres, duration (seconds), quality (0-4),
 * tv_rating, mpaa_rating and thumbnail. A null reply leaves only what the item had.
 */
public class ScheduleItemDetail extends ScheduleItem {
	protected String m_channel_title = null;
	protected String m_episode_title = null;
	protected int m_season_number = 0;
	protected int m_episode_number = 0;
	protected String m_description = null;
	protected String m_short_description = null;
	protected ArrayList<String> m_cast = null;
	protected ArrayList<String> m_directors = null;
	protected ArrayList<String> m_genres = null;
	protected long m_duration = 0;
	protected float m_quality = 0;
	protected String m_tv_rating = null;
	protected String m_mpaa_rating = null;
	protected Thumbnail m_thumbnail = null;

	/**
	 * @param base
	 *            The airing, either a ScheduleItem or a search result
	 */
	public ScheduleItemDetail(ContentItem base, JSONObject detail) {
		if (base instanceof ScheduleItem) {
			ScheduleItem item = (ScheduleItem) base;
			m_franchise_guid = item.m_franchise_guid;
			m_start = item.m_start;
			m_end = item.m_end;
			m_is_live = item.m_is_live;
			m_new_episode = item.m_new_episode;
			m_is_movie = item.m_is_movie;
			m_primetime = item.m_primetime;
		}
		if (base != null) {
			m_guid = base.guid();
			m_title = base.title();
			m_qvt_url = base.qvt_url();
			m_ReleaseYear = base.releaseYear();
			m_callsign = base.callsign();
			m_move_channel_id = base.move_channel_id();
			m_prg_svc_id = base.prg_svc_id();
		}
		if (detail != null) {
			load(detail, null);
			m_channel_title = Utils.jsonString(detail, "channel_title");
			m_episode_title = Utils.jsonString(detail, "episode_title");
			m_season_number = Utils.jsonInt(detail, "season_number");
			m_episode_number = Utils.jsonInt(detail, "episode_number");
			m_description = Utils.jsonString(detail, "description");
			m_short_description = Utils.jsonString(detail, "short_description");
			m_cast = Utils.jsonStringList(detail, "cast");
			m_directors = Utils.jsonStringList(detail, "directors");
			m_genres = Utils.jsonStringList(detail, "genres");
			m_duration = (long) Utils.jsonDouble(detail, "duration");
			m_quality = (float) Utils.jsonDouble(detail, "quality");
			m_tv_rating = Utils.jsonString(detail, "tv_rating");
			m_mpaa_rating = Utils.jsonString(detail, "mpaa_rating");
			m_thumbnail = Thumbnail.fromData(detail.optJSONObject("thumbnail"));
		}
	}

	public String channel_title() {
		return m_channel_title;
	}

	public String description() {
		return m_description;
	}

	public String short_description() {
		return m_short_description;
	}

	public ArrayList<String> cast() {
		return m_cast;
	}

	public ArrayList<String> directors() {
		return m_directors;
	}

	public ArrayList<String> genres() {
		return m_genres;
	}

	/**
	 * Seconds.
	 */
	public long duration() {
		return m_duration;
	}

	public float quality() {
		return m_quality;
	}

	public String tv_rating() {
		return m_tv_rating;
	}

	public String mpaa_rating() {
		return m_mpaa_rating;
	}

	public Thumbnail thumbnail() {
		return m_thumbnail;
	}

	/**
	 * e.g. "Season 2, Episode 5", "Episode 5"; null when the airing is no numbered episode.
	 */
	public String getEpisodeSeasonString() {
		if (m_episode_number <= 0) {
			return null;
		}
		return (m_season_number > 0) ? String.format("Season %d, Episode %d", m_season_number, m_episode_number)
				: String.format("Episode %d", m_episode_number);
	}

	/**
	 * The channel's name: the reply's channel_title, else the title of the airing's channel.
	 */
	public String getChannelString() {
		if (m_channel_title != null) {
			return m_channel_title;
		}
		Channel channel = getChannel();
		return (channel != null) ? channel.title() : null;
	}

	/**
	 * The episode title, or null for an airing without one.
	 */
	public String getEpisodeTitleEx() {
		return m_episode_title;
	}
}
