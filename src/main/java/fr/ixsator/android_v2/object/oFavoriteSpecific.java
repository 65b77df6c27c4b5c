package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.net.FavoriteTypeEnum;
import fr.ixsator.android_v2.net.SpecificFavoriteTypeEnum;

/**
 * The member's home or work: the id of the address or place, its kind and its coordinates
 * (null when the service gave none).
 */
public class oFavoriteSpecific extends oFavorite {

	private SpecificFavoriteTypeEnum specificType;
	private FavoriteTypeEnum favoriteType;
	private String latitude;
	private String longitude;

	public oFavoriteSpecific(SpecificFavoriteTypeEnum specificType, int id, FavoriteTypeEnum favoriteType, String latitude, String longitude) {
		this.specificType = specificType;
		// The address or place id, stored as favorite_id; only the specific type keys the row, so
		// there is one home and one work.
		this.id = id;
		this.favoriteType = favoriteType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public SpecificFavoriteTypeEnum getSpecificType() {
		return specificType;
	}

	public FavoriteTypeEnum getFavoriteType() {
		return favoriteType;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
