package fr.ixsator.android_v2.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A favourite change for the member service: the local id of what the favourite keeps, whether
 * it is added (1) or removed (0), and the member's id.
 */
public abstract class JsonFavorite {

	/**
	 * Subclasses set this through their own named setter; it is sent as "Id".
	 */
	protected int id;
	private int add;
	private int idSubscription;

	public int getId() {
		return id;
	}

	public int getAdd() {
		return add;
	}

	/**
	 * 1 to add, 0 to remove.
	 */
	public void setAdd(int add) {
		this.add = add;
	}

	public int getIdSubscription() {
		return idSubscription;
	}

	public void setIdSubscription(int idSubscription) {
		this.idSubscription = idSubscription;
	}

	/**
	 * The fields as the member service reads them.
	 */
	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("Id", id).put("Add", add).put("IdSubscription", idSubscription);
	}
}
