package fr.ixsator.android_v2.object;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import fr.ixsator.android_v2.app.G;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * A journey to plan: its time type (0 leave at, 1 arrive by), its mode (0 public transport to 8
 * walking), and its start and arrival points. A point's type tells what its id names: 1 stop,
 * 2 place, 3 and 7 address, 4 coordinates, 5 the user's position, 8 bike park, 9 park and ride.
 */
public class oJourney {

	/**
	 * Point type of the user's position, the only one whose coordinates refreshUserLocation fills.
	 */
	private static final int POINT_USER_POSITION = 5;

	/**
	 * 0 until saved; saveJourney inserts on 0 and updates otherwise.
	 */
	private int id;
	private int type;
	private int modeId;
	private int startType;
	private int startId;
	private String startNumber;
	private String startName;
	private String startCityName;
	private String startLatitude;
	private String startLongitude;
	private int arrivalType;
	private int arrivalId;
	private String arrivalNumber;
	private String arrivalName;
	private String arrivalCityName;
	private String arrivalLatitude;
	private String arrivalLongitude;
	private byte[] planTripResponse;

	public void setStart(int type, int id, String number, String name, String cityName, String latitude, String longitude) {
		startType = type;
		startId = id;
		startNumber = number;
		startName = name;
		startCityName = cityName;
		startLatitude = latitude;
		startLongitude = longitude;
	}

	public void setArrival(int type, int id, String number, String name, String cityName, String latitude, String longitude) {
		arrivalType = type;
		arrivalId = id;
		arrivalNumber = number;
		arrivalName = name;
		arrivalCityName = cityName;
		arrivalLatitude = latitude;
		arrivalLongitude = longitude;
	}

	/**
	 * Inserts the journey (it then gets its id) or updates it.
	 */
	public void save() {
		G.app.getDB().saveJourney(this);
	}

	/**
	 * A new, unsaved journey from this one's arrival to its start.
	 */
	public oJourney getReturn() {
		// The copy keeps id 0, so saving it inserts a new row; the plan trip response is not
		// carried over.
		oJourney journey = new oJourney();
		journey.type = type;
		journey.modeId = modeId;
		journey.setStart(arrivalType, arrivalId, arrivalNumber, arrivalName, arrivalCityName, arrivalLatitude, arrivalLongitude);
		journey.setArrival(startType, startId, startNumber, startName, startCityName, startLatitude, startLongitude);
		return journey;
	}

	/**
	 * Puts the last known location in the points that are the user's position (they keep their
	 * coordinates when none is known); with bSave the journey is then saved.
	 */
	public void refreshUserLocation(boolean bSave) {
		if (!concernUserPosition()) {
			return;
		}
		LocationManager locationManager = (LocationManager) G.app.context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider's last fix is asked for; it may be old, and is null when there is
		// none.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			if (startType == POINT_USER_POSITION) {
				startLatitude = String.valueOf(location.getLatitude());
				startLongitude = String.valueOf(location.getLongitude());
			}
			if (arrivalType == POINT_USER_POSITION) {
				arrivalLatitude = String.valueOf(location.getLatitude());
				arrivalLongitude = String.valueOf(location.getLongitude());
			}
		}
		// The journey is saved even when no location was found.
		if (bSave) {
			save();
		}
	}

	public boolean concernUserPosition() {
		return startType == POINT_USER_POSITION || arrivalType == POINT_USER_POSITION;
	}

	/**
	 * Whether a point that is the user's position has no coordinates yet.
	 */
	public boolean lacksUserPosition() {
		// TextUtils.isEmpty treats null and "" alike, so a point never filled counts as lacking.
		return (startType == POINT_USER_POSITION && TextUtils.isEmpty(startLatitude))
				|| (arrivalType == POINT_USER_POSITION && TextUtils.isEmpty(arrivalLatitude));
	}

	public boolean areStartArrivalTheSame() {
		// Names and cities are left out: two points with the same type, id, number and coordinates
		// are the same under other names. TextUtils.equals holds two nulls equal.
		return startType == arrivalType && startId == arrivalId && TextUtils.equals(startNumber, arrivalNumber)
				&& TextUtils.equals(startLatitude, arrivalLatitude) && TextUtils.equals(startLongitude, arrivalLongitude);
	}

	public void setPlanTripResponse(byte[] planTripResponse) {
		this.planTripResponse = planTripResponse;
	}

	public void setPlanTripResponse(String planTripResponse) throws UnsupportedEncodingException {
		// UTF-8 is always supported, so the declared exception does not occur in practice.
		this.planTripResponse = planTripResponse.getBytes(StandardCharsets.UTF_8.name());
	}

	public byte[] getPlanTripResponse() {
		return planTripResponse;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getModeId() {
		return modeId;
	}

	public void setModeId(int modeId) {
		this.modeId = modeId;
	}

	public int getStartType() {
		return startType;
	}

	public int getStartId() {
		return startId;
	}

	public String getStartNumber() {
		return startNumber;
	}

	public String getStartName() {
		return startName;
	}

	public String getStartCityName() {
		return startCityName;
	}

	public String getStartLatitude() {
		return startLatitude;
	}

	public String getStartLongitude() {
		return startLongitude;
	}

	public int getArrivalType() {
		return arrivalType;
	}

	public int getArrivalId() {
		return arrivalId;
	}

	public String getArrivalNumber() {
		return arrivalNumber;
	}

	public String getArrivalName() {
		return arrivalName;
	}

	public String getArrivalCityName() {
		return arrivalCityName;
	}

	public String getArrivalLatitude() {
		return arrivalLatitude;
	}

	public String getArrivalLongitude() {
		return arrivalLongitude;
	}
}
