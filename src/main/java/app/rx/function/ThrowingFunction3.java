package app.rx.function;

/**
 * Type with three argument types and a result type.
 *
 * @param <T1> the first value type
 * @param <T2> the second value type
 * @param <T3> the third value type
 * @param <R> the result type
 */
public interface ThrowingFunction3<T1, T2, T3, R> {

}
