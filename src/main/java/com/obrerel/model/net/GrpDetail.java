/*
 * Serializable record of a group with a string ID, description, image string and name. Unlike
 * GenreDetail, countryGrpID here is a String, so values moving between the two types need
 * conversion.
 */
package com.obrerel.model.net;

import java.io.Serializable;

public class GrpDetail implements Serializable {
	private String countryGrpID;
	private String descr;
	private String grpImg;
	private String name;

	public String getCountryGrpID() {
		return countryGrpID;
	}

	public String getDescr() {
		return descr;
	}

	public String getGrpImg() {
		return grpImg;
	}

	public String getName() {
		return name;
	}

	public void setCountryGrpID(String countryGrpID) {
		this.countryGrpID = countryGrpID;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public void setGrpImg(String grpImg) {
		this.grpImg = grpImg;
	}

	public void setName(String name) {
		this.name = name;
	}

}
