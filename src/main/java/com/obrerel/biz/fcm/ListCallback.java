package com.obrerel.biz.fcm;

import java.util.List;

/** Receives the unread counts of the content, messages and activity tabs on the main thread. */
public interface ListCallback {
    void onResult(List<Integer> counts);
}
