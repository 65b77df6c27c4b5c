package fr.ixsator.android_v2.object;

/**
 * A logical stop: the physical stops of one name that the member service knows as one.
 */
public class oLogicalStop {

	/**
	 * The logical_id shared by its physical stops in the stop table.
	 */
	private int logicalId;

	public oLogicalStop(int logicalId) {
		this.logicalId = logicalId;
	}

	public int getLogicalId() {
		return logicalId;
	}
}
