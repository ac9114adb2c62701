package ads;

import com.iab.omid.library.transsnet.adsession.media.MediaEvents;

import com.iab.omid.library.transsnet.adsession.AdEvents;

/**
 * Display lifecycle callbacks: onStart is a click, onComplete and onFinish an impression, onShown
 * an earned reward. AdAdapter.getAdListener supplies the default implementation.
 */
public interface AdListener2 {

    void onStart();

    void onShown();

    void onFinish(AdEvents adSessionEvents);

    void onFailed(int code, String msg);

    void onComplete();

    void onClose();

    void onMediaStart(MediaEvents events);

    // The network adapters report through the names below, which stand for the callbacks above.

    /** A click. */
    default void onAdClick() {
        onStart();
    }

    default void onAdClicked() {
        onStart();
    }

    default void onClick() {
        onStart();
    }

    default void onClicked() {
        onStart();
    }

    /** The ad was shown (impression). */
    default void onAdShown() {
        onComplete();
    }

    default void onAdShow() {
        onComplete();
    }

    default void onShow() {
        onComplete();
    }

    default void onAdImpression() {
        onComplete();
    }

    default void onImpression() {
        onComplete();
    }

    /** The user earned the reward. */
    default void onRewardEarned() {
        onShown();
    }

    default void onReward() {
        onShown();
    }
}
