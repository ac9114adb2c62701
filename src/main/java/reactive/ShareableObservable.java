/*
 * A connectable observable that share turns into a reference-counted shared Observable.
 */
package reactive;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservablePublishAlt;
import io.reactivex.internal.operators.observable.ObservableRefCount;
import io.reactivex.internal.operators.observable.ObservablePublishClassic;
import io.reactivex.observables.ConnectableObservable;

import io.reactivex.functions.Consumer;
import plugins.RxHooks;

public abstract class ShareableObservable<T> extends ConnectableObservable<T> {

    private ConnectableObservable<T> asPublished() {
        // A classic publish instance is rebuilt as ObservablePublishAlt over the same source
        // before ref counting, and any other instance is used as it is.
        if (this instanceof ObservablePublishClassic) {
            return RxHooks.onConnectableAssembly(new ObservablePublishAlt<>(((ObservablePublishClassic<T>) this).publishSource()));
        }
        return this;
    }

    public Observable<T> share() {
        // ObservableRefCount connects upstream when the first observer subscribes and disconnects
        // when the last one disposes.
        return RxHooks.onAssembly(new ObservableRefCount<T>(asPublished()));
    }

    public abstract void subscribeActual(Consumer<? super Disposable> action);
}
