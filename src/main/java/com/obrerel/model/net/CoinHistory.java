/*
 * Holds consume and recharge coin totals beside a list of transaction records, each with a coin
 * amount, a date value and descriptive strings. Nothing here computes the totals from the records,
 * so they are stored independently and need not equal any sum over historys.
 */
package com.obrerel.model.net;

import java.util.ArrayList;

public class CoinHistory {
    private int consumeTotal;
    /**
     * Typed as ArrayList rather than List, so setHistorys only accepts an ArrayList. A never-set
     * list reads as null.
     */
    private ArrayList<TransRecordHistory> historys;
    private int rechargeTotal;

    public int getConsumeTotal() {
        return consumeTotal;
    }

    public ArrayList<TransRecordHistory> getHistorys() {
        return historys;
    }

    public int getRechargeTotal() {
        return rechargeTotal;
    }

    public void setConsumeTotal(int consumeTotal) {
        this.consumeTotal = consumeTotal;
    }

    public void setHistorys(ArrayList<TransRecordHistory> historys) {
        this.historys = historys;
    }

    public void setRechargeTotal(int rechargeTotal) {
        this.rechargeTotal = rechargeTotal;
    }

    /**
     * Non-static inner class, so every instance is tied to an enclosing CoinHistory. Code outside
     * must create one with outer.new TransRecordHistory().
     */
    public class TransRecordHistory {
        /**
         * No sign or range check is applied to coin. Any value, including 0 or a negative amount,
         * is stored as given.
         */
        private int coin;
        /**
         * Held as a long. An unset value reads as 0.
         */
        private long ddate;
        private String extend;
        private String icon;
        private String message;
        private String title;
        private String transType;

        public int getCoin() {
            return coin;
        }

        public long getDdate() {
            return ddate;
        }

        public String getExtend() {
            return extend;
        }

        public String getIcon() {
            return icon;
        }

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }

        public String getTransType() {
            return transType;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public void setDdate(long ddate) {
            this.ddate = ddate;
        }

        public void setExtend(String extend) {
            this.extend = extend;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTransType(String transType) {
            this.transType = transType;
        }
    }
}
