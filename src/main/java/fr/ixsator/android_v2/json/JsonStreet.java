/*
 * Favourite street change whose road id is the inherited favourite id.
 */
package fr.ixsator.android_v2.json;

/**
 * A favourite street change.
 */
public class JsonStreet extends JsonFavorite {

	public int getRoadId() {
		return id;
	}

	public void setRoadId(int roadId) {
		id = roadId;
	}
}
