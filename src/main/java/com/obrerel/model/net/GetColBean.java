/*
 * Groups three independent result lists, of Col, People and Genre; any of them stays null when not
 * set, so callers must check each one separately.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;
import com.obrerel.model.Genre;
import com.obrerel.model.People;

import java.util.List;

public class GetColBean {
	 private List<Col> cols;
	 private List<People> peoples;
	 private List<Genre> genres;

	public List<Col> getCols() {
		return cols;
	}

	public List<Genre> getGenres() {
		return genres;
	}

	public List<People> getPeoples() {
		return peoples;
	}

	public void setCols(List<Col> cols) {
		this.cols = cols;
	}

	public void setGenres(List<Genre> genres) {
		this.genres = genres;
	}

	public void setPeoples(List<People> peoples) {
		this.peoples = peoples;
	}
	 
	 
}
