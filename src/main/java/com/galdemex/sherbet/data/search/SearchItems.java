/*
 * Parses the items array of a class-list reply, in reply order, into SearchItem subclasses chosen
 * by each entry's resource_class; an unknown class still becomes a plain SearchItem.
 */
package com.galdemex.sherbet.data.search;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group's class list: each item typed by its resource class.
 */
public class SearchItems extends ArrayList<SearchItem> {
	private static final long serialVersionUID = 1L;

	public SearchItems(JSONObject data) {
		// Unlike SearchGroups, a null reply is not guarded here.
		JSONArray items = data.optJSONArray("items");
		for (int i = 0; (items != null) && (i < items.length()); i++) {
			JSONObject item = items.optJSONObject(i);
			// Entries that are not objects are skipped.
			if (item == null) continue;
			switch (item.optInt("resource_class")) {
				case 1: add(new SearchAiringItem(item)); break;
				case 2: add(new SearchRecordingItem(item)); break;
				case 4: add(new SearchVODItem(item)); break;
				default: add(new SearchItem(item)); break;
			}
		}
	}
}
