package handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands out a new main-thread Handler to each caller, so that clearing one caller's callbacks
 * leaves the others' alone.
 */
public final class HandlerProvider {

    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }

    private HandlerProvider() {
    }
}
