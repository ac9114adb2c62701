package com.obrerel.ui.mall.view;

/** Receives the JSON a page posts through its "BPNativeWeb" object. */
public interface OtherJsWebToJsListener {
    void onCallNativeWeb(String jsonData);
}
