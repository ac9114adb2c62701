/*
 * A serializable record of one exchange: a coin count, a coupon count and a transaction ID. The
 * getter and setter names differ from the field names they read and write.
 */
package com.obrerel.model;

import java.io.Serializable;

public class Coupon implements Serializable {
    private int coins;
    private int coupons;
    private String transID;

    public int getExchangeCoins() {
        return coins;
    }

    public int getExchangeCoupins() {
        return coupons;
    }

    public String getExchangeTransID() {
        return transID;
    }

    public void setExchangeCoins(int exchangeCoins) {
        this.coins = exchangeCoins;
    }

    public void setExchangeCoupins(int exchangeCoupins) {
        this.coupons = exchangeCoupins;
    }

    public void setExchangeTransID(String exchangeTransID) {
        this.transID = exchangeTransID;
    }
}
