/*
 * Shows the same line list as HourLineActivity, under its own activity class.
 */
package fr.ixsator.android_v2.hour;

public class HourLineDepartmentActivity extends HourLineActivity {
}
