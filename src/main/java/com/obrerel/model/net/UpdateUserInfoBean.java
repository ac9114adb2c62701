/*
 * Serializable holder of a code, description and user name with getters only. Its private fields
 * are filled reflectively, for example by deserialization.
 */
package com.obrerel.model.net;

import java.io.Serializable;

public class UpdateUserInfoBean implements Serializable {
    private int code;
    private String desc;
    private String userName;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getUserName() {
        return userName;
    }
}
