package app.listener;

/**
 * Callback with a readiness signal and a result carrying price and arg as strings.
 */
public interface ResultListener {

    void onReady();

    void onResult(String price, String arg);

}
