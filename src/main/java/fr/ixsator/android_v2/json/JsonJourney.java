/*
 * Carries a favourite journey change for the member service. The inherited id is the local journey
 * id; alongside it are the service's plan-trip id, a tracking flag and a detailed-journey id.
 * toJSON adds these to the base fields and loads the journey from the local database to describe
 * its departure and arrival as point objects.
 */
package fr.ixsator.android_v2.json;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.synchronize.MemberSynchronize;
import fr.ixsator.android_v2.synchronize.PointType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A favourite journey change; planTripId is the journey's id on the service (0 until it is
 * created there). The service gets the journey's two ends.
 */
public class JsonJourney extends JsonFavorite {

	private int planTripId;
	private boolean isTracked;
	private int journeyDetailedId;

	/**
	 * Journey id getter and setter are aliases of the inherited favourite id.
	 */
	public int getJourneyId() {
		return id;
	}

	public void setJourneyId(int journeyId) {
		id = journeyId;
	}

	public int getPlanTripId() {
		return planTripId;
	}

	public void setPlanTripId(int planTripId) {
		this.planTripId = planTripId;
	}

	public boolean isIsTracked() {
		return isTracked;
	}

	public void setIsTracked(boolean isTracked) {
		this.isTracked = isTracked;
	}

	public int getJourneyDetailedId() {
		return journeyDetailedId;
	}

	public void setJourneyDetailedId(int journeyDetailedId) {
		this.journeyDetailedId = journeyDetailedId;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// The journey is read when the change is serialised, so the points match the journey as
		// stored at send time.
		oJourney journey = G.app.getDB().getJourney(id);
		return super.toJSON().put("PlanTripId", planTripId).put("IsTracked", isTracked).put("JourneyDetailedId", journeyDetailedId)
				.put(MemberSynchronize.DEPARTURE_POINT, point(journey.getStartType(), journey.getStartId(), journey.getStartNumber(), journey.getStartName(),
						journey.getStartLatitude(), journey.getStartLongitude()))
				.put(MemberSynchronize.ARRIVAL_POINT, point(journey.getArrivalType(), journey.getArrivalId(), journey.getArrivalNumber(), journey.getArrivalName(),
						journey.getArrivalLatitude(), journey.getArrivalLongitude()));
	}

	/**
	 * One end as the service keeps it: a stop by its logical id, with its city.
	 */
	private static JSONObject point(int type, int pointId, String number, String name, String latitude, String longitude) throws JSONException {
		// Only type 1 ends are looked up as stops. Type 1, point 12 with logical id 40 and city 3,
		// sends Id 40 and locality 3. Type 3, point 12, or a stop not found, sends Id 12 and
		// locality 0.
		oStop stop = type == 1 ? G.app.getDB().getStop(pointId) : null;
		// Coordinates go in a nested object, still as the strings the journey holds.
		return new JSONObject().put(MemberSynchronize.ID, stop != null ? stop.getLogicalId() : pointId)
				.put(MemberSynchronize.POINT_TYPE, PointType.fromId(type).getName())
				.put(MemberSynchronize.NUMBER, number)
				.put(MemberSynchronize.NAME, name)
				.put(MemberSynchronize.LOCALITY_ID, stop != null ? stop.getCityId() : 0)
				.put(MemberSynchronize.COORDINATES, new JSONObject().put(MemberSynchronize.A_LATITUDE, latitude).put(MemberSynchronize.A_LONGITUDE, longitude));
	}
}
