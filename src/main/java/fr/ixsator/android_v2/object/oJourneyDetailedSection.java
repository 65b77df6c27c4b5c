package fr.ixsator.android_v2.object;

/**
 * One leg of a detailed journey: its planner mode (e.g. "BUS", "WALK"), its line (0 for none),
 * its dates ("dd/MM/yyyy HH:mm:ss") with their types (0 timetable, 1 real time, 2 predicted) and
 * its distance in metres.
 */
public class oJourneyDetailedSection {

	/**
	 * Sections are only removed with their detailed journey through
	 * removeJourneysDetailedSectionByJourneyDetailed.
	 */
	private int journeyDetailedId;
	private String transportMode;
	/**
	 * Sections on no line keep 0, and getJourneysDetailedSectionTCCountByJourneyDetailed counts
	 * only line ids above 0.
	 */
	private int lineId;
	private String startDate;
	private String endDate;
	private int startDateType;
	private int endDateType;
	private int distance;

	public oJourneyDetailedSection(int journeyDetailedId, String transportMode, int lineId, String startDate, String endDate, int startDateType, int endDateType, int distance) {
		this.journeyDetailedId = journeyDetailedId;
		this.transportMode = transportMode;
		this.lineId = lineId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.startDateType = startDateType;
		this.endDateType = endDateType;
		this.distance = distance;
	}

	public int getJourneyDetailedId() {
		return journeyDetailedId;
	}

	public String getTransportMode() {
		return transportMode;
	}

	public int getLineId() {
		return lineId;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public int getStartDateType() {
		return startDateType;
	}

	public int getEndDateType() {
		return endDateType;
	}

	public int getDistance() {
		return distance;
	}
}
