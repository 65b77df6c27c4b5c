/*
 * Stand-in for the maker's member service, which can't be had here. It keeps, per member id (the
 * "member" parameter), the member's favourites, travel preferences and home/work addresses, from
 * the data file's "members" entry, in memory; each favourite gets a new id (FavoriteId).
 * GET /member/favorites, /member/user and /member/specificfavorites answer
 * <Response><StatusCode/><Data><Result>count</Result>...</Data></Response>, with 204 for an empty
 * list. POST /member/create/<kind> (the app's JSON favourite change) adds a favourite of that kind
 * and answers its id in Data/Result.
 * POST /member/remove/<kind> removes the favourites of that kind named by the change's PlanTripId
 * or LineServerId, else by its Id. An unknown member id gets StatusCode 401.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class MemberHandler implements HttpHandler {

	private static final int OK = 200;
	private static final int EMPTY = 204;
	private static final int UNKNOWN_MEMBER = 401;

	private final JSONObject members;
	private int lastId = 1000;

	MemberHandler(JSONObject data) {
		members = data.getJSONObject("members");
		for (String member : members.keySet()) {
			JSONArray favorites = members.getJSONObject(member).getJSONArray("favorites");
			for (int i = 0; i < favorites.length(); i++) {
				favorites.getJSONObject(i).put("FavoriteId", ++lastId);
			}
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		String action = path[2];
		String kind = path.length > 3 ? path[3] : "";
		JSONObject member = members.optJSONObject(StandInServer.query(exchange).get("member"));
		if (member == null) {
			answer(exchange, UNKNOWN_MEMBER, null);
			return;
		}
		JSONArray favorites = member.getJSONArray("favorites");
		JSONObject data = new JSONObject();
		int result;
		if (action.equals("favorites")) {
			data.put("Favorite", favorites);
			result = favorites.length();
		} else if (action.equals("specificfavorites")) {
			data.put("SpecificFavorite", member.getJSONArray("specific"));
			result = member.getJSONArray("specific").length();
		} else if (action.equals("user")) {
			data.put("Preferences", new JSONObject().put("Preference", member.getJSONArray("preferences")));
			result = member.getJSONArray("preferences").length();
		} else {
			JSONObject change = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			result = action.equals("create") ? create(favorites, kind, change) : remove(favorites, kind, change);
		}
		answer(exchange, result == 0 && !action.equals("remove") ? EMPTY : OK, data.put("Result", result));
	}

	private int create(JSONArray favorites, String kind, JSONObject change) {
		favorites.put(new JSONObject().put("i:type", kind).put("FavoriteId", ++lastId).put("Id", change.getInt("Id"))
				.put("DeparturePoint", change.opt("DeparturePoint")).put("ArrivalPoint", change.opt("ArrivalPoint")));
		return lastId;
	}

	private static int remove(JSONArray favorites, String kind, JSONObject change) {
		int favoriteId = change.optInt("PlanTripId", change.optInt("LineServerId"));
		int removed = 0;
		for (int i = favorites.length() - 1; i >= 0; i--) {
			JSONObject favorite = favorites.getJSONObject(i);
			if (favorite.getString("i:type").equals(kind)
					&& (favoriteId > 0 ? favorite.getInt("FavoriteId") == favoriteId : favorite.optInt("Id") == change.getInt("Id"))) {
				favorites.remove(i);
				removed++;
			}
		}
		return removed;
	}

	private static void answer(HttpExchange exchange, int status, JSONObject data) throws IOException {
		StandInServer.send(exchange, 200, XML.toString(new JSONObject().put("StatusCode", status).put("Data", data), "Response"));
	}
}
