/*
 * A single-method function that maps an input of type T to a result of type R.
 */
package event;

public interface Mapper<T,R> {

    R apply(T input);
}
