package com.obrerel.ui.mall.view;

import android.webkit.JavascriptInterface;

/**
 * The "BPNativeWeb" object of a page: BPNativeWeb.BPNativeWeb(json) reaches the listener.
 */
public class OtherJsToNative {

    private final OtherJsWebToJsListener listener;

    public OtherJsToNative(OtherJsWebToJsListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void BPNativeWeb(String jsonData) {
        if (listener != null) {
            listener.onCallNativeWeb(jsonData);
        }
    }
}
