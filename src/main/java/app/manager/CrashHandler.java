/*
 * Installs itself as the process's default uncaught-exception handler. On a crash it passes the
 * throwable to StorageUtils.formatThrowable, then hands the crash to the handler that was
 * installed before it, so the normal crash handling still happens.
 */
package app.manager;

import com.obrerel.util.StorageUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    private static class Holder {
        private static CrashHandler instance = new CrashHandler();
    }

    public static CrashHandler getInstance() {
        return Holder.instance;
    }

    /**
     * Call once: a second call would record this instance as the previous handler, and
     * uncaughtException would then call itself.
     */
    public void installHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            // Exceptions thrown here are swallowed so the previous handler is still called.
            StorageUtils.formatThrowable(e);
        } catch (Exception e1) {

        }
        if (defaultHandler != null && e != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }

}
