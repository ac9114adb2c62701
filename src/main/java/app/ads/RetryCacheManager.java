/*
 * Schedules delayed re-caching of an ad space on the main looper after a caching attempt.
 * scheduleRetry counts attempts per process key, built from the space id and fallback type, and
 * checks the space's retry limit and error codes. It then posts a message whose what is the key's
 * hash code, and handleMessage restarts caching through AdcManager with the saved scene, fallback
 * type and open type. cancelRetry and each new schedule remove pending messages with the same
 * code, so at most one retry per key waits at a time.
 */
package app.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;

import ads.AdErrorFilter;
import app.ads.cache.AdCachingProcess;

import java.util.HashMap;
import java.util.Map;

public class RetryCacheManager {

    /**
     * Retries already scheduled per process key. The count is reset when a call carries no error
     * codes, or on a cancel without forcePreload.
     */
    private Map<String, Integer> retryCounts = new HashMap<>();

    private final Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            String adId = (String) message.obj;
            Bundle data = message.getData();
            String openType = null;
            // A missing bundle leaves fallback type 2; a stored 0 is also mapped to 2 below.
            int fallbackType = 2;
            AdScene adScene = null;
            if (data != null) {
                fallbackType = data.getInt("fallbackType");
                openType = data.getString("openType");
                // Only these two spaces carry a scene in the bundle, matching what scheduleRetry
                // stores.
                if (TextUtils.equals("lite-anchor", adId) || TextUtils.equals("lite-play-audio", adId)) {
                    adScene = (AdScene) data.getSerializable("adScene");
                }
            }
            AdcManager.getInstance().startCachingWithKeys(adId, adScene, fallbackType == 0 ? 2 : fallbackType, true, openType);
        }
    };

    /**
     * Example with a retry count of 3: n of 0, 1 and 2 go ahead and n of 3 stops. When error codes
     * are present, retrying continues only if some GO or GM placement reports an error that
     * AdErrorFilter calls ignorable; with no error codes it continues.
     */
    private boolean shouldStopRetry(AdSpace retryAdSpace, int n, Map<AdPlacement, Integer> errorCodes) {
        if (null == retryAdSpace || retryAdSpace.getRetryCount() <= 0 || n >= retryAdSpace.getRetryCount()) {
            return true;
        }
        if (errorCodes != null && !errorCodes.isEmpty()) {
            for (AdPlacement adPlacement : errorCodes.keySet()) {
                String source = adPlacement.getSource();
                if (TextUtils.equals("GO", source) || TextUtils.equals("GM", source)) {
                    Integer errorCode = errorCodes.get(adPlacement);
                    if (null != errorCode && AdErrorFilter.isIgnorableError(source, errorCode)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }


    private static final class InstanceHolder {
        private static final RetryCacheManager INSTANCE = new RetryCacheManager();
    }

    public static RetryCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private RetryCacheManager() {}


    public void scheduleRetry(String adSpaceId, AdScene adScene, int fallbackType, String openType, Map<AdPlacement, Integer> errorCodes) {
        // Fallback type 1 is never retried.
        if (fallbackType == 1) {
            return;
        }
        String processKey = AdCachingProcess.buildProcessKey(adSpaceId, fallbackType);
        AdSpace retryAdSpace = AdcManager.getInstance().getSpace(adSpaceId);
        int processKeyCode = processKey.hashCode();
        // Cancels any retry already waiting for this key, so the new one replaces it.
        retryHandler.removeMessages(processKeyCode);
        if (errorCodes == null || errorCodes.isEmpty()) {
            retryCounts.remove(processKey);
        }
        Integer retryTimes = retryCounts.get(processKey);
        int n = retryTimes == null ? 0 : retryTimes;
        if (shouldStopRetry(retryAdSpace, n, errorCodes)) {
            return;
        }
        // delay = (x + 2 * n) seconds
        long retryTime = n * 2L;
        // Example: a retry interval of 5 gives 5 s for the first retry, then 7 s and 9 s.
        long cachingTime = retryAdSpace.getRetryTimeInterval() + retryTime;
        long time = cachingTime * 1000L;
        Message message = retryHandler.obtainMessage();
        message.what = processKeyCode;
        message.obj = adSpaceId;
        Bundle data = new Bundle();
        data.putString("openType", openType);
        data.putInt("fallbackType", fallbackType);
        if (TextUtils.equals("lite-anchor", adSpaceId) || TextUtils.equals("lite-play-audio", adSpaceId)) {
            data.putSerializable("adScene", adScene);
        }
        message.setData(data);
        retryHandler.sendMessageDelayed(message, time);
        // The count is raised only after the message is posted.
        retryCounts.put(processKey, n + 1);
    }

    /**
     * forcePreload keeps the retry count so the limit still applies. Pending messages are removed
     * only for a non-empty space id.
     */
    public void cancelRetry(String adSpaceId, int fallbackType, boolean forcePreload) {
        if (fallbackType == 1) {
            return;
        }
        String processKey = AdCachingProcess.buildProcessKey(adSpaceId, fallbackType);
        if (!forcePreload) {
            retryCounts.remove(processKey);
        }
        if (!TextUtils.isEmpty(adSpaceId)) {
            int processKeyCode = processKey.hashCode();
            retryHandler.removeMessages(processKeyCode);
        }
    }
}
