/*
 * Fetches a CommonCode for a key and a numeric type through the main API client as an RxJava
 * Observable; the three static ints hold the type values 1, 2 and 3.
 */
package com.obrerel.kit.function;

import com.obrerel.model.net.CommonCode;

import io.reactivex.Observable;
import app.net.ApiClient;

public class CommonCodeApi {
    public static int typeOne = 1;
    public static int typeTwo = 2;
    public static int typeThree = 3;

    public static Observable<CommonCode> fetchCommonCode(String key, int type) {
        return ApiClient.getMainApi().getCommonCode(key, type);
    }

}
