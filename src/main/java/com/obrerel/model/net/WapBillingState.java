/*
 * Holds a description, a remaining coin count and an integer status code with plain accessors.
 * Unset ints read as 0, so a status of 0 cannot be told apart from no status at all.
 */
package com.obrerel.model.net;

public class WapBillingState {
    private String desc;
    private int remainCoin ;
    private int status ;

    public String getDesc() {
        return desc;
    }

    public int getRemainCoin() {
        return remainCoin;
    }

    public int getStatus() {
        return status;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRemainCoin(int remainCoin) {
        this.remainCoin = remainCoin;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
