package app.state.listener;

/**
 * Told by a StateTracker of each new state.
 */
public interface StateListener<T> {

    void onStateChanged(T state);
}
