/*
 * Record of a line disruption: the line id, title, message, and start and end dates. All are set
 * once in the constructor and read through getters, with no setters.
 */
package fr.ixsator.android_v2.object;

/**
 * A disruption on a line, from start to end ("yyyy-MM-dd HH:mm:ss").
 */
public class oDisruption {

	private int lineId;
	private String title;
	private String message;
	/**
	 * Dates stay as the strings given; nothing here parses or checks them.
	 */
	private String startDate;
	private String endDate;

	public oDisruption(int lineId, String title, String message, String startDate, String endDate) {
		this.lineId = lineId;
		this.title = title;
		this.message = message;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public int getLineId() {
		return lineId;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}
}
