/*
 * Builds a recording from the server's JSON and ties it to the shared channel list, which supplies
 * its channel, clock and display colour. The two comparators order recordings by start time or
 * franchise, both through compareValues. The copy constructor carries every field over, so a
 * subclass can add detail to a recording it already holds.
 */
package com.galdemex.sherbet.data;

import com.galdemex.sherbet.utils.Utils;

import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

/**
 * A recording of the user, made or to be made by a recording rule. Keys: recording_id,
 * recording_rule_id, guid (the airing's schedule guid), franchise_guid, title, channel_name,
 * channel_id, prg_svc_id, start_date_time, end_date_time, orig_air_date, new_episode, deletable,
 * qvt_url.
 */
public class Recording extends ContentItem {
	/**
	 * Newest first.
	 */
	public static Comparator<Recording> cmpByDateDesc = new Comparator<Recording>() {
		@Override
		public int compare(Recording r0, Recording r1) {
			// The arguments are swapped to sort newest first. A missing start compares as
			// smallest, so it sorts last: with r0 lacking a start, compareValues(r1.start, null)
			// returns 1 and r0 follows r1.
			return compareValues(r1 != null ? r1.m_start : null, r0 != null ? r0.m_start : null);
		}
	};

	public static Comparator<Recording> cmpByFranchiseGuidAsc = new Comparator<Recording>() {
		@Override
		public int compare(Recording r0, Recording r1) {
			// Ascending, so recordings with no franchise guid come first.
			return compareValues(r0 != null ? r0.m_franchise_guid : null, r1 != null ? r1.m_franchise_guid : null);
		}
	};

	protected int m_recording_id = 0;
	protected int m_recording_rule_id = 0;
	protected String m_franchise_guid = null;
	protected String m_channel_name = null;
	protected int m_prg_svc_id = 0;
	protected Date m_start = null;
	protected Date m_end = null;
	protected Date m_orig_air_date = null;
	protected boolean m_new_episode = false;
	protected boolean m_deletable = false;

	public Recording(JSONObject data) {
		m_ItemType = ContentItem.ItemType.RECORDING;
		m_PlayType = ContentItem.PlayType.WATCHLIST;
		m_recording_id = Utils.jsonInt(data, "recording_id");
		m_recording_rule_id = Utils.jsonInt(data, "recording_rule_id");
		m_guid = Utils.jsonString(data, "guid");
		m_franchise_guid = Utils.jsonString(data, "franchise_guid");
		m_title = Utils.jsonString(data, "title");
		m_qvt_url = Utils.jsonString(data, "qvt_url");
		m_channel_name = Utils.jsonString(data, "channel_name");
		m_move_channel_id = Utils.jsonInt(data, "channel_id");
		m_prg_svc_id = Utils.jsonInt(data, "prg_svc_id");
		m_start = Utils.jsonISODate(data, "start_date_time");
		m_end = Utils.jsonISODate(data, "end_date_time");
		m_orig_air_date = Utils.jsonISODate(data, "orig_air_date");
		m_new_episode = Utils.jsonBoolean(data, "new_episode");
		m_deletable = Utils.jsonBoolean(data, "deletable");
	}

	/**
	 * The Date fields are assigned by reference, so the copy and the original share the same Date
	 * objects.
	 */
	protected Recording(Recording recording) {
		m_ItemType = recording.m_ItemType;
		m_PlayType = recording.m_PlayType;
		m_recording_id = recording.m_recording_id;
		m_recording_rule_id = recording.m_recording_rule_id;
		m_guid = recording.m_guid;
		m_franchise_guid = recording.m_franchise_guid;
		m_title = recording.m_title;
		m_qvt_url = recording.m_qvt_url;
		m_channel_name = recording.m_channel_name;
		m_move_channel_id = recording.m_move_channel_id;
		m_prg_svc_id = recording.m_prg_svc_id;
		m_start = recording.m_start;
		m_end = recording.m_end;
		m_orig_air_date = recording.m_orig_air_date;
		m_new_episode = recording.m_new_episode;
		m_deletable = recording.m_deletable;
	}

	/**
	 * A null orders before any value, and two nulls compare equal, so comparators never throw on
	 * missing fields.
	 */
	protected static <T extends Comparable<T>> int compareValues(T v0, T v1) {
		if (v0 == null || v1 == null) {
			return (v0 == null) ? ((v1 == null) ? 0 : -1) : 1;
		}
		return v0.compareTo(v1);
	}

	public int recording_id() {
		return m_recording_id;
	}

	public int recording_rule_id() {
		return m_recording_rule_id;
	}

	public String franchise_guid() {
		return m_franchise_guid;
	}

	public String channel_name() {
		return m_channel_name;
	}

	@Override
	public int prg_svc_id() {
		return m_prg_svc_id;
	}

	public Date orig_air_date() {
		return m_orig_air_date;
	}

	public Date startTime() {
		return m_start;
	}

	public boolean new_episode() {
		return m_new_episode;
	}

	/**
	 * True when the recording may be deleted once space is needed.
	 */
	public boolean deletable() {
		return m_deletable;
	}

	public String recordingDetailUrl() {
		return SherbetData.getInstance().makeServerUrl(String.format("/v3/user/recordings/%d.json", m_recording_id));
	}

	public Channel getChannel() {
		Channels channels = SherbetData.getInstance().getChannels();
		// Looks up the channel by its move id first and falls back to prg_svc_id when no channel
		// has that move id.
		Channel channel = channels.channelWithMoveId(m_move_channel_id);
		return (channel != null) ? channel : channels.channelWithPrgSvcId(m_prg_svc_id);
	}

	/**
	 * -1 recorded (available), 0 recording now, 1 scheduled, on the channel's clock.
	 */
	public int getTimeStatus(Channel channel) {
		// With no channel, the device's own clock is used.
		return getTimeStatus((channel != null) ? channel.getCurrentDateTime() : new Date());
	}

	/**
	 * For example, with start 20:00 and end 21:00, 19:59 gives 1, 20:30 gives 0, and 21:00 gives
	 * -1, because before() is strict. A missing start skips straight to the end check, and a
	 * missing end always gives -1.
	 */
	public int getTimeStatus(Date now) {
		if (m_start != null && now.before(m_start)) {
			return 1;
		}
		return (m_end != null && now.before(m_end)) ? 0 : -1;
	}

	@Override
	public int displayColor() {
		// The colour follows the time status measured on the channel's clock, so it changes as the
		// recording moves from scheduled to recording to available.
		return Utils.recordingTimeStatusColor(getTimeStatus(getChannel()));
	}

	@Override
	public int[] displayGradientColors() {
		return Utils.recordingGradientColors();
	}
}
