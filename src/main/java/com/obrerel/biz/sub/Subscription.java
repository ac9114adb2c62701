package com.obrerel.biz.sub;

/** What the players read of the current subscription; SubscriptionManager holds it. */
public interface Subscription {
    int getSubType();

    int getSubTrialStatus();
}
