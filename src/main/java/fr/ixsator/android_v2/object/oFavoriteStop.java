package fr.ixsator.android_v2.object;

/**
 * A favourite stop; its id is the logical stop's.
 */
public class oFavoriteStop extends oFavorite {
}
