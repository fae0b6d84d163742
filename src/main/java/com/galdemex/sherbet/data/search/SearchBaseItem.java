package com.galdemex.sherbet.data.search;

import android.net.Uri;

import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.Channels;
import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.utils.Utils;

import org.json.JSONObject;

/**
 * One hit of a search group as the search reply lists it. The resource class says what it is
 * (1 airing, 2 recording, 4 on demand) and the resource type what matched (2 = a person, by cast
 * or director; otherwise the title). All hits of one class in a group share one detail URL, which
 * lists that class's items in full.
 */
public class SearchBaseItem extends ContentItem {
	protected JSONObject m_Data = null;
	protected String m_SearchName = null;
	protected String m_ImageUrl = null;
	protected int m_ResourceType = 0;
	protected int m_ResourceClass = 0;
	protected int m_PrgSvcId = 0;

	public SearchBaseItem(JSONObject data) {
		super();

		m_Data = (data != null) ? data : new JSONObject();

		m_guid = Utils.jsonString(m_Data, "external_id");
		m_title = Utils.jsonString(m_Data, "title");
		m_ReleaseYear = Utils.jsonString(m_Data, "release_year");
		m_SearchName = Utils.jsonString(m_Data, "search_name");
		m_ImageUrl = Utils.jsonString(m_Data, "image_url");
		m_ResourceType = Utils.jsonInt(m_Data, "resource_type");
		m_ResourceClass = Utils.jsonInt(m_Data, "resource_class");
		m_PrgSvcId = Utils.jsonInt(m_Data, "prg_svc_id");

		m_ItemType = (m_ResourceClass == 4) ? ItemType.ONDEMAND : (m_ResourceClass == 2) ? ItemType.RECORDING : ItemType.AIRING;
	}

	public String search_name() { return m_SearchName; }

	public String imageUrl() { return m_ImageUrl; }

	public int resourceType() { return m_ResourceType; }

	public int resourceClass() { return m_ResourceClass; }

	public int prg_svc_id() { return m_PrgSvcId; }

	public Channel getChannel() {
		Channels channels = (m_PrgSvcId != 0) ? SherbetData.getInstance().getChannels() : null;
		return (channels != null) ? channels.channelWithPrgSvcId(m_PrgSvcId) : null;
	}

	public String detailUrl() {
		return detailUrl(m_SearchName, m_ResourceType, m_ResourceClass);
	}

	/**
	 * The class list of a group: its airings, recordings or movies whose title is the name, or, for
	 * a person (type 2), whose cast or directors name them.
	 */
	static String detailUrl(String name, int resourceType, int resourceClass) {
		if (name == null) return null;

		return String.format("%s/cms/publish3/search/items.json?search_name=%s&resource_type=%d&resource_class=%d",
				SherbetData.getInstance().getCMSUrl(), Uri.encode(name), resourceType, resourceClass);
	}

	public static String displayClassName(int resourceClass, boolean plural) {
		switch (resourceClass) {
			case 1: return plural ? "AIRINGS" : "AIRING";
			case 2: return plural ? "RECORDINGS" : "RECORDING";
			case 4: return plural ? "MOVIES" : "MOVIE";
		}
		return plural ? "ITEMS" : "ITEM";
	}

	public static int displayClassColor(int resourceClass) {
		switch (resourceClass) {
			case 1: return Utils.scheduleGradientColors()[1];
			case 2: return Utils.recordingTextColor();
			case 4: return Utils.vodTextColor();
		}
		return Utils.neutralTimeStatusColor();
	}
}
