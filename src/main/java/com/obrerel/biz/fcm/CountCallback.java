package com.obrerel.biz.fcm;

/** Receives one unread count on the main thread. */
public interface CountCallback {
    void onResult(Integer count);
}
