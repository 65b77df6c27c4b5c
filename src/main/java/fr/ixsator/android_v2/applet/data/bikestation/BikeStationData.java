package fr.ixsator.android_v2.applet.data.bikestation;

import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.panel.viewholder.BaseViewHolder;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.ws.WsUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The free bikes and places of one bike station.
 */
public class BikeStationData implements IApplet {

	private final oBikeStation bikeStation;
	private DataStatus dataStatus = DataStatus.INVALID;

	public BikeStationData(oBikeStation bikeStation) {
		this.bikeStation = bikeStation;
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
					bikeStation.setRealtime(json.getBoolean("realtime"));
					bikeStation.setFreeBikes(json.getInt("free_bikes"));
					bikeStation.setFreePlaces(json.getInt("free_places"));
					dataStatus = DataStatus.READY;
				} catch (JSONException e) {
					dataStatus = DataStatus.INVALID;
				}
				holder.update(BikeStationData.this);
			}

			@Override
			public void onError() {
				dataStatus = DataStatus.INVALID;
				holder.update(BikeStationData.this);
			}
		}.request(WsUrl.getBikeStationUrl(bikeStation.getLpImportId()));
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
		return "bikestation " + bikeStation.getId();
	}

	public oBikeStation getBikeStation() {
		return bikeStation;
	}
}
