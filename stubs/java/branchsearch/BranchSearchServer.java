/*
 * Stand-in for the branch-search web service that WebService calls, which cannot be had here. It
 * answers the service's two calls over HTTP on this machine, from its own data file
 * (stubs/branchsearch.tsv):
 *   /ws/GetBranchList.aspx?api=&lat=&lng=&store=&n=  the n branches nearest to lat,lng
 *       (microdegrees) whose store id is in the comma list store, ordered 1..n nearest first, with
 *       a map centre and zoom level that fit them and the point;
 *   /ws/GetStationList.aspx?api=&name=  the stations whose names contain the Shift_JIS-encoded name.
 * Run it by hand with: java -cp target/classes branchsearch.BranchSearchServer [port]
 */
package branchsearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BranchSearchServer {
	/** Pixels the fitted branches may span on the map. */
	private static final int MAP_SPAN_PIXELS = 160;

	private final List<String[]> _branches = new ArrayList<String[]>();
	private final List<String[]> _stations = new ArrayList<String[]>();
	private final HttpServer _server;

	public BranchSearchServer(Path dataFile, int port) throws IOException {
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] f = line.split("\t", -1);
			if (f[0].equals("branch")) {
				_branches.add(f);
			} else if (f[0].equals("station")) {
				_stations.add(f);
			}
		}
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext("/ws/GetBranchList.aspx", e -> answer(e, branchList(query(e))));
		_server.createContext("/ws/GetStationList.aspx", e -> answer(e, stationList(query(e))));
		_server.start();
	}

	/** The host and port to give WebService through the system property cafenavi.host. */
	public String getHost() {
		return "127.0.0.1:" + _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	private static Map<String, String> query(HttpExchange e) {
		Map<String, String> params = new HashMap<String, String>();
		String raw = e.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], Charset.forName("Shift_JIS")));
		}
		return params;
	}

	private static void answer(HttpExchange e, String json) throws IOException {
		byte[] body = (json == null ? "" : json).getBytes(StandardCharsets.US_ASCII);
		e.sendResponseHeaders(json == null ? 400 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(body);
		}
	}

	/** null (a 400 answer) when lat, lng or n is missing or not a number. */
	private String branchList(Map<String, String> q) {
		final int lat, lng, n;
		try {
			lat = Integer.parseInt(q.get("lat"));
			lng = Integer.parseInt(q.get("lng"));
			n = Integer.parseInt(q.get("n"));
		} catch (NumberFormatException ex) {
			return null;
		}
		String stores = "," + q.getOrDefault("store", "") + ",";
		final double cos = Math.cos(Math.toRadians(lat / 1E6));
		List<String[]> found = new ArrayList<String[]>();
		for (String[] b : _branches) {
			if (stores.contains("," + b[1] + ",")) {
				found.add(b);
			}
		}
		found.sort(Comparator.comparingDouble(b -> {
			double dy = Integer.parseInt(b[5]) - lat;
			double dx = (Integer.parseInt(b[6]) - lng) * cos;
			return dx * dx + dy * dy;
		}));
		found = found.subList(0, Math.min(n, found.size()));

		int minLat = lat, maxLat = lat, minLng = lng, maxLng = lng;
		StringBuilder json = new StringBuilder("{\"branch_list\":[");
		for (int i = 0; i < found.size(); i++) {
			String[] b = found.get(i);
			int bLat = Integer.parseInt(b[5]);
			int bLng = Integer.parseInt(b[6]);
			minLat = Math.min(minLat, bLat);
			maxLat = Math.max(maxLat, bLat);
			minLng = Math.min(minLng, bLng);
			maxLng = Math.max(maxLng, bLng);
			json.append(i == 0 ? "{" : ",{").append("\"order\":").append(i + 1)
				.append(",\"store_name\":").append(text(b[2]))
				.append(",\"branch_id\":").append(b[3])
				.append(",\"branch_name\":").append(text(b[4]))
				.append(",\"address\":").append(text(b[7]))
				.append(",\"tel\":").append(text(b[8]))
				.append(",\"time\":").append(text(b[9]))
				.append(",\"lat\":").append(bLat).append(",\"lng\":").append(bLng)
				.append(",\"opt_bool\":").append(options(b[10]))
				.append(",\"opt_string\":").append(options(b[11])).append("}");
		}
		// The largest zoom level at which the whole box fits the map, 256 * 2^z pixels spanning 360°.
		int span = Math.max(1, Math.max(maxLat - minLat, (int) ((maxLng - minLng) * cos)));
		int zoom = (int) Math.floor(Math.log(MAP_SPAN_PIXELS * 360E6 / (256.0 * span)) / Math.log(2));
		zoom = Math.max(1, Math.min(zoom, 18));
		return json.append("],\"center_lat\":").append((minLat + maxLat) / 2)
			.append(",\"center_lng\":").append((minLng + maxLng) / 2)
			.append(",\"zoom_level\":").append(zoom).append("}").toString();
	}

	/** "text=value|text=value" as [{"text":..,"value":..},...]. */
	private static String options(String field) {
		StringBuilder json = new StringBuilder("[");
		for (String option : field.isEmpty() ? new String[0] : field.split("\\|")) {
			String[] tv = option.split("=", 2);
			json.append(json.length() == 1 ? "" : ",").append("{\"text\":").append(text(tv[0]))
				.append(",\"value\":").append(text(tv[1])).append("}");
		}
		return json.append("]").toString();
	}

	private String stationList(Map<String, String> q) {
		String name = q.getOrDefault("name", "");
		StringBuilder json = new StringBuilder("[");
		for (String[] s : _stations) {
			if (s[1].contains(name)) {
				json.append(json.length() == 1 ? "" : ",").append("{\"station_name\":").append(text(s[1]))
					.append(",\"lat\":").append(s[2]).append(",\"lng\":").append(s[3]).append("}");
			}
		}
		return json.append("]").toString();
	}

	/** A JSON string in plain ASCII: quotes, backslashes and all other characters escaped. */
	private static String text(String s) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				json.append(String.format("\\u%04x", (int) c));
			} else {
				json.append(c);
			}
		}
		return json.append("\"").toString();
	}

	public static void main(String[] args) throws IOException {
		BranchSearchServer server = new BranchSearchServer(Paths.get("stubs/branchsearch.tsv"),
				args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("branch search stand-in: -Dcafenavi.host=" + server.getHost());
	}
}
