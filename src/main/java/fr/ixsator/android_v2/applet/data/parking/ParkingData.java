/*
 * Loads one car park's live free places. The URL comes from the park's import id, and each answer
 * writes realtime and free places into the oParking that getParking returns.
 */
package fr.ixsator.android_v2.applet.data.parking;

import fr.ixsator.android_v2.applet.data.AppletData;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.ws.WsUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The free places of one car park.
 */
public class ParkingData extends AppletData {

	private final oParking parking;

	public ParkingData(oParking parking) {
		this.parking = parking;
	}

	@Override
	protected String getUrl() {
		return WsUrl.getParkingUrl(parking.getLpImportId());
	}

	@Override
	protected void read(JSONObject json) throws JSONException {
		// If free_places is missing, realtime is already updated when the data is marked invalid.
		parking.setRealtime(json.getBoolean("realtime"));
		parking.setFreePlaces(json.getInt("free_places"));
	}

	@Override
	public String getSignature() {
		return "parking " + parking.getId();
	}

	public oParking getParking() {
		return parking;
	}
}
