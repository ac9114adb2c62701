/*
 * Callback set receiving a SubscriptionHandle, each item, an error and completion.
 */
package app.observer;

import app.subscription.SubscriptionHandle;

public interface Observer2<T> {

    void onSubscribe(SubscriptionHandle handle);

    void onNext(T response);

    void onError(Throwable t);

    void onComplete();
}
