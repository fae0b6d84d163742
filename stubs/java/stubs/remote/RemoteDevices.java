package stubs.remote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * STAND-IN for the remote players on the home network (a Samsung smart TV, a Samsung Blu-ray
 * player and a Roku), which cannot be had here. Each answers on loopback, by the name localhost,
 * at its own port: GET / gives its description (name, model, type, and the id of the app running
 * on it, if any), POST /apps/<app> starts the app there with the deep link sent as "uri". The
 * move-play side (the native library's stand-in) connects to a device, pushes a stream at a
 * position to it, pulls it back and disconnects; joining a device tells what the app on it plays.
 * Discovery finds all three.
 */
public final class RemoteDevices {
	public static final class Device {
		public final String name;
		public final String model;
		public final int type;
		String host;
		volatile String appId;
		public volatile String launchedUri;
		public volatile boolean connected;
		public volatile String stream;
		public volatile long position;
		// What the app running on it plays: {"channel": move channel id} or {"movie": external id,
		// "position": ms}; null for nothing
		public volatile JSONObject playing;

		Device(String name, String model, int type) {
			this.name = name;
			this.model = model;
			this.type = type;
		}

		public String host() {
			return host;
		}

		public synchronized boolean connect() {
			connected = true;
			return true;
		}

		// Takes over the stream at the position; nothing to play is refused
		public synchronized boolean push(String url, long at) {
			if (url == null || url.isEmpty())
				return false;
			connected = true;
			stream = url;
			position = at;
			return true;
		}

		// Hands back what it plays and ends the session
		public synchronized JSONObject pull() {
			JSONObject pulled = new JSONObject();
			try {
				pulled.put("url", stream).put("position", position);
			} catch (Exception e) {
			}
			disconnect();
			playing = null;
			return pulled;
		}

		/** The app starts on it (as a POST /apps/<app> does) playing this; gives its session id. */
		public synchronized String runApp(String app, JSONObject content) {
			appId = app + "@" + host;
			playing = content;
			return appId;
		}

		// Ends the session and what was pushed in it
		public synchronized void disconnect() {
			connected = false;
			stream = null;
			position = 0;
		}

		synchronized void reset() {
			disconnect();
			appId = null;
			launchedUri = null;
			playing = null;
		}

		void serve(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			int status = 404;
			JSONObject body = new JSONObject();
			try {
				if ("GET".equals(exchange.getRequestMethod()) && "/".equals(path)) {
					status = 200;
					body.put("name", name).put("model", model).put("type", type).put("id", appId != null ? appId : JSONObject.NULL);
				} else if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/apps/") && path.length() > 6) {
					String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					String uri = "";
					for (String pair : form.split("&"))
						if (pair.startsWith("uri="))
							uri = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
					launchedUri = uri;
					appId = path.substring(6) + "@" + host;
					status = 201;
					body.put("id", appId);
				}
			} catch (Exception e) {
				status = 500;
			}
			byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static List<Device> s_Devices;

	private RemoteDevices() {
	}

	/** The devices on the network, each serving from the first call on. */
	public static synchronized List<Device> all() {
		if (s_Devices == null) {
			List<Device> devices = new ArrayList<>();
			devices.add(new Device("Living Room TV", "Samsung Smart TV", 1));
			devices.add(new Device("Den Blu-ray", "Samsung Blu-ray Player", 2));
			devices.add(new Device("Bedroom Roku", "Roku", 3));
			for (final Device device : devices) {
				try {
					HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
					server.createContext("/", device::serve);
					server.start();
					device.host = "localhost:" + server.getAddress().getPort();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			s_Devices = devices;
		}
		return s_Devices;
	}

	public static String[] hosts() {
		List<String> hosts = new ArrayList<>();
		for (Device device : all())
			hosts.add(device.host);
		return hosts.toArray(new String[0]);
	}

	public static Device find(String host) {
		for (Device device : all())
			if (device.host.equals(host))
				return device;
		return null;
	}

	/** Back to no session and no app running, as at the start of a run. */
	public static synchronized void reset() {
		if (s_Devices != null)
			for (Device device : s_Devices)
				device.reset();
	}
}
