/*
 * Declares the single callback that receives a Disposable on subscription.
 */
package reactive.disposable;

import io.reactivex.disposables.Disposable;

public interface DisposableObserver {

    void onSubscribe(Disposable d);

}
