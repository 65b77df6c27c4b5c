/*
 * Holds one detailed journey as SmartmovesDB reads it from and writes it to journey_detailed. Its
 * id stays 0 until insertJourneyDetailed stores the row, and the price is set apart from the
 * constructor.
 */
package fr.ixsator.android_v2.object;

/**
 * One solution of a planned journey, dates as "dd/MM/yyyy HH:mm:ss", duration in minutes;
 * planned when the user keeps it.
 */
public class oJourneyDetailed {

	private int id;
	private int journeyId;
	private int modeId;
	private String departureDate;
	private String arrivalDate;
	private int duration;
	private int change;
	private String price;

	public oJourneyDetailed(int journeyId, int modeId, String departureDate, String arrivalDate, int duration, int change) {
		this.journeyId = journeyId;
		this.modeId = modeId;
		this.departureDate = departureDate;
		this.arrivalDate = arrivalDate;
		this.duration = duration;
		this.change = change;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getJourneyId() {
		return journeyId;
	}

	public int getModeId() {
		return modeId;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public String getArrivalDate() {
		return arrivalDate;
	}

	public int getDuration() {
		return duration;
	}

	public int getChange() {
		return change;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Its times, e.g. "05/03/2026 14:07 - 14:19 (12 min)".
	 */
	@Override
	public String toString() {
		// Cuts the fixed-width dates by position: characters 0 to 15 of "dd/MM/yyyy HH:mm:ss" run
		// from the day through the minutes, and 11 to 15 are the hour and minutes, so the seconds
		// are dropped. A date shorter than 16 characters makes substring throw.
		return departureDate.substring(0, 16) + " - " + arrivalDate.substring(11, 16) + " (" + duration + " min)";
	}
}
