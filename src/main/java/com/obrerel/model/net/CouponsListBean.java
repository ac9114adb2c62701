/*
 * Pairs a coupon count with a list of Coupon objects, and nothing ties the count to the list size,
 * so the two can differ.
 */
package com.obrerel.model.net;

import com.obrerel.model.Coupon;

import java.util.List;

public class CouponsListBean {
    private int coupons;
    private List<Coupon> couponsList;

    public int getCoupons() {
        return coupons;
    }

    public void setCoupons(int coupons) {
        this.coupons = coupons;
    }

    public List<Coupon> getCouponsList() {
        return couponsList;
    }

    public void setCouponsList(List<Coupon> couponsList) {
        this.couponsList = couponsList;
    }
}
