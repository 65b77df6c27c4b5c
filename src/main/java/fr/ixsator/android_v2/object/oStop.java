/*
 * Holds one row of the stop table, filled by SmartmovesDB.buildStopFromCursor. logicalId groups
 * this stop with the other physical stops that favourites and line queries treat as one, and the
 * city is looked up on demand.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.app.G;

/**
 * A physical stop; the stops of one place share its logical id and name.
 */
public class oStop {

	private int id;
	private String name;
	private int logicalId;
	private String logicalName;
	private int cityId;
	private int networkId;
	/**
	 * Held as doubles, read from the REAL columns.
	 */
	private double latitude;
	private double longitude;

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

	public int getLogicalId() {
		return logicalId;
	}

	public void setLogicalId(int logicalId) {
		this.logicalId = logicalId;
	}

	public String getLogicalName() {
		return logicalName;
	}

	public void setLogicalName(String logicalName) {
		this.logicalName = logicalName;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getNetworkId() {
		return networkId;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Reads the database on every call; returns null when no city row has cityId.
	 */
	public oCity getCity() {
		return G.app.getDB().getCity(cityId);
	}
}
