package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.app.G;

/**
 * Opens a screen of the app from another, with request code 0 so that a quit passes back down.
 */
public class IntentUtils {

	public static void callExplicitIntent(Activity activity, Class<?> target) {
		callExplicitIntentWithExtraBundle(activity, target, null);
	}

	/**
	 * With bClearTop the screen is brought back on top of the task, the ones above it closed.
	 */
	public static void callExplicitIntent(Activity activity, Class<?> target, boolean bClearTop) {
		if (!bClearTop) {
			callExplicitIntent(activity, target);
			return;
		}
		Intent intent = new Intent(activity, target);
		// An existing instance of target comes back with the screens above it closed. No result
		// comes back from this start.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		AnimationTool.leftTransitionAnimation(activity);
	}

	public static void callExplicitIntentWithExtraBundle(Activity activity, Class<?> target, Bundle extras) {
		Intent intent = new Intent(activity, target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Cleared before every start made through this method. The clear-top start does not clear
		// it.
		G.set("new_intent", null);
		// startActivityForResult with code 0, so the caller gets onActivityResult when the target
		// ends.
		activity.startActivityForResult(intent, 0);
		AnimationTool.leftTransitionAnimation(activity);
	}
}
