/*
 * Coordinates ad tracking for the sessions in AdSessionRegistry. It forwards volume changes to
 * active sessions, starts or pauses the ViewTreeWalker on foreground-monitor callbacks, and turns
 * tracking on and off as a whole. start(Context) must run before startTracking, because it creates
 * the volume observer that startTracking registers. The registry calls startTracking when the
 * first session is activated and stopTracking when the last active one is removed.
 */
package app.omid;

import android.content.Context;
import android.os.Handler;

import app.adsession.AdViewTracker;
import app.volume.VolumeChangeListener;
import app.volume.VolumeControl;
import app.volume.VolumeControlFactory;
import audio.volume.VolumeObserver;
import app.volume.VolumeObserverFactory;
import app.walker.ViewTreeWalker;

import java.util.Iterator;

public class AdSessionManager implements VolumeChangeListener, ActivityForegroundMonitor.ForegroundListener {

    private static AdSessionManager INSTANCE;

    private VolumeObserver observer;

    /**
     * Last volume reported by the observer; it stays 0 until the first callback.
     */
    private float volume = 0.0F;
    private AdSessionRegistry registry;
    private final VolumeObserverFactory observerFactory;

    private final VolumeControlFactory settings;

    public AdSessionManager(VolumeObserverFactory observerFactory, VolumeControlFactory
            settings) {
        this.observerFactory = observerFactory;
        this.settings = settings;
    }

    public static AdSessionManager getInstance() {
        if (INSTANCE == null) {
            VolumeControlFactory settings = new VolumeControlFactory();
            VolumeObserverFactory observerFactory = new VolumeObserverFactory();
            INSTANCE = new AdSessionManager(observerFactory, settings);
        }
        return INSTANCE;
    }

    /**
     * 懒加载获取AdSessionRegistry
     */
    private AdSessionRegistry getRegistry() {
        if (this.registry == null) {
            this.registry = AdSessionRegistry.getInstance();
        }
        return this.registry;
    }

    /**
     * 音量变化回调：同步到所有活跃会话
     */
    @Override
    public void onVolumeChanged(float volume) {
        // Only active sessions are updated; sessions that were only added to the registry do not
        // receive the volume.
        this.volume = volume;
        Iterator<AdViewTracker> iterator = getRegistry().getActiveSessions().iterator();
        while (iterator.hasNext()) {
            AdViewTracker adsession = iterator.next();
            adsession.getStatePublisher().setVolume(volume);
        }
    }

    @Override
    public void onForegroundChanged(boolean background) {
        if (background) {
            ViewTreeWalker.getInstance().start();
        } else {
            ViewTreeWalker.getInstance().pause();
        }
    }

    public void start(Context context) {
        VolumeControl volumeControl = this.settings.create();
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one.
        observer = observerFactory.create(new Handler(), context, volumeControl, this);
    }

    public void startTracking() {
        ActivityForegroundMonitor.getInstance().setListener(this);
        ActivityForegroundMonitor.getInstance().start();
        ViewTreeWalker.getInstance().start();
        // Throws NullPointerException if start(Context) has not run.
        observer.register();
    }

    public void stopTracking() {
        ViewTreeWalker.getInstance().stop();
        ActivityForegroundMonitor.getInstance().stop();
        observer.unregister();
    }


    public float getVolume() {
        return this.volume;
    }
}
