/*
 * Stand-in for the maker's journey planner, which can't be had here. Every planner path (public
 * transport, car, bike, walk and their mixes) is served alike: for the stop ids DepId and ArrId,
 * the data file's "planner" list gives the line, its planner mode and the minutes; the answer is
 * one solution with that one transit section, leaving at the requested Date and DepartureTime
 * (or arriving at the ArrivalTime), else the NO_SOLUTION status.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

class PlannerHandler implements HttpHandler {

	private static final DateTimeFormatter REQUEST = DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm");
	private static final DateTimeFormatter ANSWER = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

	private final JSONArray trips;

	PlannerHandler(JSONArray trips) {
		this.trips = trips;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = StandInServer.query(exchange);
		JSONObject answer = new JSONObject().put("Status", "NO_SOLUTION");
		for (int i = 0; i < trips.length(); i++) {
			JSONObject trip = trips.getJSONObject(i);
			if (String.valueOf(trip.getInt("from")).equals(query.get("DepId")) && String.valueOf(trip.getInt("to")).equals(query.get("ArrId"))) {
				answer = solution(trip, query);
			}
		}
		StandInServer.send(exchange, 200, answer.toString());
	}

	private static JSONObject solution(JSONObject trip, Map<String, String> query) {
		int minutes = trip.getInt("minutes");
		boolean bArrival = query.containsKey("ArrivalTime");
		LocalDateTime time = LocalDateTime.parse(query.get("Date") + " " + query.get(bArrival ? "ArrivalTime" : "DepartureTime"), REQUEST);
		String departure = (bArrival ? time.minusMinutes(minutes) : time).format(ANSWER);
		String arrival = (bArrival ? time : time.plusMinutes(minutes)).format(ANSWER);
		JSONObject section = new JSONObject().put("Mode", trip.getString("mode")).put("LineId", trip.getInt("line"))
				.put("Start", departure).put("End", arrival).put("StartDateType", 0).put("EndDateType", 0).put("Distance", 0);
		return new JSONObject().put("Status", "OK").put("Departure", departure).put("Arrival", arrival)
				.put("Duration", minutes).put("Changes", 0).put("Sections", new JSONArray().put(section));
	}
}
