/*
 * Stand-in for the maker's stop details service: a stop's accessibility and amenities, from the
 * data file's "stopDetails" entry for the requested stop id; an unknown stop gets status 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

class StopDetailsHandler implements HttpHandler {

	private final JSONObject stops;

	StopDetailsHandler(JSONObject data) {
		stops = data.getJSONObject("stopDetails");
	}

	public void handle(HttpExchange exchange) throws IOException {
		JSONObject details = stops.optJSONObject(StandInServer.query(exchange).get("stop_id"));
		JSONObject answer = new JSONObject();
		if (details == null) {
			answer.put("StatusCode", 404).put("Data", JSONObject.NULL);
		} else {
			answer.put("StatusCode", 200).put("Data", new JSONArray().put(details));
		}
		StandInServer.send(exchange, 200, answer.toString());
	}
}
