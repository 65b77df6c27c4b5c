package fr.ixsator.android_v2.object;

/**
 * A favourite bike station; its id is the station's.
 */
public class oFavoriteBikeStation extends oFavorite {
}
