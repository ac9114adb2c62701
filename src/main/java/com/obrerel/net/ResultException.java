package com.obrerel.net;

import java.io.IOException;

/**
 * A failed request: the server's error code and text from the response envelope, or a local code
 * (2 network unavailable, -1 bad HTTP status, -2 malformed json, -3 any other error).
 */
public class ResultException extends IOException {
    private final int code;
    private String desc;

    public ResultException(int code, String desc) {
        super(desc);
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
