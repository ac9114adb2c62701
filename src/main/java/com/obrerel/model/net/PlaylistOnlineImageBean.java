/*
 * Wraps one list of OnlineImg entries, stored and returned as the same list reference.
 */
package com.obrerel.model.net;

import com.obrerel.model.OnlineImg;

import java.util.List;

public class PlaylistOnlineImageBean {

	private List<OnlineImg> images;

	public List<OnlineImg> getImages() {
		return images;
	}

	public void setImages(List<OnlineImg> images) {
		this.images = images;
	}
}
