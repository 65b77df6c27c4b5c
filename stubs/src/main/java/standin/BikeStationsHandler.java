/*
 * Stand-in for the maker's bike-station availability service. GET /bikestations?id= answers the
 * station's name, capacity, whether it reports live data, and its free bikes and places, from the
 * data file's "bikeStations" entry for the id: bikes leave through the hour and come back on the
 * hour (free bikes = capacity less the minute of the hour, modulo capacity + 1). An unknown id
 * gets 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalTime;

class BikeStationsHandler implements HttpHandler {

	private final JSONObject stations;

	BikeStationsHandler(JSONObject data) {
		stations = data.getJSONObject("bikeStations");
	}

	public void handle(HttpExchange exchange) throws IOException {
		String id = StandInServer.query(exchange).get("id");
		JSONObject station = id == null ? null : stations.optJSONObject(id);
		if (station == null) {
			StandInServer.send(exchange, 404, new JSONObject().put("error", "unknown bike station").toString());
			return;
		}
		int capacity = station.getInt("capacity");
		int taken = LocalTime.now().getMinute() % (capacity + 1);
		StandInServer.send(exchange, 200, new JSONObject()
				.put("name", station.getString("name"))
				.put("capacity", capacity)
				.put("realtime", station.getBoolean("realtime"))
				.put("free_bikes", capacity - taken)
				.put("free_places", taken).toString());
	}
}
