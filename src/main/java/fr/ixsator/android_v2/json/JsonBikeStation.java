package fr.ixsator.android_v2.json;

/**
 * A favourite bike-station change; the service keeps bike stations as places.
 */
public class JsonBikeStation extends JsonPlace {
}
