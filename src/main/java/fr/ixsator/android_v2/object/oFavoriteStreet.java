package fr.ixsator.android_v2.object;

/**
 * A favourite street; its id is the road's.
 */
public class oFavoriteStreet extends oFavorite {
}
