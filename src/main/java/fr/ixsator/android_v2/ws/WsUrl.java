package fr.ixsator.android_v2.ws;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

/**
 * Addresses of the web services, built on the url_base resource.
 */
public class WsUrl {

	/**
	 * Read on every call. Paths are appended directly, so url_base must end where a path can
	 * follow.
	 */
	static String base() {
		return G.app.context.getString(R.string.url_base);
	}

	public static String getStopDetails(int stopId) {
		return base() + "stopdetails?stop_id=" + stopId;
	}

	public static String getNextDeparturesUrl(int stopId, int lineId, int sens) {
		// All parameters are integers, so nothing here needs URL encoding.
		return base() + "departures?stop=" + stopId + "&line=" + lineId + "&sens=" + sens;
	}

	public static String getBikeStationUrl(int lpImportId) {
		return base() + "bikestations?id=" + lpImportId;
	}

	public static String getParkingUrl(int lpImportId) {
		return base() + "parkings?id=" + lpImportId;
	}

	public static String getDisruptionsUrl() {
		return base() + "disruptions";
	}

	/**
	 * A member service call: path is one of the url_member_* resources.
	 */
	public static String getMemberUrlString(String path) {
		return base() + path;
	}
}
