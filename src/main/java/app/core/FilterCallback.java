package app.core;

/**
 * Callback that tests an item
 */
public interface FilterCallback {
    /**
     * Returns true when the untyped item passes the test.
     */
    boolean test(Object item);
}
