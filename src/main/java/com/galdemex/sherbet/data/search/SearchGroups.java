package com.galdemex.sherbet.data.search;

import android.net.Uri;

import com.galdemex.sherbet.data.SherbetData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of search results: the groups of the reply, in its order.
 */
public class SearchGroups extends ArrayList<SearchGroup> {
	private static final long serialVersionUID = 1L;

	public SearchGroups(JSONObject data) {
		JSONArray groups = (data != null) ? data.optJSONArray("groups") : null;
		for (int i = 0; (groups != null) && (i < groups.length()); i++) {
			JSONObject group = groups.optJSONObject(i);
			if (group != null) add(new SearchGroup(group));
		}
	}

	/**
	 * Page pageIndex of pageSize groups; the server takes the offset of its first record.
	 */
	public static String url(String text, int pageIndex, int pageSize) {
		return String.format("%s/cms/publish3/search/groups.json?text=%s&starting_record=%d&per_page=%d",
				SherbetData.getInstance().getCMSUrl(), Uri.encode(text), pageIndex * pageSize, pageSize);
	}
}
