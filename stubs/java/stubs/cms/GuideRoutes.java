package stubs.cms;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.cms.CmsServer.Call;
import stubs.cms.CmsServer.Refusal;

/**
 * STAND-IN for the guide part of the product's CMS and user server. From guide.json (channels
 * with a programme rota each, and the programmes) it computes: the channel list, the rewinds,
 * schedules for any window (the rota is laid end to end from the file's epoch, so an airing's
 * schedule guid "{channel id}-{start minute}" is stable), the primetime blocks, airing detail and
 * placeholder images (one solid colour, at the asked w x h). It keeps per user, in memory:
 * recording rules and the recordings they make (a "this" rule records its airing; a "new" or "all"
 * rule the franchise's airings on that channel over the next week, "new" only first runs). A rule
 * on a channel its metadata marks not recordable is refused (403).
 */
public final class GuideRoutes {
	public static final long MINUTE = 60000, HOUR = 60 * MINUTE, DAY = 24 * HOUR, WEEK = 7 * DAY;
	static final DateTimeFormatter SCHEDULE_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmm'Z'");

	/** What one user has: recording rules and recordings. */
	static final class UserGuide {
		final List<JSONObject> rules = new ArrayList<>();
		final List<JSONObject> recordings = new ArrayList<>();
	}

	static final Map<Integer, UserGuide> USERS = new HashMap<>();
	static int nextId = 1;

	private GuideRoutes() {
	}

	static void register() {
		CmsServer.route("GET", "/v3/user/channels\\.json", GuideRoutes::channels);
		CmsServer.route("GET", "/cms/publish3/channel/rewinds/\\d+\\.json", GuideRoutes::rewinds);
		CmsServer.route("GET", "/cms/publish3/channel/schedule/(\\d+)/(\\w+)/\\d+/(\\d+)\\.json", GuideRoutes::schedule);
		CmsServer.route("GET", "/cms/publish3/channel/schedule_prime/v2/(\\w+)/\\d+/(\\d+)\\.json", GuideRoutes::primetime);
		CmsServer.route("GET", "/cms/publish3/channel/schedule_item/([\\w-]+)\\.json", GuideRoutes::detail);
		CmsServer.route("GET", "/img/(channel|programme)/([\\w-]+)\\.png", GuideRoutes::image);
		CmsServer.route("GET", "/v3/user/recordings\\.json", GuideRoutes::recordings);
		CmsServer.route("GET", "/v3/user/recordings/(\\d+)\\.json", GuideRoutes::recording);
		CmsServer.route("PUT", "/v3/user/recordings/(\\d+)\\.json", GuideRoutes::recording);
		CmsServer.route("DELETE", "/v3/user/recordings/(\\d+)\\.json", GuideRoutes::recording);
		CmsServer.route("GET", "/v2/user/recording_rules\\.json", GuideRoutes::rules);
		CmsServer.route("POST", "/v2/user/recording_rules/(this|new|all)\\.json", GuideRoutes::createRule);
		CmsServer.route("PUT", "/v2/user/recording_rules/(\\d+)\\.json", GuideRoutes::rule);
		CmsServer.route("DELETE", "/v2/user/recording_rules/(\\d+)\\.json", GuideRoutes::rule);
	}

	// Data ==========================================================================================

	public static JSONObject guide() throws Exception {
		return CmsServer.data("guide.json");
	}

	static String iso(long time) {
		return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(time));
	}

	static long scheduleDate(String text) throws Refusal {
		try {
			return LocalDateTime.parse(text, SCHEDULE_DATE).toInstant(ZoneOffset.UTC).toEpochMilli();
		} catch (Exception e) {
			throw new Refusal(400, "bad date " + text);
		}
	}

	static List<JSONObject> channelList(JSONObject guide) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		JSONArray packs = guide.getJSONArray("subscriptionpacks");
		for (int i = 0; i < packs.length(); i++) {
			JSONArray channels = packs.getJSONObject(i).getJSONArray("channels");
			for (int j = 0; j < channels.length(); j++)
				list.add(channels.getJSONObject(j));
		}
		return list;
	}

	public static JSONObject channel(JSONObject guide, int id) throws Exception {
		for (JSONObject channel : channelList(guide))
			if (channel.getInt("id") == id)
				return channel;
		throw new Refusal(404, "no channel " + id);
	}

	/** One airing of a channel's rota; number counts the programme's episodes, a rerun repeats it. */
	public static final class Airing {
		public final JSONObject channel, programme;
		public final String programmeId;
		public final long start, end;
		public final long number;
		public final boolean rerun;

		Airing(JSONObject channel, String programmeId, JSONObject programme, long start, long end, long number, boolean rerun) {
			this.channel = channel;
			this.programmeId = programmeId;
			this.programme = programme;
			this.start = start;
			this.end = end;
			this.number = number;
			this.rerun = rerun;
		}

		public String guid() {
			return channel.optInt("id") + "-" + start / MINUTE;
		}
	}

	/**
	 * The channel's airings that overlap [from, to), in time order. The rota repeats from the
	 * epoch; every second repetition reruns the episodes of the one before.
	 */
	public static List<Airing> airings(JSONObject guide, JSONObject channel, long from, long to) throws Exception {
		JSONObject programmes = guide.getJSONObject("programmes");
		JSONArray rota = channel.getJSONArray("rota");
		long cycle = 0;
		Map<String, Integer> perCycle = new HashMap<>();
		for (int i = 0; i < rota.length(); i++) {
			cycle += programmes.getJSONObject(rota.getString(i)).getInt("minutes") * MINUTE;
			perCycle.merge(rota.getString(i), 1, Integer::sum);
		}
		long epoch = Instant.parse(guide.getString("epoch")).toEpochMilli();
		List<Airing> list = new ArrayList<>();
		for (long k = Math.floorDiv(from - epoch, cycle); epoch + k * cycle < to; k++) {
			long start = epoch + k * cycle;
			Map<String, Integer> seen = new HashMap<>();
			for (int i = 0; i < rota.length(); i++) {
				String id = rota.getString(i);
				JSONObject programme = programmes.getJSONObject(id);
				long end = start + programme.getInt("minutes") * MINUTE;
				int index = seen.merge(id, 1, Integer::sum) - 1;
				if (end > from && start < to)
					list.add(new Airing(channel, id, programme, start, end, Math.floorDiv(k, 2) * perCycle.get(id) + index, Math.floorMod(k, 2) == 1));
				start = end;
			}
		}
		return list;
	}

	/** The airing with this schedule guid. */
	static Airing airing(JSONObject guide, String guid) throws Exception {
		String[] parts = guid.split("-");
		if (parts.length == 2 && parts[0].matches("\\d+") && parts[1].matches("\\d+")) {
			long start = Long.parseLong(parts[1]) * MINUTE;
			for (Airing airing : airings(guide, channel(guide, Integer.parseInt(parts[0])), start, start + 1))
				if (airing.start == start)
					return airing;
		}
		throw new Refusal(404, "no airing " + guid);
	}

	static JSONObject item(Airing airing, String base) throws Exception {
		JSONObject programme = airing.programme;
		int channelId = airing.channel.getInt("id");
		JSONObject item = new JSONObject()
			.put("guid", airing.guid())
			.put("franchise_guid", "fr-" + airing.programmeId)
			.put("title", programme.getString("title"))
			.put("start_date_time", iso(airing.start))
			.put("end_date_time", iso(airing.end))
			.put("is_live", programme.optBoolean("is_live"))
			.put("new_episode", programme.optBoolean("series") && !airing.rerun)
			.put("is_movie", programme.optBoolean("is_movie"))
			.put("primetime", false)
			.put("channel_id", channelId)
			.put("prg_svc_id", airing.channel.getJSONObject("metadata").getInt("prg_svc_id"))
			.put("qvt_url", base + "/live/" + channelId + ".m3u8?start=" + airing.start / 1000);
		if (programme.has("release_year"))
			item.put("release_year", programme.getString("release_year"));
		return item;
	}

	static JSONObject schedule(JSONObject channel, long from, long hours, JSONArray list) throws Exception {
		return new JSONObject().put("schedule", new JSONObject()
			.put("channel_id", channel.getInt("id"))
			.put("prg_svc_id", channel.getJSONObject("metadata").getInt("prg_svc_id"))
			.put("start_date_time", iso(from))
			.put("hours", hours)
			.put("scheduleList", list));
	}

	// Channels and schedules ========================================================================

	static void channels(Call call) throws Exception {
		call.user();
		JSONObject guide = guide();
		JSONArray packs = new JSONArray();
		JSONArray source = guide.getJSONArray("subscriptionpacks");
		for (int i = 0; i < source.length(); i++) {
			JSONArray channels = new JSONArray();
			JSONArray list = source.getJSONObject(i).getJSONArray("channels");
			for (int j = 0; j < list.length(); j++) {
				JSONObject channel = new JSONObject(list.getJSONObject(j).toString());
				channel.remove("rota");
				channel.remove("rewinds");
				int id = channel.getInt("id");
				channels.put(channel.put("qvt_url", call.base() + "/live/" + id + ".m3u8")
					.put("thumbnail", new JSONObject().put("url", call.base() + "/img/channel/" + id + ".png")
						.put("width", 200).put("height", 100).put("resizable", true)));
			}
			packs.put(new JSONObject().put("title", source.getJSONObject(i).getString("title")).put("channels", channels));
		}
		call.reply(200, new JSONObject().put("subscriptionpacks", packs));
	}

	/** 24 hour rewind reaches back a day from this minute, primetime rewind back_days. */
	static void rewinds(Call call) throws Exception {
		call.requireApp();
		long minute = Math.floorDiv(System.currentTimeMillis(), MINUTE) * MINUTE, hour = Math.floorDiv(minute, HOUR) * HOUR;
		int backDays = CmsServer.data("client.json").getJSONObject("epg").getJSONObject("primetime").getInt("back_days");
		JSONArray rewinds = new JSONArray();
		for (JSONObject channel : channelList(guide())) {
			JSONArray kinds = channel.optJSONArray("rewinds");
			if (kinds == null)
				continue;
			JSONObject rewind = new JSONObject().put("prg_svc_id", channel.getJSONObject("metadata").getInt("prg_svc_id"));
			for (int i = 0; i < kinds.length(); i++) {
				if (kinds.getString(i).equals("24hour"))
					rewind.put("24hour_rewind", iso(minute - DAY));
				else
					rewind.put("primetime_rewind", iso(Math.floorDiv(hour, DAY) * DAY - backDays * DAY));
			}
			rewinds.put(rewind);
		}
		call.reply(200, rewinds);
	}

	static void schedule(Call call) throws Exception {
		call.requireApp();
		JSONObject guide = guide();
		long hours = Long.parseLong(call.group(1));
		long from = scheduleDate(call.group(2));
		JSONObject channel = channel(guide, Integer.parseInt(call.group(3)));
		JSONArray list = new JSONArray();
		for (Airing airing : airings(guide, channel, from, from + hours * HOUR))
			list.put(item(airing, call.base()));
		call.reply(200, schedule(channel, from, hours, list));
	}

	/**
	 * The airings that start in the primetime hours of each day from back_days before the date
	 * up to it, and have started by then.
	 */
	static void primetime(Call call) throws Exception {
		call.requireApp();
		JSONObject guide = guide();
		long date = scheduleDate(call.group(1));
		JSONObject channel = channel(guide, Integer.parseInt(call.group(2)));
		JSONObject prime = guide.getJSONObject("primetime");
		int backDays = CmsServer.data("client.json").getJSONObject("epg").getJSONObject("primetime").getInt("back_days");
		JSONArray list = new JSONArray();
		long first = Math.floorDiv(date, DAY) * DAY - backDays * DAY;
		for (long day = first; day <= date; day += DAY) {
			long from = day + prime.getInt("start_hour") * HOUR, to = from + prime.getInt("hours") * HOUR;
			for (Airing airing : airings(guide, channel, from, to))
				if (airing.start >= from && airing.start < Math.min(to, date))
					list.put(item(airing, call.base()).put("primetime", true));
		}
		call.reply(200, schedule(channel, first, (date - first) / HOUR, list));
	}

	static void detail(Call call) throws Exception {
		call.requireApp();
		JSONObject guide = guide();
		Airing airing = airing(guide, call.group(1));
		JSONObject programme = airing.programme;
		JSONObject detail = item(airing, call.base())
			.put("channel_title", airing.channel.getString("title"))
			.put("duration", (airing.end - airing.start) / 1000)
			.put("thumbnail", new JSONObject().put("url", call.base() + "/img/programme/" + airing.programmeId + ".png")
				.put("width", 400).put("height", 225).put("resizable", true));
		for (String key : new String[] {"description", "short_description", "cast", "directors", "genres", "quality", "tv_rating", "mpaa_rating"})
			if (programme.has(key))
				detail.put(key, programme.get(key));
		if (programme.optBoolean("series")) {
			detail.put("season_number", 1 + airing.number / 10 % 10).put("episode_number", 1 + airing.number % 10);
			JSONArray titles = programme.optJSONArray("episode_titles");
			if (titles != null)
				detail.put("episode_title", titles.getString((int)(airing.number % titles.length())));
		}
		call.reply(200, detail);
	}

	/** A PNG of one solid colour picked by the name, w x h (default the thumbnail's size). */
	static void image(Call call) throws Exception {
		boolean channel = call.group(1).equals("channel");
		int width = Math.max(1, Math.min(2000, Integer.parseInt(call.query.getOrDefault("w", channel ? "200" : "400"))));
		int height = Math.max(1, Math.min(2000, Integer.parseInt(call.query.getOrDefault("h", channel ? "100" : "225"))));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int colour = Color.HSBtoRGB((call.group(2).hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, colour);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		call.exchange.getResponseHeaders().set("Content-Type", "image/png");
		call.exchange.sendResponseHeaders(200, png.size());
		try (OutputStream out = call.exchange.getResponseBody()) {
			png.writeTo(out);
		}
	}

	// Recordings and rules ==========================================================================

	static UserGuide user(Call call) throws Exception {
		int domain = call.user().getInt("domain_key");
		synchronized (USERS) {
			return USERS.computeIfAbsent(domain, key -> new UserGuide());
		}
	}

	static JSONObject find(List<JSONObject> list, String key, int id) throws Exception {
		for (JSONObject entry : list)
			if (entry.getInt(key) == id)
				return entry;
		throw new Refusal(404, "no " + key + " " + id);
	}

	static void recordings(Call call) throws Exception {
		UserGuide user = user(call);
		synchronized (user) {
			call.reply(200, new JSONObject().put("recordings", new JSONArray(user.recordings)));
		}
	}

	static void rules(Call call) throws Exception {
		UserGuide user = user(call);
		synchronized (user) {
			call.reply(200, new JSONObject().put("recording_rules", new JSONArray(user.rules)));
		}
	}

	/** GET the detail, PUT deletable, or DELETE a recording (and its rule when that is a "this" rule). */
	static void recording(Call call) throws Exception {
		UserGuide user = user(call);
		synchronized (user) {
			JSONObject recording = find(user.recordings, "recording_id", Integer.parseInt(call.group(1)));
			if (call.method.equals("GET")) {
				call.reply(200, new JSONObject(recording.toString())
					.put("image_url", call.base() + "/img/programme/" + recording.getString("franchise_guid").substring(3) + ".png"));
			} else if (call.method.equals("PUT")) {
				recording.put("deletable", Boolean.parseBoolean(call.param("deletable")));
				call.reply(200, recording);
			} else {
				// a single-episode rule goes with its recording
				user.recordings.remove(recording);
				user.rules.removeIf(rule -> rule.optInt("recording_rule_id") == recording.optInt("recording_rule_id")
					&& rule.optString("recording_type").equals("this"));
				call.reply(200, new JSONObject().put("deleted", recording.getInt("recording_id")));
			}
		}
	}

	static void createRule(Call call) throws Exception {
		UserGuide user = user(call);
		JSONObject guide = guide();
		Airing airing = airing(guide, call.param("guid"));
		if (!airing.channel.getJSONObject("metadata").optBoolean("recordable"))
			throw new Refusal(403, airing.channel.getString("title") + " cannot be recorded");
		synchronized (user) {
			JSONObject rule = new JSONObject()
				.put("recording_rule_id", nextId())
				.put("recording_type", call.group(1))
				.put("guid", airing.guid())
				.put("franchise_guid", "fr-" + airing.programmeId)
				.put("title", airing.programme.getString("title"))
				.put("channel_id", airing.channel.getInt("id"))
				.put("recordings_deletable", false);
			user.rules.add(rule);
			record(guide, user, rule, call.base());
			call.reply(200, rule);
		}
	}

	/** PUT changes a rule's type (its recordings are made again), DELETE ends it and its recordings. */
	static void rule(Call call) throws Exception {
		UserGuide user = user(call);
		JSONObject guide = guide();
		synchronized (user) {
			JSONObject rule = find(user.rules, "recording_rule_id", Integer.parseInt(call.group(1)));
			if (call.method.equals("PUT")) {
				String type = call.param("recording_type");
				if (!type.matches("this|new|all"))
					throw new Refusal(400, "bad recording_type " + type);
				rule.put("recording_type", type);
				if (call.form.containsKey("recordings_deletable"))
					rule.put("recordings_deletable", Boolean.parseBoolean(call.form.get("recordings_deletable")));
			} else {
				user.rules.remove(rule);
			}
			user.recordings.removeIf(recording -> recording.optInt("recording_rule_id") == rule.optInt("recording_rule_id"));
			if (call.method.equals("PUT"))
				record(guide, user, rule, call.base());
			call.reply(200, rule);
		}
	}

	static synchronized int nextId() {
		return nextId++;
	}

	/** Adds the recordings a rule makes, skipping airings the user already records. */
	static void record(JSONObject guide, UserGuide user, JSONObject rule, String base) throws Exception {
		Airing origin = airing(guide, rule.getString("guid"));
		String type = rule.getString("recording_type");
		List<Airing> airings = new ArrayList<>();
		if (type.equals("this"))
			airings.add(origin);
		else
			for (Airing airing : airings(guide, origin.channel, origin.start, origin.start + WEEK))
				if (airing.programmeId.equals(origin.programmeId) && (type.equals("all") || !airing.rerun))
					airings.add(airing);
		next:
		for (Airing airing : airings) {
			for (JSONObject recording : user.recordings)
				if (recording.getString("guid").equals(airing.guid()))
					continue next;
			JSONObject item = item(airing, base);
			int id = nextId();
			user.recordings.add(new JSONObject()
				.put("recording_id", id)
				.put("recording_rule_id", rule.getInt("recording_rule_id"))
				.put("guid", airing.guid())
				.put("franchise_guid", item.getString("franchise_guid"))
				.put("title", item.getString("title"))
				.put("channel_name", airing.channel.getString("title"))
				.put("channel_id", item.getInt("channel_id"))
				.put("prg_svc_id", item.getInt("prg_svc_id"))
				.put("start_date_time", item.getString("start_date_time"))
				.put("end_date_time", item.getString("end_date_time"))
				.put("orig_air_date", item.getString("start_date_time"))
				.put("new_episode", item.getBoolean("new_episode"))
				.put("deletable", rule.getBoolean("recordings_deletable"))
				.put("qvt_url", base + "/recordings/" + id + ".m3u8"));
		}
	}
}
