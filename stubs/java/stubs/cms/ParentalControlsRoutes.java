package stubs.cms;

import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN (part of the CMS stand-in) for the server's parental controls: per signed-in user a
 * password and the blocked channels (prg_svc_ids), kept in memory from the server's start.
 * GET {server}/v3/user/parental_controls.json answers {"exist", "blocked_channels"}; PUT takes the
 * form fields password (not blank) and blocked_channels (comma list; only once a password exists)
 * and answers the new state. The password never goes back out.
 */
final class ParentalControlsRoutes {
	private static final Map<Integer, String> PASSWORDS = new ConcurrentHashMap<>();
	private static final Map<Integer, TreeSet<Integer>> BLOCKED = new ConcurrentHashMap<>();

	private ParentalControlsRoutes() {
	}

	static void register() {
		CmsServer.route("GET", "/v3/user/parental_controls\\.json", ParentalControlsRoutes::get);
		CmsServer.route("PUT", "/v3/user/parental_controls\\.json", ParentalControlsRoutes::put);
	}

	private static synchronized TreeSet<Integer> blocked(JSONObject user) throws Exception {
		return BLOCKED.computeIfAbsent(user.getInt("domain_key"), key -> new TreeSet<>());
	}

	private static synchronized JSONObject state(JSONObject user) throws Exception {
		return new JSONObject()
			.put("exist", PASSWORDS.containsKey(user.getInt("domain_key")))
			.put("blocked_channels", new JSONArray(blocked(user)));
	}

	private static void get(CmsServer.Call call) throws Exception {
		call.reply(200, state(call.user()));
	}

	private static void put(CmsServer.Call call) throws Exception {
		JSONObject user = call.user();
		int key = user.getInt("domain_key");
		synchronized (ParentalControlsRoutes.class) {
			if (call.form.containsKey("password")) {
				if (call.form.get("password").trim().isEmpty())
					throw new CmsServer.Refusal(400, "the password is empty");
				PASSWORDS.put(key, call.form.get("password"));
			}
			if (call.form.containsKey("blocked_channels")) {
				if (!PASSWORDS.containsKey(key))
					throw new CmsServer.Refusal(409, "no parental controls password");
				TreeSet<Integer> channels = new TreeSet<>();
				for (String id : call.form.get("blocked_channels").split(","))
					if (!id.trim().isEmpty())
						channels.add(Integer.parseInt(id.trim()));
				BLOCKED.put(key, channels);
			}
		}
		call.reply(200, state(user));
	}
}
