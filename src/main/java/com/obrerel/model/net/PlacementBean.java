/*
 * Carries the configuration of one named placement: five separate placement ID strings, each under
 * its own prefix, plus the ordered list prority. Fields are set and read through plain accessors
 * with no validation, so any ID may be null.
 */
package com.obrerel.model.net;

import java.util.List;

public class PlacementBean {

	private String name;
	private String fbPlacementID;
	private String goPlacementID;
	private String bpPlacementID;
	private String opPlacementID;
	private String tsPlacementID;
	/**
	 * The order is kept as given, and nothing here checks that its entries match the five ID
	 * fields.
	 */
	private List<String> prority;

	public String getName() {
		return name;
	}

	public String getFbPlacementID() {
		return fbPlacementID;
	}

	public String getGoPlacementID() {
		return goPlacementID;
	}

	public String getBpPlacementID() {
		return bpPlacementID;
	}

	public String getOpPlacementID() {
		return opPlacementID;
	}

	public String getTsPlacementID() {
		return tsPlacementID;
	}

	public List<String> getPrority() {
		return prority;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFbPlacementID(String fbPlacementID) {
		this.fbPlacementID = fbPlacementID;
	}

	public void setGoPlacementID(String goPlacementID) {
		this.goPlacementID = goPlacementID;
	}

	public void setBpPlacementID(String bpPlacementID) {
		this.bpPlacementID = bpPlacementID;
	}

	public void setOpPlacementID(String opPlacementID) {
		this.opPlacementID = opPlacementID;
	}

	public void setTsPlacementID(String tsPlacementID) {
		this.tsPlacementID = tsPlacementID;
	}

	public void setPrority(List<String> prority) {
		this.prority = prority;
	}
}
