/*
 * Loads the next departures of one line and direction at one stop. The constructor reads the stop,
 * line and direction from the local database once, so G.app must already be set up. Each
 * successful refresh then swaps in a fresh list parsed from the service's answer.
 */
package fr.ixsator.android_v2.applet.data.pttransit;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.AppletData;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.ws.WsUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The next departures of one line and direction at one stop.
 */
public class PTTransitData extends AppletData {

	private final int stopId;
	private final int lineId;
	private final int sens;
	private final oStop stop;
	private final oLine line;
	private final oLineSens direction;
	/**
	 * Starts empty, so getStopHours never returns null before the first successful refresh.
	 */
	private List<oStopHour> stopHours = new ArrayList<oStopHour>();

	public PTTransitData(int stopId, int lineId, int sens) {
		this.stopId = stopId;
		this.lineId = lineId;
		this.sens = sens;
		stop = G.app.getDB().getStop(stopId);
		line = G.app.getDB().getLine(lineId);
		direction = G.app.getDB().getLineSens(lineId, sens);
	}

	@Override
	protected String getUrl() {
		return WsUrl.getNextDeparturesUrl(stopId, lineId, sens);
	}

	@Override
	protected void read(JSONObject json) throws JSONException {
		// Replaced only after the whole array parses, so a malformed answer keeps the previous
		// departures.
		stopHours = parseStopHours(json);
	}

	private static List<oStopHour> parseStopHours(JSONObject json) throws JSONException {
		List<oStopHour> list = new ArrayList<oStopHour>();
		JSONArray departures = json.getJSONArray("departures");
		for (int i = 0; i < departures.length(); i++) {
			JSONObject departure = departures.getJSONObject(i);
			oStopHour stopHour = new oStopHour();
			stopHour.setTimeType(departure.getInt("time_type"));
			// Every key read here is required: a missing one throws, no list is stored, and the
			// refresh marks the data invalid.
			stopHour.setTime(departure.getInt("hours"), departure.getInt("minutes"));
			stopHour.setDiffMinTime(departure.getInt("diff"));
			stopHour.setDirectionName(departure.getString("direction"));
			stopHour.setLastStopId(departure.getInt("last_stop_id"));
			stopHour.setLastStopName(departure.getString("last_stop"));
			stopHour.setWheelChairAccess(departure.getBoolean("wheelchair"));
			list.add(stopHour);
		}
		return list;
	}

	@Override
	public String getSignature() {
		return "pttransit stop " + stopId + " line " + lineId + " sens " + sens;
	}

	public oStop getStop() {
		return stop;
	}

	public oLine getLine() {
		return line;
	}

	public oLineSens getDirection() {
		return direction;
	}

	public List<oStopHour> getStopHours() {
		return stopHours;
	}
}
