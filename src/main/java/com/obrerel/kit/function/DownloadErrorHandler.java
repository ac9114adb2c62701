package com.obrerel.kit.function;

/**
 * The "quota error already reported" flag of the download queue: set when the first such error is
 * shown, cleared once the queue has drained.
 */
public class DownloadErrorHandler {

    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        DownloadErrorHandler.enabled = enabled;
    }
}
