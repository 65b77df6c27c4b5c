package fr.ixsator.android_v2.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A favourite line change, with the favourite's id on the service, which a removal names.
 */
public class JsonLine extends JsonFavorite {

	/**
	 * The favourite's id on the service, sent as "LineServerId" beside the local line id in "Id".
	 */
	private int lineServerId;

	public int getLineId() {
		return id;
	}

	public void setLineId(int lineId) {
		id = lineId;
	}

	public int getLineServerId() {
		return lineServerId;
	}

	public void setLineServerId(int lineServerId) {
		this.lineServerId = lineServerId;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		return super.toJSON().put("LineServerId", lineServerId);
	}
}
