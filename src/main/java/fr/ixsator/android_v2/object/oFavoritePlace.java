package fr.ixsator.android_v2.object;

/**
 * A favourite place (a point of interest); its id is the place's.
 */
public class oFavoritePlace extends oFavorite {
}
