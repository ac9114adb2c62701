/*
 * Receives a login outcome, each tagged with the caller's from string.
 */
package social;

public interface LoginCallback {
    void onSuccess(String from, String token);

    void onError(String from, Exception e);

    void onCancel(String from);
}
