package com.obrerel.ui.mall.view;

import android.webkit.JavascriptInterface;

/**
 * The "UWNC" object of a web page: its callAndroid(json) reaches the listener.
 */
public class AndroidToJs {

    private CallAndroidListener listener;

    public AndroidToJs(CallAndroidListener listener) {
        this.listener = listener;
    }

    public void setListener(CallAndroidListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void callAndroid(String param) {
        CallAndroidListener current = listener;
        if (current != null) {
            current.onCallAndroid(param);
        }
    }
}
