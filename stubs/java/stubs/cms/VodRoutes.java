package stubs.cms;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.billing.Billing;

/**
 * STAND-IN for the product's movies-on-demand service (part of the CMS and user server): the folder
 * catalogue and folder pages, filtered by the path segments the app's FolderFilter builds with
 * the counts computed for that filter; asset info with its offers; and per signed-in user, kept in
 * memory from vod.json's seed, the entitlements, methods of payment, watch list and resume points.
 * A purchase is charged through the billing stand-in and kept as an entitlement only when paid.
 * Posters and promo pictures are the guide routes' placeholder images.
 */
final class VodRoutes {
	private static final Map<String, JSONObject> STATES = new HashMap<>();

	private VodRoutes() {
	}

	static void register() {
		CmsServer.route("GET", "/cms/publish3/folder/catalog/(?:v3/(.*))?catalog\\.json", VodRoutes::catalog);
		CmsServer.route("GET", "/cms/publish3/folder/guide/v3/(.*?)(\\d+)\\.json", VodRoutes::folder);
		CmsServer.route("GET", "/cms/publish3/asset/info/([^/]+)\\.json", VodRoutes::assetInfo);
		CmsServer.route("GET", "/v2/user/entitlements\\.json", VodRoutes::entitlements);
		CmsServer.route("POST", "/v2/user/entitlements/([^/]+)/transact(_verified)?\\.json", VodRoutes::transact);
		CmsServer.route("GET", "/v2/user/payment_methods\\.json", VodRoutes::paymentMethods);
		CmsServer.route("GET", "/v2/user/watchlist\\.json", VodRoutes::watchlist);
		CmsServer.route("POST", "/v2/user/watchlist\\.json", VodRoutes::watchlist);
		CmsServer.route("DELETE", "/v2/user/watchlist/([^/]+)\\.json", VodRoutes::watchlist);
		CmsServer.route("GET", "/v2/user/resumes\\.json", VodRoutes::resumes);
		CmsServer.route("POST", "/v2/user/resumes\\.json", VodRoutes::resumes);
		CmsServer.route("DELETE", "/v2/user/resumes/([^/]+)\\.json", VodRoutes::resumes);
		CmsServer.route("GET", "/img/(poster|promo|folder)/([\\w-]+)\\.png", GuideRoutes::image);
	}

	// Filters =======================================================================================

	/**
	 * The assets a FolderFilter path ("offer_type/rental/release/2000/...") lets through; null or
	 * "" lets all through. release/Y keeps movies from year Y on; rating/mpaa_NR keeps movies
	 * without an MPAA rating; rt_score/N-100 keeps movies with a score from N to 100.
	 */
	static Predicate<JSONObject> filter(String path) throws CmsServer.Refusal {
		Predicate<JSONObject> keep = asset -> true;
		if (path == null || path.isEmpty())
			return keep;
		String[] parts = path.split("/");
		if (!path.endsWith("/") || parts.length % 2 != 0)
			throw new CmsServer.Refusal(400, "bad filter " + path);
		for (int i = 0; i < parts.length; i += 2) {
			String value = parts[i + 1];
			try {
				switch (parts[i] + (parts[i].equals("offer_type") || parts[i].equals("resolution") ? "/" + value : "")) {
				case "offer_type/rental":
					keep = keep.and(asset -> hasOffer(asset, "type", 2));
					break;
				case "resolution/hd":
					keep = keep.and(asset -> hasOffer(asset, "resolution", "HD"));
					break;
				case "release":
					int year = Integer.parseInt(value);
					keep = keep.and(asset -> asset.optJSONObject("metadata").optInt("release_year") >= year);
					break;
				case "rating":
					Set<String> ratings = new HashSet<>(Arrays.asList(value.split(",")));
					keep = keep.and(asset -> ratings.contains(mpaaRating(asset)));
					break;
				case "rt_score":
					int low = Integer.parseInt(value.split("-")[0]), high = Integer.parseInt(value.split("-")[1]);
					keep = keep.and(asset -> {
						int score = asset.optJSONObject("metadata").optInt("rt_score", -1);
						return low <= score && score <= high;
					});
					break;
				default:
					throw new CmsServer.Refusal(400, "unknown filter " + parts[i] + "/" + value);
				}
			} catch (RuntimeException e) {
				throw new CmsServer.Refusal(400, "bad filter value " + value);
			}
		}
		return keep;
	}

	static boolean hasOffer(JSONObject asset, String key, Object value) {
		JSONArray offers = asset.optJSONArray("offers");
		for (int i = 0; i < offers.length(); i++)
			if (value.equals(offers.optJSONObject(i).opt(key)))
				return true;
		return false;
	}

	/** "mpaa_PG-13", or "mpaa_NR" for a movie without an MPAA rating. */
	static String mpaaRating(JSONObject asset) {
		JSONArray ratings = asset.optJSONObject("metadata").optJSONArray("ratings");
		for (int i = 0; ratings != null && i < ratings.length(); i++)
			if (ratings.optString(i).startsWith("mpaa_"))
				return ratings.optString(i);
		return "mpaa_NR";
	}

	// Catalogue =====================================================================================

	static JSONObject asset(String id) throws Exception {
		JSONArray assets = CmsServer.data("vod.json").getJSONArray("assets");
		for (int i = 0; i < assets.length(); i++) {
			JSONObject asset = assets.getJSONObject(i);
			if (id.equals(asset.getString("external_id")) || id.equals(String.valueOf(asset.getInt("asset_id"))))
				return asset;
		}
		throw new CmsServer.Refusal(404, "no asset " + id);
	}

	/** The folder with this id and its parent's id: {folder, parent_id}. */
	static Object[] findFolder(JSONObject folder, int parentId, int id) throws Exception {
		if (folder.getInt("folder_id") == id)
			return new Object[] {folder, parentId};
		JSONArray folders = folder.optJSONArray("folders");
		for (int i = 0; folders != null && i < folders.length(); i++) {
			Object[] found = findFolder(folders.getJSONObject(i), folder.getInt("folder_id"), id);
			if (found != null)
				return found;
		}
		return null;
	}

	static int countAssets(JSONObject folder, Predicate<JSONObject> keep, boolean recursive) throws Exception {
		int count = 0;
		JSONArray assets = folder.optJSONArray("assets");
		for (int i = 0; assets != null && i < assets.length(); i++)
			if (keep.test(asset(assets.getString(i))))
				count++;
		JSONArray folders = folder.optJSONArray("folders");
		for (int i = 0; recursive && folders != null && i < folders.length(); i++)
			count += countAssets(folders.getJSONObject(i), keep, true);
		return count;
	}

	static JSONObject image(CmsServer.Call call, String kind, String id, int width, int height) throws Exception {
		return new JSONObject().put("url", call.base() + "/img/" + kind + "/" + id + ".png")
			.put("width", width).put("height", height).put("resizable", true);
	}

	/**
	 * A folder with its counts under the filter; with content, its sub-folders (without theirs,
	 * so the app loads them when opened) and its movies that pass the filter.
	 */
	static JSONObject folderJson(CmsServer.Call call, JSONObject folder, int parentId, Predicate<JSONObject> keep, boolean content) throws Exception {
		JSONArray folders = folder.optJSONArray("folders");
		JSONObject out = new JSONObject()
			.put("folder_id", folder.getInt("folder_id"))
			.put("parent_id", parentId)
			.put("title", folder.getString("title"))
			.put("type", "folder")
			.put("child_count", folders != null ? folders.length() : 0)
			.put("asset_count", countAssets(folder, keep, false))
			.put("recursive_asset_count", countAssets(folder, keep, true))
			.put("recursive_asset_count_unfiltered", countAssets(folder, asset -> true, true))
			.put("visibility", new JSONObject().put("visible", true))
			.put("thumbnail", image(call, "folder", "f" + folder.getInt("folder_id"), 300, 400));
		if (folder.optBoolean("featured"))
			out.put("metadata", new JSONObject().put("featured", true)
				.put("promo_image", image(call, "promo", "f" + folder.getInt("folder_id"), 1280, 720)));
		if (content) {
			JSONArray children = new JSONArray();
			for (int i = 0; folders != null && i < folders.length(); i++)
				children.put(folderJson(call, folders.getJSONObject(i), folder.getInt("folder_id"), keep, false));
			JSONArray assets = new JSONArray();
			JSONArray ids = folder.optJSONArray("assets");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject asset = asset(ids.getString(i));
				if (keep.test(asset))
					assets.put(assetJson(call, asset, false));
			}
			out.put("folders", children).put("assets", assets);
		}
		return out;
	}

	/** A movie as folders list it; with detail, also its offers and trailer. */
	static JSONObject assetJson(CmsServer.Call call, JSONObject asset, boolean detail) throws Exception {
		String id = asset.getString("external_id");
		JSONObject metadata = new JSONObject(asset.getJSONObject("metadata").toString());
		if (metadata.optBoolean("featured"))
			metadata.put("promo_image", image(call, "promo", id, 1280, 720));
		Set<String> types = new LinkedHashSet<>();
		JSONArray offers = asset.getJSONArray("offers");
		for (int i = 0; i < offers.length(); i++)
			types.add(new String[] {"", "purchase", "rental", "free"}[offers.getJSONObject(i).getInt("type")]);
		JSONObject out = new JSONObject()
			.put("asset_id", asset.getInt("asset_id"))
			.put("external_id", id)
			.put("title", asset.getString("title"))
			.put("duration", asset.getInt("duration"))
			.put("entitlement_types", new JSONArray(types))
			.put("visibility", new JSONObject().put("visible", true))
			.put("thumbnail", image(call, "poster", id, 300, 400))
			.put("metadata", metadata);
		if (detail) {
			JSONArray entitlements = new JSONArray();
			for (int i = 0; i < offers.length(); i++)
				entitlements.put(offerJson(call, asset, offers.getJSONObject(i)));
			out.put("entitlements", entitlements);
			if (asset.optBoolean("trailer"))
				out.put("linked_assets", new JSONArray().put(new JSONObject()
					.put("link_type", "trailer").put("qvt_url", call.base() + "/vod/" + id + "/trailer.m3u8")));
		}
		return out;
	}

	static JSONObject offerJson(CmsServer.Call call, JSONObject asset, JSONObject offer) throws Exception {
		String id = asset.getString("external_id") + "-" + offer.getString("id");
		boolean rental = offer.getInt("type") == 2;
		JSONObject out = new JSONObject()
			.put("external_id", id)
			.put("type", offer.getInt("type"))
			.put("price", offer.getDouble("price"))
			.put("currency_symbol", "$")
			.put("resolution", offer.getString("resolution"))
			.put("closed_captions", asset.getJSONObject("metadata").has("cc"))
			.put("qvt_url", call.base() + "/vod/" + asset.getString("external_id") + "/" + offer.getString("resolution").toLowerCase() + ".m3u8")
			.put("transact_url", call.base() + "/v2/user/entitlements/" + id + "/transact.json")
			.put("verified_transact_url", call.base() + "/v2/user/entitlements/" + id + "/transact_verified.json");
		if (rental)
			out.put("available_duration", 48 * 3600).put("rental_data", "You have 48 hours to finish this rental once you buy it.");
		return out;
	}

	private static void catalog(CmsServer.Call call) throws Exception {
		call.requireApp();
		call.reply(200, folderJson(call, CmsServer.data("vod.json").getJSONObject("catalog"), -1, filter(call.group(1)), true));
	}

	private static void folder(CmsServer.Call call) throws Exception {
		call.requireApp();
		Object[] found = findFolder(CmsServer.data("vod.json").getJSONObject("catalog"), -1, Integer.parseInt(call.group(2)));
		if (found == null)
			throw new CmsServer.Refusal(404, "no folder " + call.group(2));
		call.reply(200, folderJson(call, (JSONObject)found[0], (Integer)found[1], filter(call.group(1)), true));
	}

	private static void assetInfo(CmsServer.Call call) throws Exception {
		call.requireApp();
		call.reply(200, assetJson(call, asset(call.group(1)), true));
	}

	// The user's =====================================================================================

	/** The user's entitlement through an offer ("m101-rent-hd"), bought at the given time. */
	static JSONObject entitlement(CmsServer.Call call, String offerId, Instant bought) throws Exception {
		int dash = offerId.indexOf('-');
		JSONObject asset = asset(dash > 0 ? offerId.substring(0, dash) : offerId);
		JSONArray offers = asset.getJSONArray("offers");
		for (int i = 0; i < offers.length(); i++) {
			JSONObject offer = offerJson(call, asset, offers.getJSONObject(i));
			if (offer.getString("external_id").equals(offerId)) {
				offer.put("asset", assetJson(call, asset, false));
				if (offer.has("available_duration")) {
					String end = bought.plusSeconds(offer.getInt("available_duration")).truncatedTo(ChronoUnit.SECONDS).toString();
					offer.put("playable_until", end).put("expires", end);
				}
				return offer;
			}
		}
		throw new CmsServer.Refusal(404, "no offer " + offerId);
	}

	/** The signed-in user's state, seeded from vod.json on first use: {email, payment_methods, entitlements, watchlist, resumes}. */
	static JSONObject state(CmsServer.Call call) throws Exception {
		JSONObject user = call.user();
		String email = user.optString("email", "");
		synchronized (STATES) {
			JSONObject state = STATES.get(email);
			if (state == null) {
				JSONObject seed = CmsServer.data("vod.json").getJSONObject("users").optJSONObject(email);
				seed = seed != null ? seed : new JSONObject();
				JSONArray entitlements = new JSONArray();
				JSONArray owned = seed.optJSONArray("entitlements");
				for (int i = 0; owned != null && i < owned.length(); i++)
					entitlements.put(entitlement(call, owned.getJSONObject(i).getString("offer"),
						Instant.now().minus(owned.getJSONObject(i).getInt("hours_ago"), ChronoUnit.HOURS)));
				state = new JSONObject()
					.put("email", email)
					.put("password", user.optString("password"))
					.put("payment_methods", seed.optJSONArray("payment_methods") != null ? seed.getJSONArray("payment_methods") : new JSONArray())
					.put("entitlements", entitlements)
					.put("watchlist", seed.optJSONArray("watchlist") != null ? seed.getJSONArray("watchlist") : new JSONArray())
					.put("resumes", new JSONObject());
				STATES.put(email, state);
			}
			return state;
		}
	}

	private static void entitlements(CmsServer.Call call) throws Exception {
		JSONObject state = state(call);
		synchronized (state) {
			call.reply(200, new JSONObject().put("entitlements", state.getJSONArray("entitlements")));
		}
	}

	private static void paymentMethods(CmsServer.Call call) throws Exception {
		call.reply(200, new JSONObject().put("payment_methods", state(call).getJSONArray("payment_methods")));
	}

	/**
	 * Charges the chosen method of payment (with the verified URL, after checking the password) and
	 * keeps the entitlement for the user when billing says it is paid; a declined charge answers
	 * 402 with billing's answer.
	 */
	private static void transact(CmsServer.Call call) throws Exception {
		JSONObject state = state(call);
		JSONObject bought = entitlement(call, call.group(1), Instant.now());
		String method = call.param("method_of_payment_guid");
		boolean known = false;
		JSONArray methods = state.getJSONArray("payment_methods");
		for (int i = 0; i < methods.length(); i++)
			known |= methods.getJSONObject(i).getString("guid").equals(method);
		if (!known)
			throw new CmsServer.Refusal(402, "unknown method of payment");
		if (call.group(2) != null && !call.param("password").equals(state.getString("password")))
			throw new CmsServer.Refusal(403, "wrong password");
		String answer = Billing.charge(state.getString("email"), method, bought.getDouble("price"));
		if (!answer.equals("PAID")) {
			call.reply(402, new JSONObject().put("status", answer).put("error", "the charge was declined"));
			return;
		}
		synchronized (state) {
			JSONArray entitlements = state.getJSONArray("entitlements");
			for (int i = entitlements.length() - 1; i >= 0; i--)
				if (entitlements.getJSONObject(i).getString("external_id").equals(call.group(1)))
					entitlements.remove(i);
			entitlements.put(bought);
		}
		call.reply(200, bought);
	}

	/** GET lists, POST external_id adds, DELETE .../{external_id}.json removes; each answers the list. */
	private static void watchlist(CmsServer.Call call) throws Exception {
		JSONObject state = state(call);
		synchronized (state) {
			JSONArray ids = state.getJSONArray("watchlist");
			String id = call.method.equals("POST") ? call.param("external_id") : call.method.equals("DELETE") ? call.group(1) : null;
			if (id != null)
				asset(id);
			for (int i = ids.length() - 1; id != null && i >= 0; i--)
				if (ids.getString(i).equals(id))
					ids.remove(i);
			if (call.method.equals("POST"))
				ids.put(id);
			JSONArray list = new JSONArray();
			for (int i = 0; i < ids.length(); i++)
				list.put(assetJson(call, asset(ids.getString(i)), false));
			call.reply(200, new JSONObject().put("watchlist", list));
		}
	}

	/** GET lists, POST guid + position (+ type) sets, DELETE .../{guid}.json removes; each answers the list. */
	private static void resumes(CmsServer.Call call) throws Exception {
		JSONObject state = state(call);
		synchronized (state) {
			JSONObject resumes = state.getJSONObject("resumes");
			if (call.method.equals("POST"))
				resumes.put(call.param("guid"), new JSONObject().put("guid", call.param("guid"))
					.put("position", Long.parseLong(call.param("position"))).put("type", call.form.get("type")));
			else if (call.method.equals("DELETE"))
				resumes.remove(call.group(1));
			JSONArray list = new JSONArray();
			for (Iterator<String> guids = resumes.keys(); guids.hasNext();)
				list.put(resumes.getJSONObject(guids.next()));
			call.reply(200, new JSONObject().put("resumes", list));
		}
	}
}
