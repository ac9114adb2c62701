/*
 * Read-only holder of four Strings. No setter or constructor assigns them, so each reads null
 * unless it is filled by other means.
 */
package com.obrerel.model;

public class PrizeRoll {

    private String code;
    private String coin;
    private String desc;
    private String prize;

    public String getCode() {
        return code;
    }

    public String getCoin() {
        return coin;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrize() {
        return prize;
    }
}
