package app.core;

import android.content.Intent;

/**
 * Interface for handling activity results in fragments
 */
public interface ActivityResultListener {
    /**
     * Receives a forwarded result with the activity callback's three values.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
