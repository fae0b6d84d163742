/*
 * Builds a full search hit from one entry of a group's class list, reading schedule, episode,
 * rating, description and credit fields from the JSON kept by SearchBaseItem. The three
 * loadDetailData overloads later overwrite those fields from a schedule detail, a recording detail
 * or a folder asset, each taking only what that source supplies. DefaultComparator orders lists of
 * these items, and timeStatus places an item's start and duration against a clock, the channel's
 * when one is given.
 */
package com.galdemex.sherbet.data.search;

import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.RecordingDetail;
import com.galdemex.sherbet.data.ScheduleItemDetail;
import com.galdemex.sherbet.data.folder.FolderAsset;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

/**
 * A search hit as a group's class list gives it in full. A loaded detail (airing, recording or
 * asset) fills in what it knows better.
 */
public class SearchItem extends SearchBaseItem {
	/**
	 * By start time, unscheduled last, then by sub-title: so existing, upcoming and unscheduled
	 * items each stay together.
	 */
	public static Comparator<SearchItem> DefaultComparator = new Comparator<SearchItem>() {
		@Override
		public int compare(SearchItem item0, SearchItem item1) {
			Date start0 = item0.start_date_time(), start1 = item1.start_date_time();
			// When exactly one start is null, the dated item sorts first, so unscheduled items
			// land at the end; two nulls fall through to the sub-title.
			if ((start0 == null) != (start1 == null)) return (start0 == null) ? 1 : -1;
			int result = (start0 != null) ? start0.compareTo(start1) : 0;
			// String.valueOf turns a null sub-title into the text "null" so the case-insensitive
			// compare never throws.
			if (result == 0) result = String.valueOf(item0.subTitle()).compareToIgnoreCase(String.valueOf(item1.subTitle()));
			return result;
		}
	};

	protected Date m_StartDateTime = null;
	/**
	 * Seconds, since timeStatus multiplies it by 1000 to reach milliseconds.
	 */
	protected long m_Duration = 0;
	protected boolean m_NewEpisode = false;
	protected String m_FranchiseGuid = null;
	protected String m_SubTitle = null;
	protected String m_Category = null;
	protected String m_EpisodeSeason = null;
	protected String m_EpisodeTitle = null;
	protected String m_Channel = null;
	protected String m_Rating = null;
	protected String m_BriefDescription = null;
	protected String m_LongDescription = null;
	protected ArrayList<String> m_Genres = null;
	protected ArrayList<String> m_Cast = null;
	protected ArrayList<String> m_Directors = null;

	public SearchItem(JSONObject data) {
		super(data);

		// Reads m_Data rather than data, because the base constructor has already swapped a null
		// argument for an empty object.
		m_StartDateTime = Utils.jsonISODate(m_Data, "start_date_time");
		m_Duration = Utils.jsonInt(m_Data, "duration");
		m_NewEpisode = Utils.jsonBoolean(m_Data, "new_episode");
		m_FranchiseGuid = Utils.jsonString(m_Data, "franchise_guid");
		m_SubTitle = Utils.jsonString(m_Data, "sub_title");
		m_Category = Utils.jsonString(m_Data, "category");
		m_EpisodeSeason = Utils.jsonString(m_Data, "episode_season");
		m_EpisodeTitle = Utils.jsonString(m_Data, "episode_title");
		m_Channel = Utils.jsonString(m_Data, "channel");
		m_Rating = Utils.jsonString(m_Data, "rating");
		m_BriefDescription = Utils.jsonString(m_Data, "brief_description");
		m_LongDescription = Utils.jsonString(m_Data, "long_description");
		m_Genres = Utils.jsonStringList(m_Data, "genres");
		m_Cast = Utils.jsonStringList(m_Data, "cast");
		m_Directors = Utils.jsonStringList(m_Data, "directors");
	}

	public SearchItem(SearchBaseItem item) {
		// Reparses the base item's raw JSON, so a group hit is turned into a full item with every
		// extra field that entry carries.
		this(item.m_Data);
	}

	public Date start_date_time() { return m_StartDateTime; }

	public long duration() { return m_Duration; }

	public boolean new_episode() { return m_NewEpisode; }

	public String franchise_guid() { return m_FranchiseGuid; }

	/**
	 * The row title of a class list: the episode's own title, else the title.
	 */
	public String subTitle() { return (m_SubTitle != null) ? m_SubTitle : m_title; }

	public String displayCategory() { return m_Category; }

	public String episodeSeasonString() { return m_EpisodeSeason; }

	public String episodeTitleEx() { return m_EpisodeTitle; }

	public String getChannelString() { return m_Channel; }

	public String getRating() { return m_Rating; }

	public String briefDescription() { return m_BriefDescription; }

	public String longDescription() { return m_LongDescription; }

	public ArrayList<String> genres() { return m_Genres; }

	public ArrayList<String> cast() { return m_Cast; }

	public ArrayList<String> directors() { return m_Directors; }

	/**
	 * 1 before the start, 0 while on, -1 once over or when unscheduled.
	 */
	public int timeStatus(Date now) {
		if (m_StartDateTime == null) return -1;
		if (now.before(m_StartDateTime)) return 1;
		// Start 20:00 with duration 1800 gives 0 at 20:10 and -1 from 20:30 on, because the end is
		// compared strictly.
		return (now.getTime() < m_StartDateTime.getTime() + (m_Duration * 1000)) ? 0 : -1;
	}

	public int timeStatus(Channel channel) {
		// Without a channel the device clock is used.
		return timeStatus((channel != null) ? channel.getCurrentDateTime() : new Date());
	}

	public int timeStatusColor(int timeStatus) {
		// Recordings are coloured by time status, on-demand items by one colour whatever the
		// status, and airings or any other class by the schedule colour.
		switch (m_ResourceClass) {
			case 2: return Utils.recordingTimeStatusColor(timeStatus);
			case 4: return Utils.vodTextColor();
		}
		return Utils.scheduleTimeStatusColor(timeStatus);
	}

	public void loadDetailData(ScheduleItemDetail detail) {
		if (detail.title() != null) m_title = detail.title();
		if (detail.releaseYear() != null) m_ReleaseYear = detail.releaseYear();
		// Only a positive duration replaces the listed one, so a detail without it keeps the
		// search value.
		if (detail.duration() > 0) m_Duration = detail.duration();
		// Unlike the other fields this is copied unconditionally, so a detail can clear the
		// new-episode flag.
		m_NewEpisode = detail.new_episode();
		if (detail.getEpisodeSeasonString() != null) m_EpisodeSeason = detail.getEpisodeSeasonString();
		if (detail.getEpisodeTitleEx() != null) m_EpisodeTitle = detail.getEpisodeTitleEx();
		if (detail.getChannelString() != null) m_Channel = detail.getChannelString();
		// The TV rating wins over the MPAA rating; with neither, the search rating stays.
		if (detail.tv_rating() != null) m_Rating = detail.tv_rating();
		else if (detail.mpaa_rating() != null) m_Rating = detail.mpaa_rating();
		if (detail.short_description() != null) m_BriefDescription = detail.short_description();
		if (detail.description() != null) m_LongDescription = detail.description();
		if (detail.genres() != null) m_Genres = detail.genres();
		if (detail.cast() != null) m_Cast = detail.cast();
		if (detail.directors() != null) m_Directors = detail.directors();
	}

	/**
	 * A recording detail contributes only its title, channel name and image.
	 */
	public void loadDetailData(RecordingDetail detail) {
		if (detail.title() != null) m_title = detail.title();
		if (detail.channel_name() != null) m_Channel = detail.channel_name();
		if (detail.image_url() != null) m_ImageUrl = detail.image_url();
	}

	public void loadDetailData(FolderAsset asset) {
		if (asset.title() != null) m_title = asset.title();
		if (asset.releaseYear() != null) m_ReleaseYear = asset.releaseYear();
		if (asset.duration() > 0) m_Duration = (long)asset.duration();
		if (asset.franchise_guid() != null) m_FranchiseGuid = asset.franchise_guid();
		if (asset.getRating() != null) m_Rating = asset.getRating();
		if (asset.short_description() != null) m_BriefDescription = asset.short_description();
		if (asset.description() != null) m_LongDescription = asset.description();
		if (asset.genres() != null) m_Genres = asset.genres();
		if (asset.cast() != null) m_Cast = asset.cast();
		if (asset.directors() != null) m_Directors = asset.directors();
	}
}
