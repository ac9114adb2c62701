/*
 * A response wrapper that pairs an int code with a list of Col items. Both keep their defaults, 0
 * and null, until set.
 */
package com.obrerel.model;

import java.util.List;

public class SlideBean {

    private int code;
    private List<Col> cols;

    public int getCode() {
        return code;
    }

    public List<Col> getCols() {
        return cols;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCols(List<Col> cols) {
        this.cols = cols;
    }
}
