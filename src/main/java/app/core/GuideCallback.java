package app.core;

/**
 * Told once the app's core init has finished (see AppInitializer.setCallback).
 */
public interface GuideCallback {
    void onReady();
}
