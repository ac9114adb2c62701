/*
 * Watches activity lifecycle callbacks to decide whether the app is in the background, and pushes
 * that state to every session in AdSessionRegistry and to one listener. Any activity start sets
 * the foreground field to false. An activity stop sets it to true only when the process importance
 * is not IMPORTANCE_FOREGROUND and no started active session's ad view has window focus. Changes
 * are propagated only between start() and stop(), and callbacks arrive only after register() is
 * given the Application.
 */
package app.omid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.adsession.AdViewTracker;

public class ActivityForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    private boolean started;
    // true 表示应用处于后台
    private boolean foreground;

    private ForegroundListener listener;

    @SuppressLint("StaticFieldLeak")
    private static ActivityForegroundMonitor INSTANCE = new ActivityForegroundMonitor();

    public static ActivityForegroundMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * 仅在状态变化时更新会话并通知监听器
     */
    private void setForeground(boolean foreground) {
        // Repeated values are ignored, so only a real change reaches the sessions and the
        // listener.
        if (this.foreground != foreground) {
            this.foreground = foreground;

            // Before start() the value is still stored, but nothing is notified.
            if (started) {
                updateSessions();

                ForegroundListener currentListener = listener;
                if (currentListener != null) {
                    // The listener receives the negation of the stored field.
                    currentListener.onForegroundChanged(!foreground);
                }
            }
        }
    }

    /**
     * 将当前状态同步到所有会话
     */
    private void updateSessions() {
        boolean background = !foreground;

        for (AdViewTracker session : AdSessionRegistry.getInstance().getAllSessions()) {
            session.getStatePublisher().onAppStateChanged(background);
        }
    }

    /**
     * 注册应用生命周期回调
     *
     * @param context 仅Application实例会被注册
     */
    public void register(Context context) {
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }
    }

    public void setListener(ForegroundListener listener) {
        this.listener = listener;
    }

    public void start() {
        this.started = true;
        // Resets the field and pushes the state to all sessions even if it did not change, since
        // setForeground would skip an unchanged value.
        this.foreground = false;
        updateSessions();
    }

    public void stop() {
        this.started = false;
        this.foreground = false;
        this.listener = null;
    }

    /**
     * 获取当前进程信息
     */
    ActivityManager.RunningAppProcessInfo getProcessInfo() {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        setForeground(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityManager.RunningAppProcessInfo processInfo = getProcessInfo();
        // For example, if an activity stops while the process is still IMPORTANCE_FOREGROUND,
        // background is false, so the field becomes false whatever the sessions show.
        boolean background = processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        boolean noWindowFocus = true;

        // 检查活跃会话的广告视图是否仍有窗口焦点
        for (AdViewTracker session : AdSessionRegistry.getInstance().getActiveSessions()) {
            // Only started sessions count; one focused ad view is enough to keep the field false.
            if (!session.isStarted()) continue;
            View view = session.getAdView();
            if (view != null && view.hasWindowFocus()) {
                noWindowFocus = false;
            }
        }

        setForeground(background && noWindowFocus);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private ActivityForegroundMonitor() {
    }

    public interface ForegroundListener {
        void onForegroundChanged(boolean background);
    }

}
