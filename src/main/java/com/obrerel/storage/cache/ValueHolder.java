/*
 * Mutable box for one value, null until setValue is called.
 */
package com.obrerel.storage.cache;

public class ValueHolder<V> {
    private V value;
    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
