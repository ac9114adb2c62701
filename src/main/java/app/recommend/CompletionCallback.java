package app.recommend;

/**
 * Reports whether an operation succeeded, with a timestamp.
 */
public interface CompletionCallback {
    void onComplete(boolean success, long timeStamp);
}
