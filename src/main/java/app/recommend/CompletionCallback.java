package app.recommend;

/**
 * Reports whether an operation succeeded, with the id of the collection it created (-1 on failure).
 */
public interface CompletionCallback {
    void onComplete(boolean success, long colId);
}
