// Stand-in for the AppsFlyer SDK (served, but it reports installs and events to AppsFlyer's servers, which
// can't be reached here): events are kept in memory and sent nowhere; a start reports no conversion data and
// no deep link.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final List<String> loggedEvents = new ArrayList<>();
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean enabled) {
    }

    public void setOutOfStore(String store) {
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    /** No attribution service here: conversion data fails and no deep link is found. */
    public void start(Context context) {
        if (conversionListener != null) conversionListener.onConversionDataFail("attribution service not available");
        if (deepLinkListener != null) deepLinkListener.onDeepLinking(new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null));
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        loggedEvents.add(eventName);
    }
}
