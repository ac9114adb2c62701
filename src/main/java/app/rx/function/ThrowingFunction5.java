package app.rx.function;

/**
 * Type with five argument types and a result type.
 *
 * @param <T1> the first value type
 * @param <T2> the second value type
 * @param <T3> the third value type
 * @param <T4> the fourth value type
 * @param <T5> the fifth value type
 * @param <R> the result type
 */
public interface ThrowingFunction5<T1, T2, T3, T4, T5, R> {

}
