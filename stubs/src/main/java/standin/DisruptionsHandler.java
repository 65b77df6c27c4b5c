/*
 * Stand-in for the maker's disruptions service. GET /disruptions answers the data file's
 * "disruptions" (line id, title, message, start and end as "yyyy-MM-dd HH:mm:ss") that have not
 * ended yet.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

class DisruptionsHandler implements HttpHandler {

	private final JSONArray disruptions;

	DisruptionsHandler(JSONObject data) {
		disruptions = data.getJSONArray("disruptions");
	}

	public void handle(HttpExchange exchange) throws IOException {
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		JSONArray current = new JSONArray();
		for (int i = 0; i < disruptions.length(); i++) {
			if (disruptions.getJSONObject(i).getString("end").compareTo(now) >= 0) {
				current.put(disruptions.getJSONObject(i));
			}
		}
		StandInServer.send(exchange, 200, new JSONObject().put("disruptions", current).toString());
	}
}
