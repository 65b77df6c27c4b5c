package fr.ixsator.android_v2.synchronize;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.net.FavoriteTypeEnum;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import org.json.JSONObject;

/**
 * Stores locally the favourites the member service gives, with their id there (favoriteId).
 */
public class MemberSynchronizeDAO {

	/**
	 * Stores the favourite of that kind: id is the logical stop's, the line's, the place's, the
	 * road's or the bike station's. Other kinds are left out.
	 */
	public void save(JSONObject favoriteJson, int id, FavoriteTypeEnum type, int favoriteId) {
		SmartmovesDB DB = G.app.getDB();
		// Kinds without a case are not stored. Journey favourites are stored by saveJourney.
		switch (type) {
			case STOP:
				DB.insertFavoriteStop(favorite(new oFavoriteStop(), id, favoriteId));
				break;
			case LINE:
				DB.insertFavoriteLine(favorite(new oFavoriteLine(), id, favoriteId));
				break;
			case POI:
				DB.insertFavoritePlace(favorite(new oFavoritePlace(), id, favoriteId));
				break;
			case ADDRESS:
				DB.insertFavoriteStreet(favorite(new oFavoriteStreet(), id, favoriteId));
				break;
			case BIKE_STATION:
				DB.insertFavoriteBikeStation(favorite(new oFavoriteBikeStation(), id, favoriteId));
				break;
		}
	}

	/**
	 * Sets the local id and the member service id, then returns the same object so it can be
	 * inserted in one expression.
	 */
	private static <T extends oFavorite> T favorite(T favorite, int id, int favoriteId) {
		favorite.setId(id);
		favorite.setServerId(favoriteId);
		return favorite;
	}

	/**
	 * Creates the journey between the two points (ids and types as oJourney's; the city is named
	 * from its id; number 0 is none) and makes it a favourite.
	 */
	public void saveJourney(int departurePointId, int departurePointType, String departureLatitude, String departureLongitude, int departureNumber, int departureCityId,
			String departureName, int arrivalPointId, int arrivalPointType, String arrivalLatitude, String arrivalLongitude, int arrivalNumber, int arrivalCityId,
			String arrivalName, int favoriteId) {
		oJourney journey = new oJourney();
		journey.setStart(departurePointType, departurePointId, number(departureNumber), departureName, cityName(departureCityId), departureLatitude, departureLongitude);
		journey.setArrival(arrivalPointType, arrivalPointId, number(arrivalNumber), arrivalName, cityName(arrivalCityId), arrivalLatitude, arrivalLongitude);
		// The journey is saved before the favourite is built, because the favourite takes
		// journey.getId().
		journey.save();
		G.app.getDB().insertFavoriteJourney(favorite(new oFavoriteJourney(), journey.getId(), favoriteId));
	}

	private static String number(int number) {
		// 0 means no number and is stored as empty text; 12 gives "12".
		return number == 0 ? "" : String.valueOf(number);
	}

	private static String cityName(int cityId) {
		// An unknown city id gives an empty name instead of failing.
		oCity city = G.app.getDB().getCity(cityId);
		return city == null ? "" : city.getName();
	}
}
