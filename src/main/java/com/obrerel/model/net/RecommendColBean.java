/*
 * Holds recommended collections; getCols returns the list as held, or null if never set.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;
import java.io.Serializable;
import java.util.List;

/**
 * Recommended collections.
 */
public class RecommendColBean implements Serializable {

    private List<Col> cols;

    public List<Col> getCols() {
        return cols;
    }
}
