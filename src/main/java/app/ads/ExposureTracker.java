/*
 * Measures how long an ad's view stays at least half on screen, checking every frame through
 * Choreographer, and reports an impression once that time reaches 1 or 2 seconds. startTracking
 * builds a tracker only for AdPlacement2 adapters that have a placement, then starts the frame
 * loop. The static stop, pause and resume accept null and forward to the instance. Each frame adds
 * the time elapsed since the previous visible frame and reschedules itself until the ad is
 * reported, suspended or stopped.
 */
package app.ads;

import android.graphics.Rect;
import android.view.Choreographer;
import android.view.View;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.ui.AdView;

import ads.AdAdapter;
import ads.AdResult;
import app.ads.ui.AdPlacement2;

public class ExposureTracker {

    private static final String TAG = "d";

    private final AdSpace space;
    private final AdPlacement placement;
    private AdAdapter ad;
    private boolean paused;
    private boolean suspended;
    private boolean reported;
    private boolean wasVisible;
    private boolean stopped;
    private long visibleNanos;

    /**
     * The default is 1000. The constructor raises it to 2000 for anchor creatives of type 4, video
     * material in other spaces, or native views of other adapters.
     */
    private long requiredMillis = 1000;
    private long lastFrameNanos;
    /**
     * This rect is reused on every frame and cleared after each measurement.
     */
    private final Rect visibleRect = new Rect();
    private android.view.Choreographer.FrameCallback frameCallback;

    private ExposureTracker(AdSpace space, AdPlacement placement, AdAdapter ad) {
        this.space = space;
        this.placement = placement;
        this.ad = ad;
        if (ad instanceof AdPlacement2) {
            boolean anchor = "lite-anchor".equals(ad.getCurrentSpace().getSpaceName());
            if (anchor) {
                requiredMillis = ((AdPlacement2) ad).getCreative().getAdCreativeType() == 4 ? 2000 : 1000;
            } else {
                requiredMillis = ((AdPlacement2) ad).getCreative().isVideoMaterialType() ? 2000 : 1000;
            }
        } else {
            if (ad.isNativeView()) {
                requiredMillis = 2000;
            }
        }
    }

    // ------------------ 创建与工厂方法 ------------------

    public static ExposureTracker startForAd(AdResult result) {
        // A null result or a null adapter yields a null tracker.
        AdAdapter adapter = result != null ? result.getAdapter() : null;
        return startTracking(adapter);
    }

    public static ExposureTracker startTracking(AdAdapter adAdapter) {
        if (adAdapter == null) {
            return null;
        }

        if (!(adAdapter instanceof AdPlacement2))
            return null;

        AdPlacement placement = adAdapter.getPlacement();
        if (placement == null) return null;
        ExposureTracker tracker = new ExposureTracker(adAdapter.getCurrentSpace(), placement, adAdapter);
        new StringBuilder().append("AdSpaceName = ").append(adAdapter.getCurrentSpace().getSpaceName()).append(", startTrack");
        tracker.startFrameLoop();
        return tracker;
    }

    public static void stop(ExposureTracker tracker) {
        if (tracker != null) {
            tracker.stopTracking();
        }
    }

    public static void pause(ExposureTracker tracker) {
        if (tracker != null) {
            tracker.suspendTracking();
        }
    }

    public static void resume(ExposureTracker tracker) {
        if (tracker != null) {
            tracker.resumeTracking();
        }
    }

    /**
     * Clearing ad makes a frame that is already queued return early, and removing the callback
     * ends the loop.
     */
    void stopTracking() {
        stopped = true;
        ad = null;
        new StringBuilder().append("AdSpaceName = ").append(space.getSpaceName()).append(", stopTrack");
        android.view.Choreographer.getInstance().removeFrameCallback(frameCallback);
    }

    /**
     * paused makes every visibility check fail, and suspended stops rescheduling after the current
     * frame.
     */
    void suspendTracking() {
        paused = true;
        suspended = true;
        new StringBuilder().append("AdSpaceName = ").append(space.getSpaceName()).append(", pause");
    }

    /**
     * visibleNanos is not reset, so visible time gathered before the pause still counts toward the
     * threshold.
     */
    void resumeTracking() {
        paused = false;
        suspended = false;
        new StringBuilder().append("AdSpaceName = ").append(space.getSpaceName()).append(", resume");
        startFrameLoop();
    }

    /**
     * Any existing callback is removed first, so only one frame callback is ever queued per
     * tracker.
     */
    void startFrameLoop() {
        if (frameCallback != null) {
            android.view.Choreographer.getInstance()
                    .removeFrameCallback(frameCallback);
        }

        frameCallback = new android.view.Choreographer.FrameCallback() {

            @Override
            public void doFrame(long frameTimeNanos) {

                // Each early return below skips rescheduling, so the loop ends once the ad is
                // reported, gone, viewless or already shown.
                if (reported) return;
                boolean visible = false;
                if (ad == null) {
                    return;
                }
                AdView adContainer = ad.getView();
                if (adContainer == null) {
                    return;
                }
                if (ad.isShown()) {
                    return;
                } else {
                    visible = isViewVisible(adContainer, 50);
                }

                // ===== 调试日志 =====
                if (wasVisible) {
                    if (visible) {
                        // 仍保持可见，不打印
                    } else {
                        new StringBuilder().append("AdSpaceName = ").append(space.getSpaceName()).append(", 可见 -> 不可见");
                    }
                } else {
                    if (visible) {
                        new StringBuilder().append("AdSpaceName = ").append(space.getSpaceName()).append(", 不可见 -> 可见");
                    } else {
                        // 仍然不可见，不打印
                    }
                }
                // ===== 调试日志结束 =====

                // 只在可见或刚转为不可见时累计可见时长
                if (wasVisible || visible) {
                    // The gap from the previous frame counts only if that frame was visible, so
                    // the first visible frame adds nothing. For example, with visible frames at 0,
                    // 16 and 32 ms and hidden at 48 ms, 48 ms is added. 1000 ms needs
                    // 1,000,000,000 ns.
                    if (wasVisible) {
                        long deltaNanos = frameTimeNanos - lastFrameNanos;
                        visibleNanos += deltaNanos;
                        // 毫秒换算为纳秒后比较
                        if (visibleNanos >= requiredMillis * 1_000_000L) {
                            reportExposure();
                        }
                    }
                    // The timestamp is refreshed only when visibility is involved, because the
                    // next interval counts only if this frame was visible.
                    wasVisible = visible;
                    lastFrameNanos = frameTimeNanos;
                }

                if (!suspended && !reported && !stopped) {
                    scheduleFrame();
                }
            };
        };
        scheduleFrame();
    }

    private void scheduleFrame() {
        android.view.Choreographer.getInstance()
                .postFrameCallback(frameCallback);
    }

    /**
     * This requires the view to be VISIBLE, parented, attached and on screen, with at least the
     * given percent of its area shown. Products are taken as longs to avoid overflow. For a
     * 100x200 view, a 100x120 visible part passes, since 1,200,000 is at least 50*20,000 =
     * 1,000,000, while 100x90 fails.
     */
    private boolean isViewVisible(AdView view, int minVisiblePercent) {
        if (paused) return false;
        if (view == null) return false;

        if (view.getVisibility() != View.VISIBLE) return false;
        if (view.getParent() == null) return false;

        if (!view.isAttached()) return false;

        if (!view.getGlobalVisibleRect(visibleRect)) return false;

        long visibleArea = (long) visibleRect.height() * visibleRect.width();
        long totalArea = (long) view.getHeight() * view.getWidth();
        visibleRect.set(0, 0, 0, 0);

        if (totalArea <= 0) return false;
        return visibleArea * 100 >= minVisiblePercent * totalArea;
    }

    /**
     * The reported flag makes sure at most one impression is sent per tracker.
     */
    private void reportExposure() {

        if (reported) {
            return;
        }

        reported = true;
        new StringBuilder().append("AdSpaceName = ").append(space.getSpaceName()).append(", 曝光超过").append(requiredMillis).append("ms，展示打点").append(", position = " + ad.getRank());

        // 上报 Impress
        AdEventReporter.reportImpress(space, placement, ad);
    }
}
