package fr.ixsator.android_v2.object;

/**
 * A pinned favourite: one line and direction at one physical stop.
 */
public class oFavoritePtTransit {

	private int stopId;
	private int lineId;
	/**
	 * The line's direction, the same value as line_sens.sens and line_stop.sens.
	 */
	private int sens;

	public oFavoritePtTransit(int stopId, int lineId, int sens) {
		this.stopId = stopId;
		this.lineId = lineId;
		this.sens = sens;
	}

	public int getStopId() {
		return stopId;
	}

	public int getLineId() {
		return lineId;
	}

	public int getSens() {
		return sens;
	}
}
