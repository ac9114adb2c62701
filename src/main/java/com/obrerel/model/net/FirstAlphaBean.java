/*
 * Holds a pair of strings, an ID and a name, with one getter and one setter for each and no
 * checks.
 */
package com.obrerel.model.net;

public class FirstAlphaBean {
	private String firstAlphaID;
	private String name;
	public String getFirstAlphaID() {
		return firstAlphaID;
	}
	public String getName() {
		return name;
	}
	public void setFirstAlphaID(String firstAlphaID) {
		this.firstAlphaID = firstAlphaID;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
