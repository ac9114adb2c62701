/*
 * Two int values, price and coin, with getters only; nothing here assigns them.
 */
package com.obrerel.model;

public class WebBilling {

    private int price;

    private int coin;

    public int getCoin() {
        return coin;
    }

    public int getPrice() {
        return price;
    }


}
