package reactive;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservablePublishAlt;
import io.reactivex.internal.operators.observable.ObservableRefCount;
import io.reactivex.internal.operators.observable.d1_2;

import app.rx.function.ConsumerAction;
import plugins.RxHooks;

public abstract class ShareableObservable<T> extends Observable<T> {

    /**
     * A d1_2 instance is replaced by a publishing connectable over its a(). Any other instance is
     * returned unchanged.
     */
    private ShareableObservable<T> asPublished() {
        if (this instanceof d1_2) {
            return RxHooks.onConnectableAssembly(new ObservablePublishAlt<>(((d1_2<T>) this).a()));
        }
        return this;
    }

    /**
     * Ref-counting the published source lets concurrent subscribers share one upstream
     * subscription.
     */
    public Observable<T> share() {
        return RxHooks.onAssembly(new ObservableRefCount<T>(asPublished()));
    }

    public abstract void subscribeActual(ConsumerAction<? super Disposable> action);
}
