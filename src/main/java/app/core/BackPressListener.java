package app.core;

/**
 * Interface for handling back button press in fragments
 */
public interface BackPressListener {
    /**
     * Called on back press; it returns nothing, so it cannot report the press as consumed.
     */
    void onBackPressed();
}
