/*
 * Keeps one process-wide application context, set and cleared through setContext, for code that
 * has no Context of its own; getContext returns null until it is set.
 */
package app.omid;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppContextHolder {
    private Context context;

    @SuppressLint("StaticFieldLeak")
    private static AppContextHolder INSTANCE = new AppContextHolder();

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    /**
     * 设置上下文：存储ApplicationContext，传入null时清空
     */
    public void setContext(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public Context getContext() {
        return this.context;
    }

    private AppContextHolder() {
    }
}
