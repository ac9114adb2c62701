/*
 * An immutable value paired with a timestamp and its TimeUnit. Equality and hashing cover all
 * three fields; a null value is allowed, but a null unit is rejected at construction.
 */
package app.rx;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.TimeUnit;

public final class Timed<T> {
    final T value;
    final long time;
    final TimeUnit unit;

    public Timed(T value, long time, TimeUnit unit) {
        this.value = value;
        this.time = time;
        this.unit = ObjectHelper.requireNonNull(unit, "unit is null");
    }

    public long getTime() {
        return time;
    }

    public T getValue() {
        return value;
    }

    @Override public boolean equals(Object o) {

        if (o instanceof Timed) {
            Timed<?> v = (Timed<?>) o;
            return ObjectHelper.equals(value, v.value)
                    && time == v.time
                    && ObjectHelper.equals(unit, v.unit);
        }
        return false;
    }

    @Override public int hashCode() {
        int hash = value != null ? value.hashCode() : 0;
        // Shifts the upper bits of time down before the int cast, so timestamps that differ only
        // in their high bits still change the hash.
        hash = hash * 31 + (int) (time ^ (time >>> 31));
        hash = hash * 31 + unit.hashCode();
        return hash;
    }

    @Override public String toString() {
        return "Timed[time=" + time + ", unit=" + unit + ", value=" + value + "]";
    }
}
