package stubs.cms;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the outside account service a TV opens the app through to rent a movie (the
 * app_yosemite_auth_server and app_yosemite_api_server strings), served by the CMS stand-in, and
 * for the app server's side of linking a user to such an account. It knows the TV accounts in
 * yosemite.json, each with the sign-in code its TV hands to the app it opens.
 * POST /yosemite/auth/token (form code) exchanges a known code for a new access token;
 * GET /yosemite/api/me with "Authorization: Bearer <token>" answers the token's account (id, email);
 * POST /v3/user/linked_account.json (signed-in user, form access_token) links the user to the
 * token's account, or refuses (409) an account linked to another user. Links are kept while the
 * server runs; the profile of the signing-in that made one shows it as linked_id.
 */
final class YosemiteRoutes {
	private static final Map<String, JSONObject> TOKENS = new ConcurrentHashMap<>();
	private static final Map<String, Integer> LINKS = new ConcurrentHashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();

	private YosemiteRoutes() {
	}

	static void register() {
		CmsServer.route("POST", "/yosemite/auth/token", YosemiteRoutes::token);
		CmsServer.route("GET", "/yosemite/api/me", YosemiteRoutes::me);
		CmsServer.route("POST", "/v3/user/linked_account\\.json", YosemiteRoutes::link);
	}

	private static void token(CmsServer.Call call) throws Exception {
		String code = call.param("code");
		JSONArray accounts = CmsServer.data("yosemite.json").getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (code.equals(accounts.getJSONObject(i).getString("code"))) {
				String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
				TOKENS.put(token, accounts.getJSONObject(i));
				call.reply(200, new JSONObject().put("access_token", token).put("token_type", "bearer"));
				return;
			}
		}
		throw new CmsServer.Refusal(400, "invalid_grant");
	}

	private static JSONObject account(String token) throws CmsServer.Refusal {
		JSONObject account = token != null ? TOKENS.get(token) : null;
		if (account == null)
			throw new CmsServer.Refusal(401, "invalid_token");
		return account;
	}

	private static void me(CmsServer.Call call) throws Exception {
		String authorization = call.exchange.getRequestHeaders().getFirst("Authorization");
		JSONObject account = account(authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null);
		call.reply(200, new JSONObject().put("id", account.getString("id")).put("email", account.getString("email")));
	}

	private static void link(CmsServer.Call call) throws Exception {
		JSONObject user = call.user();
		String id = account(call.param("access_token")).getString("id");
		int domainKey = user.getInt("domain_key");
		Integer linkedTo = LINKS.putIfAbsent(id, domainKey);
		if (linkedTo != null && linkedTo != domainKey)
			throw new CmsServer.Refusal(409, "account linked to another user");
		user.put("linked_id", id);
		call.reply(200, new JSONObject().put("linked_id", id));
	}
}
