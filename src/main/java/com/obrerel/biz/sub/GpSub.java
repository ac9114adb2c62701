/*
 * Serializable record of one store subscription: product id, expiry time, subscriber email, trial
 * flag, subscription time and auto-renew flag. fromJson builds it from a JSONObject.
 */
package com.obrerel.biz.sub;

import java.io.Serializable;

import org.json.JSONObject;

public class GpSub implements Serializable {
    private long expiryTimeMillis;
    private boolean autoRenewing;
    private String productID;
    private String subEmail;
    private int isTrial;
    private long subTime;

    /**
     * Returns null only for a null json. Every field is read with an opt getter, so a missing key
     * leaves a default instead of failing: "" for the strings, 0 for the numbers and false for
     * autoRenewing. For example, {"productID":"p1"} yields expiry 0 and isTrial 0.
     */
    public static GpSub fromJson(JSONObject json) {
        if (json == null)
            return null;

        GpSub gpSub = new GpSub();
        try {
            gpSub.setProductID(json.optString("productID"));
            gpSub.setExpiryTimeMillis(json.optLong("expiryTimeMillis"));
            gpSub.setSubEmail(json.optString("subEmail"));
            gpSub.setIsTrial(json.optInt("isTrial"));
            gpSub.setSubTime(json.optLong("subTime"));
            gpSub.setAutoRenewing(json.optBoolean("autoRenewing"));
        } catch (Exception e) {
        }

        return gpSub;
    }

    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public int getIsTrial() {
        return isTrial;
    }

    public String getProductID() {
        return productID;
    }

    public String getSubEmail() {
        return subEmail;
    }

    public long getSubTime() {
        return subTime;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setExpiryTimeMillis(long expiryTimeMillis) {
        this.expiryTimeMillis = expiryTimeMillis;
    }

    public void setIsTrial(int isTrial) {
        this.isTrial = isTrial;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setSubEmail(String subEmail) {
        this.subEmail = subEmail;
    }

    public void setSubTime(long subTime) {
        this.subTime = subTime;
    }
}
