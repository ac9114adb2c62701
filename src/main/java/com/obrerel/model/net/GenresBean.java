/*
 * Pairs one GenreDetail, reached through the colgrpDetail accessors, with a list of Genre items;
 * both stay null until their setters run.
 */
package com.obrerel.model.net;

import com.obrerel.model.Genre;

import java.util.List;

public class GenresBean {
	 private GenreDetail colgrpDetail;
	 private List<Genre> genres;
	
	public GenreDetail getColgrpDetail() {
		return colgrpDetail;
	}
	public List<Genre> getGenres() {
		return genres;
	}
	public void setColgrpDetail(GenreDetail colgrpDetail) {
		this.colgrpDetail = colgrpDetail;
	}
	public void setGenres(List<Genre> genres) {
		this.genres = genres;
	}
	 
}
