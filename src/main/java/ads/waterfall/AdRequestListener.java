package ads.waterfall;

import ads.AdResult;

/**
 * Outcome of one display request started through AdcManager. The loader calls onAdLoaded with the
 * ad it picked, or onAdFailed when it ends without one. The app's listeners name these two
 * callbacks in several ways; each other name is reached through the defaults below, so a
 * listener overrides one name of each.
 */
public interface AdRequestListener {

    default void onAdLoaded(AdResult result) {
        onAdReady(result);
    }

    default void onAdReady(AdResult result) {
        onResult(result);
    }

    default void onResult(AdResult result) {
        onAdShow(result);
    }

    default void onAdShow(AdResult result) {
    }

    default void onAdFailed() {
        onRequestFailed();
    }

    default void onRequestFailed() {
        onAdLoadFailed();
    }

    default void onAdLoadFailed() {
        onAdRequestFinished();
    }

    default void onAdRequestFinished() {
        onSuccess();
    }

    default void onSuccess() {
    }
}
