/*
 * Carries a list of coupon exchange history records, read and replaced through getHistorys and
 * setHistorys; the list is null until set.
 */
package com.obrerel.model.net;

import com.obrerel.model.CouponExchangeHistory;

import java.util.List;

public class CouponsExchangeCoinBean {
    private List<CouponExchangeHistory> historys;

    public List<CouponExchangeHistory> getHistorys() {
        return historys;
    }

    public void setHistorys(List<CouponExchangeHistory> historys) {
        this.historys = historys;
    }

}
