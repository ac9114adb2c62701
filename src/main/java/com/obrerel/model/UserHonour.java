/*
 * Plain serializable set of integer counters that User holds in its userHonour field.
 */
package com.obrerel.model;

import java.io.Serializable;

public class UserHonour implements Serializable {
    public int startParts;
    public int suns;
    public int crowns;
    public int moons;
    public int continuousDays;
    public int stars;
}
