/*
 * Wraps a single list of Col entries under playlists, stored and returned as is.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;

import java.util.List;

public class PlaylistBean {

	private List<Col> playlists;

	public List<Col> getPlaylists() {
		return playlists;
	}

	public void setPlaylists(List<Col> playlists) {
		this.playlists = playlists;
	}
}
