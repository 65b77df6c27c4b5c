/*
 * Holds one row of line_sens: a line, one of its directions by number, and that direction's name,
 * as SmartmovesDB.getLineSens builds it.
 */
package fr.ixsator.android_v2.object;

/**
 * One direction (sens) of a line.
 */
public class oLineSens {

	private int lineId;
	private int sens;
	private String name;

	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public int getSens() {
		return sens;
	}

	public void setSens(int sens) {
		this.sens = sens;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
