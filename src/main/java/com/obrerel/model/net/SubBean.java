/*
 * Holds a subscription response: a string code and description, detail info, the product list,
 * remaining coins, currency and revenue. Nested static classes model individual subscription
 * records and a product entry. They expose only getters, so no method here writes their fields.
 */
package com.obrerel.model.net;

import com.obrerel.biz.sub.SubDetailInfo;

import java.util.List;

public class SubBean {

    /**
     * A string, so it is compared as text, unlike the int code of SignupLoginBean.
     */
    private String code;
    private String desc;
    private SubDetailInfo subDetailInfo;
    private List<SubProduct> subProducts;
    /**
     * Whole-number coin balance that defaults to 0 when never set.
     */
    private int remainCoin;
    private String currency;
    /**
     * Stored as a double, with the currency held separately as a string; nothing here ties the two
     * together.
     */
    private double revenue;


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public SubDetailInfo getSubDetailInfo() {
        return subDetailInfo;
    }

    public void setSubDetailInfo(SubDetailInfo subDetailInfo) {
        this.subDetailInfo = subDetailInfo;
    }

    public List<SubProduct> getSubProducts() {
        return subProducts;
    }

    public void setSubProducts(List<SubProduct> subProducts) {
        this.subProducts = subProducts;
    }

    public int getRemainCoin() {
        return remainCoin;
    }

    public void setRemainCoin(int remainCoin) {
        this.remainCoin = remainCoin;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    /**
     * Read-only record of one subscription: product, timing, price, renewal, transaction
     * references, callback info, trial flag and type.
     */
    public static class FlutterWaveSub {
        private String productID;
        private long subTime;
        private long expiryTimeMillis;
        /**
         * A long amount whose currency code is kept in priceCurrencyCode; no conversion happens
         * here.
         */
        private long priceAmountMicros;
        private String priceCurrencyCode;
        private boolean autoRenewing;
        private  int txid;
        private String txRef;
        private String orderRef;
        private String callbackInfo;
        /**
         * An int rather than a boolean, returned as stored by getIsTrial.
         */
        private int isTrial;
        private int subType;

        public String getCallbackInfo() {
            return callbackInfo;
        }

        public long getExpiryTimeMillis() {
            return expiryTimeMillis;
        }

        public int getIsTrial() {
            return isTrial;
        }

        public String getOrderRef() {
            return orderRef;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getProductID() {
            return productID;
        }

        public long getSubTime() {
            return subTime;
        }

        public int getSubType() {
            return subType;
        }

        public String getTxRef() {
            return txRef;
        }

        public int getTxid() {
            return txid;
        }

        public boolean isAutoRenewing() {
            return autoRenewing;
        }
    }

    /**
     * Smaller read-only record: product ID, start and expiry times as longs, an auto-renew flag
     * and a trial flag.
     */
    public static class GpSub {

        private String productID;
        private long subTime;
        private long expiryTimeMillis;
        private boolean autoRenewing;
        private int isTrial;


        public long getExpiryTimeMillis() {
            return expiryTimeMillis;
        }

        public boolean isAutoRenewing() {
            return autoRenewing;
        }

        public int getIsTrial() {
            return isTrial;
        }

        public String getProductID() {
            return productID;
        }

        public long getSubTime() {
            return subTime;
        }

    }

    /**
     * Read-only record that carries an order ID and an end time instead of an expiry time.
     */
    public static class BoomCoinSub {

        private String productID;
        private boolean autoRenewing;
        private String orderID;
        private long subTime;
        private int subType;
        private long endTime;
        private int isTrial;

        public long getEndTime() {
            return endTime;
        }

        public int getIsTrial() {
            return isTrial;
        }

        public String getOrderID() {
            return orderID;
        }

        public String getProductID() {
            return productID;
        }

        public long getSubTime() {
            return subTime;
        }

        public int getSubType() {
            return subType;
        }


        public boolean isAutoRenewing() {
            return autoRenewing;
        }
    }

    /**
     * Holds just a product ID and a subscription type.
     */
    public static class BpSub {

        private String productID;
        private int subType;

        public String getProductID() {
            return productID;
        }

        public int getSubType() {
            return subType;
        }


    }

    /**
     * One purchasable product: country code, coin cost, product ID, type, unit, description and
     * two prices kept as strings, so any arithmetic needs parsing first.
     */
    public static class SubProduct {

        private String countryCode;
        private int coin;
        private String productID;
        private int subType;
        private String unit;
        private String price;
        private String descr;

        /**
         * Separate from price; both are returned exactly as stored.
         */
        private String firstMonthPrice;

        public String getCountryCode() {
            return countryCode;
        }

        public int getCoin() {
            return coin;
        }

        public String getProductID() {
            return productID;
        }

        public int getSubType() {
            return subType;
        }

        public String getUnit() {
            return unit;
        }

        public String getPrice() {
            return price;
        }

        public String getDescr() {
            return descr;
        }

        public String getFirstMonthPrice() {
            return firstMonthPrice;
        }
    }
}
