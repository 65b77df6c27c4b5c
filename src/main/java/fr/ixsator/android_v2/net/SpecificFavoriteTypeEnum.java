/*
 * Kinds of member address: none, home or work, each with a fixed id.
 */
package fr.ixsator.android_v2.net;

/**
 * The member's own addresses.
 */
public enum SpecificFavoriteTypeEnum {

	NONE(0),
	HOME(1),
	WORK(2);

	private final int id;

	SpecificFavoriteTypeEnum(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
