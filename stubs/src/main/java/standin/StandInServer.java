/*
 * Stand-in for the bus network's web services, which belong to the product's maker and can't be
 * had here. One HTTP server on this machine (localhost, PORT, which the app's url_base names), its
 * state in memory, every answer worked out from the request and the JSON data file it is started
 * with. Each service is a handler registered below.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

	public static final int PORT = 8765;

	private final HttpServer server;

	public StandInServer(JSONObject data) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/stopdetails", new StopDetailsHandler(data));
		server.createContext("/departures", new DeparturesHandler(data));
		server.createContext("/bikestations", new BikeStationsHandler(data));
		server.createContext("/parkings", new ParkingsHandler(data));
		server.createContext("/disruptions", new DisruptionsHandler(data));
		server.createContext("/planner", new PlannerHandler(data.getJSONArray("planner")));
		server.createContext("/member", new MemberHandler(data));
		server.start();
	}

	public static StandInServer start(String dataFile) throws IOException {
		return new StandInServer(new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
	}

	public void stop() {
		server.stop(0);
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> parameters = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return parameters;
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
