/*
 * Serializable holder of a single long colID, which reads 0 until setColID runs.
 */
package com.obrerel.model.net;

import java.io.Serializable;

public class NewCreateColResponse implements Serializable {
    private long colID;

    public void setColID(long colID) {
        this.colID = colID;
    }

    public long getColID() {
        return colID;
    }
}
