/*
 * A serializable country record of name, country code and phone code, with Nigeria as the built-in
 * default.
 */
package com.obrerel.model;

import java.io.Serializable;

public class CountryInfo implements Serializable {
    public String cn;
    public String cc;
    public String pcc;

    public CountryInfo() {
    }

    public CountryInfo(String countryName, String coutryCode, String phoneCode) {
        cn = countryName;
        cc = coutryCode;
        pcc = phoneCode;
    }

    /**
     * Builds a new instance on every call, so callers may change the result without affecting
     * later calls.
     */
    public static CountryInfo getDefaultCountry(){
        return new CountryInfo("Nigeria", "NG", "234");
    }
}
