package stubs.cms;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.cms.CmsServer.Call;
import stubs.cms.GuideRoutes.Airing;

/**
 * STAND-IN for the search part of the product's CMS. It matches the text (case-insensitively,
 * anywhere in a name) against the programmes airing on the channels from a day ago to two days
 * ahead (guide.json's rota), the signed-in user's recordings and the movies (vod.json), by title
 * and by cast or director. A title makes a group of that name, a person (resource_type 2) a group of
 * that person; each hit is an item of resource_class 1 (airing), 2 (recording) or 4 (movie).
 * GET /cms/publish3/search/groups.json?text=&starting_record=&per_page= pages the groups in name
 * order; GET /cms/publish3/search/items.json?search_name=&resource_type=&resource_class= lists a
 * group's airings, recordings or movies in full.
 */
final class SearchRoutes {
	private SearchRoutes() {
	}

	static void register() {
		CmsServer.route("GET", "/cms/publish3/search/groups\\.json", SearchRoutes::groups);
		CmsServer.route("GET", "/cms/publish3/search/items\\.json", SearchRoutes::items);
	}

	/** A hit: what it is (class 1, 2, 4) and the programme or movie record behind it. */
	private static final class Hit {
		final int resourceClass;
		final JSONObject item;
		final JSONArray people;

		Hit(int resourceClass, JSONObject item, JSONArray people) {
			this.resourceClass = resourceClass;
			this.item = item;
			this.people = people;
		}
	}

	/** Every airing, recording and movie there is to search, as full items. */
	private static List<Hit> hits(Call call) throws Exception {
		List<Hit> hits = new ArrayList<>();
		JSONObject guide = GuideRoutes.guide();
		long now = System.currentTimeMillis();
		for (JSONObject channel : GuideRoutes.channelList(guide)) {
			for (Airing airing : GuideRoutes.airings(guide, channel, now - GuideRoutes.DAY, now + 2 * GuideRoutes.DAY)) {
				JSONObject item = GuideRoutes.item(airing, call.base());
				hits.add(new Hit(1, programmeItem(call, airing.programmeId, airing.programme)
					.put("external_id", airing.guid())
					.put("start_date_time", item.getString("start_date_time"))
					.put("duration", (airing.end - airing.start) / 1000)
					.put("new_episode", item.getBoolean("new_episode"))
					.put("is_movie", item.getBoolean("is_movie"))
					.put("prg_svc_id", item.getInt("prg_svc_id"))
					.put("channel", channel.getString("title"))
					.put("category", channel.getJSONObject("metadata").getString("call_sign")), people(airing.programme)));
			}
		}
		JSONObject user = (call.oauth.get("oauth_token") != null) ? call.user() : null;
		if (user == null)
			call.requireApp();
		GuideRoutes.UserGuide recordings;
		synchronized (GuideRoutes.USERS) {
			recordings = (user != null) ? GuideRoutes.USERS.get(user.getInt("domain_key")) : null;
		}
		if (recordings != null) {
			synchronized (recordings) {
				for (JSONObject recording : recordings.recordings) {
					String programmeId = recording.getString("franchise_guid").substring(3);
					JSONObject programme = guide.getJSONObject("programmes").getJSONObject(programmeId);
					long start = Instant.parse(recording.getString("start_date_time")).toEpochMilli();
					long end = Instant.parse(recording.getString("end_date_time")).toEpochMilli();
					hits.add(new Hit(2, programmeItem(call, programmeId, programme)
						.put("external_id", recording.getString("guid"))
						.put("recording_id", recording.getInt("recording_id"))
						.put("start_date_time", recording.getString("start_date_time"))
						.put("duration", (end - start) / 1000)
						.put("new_episode", recording.getBoolean("new_episode"))
						.put("prg_svc_id", recording.getInt("prg_svc_id"))
						.put("channel", recording.getString("channel_name"))
						.put("category", recording.getString("channel_name")), people(programme)));
				}
			}
		}
		JSONArray assets = CmsServer.data("vod.json").getJSONArray("assets");
		for (int i = 0; i < assets.length(); i++) {
			JSONObject asset = assets.getJSONObject(i), metadata = asset.getJSONObject("metadata");
			String rating = null;
			JSONArray ratings = metadata.optJSONArray("ratings");
			for (int j = 0; ratings != null && j < ratings.length(); j++)
				if (rating == null)
					rating = ratings.getString(j).replaceFirst("^(mpaa|upr)_", "");
			JSONObject item = new JSONObject()
				.put("external_id", asset.getString("external_id"))
				.put("title", asset.getString("title"))
				.put("release_year", metadata.optString("release_year", null))
				.put("duration", asset.getInt("duration"))
				.put("rating", rating)
				.put("brief_description", metadata.optString("short_description", null))
				.put("long_description", metadata.optString("description", null))
				.put("genres", metadata.optJSONArray("genre"))
				.put("cast", metadata.optJSONArray("cast"))
				.put("directors", metadata.optJSONArray("director"))
				.put("category", "On Demand")
				.put("image_url", call.base() + "/img/poster/" + asset.getString("external_id") + ".png");
			JSONArray people = new JSONArray();
			for (String key : new String[] {"cast", "director"})
				for (int j = 0; metadata.optJSONArray(key) != null && j < metadata.getJSONArray(key).length(); j++)
					people.put(metadata.getJSONArray(key).getString(j));
			hits.add(new Hit(4, item, people));
		}
		return hits;
	}

	private static JSONObject programmeItem(Call call, String programmeId, JSONObject programme) throws Exception {
		return new JSONObject()
			.put("title", programme.getString("title"))
			.put("franchise_guid", "fr-" + programmeId)
			.put("release_year", programme.optString("release_year", null))
			.put("rating", programme.has("tv_rating") ? programme.getString("tv_rating") : programme.optString("mpaa_rating", null))
			.put("brief_description", programme.optString("short_description", null))
			.put("long_description", programme.optString("description", null))
			.put("genres", programme.optJSONArray("genres"))
			.put("cast", programme.optJSONArray("cast"))
			.put("directors", programme.optJSONArray("directors"))
			.put("image_url", call.base() + "/img/programme/" + programmeId + ".png");
	}

	private static JSONArray people(JSONObject programme) throws Exception {
		JSONArray people = new JSONArray();
		for (String key : new String[] {"cast", "directors"})
			for (int i = 0; programme.optJSONArray(key) != null && i < programme.getJSONArray(key).length(); i++)
				people.put(programme.getJSONArray(key).getString(i));
		return people;
	}

	/** The hit as an item of the group of this name and resource type. */
	private static JSONObject item(Hit hit, String name, int type) throws Exception {
		return new JSONObject(hit.item.toString())
			.put("search_name", name).put("resource_type", type).put("resource_class", hit.resourceClass);
	}

	/**
	 * The groups the text matches, by name: a group's items are one airing per programme (its
	 * next one), every recording and every movie.
	 */
	private static void groups(Call call) throws Exception {
		String text = call.param("text").trim().toLowerCase(Locale.ROOT);
		int start = Integer.parseInt(call.param("starting_record")), perPage = Integer.parseInt(call.param("per_page"));
		if (text.isEmpty() || start < 0 || perPage <= 0)
			throw new CmsServer.Refusal(400, "bad search");
		Map<String, JSONObject> groups = new TreeMap<>();
		long now = System.currentTimeMillis();
		for (Hit hit : hits(call)) {
			List<Object[]> names = new ArrayList<>();
			String title = hit.item.getString("title");
			if (title.toLowerCase(Locale.ROOT).contains(text))
				names.add(new Object[] {title, 1});
			for (int i = 0; i < hit.people.length(); i++)
				if (hit.people.getString(i).toLowerCase(Locale.ROOT).contains(text))
					names.add(new Object[] {hit.people.getString(i), 2});
			// an airing counts once per programme, by its next airing not yet over
			if (hit.resourceClass == 1 && Instant.parse(hit.item.getString("start_date_time")).toEpochMilli() + hit.item.getLong("duration") * 1000 <= now)
				continue;
			for (Object[] name : names) {
				String key = name[0].toString().toLowerCase(Locale.ROOT) + "\t" + name[1];
				if (hit.resourceClass == 1 && groups.containsKey(key) && hasAiring(groups.get(key), hit.item.getString("franchise_guid")))
					continue;
				groups.computeIfAbsent(key, k -> new JSONObject()).put("title", name[0])
					.append("items", item(hit, name[0].toString(), (Integer)name[1]));
			}
		}
		JSONArray page = new JSONArray();
		List<JSONObject> list = new ArrayList<>(groups.values());
		for (int i = start; i < Math.min(start + perPage, list.size()); i++)
			page.put(list.get(i));
		call.reply(200, new JSONObject()
			.put("matching_groups", list.size())
			.put("per_page", perPage)
			.put("starting_record", start)
			.put("groups", page));
	}

	private static boolean hasAiring(JSONObject group, String franchiseGuid) throws Exception {
		JSONArray items = group.getJSONArray("items");
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getInt("resource_class") == 1 && items.getJSONObject(i).getString("franchise_guid").equals(franchiseGuid))
				return true;
		return false;
	}

	/** One class of a group: the hits of that class under the group's name. */
	private static void items(Call call) throws Exception {
		String name = call.param("search_name");
		int type = Integer.parseInt(call.param("resource_type")), resourceClass = Integer.parseInt(call.param("resource_class"));
		JSONArray items = new JSONArray();
		for (Hit hit : hits(call)) {
			if (hit.resourceClass != resourceClass)
				continue;
			boolean match = hit.item.getString("title").equalsIgnoreCase(name);
			if (type == 2) {
				match = false;
				for (int i = 0; i < hit.people.length(); i++)
					match |= hit.people.getString(i).equalsIgnoreCase(name);
			}
			if (match)
				items.put(item(hit, name, type));
		}
		call.reply(200, new JSONObject().put("items", items));
	}
}
