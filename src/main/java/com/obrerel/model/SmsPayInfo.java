/*
 * Describes one SMS charge option: a command text and a port, a coin amount, a price with its
 * unit, an ID and an mccMnc value. All int fields default to 0 and all String fields to null until
 * their setters run.
 */
package com.obrerel.model;

/**
 * short message charge bean
 */
public class SmsPayInfo {

    private String cmd;
    private int coin;
    private int id;
    /**
     * mccMnc 如:01_02
     */
    private String mccMnc;
    private String port;
    private int price;
    private String unit;

    public String getCmd() {
        return cmd;
    }

    public int getCoin() {
        return coin;
    }

    public int getId() {
        return id;
    }

    public String getMccMnc() {
        return mccMnc;
    }

    public String getPort() {
        return port;
    }

    public int getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMccMnc(String mccMnc) {
        this.mccMnc = mccMnc;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
