/*
 * Holds one page's collection list; getCols returns it as held, or null if unset.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;
import java.io.Serializable;
import java.util.List;

/**
 * A page of collections.
 */
public class CollistBean implements Serializable {

    private List<Col> cols;

    public List<Col> getCols() {
        return cols;
    }
}
