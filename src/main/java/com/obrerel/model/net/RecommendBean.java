/*
 * Groups a list of songs with a list of Col collections; both lists are stored and returned by
 * reference and may be null.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;
import com.obrerel.model.Music;

import java.util.List;

public class RecommendBean {

	private List<Music> musics;
	private List<Col> cols;

	public List<Col> getCols() {
		return cols;
	}

	public List<Music> getMusics() {
		return musics;
	}

	public void setCols(List<Col> cols) {
		this.cols = cols;
	}

	public void setMusics(List<Music> musics) {
		this.musics = musics;
	}
}
