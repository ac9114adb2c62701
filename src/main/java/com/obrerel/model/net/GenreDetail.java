/*
 * Describes a group with an int ID, an int layout, a type string and a name; the ints read 0 and
 * the strings null until set.
 */
package com.obrerel.model.net;

public class GenreDetail {
	private int countryGrpID;
	private String grpType;
	private int layout;
	private String name;

	public int getCountryGrpID() {
		return countryGrpID;
	}

	public String getGrpType() {
		return grpType;
	}

	public int getLayout() {
		return layout;
	}

	public String getName() {
		return name;
	}

	public void setCountryGrpID(int countryGrpID) {
		this.countryGrpID = countryGrpID;
	}

	public void setGrpType(String grpType) {
		this.grpType = grpType;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setName(String name) {
		this.name = name;
	}

}
