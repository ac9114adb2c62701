package ads;

import com.iab.omid.library.transsnet.adsession.media.a_2;

import adsession.AdSessionEvents;

/**
 * Display lifecycle callbacks. AdAdapter.getAdListener supplies the default implementation.
 */
public interface AdListener2 {

    void onStart();

    void onShown();

    void onFinish(AdSessionEvents adSessionEvents);

    void onFailed(int code, String msg);

    void onComplete();

    void onClose();

    void onMediaStart(a_2 events);
}
