package fr.ixsator.android_v2.object;

/**
 * The app's state row: whether network data is loaded and whether GPS is on (1) or not (0).
 */
public class oState {

	private int data;
	private int gps;

	/**
	 * Read from the state row seeded with 0 and 0 when the database is made.
	 */
	public oState(int data, int gps) {
		this.data = data;
		this.gps = gps;
	}

	public int getData() {
		return data;
	}

	public int getGps() {
		return gps;
	}
}
