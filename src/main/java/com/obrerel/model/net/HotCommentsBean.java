/*
 * Holds a list of Comment objects with a separate int count; nothing ties the count to the list
 * size, so the two can differ.
 */
package com.obrerel.model.net;

import com.obrerel.model.Comment;

import java.util.List;

public class HotCommentsBean {
	private List<Comment> hotComments;
	private int hotCommentsCount;
	public List<Comment> getHotComments() {
		return hotComments;
	}
	public int getHotCommentsCount() {
		return hotCommentsCount;
	}
	public void setHotComments(List<Comment> hotComments) {
		this.hotComments = hotComments;
	}
	public void setHotCommentsCount(int hotCommentsCount) {
		this.hotCommentsCount = hotCommentsCount;
	}
	

}
