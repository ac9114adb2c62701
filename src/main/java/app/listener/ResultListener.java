package app.listener;

/**
 * Callback with a readiness signal and a result carrying the share template and button as strings.
 */
public interface ResultListener {

    void onReady();

    void onResult(String shareTemplate, String shareBtn);

}
