/*
 * Holds one departure, built through setters. The time type must be set before setTime, which
 * writes only the hour and minute pair that matches it, so the other two pairs keep -1.
 */
package fr.ixsator.android_v2.object;

/**
 * One departure at a stop. Time type: 0 timetable, 1 real time, 2 predicted; diffMinTime is the
 * wait in minutes, -1 when the clock time is to be shown instead.
 */
public class oStopHour {

	private int timeType;
	/**
	 * -1 in an hour and minute pair means that kind of time was not given.
	 */
	private int passingTimeHours = -1;
	private int passingTimeMinutes = -1;
	private int realTimeHours = -1;
	private int realTimeMinutes = -1;
	private int predictedTimeHours = -1;
	private int predictedTimeMinutes = -1;
	private int diffMinTime = -1;
	private String directionName;
	private int lastStopId;
	private String lastStopName;
	private boolean wheelChairAccess;

	public int getTimeType() {
		return timeType;
	}

	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}

	/**
	 * Sets the clock time of the departure's time type (set that first).
	 */
	public void setTime(int hours, int minutes) {
		// Time type 1 fills the real-time pair and 2 the predicted pair; 0 or any other value
		// falls to the timetable pair. E.g. with time type 1, setTime(14, 7) sets realTimeHours 14
		// and realTimeMinutes 7 and leaves passingTimeHours at -1. Calling setTime before
		// setTimeType writes the timetable pair, since timeType starts at 0.
		if (timeType == 1) {
			realTimeHours = hours;
			realTimeMinutes = minutes;
		} else if (timeType == 2) {
			predictedTimeHours = hours;
			predictedTimeMinutes = minutes;
		} else {
			passingTimeHours = hours;
			passingTimeMinutes = minutes;
		}
	}

	public int getPassingTimeHours() {
		return passingTimeHours;
	}

	public int getPassingTimeMinutes() {
		return passingTimeMinutes;
	}

	public int getRealTimeHours() {
		return realTimeHours;
	}

	public int getRealTimeMinutes() {
		return realTimeMinutes;
	}

	public int getPredictedTimeHours() {
		return predictedTimeHours;
	}

	public int getPredictedTimeMinutes() {
		return predictedTimeMinutes;
	}

	public int getDiffMinTime() {
		return diffMinTime;
	}

	public void setDiffMinTime(int diffMinTime) {
		this.diffMinTime = diffMinTime;
	}

	public String getDirectionName() {
		return directionName;
	}

	public void setDirectionName(String directionName) {
		this.directionName = directionName;
	}

	public int getLastStopId() {
		return lastStopId;
	}

	public void setLastStopId(int lastStopId) {
		this.lastStopId = lastStopId;
	}

	public String getLastStopName() {
		return lastStopName;
	}

	public void setLastStopName(String lastStopName) {
		this.lastStopName = lastStopName;
	}

	public boolean isWheelChairAccess() {
		return wheelChairAccess;
	}

	public void setWheelChairAccess(boolean wheelChairAccess) {
		this.wheelChairAccess = wheelChairAccess;
	}
}
