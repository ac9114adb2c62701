package com.obrerel.model.net;

/**
 * Interface fields are implicitly public static final; the codes are Strings, so compare them with
 * equals.
 */
public interface NetWorkResponseCode {
    /**
     * response code
     * 0 请求成功
     */
    final String RESPONSE_SUCCESS = "0";
    final String ONE_KEY_LOGIN_RESPONSE_UNREGISTERED = "12";
    final String ONE_KEY_LOGIN_RESPONSE_TOKEN_INVALID = "13";
}
