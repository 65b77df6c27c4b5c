package fr.ixsator.android_v2.tool;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oTransportMode;

/**
 * Pictures of the transport modes.
 */
public class Picture {

	/**
	 * The picture of the mode with that name in the transport_mode table; 0 for an unknown one.
	 */
	public static int getPictureByTransportModeByName(Context context, String name) {
		if (name == null) {
			return 0;
		}
		// Names must match exactly, case included. Null is handled above because switching on a
		// null string throws.
		switch (name) {
			case "Bus": return R.drawable.mode_bus;
			case "Tram": return R.drawable.mode_tram;
			case "Train": return R.drawable.mode_train;
			case "Walk": return R.drawable.mode_walk;
			case "Bike": return R.drawable.mode_bike;
			case "Car": return R.drawable.mode_car;
			default: return 0;
		}
	}

	/**
	 * The picture of the mode with that id; bApplet asks for the one shown on an applet, which
	 * is the same picture.
	 */
	public static int getPictureByTransportModeById(Context context, int transportModeId, boolean bApplet) {
		// An unknown id gives 0, as an unknown name does. context and bApplet do not change the
		// result.
		oTransportMode transportMode = G.app.getDB().getTransportMode(transportModeId);
		return transportMode == null ? 0 : getPictureByTransportModeByName(context, transportMode.getName());
	}
}
