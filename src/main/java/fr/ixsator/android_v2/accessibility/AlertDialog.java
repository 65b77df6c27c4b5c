/*
 * Builds a dialog from a view alone: the Builder keeps the view given to setView instead of
 * passing it on to the platform builder, and createAccessible reads it back.
 */
package fr.ixsator.android_v2.accessibility;

import android.content.Context;
import android.view.View;

/**
 * An alert dialog built from its Builder's view by createAccessible().
 */
public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends android.app.AlertDialog.Builder {

		private View view;

		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public AlertDialog createAccessible() {
			AlertDialog dialog = new AlertDialog(getContext());
			// Only the stored view is set, so titles or buttons given to the builder never reach
			// this dialog.
			dialog.setView(view);
			return dialog;
		}
	}
}
