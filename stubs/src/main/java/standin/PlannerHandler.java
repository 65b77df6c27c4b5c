/*
 * Stand-in for the maker's journey planner, which can't be had here. For the stop ids DepId and
 * ArrId, the data file's "planner" list gives the pair's record: its line, planner mode and
 * minutes, and under the planner mode of a one-mode trip (PRIVATE_VEHICLE, BICYCLE, WALK) that
 * trip's minutes and distance; a record may also give the start and end date types (0 where it
 * gives none). The one-mode paths (CarTrip, BikeTrip and BikeSharingTrip, WalkTrip) answer with
 * that one section of their mode, the other paths (public transport and its mixes) with the
 * pair's transit section: one solution leaving at the requested Date and DepartureTime (or
 * arriving at the ArrivalTime), else the NO_SOLUTION status.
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
	private static final Map<String, String> ONE_MODE = Map.of("CarTrip", "PRIVATE_VEHICLE", "BikeTrip", "BICYCLE", "BikeSharingTrip", "BICYCLE", "WalkTrip", "WALK");

	private final JSONArray trips;

	PlannerHandler(JSONArray trips) {
		this.trips = trips;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = StandInServer.query(exchange);
		String path = exchange.getRequestURI().getPath();
		String mode = ONE_MODE.get(path.substring(path.lastIndexOf('/') + 1));
		JSONObject answer = new JSONObject().put("Status", "NO_SOLUTION");
		for (int i = 0; i < trips.length(); i++) {
			JSONObject trip = trips.getJSONObject(i);
			if (String.valueOf(trip.getInt("from")).equals(query.get("DepId")) && String.valueOf(trip.getInt("to")).equals(query.get("ArrId"))) {
				if (mode == null) {
					answer = solution(trip, trip.getString("mode"), trip.getInt("line"), query);
				} else if (trip.has(mode)) {
					answer = solution(trip.getJSONObject(mode), mode, 0, query);
				}
			}
		}
		StandInServer.send(exchange, 200, answer.toString());
	}

	private static JSONObject solution(JSONObject trip, String mode, int line, Map<String, String> query) {
		int minutes = trip.getInt("minutes");
		boolean bArrival = query.containsKey("ArrivalTime");
		LocalDateTime time = LocalDateTime.parse(query.get("Date") + " " + query.get(bArrival ? "ArrivalTime" : "DepartureTime"), REQUEST);
		String departure = (bArrival ? time.minusMinutes(minutes) : time).format(ANSWER);
		String arrival = (bArrival ? time : time.plusMinutes(minutes)).format(ANSWER);
		JSONObject section = new JSONObject().put("Mode", mode).put("LineId", line).put("Start", departure).put("End", arrival)
				.put("StartDateType", trip.optInt("startDateType")).put("EndDateType", trip.optInt("endDateType")).put("Distance", trip.optInt("distance"));
		return new JSONObject().put("Status", "OK").put("Departure", departure).put("Arrival", arrival)
				.put("Duration", minutes).put("Changes", 0).put("Sections", new JSONArray().put(section));
	}
}
