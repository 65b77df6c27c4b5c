package fr.ixsator.android_v2.object;

import android.content.Context;

/**
 * A bike-sharing station; lpImportId is its id in the availability service, which gives the
 * free bikes and places.
 */
public class oBikeStation {

	private int id;
	private String name;
	/**
	 * The key for the availability service, kept apart from the local id.
	 */
	private int lpImportId;
	private boolean realtime;
	private int freeBikes;
	private int freePlaces;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLpImportId() {
		return lpImportId;
	}

	public void setLpImportId(int lpImportId) {
		this.lpImportId = lpImportId;
	}

	/**
	 * Whether the service gave live counts for the station.
	 */
	public boolean isRealtime(Context context) {
		// Only the stored flag is returned, as last set.
		return realtime;
	}

	public void setRealtime(boolean realtime) {
		this.realtime = realtime;
	}

	public int getFreeBikes() {
		return freeBikes;
	}

	public void setFreeBikes(int freeBikes) {
		this.freeBikes = freeBikes;
	}

	public int getFreePlaces() {
		return freePlaces;
	}

	public void setFreePlaces(int freePlaces) {
		this.freePlaces = freePlaces;
	}
}
