package fr.ixsator.android_v2.object;

/**
 * A transport network, such as the bus or the train network.
 */
public class oNetwork {

	private int id;
	/**
	 * getNetworkByName looks a network up by this name.
	 */
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
