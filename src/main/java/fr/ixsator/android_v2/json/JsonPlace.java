package fr.ixsator.android_v2.json;

/**
 * A favourite place change (also parkings).
 */
public class JsonPlace extends JsonFavorite {

	/**
	 * The place id is sent as the favourite's "Id".
	 */
	public int getPlaceId() {
		return id;
	}

	public void setPlaceId(int placeId) {
		id = placeId;
	}
}
