package stubs.cms;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN (part of the CMS stand-in) for the user server's device registry: the devices
 * registered to the signed-in user, from devices.json by the user's domain key
 * (GET {server}/v3/user/devices.json).
 */
final class PlayerRoutes {
	private PlayerRoutes() {
	}

	static void register() {
		CmsServer.route("GET", "/v3/user/devices\\.json", PlayerRoutes::devices);
	}

	private static void devices(CmsServer.Call call) throws Exception {
		JSONObject user = call.user();
		JSONArray devices = CmsServer.data("devices.json").optJSONArray(String.valueOf(user.getInt("domain_key")));
		call.reply(200, new JSONObject().put("devices", devices != null ? devices : new JSONArray()));
	}
}
