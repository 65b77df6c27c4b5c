/*
 * Holds the single user row that SmartmovesDB.getUser reads and updateUser writes back whole,
 * matched by id. The field defaults repeat the user table's column defaults, so a new object and a
 * fresh row agree: member id -1, an empty journey hour, empty coordinates and zero elsewhere.
 * oFavorite.synchronize reads memberId to decide whether a favourite change is queued for the
 * member service.
 */
package fr.ixsator.android_v2.object;

/**
 * The app's one user row: the member id when signed in (-1 otherwise), the journey search
 * settings, and the member's home and work (address or place id, number, point type, coordinates)
 * and travel profiles, as the member service gives them.
 */
public class oUser {

	/**
	 * The row's key. The schema seeds the one row with id 1, and updateUser changes nothing if
	 * this names no row.
	 */
	private int id;
	/**
	 * -1 marks a user who is not signed in as a member; oFavorite.synchronize then skips the
	 * member service.
	 */
	private int memberId = -1;
	/**
	 * Empty until a search time is stored; kept as text, as in journey_hour.
	 */
	private String journeyHour = "";
	private int journeyType = 0;
	/**
	 * The home point is streetId, streetNumber and homeType with the address coordinates below;
	 * the work point repeats this set with the work prefix.
	 */
	private int streetId;
	private int streetNumber;
	private int homeType;
	/**
	 * Coordinates are text and empty when unknown. The columns are NOT NULL with '' as default, so
	 * neither a fresh object nor a row read back holds null.
	 */
	private String addressLatitude = "";
	private String addressLongitude = "";
	private int workStreetId;
	private int workStreetNumber;
	private int workType;
	private String workLatitude = "";
	private String workLongitude = "";
	/**
	 * Travel profile values, one per mode, kept as plain ints with 0 as the default.
	 */
	private int bikesAndMeType;
	private int carsAndMeType;
	private int publicTransportAndMeType;
	private int walkingAndMeType;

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

	public int getStreetId() {
		return streetId;
	}

	public void setStreetId(int streetId) {
		this.streetId = streetId;
	}

	public int getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(int streetNumber) {
		this.streetNumber = streetNumber;
	}

	public int getHomeType() {
		return homeType;
	}

	public void setHomeType(int homeType) {
		this.homeType = homeType;
	}

	public String getAddressLatitude() {
		return addressLatitude;
	}

	public void setAddressLatitude(String addressLatitude) {
		this.addressLatitude = addressLatitude;
	}

	public String getAddressLongitude() {
		return addressLongitude;
	}

	public void setAddressLongitude(String addressLongitude) {
		this.addressLongitude = addressLongitude;
	}

	public int getWorkStreetId() {
		return workStreetId;
	}

	public void setWorkStreetId(int workStreetId) {
		this.workStreetId = workStreetId;
	}

	public int getWorkStreetNumber() {
		return workStreetNumber;
	}

	public void setWorkStreetNumber(int workStreetNumber) {
		this.workStreetNumber = workStreetNumber;
	}

	public int getWorkType() {
		return workType;
	}

	public void setWorkType(int workType) {
		this.workType = workType;
	}

	public String getWorkLatitude() {
		return workLatitude;
	}

	public void setWorkLatitude(String workLatitude) {
		this.workLatitude = workLatitude;
	}

	public String getWorkLongitude() {
		return workLongitude;
	}

	public void setWorkLongitude(String workLongitude) {
		this.workLongitude = workLongitude;
	}

	public int getBikesAndMeType() {
		return bikesAndMeType;
	}

	public void setBikesAndMeType(int bikesAndMeType) {
		this.bikesAndMeType = bikesAndMeType;
	}

	public int getCarsAndMeType() {
		return carsAndMeType;
	}

	public void setCarsAndMeType(int carsAndMeType) {
		this.carsAndMeType = carsAndMeType;
	}

	public int getPublicTransportAndMeType() {
		return publicTransportAndMeType;
	}

	public void setPublicTransportAndMeType(int publicTransportAndMeType) {
		this.publicTransportAndMeType = publicTransportAndMeType;
	}

	public int getWalkingAndMeType() {
		return walkingAndMeType;
	}

	public void setWalkingAndMeType(int walkingAndMeType) {
		this.walkingAndMeType = walkingAndMeType;
	}
}
