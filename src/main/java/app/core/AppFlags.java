/*
 * Holds process-wide flags and counters as public static fields that any class reads and writes
 * directly. Of the code shown, initAnalytics writes privacyAccepted and initCore writes
 * daemonsStopped.
 */
package app.core;

public class AppFlags {
    public static boolean debugMode = false;
    public static boolean networkReady = false;
    public static int maxRetries = 2;

    public static boolean privacyAccepted = true;

    public static boolean crashReported = false;
    public static boolean daemonsStopped = false;      // Set when the finalizer watchdog daemon is stopped
    public static boolean pendingUpdate = false;
    public static boolean sessionStarted = false;
    public static boolean adsEnabled = false;

    public static int launchCount = 0;
    public static int errorCount = 0;
    public static int PHONE_WIDTH = 0;

}
