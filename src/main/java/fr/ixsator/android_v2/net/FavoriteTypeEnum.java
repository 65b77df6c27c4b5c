package fr.ixsator.android_v2.net;

/**
 * The kinds of favourite the member service keeps, by the name it gives them, with the journey
 * point type (see oJourney) of the places they name.
 */
public enum FavoriteTypeEnum {

	/**
	 * Also what fromName gives for an unknown name. Kinds with point type 0 have no point of their
	 * own.
	 */
	DEFAULT("", 0),
	ADDRESS("Address", 3),
	POI("Poi", 2),
	JOURNEY("Journey", 0),
	STOP("Stop", 1),
	LINE("Line", 0),
	BIKE_STATION("BikeStation", 8);

	private final String name;
	private final int pointTypeId;

	FavoriteTypeEnum(String name, int pointTypeId) {
		this.name = name;
		this.pointTypeId = pointTypeId;
	}

	public int getPointTypeId() {
		return pointTypeId;
	}

	/**
	 * The kind of that name; DEFAULT for an unknown one.
	 */
	public static FavoriteTypeEnum fromName(String name) {
		// An exact, case-sensitive match; a null name matches none and gives DEFAULT.
		for (FavoriteTypeEnum type : values()) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return DEFAULT;
	}
}
