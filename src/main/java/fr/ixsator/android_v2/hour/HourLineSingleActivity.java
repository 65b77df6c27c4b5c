/*
 * Inherits HourLineActivity's line list and behaviour whole, under a separate activity class.
 */
package fr.ixsator.android_v2.hour;

public class HourLineSingleActivity extends HourLineActivity {
}
