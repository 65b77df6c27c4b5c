package fr.ixsator.android_v2.json;

/**
 * A favourite stop change; the id is the physical stop's.
 */
public class JsonStop extends JsonFavorite {

	/**
	 * The physical stop id, sent as "Id".
	 */
	public int getStopId() {
		return id;
	}

	public void setStopId(int stopId) {
		id = stopId;
	}
}
