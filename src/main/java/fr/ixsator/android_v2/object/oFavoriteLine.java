package fr.ixsator.android_v2.object;

/**
 * A favourite line; its id is the line's.
 */
public class oFavoriteLine extends oFavorite {
}
