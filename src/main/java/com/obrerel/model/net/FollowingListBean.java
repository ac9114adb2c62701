/*
 * Wraps one FollowingInfo under data, which carries an id and a list of People; data stays null
 * until setData is called.
 */
package com.obrerel.model.net;

import com.obrerel.model.People;

import java.util.List;

public class FollowingListBean {
	private FollowingInfo data;
	
	public FollowingInfo getData() {
		return data;
	}

	public void setData(FollowingInfo data) {
		this.data = data;
	}


	/**
	 * Non-static inner class, so creating one with new needs an enclosing FollowingListBean
	 * instance.
	 */
	public class FollowingInfo{
	private List<People> following;
    private String id;
    
    public List<People> getFollowing() {
		return following;
	}
	public String getId() {
		return id;
	}
	public void setFollowing(List<People> following) {
		this.following = following;
	}
	public void setId(String id) {
		this.id = id;
	}
    
}
}
