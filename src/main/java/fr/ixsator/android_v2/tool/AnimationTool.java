package fr.ixsator.android_v2.tool;

import android.app.Activity;

/**
 * Screen transitions: left when a screen opens, right when it closes.
 */
public class AnimationTool {

	/**
	 * Call this right after startActivity or finish, since it only changes the transition pending
	 * at that moment.
	 */
	public static void leftTransitionAnimation(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void rightTransitionAnimation(Activity activity) {
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
