/*
 * Carries a home page payload: a cached country code, two lists of Group in grps and mutableGrps,
 * a list of royalHosts strings, two version numbers and the isShowBoomSing value. The class only
 * stores and returns these values and does not compare versions itself.
 */
package com.obrerel.model.net;

import com.obrerel.model.Group;

import java.util.List;

public class GetMusicHomeBean {
	private String cacheCountryCode;
	private List<Group> grps;
	private List<Group> mutableGrps;
	private List<String> royalHosts;
	/**
	 * Both versions are ints and read 0 when never set, so a version of 0 cannot be told apart
	 * from a missing one.
	 */
	private int nowDataVersion;
	private int royalHostVersion;
	/**
	 * Kept as a String rather than a boolean, so callers test its text.
	 */
	private String isShowBoomSing;

	public String getCacheCountryCode() {
		return cacheCountryCode;
	}

	public List<Group> getGrps() {
		return grps;
	}

	public String getIsShowBoomSing() {
		return isShowBoomSing;
	}

	public List<Group> getMutableGrps() {
		return mutableGrps;
	}

	public int getNowDataVersion() {
		return nowDataVersion;
	}

	public int getRoyalHostVersion() {
		return royalHostVersion;
	}

	public List<String> getRoyalHosts() {
		return royalHosts;
	}

	public void setCacheCountryCode(String cacheCountryCode) {
		this.cacheCountryCode = cacheCountryCode;
	}

	public void setGrps(List<Group> grps) {
		this.grps = grps;
	}

	public void setIsShowBoomSing(String isShowBoomSing) {
		this.isShowBoomSing = isShowBoomSing;
	}

	public void setMutableGrps(List<Group> mutableGrps) {
		this.mutableGrps = mutableGrps;
	}

	public void setNowDataVersion(int nowDataVersion) {
		this.nowDataVersion = nowDataVersion;
	}

	public void setRoyalHostVersion(int royalHostVersion) {
		this.royalHostVersion = royalHostVersion;
	}

	public void setRoyalHosts(List<String> royalHosts) {
		this.royalHosts = royalHosts;
	}
}
