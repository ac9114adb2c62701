// Stand-in for Firebase Performance Monitoring (not served by any registry): keeps the collection setting;
// nothing is measured or sent.
package com.google.firebase.perf;

public final class FirebasePerformance {
    private static FirebasePerformance instance;
    private boolean collectionEnabled;

    private FirebasePerformance() {
    }

    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) instance = new FirebasePerformance();
        return instance;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
