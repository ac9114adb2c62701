/*
 * Reports new screenshots through one shared instance. The first listener starts a single
 * media-store observer on the main looper. Each change reads the newest image's path and, when
 * that path contains "screenshot" in any case, calls onBegin then onFinish on every listener.
 * start and restart synchronize on the instance, so at most one observer is registered.
 */
package app.screenshot;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.obrerel.common.base.MusicApplication;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the media store for new images whose path names a screenshot and tells the listeners.
 * restart() drops the listeners and watches afresh.
 */
public final class ScreenshotObserver {

    public static final ScreenshotObserver INSTANCE = new ScreenshotObserver();

    /**
     * Copy-on-write, so onChange iterates a snapshot while listeners are added or cleared.
     */
    private final List<ScreenshotEvents.Listener> listeners = new CopyOnWriteArrayList<>();
    private ContentObserver observer;

    private ScreenshotObserver() {
    }

    /**
     * True after any addListener since the last restart, even if no observer could be registered.
     */
    public boolean isRegistered() {
        return !listeners.isEmpty();
    }

    public void addListener(ScreenshotEvents.Listener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
        // Returns at once if an observer already exists; while the application instance is null,
        // nothing is registered yet.
        start();
    }

    public synchronized void restart() {
        listeners.clear();
        ContentResolver resolver = resolver();
        if (observer != null && resolver != null) {
            resolver.unregisterContentObserver(observer);
        }
        observer = null;
        start();
    }

    private synchronized void start() {
        ContentResolver resolver = resolver();
        if (observer != null || resolver == null) {
            return;
        }
        // The main-looper handler puts onChange, and so every listener call, on the main thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                String path = latestImagePath();
                if (path != null && path.toLowerCase(Locale.ROOT).contains("screenshot")) {
                    for (ScreenshotEvents.Listener listener : listeners) {
                        listener.onBegin(path);
                        listener.onFinish(path);
                    }
                }
            }
        };
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    private String latestImagePath() {
        ContentResolver resolver = resolver();
        if (resolver == null) {
            return null;
        }
        // With DATA the only column, column 0 is the path, and DATE_ADDED descending puts the
        // newest image first; a null cursor, no rows or any exception give null.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static ContentResolver resolver() {
        MusicApplication app = MusicApplication.getInstance();
        return app == null ? null : app.getContentResolver();
    }
}
