/*
 * Loads one bike station's live counts. The URL is built from the station's import id, and each
 * successful answer writes realtime, free bikes and free places into the oBikeStation that
 * getBikeStation returns.
 */
package fr.ixsator.android_v2.applet.data.bikestation;

import fr.ixsator.android_v2.applet.data.AppletData;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.ws.WsUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The free bikes and places of one bike station.
 */
public class BikeStationData extends AppletData {

	private final oBikeStation bikeStation;

	public BikeStationData(oBikeStation bikeStation) {
		this.bikeStation = bikeStation;
	}

	@Override
	protected String getUrl() {
		return WsUrl.getBikeStationUrl(bikeStation.getLpImportId());
	}

	@Override
	protected void read(JSONObject json) throws JSONException {
		// A missing key throws and the refresh marks the data invalid, but fields set before that
		// key keep their new values.
		bikeStation.setRealtime(json.getBoolean("realtime"));
		bikeStation.setFreeBikes(json.getInt("free_bikes"));
		bikeStation.setFreePlaces(json.getInt("free_places"));
	}

	@Override
	public String getSignature() {
		return "bikestation " + bikeStation.getId();
	}

	public oBikeStation getBikeStation() {
		return bikeStation;
	}
}
