/*
 * Adds a signLogSource string to NativeBaseBean and is Serializable, so instances can go through
 * Java serialization.
 */
package com.obrerel.model;

import java.io.Serializable;

public class WebLoginBean extends NativeBaseBean implements Serializable {
    /**
     * Package-private, so classes in this package can read it without the getter.
     */
    String signLogSource;


    public String getSignLogSource() {
        return signLogSource;

    }

    public void setSignLogSource(String signLogSource) {
        this.signLogSource = signLogSource;
    }


}
