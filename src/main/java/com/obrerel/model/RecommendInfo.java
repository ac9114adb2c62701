/*
 * Read-only record of one recommended user, its afid and name, plus the name and version of the
 * engine that recommended it; no code here writes its fields.
 */
package com.obrerel.model;

import java.io.Serializable;

/**
 * A recommended user and the engine that recommended it.
 */
public class RecommendInfo implements Serializable {

    private int afid;
    private String userName;
    private String rcmdEngine;
    private String rcmdEngineVersion;

    public int getAfid() {
        return afid;
    }

    public String getUserName() {
        return userName;
    }

    public String getRcmdEngine() {
        return rcmdEngine;
    }

    public String getRcmdEngineVersion() {
        return rcmdEngineVersion;
    }
}
