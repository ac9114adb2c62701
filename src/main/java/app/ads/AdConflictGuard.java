/*
 * Decides whether an ad of type 1 (lite-startup), 2 (lite-play-interstitial) or 3
 * (lite-play-audio) must be held back, using two timers. One is a shared conflict window that
 * starts at the most recent recorded show of any of these spaces. The other is each type's own
 * self interval, which starts at that type's last show. recordShow updates both timers and writes
 * them to preferences. The constructor reads them back, so the windows carry over across process
 * restarts. shouldBlock reads this shared state, so a show should be recorded before the next
 * check.
 */
package app.ads;

import android.util.SparseLongArray;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdSpace;

import prefs.PreferenceUtils;

public class AdConflictGuard {
    /**
     * Last show time in milliseconds, keyed by type 1 to 3; 0 means no show has been recorded for
     * that type.
     */
    private final SparseLongArray lastShowTimes = new SparseLongArray();
    private long lastAdShowTime;//last ad show time, millisecond
    private int conflictIntervalTime;//ad interval time(/second)

    /**
     * The single instance is created on the first getInstance call, through class initialization
     * of this holder.
     */
    private static class InstanceHolder {
        private static final AdConflictGuard instance = new AdConflictGuard();
    }

    public static AdConflictGuard getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Missing preference keys read as 0, which both checks treat as "never shown" or "no window",
     * so a fresh install blocks nothing on timing.
     */
    private AdConflictGuard() {
        lastAdShowTime = PreferenceUtils.getLong("pre_ad_show_time", 0);
        conflictIntervalTime = PreferenceUtils.getInt("pre_conflict_interval_time", 0);
        for (int i = 1; i <= 3; i++) {
            lastShowTimes.put(i, PreferenceUtils.getLong("conflict_ad_show_time_" + i, 0));
        }
    }

    /**
     * Blocks only when a conflict interval and a show time exist and the elapsed time is positive
     * and shorter than the window. For example, a 30 s window with the last show 10 s ago gives
     * 10000 < 30000, which blocks. A negative elapsed time, such as after the clock moves back,
     * does not block.
     */
    private boolean isInConflictInterval(int type) {
        long interval = System.currentTimeMillis() - lastAdShowTime;
        return conflictIntervalTime != 0 && lastAdShowTime != 0 && interval > 0 && interval < conflictIntervalTime * 1000L;
    }

    /**
     * A type outside 1..3 leaves spaceName null. When no space config is found, the method returns
     * true, so ads are blocked until config exists. For example, a self interval of 60 s with the
     * last show 20 s ago gives 20000 < 60000, which blocks.
     */
    private boolean isSpaceFrequencyLimited(int type) {
        String spaceName = null;
        switch (type) {
            case 1:
                spaceName = "lite-startup";
                break;
            case 2:
                spaceName = "lite-play-interstitial";
                break;
            case 3:
                spaceName = "lite-play-audio";
                break;
        }

        AdSpace adSpace = AdcManager.getInstance().getSpace(spaceName);
        if (adSpace == null) {
            return true;
        }

        long lastAdShowTime = lastShowTimes.get(type);
        long interval = System.currentTimeMillis() - lastAdShowTime;
        if (lastAdShowTime == 0 || interval <= 0 || interval >= adSpace.getSelfIntervalTime() * 1000L) {
            return false;
        }
        return true;
    }

    /**
     * Either timer alone is enough to block. The conflict check runs first, and the space lookup
     * is skipped when it already blocks.
     */
    public boolean shouldBlock(int type) {
        if (isInConflictInterval(type) || isSpaceFrequencyLimited(type)) {
            return true;
        }
        return false;
    }

    /**
     * Unknown space names, or spaces with no config, change nothing. The conflict interval comes
     * from the space just shown, and it then governs the next check for every type. Memory is
     * updated before the values are persisted.
     */
    public void recordShow(String spaceName) {
        int type = -1;
        if ("lite-startup".equals(spaceName)) {
            type = 1;
        } else if ("lite-play-interstitial".equals(spaceName)) {
            type = 2;
        } else if ("lite-play-audio".equals(spaceName)) {
            type = 3;
        }
        AdSpace adSpace = AdcManager.getInstance().getSpace(spaceName);
        if (type != -1 && adSpace != null) {
            conflictIntervalTime = adSpace.getConflictIntervalTime();
            lastAdShowTime = System.currentTimeMillis();
            lastShowTimes.put(type, lastAdShowTime);
            PreferenceUtils.putInt("pre_conflict_interval_time", conflictIntervalTime);
            PreferenceUtils.putLong("pre_ad_show_time", lastAdShowTime);
            PreferenceUtils.putLong("conflict_ad_show_time_" + type, lastAdShowTime);
        }
    }
}
