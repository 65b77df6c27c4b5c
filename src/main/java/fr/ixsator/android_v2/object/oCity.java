/*
 * Plain holder of a city's id and name, filled through setters; stop labels show the name.
 */
package fr.ixsator.android_v2.object;

/**
 * A city of the network.
 */
public class oCity {

	private int id;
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
