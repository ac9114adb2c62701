/*
 * Carries the reply to a signup or login call: a token, a numeric code with its description, a
 * verification code type and a DynamicConfig. All fields are plain values with unchecked
 * accessors.
 */
package com.obrerel.model.net;

import java.io.Serializable;

public class SignupLoginBean implements Serializable {
    private String token;
    /**
     * Stored as an int here, unlike the string code in SubBean.
     */
    private int code;
    private String desc;

    private int verifyCodeType;

    private DynamicConfig dynamicConfig;

    public int getVerifyCodeType() {
        return verifyCodeType;
    }

    public void setVerifyCodeType(int verifyCodeType) {
        this.verifyCodeType = verifyCodeType;
    }

    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }

    public DynamicConfig getDynamicConfig() {
        return dynamicConfig;
    }

    public void setDynamicConfig(DynamicConfig dynamicConfig) {
        this.dynamicConfig = dynamicConfig;
    }
}
