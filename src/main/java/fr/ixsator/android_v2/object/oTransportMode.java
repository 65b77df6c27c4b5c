package fr.ixsator.android_v2.object;

/**
 * A transport mode; its name picks its picture.
 */
public class oTransportMode {

	private int id;
	/**
	 * Listed by FiltersActivity in name order, since the transport modes are read ORDER BY name.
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
