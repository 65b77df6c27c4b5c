/*
 * Stand-in for the maker's car-park availability service. GET /parkings?id= answers the car
 * park's name, capacity, whether it reports live data, and its free places, from the data file's
 * "parkings" entry for the id: the car park fills through the day (free places = capacity less its
 * share of the minutes of the day gone). An unknown id gets 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalTime;

class ParkingsHandler implements HttpHandler {

	private final JSONObject parkings;

	ParkingsHandler(JSONObject data) {
		parkings = data.getJSONObject("parkings");
	}

	public void handle(HttpExchange exchange) throws IOException {
		String id = StandInServer.query(exchange).get("id");
		JSONObject parking = id == null ? null : parkings.optJSONObject(id);
		if (parking == null) {
			StandInServer.send(exchange, 404, new JSONObject().put("error", "unknown car park").toString());
			return;
		}
		int capacity = parking.getInt("capacity");
		LocalTime time = LocalTime.now();
		StandInServer.send(exchange, 200, new JSONObject()
				.put("name", parking.getString("name"))
				.put("capacity", capacity)
				.put("realtime", parking.getBoolean("realtime"))
				.put("free_places", capacity - capacity * (time.getHour() * 60 + time.getMinute()) / 1440).toString());
	}
}
