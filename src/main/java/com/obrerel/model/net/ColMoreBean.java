/*
 * Gathers Col, Genre and People lists and one GrpDetail from a single response, each stored and
 * returned as is without copying.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;
import com.obrerel.model.Genre;
import com.obrerel.model.People;

import java.util.List;

public class ColMoreBean {
    private List<Col> cols;
    private List<Genre> genres;
    /**
     * A single object, not a list, despite its plural name. It stays null until set.
     */
    private GrpDetail grpDetails;
    private List<People> peoples;

    public List<Col> getCols() {
        return this.cols;
    }

    public List<Genre> getGenres() {
        return this.genres;
    }

    public GrpDetail getGrpDetails() {
        return this.grpDetails;
    }

    public List<People> getPeoples() {
        return this.peoples;
    }

    public void setCols(List<Col> cols) {
        this.cols = cols;
    }

    public void setGenres(List<Genre> genres) {
        this.genres = genres;
    }

    public void setGrpDetails(GrpDetail grpDetails) {
        this.grpDetails = grpDetails;
    }

    public void setPeoples(List<People> peoples) {
        this.peoples = peoples;
    }
}
