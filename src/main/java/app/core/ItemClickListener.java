package app.core;

import android.view.View;

/**
 * Interface for item click events with 2 parameters
 */
public interface ItemClickListener {
    /**
     * Receives the clicked view and an untyped data object.
     */
    void onItemClick(View view, Object data);
}
