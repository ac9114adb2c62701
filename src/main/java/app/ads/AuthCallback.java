package app.ads;

/**
 * Receives the outcome of a reward flow: true when the guarded action (a download) may go ahead.
 */
public interface AuthCallback {
    void onResult(boolean allow);
}
