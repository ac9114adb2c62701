/*
 * Pairs a token string with a DynamicConfig object. Both stay null until set, and the setter
 * stores the config reference as passed.
 */
package com.obrerel.model.net;

public class TokenBean {
    private String token;
    private DynamicConfig dynamicConfig;

    public DynamicConfig getDynamicConfig() {
        return dynamicConfig;
    }

    public String getToken() {
        return token;
    }

    public void setDynamicConfig(DynamicConfig dynamicConfig) {
        this.dynamicConfig = dynamicConfig;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
