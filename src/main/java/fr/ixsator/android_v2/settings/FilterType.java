package fr.ixsator.android_v2.settings;

/**
 * The screens whose lists the user can filter; each has its own filters.
 */
public enum FilterType {
	HOUR_LINE;

	public String getName() {
		// The constant's own name, so renaming a constant changes what getName gives.
		return name();
	}
}
