/*
 * Makes the main thread's message handler show a toast instead of acting on SCHEDULE_CRASH
 * messages, and run applyFix before certain other messages are handled. wrapHandlerCallback
 * reaches the handler by reflection through ActivityThread and swaps in a HandlerCallbackWrapper
 * that sees each message before the callback it replaces. applyFix empties QueuedWork's pending
 * finisher queue on releases below API 26. That queue is looked up once and kept in static fields
 * that later calls share. Every reflection failure is swallowed.
 */
package app.compat.workaround;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.obrerel.util.ToastUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ActivityThreadPatcher {
    /**
     * Set after the first lookup attempt even when it fails, so the reflection runs at most once
     * and a failed lookup leaves pendingFinishers null from then on.
     */
    private static boolean initialized = false;
    /**
     * Points at the platform's own queue object, so clearing it empties QueuedWork itself.
     */
    private static ConcurrentLinkedQueue<? extends Runnable> pendingFinishers;
    static void applyFix() {
        fixQueuedWorkForOldSdk();
    }

    private static void fixQueuedWorkForOldSdk() {
        // Only releases below API 26 (O) clear the queue; on newer ones applyFix does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            clearPendingWork();
        }
    }

    /**
     * Reads the static field once via get(null), then empties the queue on every call; the
     * runnables still queued are dropped, not run.
     */
    @SuppressWarnings("unchecked")
    private static void clearPendingWork() {
        if (!initialized) {
            try {
                Class<?> queuedWorkClass = Class.forName("android.app.QueuedWork");
                Field pendingFinishersField = queuedWorkClass.getDeclaredField("sPendingWorkFinishers");
                pendingFinishersField.setAccessible(true);
                Object value = pendingFinishersField.get(null);
                // Any other runtime type leaves pendingFinishers null, which turns every later
                // call into a no-op.
                if (value instanceof ConcurrentLinkedQueue) {
                    pendingFinishers = (ConcurrentLinkedQueue<? extends Runnable>) value;
                }
            } catch (Exception ignore) {
            }
            initialized = true;
        }
        if (pendingFinishers != null && !pendingFinishers.isEmpty()) {
            pendingFinishers.clear();
        }
    }

    /**
     * getField only sees public fields, inherited ones included; -1 comes back when the field is
     * missing, not an int, or unreadable.
     */
    private static int getIntField(Object object, String name) {
        int value = -1;
        try {
            Field field = object.getClass().getField(name);
            field.setAccessible(true);
            value = (int) field.get(object);
        } catch (Exception ignore) {
        }
        return value;
    }

    public static void wrapHandlerCallback() {
        try {
            final Class<?> atClass = Class.forName("android.app.ActivityThread");
            final Method currentAt = atClass.getMethod("currentActivityThread");
            currentAt.setAccessible(true);
            final Object at = currentAt.invoke(null);
            final Method getHandler = atClass.getDeclaredMethod("getHandler");
            getHandler.setAccessible(true);
            final Object oh = getHandler.invoke(at);
            if (oh instanceof Handler) {
                final Handler handler = (Handler) oh;
                // Each id is -1 when its field can't be read.
                final int SCHEDULE_CRASH = getIntField(handler, "SCHEDULE_CRASH");
                final int SERVICE_ARGS = getIntField(handler, "SERVICE_ARGS");
                final int SLEEPING = getIntField(handler, "SLEEPING");
                // From API 28 on, the stop-activity ids are not looked up and stay -1.
                final int showStopId = isBeforeApi28() ? getIntField(handler, "STOP_ACTIVITY_SHOW") : -1;
                final int hideStopId = isBeforeApi28() ? getIntField(handler, "STOP_ACTIVITY_HIDE") : -1;

                final Class<?> handlerClass = Class.forName("android.os.Handler");
                // mCallback is declared on android.os.Handler, so it is looked up there and not on
                // the handler's runtime subclass.
                Field mCallbackField = handlerClass.getDeclaredField("mCallback");
                mCallbackField.setAccessible(true);
                // May be null; the wrapper then forwards to nothing and the handler's own
                // handleMessage still runs.
                final Object originCallback = mCallbackField.get(handler);
                mCallbackField.set(handler, new HandlerCallbackWrapper((Handler.Callback) originCallback) {

                    @Override
                    boolean interceptMessage(Message msg) {
                        // Returning true tells Handler.dispatchMessage the message is consumed, so
                        // it never reaches the handler's handleMessage and only a toast appears.
                        if (shouldHandleRemoteServiceException() && msg.what == SCHEDULE_CRASH) {
                            ToastUtils.postToastText("RemoteServiceException");
                            return true;
                        }
                        // Returns false after applyFix so the original callback and the handler
                        // still process these messages.
                        if (msg.what == SERVICE_ARGS || msg.what == SLEEPING) {
                            applyFix();
                            return false;
                        }
                        if (isBeforeApi28()) {
                            if (msg.what == showStopId || msg.what == hideStopId) {
                                applyFix();
                            }
                        }
                        return false;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    private static boolean shouldHandleRemoteServiceException() {
        return true;
    }

    private static boolean isBeforeApi28() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

}
