/*
 * Serializable record of a track's music ID, cover, name and artist.
 */
package com.obrerel.model;

import java.io.Serializable;

public class BpcInfoBean implements Serializable {
    public String musicID;
    public String cover;
    public String name;
    public String artist;
}
