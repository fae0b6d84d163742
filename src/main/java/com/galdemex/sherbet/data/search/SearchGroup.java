package com.galdemex.sherbet.data.search;

import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the search results: a title or a person, with the hits found under it.
 */
public class SearchGroup {
	protected String m_Title = null;
	protected ArrayList<SearchBaseItem> m_Items = new ArrayList<SearchBaseItem>();

	public SearchGroup(JSONObject data) {
		m_Title = Utils.jsonString(data, "title");

		JSONArray items = (data != null) ? data.optJSONArray("items") : null;
		for (int i = 0; (items != null) && (i < items.length()); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null) m_Items.add(new SearchBaseItem(item));
		}
	}

	/**
	 * A person search (a cast or director name on a detail page): one item per class, each
	 * listing what that person is in.
	 */
	public SearchGroup(String name) {
		m_Title = name;

		for (int resourceClass : new int[] { 1, 2, 4 }) {
			JSONObject item = new JSONObject();
			try {
				item.put("search_name", name);
				item.put("title", name);
				item.put("resource_type", 2);
				item.put("resource_class", resourceClass);
			} catch (Exception e) {
			}
			m_Items.add(new SearchBaseItem(item));
		}
	}

	public String displayTitle() { return m_Title; }

	public ArrayList<SearchBaseItem> items() { return m_Items; }
}
