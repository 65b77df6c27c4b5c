/*
 * Stand-in for the maker's next-departures service. GET /departures?stop=&line=&sens= answers the
 * next departures of that line and direction, worked out from the data file's "departures" entry
 * for the line (first and last service minute, headway, real time, wheelchair access, terminus by
 * direction) and the clock; the line keeps the same times at each of its stops. An unknown line or
 * direction gets 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalTime;
import java.util.Map;

class DeparturesHandler implements HttpHandler {

	private static final int COUNT = 3;

	private final JSONObject data;

	DeparturesHandler(JSONObject data) {
		this.data = data;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = StandInServer.query(exchange);
		JSONObject line = data.getJSONObject("departures").optJSONObject(query.get("line"));
		JSONObject terminus = line == null ? null : line.getJSONObject("terminus").optJSONObject(query.get("sens"));
		if (terminus == null) {
			StandInServer.send(exchange, 404, new JSONObject().put("error", "unknown line or direction").toString());
			return;
		}
		LocalTime time = LocalTime.now();
		int now = time.getHour() * 60 + time.getMinute();
		JSONArray departures = new JSONArray();
		// today's departures still to come, then tomorrow's
		for (int day = 0; day < 2 && departures.length() < COUNT; day++) {
			for (int at = line.getInt("first"); at <= line.getInt("last") && departures.length() < COUNT; at += line.getInt("headway")) {
				int wait = day * 1440 + at - now;
				if (wait >= 0) {
					boolean soon = wait < 60;
					departures.put(new JSONObject()
							.put("time_type", soon && line.getBoolean("realtime") ? 1 : 0)
							.put("hours", at / 60)
							.put("minutes", at % 60)
							.put("diff", soon ? wait : -1)
							.put("direction", terminus.getString("name"))
							.put("last_stop_id", terminus.getInt("stop_id"))
							.put("last_stop", terminus.getString("name"))
							.put("wheelchair", line.getBoolean("wheelchair")));
				}
			}
		}
		StandInServer.send(exchange, 200, new JSONObject().put("departures", departures).toString());
	}
}
