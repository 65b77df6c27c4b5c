package fr.ixsator.android_v2.api;

/**
 * A screen that shows a journey chosen elsewhere; it hands back the journey's id under
 * EXTRA_JOURNEY_ID.
 */
public interface IJourneySelector {

	/**
	 * Prefixed with the package and interface names to keep the key unique among the extras.
	 */
	String EXTRA_JOURNEY_ID = "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID";

	/**
	 * Searches again, for the user's journey hour.
	 */
	void refreshData();
}
