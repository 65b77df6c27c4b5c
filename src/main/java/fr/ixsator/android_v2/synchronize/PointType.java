package fr.ixsator.android_v2.synchronize;

/**
 * The kinds of journey end the member service names, with their journey point type (see
 * oJourney); a stop is named by its logical stop.
 */
public enum PointType {

	/**
	 * Stop and LogicalStop share point type 1, so fromId(1) gives STOP_TYPE because it is declared
	 * first. Reordering them changes that.
	 */
	STOP_TYPE("Stop", 1),
	LOGICALSTOP_TYPE("LogicalStop", 1),
	PLACE_TYPE("Poi", 2),
	ADDRESS_TYPE("Address", 3),
	COORDINATES_TYPE("Coordinates", 4);

	private final String name;
	private final int id;

	PointType(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	/**
	 * The kind of that name; an unknown one is taken by its coordinates.
	 */
	public static PointType fromName(String name) {
		// Names match case-sensitively. A null or unlisted name falls back to COORDINATES_TYPE.
		for (PointType type : values()) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return COORDINATES_TYPE;
	}

	/**
	 * The first kind of that journey point type; the others (e.g. the user's position) are sent
	 * by their coordinates.
	 */
	public static PointType fromId(int id) {
		for (PointType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return COORDINATES_TYPE;
	}
}
