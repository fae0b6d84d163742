package stubs.cms;

import com.galdemex.sherbet.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * STAND-IN for the product's CMS and user server, which cannot be had here. It serves, from the
 * data files in stubs/resources/stubs/cms, answers it computes from each request: the environment
 * list with upgrade information for the version the app sends, the app configuration (the app's
 * OAuth consumer and the server URLs), the publisher configuration client.json, sign-in checked
 * against users.json that hands out OAuth tokens, the user profile, and password reset.
 * User requests must carry an OAuth token it handed out, app requests its consumer key (the
 * signature itself is not checked). Every URL in a reply is built from the request's Host header.
 * It listens on loopback at the port of R.string.app_server_config; start() is idempotent.
 * Another area adds its endpoints with route(...) in the static block below or in its own class.
 */
public final class CmsServer {
	/** One endpoint: reads the call and answers it with call.reply, or throws Refusal. */
	public interface Route {
		void handle(Call call) throws Exception;
	}

	/** Ends a call with an HTTP status and a JSON error body. */
	public static final class Refusal extends Exception {
		final int status;

		public Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private static final List<Object[]> ROUTES = new ArrayList<>();
	private static final Map<String, JSONObject> TOKENS = new ConcurrentHashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static HttpServer server;

	static {
		route("GET", "/v1/environments\\.json", CmsServer::environments);
		route("GET", "/v3/app/configuration\\.json", CmsServer::configuration);
		route("GET", "/cms/publish3/config/publisher/client\\.json", CmsServer::client);
		route("POST", "/v3/user/login\\.json", CmsServer::login);
		route("GET", "/v3/user/profile\\.json", CmsServer::profile);
		route("POST", "/v3/user/password_reset\\.json", CmsServer::passwordReset);
		YosemiteRoutes.register();
		PlayerRoutes.register();
		GuideRoutes.register();
		VodRoutes.register();
		ParentalControlsRoutes.register();
		SearchRoutes.register();
	}

	private CmsServer() {
	}

	/** Adds an endpoint; pathPattern is a regex over the whole path, its groups go to call.group. */
	public static synchronized void route(String method, String pathPattern, Route route) {
		ROUTES.add(new Object[] {method, Pattern.compile(pathPattern), route});
	}

	/** Starts the server once; a later call, or one while this JVM already serves the port, does nothing. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.app_server_config)).getPort();
		try {
			HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			created.createContext("/", CmsServer::dispatch);
			created.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, "cms-stand-in");
				thread.setDaemon(true);
				return thread;
			}));
			created.start();
			server = created;
		} catch (BindException e) {
			// Started by this JVM under another class loader: that one serves.
		}
	}

	// Dispatch ======================================================================================

	private static void dispatch(HttpExchange exchange) throws IOException {
		Call call = new Call(exchange);
		try {
			Route found = null;
			boolean pathKnown = false;
			synchronized (CmsServer.class) {
				for (Object[] entry : ROUTES) {
					Matcher matcher = ((Pattern)entry[1]).matcher(call.path);
					if (matcher.matches()) {
						pathKnown = true;
						if (entry[0].equals(call.method)) {
							found = (Route)entry[2];
							call.matcher = matcher;
							break;
						}
					}
				}
			}
			if (found == null)
				throw new Refusal(pathKnown ? 405 : 404, "no such endpoint");
			found.handle(call);
		} catch (Refusal refusal) {
			call.reply(refusal.status, "{\"error\": " + JSONObject.quote(refusal.getMessage()) + "}");
		} catch (Exception e) {
			call.reply(500, "{\"error\": " + JSONObject.quote(String.valueOf(e)) + "}");
		}
	}

	/** One request: method, path, query and form parameters, OAuth header, and its reply. */
	public static final class Call {
		public final HttpExchange exchange;
		public final String method;
		public final String path;
		public final Map<String, String> query;
		public final Map<String, String> form;
		public final Map<String, String> oauth = new HashMap<>();
		Matcher matcher;

		Call(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getRawPath();
			query = decode(exchange.getRequestURI().getRawQuery());
			form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (authorization != null && authorization.startsWith("OAuth ")) {
				Matcher pair = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization);
				while (pair.find())
					oauth.put(pair.group(1), URLDecoder.decode(pair.group(2), StandardCharsets.UTF_8));
			}
		}

		/** "http://" + the Host the app asked for: the base of every URL in a reply. */
		public String base() {
			return "http://" + exchange.getRequestHeaders().getFirst("Host");
		}

		public String group(int index) {
			return matcher.group(index);
		}

		/** A query or form parameter; a missing one refuses the call with 400. */
		public String param(String name) throws Refusal {
			String value = query.containsKey(name) ? query.get(name) : form.get(name);
			if (value == null)
				throw new Refusal(400, "missing " + name);
			return value;
		}

		/** Refuses (401) a request not signed with the app's consumer key. */
		public void requireApp() throws Exception {
			if (!data("app.json").getString("consumer_key").equals(oauth.get("oauth_consumer_key")))
				throw new Refusal(401, "unknown consumer");
		}

		/** The signed-in user of the request's OAuth token; refuses (401) a token not handed out. */
		public JSONObject user() throws Exception {
			requireApp();
			JSONObject user = oauth.get("oauth_token") != null ? TOKENS.get(oauth.get("oauth_token")) : null;
			if (user == null)
				throw new Refusal(401, "not signed in");
			return user;
		}

		public void reply(int status, Object body) throws IOException {
			byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static Map<String, String> decode(String encoded) {
		Map<String, String> values = new HashMap<>();
		if (encoded == null || encoded.isEmpty())
			return values;
		for (String pair : encoded.split("&")) {
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return values;
	}

	/** A data file from stubs/resources/stubs/cms, read afresh: a JSON object or array. */
	public static Object json(String name) throws Exception {
		try (InputStream in = CmsServer.class.getResourceAsStream(name)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			String text = bytes.toString(StandardCharsets.UTF_8).trim();
			return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
		}
	}

	public static JSONObject data(String name) throws Exception {
		return (JSONObject)json(name);
	}

	// Core endpoints ================================================================================

	/** Compares dotted versions number by number: negative when a is older than b. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int difference = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (difference != 0)
				return difference;
		}
		return 0;
	}

	private static void environments(Call call) throws Exception {
		JSONObject data = data("environments.json");
		JSONObject product = data.getJSONObject("products").optJSONObject(call.param("product") + "/" + call.param("os"));
		if (product == null)
			throw new Refusal(404, "unknown product");
		String version = call.param("version");
		JSONArray environments = new JSONArray();
		JSONArray list = data.getJSONArray("environments");
		for (int i = 0; i < list.length(); i++)
			environments.put(new JSONObject(list.getJSONObject(i).toString()).put("server_url", call.base()));
		call.reply(200, new JSONObject()
			.put("latest_version", product.getString("latest_version"))
			.put("download_url", call.base() + product.getString("download_path"))
			.put("upgrade", compareVersions(version, product.getString("latest_version")) < 0)
			.put("must_upgrade", compareVersions(version, product.getString("minimum_version")) < 0)
			.put("environments", environments));
	}

	private static void configuration(Call call) throws Exception {
		call.param("version");
		JSONObject app = data("app.json");
		call.reply(200, new JSONObject()
			.put("consumer_key", app.getString("consumer_key"))
			.put("consumer_secret", app.getString("consumer_secret"))
			.put("cms_url", call.base())
			.put("cms_vod_url", call.base())
			.put("signup_url", call.base() + app.getString("signup_path"))
			.put("pe_url", call.base() + "/pe")
			.put("barker", new JSONObject().put("title", "Lanvidor Preview").put("external_id", "barker").put("qvt_url", call.base() + "/live/barker.m3u8")));
	}

	private static void client(Call call) throws Exception {
		call.reply(200, data("client.json").put("base_url", call.base() + "/cms/publish3"));
	}

	private static JSONObject findUser(String key, Object value) throws Exception {
		JSONArray users = (JSONArray)json("users.json");
		for (int i = 0; i < users.length(); i++)
			if (value.equals(users.getJSONObject(i).opt(key)))
				return users.getJSONObject(i);
		return null;
	}

	private static String randomToken() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder text = new StringBuilder();
		for (byte b : bytes)
			text.append(String.format("%02x", b));
		return text.toString();
	}

	private static void login(Call call) throws Exception {
		call.requireApp();
		JSONObject user = "true".equals(call.form.get("lurker"))
			? findUser("lurker", true)
			: findUser("email", call.param("email").trim().toLowerCase());
		if (user == null || !(user.optBoolean("lurker") || user.getString("password").equals(call.param("password"))))
			throw new Refusal(401, "wrong email or password");
		if (user.optBoolean("migrate")) {
			call.reply(200, new JSONObject().put("migrate", true));
			return;
		}
		String token = randomToken(), secret = randomToken();
		TOKENS.put(token, user);
		call.reply(200, new JSONObject().put("oauth_token", token).put("oauth_token_secret", secret));
	}

	private static void profile(Call call) throws Exception {
		JSONObject user = call.user();
		call.reply(200, new JSONObject()
			.put("email", user.optString("email"))
			.put("domain_key", user.getInt("domain_key"))
			.put("linked_id", user.optString("linked_id"))
			.put("lurker", user.optBoolean("lurker")));
	}

	private static void passwordReset(Call call) throws Exception {
		call.requireApp();
		String email = call.param("email").trim().toLowerCase();
		if (email.isEmpty() || findUser("email", email) == null)
			throw new Refusal(404, "no account registered with this email");
		call.reply(200, new JSONObject().put("email", email).put("sent", true));
	}
}
