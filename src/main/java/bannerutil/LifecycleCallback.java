package bannerutil;

import androidx.lifecycle.LifecycleOwner;

/**
 * Receives the start, stop and destroy events of the owner a banner is bound to.
 */
public interface LifecycleCallback {
    void onStart(LifecycleOwner owner);

    void onStop(LifecycleOwner owner);

    void onDestroy(LifecycleOwner owner);
}
