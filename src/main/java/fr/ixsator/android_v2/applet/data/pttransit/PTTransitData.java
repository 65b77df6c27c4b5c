package fr.ixsator.android_v2.applet.data.pttransit;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.panel.viewholder.BaseViewHolder;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.ws.WsUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The next departures of one line and direction at one stop.
 */
public class PTTransitData implements IApplet {

	private final int stopId;
	private final int lineId;
	private final int sens;
	private final oStop stop;
	private final oLine line;
	private final oLineSens direction;
	private List<oStopHour> stopHours = new ArrayList<oStopHour>();
	private DataStatus dataStatus = DataStatus.INVALID;

	public PTTransitData(int stopId, int lineId, int sens) {
		this.stopId = stopId;
		this.lineId = lineId;
		this.sens = sens;
		stop = G.app.getDB().getStop(stopId);
		line = G.app.getDB().getLine(lineId);
		direction = G.app.getDB().getLineSens(lineId, sens);
	}

	/**
	 * Loads the departures from the web service; the holder shows each status as it comes.
	 */
	public void refresh(final BaseViewHolder holder) {
		dataStatus = DataStatus.REFRESHING;
		holder.update(this);
		new HttpAsync() {
			@Override
			public void onSuccess() {
				try {
					stopHours = parseStopHours(new JSONObject(new String(response, StandardCharsets.UTF_8)));
					dataStatus = DataStatus.READY;
				} catch (JSONException e) {
					dataStatus = DataStatus.INVALID;
				}
				holder.update(PTTransitData.this);
			}

			@Override
			public void onError() {
				dataStatus = DataStatus.INVALID;
				holder.update(PTTransitData.this);
			}
		}.request(WsUrl.getNextDeparturesUrl(stopId, lineId, sens));
	}

	private static List<oStopHour> parseStopHours(JSONObject json) throws JSONException {
		List<oStopHour> list = new ArrayList<oStopHour>();
		JSONArray departures = json.getJSONArray("departures");
		for (int i = 0; i < departures.length(); i++) {
			JSONObject departure = departures.getJSONObject(i);
			oStopHour stopHour = new oStopHour();
			stopHour.setTimeType(departure.getInt("time_type"));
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
	public Object getData() {
		return this;
	}

	@Override
	public DataStatus getDataStatus() {
		return dataStatus;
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
