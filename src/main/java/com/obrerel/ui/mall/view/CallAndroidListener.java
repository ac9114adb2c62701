package com.obrerel.ui.mall.view;

/** Receives the JSON a web page hands to the app through AndroidToJs. */
public interface CallAndroidListener {
    void onCallAndroid(String param);
}
