/*
 * Holds one row of the line table, filled by SmartmovesDB.getLinesAsList in LINE_COLUMNS order;
 * networkId and transportModeId name rows of the network and transport_mode tables.
 */
package fr.ixsator.android_v2.object;

/**
 * A line of a network.
 */
public class oLine {

	private int id;
	/**
	 * Text, as in the table's number column.
	 */
	private String number;
	private String name;
	private int networkId;
	private int transportModeId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNetworkId() {
		return networkId;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public int getTransportModeId() {
		return transportModeId;
	}

	public void setTransportModeId(int transportModeId) {
		this.transportModeId = transportModeId;
	}
}
