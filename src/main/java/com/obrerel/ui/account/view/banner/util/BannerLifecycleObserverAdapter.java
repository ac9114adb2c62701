/*
 * Bridges an AndroidX lifecycle to a LifecycleCallback: once added as an observer, it logs each
 * ON_START, ON_STOP and ON_DESTROY event and passes it on to the callback along with the owner
 * given at construction.
 */
package com.obrerel.ui.account.view.banner.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import bannerutil.BannerLog;
import bannerutil.LifecycleCallback;

public class BannerLifecycleObserverAdapter implements LifecycleObserver {
    /**
     * Handed back on every callback; the constructor does not register the adapter with this
     * owner's lifecycle.
     */
    private final LifecycleOwner owner;
    private final LifecycleCallback callback;

    public BannerLifecycleObserverAdapter(LifecycleOwner owner, LifecycleCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        BannerLog.log("onDestroy");
        callback.onDestroy(owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        BannerLog.log("onStart");
        callback.onStart(owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        BannerLog.log("onStop");
        callback.onStop(owner);
    }
}
