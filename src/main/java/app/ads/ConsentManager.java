/*
 * Wraps the User Messaging Platform consent state in a single lazily created instance.
 * requestConsentUpdate first refreshes the consent information. When that succeeds, it loads and
 * shows the consent form only if the platform says one is needed. Errors from either step, and the
 * form's dismissal result, all reach the caller's FormCallback.onError.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * UMP 同意管理。
 */
public final class ConsentManager {

    // volatile + 双重检查锁：防止 JIT/CPU 重排序导致的半初始化对象问题
    private static volatile ConsentManager instance;
    /**
     * Obtained once from the context passed to the first getInstance call.
     */
    private final ConsentInformation consentInfo;

    private ConsentManager(Context context) {
        this.consentInfo = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * The context is used only when the instance is created; the contexts passed to later calls
     * are ignored.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConsentManager.class) {
                if (instance == null) {
                    instance = new ConsentManager(context);
                }
            }
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInfo.canRequestAds();
    }

    public interface FormCallback {
        void onError(FormError error);
    }

    public void requestConsentUpdate(Activity activity, FormCallback callback) {
        // No debug settings are applied, and users are not tagged as under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(null)
                .setTagForUnderAgeOfConsent(false)
                .build();

        // The update runs asynchronously. Only on success does it go on to the form step; on
        // failure the error is reported and no form is shown.
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                () -> loadConsentFormIfRequired(activity, callback),
                error -> notifyConsentError(callback, error)
        );
    }

    private static void loadConsentFormIfRequired(Activity activity, FormCallback callback) {
        // The platform reports the dismissal through this listener. It can pass a null error when
        // nothing failed, and that null is forwarded to onError unchanged.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                error -> notifyFormError(callback, error)
        );
    }

    private static void notifyConsentError(FormCallback callback, FormError error) {
        callback.onError(error);
    }

    private static void notifyFormError(FormCallback callback, FormError error) {
        callback.onError(error);
    }
}
