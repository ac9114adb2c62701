/*
 * Public-field record of a shop's name, phone, country, city and address.
 */
package com.obrerel.model;

public class CardShopInfo {
    public String country;
    public String city;
    public String addr;
    public String shopName;
    public String phone;

}
