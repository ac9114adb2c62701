package app.rx.function;

/**
 * A functional interface that has one argument and returns a value and may throw a checked exception.
 *
 * @param <T> the first value type
 * @param <R> the result type
 */
public interface ThrowingFunction<T, R> extends io.reactivex.functions.Function<T, R> {

    /**
     * Apply this function to the given argument.
     *
     * @param t the function argument
     * @return the function result
     * @throws Exception on error
     */
    R apply(T t) throws Exception;
}
