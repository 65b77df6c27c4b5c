package fr.ixsator.android_v2.object;

/**
 * The app's one user row: the member id when signed in (-1 otherwise) and the journey search
 * settings.
 */
public class oUser {

	private int id;
	private int memberId = -1;
	private String journeyHour = "";
	private int journeyType = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getJourneyHour() {
		return journeyHour;
	}

	public void setJourneyHour(String journeyHour) {
		this.journeyHour = journeyHour;
	}

	public int getJourneyType() {
		return journeyType;
	}

	public void setJourneyType(int journeyType) {
		this.journeyType = journeyType;
	}
}
