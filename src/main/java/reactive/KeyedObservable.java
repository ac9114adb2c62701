/*
 * Observable base that carries a key fixed at construction for its subclasses.
 */
package reactive;

import io.reactivex.Observable;

public abstract class KeyedObservable<K, T> extends Observable<T> {

    final K key;

    protected KeyedObservable(K key) {
        this.key = key;
    }

}
