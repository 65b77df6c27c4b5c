package fr.ixsator.android_v2.applet.data.parking;

import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.panel.viewholder.BaseViewHolder;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.ws.WsUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The free places of one car park.
 */
public class ParkingData implements IApplet {

	private final oParking parking;
	private DataStatus dataStatus = DataStatus.INVALID;

	public ParkingData(oParking parking) {
		this.parking = parking;
	}

	/**
	 * Loads the availability from the web service; the holder shows each status as it comes.
	 */
	public void refresh(final BaseViewHolder holder) {
		dataStatus = DataStatus.REFRESHING;
		holder.update(this);
		new HttpAsync() {
			@Override
			public void onSuccess() {
				try {
					JSONObject json = new JSONObject(new String(response, StandardCharsets.UTF_8));
					parking.setRealtime(json.getBoolean("realtime"));
					parking.setFreePlaces(json.getInt("free_places"));
					dataStatus = DataStatus.READY;
				} catch (JSONException e) {
					dataStatus = DataStatus.INVALID;
				}
				holder.update(ParkingData.this);
			}

			@Override
			public void onError() {
				dataStatus = DataStatus.INVALID;
				holder.update(ParkingData.this);
			}
		}.request(WsUrl.getParkingUrl(parking.getLpImportId()));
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
		return "parking " + parking.getId();
	}

	public oParking getParking() {
		return parking;
	}
}
